/*
 * Reads GPIO 0 through XHApiManager every 500 ms on a background thread and turns each value into
 * a Handler message whose code is that value. The handler broadcasts a 0 or 1 under
 * Infrared.INFRARED_ACTION on every poll and logs only when the value changes, which it tracks in
 * curGpio. Any other value counts as a hardware mismatch: the first one also shows a short toast,
 * and later ones only log. onCreate builds the manager and starts polling, and onDestroy stops it.
 */
package cn.dormenix.deviceutils.infrared;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.dormenix.deviceutils.R;

import com.android.xhapimanager.XHApiManager;
import com.dormenix.parameter.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 文思嘉红外服务
 */
public class WsjInfraredService extends Service {

    /**
     * The constant TAG.
     */
    private static final String TAG = "WsjInfraredService";

    /**
     * The constant INITIAL_DELAY.
     */
    private static final int INITIAL_DELAY = 0;

    /**
     * The constant PERIOD.
     */
    private static final int PERIOD = 500;

    /**
     * The Executor service.
     */
    private ScheduledExecutorService executorService;

    /**
     * The M xh api manager.
     */
    private XHApiManager xhApiManager;

    /**
     * The Has uploaded.
     */
    private boolean hasUploaded = false;

    /**
     * The Cur gpio.
     */
    private int curGpio = -1;

    /**
     * The M handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // A broadcast goes out on every poll, so receivers get about two intents a second even
            // when the value holds steady. curGpio limits logging to changes, for example from -1
            // to 0 on the first read.
            switch (msg.what) {
                case 0://未触发红外
                    if (curGpio != 0) {
                        LogUtil.i(WsjInfraredService.class, "[device]：未触发红外", false);
                        curGpio = 0;
                    }
                    Intent intent = new Intent(Infrared.INFRARED_ACTION);
                    intent.putExtra(Infrared.INFRARED_KEY, 0);
                    sendBroadcast(intent);
                    break;
                case 1://触发红外
                    if (curGpio != 1) {
                        LogUtil.i(WsjInfraredService.class, "[device]：触发红外", false);
                        curGpio = 1;
                    }
                    intent = new Intent(Infrared.INFRARED_ACTION);
                    intent.putExtra(Infrared.INFRARED_KEY, 1);
                    sendBroadcast(intent);
                    break;
                default:
                    // hasUploaded stays true for the life of this instance, so the toast appears
                    // at most once. A device that always returns 2, for example, shows one toast
                    // and then logs once per poll.
                    if (!hasUploaded) {
                        hasUploaded = true;
                        //记录设备错误日志并上传
                        LogUtil.e(WsjInfraredService.class, "[device]：红外服务和当前硬件设备不匹配！");
                        // The toast is shown from the handler and not from the polling thread,
                        // because a toast needs a thread with a looper.
                        Toast.makeText(getApplicationContext(), R.string.infrared_not_support, Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.e(WsjInfraredService.class, "[device]：红外服务和当前硬件设备不匹配！", false, false);
                    }

                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling, so a stopped service sends no more broadcasts.
        executorService.shutdownNow();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager must exist before scheduling, because the first poll runs at once with
        // INITIAL_DELAY 0.
        xhApiManager = new XHApiManager();
        executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {//0:未触发 1:触发 其他:设备不匹配
                // The value read from GPIO index 0 is passed unchanged as msg.what, so any code
                // other than 0 or 1 lands in the default case.
                int port = xhApiManager.XHReadGpioValue(0);
                Message message = mHandler.obtainMessage(port);
                mHandler.sendMessage(message);
            }
        }, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed. The
        // new instance starts with curGpio at -1 and hasUploaded false, so it may show the toast
        // again.
        return START_STICKY;
    }
}
