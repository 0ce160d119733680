package com.common.bket.api.util;

import com.common.bket.api.service.SerialPortServiceQDB;
import com.common.pos.api.util.Utils;

/**
 * CRC16 of the drive-board frames (SerialPortServiceQDB.getCrc16: Modbus, polynomial 0xA001
 * reflected, start 0xFFFF), sent low byte first after the frame.
 */
public class CRC16Util {

    private static int crc16(byte[] data, int len) {
        char[] bytes = new char[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (char) (data[i] & 0xFF);
        }
        return SerialPortServiceQDB.getCrc16(bytes, len);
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
