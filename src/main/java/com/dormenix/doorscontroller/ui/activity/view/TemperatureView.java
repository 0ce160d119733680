/*
 * Recognition callbacks where success carries an extra string and a float temperature; every other
 * method shares a name with one in RecognizeView.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface TemperatureView {

    void noGpioResponse();

    void recognizeSuccess(String extra, float temperature);

    void recognizeFail();

    void recognizeNoFace();

    void reBackRecognize();

    void recognizeHasFace();

    void backToScreenSaver();

    void openCameraError();

}
