/*
 * Schedules the app's periodic background work as broadcast alarms through AlarmManager, one alarm
 * per action string, each delivered only to this package. A lazily created singleton holds the
 * application context and the AlarmManager. The update and upload methods each pick a start time
 * and interval for their action and pass them to startReceiverJob, which replaces any alarm
 * already set for that action. getScheduleTime turns daily clock times read from SpUtils into the
 * next matching instant in GMT+8, and cancelReceiver stops an action by rebuilding the same
 * PendingIntent.
 */
package com.dormenix.doorscontroller.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dormenix.doorscontroller.MyApplication;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 定时器
 */

public class AlarmUtils {

    //升级
    public static final String RECEIVE_ACTION_REQUEST_UPGRADE = "action.request.upgrade";

    //检查更新
    public static final String RECEIVE_ACTION_REQUEST_UPDATE = "action.request.update";

    //更新天气信息
    public static final String RECEIVE_ACTION_QUERY_WHETHER = "action.request.whether";

    //答题 代课 检查
    public static final String RECEIVE_ACTION_REQUEST_SUBSTITUTE = "action.request.substitute";

    //发送在线状态
    public static final String RECEIVE_ACTION_REQUEST_ALIVE = "action.request.alive";

    //与平台同步数据
    public static final String RECEIVE_ACTION_REQUEST_UPLOADDATA = "action.request.uploadData";

    //更新广告
    public static final String RECEIVE_ACTION_UPDATE_ADVERTISEMENT = "action.update.advertisement";

    //上传抓拍图片
    public static final String RECEIVE_ACTION_REQUEST_UPLOADTAKEIMG = "action.request.uploadTakeImg";

    /**
     * Single shared instance; the scheduling methods below go through this field rather than this,
     * so they rely on getInstance having created it.
     */
    private static AlarmUtils mAlarm;
    private Context mContext;
    private AlarmManager aManager;


    /**
     * Double-checked creation under the class lock; the first caller builds the instance and later
     * callers get the same one.
     */
    public static AlarmUtils getInstance() {
        if (mAlarm == null)
            synchronized (AlarmUtils.class) {
                if (mAlarm == null)
                    mAlarm = new AlarmUtils();
            }
        return mAlarm;
    }

    private AlarmUtils() {
        // The application context is kept rather than a caller's context, and the alarm service is
        // fetched once and reused for every call.
        mContext = MyApplication.getApp();
        aManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * @param time         开启时间
     * @param mAction      action
     * @param interval     是否循环
     * @param intervalTime 间隔的时间
     */
    public void startReceiverJob(Long time, String mAction, boolean interval, long intervalTime) {
        // Milliseconds from now until the first trigger; it is only logged, and it is negative
        // when time is already past.
        long nextTime = time - System.currentTimeMillis();
        //多长时间之后开启alarmReeiver
        Intent intent = new Intent();
        intent.setAction(mAction);
        // Identical request code and action-only Intents for this package make alarms unique per
        // action, so this PendingIntent matches any earlier one for the same action.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
                intent.setPackage(mContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);//相同Action会覆盖，不相同action可以同时存在
        // Repeating alarms fire first at time and then every intervalTime ms, in wall-clock (RTC)
        // time and able to wake the device; otherwise the alarm fires once at time.
        if (interval) {
            aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalTime, pi);
            LogUtil.d(AlarmUtils.class, "setRepeating  action = " + mAction + " ,next-time = " +
                    nextTime + " ,time=" + time + " ,intervalTime=" + intervalTime);
        } else {
            aManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
            LogUtil.d(AlarmUtils.class, "setExact  action = " + mAction + " ,next-time = " +
                    nextTime + " ,time=" + time + " ,intervalTime=" + intervalTime);
        }
    }

