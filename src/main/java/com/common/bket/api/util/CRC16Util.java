package com.common.bket.api.util;

import com.common.pos.api.util.Utils;

/**
 * CRC16 (Modbus: polynomial 0xA001 reflected, start 0xFFFF) of the drive-board frames, sent low
 * byte first after the frame.
 */
public class CRC16Util {

    public static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /** The frame with its CRC appended. */
    public static byte[] serialdata(byte[] data) {
        int crc = crc16(data, data.length);
        byte[] out = new byte[data.length + 2];
        System.arraycopy(data, 0, out, 0, data.length);
        out[data.length] = (byte) crc;
        out[data.length + 1] = (byte) (crc >> 8);
        return out;
    }

    /** Whether the hex frame ends with the CRC of the bytes before it. */
    public static boolean isverify(String hex) {
        if (hex == null || hex.length() < 6 || hex.length() % 2 != 0) {
            return false;
        }
        byte[] frame = Utils.toBytes(hex);
        int crc = crc16(frame, frame.length - 2);
        return (frame[frame.length - 2] & 0xFF) == (crc & 0xFF)
                && (frame[frame.length - 1] & 0xFF) == (crc >> 8);
    }
}
