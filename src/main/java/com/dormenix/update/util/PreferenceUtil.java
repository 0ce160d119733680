/*
 * Stores upgrade-related strings and flags under fixed keys in the app's default
 * SharedPreferences. Every public accessor is a synchronized static method, so they all share the
 * class lock, and each one goes through a single lazily cached SharedPreferences instance.
 */
package com.dormenix.update.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    /**
     * Cached on first use and reused for the life of the process; only getPreferences assigns it.
     */
    private static SharedPreferences preferences;

    private final static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // Takes the application context so the cache does not hold the caller's Activity or
            // Service. The lazy null check runs under the class lock because every caller is
            // synchronized static.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }

    /**
     * 版本号工单名称
     *
     * @param code String
     */
    public synchronized static final void setVersionCode(Context ctx, String code) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after this already sees the new value.
        getPreferences(ctx).edit().putString("upgrade_version_code", code).apply();
    }

    /**
     * 获取版本号工单名称
     */
    public synchronized static final String getVersionCode(Context ctx) {
        return getPreferences(ctx).getString("upgrade_version_code", "");
    }

    /**
     * 升级APP名称
     *
     * @param name String
     */
    public synchronized static final void setAppVersion(Context ctx, String name) {
        getPreferences(ctx).edit().putString("upgrade_app_version", name).apply();
    }

    /**
     * 获取升级APP版本名称
     */
    public synchronized static final String getAppVersion(Context ctx) {
        return getPreferences(ctx).getString("upgrade_app_version", "");
    }

    /**
     * 版本升级工单任务ID
     *
     * @param id String
     */
    public synchronized static final void setTaskId(Context ctx, String id) {
        getPreferences(ctx).edit().putString("upgrade_taskId", id).apply();
    }

    /**
     * 获取版本升级工单任务ID
     */
    public synchronized static final String getTaskId(Context ctx) {
        // Unlike the other string getters, which default to an empty string, this returns null
        // when no task id has been stored.
        return getPreferences(ctx).getString("upgrade_taskId", null);
    }


    /**
     * 升级结果
     */
    public synchronized static final void setUpgradeStatus(Context ctx, boolean isSuccess) {
        getPreferences(ctx).edit().putBoolean("upgrade_success", isSuccess).apply();
    }

    /**
     * 获取升级结果
     */
    public synchronized static final boolean getUpgradeStatus(Context ctx) {
        return getPreferences(ctx).getBoolean("upgrade_success", false);
    }

    /**
     * 打包校验
     */
    public synchronized static final void setIsBuildEnvironment(Context ctx, boolean isBuildEnvironment) {
        getPreferences(ctx).edit().putBoolean("IsBuildEnvironment", isBuildEnvironment).apply();
    }

    /**
     * 获取打包校验
     */
    public synchronized static final boolean getIsBuildEnvironment(Context ctx) {
        return getPreferences(ctx).getBoolean("IsBuildEnvironment", false);
    }
}
