package com.dormenix.edus.device.util;

import cn.dormenix.deviceutils.hardware.DeviceTbControl;

/**
 * System actions of the edus device layer.
 */
public class SystemUtils {

    /** Reboots the device (root shell), as the scheduled reboot alarm asks. */
    public static void restart() {
        DeviceTbControl.getInstance().reStart();
    }
}
