/*
 * Control for TB devices, reached through an eagerly built singleton. Restart tries two reboot
 * commands in turn. Each bar method picks one of two distinct broadcast actions and adds no
 * extras.
 */
package cn.dormenix.deviceutils.hardware;

import android.content.Context;
import android.content.Intent;

import com.dormenix.parameter.util.LogUtil;

/**
 * TB 设备相关的硬件操作
 */

public class DeviceTbControl implements GeneralDeviceControl {

    private static final DeviceTbControl deviceTbControl = new DeviceTbControl();

    public static DeviceTbControl getInstance() {
        return deviceTbControl;
    }

    @Override
    public void reStart() {
        LogUtil.i("DeviceTbControl", "开始重启...");
        // The first attempt goes through su; any exception is printed, and the plain reboot below
        // still runs.
        try {
            Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second attempt runs without su, whether or not the first one threw; it only has an
        // effect if the device is still up.
        try {
            Process proc = Runtime.getRuntime().exec("reboot");
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideNavigationBar(Context context, boolean hideNavigationBar) {
        Intent intent;
        // The action string itself carries the hide/show choice, not an extra as on the B5 device.
        if (hideNavigationBar) {
            intent = new Intent(BarBroadcast.BROADCAST_HIDE_NAVIGATIONBAR);
            LogUtil.i("DeviceTbControl", "隐藏导航栏");
        } else {
            intent = new Intent(BarBroadcast.BROADCAST_SHOW_NAVIGATIONBAR);
            LogUtil.i("DeviceTbControl", "显示导航栏");
        }

        context.sendBroadcast(intent);
    }

    @Override
    public void hideStatusBar(Context context, boolean hideStatusBar) {
        Intent intent;
        if (hideStatusBar) {
            intent = new Intent(BarBroadcast.BROADCAST_BAN_STATUSBAR);
            LogUtil.i("DeviceTbControl", "隐藏状态栏");
        } else {
            intent = new Intent(BarBroadcast.BROADCAST_ALLOW_STATUSBAR);
            LogUtil.i("DeviceTbControl", "显示状态栏");
        }

        context.sendBroadcast(intent);
    }
}
