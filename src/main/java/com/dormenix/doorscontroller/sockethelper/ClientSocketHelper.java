/*
 * Keeps a TCP client connection to a server at a given IP and SERVER_PORT, with reading, sending,
 * a heartbeat and automatic reconnection. postConnectToServer stores the address, re-enables
 * reading and reconnecting, and then starts a connect thread and a polling read loop on the
 * DExecutor pool. A successful connect sends a greeting, shows a toast and starts a 5-second
 * heartbeat. A failed connect or a failed heartbeat write calls releaseSocket, which closes
 * everything and, while isReConnect is true, schedules initSocket again after 5 seconds. clear
 * stops both reading and reconnecting.
 */
package com.dormenix.doorscontroller.sockethelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.duke.baselib.DExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class ClientSocketHelper extends SocketBase {
    /**
     * The read loop runs only while this is false; clear sets it, and postConnectToServer resets
     * it.
     */
    private boolean isQuitReadMessage;
    private String serverIP;
    private Context context;

    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * When true, releaseSocket schedules a new connect attempt; clear sets it false before
     * releasing, so no retry is posted.
     */
    private boolean isReConnect = true;

    int count = 0;
    /**
     * Created eagerly, but releaseSocket cancels it and nulls it, and sendBeatData then creates a
     * fresh one, because a cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private TimerTask task;

    public ClientSocketHelper(Context context, SocketBase.OnReceiveListener onReceiveListener) {
        super(onReceiveListener);
        this.context = context;
    }

    @Override
    public void clear() {
        super.clear();
        isQuitReadMessage = true;
        IOHelper.closeInputStream(inputStream);
        count = 0;
        isReConnect=false;
        releaseSocket();
    }

    /**
     * 连接服务器
     */
    public void postConnectToServer(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        serverIP = ip;
        // a helper cleared for a new pick-up address reads and reconnects again
        isQuitReadMessage = false;
        isReConnect = true;
        initSocket();
        DExecutor.Companion.get().execute(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this helper, so that
     * thread must have one, and reconnect attempts run initSocket there.
     */
    private Handler reConnectHandler = new Handler();
    private Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            initSocket();
        }
    };

    private Thread connectThread;

    public void initSocket() {
        // Requiring both to be null allows only one connect attempt at a time; releaseSocket nulls
        // both so a later attempt can proceed.
        if (socket == null && connectThread == null) {
            //第一次连接，重置断连计数
            count = 0;
            connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    socket = new Socket();
                    try {
                        // Waits at most 5000 ms for the connect, and a timeout takes the
                        // SocketTimeoutException branch.
                        socket.connect(new InetSocketAddress(serverIP, SERVER_PORT), 5000);
                        if (socket.isConnected()) {
                            inputStream = socket.getInputStream();
                            outputStream = socket.getOutputStream();
                            // The greeting uses type -1, while the heartbeat uses type 0.
                            String txt = "{type:-1,msgData:连接到服务端=" + PHONE_INFO + "}";
                            IOHelper.writeText(outputStream, txt);
                            toastMsg("设备已连接到智能接送系统");
                            sendBeatData();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Every failure branch ends in releaseSocket, so any connect error leads
                        // to a retry 5 seconds later unless clear has turned reconnecting off.
                        if (e instanceof SocketTimeoutException) {
                            toastMsg("连接超时，正在重连");
                            Log.d("客户端LOGO", "连接超时，正在重连");
                            releaseSocket();
                        } else if (e instanceof UnknownHostException) {
                            toastMsg("该IP地址不存在，请检查后重试");
                            Log.d("客户端LOGO", "该地址不存在，请检查");
                            releaseSocket();
                        } else if (e instanceof ConnectException) {
                            toastMsg("连接异常或被拒绝，请检查后重试");
                            Log.d("客户端LOGO", "连接异常或被拒绝，请检查");
                            releaseSocket();
                        } else {
                            releaseSocket();
                        }
                    }
                }
            });
            connectThread.start();
        }
    }

    /**
     * 不停的读取 message
     */
    private void receive() {
        String msg;
        // Polls once a second. Exceptions from a read are printed and the loop continues until
        // isQuitReadMessage is set.
        while (!isQuitReadMessage) {
            try {
                Thread.sleep(1000);
                msg = IOHelper.readText(inputStream);
                if (TextUtils.isEmpty(msg)) {
                    continue;
                }
                postToUI(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息
     */
    public void send(String text) {
        // This check runs on the caller's thread; the task below reads outputStream again because
        // releaseSocket may null it before the write runs.
        if (socket == null || !socket.isConnected() || outputStream == null) {
            Log.d("客户端LOGO", "socket连接错误,请重试");
            return;
        }
        DExecutor.Companion.get().execute(new Runnable() {
            @Override
            public void run() {
                OutputStream out = outputStream;
                if (null == out)
                    return;
                try {
                    IOHelper.writeText(out, text);
                    Log.d("客户端LOGO", "发送数据到服务器：：：" + text);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Bound to the main Looper so that toasts requested from the connect thread are shown on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private void sendBeatData() {
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        String txt = "{type:0,msgData:123456}";
                        IOHelper.writeText(outputStream, txt);
                        Log.d("客户端LOGO", txt);
                    } catch (Exception e) {
                        Log.d("客户端LOGO", "连接断开，正在重连");
                        releaseSocket();
                        e.printStackTrace();
                    }
                }
            };
        }
        // Starts at once and repeats every 5000 ms, writing to whatever outputStream currently
        // holds.
        timer.schedule(task, 0, 1000 * 5);
    }

    /**
     * 释放Socket
     */
    private void releaseSocket() {
        // The heartbeat is stopped before the streams close, so it cannot write to a stream that
        // is being closed.
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }

        // Closing a Java socket also closes its input stream, which is why inputStream is not
        // closed separately here.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // 关闭失败时忽略
            }
            socket = null;
        }
        if (connectThread != null) {
            connectThread = null;
        }

        // Any pending retry is removed first, so at most one reconnect is queued however often
        // this runs.
        reConnectHandler.removeCallbacks(reConnectRunnable);
        if (isReConnect) {
            reConnectHandler.postDelayed(reConnectRunnable, 5000L);
        }
    }

    private void toastMsg(final String msg) {
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
