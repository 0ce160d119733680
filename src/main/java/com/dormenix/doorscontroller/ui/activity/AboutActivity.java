/*
 * Runs the about screen, which shows the toolbar title, the app version name, the device client ID
 * and, once the presenter reports it, the IP address. It registers with EventBus in init and
 * unregisters in onDestroy, so its two subscribers only receive events while the screen exists. An
 * UpdateEvent2 closes this screen and the settings screen, while a DownLoadResponse replaces this
 * screen with RecognizeActivity. Clicks and long presses reach the handlers through the bound
 * listeners.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.widget.TextView;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.AboutPresenter;
import com.dormenix.doorscontroller.ui.activity.view.AboutView;
import com.dormenix.edus.base.utils.PackageUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.UpdateEvent2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutActivity extends BaseActivity implements AboutView {
    TextView tv_version_info;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);

        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        TextView versionName = findViewById(R.id.tv_versionName);
        String content = getResources().getString(R.string.about_title);
        toolbarTv.setText(content);
        versionName.setText(PackageUtils.getVersionName(getApplicationContext()));

        TextView snTv = findViewById(R.id.tv_sn);
        snTv.setText(Constants.CLIENT_ID);

        tv_version_info = findViewById(R.id.tv_version_info);

        // The presenter answers through readIpAddressResult.
        new AboutPresenter(this, this).readIpAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.ll_check_version)
    public void onClickUpdate() {
        // While an APK download is running, a toast is shown instead of starting a second update
        // check.
        if (ApkUpdateManager.getIsDownloading()) {
            ToastUtils.showLongToast("安装包下载中");
        } else {
            ApkUpdateManager.checkUpdate4App(this, "YOUR_APP_KEY", "3.2.0", DeviceUtil.getSerialNumber(), Constants.APP_NAME, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivity(UpdateEvent2 updateEvent2) {
        finish();
        // SettingActivity.instance is a static reference that can be null, so it is checked before
        // finishing that screen too.
        if (SettingActivity.instance != null) {
            SettingActivity.instance.finish();
        }
    }

    @OnClick(R.id.toolbar_img)
    public void onClickBackBtn() {
        // Back starts SettingActivity explicitly rather than relying on the back stack, then
        // closes this screen.
        startActivity(new Intent(this, SettingActivity.class));
        this.finish();
    }

    @OnLongClick(R.id.ll_about_version)
    public boolean requestUpgrade() {
        UploadDataUtils.getInstance().requestUpgrade();
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }

    @Override
    public void readIpAddressResult(String ip) {
        LogUtil.d(AboutActivity.class, "read ip address:" + ip);
        // A null address is logged but leaves the IP field as the layout set it.
        if (ip != null) {
            TextView ipTv = findViewById(R.id.tv_ip);
            ipTv.setText(ip);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response) {
        Intent intent = new Intent(this, RecognizeActivity.class);
        // The "sync" actionType extra is handed to RecognizeActivity, and this screen finishes so
        // it is not left underneath.
        intent.putExtra("actionType", "sync");
        startActivity(intent);

        this.finish();
    }
}
