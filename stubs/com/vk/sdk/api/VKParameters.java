// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Stand-in for the VK SDK's request parameters.
 */
public class VKParameters extends HashMap<String, Object> {
    public static VKParameters from(Object... args) {
        VKParameters params = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) params.put(String.valueOf(args[i]), args[i + 1]);
        return params;
    }
}
