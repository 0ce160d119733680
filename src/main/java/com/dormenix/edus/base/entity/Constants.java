package com.dormenix.edus.base.entity;

import com.dormenix.edus.device.DeviceUtil;

/**
 * Values shared by the base library and the app: the device serial and the offset from network
 * time.
 */
public class Constants {
    /**
     * The device serial number; it is the MQTT client id and the deviceSn of every report.
     */
    public static String CLIENT_ID = DeviceUtil.getSerialNumber();
    /**
     * Network time minus local time, in milliseconds.
     */
    public static long TIME_DIFFERENCE = 0;
}
