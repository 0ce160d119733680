/*
 * Turns an NFC id into the decimal form that TbNfcManager returns: the bytes are reversed into
 * hex, then parsed and zero-padded to 10 digits.
 */
package cn.dormenix.deviceutils.nfc;

import android.text.TextUtils;

/** 定星眸的nfc的工具类 */
public class TbNfcUtils {
    /** 输出的长度格式 */
    private static final String FORMAT = "%010d";

    private TbNfcUtils() {
    }

    /** 颠倒顺序读取nfc，高位在前，低位在后。随后将其转为16进制进行组合 */
    public static String bytesReverseToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = src.length - 1; i >= 0; i--) {
            // High nibble first; Character.forDigit gives lowercase, so 0x3E becomes "3e".
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    /** 10进制长度不够的给它加0 */
    public static String hexToLongStringAddTenZero(String idString) throws NumberFormatException {
        String resultNfcId = "";
        if (TextUtils.isEmpty(idString)) {
            return resultNfcId;
        }
        long value = Long.parseLong(idString, 16);
        // Pads to at least 10 digits, so "ff" gives 0000000255; longer values print in full.
        resultNfcId = String.format(FORMAT.toLowerCase(), value);
        return resultNfcId;
    }

}
