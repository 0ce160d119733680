/*
 * Collects device identifiers as plain strings: a summary of Build properties, the MAC address of
 * eth1 or wlan0, the Android ID, a serial number, and the current IPv4 address. The methods are
 * independent, keep no state, and only some of them need a Context. Most failures end in an empty
 * string or a printed stack trace rather than a thrown exception.
 */
package com.velvotec.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.Log

import java.lang.reflect.Method
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration

object DeviceUtils {
    /**
     * 获得设备硬件标识
     * @return
     */
    fun getOthersInfo(): String {
        // Every field is written as "label:value;", separator included, so the result always ends
        // with ";".
        val SEPARATOR = ";"
        // 主板
        var info = "主板:" + Build.BOARD + SEPARATOR
        // 系统定制商
        info += "设备品牌:" + Build.BRAND + SEPARATOR
        // cpu指令集
        info += "处理器ABI:" + Build.CPU_ABI + SEPARATOR
        // 设置硬件名称
        info += "设备:" + Build.DEVICE + SEPARATOR
        // 硬件制造商
        info += "设备制造商:" + Build.MANUFACTURER + SEPARATOR
        // 设备版本号-公版的
        info += "设备代号:" + Build.MODEL + SEPARATOR
        // 整个产品的名称
        info += "设备正式名称:" + Build.PRODUCT + SEPARATOR

        return info
    }

    @SuppressLint("HardwareIds", "MissingPermission")
    fun getLocalMac(context: Context): String {
        var macSerial = ""

        val buf = StringBuffer()
        try {
            // eth1 is tried before wlan0. If neither interface exists, the method returns the
            // empty string.
            var networkInterface = NetworkInterface.getByName("eth1")
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0")
            }
            if (networkInterface == null) {
                return macSerial
            }
            val addr = networkInterface.getHardwareAddress()
            for (b in addr) {
                // Each byte becomes two uppercase hex digits and a colon. For example, byte 10
                // gives "0A:", so six bytes give six pairs.
                buf.append(String.format("%02X:", b)) //十六进制
            }
            // Removes the trailing colon, turning "0A:1B:" into "0A:1B".
            if (buf.length > 0) {
                buf.deleteCharAt(buf.length - 1)
            }
            macSerial = buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
            macSerial = ""
        }
        return macSerial
    }

    /**
     * 获取AndroidId
     * @param context
     * @return
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String {
        return Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }


    @SuppressLint("HardwareIds")
    fun getDeviceSn(): String {
        var  sn =  Build.SERIAL
        // When Build.SERIAL is empty or "unknown", the ro.serialno system property is read through
        // reflection on SystemProperties.get. If that lookup throws, the exception is printed and
        // sn keeps its earlier value.
        if (sn.isNullOrEmpty() || sn.equals("unknown")){
            var c: Class<*>? = null
            try {
                c = Class.forName("android.os.SystemProperties")
                val get: Method = c.getMethod("get", String::class.java)
                // SystemProperties.get is static, so the receiver passed to invoke does not
                // matter. Colons are then stripped, so "AB:12" becomes "AB12".
                sn = get.invoke(c, "ro.serialno") as String
                if (!sn.isNullOrEmpty()){
                    sn = sn?.replace(":","")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return sn
    }


    fun getIpAddress(context: Context): String {
        var ip = ""
        val connectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Only connected mobile or Wi-Fi networks give an address. With no network, or any other
        // network type, the method falls through and returns the empty string.
        if (networkInfo != null && networkInfo.isConnected) {
            val type = networkInfo.type
            if (type == ConnectivityManager.TYPE_MOBILE) { // 3G 数据流量
                // 直接使用本地局域网地址获取
                try {
                    // On mobile data, every interface is walked and the first non-loopback IPv4
                    // address is returned. If none is found, control falls through to the empty
                    // result.
                    val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                    while (en.hasMoreElements()) {
                        val nif: NetworkInterface = en.nextElement()
                        val enumIpAddress: Enumeration<InetAddress> = nif.getInetAddresses()
                        while (enumIpAddress.hasMoreElements()) {
                            val mInetAddress: InetAddress = enumIpAddress.nextElement()
                            if (!mInetAddress.isLoopbackAddress
                                && mInetAddress is Inet4Address
                            ) {
                                ip = mInetAddress.hostAddress
                                Log.i(
                                    "DeviceUtils",
                                    "read TYPE_MOBILE address:$ip"
                                )
                                return ip
                            }
                        }
                    }
                } catch (e: SocketException) {
                    e.printStackTrace()
                    Log.i("DeviceUtils", "get network ip Exception:$e")
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                val wifiManager = context
                    .getSystemService(Context.WIFI_SERVICE) as WifiManager
                val wifiInfo = wifiManager.connectionInfo
                val ipAddress = wifiInfo.ipAddress
                // WifiInfo reports the address as an int with the first octet in the lowest byte,
                // which intIP2StringIP unpacks.
                ip = intIP2StringIP(ipAddress)
                Log.i("DeviceUtils", "read TYPE_WIFI address:$ip")
                return ip
            }
        }
        Log.i("DeviceUtils", "network disconnect")
        return ip
    }

    private fun intIP2StringIP(ip: Int): String {
        return (ip and 0xFF).toString() + "." +
        (ip shr 8 and 0xFF) + "." +
        (ip shr 16 and 0xFF) + "." +
        (ip shr 24 and 0xFF)
    }
}
