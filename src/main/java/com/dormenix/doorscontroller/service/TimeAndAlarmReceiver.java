/*
 * Dispatches timer, alarm and system-time broadcasts by action string. Some actions call the
 * AlarmUtils or UploadDataUtils singletons directly, and others start one of three AsyncTasks so
 * that database work runs off the main thread. The advertisement task posts today's ads on the
 * default EventBus and sets Constants.adExist. The data task resends offline History records while
 * the MQTT server is connected, counting each attempt in the database. The image task uploads
 * snapshot images when the upload switch is on, and the static Constants.isDoingUploadTakeIng flag
 * keeps a second batch from starting.
 */
package com.dormenix.doorscontroller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.utils.AlarmUtils;
import com.dormenix.doorscontroller.utils.MyCounter;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 时钟和闹钟 广播接收器
 */
public class TimeAndAlarmReceiver extends BroadcastReceiver {
    /**
     * Overwritten from the singleton on every broadcast, so it holds no state between calls.
     */
    private AlarmUtils mAlarm;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        mAlarm = AlarmUtils.getInstance();
        switch (action) {
            case Intent.ACTION_TIME_CHANGED://系统时间改变，重新计算方便下次闹钟能够准时
                // 重新查询学校配置，更新学校配置信息
                mAlarm.updateSchoolConfig();
                break;
            // A sync request is always followed by a school-config query.
            case "action.request.update": // 同步数据
                UploadDataUtils.getInstance().requestSyncData();
                UploadDataUtils.getInstance().querySchoolConfig();
                break;
            case "action.request.alive":// 心跳请求
                UploadDataUtils.getInstance().requestAlive();
                break;
            case "action.request.upgrade": // 升级
                UploadDataUtils.getInstance().requestUpgrade();
                break;
            case "action.request.whether": // 天气
                UploadDataUtils.getInstance().queryWhether();
                break;
            case "action.request.substitute":
                UploadDataUtils.getInstance().querySubstitute();
                break;
            case "action.update.advertisement":
                new AdvertisementTask().execute();
                break;
            case "action.request.uploadData":
                //判断是否有连接mqtt服务器
                if (MqttServer.getInstance().isConnected()) {
                    new UploadDataTask().execute();
                }
                break;
            case "action.request.uploadTakeImg":
                new UploadTakeImgTask().execute();
            default:
                break;
        }
    }

    /**
     * 离线上传打卡图片任务
     */
    private class UploadTakeImgTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // The stored value is cast to int; only 1 enables the upload, and any other value
            // takes the else branch and returns false.
            int uploadSwitch = (int) SpUtils.getKey("iotUploadSwitch");

            if (uploadSwitch == 1) {
                LogUtil.d("upload","抓拍图片上传任务准备开始");
                // The flag is set below only when there are records, so an empty query leaves it
                // false and a later broadcast can start again.
                if (Constants.isDoingUploadTakeIng) {
                    LogUtil.d("upload","已经有上传扫脸图片任务正在执行中");
                    return false;
                }

                if("".equals(SpUtils.getKey("httpuploadimg"))) {
                    LogUtil.d("upload","未获取到图片上传的服务器地址");
                    return false;
                }

                // One counter starting at 0, together with the batch size, is handed to every
                // uploadTakeImg call of this batch.
                MyCounter myCount = new MyCounter(0);
                List<History> historyList = DatabaseImpl.getInstance().queryAllHistoryByIsuploadImgDESC ();

                if (!historyList.isEmpty()) {
                    Constants.isDoingUploadTakeIng = true;
                }

                LogUtil.d("upload","当前准备上传图片张数" + historyList.size());

                    // 发送数据
                for (int i = 0; i < historyList.size(); i++) {
                    History history = historyList.get(i);
                    String personId = history.getPersonId();
                    String name = history.getName();
                    String time = history.getTime();
                    int sendCount = history.getSendCount();
                    LogUtil.d(UploadDataTask.class,"图片上传" + i + " , " + personId + " , " + name + " , " + time + " , " + sendCount);
                    // 上传抓拍图片
                    UploadDataUtils.getInstance().uploadTakeImg(history, historyList.size(), myCount);
                }
            } else {
                LogUtil.d("upload","当前未开启图片分离上传");
                return false;
            }
            return true;
        }
    }

    private class AdvertisementTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The list is posted even when it is null or empty, so subscribers also get an event
            // that clears the ads, and adExist follows the same test.
            ArrayList<Advertisement> todayAdvts = DatabaseImpl.getInstance().queryTodayAd();
            if (todayAdvts != null && todayAdvts.size() > 0) {
                EventBus.getDefault().post(todayAdvts);
                Constants.adExist = true;
                LogUtil.i(TimeAndAlarmReceiver.class, "今日播放广告：" + todayAdvts.toString());
            } else {
                LogUtil.i(TimeAndAlarmReceiver.class, "今日没有播放广告");
                EventBus.getDefault().post(todayAdvts);
                Constants.adExist = false;
            }
            return true;
        }
    }

    /**
     * 离线上传任务
     */
    private class UploadDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This re-check means a broadcast that arrives while connected still sends nothing if the
         * connection is gone by the time the task runs.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            //判断是否有连接mqtt服务器
            if (MqttServer.getInstance().isConnected()) {

                // 配置信息缓存
                String sendTimeStart = (String) SpUtils.getKey("sendTimeStart");
                String sendTimeEnd = (String) SpUtils.getKey("sendTimeEnd");
                String pickTimeStart = (String) SpUtils.getKey("pickTimeStart");
                String pickTimeEnd = (String) SpUtils.getKey("pickTimeEnd");

                // 是否在接送时间（主要用于离线上传不同步学生库）
                boolean isSendAndPickTime = DateUtils.isSendAndPickTime(sendTimeStart,
                        sendTimeEnd, pickTimeStart, pickTimeEnd);
                // A sync is requested only outside the windows, with no sync running, and when
                // needSync or needSyncIng equals Integer 1. Because equals is used, the stored
                // value must be an Integer, not a string "1".
                if (!isSendAndPickTime && !SyncDataPresenter.getInstance().isSyncDataRunning() &&
                        (SpUtils.getKey("needSync").equals(Integer.valueOf(1))
                                || SpUtils.getKey("needSyncIng").equals(Integer.valueOf(1)))) {
                    // 非接送时间 且 无同步任务 且 需要 或者 未完成同步
                    UploadDataUtils.getInstance().requestSyncData();
                }

                List<History> historyList = DatabaseImpl.getInstance().queryAllHistoryByIsupdateDESC();

                Log.d("suoyou",
                        "queryAllHistoryByIsupdate = " + historyList.size());

                // 发送数据
                for (int i = 0; i < historyList.size(); i++) {
                    // Records whose sendCount has reached RETRY_COUNT_MAX are skipped. For
                    // example, with a maximum of 3, a record is sent at counts 0, 1 and 2 and then
                    // never again.
                    if (historyList.get(i).getSendCount() < Constants.RETRY_COUNT_MAX) {
                        History history = historyList.get(i);
                        String personId = history.getPersonId();
                        String name = history.getName();
                        String time = history.getTime();
                        int sendCount = history.getSendCount();
                        LogUtil.d(UploadDataTask.class,"离线上传" + i + " , " + personId + " , " + name + " , " + time + " , " + sendCount);
                        // 更改发送次数为 +1
                        history.sendCount++;
                        DatabaseImpl.getInstance().updateHistory(history);
                        //区分黑名单离线数据和陌生人离线数据
                        if (history.getRoleTypeId().equals("5")) {
                            // 黑名单上传历史
                            UploadDataUtils.getInstance().uploadBlackListHistory(history);
                        } else if(history.getRecognizeType()==0){
                            // 上传历史（人脸识别
                            UploadDataUtils.getInstance().uploadHistory(history);
                        } else {
                            // 上传历史（身份证识别
                            UploadDataUtils.getInstance().uploadICCardHistory(history);
                        }


                    }
                }
            }
            return true;
        }
    }

}
