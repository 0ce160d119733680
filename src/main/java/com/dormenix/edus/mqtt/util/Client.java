package com.dormenix.edus.mqtt.util;

import com.dormenix.edus.base.entity.Constants;

/**
 * The MQTT identity of this device: its serial number.
 */
public class Client {
    public static final String CLIENT_ID = Constants.CLIENT_ID;
}
