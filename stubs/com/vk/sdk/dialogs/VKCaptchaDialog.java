// Stand-in for the VK SDK, which is not available here (see README.md).
package com.vk.sdk.dialogs;

import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's captcha dialog: it shows the error on the top activity.
 */
public class VKCaptchaDialog {
    private final VKError mError;

    public VKCaptchaDialog(VKError error) {
        mError = error;
    }

    public void show() {
        if (VKUIHelper.getTopActivity() != null)
            new AlertDialog.Builder(VKUIHelper.getTopActivity()).setMessage(mError.toString()).show();
    }
}
