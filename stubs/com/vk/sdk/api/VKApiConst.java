// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's parameter names.
 */
public class VKApiConst {
    public static final String MESSAGE = "message";
    public static final String ATTACHMENTS = "attachments";
}
