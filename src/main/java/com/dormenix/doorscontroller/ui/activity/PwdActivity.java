/*
 * Password entry screen with a 30-second limit. Keys from the NumberKeyboardView add digits to the
 * PasswordEditText or remove them. Once the field is full, PwdPresenter checks the password, and
 * onCheckPasswordResult opens SettingActivity on success or shows a toast on failure. A countdown
 * shows the seconds left in the toolbar; when it ends, readyGoBack leaves for recognition or
 * AuthActivity. EventBus listening lasts from onStart to onStop, so a DownLoadResponse switches to
 * sync recognition only while the screen is visible.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.PwdPresenter;
import com.dormenix.doorscontroller.ui.activity.view.PwdView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.widget.numberkey.NumberKeyboardView;
import com.dormenix.widget.password.PasswordEditText;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdActivity extends BaseActivity implements PwdView, NumberKeyboardView.OnNumberKeyboardListener, PasswordEditText.PasswordFullListener {

    private PwdPresenter pwdPresenter;
    private TextView toolbarTv;
    private static final int PWD_TIMER_DURATION = 30 * 1000;
    private static final int PWD_TIMER_INTERVAL = 1000;

    private PasswordEditText inputPwdEt;
    private NumberKeyboardView keyboard;
    private Disposable disposable;

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pwd;
    }

    @Override
    public void init() {
        String corporateName = (String) SpUtils.getKey("corporateName");
        if (!TextUtils.isEmpty(corporateName)) {
            TextView companyNameTv = findViewById(R.id.company_name);
            companyNameTv.setText(corporateName);
        }

        inputPwdEt = findViewById(R.id.edt_pwd);
        toolbarTv = findViewById(R.id.toolbar_tv);
        keyboard = findViewById(R.id.keyboard);
        keyboard.setOnNumberKeyboardListener(this);
        inputPwdEt.setPasswordFullListener(this);
        pwdPresenter = new PwdPresenter(this);
        countDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the countdown, so onComplete cannot call readyGoBack after the activity
        // is destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void onCheckPasswordResult(boolean result) {
        if (result) {
            Intent settingIntent = new Intent(PwdActivity.this, SettingActivity.class);
            startActivity(settingIntent);
            finish();
        } else {
            String checkPasswordFail = getResources().getString(R.string.check_password_fail);
            Toast.makeText(this, checkPasswordFail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckActivateState(boolean isActivate) {
        // Whatever isActivate is, the outcome is the same: go to recognition and close.
        gotoRecognize();
        finish();
    }

    @OnClick(R.id.toolbar_img)
    public void onClickBackBtn() {
        readyGoBack();
    }

    private void readyGoBack() {
        // Both values are cast without null checks, so "is_online" must hold a Boolean and, when
        // online, "authCode" a non-null String.
        boolean is_online = (boolean) SpUtils.getKey("is_online");
        String authCode= (String) SpUtils.getKey("authCode");
        // Only online with authCode "1" goes to recognition; offline, or any other code, opens
        // AuthActivity. Both paths finish this screen.
        if (is_online) {
            if(authCode.equals("1")){
                gotoRecognize();
            }else{
                startActivity(new Intent(this, AuthActivity.class));
            }
        } else {
            startActivity(new Intent(this, AuthActivity.class));
        }
        finish();
    }

    private void countDown() {
        // Emits one value per second, starting at once. take(30000 / 1000 + 1) keeps 31 ticks, 0
        // to 30, and map turns tick n into 30000 / 1000 - n. The toolbar therefore shows 30, 29,
        // down to 0, and onComplete fires about 30 seconds in.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(PWD_TIMER_DURATION / 1000 + 1)
                .map(aLong -> PWD_TIMER_DURATION / PWD_TIMER_INTERVAL - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy can stop the timer.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        String formatStr = getResources().getString(R.string.input_password_left_time);
                        String text = String.format(formatStr, aLong);
                        toolbarTv.setText(text);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.d(PwdActivity.class,"password countDown is finish");
                        // observeOn puts this on the main thread, so readyGoBack can start
                        // activities here.
                        readyGoBack();
                    }
                });
    }

    @Override
    public void onNumberKey(int keyCode, String keyLabel) {
        // -12 is the keyboard's delete key
        if (keyCode == -12) {
            inputPwdEt.deletePassword();
        } else {
            inputPwdEt.addPassword(keyLabel);
        }
    }

    @Override
    public void passwordFull(String password) {
        pwdPresenter.checkPassword(password);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        Intent recognizeTent = new Intent(this, RecognizeActivity.class);
        recognizeTent.putExtra("actionType","sync");
        startActivity(recognizeTent);
        finish();
    }

}
