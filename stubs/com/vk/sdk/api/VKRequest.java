// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VK SDK's request. Requests run on the main looper against one in-memory
 * account: its status, its uploaded photos and its wall. A request while logged out ends in
 * onError.
 */
public class VKRequest {
    public static String sStatus = "";
    public static int sPhotos;
    public static final List<VKParameters> sWall = new ArrayList<>();

    private final String mMethod;
    private final VKParameters mParams;
    private Class<?> mModelClass;

    public VKRequest(String method, VKParameters params) {
        mMethod = method;
        mParams = params;
    }

    public void setModelClass(Class<?> modelClass) {
        mModelClass = modelClass;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!VKSdk.isLoggedIn()) {
                    listener.onError(new VKError("not logged in"));
                    return;
                }
                try {
                    listener.onComplete(execute());
                } catch (JSONException e) {
                    listener.onError(new VKError(e.toString()));
                }
            }
        });
    }

    /**
     * Only four method names get an answer from this in-memory account; any other throws and
     * reaches the listener as onError, whereas the VK SDK would send it to the server.
     */
    private VKResponse execute() throws JSONException {
        VKResponse response = new VKResponse();
        Object result;
        if (mMethod.equals("status.get")) {
            result = new JSONObject().put("text", sStatus);
        } else if (mMethod.equals("status.set")) {
            sStatus = String.valueOf(mParams.get("text"));
            result = 1;
        } else if (mMethod.equals("photos.uploadWallPhoto")) {
            VKPhotoArray photos = new VKPhotoArray();
            photos.add(new VKApiPhoto(++sPhotos));
            response.parsedModel = photos;
            result = photos.get(0).id;
        } else if (mMethod.equals("wall.post")) {
            sWall.add(mParams);
            if (mModelClass == VKWallPostResult.class) response.parsedModel = new VKWallPostResult(sWall.size());
            result = new JSONObject().put("post_id", sWall.size());
        } else {
            throw new JSONException("unknown method " + mMethod);
        }
        response.json = new JSONObject().put("response", result);
        response.responseString = response.json.toString();
        return response;
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
