/*
 * Callbacks to show or hide progress and to show a wait toast or an error toast for an int code.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface SettingView {

    void showProgress();
    void hideProgress();
    void showWaitToast();
    void showErrorToast(int result);

}
