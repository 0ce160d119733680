/*
 * Runs the device start-up sequence in a fixed order: initEngine prepares hardware and storage and
 * reports through initSuccess or showInitFail, then autoAuth (or checkLicence) authorizes the face
 * SDK, and on success checkFaceEngine loads stored features and starts the recognition engine. All
 * results go back to the AuthView, with a progress dialog shown and hidden around each step. Heavy
 * work runs on the io scheduler and results are delivered on the main thread. Shared state is kept
 * in the global Constants fields, the SpUtils/SpBaseUtils key stores and the
 * FeatureMap/BlackFeatureMap singletons.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velvotec.FaceSdk;
import com.velvotec.entity.AuthCallback;
import com.velvotec.entity.CameraType;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.Feature;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.ui.activity.view.AuthView;
import com.dormenix.doorscontroller.utils.AlarmUtils;
import com.dormenix.doorscontroller.utils.FaceEngine;
import com.dormenix.doorscontroller.utils.FeatureUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.auth.AuthListener;
import com.dormenix.edus.base.auth.AuthManager;
import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.NetUtils;
import com.dormenix.edus.base.utils.SpBaseUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.entity.DeviceConstants;
import com.dormenix.edus.device.temperature.TemperatureUtils;
import com.dormenix.parameter.util.LogUtil;
import com.mv.nfe.CommonConfig;
import com.mv.nfe.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthPresenter {
    /**
     * Set to true by checkLicence just before authorizing; nothing in this class reads it or sets
     * it back to false.
     */
    public boolean isCheckLicence = false;

    private AuthView view;
    private Context context;

    FaceSdk faceSdk;

    /**
     * Assigned only inside compareVersion from the model_version resource, so initEngine must have
     * run before autoAuth succeeds for a real value to be saved.
     */
    private String latestModelVersion;

    public AuthPresenter(AuthView view, Context context) {
        this.view = view;
        this.context = context;
        faceSdk = FaceSdk.Companion.getInstance();
    }

    /**
     * Authorizes the engine with the license key resource; success stores the authorized state and
     * continues into checkFaceEngine, while failure hands the SDK message to the view.
     */
    public void autoAuth() {
        view.showProgressDialog("授权中，请稍候......");
        String licenseKey = context.getString(R.string.license_key);
        faceSdk.authFaceEngine(licenseKey, new AuthCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                // "1" is the value that getLicence checks to skip authorization; compareVersion
                // sets it to "-1" when the model changes.
                SpBaseUtils.saveKey("authCode", "1");
                SpBaseUtils.saveKey("model_version", latestModelVersion);
                LogUtil.i(AuthPresenter.class, "已成功授权");
                view.hideProgressDialog();
                checkFaceEngine();
            }

            @Override
            public void onFail(int code, String msg) {
                LogUtil.i(AuthPresenter.class, "授权失败");
                view.hideProgressDialog();
                view.showLicenceFail(msg);
            }
        });
    }

    public void initEngine() {
        compareVersion();
    }

    /**
     * On an io thread, initializes the device, copies its camera and model constants, prunes old
     * history, and wipes model-dependent data when the stored model version differs; emits true or
     * false to choose the view callback.
     */
    private void compareVersion() {
        view.showProgressDialog("清理数据中，请稍候.......");
        Observable.<Boolean>create(e -> {
            // A false result skips all later setup and leads to showInitFail on the main thread.
            boolean b = DeviceUtil.getInstance().init(context.getApplicationContext());
            if (!b) {
                Log.d("mmmmm", "失败了");
                e.onNext(false);
            } else {
                DeviceUtil.getInstance().setModel();
                DeviceUtil.getInstance().setStatusBar(0);
                DeviceUtil.getInstance().startInfraredService();

                // These globals must be filled here because checkFaceEngine later reads the
                // preview size and recognition orientation from Constants.
                Constants.CAMERA_DISPLAY_ORIENTATION = DeviceConstants.CAMERA_DISPLAY_ORIENTATION;
                Constants.SAVE_IMAGE_ORIENTATION = DeviceConstants.SAVE_IMAGE_ORIENTATION;
                Constants.RECOGNIZE_ORIENTATION = DeviceConstants.RECOGNIZE_ORIENTATION;
                Constants.CAMERA_PREVIEW_WIDTH = DeviceConstants.CAMERA_PREVIEW_WIDTH;
                Constants.CAMERA_PREVIEW_HEIGHT = DeviceConstants.CAMERA_PREVIEW_HEIGHT;
                Constants.MODEL = DeviceConstants.MODEL;

                // For these five models temperature measurement is switched on; checkFaceEngine
                // itself only consults this flag when the model is exactly "A8".
                if (Constants.MODEL.equals("A8-D") || Constants.MODEL.equals("A8-7") || Constants.MODEL.equals("T8") || Constants.MODEL.equals("F2") || Constants.MODEL.equals("A8-2")) {
                    SpUtils.saveKey("setting_temperature", true);
                }

                if (!(new File(Constants.SYNC_PATH)).exists()) {
                    (new File(Constants.SYNC_PATH)).mkdirs();
                }

                // Old history is pruned on every start, whether or not the model version changed.
                delHistoryPic();

                String version = (String) SpUtils.getKey("model_version");
                LogUtil.i(AuthPresenter.class, "本地模型版本：" + version);
                latestModelVersion = context.getResources().getString(R.string.model_version);
                LogUtil.i(AuthPresenter.class, "最新模型版本：" + latestModelVersion);
                // A missing stored version counts as a change, so the first run always takes this
                // branch; for example stored "2" against resource "3" wipes the files, face
                // database and feature maps.
                if (TextUtils.isEmpty(version) || !version.equals(latestModelVersion)) {
                    LogUtil.i(AuthPresenter.class, "模型版本不一致，更新模型");

                    LogUtil.i(AuthPresenter.class, "清空MINI和FACE老文件");
                    Util.deleteFiles(new File(Constants.OLD_SYNC_PATH));
                    Util.deleteFiles(new File(Constants.OLD_FACE_PATH));

                    LogUtil.i(AuthPresenter.class, "清空整个SYNC文件夹");
                    Util.deleteFiles(new File(Constants.FACE_SDK_PATH));

                    LogUtil.i(AuthPresenter.class, "清空人员图库");

                    LogUtil.i(AuthPresenter.class, "清空数据库");
                    DatabaseImpl.getInstance().clearFaceDb();

                    LogUtil.i(AuthPresenter.class, "清空featureMap");
                    FeatureMap.instance().clear();
                    BlackFeatureMap.instance().clear();

                    LogUtil.i(AuthPresenter.class, "重置授权状态");
                    // Resetting authCode to "-1" and setting needSync to 1 forces a fresh
                    // authorization and a full resync after the wipe.
                    SpUtils.saveKey("authCode", "-1");

                    LogUtil.i(AuthPresenter.class, "需要重新同步");
                    SpUtils.saveKey("needSync", 1);

                    SpUtils.clearModelConfig();
                }

                // The old database version is only logged; the resource value then overwrites it.
                String db_version = (String) SpUtils.getKey("db_version");

                String new_db_version = context.getResources().getString(R.string.db_version);
                LogUtil.i(AuthPresenter.class, "以前数据库版本=" + db_version + "--最新数据库版本=" + new_db_version);
                SpUtils.saveKey("db_version", new_db_version);

                ArrayList<Advertisement> advertisementList = DatabaseImpl.getInstance().queryTodayAd();
                if ((null != advertisementList) && (advertisementList.size() > 0)) {
                    Constants.adExist = true;
                    int size = advertisementList.size();

                    LogUtil.i(AuthPresenter.class, "本地查询到今日广告数量：" + size);
                } else {
                    Constants.adExist = false;
                    LogUtil.i(AuthPresenter.class, "本地未查询到今日广告！！");
                }

                // Recomputes the same flag as the branch above, so adExist ends true only when a
                // non-empty list of today's ads was found.
                Constants.adExist = (null != advertisementList) && (advertisementList.size() > 0);

                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        view.hideProgressDialog();
                        // False here comes only from a failed DeviceUtil.init.
                        if (aBoolean) {
                            view.initSuccess();
                        } else {
                            view.showInitFail("此设备硬件暂不支持");
                        }
                    }
                });

    }

    /**
     * Deletes history rows older than saveTime days, then asks Util to clear captured pictures
     * using the same number of days.
     */
    private void delHistoryPic() {
        int saveTime = (int) SpUtils.getKey("saveTime");
        // The cast to long comes before the multiplication so it cannot overflow int; saveTime 30
        // gives 30*86,400,000 = 2,592,000,000 ms, which is more than Integer.MAX_VALUE.
        long time = System.currentTimeMillis() - (long) saveTime * 24 * 60 * 60 * 1000;
        LogUtil.i(AuthPresenter.class, "删除历史数据时间低于==" + time);
        Database db = DatabaseImpl.getInstance();
        List<History> history = db.queryHistoryByTimestampAndIsupdate(String.valueOf(time));
        int size = history.size();
        LogUtil.i(AuthPresenter.class, "需删除历史数据size： " + size);
        if (history.size() > 0) {
            db.deleteHistory(history);
        }
        Util.clearTakePic(Constants.TAKE_PIC, saveTime);
    }

    /**
     * Without a network connection it shows the network error and does not authorize; otherwise it
     * runs autoAuth.
     */
    public synchronized void checkLicence() {
        String error = context.getString(R.string.network_error);

        if (!NetUtils.isNetworkConnected(context)) {
            view.showWIFIFail(error);
            return;
        }

        isCheckLicence = true;
        autoAuth();
    }

    /**
     * Skips straight to checkFaceEngine when authCode is already "1"; otherwise it needs a network
     * connection and requests a licence file through AuthManager using the device info file, its
     * MD5 and the model version resource.
     */
    private void getLicence(String appid, String appkey, String baseUrl) {
        String error = context.getString(R.string.network_error);
        String versionId = context.getString(R.string.model_version);
        String authCode = (String) SpUtils.getKey("authCode");
        LogUtil.i(AuthPresenter.class, "sp authCode : " + authCode);

        if (TextUtils.equals((String) SpUtils.getKey("authCode"), "1")) {
            LogUtil.i(AuthPresenter.class, "已成功授权,跳过授权");
            checkFaceEngine();
        } else {
            if (!NetUtils.isNetworkConnected(context)) {
                view.showWIFIFail(error);
            } else {
                view.showProgressDialog("授权中，请稍候......");

                DeviceInfo deviceInfo = FaceEngine.getInstance().getLicensor();
                CommonConfig config = FaceEngine.getInstance().getCommonConfig();
                File deviceModelFile = new File(deviceInfo.getInfoPath());

                AuthManager.getInstance().getFaceLicence(deviceModelFile, appid, deviceInfo.getMd5(), appkey, baseUrl, config.getLicencePath(), versionId, new AuthListener() {
                    @Override
                    public void onSuccess() {
                        LogUtil.i(AuthPresenter.class, "已成功授权");
                        view.hideProgressDialog();
                        checkFaceEngine();
                    }

                    @Override
                    public void onError(String msg) {
                        LogUtil.i(AuthPresenter.class, "授权失败");
                        view.hideProgressDialog();
                        view.showLicenceFail(msg);
                    }
                });
            }
        }
    }

    /**
     * Applies the stored livebody value as the liveness threshold for the RGB camera; it is called
     * after the engine initializes successfully.
     */
    public void initFaceEngine() {
        float getkey = (float) SpUtils.getKey("livebody");
        faceSdk.setLiveThreshold(CameraType.RGB, getkey);
    }

    /**
     * Reloads both feature maps from the database, initializes the engine with the stored minimum
     * face size and the camera constants, then on the main thread starts background sync tasks and
     * either temperature setup or recognition.
     */
    private void checkFaceEngine() {
        view.showProgressDialog("初始化算法中，请稍候.......");

        Observable.<Boolean>create(e -> {

            // Clearing first makes sure features deleted from the database do not stay in memory
            // after a reload.
            FeatureMap.instance().clear();
            BlackFeatureMap.instance().clear();

            //加载白名单特征值
            Database localDataBase = DatabaseImpl.getInstance();
            // Group 0 fills the whitelist map and group -1 fills the blacklist map, each keyed by
            // token with the decoded feature.
            List<Feature> allFeature = localDataBase.queryAllFeature(0);
            for (int i = 0; i < allFeature.size(); i++) {
                FeatureMap.instance().add(allFeature.get(i).getToken(), FeatureUtils.decode(allFeature.get(i).getFeature()));
            }
            //加载黑名单特征值
            List<Feature> blackFeature = DatabaseImpl.getInstance().queryAllFeature(-1);
            for (int i = 0; i < blackFeature.size(); i++) {
                BlackFeatureMap.instance().add(blackFeature.get(i).getToken(), FeatureUtils.decode(blackFeature.get(i).getFeature()));
            }

            int minSize = (int) SpUtils.getKey("minimumFace");
            int angle = Constants.RECOGNIZE_ORIENTATION;

            // Only a return value of 1 counts as success; the result is delayed two seconds before
            // it reaches the observer.
            int result = faceSdk.initFaceEngine(minSize, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, angle);
            // TODO: 需要验证，用完是否需要反初始化
            e.onNext(result == 1);
            e.onComplete();

        }).delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        view.hideProgressDialog();
                        if (isSuccess) {
                            // The liveness threshold is set only after a successful init, and
                            // faceInitSuccess is raised before the AlarmUtils sync and upload
                            // tasks start.
                            initFaceEngine();
                            Constants.faceInitSuccess = true;

                            AlarmUtils.getInstance().updateSchoolConfig();
                            AlarmUtils.getInstance().updateWhether(false);
                            AlarmUtils.getInstance().updateSubstitute();
                            AlarmUtils.getInstance().uploadData();
                            AlarmUtils.getInstance().uploadSignInTakeImg();
                            AlarmUtils.getInstance().updateAdvertisement();

                                // Only model "A8" with setting_temperature true goes through
                                // initTemperature; every other case starts recognition directly.
                                if (Constants.MODEL.equals("A8")) {
                                    if ((boolean) SpUtils.getKey("setting_temperature"))
                                        initTemperature();
                                    else
                                        view.startRecognize();
                                } else {
                                    view.startRecognize();
                                }

                        } else {
                            view.showLicenceFail("算法初始化失败，请重试！");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An exception in the io block arrives here and is reported in the same
                        // way as a non-1 init result.
                        view.showLicenceFail("算法初始化失败，请重试！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Does nothing unless the model is "A8"; it tears down the temperature module, reinitializes
     * it inside the teardown callback, and then starts recognition or shows a temperature failure.
     */
    public void initTemperature() {
        if (Constants.MODEL.equals("A8")) {
            view.showProgressDialog("测温模块初始化，请稍候.......");

            TemperatureUtils.Tm.unInit(success -> {
                LogUtil.i(AuthPresenter.class, "销毁测温模块结束 " + success);
                TemperatureUtils.Tm.init(init -> {
                    try {
                        // Waits two seconds after init reports back, before the dialog is hidden
                        // and the result is acted on.
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    view.hideProgressDialog();
                    LogUtil.i(AuthPresenter.class, "测温模块初始化  " + init);
                    String model = Constants.MODEL;
                    LogUtil.i(AuthPresenter.class, "测温模块初始化  model:" + model);
                    if (init) {
                        view.startRecognize();
                    } else {
                        view.showTemperatureFail("测温模块初始化失败，请重试！");
                    }
                });
            });
        }
    }
}
