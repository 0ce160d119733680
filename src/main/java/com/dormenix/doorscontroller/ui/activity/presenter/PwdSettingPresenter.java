/*
 * Changes the stored settings password after checking, in order, the old password, the length of
 * both new entries, and whether they match, then reports one result code to the view.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dormenix.doorscontroller.ui.activity.view.PwdSettingView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.parameter.util.LogUtil;

public class PwdSettingPresenter {
    public static final int OLD_PASSWORD_NOT_CORRECT = 1;
    public static final int NEW_PASSWORD_LENGTH_NOT_MATCH = 2;
    public static final int NEW_PASSWORD_NOT_IDENTICAL = 3;
    public static final int CHANGE_PASSWORD_SUCCESS = 4;

    /**
     * Because the minimum and maximum are both 8, only passwords of exactly eight characters are
     * accepted.
     */
    private static final int PASSWORD_MAX_LENGTH = 8;
    private static final int PASSWORD_MIN_LENGTH = 8;
    private Context context;
    private PwdSettingView pwdSettingView;

    public PwdSettingPresenter(Context context,PwdSettingView pwdSettingView) {
        this.context = context;
        this.pwdSettingView = pwdSettingView;
    }

    /**
     * The first failing check decides the code and the later checks are skipped; for example a
     * correct old password with the new entry "1234567" (7 characters) gives
     * NEW_PASSWORD_LENGTH_NOT_MATCH without comparing the two entries.
     */
    public void changePassword(String oldword, String newWord, String confirmWord) {
        int result = CHANGE_PASSWORD_SUCCESS;
        String pwdInDb = (String) SpUtils.getKey("pwd");
        // An empty old password is rejected even if the stored password is empty.
        if (TextUtils.isEmpty(oldword) || !oldword.equals(pwdInDb)) {
            result = OLD_PASSWORD_NOT_CORRECT;
        } else {
            boolean newWordNotEmpty = !TextUtils.isEmpty(newWord) &&
                    newWord.length()>=PASSWORD_MIN_LENGTH && newWord.length()<=PASSWORD_MAX_LENGTH;
            boolean confirmWordNotEmpty = !TextUtils.isEmpty(confirmWord) &&
                    confirmWord.length()>=PASSWORD_MIN_LENGTH && confirmWord.length()<=PASSWORD_MAX_LENGTH;
            if (!newWordNotEmpty || !confirmWordNotEmpty) {
                result = NEW_PASSWORD_LENGTH_NOT_MATCH;
            } else {
                boolean isIdentical = newWord.equals(confirmWord);
                if (!isIdentical) {
                    result = NEW_PASSWORD_NOT_IDENTICAL;
                } else {

                    // The password is written only after all three checks pass, so each failure
                    // code leaves the stored password unchanged.
                    SpUtils.saveKey("pwd",newWord);
                }
            }
        }
        LogUtil.d(PwdSettingPresenter.class,"change password result code:"+result);
        if (pwdSettingView != null) {
            pwdSettingView.onChangePasswordResult(result);
        }
    }
}
