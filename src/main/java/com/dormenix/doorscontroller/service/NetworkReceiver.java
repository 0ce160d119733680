/*
 * Reacts to connectivity broadcasts by asking ConnectivityManager for the active network. It
 * records in the static Constants.isNetWorkEnable flag whether that network is both connected and
 * available, and logs the outcome.
 */
package com.dormenix.doorscontroller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.parameter.util.LogUtil;

/**
 * 检测网络连接情况的广播接收器
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getActiveNetworkInfo();
        // A null active network means no network at all. A network that exists but is not both
        // connected and available is treated the same way, and both cases clear the flag.
        if (networkInfo != null) { // 有网络连接
            if (networkInfo.isConnected() && networkInfo.isAvailable()) {
                LogUtil.i(NetworkReceiver.class,"连接上网络 ");
                Constants.isNetWorkEnable = true;
                // The type check only changes what is logged; a connected network of any other
                // type still sets the flag true.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LogUtil.i(NetworkReceiver.class,"已连接wifi ");
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LogUtil.i(NetworkReceiver.class,"已连接移动网 ");
                }
            } else {  //  当前网络不可用
                Constants.isNetWorkEnable = false;
                LogUtil.i(NetworkReceiver.class,"当前网络不可用，请确保你已经打开网络 ");
            }
        } else {// 检查没有网络的情况
            Constants.isNetWorkEnable = false;
            LogUtil.i(NetworkReceiver.class,"当前没有网络连接，请确保你已经打开网络 ");
        }
    }
}