    /**
     * 取消定时器广播
     */
    public void cancelReceiver(String mAction) {
        LogUtil.i(AlarmUtils.class, "取消闹钟 action=" + mAction);
        // The Intent is built exactly as in startReceiverJob (same action, package and request
        // code 0), so AlarmManager.cancel matches the alarm scheduled for that action.
        Intent intent = new Intent();
        intent.setAction(mAction);
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
                intent.setPackage(mContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        aManager.cancel(pi);
    }

    /**
     * @param hour
     * @param min
     * @return time
     */
    public long getScheduleTime(int hour, int min) {
        // The Calendar starts in the default zone and is switched to GMT+8 before its fields are
        // set, so hour and min are read as GMT+8 wall-clock time whatever the device zone is.
        Calendar calendar = Calendar.getInstance();//系统默认时区
        long systemTime = System.currentTimeMillis();
        calendar.setTimeInMillis(systemTime);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();

        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if (systemTime > selectTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }
        return selectTime;
    }

    /**
     * @param time 时间字符串：22:00
     * @return time
     */
    public long getScheduleTime(String time) {
        try {
            // Expects "HH:mm", so "22:00" gives hour 22 and min 0; the rest follows the int
            // overload, with the same GMT+8 reading and next-day roll-over.
            String[] split = time.split(":");
            int hour = Integer.valueOf(split[0]);
            int min = Integer.valueOf(split[1]);
            Calendar calendar = Calendar.getInstance();//系统默认时区
            long systemTime = System.currentTimeMillis();
            calendar.setTimeInMillis(systemTime);
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long selectTime = calendar.getTimeInMillis();
            if (systemTime > selectTime) {
                //第二天
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                selectTime = calendar.getTimeInMillis();
            }
            return selectTime;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached when either part is not a number, so the caller gets 0 instead of a schedule
        // time.
        return 0;
    }

    private long getTime(int hour, int min) {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 初始化开启定时任务
     */
    public void updateSchoolConfig() {
        // The time strings read here are expected in the "HH:mm" form that getScheduleTime parses.
        String padSyncTime = (String) SpUtils.getKey("padSyncTime");
        LogUtil.i(AlarmUtils.class,"padSyncTime="+padSyncTime);
        String sendTimeStart = (String) SpUtils.getKey("sendTimeStart");
        String sendTimeEnd = (String) SpUtils.getKey("sendTimeEnd");
        String pickTimeStart = (String) SpUtils.getKey("pickTimeStart");
        String pickTimeEnd = (String) SpUtils.getKey("pickTimeEnd");
        LogUtil.i(AlarmUtils.class,"sendTimeStart=" + sendTimeStart + "\n sendTimeEnd=" + sendTimeEnd + "\n pickTimeStart=" + pickTimeStart + "\n pickTimeEnd=" + pickTimeEnd);
        //与平台同步时间
        mAlarm.startReceiverJob(mAlarm.getScheduleTime(padSyncTime), RECEIVE_ACTION_REQUEST_UPDATE, true, 86400000L);
        //上传在线状态 15钟一次
        mAlarm.startReceiverJob(System.currentTimeMillis() + 30000L, RECEIVE_ACTION_REQUEST_ALIVE, true, 900000L);
        //每天根据关机时间------升级
        String padUpgradeTime = DateUtils.getPadUpgradeTime((String) SpUtils.getKey("padOffTime"));
        // The upgrade alarm repeats every 86400000 ms (24 h) at a clock time that DateUtils
        // derives from padOffTime. The sync alarm above uses the same daily period at padSyncTime.
        // The alive alarm starts 30 s from now and repeats every 900000 ms (15 min).
        mAlarm.startReceiverJob(mAlarm.getScheduleTime(padUpgradeTime), RECEIVE_ACTION_REQUEST_UPGRADE, true, 86400000L);
        //设置关机时间
        String padOnTime = (String) SpUtils.getKey("padOnTime");
        String padOffTime = (String) SpUtils.getKey("padOffTime");
        // Power-off and power-on times are handed to DeviceUtil rather than scheduled through
        // AlarmManager.
        DeviceUtil.getInstance().setShutDownTime(padOnTime, padOffTime);
    }

    /**
     * 更新天气信息
     */
    public void updateWhether(boolean getWhetherSuccess) {
        // 3600000 ms is one hour, so the first query fires an hour from now and then hourly.
        long interval = 3600000L;
        mAlarm.startReceiverJob(System.currentTimeMillis() + interval, RECEIVE_ACTION_QUERY_WHETHER, true, interval);
    }

    /**
     * 更新代课状态提醒
     */
    public void updateSubstitute() {
        // The start is the current instant, so the first check fires immediately and then every
        // 3600000 ms (one hour).
        mAlarm.startReceiverJob(System.currentTimeMillis(), RECEIVE_ACTION_REQUEST_SUBSTITUTE, true, 3600000L);
    }

    /**
     * upload离线签到，签退,上课，下课数据
     */
    public void uploadData() {
        Log.d("suoyou", "upoload 离线 = ");
        // The first upload fires 30 s from now, then every 60000 ms (one minute).
        mAlarm.startReceiverJob(System.currentTimeMillis() + 30000L, RECEIVE_ACTION_REQUEST_UPLOADDATA, true, 60000L);
    }

    /**
     * 更新广告信息
     */
    public void updateAdvertisement() {
        // Adding the time left until midnight makes the first refresh fire at the next midnight of
        // the device's default zone, then every 24 h.
        mAlarm.startReceiverJob(System.currentTimeMillis() + getBeforeTomorrowTime(), RECEIVE_ACTION_UPDATE_ADVERTISEMENT, true, 86400000L);
    }

    /**
     * 定时上传抓拍图片
     */
    public void uploadSignInTakeImg() {
        Log.d("uploadimg", "上传抓拍图片");
        // The stored interval is in seconds and is multiplied as an int before widening to long;
        // for example, 300 becomes 300000 ms.
        int iotUploadInterval = (Integer) SpUtils.getKey("iotUploadInterval");
        mAlarm.startReceiverJob(System.currentTimeMillis() + 30000L, RECEIVE_ACTION_REQUEST_UPLOADTAKEIMG, true, iotUploadInterval * 1000);
    }

    /**
     * 明天凌晨00:00:00的时间
     *
     * @return millisecond
     */
    private long getBeforeTomorrowTime() {
        // Uses the device's default time zone, not the GMT+8 used by getScheduleTime.
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date());
        long currentTime = instance.getTimeInMillis();
        instance.add(Calendar.DAY_OF_MONTH, 1);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, so they cancel out in the subtraction. At 22:30:15.400 the
        // target is 00:00:00.400 the next day, and the result is 1 h 29 min 45 s = 5385000 ms.
        return instance.getTimeInMillis() - currentTime;
    }

}
