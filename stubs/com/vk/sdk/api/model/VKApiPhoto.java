// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's photo model.
 */
public class VKApiPhoto {
    public final int id;

    public VKApiPhoto(int id) {
        this.id = id;
    }
}
