/*
 * Shows toasts through one shared Toast instance, so a new message replaces the text on screen
 * instead of queuing behind it. The context comes from DoorApplication when the class is first
 * loaded, so the application object must exist by then. Every show path does nothing for a null or
 * empty message.
 */
package com.dormenix.edus.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.dormenix.edus.base.DoorApplication;

public class ToastUtils {

    private static Toast toast;
    private static Context context=DoorApplication.getApp();

    private ToastUtils() {
    }

    private static Toast getToast(CharSequence msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        // Duration is applied only when the Toast is first created; later calls change just the
        // text, so the first call's duration stays in effect.
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
        }

        return toast;
    }

    private static void show(CharSequence msg, int duration, int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        toast = getToast(msg, duration);
        // The gravity is set on the shared instance and stays after this call, so a later show
        // without gravity reuses it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    private static void show(CharSequence msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        toast = getToast(msg, duration);
        toast.show();
    }

    public static void showShortToast(CharSequence msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        // The resource string is looked up with the application context that was captured when the
        // class loaded.
        show(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence msg, int gravity) {
        show(msg, Toast.LENGTH_SHORT, gravity);
    }

    public static void showLongToast(CharSequence msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(int resId) {
        show(context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(CharSequence msg, int gravity) {
        show(msg, Toast.LENGTH_LONG, gravity);
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }
}
