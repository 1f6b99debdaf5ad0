// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the VK SDK's entry point: authorize logs in at once and tells the listener of the
 * new token on the main looper. The session lives in this process.
 */
public class VKSdk {
    private static VKSdkListener sListener;
    private static VKAccessToken sToken;

    public static void initialize(VKSdkListener listener, String appId) {
        sListener = listener;
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        final VKAccessToken token = new VKAccessToken(scope);
        sToken = token;
        final VKSdkListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onReceiveNewToken(token);
            }
        });
    }

    public static boolean isLoggedIn() {
        return sToken != null;
    }

    public static void logout() {
        sToken = null;
    }

    /**
     * True while a session from an earlier authorize is still kept.
     */
    public static boolean wakeUpSession() {
        return isLoggedIn();
    }
}
