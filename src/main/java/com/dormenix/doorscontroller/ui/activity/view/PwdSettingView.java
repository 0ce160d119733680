/*
 * Callback carrying the int result code of a password change.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface PwdSettingView {

    void onChangePasswordResult(int result);

}
