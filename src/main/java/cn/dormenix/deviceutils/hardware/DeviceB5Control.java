/*
 * Hardware control for the B5 device behind the GeneralDeviceControl interface, reached through an
 * eagerly built singleton. Restart starts a root shell and feeds it commands. Both bar methods
 * send one broadcast on the shared SYSTEM_UI action, whose extra carries 0 to hide and 1 to show.
 * Errors during restart are printed and never thrown to the caller.
 */
package cn.dormenix.deviceutils.hardware;

import android.content.Context;
import android.content.Intent;

import com.dormenix.parameter.util.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * B5 设备相关硬件操作
 */

public class DeviceB5Control implements GeneralDeviceControl {

    private static final DeviceB5Control deviceB5Control = new DeviceB5Control();

    public static DeviceB5Control getInstance() {
        return deviceB5Control;
    }

    @Override
    public void reStart() {
        Process proc = null;
        DataOutputStream os = null;
        try {
            LogUtil.i(DeviceB5Control.class, "设备重启...");
            String cmd = "reboot";
            // The command goes to the su process's standard input rather than as an argument. The
            // trailing exit ends the shell, so waitFor can return if reboot does not take the
            // device down.
            proc = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(proc.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            proc.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, and releases each handle only if it was created
            // before the failure.
            try {
                if (os != null) {
                    os.close();
                }
                if (proc != null) {
                    proc.destroy();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void hideNavigationBar(Context context, boolean hideNavigationBar) {
        Intent intent = new Intent(BarBroadcast.BROADCAST_INTENT);
        if (hideNavigationBar) {
            intent.putExtra(BarBroadcast.BROADCAST_NAVIGATIONBAR, 0);
            LogUtil.i(DeviceB5Control.class, "隐藏导航栏");
        } else {
            intent.putExtra(BarBroadcast.BROADCAST_NAVIGATIONBAR, 1);
            LogUtil.i(DeviceB5Control.class, "显示导航栏");
        }

        context.sendBroadcast(intent);
    }

    @Override
    public void hideStatusBar(Context context, boolean hideStatusBar) {
        Intent intent = new Intent(BarBroadcast.BROADCAST_INTENT);
        if (hideStatusBar) {
            intent.putExtra(BarBroadcast.BROADCAST_STATUSBAR, 0);
            LogUtil.i(DeviceB5Control.class, "隐藏状态栏");
        } else {
            intent.putExtra(BarBroadcast.BROADCAST_STATUSBAR, 1);
            LogUtil.i(DeviceB5Control.class, "显示状态栏");

        }

        context.sendBroadcast(intent);
    }
}
