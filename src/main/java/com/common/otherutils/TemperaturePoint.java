/*
 * Pairs a pixel coordinate with its temperature so that points sort by temperature, ascending;
 * grids are read row first, as fs[y][x].
 */
package com.common.otherutils;

import android.graphics.Point;

public class TemperaturePoint extends Point implements Comparable<TemperaturePoint> {
    public float value;

    public TemperaturePoint(int i, int j, float f) {
        super(i, j);
        value = f;
    }

    public void updateValue(float[][] fs) {
        value = fs[y][x];
    }

    @Override
    public String toString() {
        return String.format("{%.1f(%02d,%02d)}", value, x, y);
    }

    @Override
    public int compareTo(TemperaturePoint o) {
        return Float.compare(value, o.value);
    }
}
