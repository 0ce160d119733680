/*
 * Polls the server once a minute for this device's configuration and applies the reply. Each
 * request reports today's photo and recognition counts. The reply updates stored settings through
 * SpUtils, may reset the retry counts of history rows, switches or reconnects MQTT, and may start
 * a log or crash file upload. An upload runs as a chain: uploadFile zips the dated files and sends
 * them on a worker thread, insertLog registers the returned URL, and updateDeviceLog reports the
 * task status. Constants.isUploading is set when the chain starts and cleared by its ending
 * branches, and later polls skip uploads while it is set.
 */
package com.dormenix.doorscontroller.utils;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.AppConfig;
import com.dormenix.update.model.BaseResponse;
import com.dormenix.update.model.IotResult;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.dormenix.update.service.ReportService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PadConfigUtil {
    private static PadConfigUtil instance;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first builds
     * the singleton; getInstance must first be called on a thread that has one.
     */
    Handler iotHandler = new Handler();
    /**
     * The runnable reschedules itself. removeCallbacks first drops every queued copy, so an extra
     * post from a second getIotConfig call collapses into a single one-minute cycle on the next
     * run.
     */
    Runnable iotRunnable = new Runnable() {
        @Override
        public void run() {
            requestIotConfig();
            iotHandler.removeCallbacks(iotRunnable);
            iotHandler.postDelayed(iotRunnable, 60 * 1000);
        }
    };
    /**
     * The day window of each request, set from the network date when it is sent.
     */
    String startTime;
    String endTime;

    private PadConfigUtil() {
    }

    /**
     * Lazily creates one shared instance, using double-checked locking on the class.
     */
    public static PadConfigUtil getInstance() {

        if (instance == null) {
            synchronized (PadConfigUtil.class) {
                if (instance == null) {
                    instance = new PadConfigUtil();
                }
            }
        }

        return instance;
    }

    public void getIotConfig() {
        requestIotConfig();
        // The first request is sent at once; the runnable then keeps the 60-second cycle going.
        iotHandler.postDelayed(iotRunnable, 60 * 1000);
    }

    private void requestIotConfig() {
        // The day comes from network time. For a date D, the window is "D 00:00:00" to "D
        // 23:59:59", and both history counts are taken within it.
        String crtDate = DateUtils.getCurrentNetworkTime("yyyy-MM-dd");
        startTime = crtDate + " 00:00:00";
        endTime = crtDate + " 23:59:59";

        JSONObject json = new JSONObject();
        try {
            json.put("deviceSn", Constants.CLIENT_ID);
            int personPhotoCount = DatabaseImpl.getInstance().queryAllPersonByImage().size();
            // History rows with the flag value 1 are counted as successes and rows with 0 as
            // failures, both within today's window.
            int successCount = DatabaseImpl.getInstance().queryAllHistoryByIsupdateAndTime(1, startTime, endTime);
            int failCount = DatabaseImpl.getInstance().queryAllHistoryByIsupdateAndTime(0, startTime, endTime);
            json.put("personPhotoCount", personPhotoCount);
            json.put("successCount", successCount);
            json.put("failCount", failCount);
            Log.d("上传识别信息", "personPhotoCount = " + personPhotoCount + " , successCount= " + successCount + " , failCount= " + failCount);
            LogUtil.d("iot http", "查询iot配置http接口-" + AppConfig.http_server + "queryDeviceInfo");
            // The JSON is POSTed to http_server + "queryDeviceInfo". The request runs on the io
            // scheduler and both callbacks run on the main thread, so the database and preference
            // writes below happen there.
            RetrofitServiceManager.getInstance()
                    .create(ReportService.class)
                    .getIotConfig(AppConfig.http_server + "queryDeviceInfo",
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<IotResult>() {
                                   @Override
                                   public void accept(IotResult responseBody) {
                                       // Only resCode 1 with non-null data is applied. Any other
                                       // code just logs the first server message, if there is one.
                                       if (responseBody.getResCode() == 1) {
                                           if (responseBody.getResData() != null) {
                                               IotResult.DataInfo iotResult = responseBody.getResData();

                                               int fileLogType = iotResult.getFileLogType();
                                               String fileLogDate = DateUtils.parseTime(iotResult.getAttendanceDate(), "yyyy-MM-dd");
                                               Log.d("getIotConfig", JSON.toJSONString(responseBody));
                                               Log.d("getIotConfig", iotResult.toString() + " , " + fileLogDate);
                                               // An upload starts only when the date parsed to a
                                               // non-empty string, the type is 1 (log) or 2
                                               // (crash), and no earlier upload chain is still
                                               // running.
                                               if (!TextUtils.isEmpty(fileLogDate) && (fileLogType == 1 || fileLogType == 2) && !Constants.isUploading) {
                                                   uploadFile(fileLogType, fileLogDate);
                                               }
                                               // A zero count or interval is treated as not sent,
                                               // so the stored value stays. The two switches and
                                               // the lose-log type are saved on every reply.
                                               if (iotResult.getIotUploadCount() != 0) {
                                                   SpUtils.saveKey("iotUploadCount", iotResult.getIotUploadCount());
                                               }
                                               if (iotResult.getIotUploadInterval() != 0) {
                                                   SpUtils.saveKey("iotUploadInterval", iotResult.getIotUploadInterval());
                                               }
                                               SpUtils.saveKey("iotUploadSwitch", iotResult.getIotUploadSwitch());
                                               SpUtils.saveKey("sendSystemInfoSwitch", iotResult.isSendSystemInfoSwitch());
                                               SpUtils.saveKey("loseLogTye",iotResult.getLoseLogType());
                                               if (!TextUtils.isEmpty(iotResult.getIotUploadApiBase()))
                                                   SpUtils.saveKey("httpuploadimg", iotResult.getIotUploadApiBase());
                                               int reset = iotResult.getResetRetryCount();
                                               // The stored value is read before it is overwritten,
                                               // so the comparison is with the previous reply. The
                                               // cast unboxes it, so the key must already hold an
                                               // Integer.
                                               int localReset = (int) SpUtils.getKey("reset_retry_count");
                                               SpUtils.saveKey("reset_retry_count", reset);
                                               // Trace: previous value 2 and new value 0 resets at
                                               // once. Previous 0 and new 0 resets only when
                                               // queryAllHistoryByIsupdate() returns null or an
                                               // empty list. Any non-zero value never resets.
                                               if (reset != localReset) {
                                                   if (reset == 0)
                                                       resetHistory();
                                               } else {
                                                   if (reset == 0) {
                                                       List<History> list = DatabaseImpl.getInstance().queryAllHistoryByIsupdate();
                                                       if (list == null || list.size() ==0){
                                                           Log.d("离线上传重置",(list == null ? 0 : list.size()) + ".................");
                                                           resetHistory();
                                                       }

                                                   }
                                               }
                                               // Overwritten on every applied reply, including with
                                               // zero.
                                               Constants.RETRY_COUNT_MAX = iotResult.getRetryCountMax();
                                               Log.d("离线上传iot", reset + " ,  count = " + Constants.RETRY_COUNT_MAX);
                                               String iot = iotResult.getIotAddress();
                                               String iotPort = iotResult.getIotMqttPort();
                                               String logType = iotResult.getLogType();
                                               String mqttServerIp = (String) SpUtils.getKey("iotIp");
                                               String mqttPort = (String) SpUtils.getKey("iotPort");
                                               // An empty address changes nothing. A new address,
                                               // or a port that is given and differs from the
                                               // stored one, updates the broker address. An
                                               // unchanged address only triggers a reconnect while
                                               // the device is offline.
                                               if (!TextUtils.isEmpty(iot)) {
                                                   if (!iot.equals(mqttServerIp) || (iotPort != null && !iotPort.equals(mqttPort))) {
                                                       LogUtil.d("收到IOT地址=", iot);
                                                       LogUtil.d("MQTT", "收到IOT端口=" + iotPort);
                                                       SpUtils.updateMqttServerAddress(iot, iotPort);
                                                   } else if (!Constants.isOnline) {
                                                       MqttServer.getInstance().connect();
                                                   }
                                               }
                                               if (!TextUtils.isEmpty(logType))
                                                   SpUtils.saveKey("logTye", logType);
                                           }
                                       } else {
                                           List<IotResult.ResMsgInfo> list = responseBody.getResMsg();
                                           if (list != null && !list.isEmpty())
                                               Log.e("AuthActivity.class", String.valueOf(list.get(0).getMsgText()));
                                       }

                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) {
                                       Log.e("AuthActivity.class", String.valueOf(throwable.getMessage()));
                                       LogUtil.d("iot http", throwable.toString());
                                   }
                               }
                    );
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Callback shape that receives the parsed configuration data.
     */
    public interface IotDataSuccess {
        void onSuccess(IotResult.DataInfo iotResult);
    }

    /**
     * Type 1 collects ".log" files under LOG_PATH and type 2 collects ".txt" files under
     * CRASH_PATH, both in the "com.dormenix.edus_gate" folder. Any other type returns without
     * touching the upload flag.
     */
    public void uploadFile(int fileLogType, String fileLogDate) {
        String path;
        String type;
        String fileName;
        if (fileLogType == 1) {
            path = Constants.LOG_PATH + "com.dormenix.edus_gate";
            type = ".log";
            fileName = "logfile";
            // Size is divided by 1,000,000 to get MB. For example, 60,000,000 bytes gives 60.0,
            // which is over 50, so status 3 is reported and the method returns before the flag is
            // set.
            String zipPath = path + "/" + fileName + "-" + fileLogDate + ".log";
            File tempFile = new File(zipPath);
            if (tempFile.exists()){
                long size = tempFile.length();
                float filesize = (float)size / 1000000F;
                if (filesize > 50) {
                    updateDeviceLog(3);
                    return;
                }
            }
        } else if (fileLogType == 2) {
            path = Constants.CRASH_PATH + "com.dormenix.edus_gate";
            type = ".txt";
            fileName = "crash";
        } else {
            return;
        }
        // The flag is set before any slow work, so the next poll cannot start a second upload of
        // the same files.
        Constants.isUploading = true;
        // UploadUtil selects the files in the folder that match the date and the extension.
        ArrayList<String> fileList = UploadUtil.getAllFiles(path, fileLogDate, type);
        Log.d("getIotConfig-uploadFile", "fileLogDate = " + fileLogDate + " , " + (fileList == null ? 0 : fileList.size()) + " , " + "fileLogType = " + fileLogType);
        if (fileList != null && fileList.size() != 0) {
            try {
                // The archive is written beside the source files as fileName-DATE.zip.
                String zipPath = path + "/" + fileName + "-" + fileLogDate + ".zip";
                UploadUtil.writeByApacheZipOutputStream(fileList, zipPath);
                File tempFile = new File(zipPath);
                if (tempFile.exists()){
                    long size = tempFile.length();
                    float filesize = (float)size / 1000000F;
                    Log.d("getIotConfig-exists", "zipPath = " + zipPath + " ," + filesize + "MB");
                    // Only archives of 5 MB or less are sent. For example, 4,200,000 bytes (4.2)
                    // is uploaded, while 5,300,000 bytes (5.3) is reported as status 3 instead.
                    if (filesize <= 5) {
                        // UploadUtil.uploadFile returns the response directly, so the call runs on
                        // its own thread rather than the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String result = UploadUtil.uploadFile(new File(zipPath), "https://file.upload-host.example/file/upload");
                                if (!TextUtils.isEmpty(result)) {
                                    Log.d("getIotConfig-result=", result);
                                    try {
                                        // A reply with resData.fileUrl continues the chain through
                                        // insertLog and leaves the flag set for it to clear. Any
                                        // other shape clears the flag without reporting a status.
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.has("resData")) {
                                            JSONObject object = jsonObject.optJSONObject("resData");
                                            if (object != null && object.has("fileUrl")) {
                                                String fileUrl = object.optString("fileUrl");
                                                Log.d("getIotConfig-上传文件", fileUrl);
                                                insertLog(fileUrl, fileLogType, fileLogDate);
                                            } else {
                                                Constants.isUploading = false;
                                            }
                                        } else {
                                            Constants.isUploading = false;
                                        }
                                    } catch (JSONException e) {
                                        Constants.isUploading = false;
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty response means the upload failed: the flag is
                                    // cleared and status 3 is reported.
                                    Constants.isUploading = false;
                                    updateDeviceLog(3);
                                }
                            }
                        }).start();
                    } else {
                        updateDeviceLog(3);
                    }
                }else {
                    Constants.isUploading = false;
                }


            } catch (IOException e) {
                Constants.isUploading = false;
                e.printStackTrace();
            }

        } else {
            // No matching files for the date: status 3 is reported, and updateDeviceLog clears the
            // flag.
            updateDeviceLog(3);
        }
    }

    /**
     * 向服务器上传日志，url请求路径
     */
    public void insertLog(String url, int logType, String attendanceDate) {
        // Sends the file URL, type and date to log/insert. resCode 1 moves on to status 0 through
        // updateDeviceLog, which clears the flag; a refusal, an error or a build exception clears
        // the flag here.
        JSONObject json = new JSONObject();
        try {
            json.put("deviceSn", Constants.CLIENT_ID);
            json.put("url", url);
            json.put("logType", logType);
            json.put("attendanceDate", attendanceDate);
            Log.d("getIotConfig", "insertLog:  url="+url);
            RetrofitServiceManager.getInstance()
                    .create(ReportService.class)
                    .insertLog(AppConfig.http_server + "log/insert",
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse>() {
                                   @Override
                                   public void accept(BaseResponse responseBody) {
                                       Log.d("getIotConfig", "上传日志url:" + responseBody.toString());
                                       if (responseBody.getResCode() == 1) {
                                           updateDeviceLog(0);
                                       } else {
                                           Constants.isUploading = false;
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) {
                                       Constants.isUploading = false;
                                   }
                               }
                    );

        } catch (Exception e) {
            Constants.isUploading = false;
        }
    }

    /**
     * 向服务器更新日志任务状态
     */
    public void updateDeviceLog(int logType) {
        // Reports a task status with an empty attendance date. In this file, 0 follows a
        // registered upload and 3 follows a skipped or failed one. The flag is cleared whatever
        // the server answers, so this call ends the upload chain.
        JSONObject json = new JSONObject();
        try {
            json.put("deviceSn", Constants.CLIENT_ID);
            json.put("attendanceDate", "");
            json.put("logType", logType);
            Log.d("getIotConfig", "调用updateDeviceLog = logType:" + logType);

            RetrofitServiceManager.getInstance().create(ReportService.class)
                    .updateDeviceLog(AppConfig.http_server + "log/updateDeviceLog",
                            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse>() {
                                   @Override
                                   public void accept(BaseResponse responseBody) {
                                       Log.d("getIotConfig", "updateDeviceLog success: " + responseBody.toString());
                                       Constants.isUploading = false;
                                   }
                               }, new Consumer<Throwable>() {
                                   @Override
                                   public void accept(Throwable throwable) {

                                       Constants.isUploading = false;
                                   }
                               }
                    );
        } catch (Exception e) {
            Constants.isUploading = false;
        }
    }

    /**
     * Sets sendCount to 0 on each row returned for flag value 0 and saves the rows one by one. An
     * empty list does nothing.
     */
    private void resetHistory() {
        List<History> list = DatabaseImpl.getInstance().queryAllHistoryByIsupdate(0);
        for (int i = 0; i < list.size(); i++) {
            History history = list.get(i);
            history.sendCount = 0;
            DatabaseImpl.getInstance().updateHistory(history);
        }
    }

    /**
     * Cancels the pending poll, then drops the handler and runnable references.
     */
    public void release() {
        if (iotHandler != null && iotRunnable != null) {
            iotHandler.removeCallbacks(iotRunnable);
        }
        iotHandler = null;
        iotRunnable = null;
    }
}
