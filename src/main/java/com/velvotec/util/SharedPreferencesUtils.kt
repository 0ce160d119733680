package com.velvotec.util

import android.content.Context

/**
 * The SDK's own preferences (Boolean and String values). get returns the stored value, or the default.
 */
object SharedPreferencesUtils {
    private const val FILE_NAME = "FaceSdk"

    fun get(context: Context, key: String, default: Any): Any {
        val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        return if (default is Boolean) sp.getBoolean(key, default) else sp.getString(key, default.toString())!!
    }

    fun put(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        editor.apply()
    }
}
