/*
 * Handles startup and authorization. On every resume it reports today's face, pass and fail counts
 * to the queryDeviceInfo endpoint and stores the returned config through SpUtils. Whether that
 * request succeeds, fails or throws, it then checks runtime permissions, and only with all of them
 * granted does the presenter init the engine. The presenter answers through the AuthView
 * callbacks: initSuccess starts Bluetooth, the local HTTP server and MQTT, then either goes to
 * recognition or checks the licence, and each show...Fail method raises one retry dialog held in
 * popupDialog. An EventBus ConnectState event also moves on to recognition or the licence check.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import butterknife.OnLongClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.blueToothHelper.BlueToothUtil;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.httpServer.HttpAndServer;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.AuthPresenter;
import com.dormenix.doorscontroller.ui.activity.view.AuthView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.DensityUtil;
import com.dormenix.edus.base.utils.NetUtils;
import com.dormenix.edus.base.utils.PackageUtils;
import com.dormenix.edus.base.utils.PopupDialog;
import com.dormenix.edus.base.utils.ProgressDialogUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.AppConfig;
import com.dormenix.update.dnsmanager.Mydns;
import com.dormenix.update.model.IotResult;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.dormenix.update.service.ReportService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AuthActivity extends BaseActivity implements AuthView, EasyPermissions.PermissionCallbacks {

    /**
     * Every entry must be granted before initEngine runs; a partial grant fails hasPermissions and
     * leads to another request.
     */
    private static final String[] APP_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    private AuthPresenter presenter;
    TextView tvVersion;
    private PopupDialog popupDialog;
    /**
     * Dialog texts are read from resources in init, so they follow the device language.
     */
    private String tips, retry, confirm, deviceNotRegister;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    public void init() {

        // These three conversions of one unit are computed only so the log records the screen
        // density.
        float px2dip = DensityUtil.px2dip(this, 1);
        float px2sp = DensityUtil.px2sp(this, 1);
        float dip2px = DensityUtil.dip2px(this, 1);

        LogUtil.d(AuthActivity.class, "程序初始化中= px2dip= " + px2dip + ", px2sp = " + px2sp + " , dip2px= " + dip2px);
        //部分型号机器开机自启动多个app问题（按home键再启，启动多个）
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                // Only a plain launcher start (ACTION_MAIN with CATEGORY_LAUNCHER) of a non-root
                // instance is closed; any other intent reaching such an instance carries on with
                // setup.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    // Returning skips the rest of init, since this instance is already finishing.
                    return;
                }
            }
        }

        String corporateName = (String) SpUtils.getKey("corporateName");
        // A null or empty name leaves the company text that the layout provides.
        if (!TextUtils.isEmpty(corporateName)) {
            TextView textView = findViewById(R.id.company_name);
            textView.setText(corporateName);
        }

        tvVersion = findViewById(R.id.tvVersion);

        presenter = new AuthPresenter(this, getApplicationContext());
        tips = getResources().getString(R.string.tips);
        retry = getResources().getString(R.string.retry);
        confirm = getResources().getString(R.string.confirm);
        deviceNotRegister = getResources().getString(R.string.device_not_register);
    }

    private void getIotConfig() {
        ToastUtils.showLongToast("获取配置中");
        LogUtil.d(AuthActivity.class, "获取iot配置中");
        JSONObject jsonObject = new JSONObject();
        // beginTime and endTime span the current day from 00:00:00 to 23:59:59, so the pass and
        // fail counts below cover only today.
        String crtDate = DateUtils.getNowDate();
        String beginTime = crtDate + " 00:00:00";
        String endTime = crtDate + " 23:59:59";
        try {
            jsonObject.put("deviceSn", Constants.CLIENT_ID);
            int faceSum = DatabaseImpl.getInstance().queryAllPersonByImage().size();
            // History rows with flag 1 count as passes and those with flag 0 as failures, both
            // limited to today's time range.
            int passNum = DatabaseImpl.getInstance().queryAllHistoryByIsupdateAndTime(1, beginTime, endTime);
            int noPassNum = DatabaseImpl.getInstance().queryAllHistoryByIsupdateAndTime(0, beginTime, endTime);

            jsonObject.put("personPhotoCount", faceSum);
            jsonObject.put("successCount", passNum);
            jsonObject.put("failCount", noPassNum);

            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the toasts and stored settings are handled.
            RetrofitServiceManager.getInstance().create(ReportService.class)
                    .getIotConfig(AppConfig.http_server + "queryDeviceInfo", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IotResult>() {
                @Override
                public void accept(IotResult iotResult) {
                    try {
                        // A resCode of 1 means success; any other code toasts the first message
                        // text, and an empty message list throws into the catch below, which
                        // toasts the exception text instead.
                        if (iotResult.getResCode() == 1) {
                            if (iotResult.getResData() != null) {
                                String iotIp = iotResult.getResData().getIotAddress();

                                int resetCount = iotResult.getResData().getResetRetryCount();
                                // The stored count is read before being overwritten. For example,
                                // stored 3 and received 0 differ and the new value is 0, so
                                // resetHistory runs; stored 0 and received 0 reset only when
                                // queryAllHistoryByIsupdate returns nothing; stored 0 and received
                                // 2 reset nothing.
                                int resetCountSp = (int) SpUtils.getKey("reset_retry_count");
                                SpUtils.saveKey("reset_retry_count", resetCount);
                                if (resetCount != resetCountSp) {
                                    if (resetCount == 0) {
                                        resetHistory();
                                    }
                                } else {
                                    if (resetCount == 0) {//本地无待上传数据,重置后台重试次数
                                        List<History> allSuccessfulData = DatabaseImpl.getInstance().queryAllHistoryByIsupdate();
                                        if (allSuccessfulData == null || allSuccessfulData.size() == 0) {
                                            resetHistory();
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(iotResult.getResData().getIotUploadApiBase())){
                                    SpUtils.saveKey("httpuploadimg", iotResult.getResData().getIotUploadApiBase());
                                }
                                // RETRY_COUNT_MAX is overwritten on every successful response,
                                // while the address and log keys are saved only when non-empty, so
                                // a blank value keeps the one stored earlier.
                                Constants.RETRY_COUNT_MAX = iotResult.getResData().getRetryCountMax();
                                if (!TextUtils.isEmpty(iotIp)) {
                                    SpUtils.saveKey("iotIp", iotIp);
                                }
                                String logType = iotResult.getResData().getLogType();
                                if (!TextUtils.isEmpty(logType)) {
                                    SpUtils.saveKey("logTye", logType);
                                }
                            }
                        } else {
                            ToastUtils.showLongToast(iotResult.getResMsg().get(0).getMsgText());
                        }
                    } catch (Exception e) {
                        ToastUtils.showLongToast("Exception=" + e.getMessage());
                    }
                    // This sits after the try/catch, and the error consumer and the outer catch do
                    // the same, so startup always continues to the permission check whatever
                    // happens to the request.
                    checkAppPermission();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    checkAppPermission();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            checkAppPermission();
        }
    }

    private void resetHistory() {
        // Sets sendCount back to 0 on every history row returned for flag 0 and writes each row
        // back one at a time.
        List<History> allSuccessfulData = DatabaseImpl.getInstance().queryAllHistoryByIsupdate(0);
        for (int i = 0; i < allSuccessfulData.size(); i++) {
            History history = allSuccessfulData.get(i);
            history.sendCount = 0;
            DatabaseImpl.getInstance().updateHistory(history);
        }
    }


    @OnLongClick(R.id.img_set)
    public boolean onclickSetting() {
        // authCode is set to "-1" before PwdActivity opens, and this screen finishes rather than
        // staying in the back stack.
        SpUtils.saveKey("authCode", "-1");
        Intent intent = new Intent(this, PwdActivity.class);
        startActivity(intent);
        this.finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so registration is guarded; onPause
        // unregisters, and ConnectState events are handled only while the screen is in front.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The config request is sent on each resume, for example again after coming back from the
        // Wi-Fi settings screen.
        getIotConfig();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showProgressDialog(String content) {
        ProgressDialogUtils.showProgress(this, content);
    }

    @Override
    public void hideProgressDialog() {
        ProgressDialogUtils.hideProgress();
    }

    @Override
    public void showInitFail(String content) {
        // A dialog needs a live window, so nothing is shown once the activity is finishing or
        // destroyed.
        if (isFinishing() || isDestroyed()) return;
        // Each show method first dismisses the current dialog, so at most one popup is on screen
        // and popupDialog refers to it.
        dismissDialog();
        // Retry reruns the permission check, which leads back to initEngine when everything is
        // granted.
        popupDialog = PopupDialog.create(this, tips, content, retry, view ->
                checkAppPermission(), null, null, false, false, false);
        popupDialog.show();
    }

    @Override
    public void showLicenceFail(String message) {
        dismissDialog();
        // Retry here reruns only the licence check, not engine initialisation.
        popupDialog = PopupDialog.create(this, "提示", message, "重试", view -> presenter.checkLicence(), null, null, false, false, false);
        popupDialog.show();
    }

    @Override
    public void showWIFIFail(String message) {
        dismissDialog();
        popupDialog = PopupDialog.create(this, "提示", message, "重试", view ->
                presenter.checkLicence(), "WIFI设置", view -> onClickWifiSettingBtn(), false, false, false);
        popupDialog.getWindow().setGravity(Gravity.CENTER);
        popupDialog.show();
        // Besides the retry button, connectivity is polled every 3000 ms; removing first keeps a
        // single pending poll when this method is called again.
        networkHandler.removeCallbacks(networkRunnable);
        networkHandler.postDelayed(networkRunnable, 3000);
    }

    /**
     * Created when the activity is constructed on the main thread, so the handler and its runnable
     * run on the main looper.
     */
    Handler networkHandler = new Handler();
    Runnable networkRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("AuthActivity", "网络是否连接= " + NetUtils.isNetworkConnected(AuthActivity.this));
            // Once connected, MQTT is started, the licence is checked and polling stops; otherwise
            // the runnable schedules itself again 3 seconds later, until the network returns or
            // removeHandler runs.
            if (NetUtils.isNetworkConnected(AuthActivity.this)) {
                initMqtt();
                presenter.checkLicence();
                removeHandler();
            } else {
                networkHandler.removeCallbacks(networkRunnable);
                networkHandler.postDelayed(networkRunnable, 3000);
            }
        }
    };

    private void onClickWifiSettingBtn() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // These extras ask the settings screen for a button bar with a back label and an empty
        // next label.
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_back_text", "返回");
        intent.putExtra("extra_prefs_set_next_text", "");
        startActivity(intent);
    }

    private void removeHandler() {
        // The handler stays, so a later showWIFIFail (offline again) can poll again.
        if (networkHandler != null) {
            networkHandler.removeCallbacks(networkRunnable);
        }
    }


    @Override
    public void initSuccess() {
        String appVersion = PackageUtils.getVersionName(this.getApplicationContext());
        String deviceMode = DeviceUtil.getInstance().getDeviceMode();
        // The non-breaking spaces keep "SN:" and the ID together; mode "M" and version "1.0" give
        // "M(V1.0) SN: " followed by the client ID.
        if (tvVersion != null) tvVersion.setText(deviceMode + "(V" + appVersion + ")\u00A0"
                + "SN:\u00A0" + Constants.CLIENT_ID);

        String noNetWork = getString(R.string.network_error);
        if (!NetUtils.isNetworkConnected(this)) {
            // When offline the services below are not started here; the network poll later runs
            // only initMqtt and the licence check, not Bluetooth or the HTTP server.
            showWIFIFail(noNetWork);
            return;
        } else {
            Log.d("bluetooth", "do nothing");
            BlueToothUtil.getInstance().initBlueTooth(this);
            HttpAndServer.getInstance().initServer(this);
            HttpAndServer.getInstance().startServer();
            initMqtt();

            Boolean isOnline = (Boolean) SpUtils.getKey("is_online");
            // When is_online is false nothing more happens here, and a later ConnectState event
            // can still move on.
            if (isOnline) {
                if (Constants.faceInitSuccess) {
                    startRecognize();
                } else {
                    presenter.checkLicence();
                    Log.d("checkLicence", "checkLicence");
                }
            }
        }
    }

    private void initMqtt() {
        // A new handler is built on each call; Mydns replies with message code 0x00 carrying the
        // resolved "ip", which becomes the MQTT server URL before the shared MqttServer is
        // initialised and connected.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0x00) {
                    Log.d("dns", "解析到mqtt地址::;" + msg.getData().getString("ip"));
                    MqttServer.Builder builder = new MqttServer.Builder()
                            .serverUrl(SpUtils.getMqttServerAddressByIp(msg.getData().getString("ip")))
                            .context(AuthActivity.this.getApplicationContext());
                    MqttServer.getInstance().init(builder);
                    MqttServer.getInstance().connect();
                    String iotIp = (String) SpUtils.getKey("iotIp");
                    ToastUtils.showLongToast("设备开始连接=" + iotIp);
                }
            }
        };
        // iotIp is the address saved from the config response, so a new address only takes effect
        // after a successful config request.
        String iotIp = (String) SpUtils.getKey("iotIp");
        Mydns.requestDns(iotIp, mHandler);
    }

    @AfterPermissionGranted(3)
    private void checkAppPermission() {
        if (!EasyPermissions.hasPermissions(this, APP_PERMISSION)) {
            LogUtil.i(AuthActivity.class, "check app permission fail");
            EasyPermissions.requestPermissions(this, "所需权限", 1, APP_PERMISSION);
            return;
        }

        //这里获取到了权限
        LogUtil.i(AuthActivity.class, "check app permission success");
        presenter.initEngine();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.d(AuthActivity.class, "onPermissionsGranted");
        // The granted list can cover only some permissions, so initEngine runs only when the whole
        // set is held.
        if (EasyPermissions.hasPermissions(this, APP_PERMISSION)) {
            presenter.initEngine();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.d(AuthActivity.class, "onPermissionsGranted");
        // Any denial opens the init-failure dialog, whose retry asks for the permissions again.
        showInitFail("请授予权限");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnected(ConnectState connectState) {
        boolean connected = connectState.getConnected();
        if (connected) {
            dismissDialog();
            if (Constants.faceInitSuccess) {
                startRecognize();
            } else {
                // isCheckLicence on the presenter keeps a second licence check from starting while
                // one is already flagged.
                if (!presenter.isCheckLicence) {
                    presenter.checkLicence();
                }
            }
        } else {
            // A device-not-registered dialog opens only when none is showing, and its confirm
            // button only closes it.
            if (popupDialog == null || !popupDialog.isShowing()) {
                popupDialog = PopupDialog.create(this, tips, deviceNotRegister, confirm, view -> {
                }, null, null, false, false, false);
                popupDialog.show();
            }
        }
    }

    @Override
    public void startRecognize() {
        // Progress and popup dialogs are closed before leaving, so neither stays attached to the
        // finishing activity.
        hideProgressDialog();
        dismissDialog();
        gotoRecognize();
        this.finish();
    }

    @Override
    public void showTemperatureFail(String message) {
        if (isFinishing() || isDestroyed()) return;
        dismissDialog();
        popupDialog = PopupDialog.create(this, "提示", message, "重试", view ->
                presenter.initTemperature(), null, null, false, false, false);

        // Showing is posted through runOnUiThread, which runs it at once when the caller is
        // already on the UI thread.
        runOnUiThread(() -> popupDialog.show());
    }

    private void dismissDialog() {
        if (popupDialog != null && popupDialog.isShowing()) popupDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        popupDialog = null;
        // Stopping the network poll here keeps the runnable from calling initMqtt and the licence
        // check after the activity is gone.
        removeHandler();
    }
}
