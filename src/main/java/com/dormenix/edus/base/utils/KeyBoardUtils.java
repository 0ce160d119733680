/*
 * Static helpers that show or hide the soft keyboard through the InputMethodManager system service
 * obtained from the given Context.
 */
package com.dormenix.edus.base.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

//软键盘工具类
public class KeyBoardUtils {

    /**
     * 不可实例化
     */
    private KeyBoardUtils() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 打开软键盘
     *
     * @param view 输入控件
     */
    public static void openKeybord(View view, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Requests input for the view, then also toggles the keyboard using the forced-show flag.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

    }
    /**
     * 关闭软键盘
     *
     * @param view 输入控件
     */
    public static void closeKeybord(View view, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding targets the window holding the view, found through its window token; flags 0 adds
        // no extra condition.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
