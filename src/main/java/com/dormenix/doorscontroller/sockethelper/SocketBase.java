package com.dormenix.doorscontroller.sockethelper;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the pick-up display connection: hands each received text to the listener on the main
 * thread.
 */
public class SocketBase {

    /** Port of the pick-up display's server. */
    public static final int SERVER_PORT = 9999;

    /** How this device introduces itself to the display. */
    public static final String PHONE_INFO = Build.MANUFACTURER + " " + Build.MODEL;

    public interface OnReceiveListener {
        void onReceived(String text);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private OnReceiveListener onReceiveListener;

    public SocketBase(OnReceiveListener onReceiveListener) {
        this.onReceiveListener = onReceiveListener;
    }

    /** Drops texts that are still on their way to the listener. */
    public void clear() {
        uiHandler.removeCallbacksAndMessages(null);
    }

    public void postToUI(final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onReceiveListener != null) {
                    onReceiveListener.onReceived(text);
                }
            }
        });
    }
}
