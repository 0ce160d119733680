/*
 * Builds one centred toast whose view is a vertical layout of two white text views, and uses it to
 * show a message line above a temperature line. createToastConfig makes the instance once.
 * ToastShow posts the text updates and the show() call to the main looper, so a caller on a worker
 * thread never touches the views directly.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 两行文字的 Toast：第一行提示语，第二行体温。ToastShow 可在任意线程调用，显示在主线程进行。
 */
public class ToastWithTwoText {
    private final Toast toast;
    private final TextView firstText;
    private final TextView secondText;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread, whatever thread
     * calls ToastShow.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastWithTwoText(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // The alpha byte CC gives a translucent black background.
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        firstText = new TextView(context);
        firstText.setTextColor(Color.WHITE);
        firstText.setTextSize(24);
        secondText = new TextView(context);
        secondText.setTextColor(Color.WHITE);
        secondText.setTextSize(24);
        layout.addView(firstText);
        layout.addView(secondText);

        // This single Toast is kept, and each call rewrites its two text views instead of building
        // a new toast.
        toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static ToastWithTwoText createToastConfig(Context context) {
        return new ToastWithTwoText(context);
    }

    public void ToastShow(final String text, final float temperature) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                firstText.setText(text);
                // Rounds to one decimal place, so 36.56 gives 体温：36.6℃. The default locale decides
                // the decimal separator.
                secondText.setText(String.format("体温：%.1f℃", temperature));
                toast.show();
            }
        });
    }
}
