/*
 * Started service that polls a USB identity/IC card reader every 50 ms and broadcasts each newly
 * seen card to its own package. Unlike the serial service, the scheduled future rather than the
 * reader field decides whether polling is active. A start command also first checks that a USB
 * reader is attached. onDestroy stops the executor, then closes the reader; ReadRunnable drops
 * repeat reads and plays a sound for each new card.
 */
package cn.dormenix.deviceutils.idcard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.dormenix.deviceutils.DeviceUtils;
import cn.dormenix.deviceutils.nfc.TbNfcUtils;

import com.dormenix.parameter.util.LogUtil;
import com.telpo.tps550.api.idcard.IdentityMsg;
import com.telpo.tps550.api.idcard.ReadCallBack;
import com.telpo.tps550.api.idcard.T2OReader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * TB USB身份证服务
 */

public class TbUsbIdService extends Service {
    private static final String TAG = "TbUsbIdService";

    private T2OReader t2OReader;
    private ScheduledExecutorService executorService;
    /**
     * Set only when polling is scheduled. It reports done once cancelled or once a run throws,
     * since an exception ends a fixed-rate task.
     */
    private ScheduledFuture<?> readFuture;

    private static final int PERIOD = 50;
    private static final int INITIAL_DELAY = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(TAG, "onCreate");

        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");

        // A live poller means the reader is already open, so a repeated start changes nothing.
        if (readFuture != null && !readFuture.isDone()) {
            return START_STICKY;
        }
        // Any earlier reader is closed before a new one is made, including one left unopened
        // because no USB reader was found or opening failed.
        if (t2OReader != null) {
            t2OReader.closeReader();
        }
        t2OReader = new T2OReader();
        // If no USB reader is reported or opening fails, nothing is scheduled and readFuture stays
        // as it was, so the next start command repeats the whole check.
        boolean isUsbIdReader = t2OReader.isUSBReader(getApplicationContext());
        if (isUsbIdReader) {
            boolean isOpenReader = t2OReader.openReader(getApplicationContext());
            if (isOpenReader) {
                // Recreated if needed; a repeated start while polling keeps the existing poller.
                if (executorService == null) {
                    executorService = Executors.newSingleThreadScheduledExecutor();
                }
                readFuture = executorService.scheduleAtFixedRate(new ReadRunnable(), INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
            }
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
        // The executor is shut down first, then the reader is closed; shutdownNow interrupts a
        // poll that is running.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        if (t2OReader != null) {
            t2OReader.closeReader();
            t2OReader = null;
        }

        super.onDestroy();
    }

    /**
     * Drops repeat reads the same way as the serial service. The last identity number and IC card
     * are kept, a failure callback clears them, and only a change plays a sound and sends a
     * broadcast. Example: reads A, A, fail, A broadcast twice.
     */
    private class ReadRunnable implements Runnable {
        private String currentId;
        private String currentIc;
        @Override
        public void run() {
            t2OReader.checkID_IC(new ReadCallBack() {
                @Override
                public void checkIDSuccess(IdentityMsg identityMsg) {
                    if (identityMsg != null) {
                        String idCard = identityMsg.getNo();
                        if (!TextUtils.equals(idCard, currentId)) {
                            DeviceUtils.getInstance().playSound();
                            currentId = idCard;

                            Intent intent = new Intent(IdCardInfo.ID_CARD_ACTION);
                            intent.setPackage(getPackageName());
                            intent.putExtra(IdCardInfo.ID_CARD_INFO_KEY, identityMsg);

                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    }
                }

                @Override
                public void checkIDfailed() {
                    currentId = null;
                }

                @Override
                public void checkICSuccess(String icCard) {
                    if (!TextUtils.equals(icCard, currentIc)) {
                        DeviceUtils.getInstance().playSound();
                        currentIc = icCard;

                        Intent intent = new Intent("cn.dormenix.device.NFC");
                        intent.setPackage(getPackageName());
                        // The NFC broadcast carries the converted number, while currentIc keeps
                        // the raw value for comparison.
                        intent.putExtra("Nfc", TbNfcUtils.hexToLongStringAddTenZero(icCard));

                        sendBroadcast(intent);
                    }
                }

                @Override
                public void checkICfailed() {
                    currentIc = null;
                }
            });
        }


    }
}
