/*
 * Relaunches the app's launcher activity after the app's own package has been replaced. It stays
 * silent for the mobile-app build and when no app version is stored. Before launching it clears
 * the install flag in ApkUpdateManager. Any exception is caught and logged with the device serial
 * and stack text instead of escaping the receiver.
 */
package com.dormenix.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.util.LogExceptionUtils;
import com.dormenix.update.util.PreferenceUtil;

/**
 * 升级后重启app
 */
public class BootRestartReceive extends BroadcastReceiver {
    private final String PACKAGENAME = ApkUpdateManager.packageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d(BootRestartReceive.class, "action=" + action);
        // Every action is logged and passed on; startApplication filters for the package-replaced
        // action.
        startApplication(context, intent);

    }

    /**
     * 启动应用程序
     */
    private void startApplication(Context context, Intent intent) {
        try {
            // Mobile-app builds never relaunch.
            if (ApkUpdateManager.getIsMobileApp())
                return;
            // Without a stored app version nothing is relaunched.
            if (TextUtils.isEmpty(PreferenceUtil.getAppVersion(context)))
                return;
            if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
                // The flag is cleared before the launch, so it is reset even if the start below
                // fails.
                ApkUpdateManager.setIsInStallApp(false);
                Intent LaunchIntent = context.getPackageManager().
                        getLaunchIntentForPackage(context.getPackageName());
                context.startActivity(LaunchIntent);
            }
        } catch (Exception e) {
            // Errors are logged at info level together with the device serial, the exception
            // string and the stack text from LogExceptionUtils.
            String deviceSn = Build.SERIAL;
            String exceptionText = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(BootRestartReceive.class, "VCP:升级重启app失败：\n deviceSn:" + deviceSn + "\n exception:" + exceptionText + "\n errorReason:" + errorReason);
        }
    }


}
