package com.common.thermalimage2;

/**
 * Receives each usable thermal frame of a measurement as a temperature matrix.
 */
public interface HotImageCallback2 {
    void thermalImage(float[][] data);
}
