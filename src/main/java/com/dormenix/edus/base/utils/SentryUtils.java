/*
 * sendSentryEvent only reads a boolean setting keyed by tag through SpBaseUtils, with false as the
 * default when nothing is stored.
 */
package com.dormenix.edus.base.utils;

public class SentryUtils {
    public static void sendSentryEvent(String tag, String msg, String logger) {
        boolean isUploadSentry = (boolean) SpBaseUtils.get(tag, false);
    }


    public static void sendSentryExcepiton(Throwable e) {
    }

}
