package com.dormenix.edus.mqtt.util;

/**
 * The MQTT library's name for the base library's credential encoding.
 */
public class SecurityUtil extends com.dormenix.edus.base.utils.SecurityUtil {
}
