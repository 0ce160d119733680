/*
 * Keeps at most one progress dialog in a static field. showProgress first closes any previous
 * dialog, then shows a new one that the user can't cancel. hideProgress dismisses it if it is
 * showing and clears the field, so repeated calls do nothing.
 */
package com.dormenix.edus.base.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared, non-cancelable progress dialog.
 */
public class ProgressDialogUtils {
    private static ProgressDialog dialog;

    public static void showProgress(Context context, String message) {
        hideProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideProgress() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
