package com.common.thermalimage2;

/**
 * Byte and hex conversions of the USB bridge code.
 */
public class MyOperator {

    /** Hex digits, two a byte, to bytes: "D04E" gives {0xD0, 0x4E}. */
    public static byte[] ToByte(char[] hex) {
        return Tools2.toBytes(new String(hex));
    }

    /** The first len bytes as hex text. */
    public static String bytesToHexString(byte[] bytes, int len) {
        return bytes == null ? "" : Tools2.toHexString(java.util.Arrays.copyOf(bytes, Math.min(len, bytes.length)));
    }
}
