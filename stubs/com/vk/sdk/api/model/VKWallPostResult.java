// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's wall post result.
 */
public class VKWallPostResult {
    public final int post_id;

    public VKWallPostResult(int postId) {
        post_id = postId;
    }
}
