/*
 * Receives alarm broadcasts and restarts the device through SystemUtils when the action is the
 * reboot action that AlarmDeviceUtils schedules.
 */
package com.dormenix.edus.device.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormenix.edus.device.util.AlarmDeviceUtils;
import com.dormenix.edus.device.util.SystemUtils;
import com.dormenix.parameter.util.LogUtil;

public class DeviceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(DeviceAlarmReceiver.class,"DeviceAlarmReceiver do action = " + action);
        // Only the reboot action does anything; any other action is logged above and then ignored.
        switch (action) {
            case AlarmDeviceUtils.RECEIVE_ACTION_REBOOT:
                SystemUtils.restart();
                break;
        }
    }
}
