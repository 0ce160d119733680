/*
 * Schedules alarms with the system AlarmManager that fire broadcasts back into this app's own
 * package. alarmReboot turns an HH:mm string into the next matching wall-clock time in GMT+8 and
 * passes it to startReceiverJob. startReceiverJob replaces any earlier alarm for the same action,
 * then sets a repeating or one-shot RTC_WAKEUP alarm. Both use the context and AlarmManager that
 * alarmReboot stores, so startReceiverJob depends on alarmReboot having run first.
 */
package com.dormenix.edus.device.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dormenix.parameter.util.LogUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 闹钟定时任务工具
 */
public class AlarmDeviceUtils {
    /**
     * Set by alarmReboot and read by startReceiverJob to build the PendingIntent; it is null until
     * alarmReboot has run.
     */
    private Context mContext;

    private AlarmManager aManager;

    /**
     * Broadcast action carried by the reboot alarm and matched in DeviceAlarmReceiver.
     */
    public static final String RECEIVE_ACTION_REBOOT = "action.request.reboot";

    private static AlarmDeviceUtils mAlarm = null;

    private AlarmDeviceUtils() {
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public static AlarmDeviceUtils getInstance() {
        if (mAlarm == null) {
            synchronized (AlarmDeviceUtils.class) {
                if (mAlarm == null) {
                    mAlarm = new AlarmDeviceUtils();
                }
            }
        }
        return mAlarm;
    }

    public void alarmReboot(Context context, String padOffTime) {
        this.mContext = context;
        aManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 24 * 60 * 60 * 1000 = 86,400,000 ms (one day), starting at the
        // next occurrence of padOffTime. An unparsable padOffTime gives a start time of 0, and then
        // no alarm is set.
        long scheduleTime = AlarmDeviceUtils.getInstance().getScheduleTime(padOffTime);
        if (scheduleTime == 0) {
            LogUtil.d(AlarmDeviceUtils.class, "alarmReboot invalid padOffTime = " + padOffTime);
            return;
        }
        startReceiverJob(scheduleTime,
                AlarmDeviceUtils.RECEIVE_ACTION_REBOOT, true, 24 * 60 * 60 * 1000);
    }


    public void startReceiverJob(Long time, String mAction, boolean interval, long intervalTime) {
        // Milliseconds until the first firing, used only in the log lines below; it is negative if
        // time is already past.
        long nextTime = time - System.currentTimeMillis();

        Intent intent = new Intent();
        intent.setAction(mAction);
        // Request code 0 and the action identify the PendingIntent, and FLAG_CANCEL_CURRENT
        // replaces an existing match, so each action keeps one pending alarm set from here.
        PendingIntent pi = PendingIntent
                .getBroadcast(mContext, 0, intent.setPackage(mContext.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Cancels any alarm already registered with an equal PendingIntent before the new one is
        // set.
        aManager.cancel(pi);

        if (interval) {
            // 多次性
            aManager.setRepeating(AlarmManager.RTC_WAKEUP, time, intervalTime, pi);
            LogUtil.d(AlarmDeviceUtils.class,
                    "setRepeating  action = " + mAction + " ,next-time = " + nextTime + " ,time="
                            + String.valueOf(time) + " ,intervalTime=" + intervalTime);
        } else {
            // 单次性
            aManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
            LogUtil.d(AlarmDeviceUtils.class,
                    "setExact  action = " + mAction + " ,next-time = " + nextTime + " ,time="
                            + String.valueOf(time) + " ,intervalTime=" + intervalTime);
        }
    }

    /**
     * 获取闹钟执行时间
     */
    public long getScheduleTime(int hour, int min) {// 执行时间,24小时的小时数,分钟数
        Calendar calendar = Calendar.getInstance();
        long systemTime = System.currentTimeMillis();
        calendar.setTimeInMillis(systemTime);
        // The zone is changed after the instant is set, so the hour and minute below are set as
        // GMT+8 time whatever the device zone is; e.g. hour 11, min 0 at 12:30 GMT+8 gives 11:00
        // tomorrow GMT+8.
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
     * 获取执行时间
     * 24时制
     *
     * @param time
     *            --HH:mm
     *            --11:00
     */
    public long getScheduleTime(String time) {// 执行时间,24小时的小时数,分钟数
        try {
            // For "11:00" the split gives 11 and 0; only a NumberFormatException is caught here,
            // and it leads to the return of 0.
            String[] split = time.split(":");
            int hour = Integer.valueOf(split[0]);
            int min = Integer.valueOf(split[1]);
            Calendar calendar = Calendar.getInstance();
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
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }


}
