// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api.model;

import java.util.ArrayList;

/**
 * Stand-in for the VK SDK's photo list model.
 */
public class VKPhotoArray extends ArrayList<VKApiPhoto> {
}
