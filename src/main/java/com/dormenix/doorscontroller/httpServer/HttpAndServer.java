/*
 * Owns a single AndServer web server on port 8080 with a ten-second timeout. initServer records
 * the Wi-Fi IPv4 address and builds the server. startServer and stopServer toggle it, and
 * getServerIpPort reports "ip:port" while it runs. initServer must run before the other three
 * methods, because they all dereference mServer. On startup it shows a toast and sends the address
 * through BlueToothUtil.
 */
package com.dormenix.doorscontroller.httpServer;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import com.dormenix.doorscontroller.blueToothHelper.BlueToothUtil;
import com.dormenix.edus.base.utils.ToastUtils;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.util.concurrent.TimeUnit;

public class HttpAndServer {
    private static final HttpAndServer instance = new HttpAndServer();
    private Context context;
    private Server mServer;
    private String TAG = "HttpAndServer";
    private String ip;
    private int port = 8080;

    public static HttpAndServer getInstance() {
        return instance;
    }


    /**
     * 初始化server
     *
     * @param context used only if no context has been set yet
     */
    public void initServer(final Context context) {
        // Only the first context is kept; later calls reuse it and ignore their argument.
        if (this.context == null) {
            this.context = context;
        }
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        ip = Formatter.formatIpAddress(ipAddress);

        // Each call builds a new server and replaces the previous reference, which is not stopped
        // here.
        mServer = AndServer.webServer(this.context)
                .port(port)
                .timeout(10, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        Log.d(TAG, "当前ip是:" + ip);
                        Log.d(TAG, "andserver启动了");
                        ToastUtils.showLongToast("http服务启动成功");
                        // Sends whatever getServerIpPort returns, which is "" whenever isRunning
                        // reports false at this moment.
                        String httpIpPort = getServerIpPort();
                        BlueToothUtil.getInstance().sendHttpServerData(httpIpPort);
                    }

                    @Override
                    public void onStopped() {
                        Log.d(TAG, "andserver停止了");
                        ToastUtils.showLongToast("http服务已停止");
                    }


                    @Override
                    public void onException(Exception e) {
                    }
                }).build();
    }

    public void startServer() {
        // A call while the server is already running does nothing.
        if (!mServer.isRunning()) {
            mServer.startup();
            return;
        }
    }

    public void stopServer() {
        if (mServer.isRunning()) {
            mServer.shutdown();
        } else {
            Log.w(TAG, "The server has not started yet.");
        }
    }

    public String getServerIpPort() {
        String content = "";
        if (mServer.isRunning()) {
            content = ip + ":" + port;
        }
        return content;
    }


}
