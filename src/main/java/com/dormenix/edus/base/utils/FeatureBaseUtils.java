/*
 * Each float takes four bytes.
 */
package com.dormenix.edus.base.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Face features as stored in the database: the floats in little-endian order.
 */
public class FeatureBaseUtils {

    public static byte[] encode(float[] feature) {
        // A 128-float feature becomes 512 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(feature.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asFloatBuffer().put(feature);
        return buffer.array();
    }

    public static float[] decode(byte[] data) {
        // Bytes past a multiple of four are ignored: 10 bytes give 2 floats.
        float[] feature = new float[data.length / 4];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(feature);
        return feature;
    }
}
