package com.dormenix.edus.base.entity;

import android.os.Build;

/**
 * Values shared by the base library and the app: the device serial and the offset from network
 * time.
 */
public class Constants {
    /**
     * The device serial number; it is the MQTT client id and the deviceSn of every report.
     */
    public static String CLIENT_ID = serialNumber();
    /**
     * Network time minus local time, in milliseconds.
     */
    public static long TIME_DIFFERENCE = 0;

    private static String serialNumber() {
        try {
            return Build.VERSION.SDK_INT >= 28 ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }
}
