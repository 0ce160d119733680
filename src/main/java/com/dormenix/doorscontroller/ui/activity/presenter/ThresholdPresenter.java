/*
 * Validates the settings typed on a settings screen and, only when every field passes, writes them
 * to SpUtils under fixed keys. It then reports one result code to the ThresholdView. Fields are
 * checked in a fixed order and the first failure decides the code, so nothing is written on any
 * failure. readSetting reads the same keys back but only logs them.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dormenix.doorscontroller.ui.activity.view.ThresholdView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.parameter.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThresholdPresenter {

    private ThresholdView thresholdView;
    /**
     * Result codes sent to ThresholdView.saveSettingResult; only SAVE_SETTING_SUCCESS means the
     * keys were written.
     */
    public static final int SAVE_SETTING_SUCCESS = 1;
    public static final int THRESHOLD_EMPTY = 2;
    public static final int OPENTIME_EMPTY = 3;
    public static final int OPENTIME_NONNUMERIC = 4;
    public static final int HOUR_EMPTY = 5;
    public static final int HOUR_NONNUMERIC = 6;
    public static final int SILENT_RECOGNITION_THRESHOLD_EMPTY = 7;
    public static final int LOG_SAVE_TIME_EMPTY = 8;
    public static final int CAMERA_IDLE_CLOSE_TIME_EMPTY = 9;
    public static final int CORPORATE_NAME_EMPTY = 12;
    public static final int ENTER_SCREEN_TIME_EMPTY =  13;
    public static final int ENTER_SCREEN_TIME_NONNUMERIC = 14;
    /**
     * With matches(), this accepts only a whole string of ASCII digits or the empty string; signs,
     * spaces and decimal points fail, and the isEmpty checks that run first rule out the empty
     * case.
     */
    private static final Pattern PATTERN = Pattern.compile("[0-9]*");
    /**
     * Bounds for the stored hour; parsed values outside them are clamped rather than rejected.
     */
    private static final int MIN_HOUR = 1;
    private static final int MAX_HOUR = 24;


    /**
     * The context argument is not kept.
     */
    public ThresholdPresenter(ThresholdView thresholdView, Context context) {
        this.thresholdView = thresholdView;
    }

    /**
     * Each value is cast from SpUtils.getKey to the type saveSetting stores under that key, e.g.
     * float for "threshold" and String for "opentime"; nothing is passed to the view.
     */
    public void readSetting() {
        float threshold = (float) SpUtils.getKey("threshold");
        String openTime = (String) SpUtils.getKey("opentime");
        float silentRecognitionThreshold = (float) SpUtils.getKey("livebody");
        boolean isOpenLive = (boolean) SpUtils.getKey("openLive");
        int weekday = (int) SpUtils.getKey("week");
        int hour = (int) SpUtils.getKey("hour");
        int saveLogTime = (int) SpUtils.getKey("saveTime");
        int cameraIdleCloseTime = (int) SpUtils.getKey("cameratime");
        String  corporateName = (String) SpUtils.getKey("corporateName");
        int enterScreen = (int) SpUtils.getKey("enterScreen");
        LogUtil.d(ThresholdPresenter.class, "readSetting threshold:" + threshold + " openTime:" + openTime + " silentRecognitionThreshold:" + silentRecognitionThreshold + " isOpenLive:" + isOpenLive + " weekday:" + weekday + " hour:" + hour + " saveLogTime:" + saveLogTime + " cameraIdleCloseTime:" + cameraIdleCloseTime);
    }

    /**
     * Every string argument but threshold may be null, since TextUtils.isEmpty treats null as
     * empty; threshold is trimmed before its check, so it must not be null. Only threshold is
     * trimmed, so " 5" as enterScreenTime fails the digit pattern.
     */
    public void saveSetting(String threshold, String openTime, String silentRecognitionThreshold, boolean isOpenLive, int weekday, String hour, String saveLogTime, String cameraIdleCloseTime,String enterScreenTime,String corporateName) {
        LogUtil.d(ThresholdPresenter.class, "saveSetting threshold:" + threshold + " openTime:" + openTime + " silentRecognitionThreshold:" + silentRecognitionThreshold + " isOpenLive:" + isOpenLive + " weekday:" + weekday + " hour:" + hour + " saveLogTime:" + saveLogTime + " cameraIdleCloseTime:" + cameraIdleCloseTime);
        int result = SAVE_SETTING_SUCCESS;
        threshold = threshold.trim();
        if (TextUtils.isEmpty(threshold)) {
            result = THRESHOLD_EMPTY;
        } else if (TextUtils.isEmpty(corporateName)) {
            result = CORPORATE_NAME_EMPTY;
        } else if (TextUtils.isEmpty(enterScreenTime)){
            result = ENTER_SCREEN_TIME_EMPTY;
        } else {
            Matcher isNumber = PATTERN.matcher(enterScreenTime);
            // The pattern rejects signs and fractions, and isInt also rejects digit strings past
            // int range, so "3000000000" gives ENTER_SCREEN_TIME_NONNUMERIC.
            if (!isNumber.matches() || !isInt(enterScreenTime)) {
                result = ENTER_SCREEN_TIME_NONNUMERIC;
            } else if (TextUtils.isEmpty(openTime)) {
                result = OPENTIME_EMPTY;
            } else {
                Matcher openTimeMather = PATTERN.matcher(openTime);
                // openTime is only matched against the pattern and never parsed, so it is stored
                // exactly as typed: "007" stays "007", and digits of any length pass.
                if (!openTimeMather.matches()) {
                    result = OPENTIME_NONNUMERIC;
                } else if (TextUtils.isEmpty(silentRecognitionThreshold)) {
                    result = SILENT_RECOGNITION_THRESHOLD_EMPTY;
                } else if (TextUtils.isEmpty(hour)) {
                    result = HOUR_EMPTY;
                } else {
                    Matcher hourMather = PATTERN.matcher(hour);
                    if (!hourMather.matches()) {
                        result = HOUR_NONNUMERIC;
                    } else {
                        // clamp the hour into [MIN_HOUR, MAX_HOUR]
                        int hourValue;
                        try {
                            hourValue = Integer.parseInt(hour);
                        } catch (NumberFormatException e) {
                            // Reached only for digit strings too long for an int, because the
                            // empty and pattern checks ran first.
                            hourValue = MAX_HOUR;
                        }
                        // "0" becomes 1 and "30" becomes 24. A digit string beyond int range, such
                        // as "99999999999", also becomes 24.
                        if (hourValue >= MAX_HOUR) {
                            hourValue = MAX_HOUR;
                        } else if (hourValue <= MIN_HOUR) {
                            hourValue = MIN_HOUR;
                        }
                        if (TextUtils.isEmpty(saveLogTime)) {
                            result = LOG_SAVE_TIME_EMPTY;
                        } else if (TextUtils.isEmpty(cameraIdleCloseTime)) {
                            result = CAMERA_IDLE_CLOSE_TIME_EMPTY;
                        } else if (!isFloat(threshold)) {
                            result = THRESHOLD_EMPTY;
                        } else if (!isFloat(silentRecognitionThreshold)) {
                            result = SILENT_RECOGNITION_THRESHOLD_EMPTY;
                        } else if (!isInt(saveLogTime)) {
                            result = LOG_SAVE_TIME_EMPTY;
                        } else if (!isInt(cameraIdleCloseTime)) {
                            result = CAMERA_IDLE_CLOSE_TIME_EMPTY;
                        } else {
                            // Keys are written in this order.
                            SpUtils.saveKey("corporateName",corporateName);
                            // enterScreenTime, threshold, silentRecognitionThreshold,
                            // saveLogTime and cameraIdleCloseTime were checked above to parse,
                            // so these parses succeed.
                            SpUtils.saveKey("enterScreen", Integer.parseInt(enterScreenTime));
                            SpUtils.saveKey("threshold", Float.parseFloat(threshold));
                            SpUtils.saveKey("opentime", openTime);
                            SpUtils.saveKey("livebody", Float.parseFloat(silentRecognitionThreshold));
                            SpUtils.saveKey("openLive", isOpenLive);
                            SpUtils.saveKey("week", weekday);
                            SpUtils.saveKey("hour", hourValue);
                            SpUtils.saveKey("saveTime", Integer.parseInt(saveLogTime));
                            SpUtils.saveKey("cameratime", Integer.parseInt(cameraIdleCloseTime));
                            SpUtils.saveKey("isreboot", true);
                        }
                    }
                }
            }
        }
        // Exactly one code is delivered per call, success or failure.
        if (thresholdView != null) {
            thresholdView.saveSettingResult(result);
        }
    }

    /**
     * Callers pass only values already checked non-empty; for null, Float.parseFloat throws
     * NullPointerException, which this does not catch.
     */
    private static boolean isFloat(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True only within int range, signs included; "2147483648" returns false.
     */
    private static boolean isInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
