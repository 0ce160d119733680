/*
 * Checks the settings password and the activation flag against values in SpUtils and reports each
 * result as a boolean to the PwdView.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.text.TextUtils;

import com.dormenix.doorscontroller.ui.activity.view.PwdView;
import com.dormenix.doorscontroller.utils.SpUtils;

public class PwdPresenter {
    private PwdView pwdView;
    public PwdPresenter(PwdView pwdView) {
        this.pwdView = pwdView;
    }

    public void checkPassword(String pwdString){
        boolean pwdRight = false;
        String pwdInDb = (String) SpUtils.getKey("pwd");
        // Empty input never matches, even if the stored password is empty.
        if (!TextUtils.isEmpty(pwdString)){
            pwdRight = pwdString.equals(pwdInDb);
        }
        if (pwdView!=null) {
            pwdView.onCheckPasswordResult(pwdRight);
        }
    }

    public void checkActiveState() {
        String isActivedStr = (String) SpUtils.getKey("isActived");
        if (pwdView!=null) {
            // Only the exact string "1" counts as activated; a missing value means not activated.
            pwdView.onCheckActivateState("1".equals(isActivedStr));
        }
    }
}
