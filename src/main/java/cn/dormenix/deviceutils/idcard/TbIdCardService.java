/*
 * Bound service that polls an identity-card reader once a second and broadcasts each result to its
 * own package. A client binds, then calls startGetIdCardInfo on the returned binder. The executor
 * and IdCard fields are shared between that call, the polling thread and onDestroy, which stops
 * the poller and closes the reader. Every poll sends a broadcast: the read message when a card is
 * found, an empty IdentityMsg otherwise, so receivers see a card's absence as well as its
 * presence.
 */
package cn.dormenix.deviceutils.idcard;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;

import com.dormenix.parameter.util.LogUtil;
import com.telpo.tps550.api.fingerprint.FingerPrint;
import com.telpo.tps550.api.idcard.IdCard;
import com.telpo.tps550.api.idcard.IdentityMsg;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * TB 设备身份证读卡服务
 */

public class TbIdCardService extends Service {
    private static final String TAG = "TbIdCardService";

    /**
     * Holds the result of the current poll only; it is reset to null after each run.
     */
    private IdentityMsg info = null;
    private IdCard idCard = null;
    /**
     * Milliseconds between poll starts. At a fixed rate, a poll that overruns delays the next one
     * rather than overlapping it.
     */
    private static final int PERIOD = 1000;
    private static final int INITIAL_DELAY = 0;

    private final TbIdCardBinder tbIdCardBinder = new TbIdCardBinder();

    private ScheduledExecutorService executorService = null;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (executorService != null) {
            executorService.shutdownNow();
        }
        IdCard.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return tbIdCardBinder;
    }

    public class TbIdCardBinder extends Binder {
        /**
         * Powers the reader, waits one second, then polls on a new single-thread executor. Each
         * call replaces the previous executor and poller.
         */
        public void startGetIdCardInfo(Context context) {
            LogUtil.i(TAG, "[device]：上电");
            // 身份证上电
            FingerPrint.fingerPrintPower(1);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (executorService != null) {
                executorService.shutdownNow();
            }

            // The reader is closed before a new IdCard is made only when no matching USB device is
            // attached.
            if (!isUsb()) {
                IdCard.close();
            }
            idCard = new IdCard(context);

            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(() -> {
                // 读取身份证信息
                try {
                    info = idCard.checkIdCardOverseas(1000);

                    if (info != null) {

                        Intent intent = new Intent(IdCardInfo.ID_CARD_ACTION);
                        // Restricting the intent to this package keeps the broadcast from reaching
                        // other apps.
                        intent.setPackage(getPackageName());
                        intent.putExtra(IdCardInfo.ID_CARD_INFO_KEY, info);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);


                        // Number and name are normalised only for the log line; the broadcast
                        // carries the unmodified message.
                        String idCardNo = "";
                        String idCardName = "";
                        if (info.getNo() != null) {
                            idCardNo = info.getNo().trim().toUpperCase();
                        }
                        if (info.getName() != null) {
                            idCardName = info.getName().replace(" ", "").trim();
                        }

                        LogUtil.i(TAG, "[device]：读取到身份证信息，身份证号：" + idCardNo + "  姓名：" + idCardName);
                    } else {
                        LogUtil.i(TAG, "[device]：未读取身份证号");

                        Intent intent = new Intent(IdCardInfo.ID_CARD_ACTION);
                        intent.setPackage(getPackageName());
                        intent.putExtra(IdCardInfo.ID_CARD_INFO_KEY, new IdentityMsg());
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    info = null;

                }

            }, INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 判断当前设备是不是USB读卡器
     *
     * @return true - 是USB读卡器， false - 不是usb读卡器
     */
    private boolean isUsb() {
        // Returns true as soon as any attached device matches one of three product/vendor id
        // pairs, for example product 650 with vendor 10473. An empty device list gives false.
        UsbManager usbManager = (UsbManager) getSystemService(Service.USB_SERVICE);
        HashMap<String, UsbDevice> deviceHashMap;

        deviceHashMap = usbManager.getDeviceList();
        Collection<UsbDevice> devices = deviceHashMap.values();
        for (UsbDevice usbDevice : devices) {
            int deviceProductId = usbDevice.getProductId();
            int deviceVendorId = usbDevice.getVendorId();
            if (deviceProductId == 50010 && deviceVendorId == 1024 ||
                    deviceProductId == 22352 && deviceVendorId == 1155 ||
                    deviceProductId == 650 && deviceVendorId == 10473) {
                return true;
            }
        }

        return false;
    }
}
