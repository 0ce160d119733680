/*
 * Reads NFC ids from a serial stream that the caller passes in through the binder, and broadcasts
 * them inside this app's package. startGetNfcId stores the stream and a 64-byte buffer, then
 * schedules ReadRunnable every 500 ms on one thread. Each run reads once and broadcasts only when
 * exactly 10 bytes arrive. onDestroy stops the thread and closes the stream.
 */
package cn.dormenix.deviceutils.nfc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * WSJ-2.0设备Nfc处理服务
 * 使用方式：
 * 1.复制本类到你的APP当中
 * 2.注册本Service
 * 3.在绑定Service的返回IBinder中的ServiceConnection中回调中，增加以下代码：
 *      Wsj2NfcService.Wsj2NfcBinder wsj2NfcBinder = (Wsj2NfcService.Wsj2NfcBinder) service;
 *      wsj2NfcBinder.startGetNfcId(getInputStream()); //此处的输入流通过 Wsj2SerialPortUtil 的 getSerialPort() 获取
 * 4.启动本Service。可以在AppActivity的onCreate()中启动。如： bindService(new Intent(this, Wsj2NfcService.class), serviceConnection, BIND_AUTO_CREATE);
 * 5.在需要接受nfc广播的Activity中使用动态广播，如下：
 *      mReceiver = new DeviceNfcReceiver();
 *      IntentFilter intentFilter = new IntentFilter();
 *      intentFilter.addAction(Nfc.NFC_ACTION);
 *      registerReceiver(mReceiver, intentFilter);
 *      private class DeviceNfcReceiver extends BroadcastReceiver {
 *          @Override
 *          public void onReceive(Context context, Intent intent) {
 *              if (Nfc.NFC_ACTION.equals(intent.getAction())) {
 *                  String nfcId = intent.getStringExtra(Nfc.NFC_KEY);
 *              }
 *          }
 *      }
 *
 * 注意：
 *   每隔500毫秒从串口读取一次数据，
 *   读到10个字节时，将其作为nfcId发送广播出去。
 *
 * */
public class Wsj2NfcService extends Service {
    /** 每隔多少毫秒读取一次数据 */
    private static final int PERIOD = 500;
    /** 开启多少毫秒后开始读取 */
    private static final int INITIAL_DELAY = 0;
    /** NFC卡号的长度。多了的不要，少一个都说不要 */
    private static final int IC_BUFFER_SIZE = 10;

    /** 串口读取的对象，是一个单线程池 */
    private ScheduledExecutorService executorService;
    /** 在单线程开启的读取的线程对象 */
    private ReadRunnable mReadRunnable;
    /** 串口的数据输入流 */
    private InputStream inputStream;
    /** 字节缓存数组 */
    private byte[] buffer;
    /** Nfc绑定的对象 */
    private final Wsj2NfcBinder wsj2NfcBinder = new Wsj2NfcBinder();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdownNow cancels further runs before the stream below is closed.
            executorService.shutdownNow();
            executorService = null;
        }
        // A run already under way sees this null and returns before reading.
        mReadRunnable = null;
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return wsj2NfcBinder;
    }

    public class Wsj2NfcBinder extends Binder {
        /** 开始读取nfcID */
        public void startGetNfcId(InputStream inputStream) {
            //copy data
            Wsj2NfcService.this.inputStream = inputStream;
            // Reads of up to 64 bytes fit, but only a 10-byte read is used. An id split across two
            // reads, such as 6 bytes then 4, is dropped.
            Wsj2NfcService.this.buffer = new byte[64];
            //start thread to read nfc
            if (executorService == null) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            }
            if (mReadRunnable == null) {
                mReadRunnable = new ReadRunnable();
            }
            // Each call adds another fixed-rate schedule of the same runnable, and all schedules
            // share the one thread, stream and buffer.
            executorService.scheduleAtFixedRate(mReadRunnable, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    private class ReadRunnable implements Runnable {
        @Override
        public void run() {
            // Every exception is swallowed, so a failed read does not end the fixed-rate schedule.
            try {
                if (mReadRunnable == null) {
                    return;
                }
                if (inputStream == null) {
                    return;
                }
                int size = inputStream.read(buffer);
                if(size == IC_BUFFER_SIZE){
                    // The bytes are decoded with the platform default charset.
                    String nfcId = new String(buffer, 0, size);
                    Intent intent = new Intent(Nfc.NFC_ACTION);
                    // setPackage limits delivery to receivers in this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra(Nfc.NFC_KEY, nfcId);
                    sendBroadcast(intent);
                }
            } catch (Exception ignore) {

            }
        }
    }

}
