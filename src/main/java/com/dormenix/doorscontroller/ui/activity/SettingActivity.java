/*
 * Runs the settings menu, where most rows open another screen through startIntent and then close
 * the menu. Updating faces and restarting both wait for confirmation in a popup. The presenter's
 * face request reports back through the SettingView callbacks. showProgress opens a dialog
 * together with a 30-second countdown; a sync or download event ends it, and if neither arrives
 * the countdown closes it with a server-busy toast. EventBus registration and the static instance
 * both last from init to onDestroy.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.SyncResponsePost;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.SettingPresenter;
import com.dormenix.doorscontroller.ui.activity.view.SettingView;
import com.dormenix.doorscontroller.ui.widget.PickMultiPopupWindow;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.device.util.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:
 * 设置主界面
 */
public class SettingActivity extends BaseActivity implements SettingView {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    private ProgressDialog progressDialog;
    private Disposable disposable;
    /**
     * Points at the live menu from init until onDestroy clears it, so it is null before the first
     * init and after destruction.
     */
    public static SettingActivity instance;
    private SettingPresenter settingPresenter;

    @Override
    public void init() {
        // 改头部标题
        TextView tvTitle = findViewById(R.id.toolbar_tv);
        tvTitle.setText("菜单");

        EventBus.getDefault().register(this);
        settingPresenter = new SettingPresenter(this, this);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    @OnClick(R.id.userList_ll)
    public void userList() {
        startIntent(UserListActivity.class);
    }

    @OnClick(R.id.studentList_ll)
    public void studentList() {
        startIntent(StudentListActivity.class);
    }

    @OnClick(R.id.teacherList_ll)
    public void teacherList() {
        startIntent(TeacherListActivity.class);
    }

    @OnClick(R.id.blacklist_ll)
    public void blacklist() {
        startIntent(BlackListActivity.class);
    }

    @OnClick(R.id.history_ll)
    public void history() {
        startIntent(HistoryActivity.class);
    }

    @OnClick(R.id.pwd_ll)
    public void pwdManagement() {
        startIntent(PwdSettingActivity.class);
    }

    @OnClick(R.id.threshold_ll)
    public void thresholdSetting() {
        startIntent(ThresholdActivity.class);
    }

    @OnClick(R.id.update_ll)
    public void update() {
        // requestFace runs only from the popup's onComplete callback, that is, after the user
        // confirms.
        new PickMultiPopupWindow(this, 19).showWindow(new PickMultiPopupWindow.OnConfirmChangeListener() {
            @Override
            public void onComplete() {
                settingPresenter.requestFace();
            }
        }, null);
    }

    @OnClick(R.id.net_ll)
    public void netSetting() {
        startIntent(NetActivity.class);
    }

    @OnClick(R.id.about_ll)
    public void aboutSetting() {
        startIntent(AboutActivity.class);
    }

    /**
     * Finishing after the launch means going back from the opened screen does not return to this
     * menu.
     */
    public void startIntent(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.dialog_restart_scene_ll)
    void showRestartSceneDialog() {
        // The device restart is triggered only once the popup reports confirmation.
        new PickMultiPopupWindow(this, -17).showWindow(new PickMultiPopupWindow.OnConfirmChangeListener() {
            @Override
            public void onComplete() {
                SystemUtils.restart();
            }
        }, null);
    }

    @OnClick(R.id.log_ll)
    void showLogFolder() {
        // Nothing happens when the log folder does not exist.
        if (!LogListActivity.FILE.exists()) {
            return;
        }
        LogListActivity.startActivity(this);
    }

    @OnClick(R.id.toolbar_img)
    public void goBackImg() {
        // Online with authCode "1" goes back to recognition. Online with any other code, or
        // offline, goes to AuthActivity. The menu closes in every case.
        boolean isOnline = (Boolean)
                SpUtils.getKey("is_online");
        String authCode = (String) SpUtils.getKey("authCode");
        if (isOnline) {
            if (authCode.equals("1")) {
                gotoRecognize();
            } else {
                startActivity(new Intent(this, AuthActivity.class));
            }
        } else {
            startActivity(new Intent(this, AuthActivity.class));
        }
        finish();
    }

    @OnClick(R.id.gohome_ll)
    public void goHome() {
        // Brings up the home screen without finishing this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    @Override
    public void showProgress() {
        // Any dialog already showing is dismissed first so only one is on screen, and the
        // countdown restarts from 30.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "数据获取", "Please wait...");
        cancelCountDown();
        countDown();
    }

    @Override
    public void hideProgress() {
        // The timer is cancelled first so it can't later close the dialog again and show the busy
        // toast after a normal finish.
        cancelCountDown();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showWaitToast() {
        Toast.makeText(this, "请先关联人脸库", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorToast(int msgCode) {
        // Codes 2 to 4 map to messages; code 1 and unknown codes leave msgId at 0, so no toast is
        // shown. For example, code 3 shows bind_faceset.
        int msgId = 0;
        switch (msgCode) {
            case 1:
                break;
            case 2:
                msgId = R.string.network_error;
                break;
            case 3:
                msgId = R.string.bind_faceset;
                break;
            case 4:
                msgId = R.string.iot_code_error;
                break;
        }
        if (msgId != 0) {
            String msg = getResources().getString(msgId);
            ToastUtils.showShortToast(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSyncResponsePost(SyncResponsePost syncResponsePost) {
        // A sync result ends the wait, stopping the dialog and the timer, and shows the message
        // from the response.
        hideProgress();
        ToastUtils.showLongToast(syncResponsePost.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response) {
        // A face download ends the wait and opens RecognizeActivity with actionType "sync".
        hideProgress();
        Intent intent = new Intent(this, RecognizeActivity.class);
        intent.putExtra("actionType", "sync");
        startActivity(intent);
        finish();
    }

    private void cancelCountDown() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void countDown() {
        // interval emits at 0, 1, …, 30 seconds, and take(31) stops after the value at 30 s. The
        // map turns these into the remaining seconds, 30 down to 0. Ticks are ignored; onComplete
        // fires about 30 s after the start and, on the main thread, hides the dialog and reports
        // the server as busy.
        int duration = 30;
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(duration + 1)
                .map(aLong -> duration - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so cancelCountDown can stop the timer before it completes.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                        ToastUtils.showLongToast(R.string.server_busy);
                    }
                });
    }
}
