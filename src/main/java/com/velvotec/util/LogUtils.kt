/*
 * Wraps android.util.Log so that every call is dropped unless the shared isDebug flag is true. The
 * flag starts false and is set through debugModel, or directly because it is a public var. Each
 * level comes in two forms: one takes a tag string, and one uses the given class's simple name as
 * the tag.
 */
package com.velvotec.util

import android.util.Log

object LogUtils {

    /**
     * This flag is held in a singleton object, so changing it affects every caller in the process
     * at once.
     */
    var isDebug = false

    fun debugModel(debug: Boolean) {
        isDebug = debug
    }

    fun v(tag: String, str: String) {
        if (isDebug) {
            Log.v(tag, str)
        }
    }

    fun d(tag: String, str: String) {
        if (isDebug) {
            Log.d(tag, str)
        }
    }

    fun i(tag: String, str: String) {
        if (isDebug) {
            Log.i(tag, str)
        }
    }

    fun w(tag: String, str: String) {
        if (isDebug) {
            Log.w(tag, str)
        }
    }

    fun e(tag: String, str: String) {
        if (isDebug) {
            Log.e(tag, str)
        }
    }

    fun v(clazz: Class<*>, str: String) {
        if (isDebug) {
            Log.v(clazz.simpleName, str)
        }
    }

    fun d(clazz: Class<*>, str: String) {
        if (isDebug) {
            Log.d(clazz.simpleName, str)
        }
    }

    fun i(clazz: Class<*>, str: String) {
        if (isDebug) {
            Log.i(clazz.simpleName, str)
        }
    }

    fun w(clazz: Class<*>, str: String) {
        if (isDebug) {
            Log.w(clazz.simpleName, str)
        }
    }

    fun e(clazz: Class<*>, str: String) {
        if (isDebug) {
            Log.e(clazz.simpleName, str)
        }
    }

}
