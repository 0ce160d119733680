/*
 * Callbacks for recognition: a temperature string, a ResultView on success, face-present, no-face
 * and failure states, GPIO and camera errors, and returns to recognition or the screen saver.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.entity.ResultView;

public interface RecognizeView {

    void showTemperatureView(String temperature);

    void recognizeSuccess(ResultView resultText);

    void recognizeFail();

    void recognizeNoFace();

    void noGpioResponse();

    void reBackRecognize();

    void recognizeHasFace();

    void backToScreenSaver();

    void openCameraError();

}
