// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk;

/**
 * Stand-in for the VK SDK's access token: the scope it was granted for.
 */
public class VKAccessToken {
    public final String[] scope;

    VKAccessToken(String[] scope) {
        this.scope = scope;
    }
}
