// Stand-in for the Telpo thermal service's bitmap result: the temperature matrix of one frame.
package com.common.thermalimage;

public class TemperatureBitmapData {
    private final float[][] data;

    public TemperatureBitmapData(float[][] data) {
        this.data = data;
    }

    public float[][] getData() {
        return data;
    }
}
