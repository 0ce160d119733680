// Stand-in for the vendor's dynamic-compensation body temperature library: a skin-to-core heat balance, Tb = To + h * (To - Ta).
package com.mv.temperature;

public class TemperatureUtil {
    private static final float INDOOR_H = 0.19f;
    private static final float OUTDOOR_H = 0.23f;

    public static float dccIndoor(float to, float ta) {
        return to + INDOOR_H * (to - ta);
    }

    public static float dccOutdoor(float to, float ta) {
        return to + OUTDOOR_H * (to - ta);
    }
}
