/*
 * Number field whose text changes only through addPassword and deletePassword, with focus turned
 * off so no system keyboard opens. addPassword appends one string at a time until the text holds
 * eight characters, and the step that reaches exactly eight hands the whole text to the listener.
 */
package com.dormenix.widget.password;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 密码输入框：只由数字键盘通过 addPassword/deletePassword 输入，显示为圆点。
 * 输满 PASSWORD_LENGTH 位（设置密码固定 8 位）时回调 passwordFull。
 */
public class PasswordEditText extends AppCompatEditText {
    private static final int PASSWORD_LENGTH = 8;

    public interface PasswordFullListener {
        void passwordFull(String password);
    }

    private PasswordFullListener passwordFullListener;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The password variation shows the digits as dots.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // 不弹出系统软键盘，输入只来自数字键盘
        setFocusable(false);
    }

    public void setPasswordFullListener(PasswordFullListener listener) {
        passwordFullListener = listener;
    }

    public void addPassword(String number) {
        String password = getText().toString();
        // Once eight characters are held, further input is ignored. The check looks at the length
        // before appending, so a two-character argument on seven gives nine characters and no
        // callback.
        if (password.length() >= PASSWORD_LENGTH) {
            return;
        }
        password += number;
        setText(password);
        // Fires on each step that lands on exactly 8, so deleting one digit and adding another
        // fires again.
        if (password.length() == PASSWORD_LENGTH && passwordFullListener != null) {
            passwordFullListener.passwordFull(password);
        }
    }

    public void deletePassword() {
        String password = getText().toString();
        if (password.length() > 0) {
            // Drops the last character; empty text stays as it is.
            setText(password.substring(0, password.length() - 1));
        }
    }
}
