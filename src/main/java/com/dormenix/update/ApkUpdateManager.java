/*
 * Checks a remote service for a newer APK, downloads it into the public "UpdateApk" directory,
 * reports status back and installs it. In the HTTP path, a check method posts the device data, and
 * a qualifying answer leads through checkPermission to downLoadApkFile, whose completion posts a
 * status report. The MQTT paths either download by URL while publishing telemetry and then install
 * (downLoadApkFileForTb), or request the file in chunks: downLoadApkFileByChunkOtaForTb first sets
 * up the chunk state, setChunkData collects the responses, and finshCurrentChunkLoadTask merges
 * them and verifies a SHA-256 sum. All state is static and shared. The most recent check call
 * decides which report endpoint and device serial later reports use.
 */
package com.dormenix.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.dialogfragment.UpdateDialog;
import com.dormenix.update.model.CheckResult;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.dormenix.update.service.CheckService;
import com.dormenix.update.service.ReportService;
import com.dormenix.update.util.PreferenceUtil;
import com.dormenix.update.util.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so its state is process-wide and shared by every caller and
 * callback.
 */
public class ApkUpdateManager {

    /**
     * Head codes that handleIotMessage switches on.
     */
    public static final int UPGRADE=118, BACK_GROUND=999;
    /**
     * Holds the last UpdateDialog shown by checkUpdate4App4Test; dismiss sets it back to null.
     */
    private static UpdateDialog dialog;
    public static final String ACTION_UPGRADE = "upgrade";
    public static Class startClass;
    public static String packageName;
    /**
     * Root of every APK path built here, as name + "_v" + version + ".apk"; for example appName
     * "demo" with version "2.1" gives UpdateApk/demo_v2.1.apk in public external storage.
     */
    private static final File M_FILE = Environment.getExternalStoragePublicDirectory("UpdateApk");

    private static boolean mIsRootInstall;

    public static void setIsRootInstall(boolean isRootInstall) {
        mIsRootInstall = isRootInstall;
    }

    public static boolean getIsMobileApp() {
        return mIsApp;
    }

    /**
     * isDownloading becomes true in setDownLoadProgressListener and false in dismiss; the other
     * two flags change only through their setters.
     */
    private static boolean mIsApp, isInStallApp = false, isDownloading = false;

    public static void setIsInStallApp(boolean _isInStallApp) {
        isInStallApp = _isInStallApp;
    }

    public static boolean getIsInStallApp() {
        return isInStallApp;
    }

    public static void setIsDownloading(boolean _isDownloading) {
        isDownloading = _isDownloading;
    }

    public static boolean getIsDownloading() {
        return isDownloading;
    }

    public static void handleIotMessage(Context act, JSONObject jsonObj) throws Exception {
        // When "head" is present but has no "code", optInt yields 0, which matches neither case,
        // so the switch does nothing.
        int code = jsonObj.optJSONObject("head").optInt("code");
        switch (code) {
            case UPGRADE:
                JSONObject bodyNode = jsonObj.optJSONObject("body");
                return;

            case BACK_GROUND:
                bodyNode = jsonObj.optJSONObject("body");
                break;
        }
    }

    /**
     * Both are overwritten by whichever check method ran last, and the report methods read them
     * later, so a report after a download uses that check's serial and endpoint.
     */
    private static String mDeviceSn;
    private static boolean mIsTest;

