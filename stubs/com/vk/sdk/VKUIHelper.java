// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the VK SDK's UI helper: it keeps the activity on top, where SDK dialogs show.
 * No login screen runs here, so no activity result is awaited.
 */
public class VKUIHelper {
    private static Activity sTopActivity;

    public static void onCreate(Activity activity) {
        sTopActivity = activity;
    }

    public static void onResume(Activity activity) {
        sTopActivity = activity;
    }

    public static void onDestroy(Activity activity) {
        if (sTopActivity == activity) sTopActivity = null;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }
}
