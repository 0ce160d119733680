/*
 * Mutable result for one temperature reading: the value, an unusual flag, the value before
 * correction, a string map, and four fields whose accessors are deprecated. Accessors read and
 * write the fields directly, so arrays and the map are shared with the caller.
 */
package com.common.thermalimage2;

import java.util.Map;

public class TemperatureData2 {

    /**
     * Unset fields keep the Java defaults: 0, false or null.
     */
    private float temperature;

    private boolean unusualTem;

    /**
     * Kept alongside temperature so that callers can read both the corrected and the uncorrected
     * figures.
     */
    private float temperatureNoCorrect;

    private float compensation_value;

    private float[] distance_compensate;

    /**
     * Held by reference, so later changes by the caller show through getMap.
     */
    private Map<String, String> map;

    private float[][] tpLargeData;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public boolean isUnusualTem() {
        return unusualTem;
    }

    public void setUnusualTem(boolean unusualTem) {
        this.unusualTem = unusualTem;
    }

    public float getTemperatureNoCorrect() {
        return temperatureNoCorrect;
    }

    public void setTemperatureNoCorrect(float temperatureNoCorrect) {
        this.temperatureNoCorrect = temperatureNoCorrect;
    }

    /**
     * Deprecated accessors still read and write their fields normally.
     */
    @Deprecated
    public float getCompensation_value() {
        return compensation_value;
    }

    @Deprecated
    public void setCompensation_value(float compensation_value) {
        this.compensation_value = compensation_value;
    }

    @Deprecated
    public float[] getDistance_compensate() {
        return distance_compensate;
    }

    @Deprecated
    public void setDistance_compensate(float[] distance_compensate) {
        this.distance_compensate = distance_compensate;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Deprecated
    public float[][] getTpLargeData() {
        return tpLargeData;
    }

    @Deprecated
    public void setTpLargeData(float[][] tpLargeData) {
        this.tpLargeData = tpLargeData;
    }
}
