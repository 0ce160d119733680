/*
 * Callbacks for ThresholdPresenter: saveSettingResult takes one of its result codes, and
 * readSettingResult takes every setting as text except the boolean and weekday.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface ThresholdView {

    void readSettingResult(String threshold, String openTime, String silentRecognitionThreshold, boolean isOpenLive, int weekday, String hour, String saveLogTime, String cameraIdleCloseTime,String enterScreenTime,String corporateName);

    void saveSettingResult(int result);
}
