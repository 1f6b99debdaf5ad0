// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's request error.
 */
public class VKError {
    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError: " + errorMessage;
    }
}
