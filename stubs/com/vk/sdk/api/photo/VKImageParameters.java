// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image format parameters.
 */
public class VKImageParameters {
    public final String format;

    private VKImageParameters(String format) {
        this.format = format;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }
}
