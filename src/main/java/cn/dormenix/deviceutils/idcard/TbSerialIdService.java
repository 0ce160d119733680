/*
 * Started service that polls a serial identity/IC card reader every 50 ms and broadcasts each
 * newly seen card to its own package. onCreate builds the executor, onStartCommand opens the
 * reader once and schedules one ReadRunnable, and onDestroy tears both down. The reader field
 * doubles as the "already running" flag. Identity cards go out under ID_CARD_ACTION with the full
 * IdentityMsg, IC cards under a separate NFC action with a converted number string, and each new
 * card also plays a sound.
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
import java.util.concurrent.TimeUnit;

/**
 * TB 串口身份证服务
 */

public class TbSerialIdService extends Service {
    private static final String TAG = "TbSerialIdService";

    private ScheduledExecutorService executorService;

    private T2OReader t2oReader;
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

        // A reader is opened only when none is open; a successful open schedules the poller on the
        // executor.
        if (t2oReader != null) {
            // Every path returns START_STICKY, so the system recreates the service after killing
            // it.
            return START_STICKY;
        }
        t2oReader = new T2OReader();
        boolean isOpenReader = t2oReader.openReader();
        if (isOpenReader) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadScheduledExecutor();
            }
            executorService.scheduleAtFixedRate(new ReadRunnable(), INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
        } else {
            // Clearing the field after a failed open lets the next start command try again.
            t2oReader = null;
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");

        // Polling stops first, then the reader is closed and the fields are nulled, so a later
        // start opens new ones.
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }

        if (t2oReader != null) {
            t2oReader.closeReader();
            t2oReader = null;
        }
    }

    /**
     * Remembers the last identity number and IC card seen, so a card left on the reader is
     * announced once. Each failure callback clears its value, so the same card read again after a
     * failed poll is announced anew. Example: reads A, A, fail, A give broadcasts on the first and
     * fourth poll only.
     */
    private class ReadRunnable implements Runnable {
        /**
         * This state lives in the instance, so a fresh ReadRunnable scheduled after a restart
         * announces the card on the reader again.
         */
        private String currentIc;
        private String currentId;

        @Override
        public void run() {
            t2oReader.checkID_IC(false, new ReadCallBack() {
                @Override
                public void checkIDSuccess(IdentityMsg identityMsg) {
                    if (identityMsg != null) {
                        String idCard = identityMsg.getNo();
                        if (!TextUtils.equals(currentId, idCard)) {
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
                    if (!TextUtils.equals(currentIc, icCard)) {
                        DeviceUtils.getInstance().playSound();
                        currentIc = icCard;

                        // The number is converted from the reader's hex string before sending; the
                        // raw value is kept only for comparison.
                        String realCard = TbNfcUtils.hexToLongStringAddTenZero(icCard);

                        Intent intent = new Intent("cn.dormenix.device.NFC");
                        intent.setPackage(getPackageName());
                        intent.putExtra("Nfc", realCard);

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