    /**
     * Production check: it posts the device data to CheckService.checkUpdate on the IO scheduler
     * and handles the answer on the main thread. A qualifying answer installs an already
     * downloaded file, or else downloads it with no dialog.
     */
    @SuppressLint("CheckResult")
    public static void checkUpdate4App(Activity context, String projectId, String appVersion, String deviceSn,
                                       String appName, boolean clickCheck) {
        // Routes the later completion, cleanup and install reports to updateReport rather than
        // updateReport4Test.
        mIsTest = false;
        mDeviceSn = deviceSn;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("projectId", projectId);
            jsonData.put("osType", "android");
            jsonData.put("isUpgrade", "0");
            jsonData.put("isOnline", "1");
            jsonData.put("appVersion", appVersion);
            jsonData.put("deviceSn", deviceSn);

            // The returned Disposable is dropped, hence the CheckResult suppression, so the
            // request cannot be cancelled from here.
            RetrofitServiceManager.getInstance()
                    .create(CheckService.class)
                    .checkUpdate(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonData.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CheckResult>() {
                        @Override
                        public void accept(CheckResult checkResult) {
                            // A download or install starts only when resCode is 1, the list is
                            // non-empty, the URL is non-empty, the first resMsg is non-null and
                            // its code is one of four values; every other outcome falls through to
                            // showToast.
                            if (checkResult != null && checkResult.getResCode() == 1) {
                                if (checkResult.getResData() != null &&
                                        checkResult.getResData().getList() != null
                                        && checkResult.getResData().getList().size() > 0) {
                                    {
                                        // Only the first entry of the version list is used.
                                        CheckResult.DataInfo.VersionInfo appInfo =
                                                checkResult.getResData().getList().get(0);

                                        String downloadUrl = appInfo.getUrl();
                                        if (!TextUtils.isEmpty(downloadUrl)) {
                                            if (checkResult.getResMsg() != null && checkResult.getResMsg().size() > 0) {
                                                CheckResult.ResMsgInfo resMsg = checkResult.getResMsg().get(0);
                                                if (resMsg != null) {
                                                    Log.d("sss",
                                                            "accept: " + checkResult.toString());
                                                    final String msgCode = resMsg.getMsgCode();
                                                    // Stored before any download so that updateReport,
                                                    // which runs later from download callbacks, can read
                                                    // the version, code and task id back.
                                                    PreferenceUtil.setVersionCode(context,
                                                            appInfo.getVersionCode());
                                                    PreferenceUtil.setAppVersion(context, appInfo.getVersion());
                                                    PreferenceUtil.setTaskId(context, appInfo.getTaskId());
                                                    String filePath = M_FILE + File.separator + appName + "_v" + appInfo.getVersion() + ".apk";
                                                    // Only these four message codes start an update; any
                                                    // other code falls through to showToast and its
                                                    // cleanup.
                                                    if (TextUtils.equals("400001", msgCode) ||
                                                            TextUtils.equals("400002", msgCode) ||
                                                            TextUtils.equals("400003", msgCode) ||
                                                            TextUtils.equals("400004", msgCode)) {
                                                        File mFile = new File(filePath);
                                                        // Only whether the file exists decides; its size or
                                                        // content is not checked before installing.
                                                        if (mFile.exists()) {
                                                            //文件存在开始安装
                                                            installAuto(context, filePath);
                                                        } else {
                                                            checkPermission(context, downloadUrl,
                                                                    filePath);

                                                        }
                                                        // Returning here skips showToast, so neither the
                                                        // "latest version" toast nor the cached-file cleanup
                                                        // runs when an update was acted on.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Reached whenever no update is acted on, including a null result or
                            // an empty URL.
                            showToast(context, clickCheck, appVersion);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            // Background checks fail silently; only a user-started check shows the
                            // network error toast.
                            if (clickCheck) {
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Test-endpoint check: same request body, but a qualifying answer shows an UpdateDialog, and
     * the download starts only when the user taps download; no cached file is installed directly.
     */
    @SuppressLint("CheckResult")
    public static void checkUpdate4App4Test(Context context, String projectId, String appVersion,
                                            String deviceSn, String appName, boolean clickCheck) {
        mIsTest = true;
        mDeviceSn = deviceSn;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("projectId", projectId);
            jsonData.put("osType", "android");
            jsonData.put("isUpgrade", "0");
            jsonData.put("isOnline", "1");
            jsonData.put("appVersion", appVersion);
            jsonData.put("deviceSn", deviceSn);
            RetrofitServiceManager.getInstance()
                    .create(CheckService.class)
                    .checkUpdate4Test(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonData.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CheckResult>() {
                        @Override
                        public void accept(CheckResult checkResult) {
                            if (checkResult != null && checkResult.getResCode() == 1) {
                                if (checkResult.getResData() != null &&
                                        checkResult.getResData().getList() != null
                                        && checkResult.getResData().getList().size() > 0) {
                                    {
                                        CheckResult.DataInfo.VersionInfo appInfo =
                                                checkResult.getResData().getList().get(0);
                                        String downloadUrl = appInfo.getUrl();
                                        if (!TextUtils.isEmpty(downloadUrl)) {
                                            if (checkResult.getResMsg() != null && checkResult.getResMsg().size() > 0) {
                                                CheckResult.ResMsgInfo resMsg = checkResult.getResMsg().get(0);
                                                if (resMsg != null) {
                                                    // A type of 1 marks the update as forced.
                                                    final int type = checkResult.getResData().getType();
                                                    final String msgCode = resMsg.getMsgCode();
                                                    PreferenceUtil.setVersionCode(context,
                                                            appInfo.getVersionCode());
                                                    PreferenceUtil.setAppVersion(context, appInfo.getVersion());
                                                    PreferenceUtil.setTaskId(context, appInfo.getTaskId());
                                                    String filePath = M_FILE + File.separator + appName + "_v" + appInfo.getVersion() + ".apk";
                                                    if (TextUtils.equals("400001", msgCode) ||
                                                            TextUtils.equals("400002", msgCode) ||
                                                            TextUtils.equals("400003", msgCode) ||
                                                            TextUtils.equals("400004", msgCode)
                                                    ) {
                                                        final boolean isForceUpdate = type == 1;
                                                        dialog = UpdateDialog.getInstance(appInfo.getVersion(),
                                                                appInfo.getVersionDesc(), isForceUpdate,
                                                                new UpdateDialog.DownLoadClickListener() {
                                                                    @Override
                                                                    public void onDownLoadClick() {
                                                                        checkPermission(context, downloadUrl,
                                                                                filePath);
                                                                    }
                                                                });
                                                        // A forced dialog cannot be dismissed by back press
                                                        // or an outside tap, so the user's only way on is
                                                        // the download button.
                                                        dialog.setCancelable(!isForceUpdate);
                                                        // The context is cast to Activity here, so a
                                                        // non-Activity context throws ClassCastException
                                                        // inside the result consumer.
                                                        dialog.show(((Activity) context).getFragmentManager(), null);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            showToast(context, clickCheck, appVersion);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            if (clickCheck) {
                                Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget status report built from the stored preferences and mDeviceSn; the response
     * body is ignored and failures are only printed. Status "1" follows a finished download, "2" a
     * cache cleanup and "5" an install attempt.
     */
    private static void updateReport(Context context, String status) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("osType", "android");
            jsonData.put("deviceSn", mDeviceSn);
            jsonData.put("appVerision", PreferenceUtil.getAppVersion(context));
            jsonData.put("versionCode", PreferenceUtil.getVersionCode(context));
            jsonData.put("taskId", PreferenceUtil.getTaskId(context));
            jsonData.put("status", status);
            jsonData.put("reportIp", Utils.readIpAddress(context));

            RetrofitServiceManager.getInstance()
                    .create(ReportService.class)
                    .report(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonData.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as updateReport, sent through report4Test; chosen whenever mIsTest is true.
     */
    private static void updateReport4Test(Context context, String status) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("osType", "android");
            jsonData.put("deviceSn", mDeviceSn);
            jsonData.put("appVerision", PreferenceUtil.getAppVersion(context));
            jsonData.put("versionCode", PreferenceUtil.getVersionCode(context));
            jsonData.put("taskId", PreferenceUtil.getTaskId(context));
            jsonData.put("status", status);
            jsonData.put("reportIp", Utils.readIpAddress(context));
            RetrofitServiceManager.getInstance()
                    .create(ReportService.class)
                    .report4Test(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonData.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the storage group already granted it downloads at once; otherwise it asks through
     * XXPermissions, which needs the context to be an Activity.
     */
    private static void checkPermission(final Context context, final String apkUrl,
                                        final String filepath) {
        if (XXPermissions.isHasPermission(context, Permission.Group.STORAGE)) {
            downLoadApkFile(context, apkUrl, filepath);
            return;
        }
        XXPermissions.with((Activity) context)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // Downloads even when isAll is false, that is, when only part of the
                        // storage group was granted.
                        downLoadApkFile(context, apkUrl, filepath);
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Neither branch retries the download; the user has to start the check
                        // again after granting access.
                        if (quick) {
                            Toast.makeText(context, "被永久拒绝授权，请手动授予权限", Toast.LENGTH_SHORT).show();
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.gotoPermissionSettings(context);
                        } else {
                            Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Starts a FileDownloader task that saves to filepath. Progress callbacks are requested only
     * when a DownLoadProgress listener is already registered, and completion sends report "1".
     */
    private static void downLoadApkFile(Context context, String downLoadUrl, String filepath) {
        EventBus.getDefault().post(new UpdateEvent());
        EventBus.getDefault().post(new UpdateEvent2());
        // Zero asks FileDownloader for no progress callbacks; with a listener it is up to 300
        // progress callbacks and a speed sample every 400 ms.
        int times = 0;
        int speed = 0;
        if (mDownLoadProgress != null) {
            times = 300;
            speed = 400;
        }

        // Percent-encodes non-ASCII characters so a URL with, for example, Chinese file names can
        // be requested.
        downLoadUrl = toUtf8String(downLoadUrl);

        FileDownloader.getImpl().create(downLoadUrl)
                .setCallbackProgressTimes(times)
                .setMinIntervalUpdateSpeed(speed)
                .setPath(filepath)
                .setAutoRetryTimes(5)
                .setWifiRequired(false)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        super.started(task);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                            int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        if (mDownLoadProgress != null) {
                            // Fraction of bytes received; for example 512000 of 2048000 gives
                            // 0.25, shown as 25.
                            float progress = (float) soFarBytes / totalBytes;
                            mDownLoadProgress.showProgress((int) (progress * 100));
                            Log.d("onUpdateApk", "onUpdateApk:" + progress * 100);
                        }
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // On failure no report is sent; dismiss only clears the listener, the
                        // downloading flag and the task data.
                        dismiss();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Nothing is installed here; a later checkUpdate4App with a qualifying
                        // answer finds the file at the same path and installs it.
                        super.completed(task);
                        if (mIsTest) {
                            updateReport4Test(context, "1");
                        } else {
                            updateReport(context, "1");
                        }
                        if (mDownLoadProgress != null) {
                            mDownLoadProgress.completed();
                        }
                        // Runs after completed() because dismiss sets mDownLoadProgress to null.
                        dismiss();
                    }
                })
                .start();
    }

    /**
     * MQTT-triggered download that publishes state and progress to "v1/devices/me/telemetry" and
     * installs the file as soon as it completes. Progress callbacks are always on, since times and
     * speed are fixed.
     */
    public static void downLoadApkFileForTb(Context context, String downLoadUrl, String appName, String version, String oldVersion) {
        String filepath = M_FILE + File.separator + appName + "_v" + version + ".apk";
        Log.d("mqtt", "filepath: " + filepath);
        int times = 300;
        int speed = 400;
        downLoadUrl = toUtf8String(downLoadUrl);
        FileDownloader.getImpl().create(downLoadUrl)
                .setCallbackProgressTimes(times)
                .setMinIntervalUpdateSpeed(speed)
                .setPath(filepath)
                .setAutoRetryTimes(5)
                .setWifiRequired(false)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void started(BaseDownloadTask task) {
                        Log.d("mqtt", "开始下载");
                        super.started(task);
                        // The start message carries the currently installed version passed in as
                        // oldVersion.
                        JSONObject jpayload = new JSONObject();
                        try {
                            jpayload.put("sw_state", "开始下载");
                            jpayload.put("sw_download_progress", "0%");
                            jpayload.put("current_sw_version", oldVersion);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MqttServer.getInstance().commonPublish("v1/devices/me/telemetry", jpayload);

                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes,
                                            int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        // 进度百分比，保留一位小数
                        double thisProgress = (float) soFarBytes;
                        // Rounds to one decimal; for example 123456 of 1000000 bytes gives
                        // 123.456, rounded to 123, then 12.3.
                        double progress = (Math.round(thisProgress / totalBytes * 100 * 10) / 10.0);
                        Log.d("mqtt", "当前进度：" + progress + "%");

                        JSONObject jpayload = new JSONObject();
                        try {
                            jpayload.put("sw_download_progress", progress + "%");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MqttServer.getInstance().commonPublish("v1/devices/me/telemetry", jpayload);
                    }


                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        // On failure only the state is sent; the task data is not cleared and
                        // nothing is installed.
                        MqttServer.getInstance().sendTbTelemetry(new String[][]{
                                {"sw_state","下载失败"}
                        });
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        Log.d("mqtt", "下载完成");
                        JSONObject jpayload = new JSONObject();
                        try {
                            jpayload.put("sw_download_progress", "100%");
                            jpayload.put("sw_state", "下载完成");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MqttServer.getInstance().commonPublish("v1/devices/me/telemetry", jpayload);
                        // Clears FileDownloader task data and the shared flags before starting the
                        // install.
                        dismiss();
                        installAuto(context, filepath);

                    }
                })
                .start();

        Log.d("mysdk2", FileDownloader.getImpl().toString());
    }


    /**
     * Chunked download state. chunkDataArr has one slot per chunk, where null means not yet
     * received, chunkdoingStep counts the filled slots, and step is the planned chunk count.
     * chunkRequestId names the current round; it rises after each round, so responses for an older
     * round no longer match.
     */
    private static Context tbContext;
    //  设备订阅chunk主题 初始化的chunk参数
    private static String currentSwName;
    /**
     * Bytes asked for per chunk request; also used to work out the number of chunks.
     */
    private static int chunkSize=10000;
    private static int chunkRequestId = 1;
    private static String currentTaskChunkSum;
    private static boolean downloadingChunk = false;
    private static int chunkNum=0;
    private static byte[] chunkData;
    private static int chunkdoingStep =0;
    private static int step =0;
    private static byte[][] chunkDataArr;
    /**
     * Reads the file metadata, prepares one slot per chunk and publishes every chunk request at
     * once without waiting for answers. A missing key throws JSONException before any request is
     * sent, and it is only printed.
     */
    public static void downLoadApkFileByChunkOtaForTb(Context context, String topic, JSONObject message) {
        tbContext=context;
        Log.d("mqtt","准备开始chunk:"+topic+"，为当前订阅回调");
        Log.d("mqtt","准备开始chunk: payload"+message.toString());

        try {

            int size = message.getInt("sw_size");
            String checksumAlo = message.getString("sw_checksum_algorithm");
            String checkSum= message.getString("sw_checksum");
            String sw_version= message.getString("sw_version");
            String sw_title= message.getString("sw_title");
            // Gives the file the same name_v version.apk pattern as the URL download paths.
            currentSwName=sw_title+"_v"+sw_version+".apk";
            currentTaskChunkSum=checkSum;

            // Number of chunks, rounded up; for example an sw_size of 25000 gives 2.5, so 3
            // chunks, the last one holding 5000 bytes.
            step = (int) Math.ceil((double)size/chunkSize);
            Log.d("mqtt","当前chunk下载计划步长:"+step);


            JSONObject jpayload = new JSONObject();
            //准备开始是参数
            try {
                // The same payload object, carrying only the chunk size as a string, is reused for
                // every request.
                jpayload.put("chunkSize",String.valueOf(chunkSize));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            downloadingChunk=true;
            chunkDataArr = new byte[step][];
            MqttServer.getInstance().sendTbTelemetry(new String[][]{
                    {"sw_state","开始下载"}
            });
            int i =0;
            // For request id 1 and three chunks the topics are v2/sw/request/1/chunk/0, /1 and /2.
            while(i<step){
                Log.d("mqtt","publish chunk load ev:"+i);
                //准备开始主题    v2/sw/request/1/chunk/0
                MqttServer.getInstance().commonPublish("v2/sw/request/"+chunkRequestId+"/chunk/"+i, jpayload);
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 响应的主题响应过来为当前发布的主题
    public static void setChunkData(byte[] btyePayload, int requestId,int chunkN){

        // A response is kept only when its request id is the current round and its slot is still
        // empty, so duplicates are ignored. Because the id check runs first, a stale response
        // after a reset never reaches the nulled array. The index must be below step.
        if(requestId == chunkRequestId && chunkDataArr[chunkN] == null){
            chunkDataArr[chunkN]=btyePayload;
            chunkdoingStep++;
            // Whole-number percentage; for example 2 of 3 chunks gives 200/3 = 66%.
            MqttServer.getInstance().sendTbTelemetry(new String[][]{
                    {"sw_download_progress",(chunkdoingStep*100/step)+"%"}
            });
            // The last chunk triggers merging, verification and writing right away, on the thread
            // that delivered it.
            if (chunkdoingStep == step ){
                Log.d("mqtt","最后一个chunk数据");
                MqttServer.getInstance().sendTbTelemetry(new String[][]{
                        {"sw_state","下载完成"}
                });
                finshCurrentChunkLoadTask();
            }

        }

    }
    //当前完成下载任务
    public static void finshCurrentChunkLoadTask(){

        // Merges the chunks in index order, so the file comes out in sequence whatever order the
        // chunks arrived in.
        String filepath = M_FILE + File.separator + currentSwName;
        chunkData = mergeByteArrays(chunkDataArr);
        Log.d("mqtt",""+chunkData.length);
        try {

            String mySum = getSHA256Checksum(chunkData);
            Log.d("mqtt","my 校验码:"+mySum);
            JSONObject jpayload = new JSONObject();
            // Exact string comparison with a lowercase hex digest, so a checksum given in
            // uppercase hex does not match.
            if(mySum.equals(currentTaskChunkSum)){
                //校验值一样，下载下来的文件内容应该也是完整的。

                byteArrayToFile(chunkData,filepath );
                LogUtil.d("mqtt","文件生成成功:"+filepath);

                jpayload.put("sw_state","校验成功");
            }else{

                // On a mismatch nothing is written to disk.
                jpayload.put("sw_state","校验失败");
            }
            MqttServer.getInstance().commonPublish("v1/devices/me/telemetry", jpayload);

            // Called after both outcomes and in the catch block, so every finished round moves on
            // to a new request id.
            resetChunkVariables();

        } catch (NoSuchAlgorithmException | IOException | JSONException e) {
            e.printStackTrace();
            resetChunkVariables();
        }

    }
    // 在合适的地方调用该方法重置变量
    private static void resetChunkVariables() {
        currentTaskChunkSum = "";
        step = 0;
        // Incremented rather than reset, so the next round publishes under new topics and late
        // chunks from this round are rejected.
        chunkRequestId++;
        chunkNum = 0;
        chunkData = null;
        chunkDataArr = null;
        currentSwName = "";
        downloadingChunk = false;
        chunkdoingStep=0;
    }
// 计算sha-256
    public static String getSHA256Checksum(byte[] fileBytes) throws NoSuchAlgorithmException {
        // Always yields 64 lowercase hex characters for the 32-byte digest; %02x formats a Byte as
        // unsigned, so byte -1 becomes "ff" and byte 10 becomes "0a".
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hashBytes = digest.digest(fileBytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : hashBytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
    // 合并字节数组
    public static byte[] mergeByteArrays(byte[]... arrays) {
        // Two passes: first the total length, then copies at increasing offsets; for example
        // arrays of 3 and 2 bytes give 5 bytes, with the second one starting at index 3. A null
        // element throws NullPointerException.
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }
        byte[] mergedArray = new byte[totalLength];
        int currentIndex = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, mergedArray, currentIndex, array.length);
            currentIndex += array.length;
        }
        return mergedArray;
    }

    // 字节数组写入文件
    public static void byteArrayToFile(byte[] byteArray, String filePath) throws IOException {
        // Replaces any existing file at the path, and closes the stream even if the write fails.
        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            fos.write(byteArray);
        } finally {
            fos.close();
        }
    }

    /**
     * ASCII characters, including spaces and reserved URL characters, are passed through
     * unchanged. Each other char is turned into UTF-8 bytes, and each byte is written as %XX; for
     * example "é" gives bytes C3 A9 and so "%C3%A9".
     */
    private static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        int lengt = s.length();
        for (int i = 0; i < lengt; i++) {
            char c = s.charAt(i);
            if (c < 128) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                } catch (Exception ex) {
                    b = new byte[0];
                }
                int j = b.length;
                for (int o = 0; o < j; o++) {
                    int k = b[o];
                    // Makes the byte unsigned; for example -61 becomes 195, written "C3". Only
                    // non-ASCII chars reach this point, and their UTF-8 bytes are all at least
                    // 0x80, so the hex is always two digits.
                    if (k < 0) {
                        k += 256;
                    }
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Runs when no update was acted on; the toast appears only for user-started checks, but the
     * cleanup always runs.
     */
    private static void showToast(Context context, boolean mClickCheck, String appVersion) {
        if (mClickCheck) {
            Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
        deleteAndReport(context);
    }

    private static void deleteAndReport(Context context) {
        // Deletes the files directly inside FileDownloader's default save root under "apkupdate",
        // without descending into subfolders or checking whether the delete worked.
        File fileD = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + "apkupdate");
        if (fileD.exists()) {
            File[] files = fileD.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read.
            if (files == null) return;
            if (files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
                // Report "2" is sent only when at least one file was found, whether or not the
                // deletes succeeded.
                if (mIsTest) {
                    updateReport4Test(context, "2");
                } else {
                    updateReport(context, "2");
                }
            }
        }
    }

    //安装应用逻辑
    private static void installAuto(Context context, String filepath) {
        // Report "5" goes out before the install is attempted, whatever the outcome of the
        // install.
        if (mIsTest) {
            updateReport4Test(context, "5");
        } else {
            updateReport(context, "5");
        }
        Intent localIntent = new Intent(Intent.ACTION_VIEW);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From API 24 on, the file is shared through a FileProvider whose authority must be
        // packageName + ".update.fileprovider" as declared in the manifest; older versions use a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider",
                    new File(filepath));
            localIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filepath));
        }
        // When an su binary is present it installs silently with pm install -r, which replaces the
        // installed app. The shell's exit code is not checked, and the URI is used only on the
        // installer-intent path.
        if (is_root()) {
            Log.e("root", "installAuto:开始安装 ");
            execShell("pm install -r " + shellQuote(filepath));
        } else {
            Log.e("不是root", "installAuto: ");
            localIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-Activity context such as
            // a service.
            context.startActivity(localIntent);
        }
    }

    private static String shellQuote(String arg) {
        // Wraps the argument in single quotes and turns each inner quote into '\''; for example
        // a'b becomes 'a'\''b', so the shell sees one literal word.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Called at the end of every URL download and its error path. clearAllTaskData drops
     * FileDownloader's stored task records.
     */
    public static void dismiss() {
        dialog = null;
        mDownLoadProgress = null;
        isDownloading = false;
        FileDownloader.getImpl().clearAllTaskData();
    }

    /**
     * showProgress receives whole percentages from 0 to 100; completed fires once, before the
     * listener is cleared.
     */
    public interface DownLoadProgress {
        void completed();

        void showProgress(int progress);
    }

    private static DownLoadProgress mDownLoadProgress;

    /**
     * Must be called before downLoadApkFile, because the progress settings are fixed when the task
     * is created; it also marks a download as running.
     */
    public static void setDownLoadProgressListener(DownLoadProgress progressListener) {
        isDownloading = true;
        mDownLoadProgress = progressListener;
    }

    /**
     * Runs cmd through an su process by writing it and "exit" to its stdin, then blocks until su
     * ends. It returns su's exit code, or -1 when starting or waiting fails.
     */
    public static int execShell(String cmd) {
        DataOutputStream dos = null;
        int result = -1;
        // 封装一个返回结果
        try {
            // 创建一个新的进程执行命令
            Process p = Runtime.getRuntime().exec("su");
            // 获取进程的输出流
            dos = new DataOutputStream(p.getOutputStream());
            Log.i("shell:", cmd);
            dos.writeBytes(cmd + "\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            p.waitFor();
            result = p.exitValue();
        } catch (Exception e) {
            // 出现异常的时候，就是失败，就是-1
            e.printStackTrace();
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * True when su exists at either standard path; it does not check whether su would actually
     * grant root, and an exception leaves it false.
     */
    public static boolean is_root() {
        boolean res = false;
        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                res = false;
            } else {
                res = true;
            }
        } catch (Exception e) {

        }
        return res;
    }

}
