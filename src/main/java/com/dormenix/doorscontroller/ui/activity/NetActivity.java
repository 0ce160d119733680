/*
 * Settings screen for the IoT server address and port. init asks NetPresenter for the saved
 * values, which arrive through readSettingResult, then checks the radio button that matches the
 * stored "iotIp". Choosing a button fills in one of two presets from SpUtils.IOT_ADDRESS. Submit
 * strips spaces and passes the values to the presenter. On a result of 1, a background task wipes
 * local data and returns to SettingActivity. EventBus registration lasts from init to onDestroy.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.NetPresenter;
import com.dormenix.doorscontroller.ui.activity.view.NetView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.ProgressDialogUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetActivity extends BaseActivity implements NetView {

    private NetPresenter presenter;
    /**
     * Inputs for the IoT address, its port and an HTTP address; the HTTP row in llHttp is hidden
     * during init.
     */
    private EditText iotIpEt, iotPortEt, et_http;
    private LinearLayout llHttp;
    private RadioButton rbNet, rbCom;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_net;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        String network_setting_title = getResources().getString(R.string.network_setting_title);
        toolbarTv.setText(network_setting_title);

        iotIpEt = findViewById(R.id.et_ipIot);
        iotPortEt = findViewById(R.id.et_iotPort);
        et_http = findViewById(R.id.et_http);
        llHttp = findViewById(R.id.llHttp);
        presenter = new NetPresenter(this);
        presenter.readSetting();
        rbNet = findViewById(R.id.rbNet);
        rbCom = findViewById(R.id.rbCom);
        // The stored value is cast to String and passed to resetConfig, which calls equals on it,
        // so "iotIp" must hold a non-null String.
        String mqttServerIp = (String) SpUtils.getKey("iotIp");
        resetConfig(mqttServerIp);
        llHttp.setVisibility(View.GONE);
        RadioGroup mRadioGroup = findViewById(R.id.radioGroup);
        // Attached after the first resetConfig, so that initial check does not fire it and the
        // field keeps the stored address.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                    // Each case writes the preset into the IP field and calls resetConfig so the
                    // other button is cleared; the port field is left unchanged.
                    switch (checkId) {
                        case R.id.rbNet:
                            iotIpEt.setText(SpUtils.IOT_ADDRESS[0]);
                            resetConfig(SpUtils.IOT_ADDRESS[0]);
                            Log.d("netActivity", "init rbNet= "+SpUtils.IOT_ADDRESS[0]);
                            break;
                        case R.id.rbCom:
                            iotIpEt.setText(SpUtils.IOT_ADDRESS[1]);
                            resetConfig(SpUtils.IOT_ADDRESS[1]);
                            Log.d("netActivity", "init rbCom= "+SpUtils.IOT_ADDRESS[1]);
                            break;
                        default:
                            break;
                    }

            }
        });

    }

    /**
     * Checks the button whose preset equals the address; for example, IOT_ADDRESS[1] checks rbCom
     * and unchecks rbNet. Any other address, such as a hand-typed one, leaves both unchecked.
     */
    private void resetConfig(String mqttServerIp) {
        if (mqttServerIp.equals(SpUtils.IOT_ADDRESS[0])
        ) {
            rbNet.setChecked(true);
            rbCom.setChecked(false);
        } else  if (mqttServerIp.equals(SpUtils.IOT_ADDRESS[1])
        ){
            rbCom.setChecked(true);
            rbNet.setChecked(false);
        }else {
            rbCom.setChecked(false);
            rbNet.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.but_submit)
    public void onClickSubmitBtn() {
        String iotIp = iotIpEt.getText().toString().replace(" ", "").trim();
        String iotPort = iotPortEt.getText().toString().replace(" ", "").trim();
        presenter.saveSetting(iotIp, iotPort);
    }


    @OnClick(R.id.toolbar_img)
    public void onClickBackBtn() {
        Intent intent = new Intent(NetActivity.this, SettingActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.but_wifi)
    public void onClickWifiSettingBtn() {
        // Opens the system Wi-Fi settings; the extras ask that screen to show a button bar with
        // the given back text and an empty next text.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_back_text", "返回");
        intent.putExtra("extra_prefs_set_next_text", "");
        startActivity(intent);
    }


    @Override
    public void readSettingResult(String iotIp, String iotPort) {
        iotIpEt.setText(iotIp);
        iotPortEt.setText(iotPort);
    }

    @Override
    public void saveSettingResult(int ret) {
        // Only a result of 1 gives feedback, and then the data of the old platform is cleared; any
        // other value shows nothing.
        if(ret == 1) {
            // The same success text serves both the toast and the progress dialog, and the dialog
            // stays up until ClearDataTask finishes.
            String network_setting_title = getResources().getString(R.string.save_network_success);
            ToastUtils.showShortToast(network_setting_title);
            ProgressDialogUtils.showProgress(this, network_setting_title);
            new ClearDataTask().execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        Intent recognizeTent = new Intent(this, RecognizeActivity.class);
        recognizeTent.putExtra("actionType","sync");
        startActivity(recognizeTent);
        finish();
    }

    /**
     * Clears data off the main thread and always reports true. onPostExecute then runs on the main
     * thread, hides the dialog and returns to SettingActivity.
     */
    private class ClearDataTask extends AsyncTask<Void,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Clears in order: the database, both in-memory feature maps, the MINI folder, and
            // finally stores 1 under "needSync".
            Database database = DatabaseImpl.getInstance();
            LogUtil.i(NetActivity.class,"清空数据库");
            database.clearAllDb();
            LogUtil.i(NetActivity.class,"清空FeatureMap");
            FeatureMap.instance().clear();
            BlackFeatureMap.instance().clear();
            LogUtil.i(NetActivity.class,"清空MINI文件夹");
            Constants.adExist = false;
            Util.deleteFiles(new File(Constants.MINI_PATH));
            SpUtils.saveKey("needSync",1);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            ProgressDialogUtils.hideProgress();
            startActivity(new Intent(NetActivity.this, SettingActivity.class));
            NetActivity.this.finish();
            super.onPostExecute(aBoolean);
        }
    }
}
