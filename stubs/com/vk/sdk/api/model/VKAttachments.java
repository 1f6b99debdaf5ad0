// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the VK SDK's attachment list.
 */
public class VKAttachments extends ArrayList<VKApiPhoto> {
    public VKAttachments(VKApiPhoto... photos) {
        super(Arrays.asList(photos));
    }
}
