// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's method groups that the app calls.
 */
public class VKApi {
    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        return new VKRequest("photos.uploadWallPhoto", VKParameters.from("photo", image));
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }

    public static class VKApiWall {
        public VKRequest post(VKParameters params) {
            return new VKRequest("wall.post", params);
        }
    }
}
