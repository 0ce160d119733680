package com.common.face.api;

/**
 * TPS970 board API (JNI library "faceutil"): relays, RS485 mode, Wiegand output, named GPIOs and
 * LEDs, and the external inputs (SenProximity, SenHall, SenLight, SenStand).
 */
public class FaceUtil {

    static {
        System.loadLibrary("faceutil");
    }

    /** Sets relay num (from 1) to status 0/1; a negative result means no such relay. */
    public static native int RelaysSet(int num, int status);

    public static native int RS485SetMode(int mode);

    public static native int WiegandSetBitLength(int bits);

    public static native int WiegandSend(long cardNum);

    public static native int GPIOSet(String name, int status);

    public static native int LedSet(String name, int status);

    public static native int ExtInputGetState(String name);
}
