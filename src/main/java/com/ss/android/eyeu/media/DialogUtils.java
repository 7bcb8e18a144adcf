package com.ss.android.eyeu.media;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The loading and progress dialogs shown while media is saved or processed.
 */
public class DialogUtils {

    public static Dialog createLoadingDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        // Neither back nor an outside touch closes it, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Activity activity) {
        // The cast holds because createLoadingDialog always builds a ProgressDialog. The message
        // starts out null.
        return (ProgressDialog) createLoadingDialog(activity, null);
    }

    /**
     * Shows a new loading dialog, unless the activity is gone (then null).
     */
    public static Dialog showLoadingDialog(Activity activity) {
        // Showing a dialog on a finishing activity fails for lack of a window.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = createProgressDialog(activity);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // Checking isShowing skips dialogs that are already closed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window may already be gone with its activity
            }
        }
    }
}
