/*
 * Validates remote setting strings for face-match threshold, silent liveness threshold and minimum
 * face size. Each check returns false for empty, unparsable or out-of-range input, and returns
 * true only when the value differs from the one stored in SpUtils.
 */
package com.dormenix.doorscontroller.utils;

import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;

public class PadValidUtils {

    /**
     * 人脸比对阈值
     *
     * @param value 参数
     * @return true 参数有效且与当前值不同
     */
    public static boolean checkFaceComparisonThreshold(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // Accepts 1 to 100 inclusive. For example, "82.6" passes the range check but returns
            // false if "threshold" already holds 82.6.
            float id = Float.valueOf(value);
            if (id < 1) {
                return false;
            }
            if (id > 100) {
                return false;
            }
            // The cast unboxes the stored value, so the key must hold a Float.
            float last = (float) SpUtils.getKey("threshold");
            return (id != last);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String strErrInfo = e.toString();
            LogUtil.w(
                    PadValidUtils.class, "checkFaceComparisonThreshold ---参数：" + value + "--- 异常: " + strErrInfo);
        }
        return false;
    }

    /**
     * 静默活体检测阈值
     * @param value 参数
     * @return true 参数有效且与当前值不同
     */
    public static boolean checkSilentLiveThreshold(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // Accepts 1 to 3 inclusive. For example, "2.5" passes and "3.5" fails.
            float id = Float.valueOf(value);
            if (id < 1) {
                return false;
            }
            if (id > 3) {
                return false;
            }

            float last = (float) SpUtils.getKey("livebody");
            return (id != last);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String strErrInfo = e.toString();
            LogUtil.w(
                    PadValidUtils.class, "checkSilentLiveThreshold ---参数：" + value + "--- 异常: " + strErrInfo);
        }
        return false;
    }

    /**
     * 最小人脸阈值
     * @param value 参数
     * @return true 参数有效且与当前值不同
     */
    public static boolean checkMiniFace(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
            // Parsed as an integer, so "100.5" throws, is logged, and gives false. The accepted
            // range is 64 to 480 inclusive.
            int id = Integer.valueOf(value);
            if (id < 64) {
                return false;
            }
            if (id > 480) {
                return false;
            }

            int last = (int) SpUtils.getKey("minimumFace");
            return (id != last);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            String strErrInfo = e.toString();
            LogUtil.w(
                    PadValidUtils.class, "checkMiniFace ---参数：" + value + " ---异常: " + strErrInfo);
        }
        return false;
    }
}
