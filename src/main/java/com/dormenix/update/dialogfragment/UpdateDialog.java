/*
 * Shows an update prompt as a frameless dialog and mirrors download progress from ApkUpdateManager
 * on a progress bar. The title, message and force flag travel in the fragment arguments. The click
 * listener sits in a static field shared by every instance: getInstance sets it and onDismiss
 * clears it. In the force case the cancel/update group is hidden and only the force button starts
 * a download. Otherwise the update button starts it, registers this dialog for progress and swaps
 * the buttons for a downloading label reusing the force button. onStart sizes the window to three
 * quarters of the screen width.
 */
package com.dormenix.update.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ContentLoadingProgressBar;

import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.R;

/**
 * update dialog
 */
public class UpdateDialog extends DialogFragment implements ApkUpdateManager.DownLoadProgress {
    /**
     * Static, so the newest getInstance call replaces the listener of any earlier dialog, and
     * dismissing any instance nulls it for all.
     */
    private static DownLoadClickListener mDownLoadClickListener;
    /**
     * Bound in onViewCreated; mForceUpdateTV doubles as the downloading label in both download
     * paths.
     */
    private TextView mUpdateTV, mCancelTV, mForceUpdateTV;
    private ContentLoadingProgressBar mProgressBar;
    /**
     * Keys into the arguments Bundle; getInstance writes them and onViewCreated reads them back.
     */
    private static final String FORCE_UPDATE = "force_update";
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";

    /**
     * Provides external access instance
     *
     * @param title         update information
     * @param msg           update information message
     * @param forceUpdate   is or not forceUpdate
     * @param clickListener DownLoadClickListener
     * @return UpdateDialog
     */
    public static UpdateDialog getInstance(String title, String msg, boolean forceUpdate, DownLoadClickListener clickListener) {
        UpdateDialog updateDialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, msg);
        bundle.putBoolean(FORCE_UPDATE, forceUpdate);
        updateDialog.setArguments(bundle);
        // Set on the shared static field, not on the returned instance.
        mDownLoadClickListener = clickListener;
        return updateDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style has to be in place before the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.updateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself.
        return inflater.inflate(R.layout.update_dialog_update, container, false);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the title, message and force button keep their layout defaults; only
        // the cancel and update clicks are wired.
        final Bundle bundle = getArguments();
        mForceUpdateTV = view.findViewById(R.id.update_force_tv);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mUpdateTV = view.findViewById(R.id.update_tv);
        mCancelTV = view.findViewById(R.id.cancel_tv);
        mCancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        final Group group = view.findViewById(R.id.group_view);
        if (bundle != null) {
            TextView titleTV = view.findViewById(R.id.version_tv);
            // R.string.version is a format string that receives the title as its argument.
            titleTV.setText(getString(R.string.version, bundle.getString(TITLE)));
            TextView msgTV = view.findViewById(R.id.content_tv);
            msgTV.setText(bundle.getString(MESSAGE));
            // Lets a long message scroll inside its TextView instead of stretching the dialog.
            msgTV.setMovementMethod(ScrollingMovementMethod.getInstance());
            boolean forceUpdate = bundle.getBoolean(FORCE_UPDATE);
            // In the force case the group is hidden, so cancel_tv and update_tv are not offered.
            group.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            if (forceUpdate) {
                mForceUpdateTV.setVisibility(View.VISIBLE);
                mForceUpdateTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDownLoadClickListener != null) mDownLoadClickListener.onDownLoadClick();
                        ((TextView) v).setText(R.string.downloading);
                    }
                });
                // The force path registers for progress as soon as the view is built, before any
                // click; the normal path registers only when update is tapped.
                ApkUpdateManager.setDownLoadProgressListener(this);
            } else {
                mForceUpdateTV.setVisibility(View.GONE);
            }
        }
        mUpdateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before onDownLoadClick so progress from the download it starts
                // reaches this dialog.
                ApkUpdateManager.setDownLoadProgressListener(UpdateDialog.this);
                if (mDownLoadClickListener != null) mDownLoadClickListener.onDownLoadClick();
                // In this path the force button has no click listener, so it acts only as a status
                // label.
                mForceUpdateTV.setVisibility(View.VISIBLE);
                group.setVisibility(View.GONE);
                mForceUpdateTV.setText(R.string.downloading);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            // Assumes an attached activity, which holds once onStart runs for a shown dialog.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the display, e.g. 1080 px gives 1080 * 3 / 4 = 810 px;
            // height wraps the content.
            if (dialog.getWindow() != null)
                dialog.getWindow().setLayout(dm.widthPixels * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops the static listener so a dismissed dialog no longer triggers downloads.
        mDownLoadClickListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume resets the force button text to update_now, overwriting a downloading label
        // set by either click handler.
        mForceUpdateTV.setText(R.string.update_now);
    }

    @Override
    public void showProgress(int progress) {
        // The value goes straight to the bar, so its scale follows the bar's max from the layout.
        mProgressBar.setProgress(progress);
    }

    @Override
    public void completed() {

    }

    /**
     * Called by the force and update buttons; the dialog itself only updates its views and leaves
     * the download to the implementer.
     */
    public interface DownLoadClickListener {
        void onDownLoadClick();
    }
}
