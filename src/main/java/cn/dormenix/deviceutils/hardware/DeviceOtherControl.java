/*
 * Fallback control for devices without bar support. Restart asks su to run reboot through its -c
 * option and waits for it. The two bar methods only write a log line and change nothing.
 * Exceptions from restart are printed and swallowed.
 */
package cn.dormenix.deviceutils.hardware;

import android.content.Context;

import com.dormenix.parameter.util.LogUtil;

/**
 * 该类负责处理其他设备，暂时不支持的硬件操作
 */

public class DeviceOtherControl implements GeneralDeviceControl {

    private static final DeviceOtherControl deviceOtherControl = new DeviceOtherControl();

    public static DeviceOtherControl getInstance() {
        return deviceOtherControl;
    }

    @Override
    public void reStart() {

        try {
            LogUtil.i("DeviceOtherControl", "设备重启...");
            Process proc = Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
            // Blocks the calling thread until su exits.
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideNavigationBar(Context context, boolean hideNavigationBar) {
        LogUtil.i("DeviceOtherControl", "当前设备暂时不支持操作导航栏");
    }

    @Override
    public void hideStatusBar(Context context, boolean hideStatusBar) {
        LogUtil.i("DeviceOtherControl", "当前设备暂时不支持操作状态栏");
    }
}
