/*
 * Finds the device's current IPv4 address and hands it to an AboutView, or hands null when no
 * address is found. readIpAddress first checks the active network. On a mobile connection it scans
 * the network interfaces for the first non-loopback IPv4 address. On Wi-Fi it takes the Wi-Fi
 * manager's int address and formats it with intIP2StringIP. Any other case reports null, each path
 * reports at most once, and nothing is reported while aboutView is null.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dormenix.doorscontroller.ui.activity.view.AboutView;
import com.dormenix.parameter.util.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AboutPresenter {

    private AboutView aboutView;
    private Context context;

    /**
     * The view may be null, so each report in readIpAddress checks it first.
     */
    public AboutPresenter(Context context, AboutView aboutView) {
        this.context = context;
        this.aboutView = aboutView;
    }

    @SuppressWarnings("deprecation")
    public void readIpAddress() {
        // Use ApplicationContext instead of an Activity
        if (context instanceof Activity) {
            // The field itself is replaced, so later calls also use the application context.
            context = context.getApplicationContext();
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, null is reported and the method
        // stops before reading the network type.
        if (networkInfo == null || !networkInfo.isConnected()) {
            LogUtil.d(AboutPresenter.class, "network disconnect");
            if (aboutView != null) {
                aboutView.readIpAddressResult(null);
            }
            return;
        }

        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            // 移动网络
            try {
                // Returns on the first non-loopback IPv4 address in interface order. If none is
                // found, or listing the interfaces throws SocketException, control falls through
                // to the null report at the end.
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            String address = inetAddress.getHostAddress();
                            LogUtil.d(AboutPresenter.class, "read TYPE_MOBILE address:" + address);
                            if (aboutView != null) {
                                aboutView.readIpAddressResult(address);
                            }
                            return;
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
                String exString = ex.toString();
                LogUtil.i(AboutPresenter.class, "get network ip Exception:" + exString);
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            // wifi网络
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // WifiInfo gives the address as an int with the first octet in the low byte, so it is
            // formatted one byte at a time.
            String address = intIP2StringIP(wifiInfo.getIpAddress());
            LogUtil.d(AboutPresenter.class, "read TYPE_WIFI address:" + address);
            if (aboutView != null) {
                aboutView.readIpAddressResult(address);
            }
            return;
        }

        // Reached for network types other than mobile and Wi-Fi, and for mobile connections where
        // no address was found.
        LogUtil.d(AboutPresenter.class, "network disconnect");
        if (aboutView != null) {
            aboutView.readIpAddressResult(null);
        }
    }

    // 将得到的int类型的IP转换为String类型
    private String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
