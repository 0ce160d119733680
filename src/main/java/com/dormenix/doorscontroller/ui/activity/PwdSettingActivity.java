/*
 * Password-change screen: init fills the toolbar title and the optional company name, keeps the
 * three password fields and creates the presenter. The submit button sends the raw field text to
 * that presenter, and onChangePasswordResult turns a numeric result code into a toast. Only a
 * success code or the back button leaves the screen for SettingActivity. While started, the
 * activity also listens on the default EventBus for a DownLoadResponse and then hands over to
 * RecognizeActivity in sync mode.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.PwdSettingPresenter;
import com.dormenix.doorscontroller.ui.activity.view.PwdSettingView;
import com.dormenix.doorscontroller.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdSettingActivity extends BaseActivity implements PwdSettingView {

    private PwdSettingPresenter pwdSettingPresenter;

    private EditText oldpwdEt;
    private EditText newpwdEt;
    private EditText confirmpwdEt;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only between start and stop; EventBus
        // throws if one subscriber is registered twice, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_pwd;
    }

    @Override
    public void init() {

        TextView toolBarTv = findViewById(R.id.toolbar_tv);
        toolBarTv.setText(R.string.pwd_setting_title);

        // The stored value is read as a String; when it is missing or empty the company_name view
        // keeps whatever text the layout gives it.
        String corporateName = (String) SpUtils.getKey("corporateName");

        if(!TextUtils.isEmpty(corporateName)){
            TextView nameTv = findViewById(R.id.company_name);
            nameTv.setText(corporateName);
        }

        // These fields and the presenter must be set before any submit click, since
        // onClickSubmitBtn reads all four.
        oldpwdEt = findViewById(R.id.et_oldpwd);
        newpwdEt = findViewById(R.id.et_newpwd);
        confirmpwdEt = findViewById(R.id.et_confimpwd);
        pwdSettingPresenter = new PwdSettingPresenter(this, this);
    }

    @OnClick(R.id.but_submit)
    public void onClickSubmitBtn(){
        // Text is taken exactly as typed, untrimmed, and all three values go to the presenter
        // together in one call.
        String oldpwd = oldpwdEt.getText().toString();
        String newpwd = newpwdEt.getText().toString();
        String confirmpwd = confirmpwdEt.getText().toString();
        pwdSettingPresenter.changePassword(oldpwd, newpwd, confirmpwd);
    }

    @OnClick(R.id.toolbar_img)
    public void onClickBackBtn(){
        // Back opens a fresh SettingActivity and finishes this one rather than only finishing.
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onChangePasswordResult(int code) {
        // Codes map to messages: 1 wrong old password, 2 bad new-password length, 3 new and
        // confirm differ, 4 success; for example code 3 shows the mismatch toast and the screen
        // stays open for another try.
        int msgId = 0;
        switch (code) {
            case 1:
                msgId = R.string.old_password_not_correct;
                break;
            case 2:
                msgId = R.string.new_pwd_length_not_match;
                break;
            case 3:
                msgId = R.string.new_password_not_identical;
                break;
            case 4:
                msgId = R.string.change_password_success;
                break;
        }

        String msg = getResources().getString(msgId);
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // Only success leaves the screen, starting SettingActivity after the toast is shown.
        if (code == 4){
            startActivity(new Intent(PwdSettingActivity.this, SettingActivity.class));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response){
        // Runs on the main thread; the response content is not read, any DownLoadResponse replaces
        // this screen with RecognizeActivity carrying actionType "sync".
        Intent intent = new Intent(this, RecognizeActivity.class);
        intent.putExtra("actionType", "sync");
        startActivity(intent);
        finish();
    }
}
