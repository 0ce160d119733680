/*
 * Switches the fill light by running a shell command that writes a brightness value to a sysfs
 * backlight file. An empty or null value writes 60, and closeLed writes 0.
 */
package cn.dormenix.deviceutils.led;

import android.text.TextUtils;

import com.telpo.tps550.api.util.ShellUtils;

/** 定星眸-补光灯的操作类，目前只有开关，没有调亮灯*/
public class Tps980pLedUtils {

    private Tps980pLedUtils() {}

    public static void openLed(String value) {
        ShellUtils.execCommand("echo " + (TextUtils.isEmpty(value) ? "60" : value) + " > /sys/class/backlight/led-brightness/brightness", false);
    }

    public static void closeLed() {
        ShellUtils.execCommand("echo 0 > /sys/class/backlight/led-brightness/brightness", false);
    }

}
