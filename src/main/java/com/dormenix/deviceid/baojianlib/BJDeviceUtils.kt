/*
 * Drives door relay, lights, navigation bar and system actions without returning anything to
 * callers. Relay and light commands go as intents to SerialPortServiceQDB, the navigation bar is
 * toggled by a broadcast, and reboot or camera restart run as root shell commands. Shell failures
 * are only printed.
 */
package com.dormenix.deviceid.baojianlib

import android.content.Context
import android.content.Intent

import com.common.bket.api.resources.Resources
import com.common.bket.api.service.SerialPortServiceQDB
import com.dormenix.parameter.util.LogUtil

import java.io.DataOutputStream
import java.io.IOException

object BJDeviceUtils {
    /**
     * 开门
     */
    fun openDoor(context: Context) {
        // Open and close share one relay action and differ only in the intpowerStatus extra: 1
        // here, 0 in closeDoor.
        val serialPortIntent = Intent(context, SerialPortServiceQDB::class.java)
        serialPortIntent.setAction(Resources.action_system_to_drive_setRelayPower)
        val intpowerStatus = 1
        serialPortIntent.putExtra("intpowerStatus", intpowerStatus)
        context.startService(serialPortIntent)
    }
    /**
     * 关门
     */
    fun closeDoor(context: Context) {
        val serialPortIntent = Intent(context, SerialPortServiceQDB::class.java)
        serialPortIntent.setAction(Resources.action_system_to_drive_setRelayPower)
        val intpowerStatus = 0
        serialPortIntent.putExtra("intpowerStatus", intpowerStatus)
        context.startService(serialPortIntent)
    }

    /**
     * 开启灯光
     */
    fun openLed(context: Context) {
        // Lights use a separate action per state and carry no extras.
        val serialPortIntent = Intent(context, SerialPortServiceQDB::class.java)
        serialPortIntent.setAction(Resources.action_system_to_drive_openLed)
        context.startService(serialPortIntent)
    }
    /**
     * 关闭灯光
     */
    fun closeLed(context: Context) {
        val serialPortIntent = Intent(context, SerialPortServiceQDB::class.java)
        serialPortIntent.setAction(Resources.action_system_to_drive_closeLed)
        context.startService(serialPortIntent)
    }
    /**
     * 隐藏导航栏
     *
     * @param hide
     */
    fun hideNavigationBar(context: Context, hide: Boolean) {
        // The dispaly extra is 0 to hide and 1 to show; the intent goes out as a plain broadcast
        // with no target component.
        val navBar = Intent("com.navibardisplay")
        if (hide) {
            navBar.putExtra("dispaly", 0)
            LogUtil.i("DeviceB5Control", "隐藏导航栏")
        } else {
            navBar.putExtra("dispaly", 1)
            LogUtil.i("DeviceB5Control", "显示导航栏")
        }
        context.sendBroadcast(navBar)
    }

    /**
     * 重启
     */
    fun reboot() {
        cmd("reboot")
    }

    /*
  * 重启摄像头
  * */
    fun restartCamera() {
        LogUtil.i("BJDeviceUtils", "exec kill -9 $(pidof cameraserver) start")
        // The backslash stops Kotlin templating, so the shell itself expands $(pidof cameraserver)
        // into the process id passed to kill.
        cmd("kill -9 \$(pidof cameraserver)")
        LogUtil.i("BJDeviceUtils", "exec kill -9 $(pidof cameraserver) end")
    }

    /**
     * 执行
     */
    private fun cmd(cmd: String) {
        // Starts su, writes the command and then exit so the shell ends, and blocks the calling
        // thread in waitFor until it does. IO and interrupt errors are printed and swallowed, so
        // callers cannot tell whether the command ran.
        var process: Process? = null
        var dataOutputStream: DataOutputStream? = null
        try {
            process = Runtime.getRuntime().exec("su")
            dataOutputStream = DataOutputStream(process!!.getOutputStream())
            dataOutputStream.writeBytes(cmd + "\n")
            dataOutputStream.writeBytes("exit\n")
            dataOutputStream.flush()
            process!!.waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            // This cleanup runs after success or failure: the stream is closed first, then the
            // process is destroyed.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            if (process != null) {
                process!!.destroy()
            }
        }
    }
}
