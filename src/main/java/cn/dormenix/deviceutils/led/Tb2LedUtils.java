package cn.dormenix.deviceutils.led;

import android.text.TextUtils;

import com.common.pos.api.util.PosUtil;

/** 定星眸(TB2/TPS469/A8)-补光灯与彩色信号灯的操作类 */
public class Tb2LedUtils {

    /** Brightness used when none is given, as in Tps980pLedUtils. */
    private static final int DEFAULT_BRIGHTNESS = 60;

    private Tb2LedUtils() {}

    /** Switches the fill light on at the given brightness (1-255); null or empty gives 60. */
    public static void openLed(String value) {
        PosUtil.setLedLight(TextUtils.isEmpty(value) ? DEFAULT_BRIGHTNESS : Integer.parseInt(value.trim()));
    }

    public static void openLed() {
        openLed(null);
    }

    public static void adjustLed(int value) {
        PosUtil.setLedLight(value);
    }

    public static void closeLed() {
        PosUtil.setLedLight(0);
    }

    /** Lights only the given colour LED (@TbLedColor 60/61/62). */
    public static void setLightColor(@TbLedColor int color) {
        closeColorLight();
        PosUtil.setColorLed(1, color);
    }

    public static void closeColorLight() {
        PosUtil.setColorLed(0, TbLedColor.GREEN);
        PosUtil.setColorLed(0, TbLedColor.WIHTE);
        PosUtil.setColorLed(0, TbLedColor.RED);
    }
}
