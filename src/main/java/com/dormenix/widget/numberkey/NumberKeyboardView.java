/*
 * Builds a four-row keypad in code. Each label of KEYS becomes a Button with equal weight in its
 * row, and a click hands the key's code and label to the single registered listener. Digit keys
 * report their character code, so "7" gives 55, and the other visible key reports KEYCODE_DELETE.
 */
package com.dormenix.widget.numberkey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 数字键盘：1-9、0 和删除键。按键回调 onNumberKey(keyCode, keyLabel)，
 * 数字键的 keyCode 为该字符的编码，删除键为 KEYCODE_DELETE（-12）。
 */
public class NumberKeyboardView extends LinearLayout {
    public static final int KEYCODE_DELETE = -12;
    /**
     * Rows from top to bottom, three labels each; the empty label is a blank slot left of 0.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "删除"}};

    public interface OnNumberKeyboardListener {
        void onNumberKey(int keyCode, String keyLabel);
    }

    private OnNumberKeyboardListener listener;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (final String label : row) {
                Button key = new Button(context);
                key.setText(label);
                // INVISIBLE, not GONE, keeps the blank slot taking its third of the row, so 0
                // stays in the middle column. An invisible view also receives no clicks.
                if (label.isEmpty()) {
                    key.setVisibility(INVISIBLE);
                }
                // A one-character label gives its char value, '0' is 48 and '9' is 57; the empty
                // label and "删除" both fall to -12.
                final int keyCode = label.length() == 1 ? label.charAt(0) : KEYCODE_DELETE;
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time, so a listener set after
                        // construction serves every key; clicks before that are dropped.
                        if (listener != null) {
                            listener.onNumberKey(keyCode, label);
                        }
                    }
                });
                // Width 0 with weight 1 splits each row into three equal columns.
                rowLayout.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnNumberKeyboardListener(OnNumberKeyboardListener listener) {
        this.listener = listener;
    }
}
