package com.common.bket.api.util;

import com.common.pos.api.util.Utils;

/**
 * Byte helpers for the drive-board frames built by XHCommand.
 */
public class HexUtil {

    /** One byte holding the decimal value of the string, e.g. "13" gives 0x0D. */
    public static byte[] lenarr2(String value) {
        return new byte[]{(byte) Integer.parseInt(value)};
    }

    public static byte[] byteMerger5(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5) {
        return merge(b1, b2, b3, b4, b5);
    }

    public static byte[] byteMerger6(byte[] b1, byte[] b2, byte[] b3, byte[] b4, byte[] b5, byte[] b6) {
        return merge(b1, b2, b3, b4, b5, b6);
    }

    /** Upper-case hex, two digits a byte. */
    public static String bytesToHexString(byte[] bytes) {
        return Utils.toHexString(bytes);
    }

    /** Hex digits to the text they encode. */
    public static String hexStr2Str(String hex) {
        return new String(Utils.toBytes(hex));
    }

    private static byte[] merge(byte[]... parts) {
        int len = 0;
        for (byte[] p : parts) {
            len += p.length;
        }
        byte[] out = new byte[len];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
