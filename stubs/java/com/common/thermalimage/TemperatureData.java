// Stand-in for the Telpo thermal service's measurement result.
package com.common.thermalimage;

public class TemperatureData {
    private final float temperature;

    public TemperatureData(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }
}
