/*
 * Stores the daily on and off times as strings in the app's default SharedPreferences and returns
 * an empty string for a time that was never set.
 */
package com.dormenix.edus.device.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // Created once from the application context and kept for every later call; all callers
            // are static synchronized methods, so this lazy setup runs under the class lock.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
        return preferences;
    }

    /**
     * 每天启学时间
     */
    public static synchronized void setPadOnTime(Context context, String padOnTime) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        getPreferences(context).edit().putString("device_padOnTime", padOnTime).apply();
    }

    public static synchronized String getPadOnTime(Context context) {
        return getPreferences(context).getString("device_padOnTime", "");
    }

    /**
     * 每天下机时间
     */
    public static synchronized void setPadOffTime(Context context, String padOffTime) {
        getPreferences(context).edit().putString("device_padOffTime", padOffTime).apply();
    }

    public static synchronized String getPadOffTime(Context context) {
        return getPreferences(context).getString("device_padOffTime", "");
    }
}
