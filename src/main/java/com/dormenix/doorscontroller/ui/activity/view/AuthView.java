/*
 * Callbacks through which a presenter drives progress dialogs, reports licence, initialisation,
 * temperature and Wi-Fi failures as text, and signals initialisation success or the start of
 * recognition.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface AuthView {

    /**
     * 显示并设置下载进度
     */
    void showProgressDialog(String text);

    /**
     * 隐藏授权进度框
     */
    void hideProgressDialog();

    /**
     * 显示授权失败界面
     */
    void showLicenceFail(String fail);

    void startRecognize();

    void initSuccess();

    void showInitFail(String errorCode);

    void showTemperatureFail(String fail);

    void showWIFIFail(String noWIFI);
}
