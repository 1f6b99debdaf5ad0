// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the VK SDK's response: the JSON, its text and the parsed model.
 */
public class VKResponse {
    public JSONObject json;
    public String responseString;
    public Object parsedModel;
}
