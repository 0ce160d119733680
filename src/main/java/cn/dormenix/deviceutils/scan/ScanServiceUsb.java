/*
 * Polls the USB scanner held by ScanManagerUsb every 50 ms on a single thread. Each non-empty
 * result is broadcast inside this app's package with the action and key from ScanInfo.
 * ScanManagerUsb.init starts the service once the scanner opens, and usbDetached or destroyVBar
 * stop it.
 */
package cn.dormenix.deviceutils.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定星眸的USB方式的扫码器服务类。请参考ScanManagerUsb 类进行扫码器的服务开发
 */
public class ScanServiceUsb extends Service {
    private final String TAG = ScanServiceUsb.class.getSimpleName();

    /** 每隔多少毫秒读取一次数据 */
    private static final int PERIOD = 50;
    /** 开启多少毫秒后开始读取 */
    private static final int INITIAL_DELAY = 0;
    /** 扫码结果读取的对象，是一个单线程池 */
    private ScheduledExecutorService executorService;
    /** 读取任务是否已开始 */
    private boolean reading;

    @Override
    public void onCreate() {
        super.onCreate();
        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
        // Only the first start command adds a reader, which runs every 50 ms. START_STICKY asks
        // the system to recreate the service after it is killed.
        if (!reading) {
            executorService.scheduleAtFixedRate(new ReadRunnable(), INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
            reading = true;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        if (executorService != null) {
            // shutdownNow cancels the schedule, so no read is started after the service stops.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    private class ReadRunnable implements Runnable {
        @Override
        public void run() {
            // Swallowing every exception keeps the fixed-rate schedule alive, since a task that
            // throws gets no later runs.
            try {
                // getVbar is read twice. If usbDetached clears it between the reads, the second
                // call throws and the catch ends this run quietly.
                if (ScanManagerUsb.getInstance().getVbar() != null) {
                    final String result = ScanManagerUsb.getInstance().getVbar().getResultsingle();
                    if (!TextUtils.isEmpty(result)) {
                        Intent intent = new Intent(ScanInfo.SCAN_ACTION);
                        intent.setPackage(getPackageName());
                        intent.putExtra(ScanInfo.SCAN_INFO_KEY, result);
                        sendBroadcast(intent);
                    }
                }
            } catch (Exception ignore) {

            }
        }
    }
}
