/*
 * Callbacks reporting the activation state and whether an entered password matched.
 */
package com.dormenix.doorscontroller.ui.activity.view;

public interface PwdView {

    void onCheckActivateState(boolean isActivated);

    void onCheckPasswordResult(boolean isPasswordCorrect);

}
