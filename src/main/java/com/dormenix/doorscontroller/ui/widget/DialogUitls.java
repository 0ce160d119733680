/*
 * Shows two kinds of AlertDialog and routes their buttons to one AlertDialogBtnClickListener. One
 * is a time-mismatch prompt; the other is a server-IP input. Both go through show(), which first
 * dismisses the dialog held in the static field and then creates the new one. That way at most one
 * dialog from this class is open at a time. dismiss() closes that dialog and forgets it.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

/**
 * 提示弹窗：时间校准提示、接送服务器 IP 输入。同一时间只保留一个弹窗，dismiss() 关闭它。
 */
public class DialogUitls {
    /**
     * The dialog currently shown from this class. Being static, it holds the Context it was built
     * with until show() replaces it or dismiss() clears it.
     */
    private static AlertDialog dialog;

    /**
     * Each dialog uses only part of this interface. The time prompt calls clickSet or clickCancel;
     * the IP prompt calls connect or clickCancel.
     */
    public interface AlertDialogBtnClickListener {
        void clickSet();

        void connect(String ip);

        void clickCancel();
    }

    private DialogUitls() {
    }

    /**
     * 本地时间与网络时间不一致：【设置】回调 clickSet，【取消】回调 clickCancel。
     */
    public static void showAlertDialog(Context context, boolean cancelable, final AlertDialogBtnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("设备时间与网络时间相差超过5分钟，请设置时间")
                .setCancelable(cancelable)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.clickSet();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.clickCancel();
                    }
                }));
    }

    /**
     * 输入接送服务器 IP：【连接】把输入的 IP 交给 connect，【取消】回调 clickCancel。
     */
    public static void showConnectDialog(Context context, boolean cancelable, final AlertDialogBtnClickListener listener) {
        final EditText ipEdit = new EditText(context);
        ipEdit.setHint("请输入服务器IP");
        // Text input with the URI variation, which gives a keyboard suited to typing dotted
        // addresses.
        ipEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        show(new AlertDialog.Builder(context)
                .setTitle("连接服务器")
                .setView(ipEdit)
                .setCancelable(cancelable)
                .setPositiveButton("连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The typed text is only trimmed before it is passed on. An empty field
                        // gives connect an empty string.
                        listener.connect(ipEdit.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.clickCancel();
                    }
                }));
    }

    private static void show(AlertDialog.Builder builder) {
        // Closes any dialog already open, so a new prompt replaces the old one instead of stacking
        // on it.
        dismiss();
        dialog = builder.create();
        dialog.show();
    }

    public static void dismiss() {
        // isShowing skips dialogs that a button or the back key has already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog had already closed, so the static field drops its reference
        // either way.
        dialog = null;
    }
}
