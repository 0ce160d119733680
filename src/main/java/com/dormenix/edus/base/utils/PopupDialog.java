/*
 * Builds a message dialog only through the static create factory. The private constructor sets the
 * layout, and then create fills the title and content, wires both buttons through bindButton and
 * applies the cancel and size options. The dialog comes back unshown, so the caller decides when
 * to call show(). The title and content views are looked up by id from the layout, and each
 * button's handler is set once, here.
 */
package com.dormenix.edus.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dormenix.edus.base.R;

/**
 * A message dialog with a title, a text and one or two buttons. A button closes the dialog, then
 * runs its listener; a button without text is hidden.
 */
public class PopupDialog extends Dialog {

    /**
     * The constructor is private, so the layout is always set before create looks up any view by
     * id.
     */
    private PopupDialog(Context context) {
        super(context);
        setContentView(R.layout.base_popup_dialog);
    }

    public static PopupDialog create(Context context, String title, String content,
                                     String positiveText, View.OnClickListener positiveListener,
                                     String negativeText, View.OnClickListener negativeListener,
                                     boolean cancelable, boolean canceledOnTouchOutside, boolean fullScreen) {
        PopupDialog dialog = new PopupDialog(context);
        ((TextView) dialog.findViewById(R.id.popup_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.popup_content)).setText(content);
        dialog.bindButton(R.id.popup_positive, positiveText, positiveListener);
        dialog.bindButton(R.id.popup_negative, negativeText, negativeListener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // getWindow can return null, so the size is changed only when a window exists; otherwise
        // the dialog keeps its default size.
        if (fullScreen && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    private void bindButton(int id, String text, View.OnClickListener listener) {
        Button button = findViewById(id);
        if (TextUtils.isEmpty(text)) {
            // TextUtils.isEmpty is true for both null and "", and GONE also gives up the button's
            // space, so a one-button dialog lays out as if the other button were absent.
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(view -> {
            // dismiss runs first, so the dialog is closed even if the listener is null, throws or
            // opens another dialog.
            dismiss();
            if (listener != null) {
                listener.onClick(view);
            }
        });
    }
}
