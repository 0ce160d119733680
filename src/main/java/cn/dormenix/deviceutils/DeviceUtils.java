/*
 * Routes each hardware request to the vendor helper that matches the model, type and function
 * strings fixed at construction. Those requests cover the fill light, colour light, relay door,
 * Wiegand output, NFC/IC and ID card readers, cameras, scanners, system bars and reboot. Most
 * hardware methods act only when deviceType is "PAD" and then switch on deviceModel, so an
 * unmatched model does nothing beyond logging. Callers create the single shared instance with init
 * and later fetch it with getInstance, which throws if init has not run. Several calls depend on
 * order: startNfcService opens the WSJ2 serial stream that startNfcListener hands to the bound
 * service, startScanService records the scan type that lightOnOff and releaseScanManager read, and
 * hasUSBReader caches its first answer for every later caller.
 */
package cn.dormenix.deviceutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import android_serialport_api.SerialPort;

import zenmeren.WeiganControl;

import cn.dormenix.deviceutils.camera.CameraUtils;
import cn.dormenix.deviceutils.hardware.DeviceB5Control;
import cn.dormenix.deviceutils.hardware.DeviceOtherControl;
import cn.dormenix.deviceutils.hardware.DeviceTbControl;
import cn.dormenix.deviceutils.hardware.DeviceWsjControl;
import cn.dormenix.deviceutils.idcard.TbIdCardService;
import cn.dormenix.deviceutils.idcard.TbSerialIdService;
import cn.dormenix.deviceutils.idcard.TbUsbIdService;
import cn.dormenix.deviceutils.infrared.TbInfraredService;
import cn.dormenix.deviceutils.infrared.WsjInfraredService;
import cn.dormenix.deviceutils.lanzheng.LanZhengInfo;
import cn.dormenix.deviceutils.led.Tb2LedUtils;
import cn.dormenix.deviceutils.led.TbLedColor;
import cn.dormenix.deviceutils.led.Tps980pLedUtils;
import cn.dormenix.deviceutils.nfc.TbNfcManager;
import cn.dormenix.deviceutils.nfc.Wsj2NfcService;
import cn.dormenix.deviceutils.nfc.Wsj2SerialPortUtil;
import cn.dormenix.deviceutils.scan.ScanManager;
import cn.dormenix.deviceutils.scan.ScanManagerUsb;
import cn.dormenix.deviceutils.scan.ScanType;
import cn.dormenix.deviceutils.scan.ThreadUtils;

import com.android.xhapimanager.XHApiManager;
import com.centerm.mid.util.MySoundPlayer;
import com.common.bket.api.service.SerialPortServiceQDB;
import com.common.pos.api.util.PosUtil;
import com.example.a950jnisdk.SDKUtil;
import com.dormenix.deviceid.baojianlib.BJDeviceUtils;
import com.dormenix.parameter.util.LogUtil;
import com.telpo.tps550.api.idcard.IdCard;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设备硬件接口工具类
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Matched by exact, case-sensitive string in nearly every switch below; a null model would
     * make those string switches throw a NullPointerException.
     */
    private final String deviceModel;//设备型号

    /**
     * Starts at -1, equal to LED_INIT, so neither the openLed guard nor the closeLed guard skips
     * the first call after construction.
     */
    private int ledStatus = -1;//LED灯状态标识
    /**
     * LED_CLOSE and LED_OPEN also serve as the plain values 0 and 1 passed to the relay, scanner
     * GPIO and door GPIO calls, not only to lights.
     */
    private static final int LED_CLOSE = 0;
    private static final int LED_OPEN = 1;
    private static final int LED_INIT = -1;
    /** Relay open and close run one at a time, in the order they are asked for. */
    private static final ExecutorService RELAY_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * The singleton keeps whatever Context reached the first init for its whole life and uses it
     * to start, bind and stop services and to fetch system services.
     */
    private final Context context;
    /**
     * Every hardware method calls equals on this field first, so it must be non-null; only the
     * exact value "PAD" enables the model switches.
     */
    private final String deviceType;
    /**
     * Chooses the card path: "IC" for NFC cards, "ID" for identity cards, "ICD" for models that
     * run both readers.
     */
    private final String deviceFunction;

    /**
     * Set when a TbIdCardService connection reports connected; the binder is then told to start
     * reading with the stored context.
     */
    private TbIdCardService.TbIdCardBinder tbIdCardBinder;
    /**
     * Set when Wsj2NfcService connects; the binder receives the serial input stream that
     * startNfcListener passes on.
     */
    private Wsj2NfcService.Wsj2NfcBinder wsj2NfcBinder;
    /**
     * Each connection is kept so the matching stop method can unbind the same object it bound;
     * unbinding a connection that was never bound throws.
     */
    private ServiceConnection padTbIdCardConnection, fkjTbIdCardConnection, padWsj2NfcConnection;

    /**
     * Opened by startNfcService for WSJ2 and later given to the WSJ2 NFC binder; it stays null if
     * startNfcService was not called first or if opening the port failed.
     */
    private InputStream inputStream;
    /**
     * Native helper used only for the TPS950/TPS950L light and Wiegand calls; its integer return
     * codes are logged through ret.
     */
    private final SDKUtil sdkUtil;
    private final WeiganControl weiganControl;
    /**
     * True only after bindService accepted the WSJ2 NFC binding; stopNfcListener checks it so it
     * never unbinds a connection that is not bound.
     */
    private boolean isBindService = false;
    /**
     * Holds the last return code from an sdkUtil call so it can be logged; closeLed writes it from
     * a worker thread.
     */
    private int ret = -2;
    /**
     * Zero until startScanService stores a value; lightOnOff and releaseScanManager compare it
     * against the literals 1 and 2.
     */
    private int mScanType;

    /**
     * volatile so that the double-checked locking in init never exposes a partly constructed
     * instance to another thread.
     */
    private volatile static DeviceUtils instance;
    /**
     * The cached answer of hasUSBReader; it is only meaningful once isCalled is true.
     */
    private boolean supportUsb = false;
    /**
     * Set on the first hasUSBReader call, before any probing, so every later call returns
     * supportUsb without probing again, even if that first probe threw.
     */
    private boolean isCalled = false;

    /**
     * Sound id 0 is registered in the constructor and played by playSound.
     */
    private final MySoundPlayer mySoundPlayer;

    /**
     * Only written through setSupportOTGID; nothing in this class detects the module itself.
     */
    private boolean supportOTGID;//是否插着otg身份证模块
    private boolean supportRfid;//是否插着rfid模块

    /**
     * Public, so calling it directly creates a separate object that bypasses the singleton
     * returned by init and getInstance.
     */
    public DeviceUtils(Context context, String deviceModel, String deviceType, String deviceFunction) {
        this.context = context;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceFunction = deviceFunction;

        sdkUtil = new SDKUtil();
        weiganControl = new WeiganControl();
        LogUtil.i(TAG, "[device]：硬件接口初始化：设备型号-" + deviceModel + "  设备类型-" + deviceType + "  设备功能-" + deviceFunction);
        // Only the BJ model starts SerialPortServiceQDB, and it does so once, at construction
        // time.
        if ("BJ".equals(deviceModel)) {
            Intent serialPortIntentQDB = new Intent(context.getApplicationContext(), SerialPortServiceQDB.class);
            context.startService(serialPortIntentQDB);
        }
        // The sound is loaded under id 0, the same id that playSound later plays.
        mySoundPlayer = new MySoundPlayer();
        mySoundPlayer.initSounds(context);
        mySoundPlayer.addSound(0, R.raw.id_success);
    }

    /**
     * Double-checked locking: after the first call creates the instance, arguments to later calls
     * are ignored. For example, init(ctx, "TB", "PAD", "IC") followed by init(ctx, "A8", "PAD",
     * "ID") returns the TB/IC instance both times.
     */
    public static DeviceUtils init(Context context, String deviceModel, String deviceType, String deviceFunction) {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils(context, deviceModel, deviceType, deviceFunction);
                }
            }
        }
        return instance;
    }

    /**
     * Throws a RuntimeException until init has run once; it never creates the instance itself.
     */
    public static DeviceUtils getInstance() {
        if (instance == null) {
            throw new RuntimeException("DeviceUtils not init!!");
        }
        return instance;
    }

    /**
     * 启动红外服务
     */
    public void startInfraredService() {
        // TB-family models start TbInfraredService and WSJ/WSJ2 start WsjInfraredService; any
        // other model or type only reaches the log line.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                    Intent intent = new Intent(context, TbInfraredService.class);
                    context.startService(intent);
                    break;
                case "WSJ":
                case "WSJ2":
                    Intent intent2 = new Intent(context, WsjInfraredService.class);
                    context.startService(intent2);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：启动红外服务");
    }

    /**
     * 启动NFC服务
     **/
    public void startNfcService() {
        // In IC mode the reader is chosen per model: TbNfcManager, the WSJ2 serial port, or, for
        // TPS469/A8, the serial ID service when hasUSBReader finds a reader. ICD mode initialises
        // TbNfcManager without checking deviceType.
        if (deviceFunction.equals("IC")) {
            if (deviceType.equals("PAD")) {
                switch (deviceModel) {
                    case "TB":
                    case "TB2":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                    case "F2":
                        TbNfcManager.getInstance().init(context);
                        break;
                    case "WSJ2":
                        // Opens the WSJ2 serial port and keeps its input stream for
                        // startNfcListener; on an IOException the stream keeps its earlier value,
                        // which is null on a first call.
                        Wsj2SerialPortUtil wsj2SerialPortUtil = new Wsj2SerialPortUtil();
                        try {
                            SerialPort serialPort = wsj2SerialPortUtil.getSerialPort();
                            inputStream = serialPort.getInputStream();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "TPS469":
                    case "A8":
                        // This may be the first hasUSBReader call and so fixes the cached answer.
                        // The same answer later decides whether startNfcListener, getNfcId and
                        // stopNfcListener use TbNfcManager.
                        if (hasUSBReader(context)) {
                            LogUtil.i(TAG, "[device]：启动Tb469ICService服务");
                            Intent tbICIntent = new Intent(context, TbSerialIdService.class);
                            context.startService(tbICIntent);
                        } else {
                            LogUtil.i(TAG, "[device]：启动TbNfcManager服务");
                            TbNfcManager.getInstance().init(context);
                        }
                }
            }
        } else if (deviceFunction.equals("ICD")) {
            // The model is mapped to an id from 0 to 5, and every id reaches the same TbNfcManager
            // init. Models outside the list keep -1 and nothing is started.
            int id = -1;
            switch (deviceModel) {
                case "TPS469":
                    id = 0;
                    break;
                case "A8":
                    id = 1;
                    break;
                case "TPS980":
                    id = 2;
                    break;
                case "TPS980P":
                    id = 3;
                    break;
                case "TPS467":
                    id = 4;
                    break;
                case "F2":
                    id = 5;
                    break;
            }
            switch (id) {
                case 0:
                case 1:
                case 2://TPS980的IC读卡
                case 3://TPS980P的IC读卡
                case 4://TPS467的IC读卡
                case 5://F2的IC读卡
                    TbNfcManager.getInstance().init(context);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：启动NFC服务");
    }

    /**
     * 开启IC卡监听
     **/
    public void startNfcListener(Activity activity) {
        // Must follow startNfcService. For WSJ2 the binder is given the stream opened there, and
        // for the TbNfcManager models that manager must already be initialised.
        if (deviceFunction.equals("IC")) {
            if (deviceType.equals("PAD")) {
                switch (deviceModel) {
                    case "TPS469":
                    case "A8":
                        // When TPS469/A8 has a reader, cards are read by TbSerialIdService,
                        // started in startNfcService, so no NFC listener is attached.
                        if (!hasUSBReader(context)) {
                            LogUtil.i(TAG, "[device]：启动startNfcListener服务");
                            TbNfcManager.getInstance().startNfcListener(context, activity);
                        }
                        break;
                    case "TB":
                    case "TB2":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                    case "F2":
                        TbNfcManager.getInstance().startNfcListener(context, activity);
                        break;
                    case "WSJ2":
                        Intent serviceIntent = new Intent(context, Wsj2NfcService.class);
                        // The connection is created anew on each call and stored, which replaces
                        // any earlier one; stopNfcListener unbinds only the latest.
                        padWsj2NfcConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                wsj2NfcBinder = (Wsj2NfcService.Wsj2NfcBinder) service;
                                wsj2NfcBinder.startGetNfcId(inputStream);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        };
                        // Records whether binding was accepted, so stopNfcListener unbinds only a
                        // connection that was actually bound.
                        isBindService = context.bindService(serviceIntent, padWsj2NfcConnection, Context.BIND_AUTO_CREATE);
                        break;
                }
            }
        } else if (deviceFunction.equals("ICD")) {
            // Unlike IC mode, ICD mode starts the listener for TPS469/A8 without consulting
            // hasUSBReader.
            if (deviceType.equals("PAD")) {
                String deviceModel = this.deviceModel;
                switch (deviceModel) {
                    case "TB":
                    case "TB2":
                    case "TPS469":
                    case "A8":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                    case "F2":
                        LogUtil.i(TAG, "[device]：" + deviceModel + "启动NFC监听");
                        TbNfcManager.getInstance().startNfcListener(context, activity);
                        break;

                }
            }
        }
        LogUtil.i(TAG, "[device]：启动NFC监听");
    }

    /**
     * 获取NFC卡id
     **/
    public String getNfcId(Intent intent) {
        // Returns "" when deviceType is not PAD or the model is unmatched, and it does not check
        // deviceFunction. For WSJ2 the id comes from the intent's "Nfc" extra, which is null if
        // the extra is absent.
        String nfcCardId = "";
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    nfcCardId = TbNfcManager.getInstance().getNfcId(intent);
                    break;
                case "TPS469":
                case "A8":
                    // Mirrors startNfcListener: when a reader is present no listener was attached,
                    // so the id stays "".
                    if (!hasUSBReader(context)) {
                        LogUtil.i(TAG, "[device]：getNfcId");
                        nfcCardId = TbNfcManager.getInstance().getNfcId(intent);
                    }
                    break;
                case "WSJ2":
                    nfcCardId = intent.getStringExtra("Nfc");
                    break;
            }

        }
        LogUtil.i(TAG, "[device]：获取IC卡信息，卡号：" + nfcCardId);
        return nfcCardId;
    }

    /**
     * 关闭IC卡监听
     **/
    public void stopNfcListener(Activity activity) {
        // Undoes startNfcListener per mode and model, and calls hasUSBReader again so TPS469/A8
        // make the same cached choice as at start.
        if (deviceFunction.equals("IC")) {
            if (deviceType.equals("PAD")) {
                switch (deviceModel) {
                    case "TB":
                    case "TB2":
                    case "TPS469":
                    case "A8":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                    case "F2":
                        // Only TPS469/A8 skip stopping the NFC listener when hasUSBReader reports
                        // a reader.
                        if (!("TPS469".equals(deviceModel) || "A8".equals(deviceModel)) || !hasUSBReader(context)) {
                            TbNfcManager.getInstance().stopNfcListener(activity);
                        }
                        break;
                    case "WSJ2":
                        // The flag is cleared before unbinding, so a second stop call skips the
                        // unbind instead of throwing.
                        if (isBindService) {
                            isBindService = false;
                            context.unbindService(padWsj2NfcConnection);
                        }
                        break;
                }
            }
        } else if (deviceFunction.equals("ICD")) {
            if (deviceType.equals("PAD")) {
                // In ICD mode every listed model stops TbNfcManager, matching the unconditional
                // start in startNfcListener.
                String deviceModel = this.deviceModel;
                switch (deviceModel) {
                    case "TB":
                    case "TB2":
                    case "TPS469":
                    case "A8":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                    case "F2":
                        LogUtil.i(TAG, "[device]：" + deviceModel + "停止NFC监听");
                        TbNfcManager.getInstance().stopNfcListener(activity);
                        break;
                }
            }
        }
        LogUtil.i(TAG, "[device]：停止NFC监听");
    }

    /**
     * 停止NFC服务
     **/
    public void stopNfcService() {
        // Only IC mode on PAD does anything. TPS469/A8 stop TbSerialIdService only when the cached
        // reader answer is true, matching startNfcService, and WSJ2 stops Wsj2NfcService.
        // TbNfcManager is not shut down here.
        if (deviceFunction.equals("IC")) {
            if (deviceType.equals("PAD")) {
                int type = -1;
                switch (this.deviceModel) {
                    case "TPS469":
                        type = 0;
                        break;
                    case "A8":
                        type = 1;
                        break;
                    case "WSJ2":
                        type = 2;
                        break;
                }
                switch (type) {
                    case 0:
                    case 1:
                        if (hasUSBReader(context)) {
                            LogUtil.i(TAG, "[device]：停止Tb469ICService服务");
                            Intent tbICIntent = new Intent(context, TbSerialIdService.class);
                            context.stopService(tbICIntent);
                        }
                        break;
                    case 2:
                        Intent wsjICIntent = new Intent(context, Wsj2NfcService.class);
                        context.stopService(wsjICIntent);
                        break;
                }
            }
        }
        LogUtil.i(TAG, "[device]：启动NFC服务");
    }

    /**
     * 开启补光灯
     */
    public void openLed(String path) {
        // The path argument is used only by the TB2/TPS469/A8 and TPS980P helpers. When ledStatus
        // is already LED_OPEN no hardware call is made.
        if (deviceType.equals("PAD")) {
            if (ledStatus != LED_OPEN) {
                switch (deviceModel) {
                    case "TB":
                    case "TPS980":
                    case "TPS467":
                        PosUtil.setLedPower(LED_OPEN);
                        break;
                    case "TB2":
                    case "TPS469":
                    case "A8":
                        // Runs on a worker thread through ThreadUtils, so openLed returns before
                        // the light actually changes; the TB, TPS980P and BJ branches run on the
                        // caller thread.
                        ThreadUtils.runOnSubThread(() -> Tb2LedUtils.openLed(path));
                        break;
                    case "TPS980P":
                        Tps980pLedUtils.openLed(path);
                        break;
                    case "WSJ":
                        XHApiManager apiManager = new XHApiManager();
                        apiManager.XHOpenOrCloseLCD(true);
                        break;
                    case "WSJ2":
                        ThreadUtils.runOnSubThread(() -> {
                            XHApiManager mApiManager = new XHApiManager();
                            // Sets GPIO 3 to 1; closeLed writes 0 to the same pin.
                            mApiManager.XHSetGpioValue(3, LED_OPEN);//open led
                        });
                        break;
                    case "TPS950":
                    case "TPS950L":
                        // closeLed passes 0 to the same camera_led call; the return code is kept
                        // in ret only for the log.
                        ret = sdkUtil.camera_led(0x10);
                        LogUtil.i(TAG, "[device]：950开灯" + ret);
                        break;
                    case "BJ":
                        BJDeviceUtils.INSTANCE.openLed(context);
                        break;
                    case "F2":
                        PosUtil.controlLedBright(3, 60);
                        break;
                }
            }
        }
        // Set even when deviceType is not PAD or the model is unmatched, so the next openLed skips
        // the hardware until closeLed runs.
        ledStatus = LED_OPEN;
        LogUtil.i(TAG, "[device]：打开LED灯");
    }


    /**
     * 关闭补光灯
     **/
    public void closeLed() {
        // Skips everything when the light is already closed. The status update sits inside this
        // guard but outside the PAD check, so it changes even for unmatched models.
        if (ledStatus != LED_CLOSE) {
            if (deviceType.equals("PAD")) {
                switch (deviceModel) {
                    case "TB":
                    case "TPS980":
                    case "TPS467":
                        // Most branches switch the light off on a worker thread, so the call can
                        // return before the light is off; BJ and F2 run on the caller thread.
                        ThreadUtils.runOnSubThread(() -> PosUtil.setLedLight(LED_CLOSE));
                        break;
                    case "TB2":
                    case "TPS469":
                    case "A8":
                        ThreadUtils.runOnSubThread(Tb2LedUtils::closeLed);
                        break;
                    case "TPS980P":
                        ThreadUtils.runOnSubThread(Tps980pLedUtils::closeLed);
                        break;
                    case "WSJ":
                        ThreadUtils.runOnSubThread(() -> {
                            XHApiManager apiManager = new XHApiManager();
                            apiManager.XHOpenOrCloseLCD(false);
                        });
                        break;
                    case "WSJ2":
                        ThreadUtils.runOnSubThread(() -> {
                            XHApiManager mApiManager = new XHApiManager();
                            mApiManager.XHSetGpioValue(3, LED_CLOSE);//close led
                        });
                        break;
                    case "TPS950":
                    case "TPS950L":
                        ThreadUtils.runOnSubThread(() -> {
                            // ret is written from the worker thread here, while openLed and the
                            // Wiegand methods write it on the caller thread.
                            ret = sdkUtil.camera_led(0);
                            LogUtil.i(TAG, "[device]：950关灯" + ret);
                        });
                        break;
                    case "BJ":
                        BJDeviceUtils.INSTANCE.closeLed(context);
                        break;
                    case "F2":
                        PosUtil.controlLedBright(4, 1);
                        break;
                }
            }
            ledStatus = LED_CLOSE;
            LogUtil.i(TAG, "[device]：关闭LED灯");
        }
    }

    /**
     * 开启彩色LED灯
     **/
    public void openColorLed(@TbLedColor int color) {
        // Only TPS469/A8 map to ids 0 and 1 and reach Tb2LedUtils; the colour is one of the
        // TbLedColor values and is applied on a worker thread.
        if (deviceType.equals("PAD")) {
            String deviceModel = this.deviceModel;
            int id = -1;
            switch (deviceModel) {
                case "TPS469":
                    id = 0;
                    break;
                case "A8":
                    id = 1;
                    break;
            }
            switch (id) {
                case 0:
                case 1:
                    ThreadUtils.runOnSubThread(() -> Tb2LedUtils.setLightColor(color));
                    break;
            }

        }
        LogUtil.i(TAG, "[device]：打开彩色LED灯");
    }

    /**
     * 关闭彩色LED灯
     **/
    public void closeColorLed() {
        // Same model mapping as openColorLed; only TPS469/A8 switch the colour light off, on a
        // worker thread.
        if (deviceType.equals("PAD")) {
            String deviceModel = this.deviceModel;
            int id = -1;
            switch (deviceModel) {
                case "TPS469":
                    id = 0;
                    break;
                case "A8":
                    id = 1;
                    break;
            }
            switch (id) {
                case 0:
                case 1:
                    ThreadUtils.runOnSubThread(Tb2LedUtils::closeColorLight);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：关闭彩色LED灯");
    }

    /**
     * 开闸门
     **/
    public void openDoor() {
        // The relay models queue their call on the single-thread RELAY_EXECUTOR. An openDoor
        // followed quickly by closeDoor therefore sets the relay to 1 and then to 0, never the
        // reverse. WSJ/WSJ2 write GPIO 2 on the caller thread.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "TPS950":
                case "TPS950L":
                case "F2":
                    // The relay value is LED_OPEN, which is 1; closeDoor queues the same call with
                    // 0.
                    RELAY_EXECUTOR.execute(() -> PosUtil.setRelayPower(LED_OPEN));
                    break;
                case "WSJ":
                case "WSJ2":
                    XHApiManager apiManager = new XHApiManager();
                    apiManager.XHSetGpioValue(2, LED_OPEN);//open door
                    break;
                case "BJ":
                    BJDeviceUtils.INSTANCE.openDoor(context);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：开门（高电平）");
    }

    /**
     * 关闸门
     **/
    public void closeDoor() {
        // Uses the same executor as openDoor, so it runs only after any queued open has finished.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "TPS950":
                case "TPS950L":
                case "F2":
                    RELAY_EXECUTOR.execute(() -> PosUtil.setRelayPower(LED_CLOSE));
                    break;
                case "WSJ":
                case "WSJ2":
                    XHApiManager apiManager = new XHApiManager();
                    apiManager.XHSetGpioValue(2, LED_CLOSE);//close door
                    break;
                case "BJ":
                    BJDeviceUtils.INSTANCE.closeDoor(context);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：关门（低电平）");
    }

    /**
     * 发送韦根信号 韦根信号26
     *
     * @param GpioOfWg 发送的信息
     */
    public void sendWg26Gpio(long GpioOfWg) {
        // TB-family models call PosUtil.getWg26Status with the value, TPS950/TPS950L narrow it to
        // int for sdkUtil, and BJ calls the static WeiganControl method; other models only log.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    PosUtil.getWg26Status(GpioOfWg);
                    break;
                case "TPS950":
                case "TPS950L":
                    // The long-to-int cast keeps only the low 32 bits, so 0x1_0000_0001L arrives
                    // as 1.
                    ret = sdkUtil.wg26_status((int) GpioOfWg);
                    LogUtil.i(TAG, "[device]：950发送韦根信号26" + ret);
                    break;
                case "BJ":
                    WeiganControl.getWg26Status(GpioOfWg);
                    break;
            }
        }
        LogUtil.i(TAG, "[device]：发送韦根信号26：" + GpioOfWg);
    }

    /**
     * 发送韦根信号 韦根信号32
     *
     * @param GpioOfWg 发送的信息
     */
    public void sendWg32Gpio(long GpioOfWg) {
        // Only the PosUtil models send a 32-bit frame; TPS950 and BJ reach only the log line.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    PosUtil.getWg32Status(GpioOfWg);
                    break;

            }
        }
        LogUtil.i(TAG, "[device]：发送韦根信号32：" + GpioOfWg);
    }

    /**
     * 发送韦根信号 韦根信号34
     *
     * @param GpioOfWg 发送的信息
     */
    public void sendWg34Gpio(long GpioOfWg) {
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TPS950":
                case "TPS950L":
                    // The same narrowing cast applies as for Wiegand 26: only the low 32 bits of
                    // the value reach sdkUtil.
                    ret = sdkUtil.wg34_status((int) GpioOfWg);
                    LogUtil.i(TAG, "[device]：950发送韦根信号34" + ret);
                    break;
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    PosUtil.getWg34Status(GpioOfWg);
                    break;
                case "BJ":
                    WeiganControl.getWg34Status(GpioOfWg);
                    break;

            }
        }
        LogUtil.i(TAG, "[device]：发送韦根信号34：" + GpioOfWg);
    }

    /**
     * 打开相机
     **/
    public void openCamera(SurfaceHolder holder) throws IOException {
        // The rotation depends on the model: 270 for the listed PAD models, 90 for WSJ, and 0 for
        // anything else, including every non-PAD type.
        int degree = 0;
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "WSJ2":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    degree = 270;
                    break;
                case "WSJ":
                    degree = 90;
                    break;
            }
        }
        CameraUtils.openCamera(holder, degree);
        LogUtil.i(TAG, "[camera]：打开相机，旋转角度：" + degree);
    }

    /**
     * 打开相机
     **/
    public void openCamera(SurfaceHolder holder, int w, int h, int d) throws IOException {
        // Passes the caller's size and rotation straight through, without any model lookup.
        CameraUtils.openCamera(holder, w, h, d);
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + w + "  相机高度：" + h + "  旋转角度：" + d);
    }

    /**
     * 打开某一个相机
     *
     * @param index       相机id
     * @param holder      SurfaceHolder
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     */
    public void openCamera(int index, SurfaceHolder holder, int desiredWith, int desiredHith, int rotateAngle) throws IOException {
        // Opens the camera with the given index; every argument goes to CameraUtils unchanged.
        CameraUtils.openCamera(index, holder, desiredWith, desiredHith, rotateAngle);
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle);
    }

    /**
     * 打开某一个相机
     *
     * @param index       相机id
     * @param holder      SurfaceHolder
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     * @param fixFps      fps
     */
    public void openCamera(int index, SurfaceHolder holder, int desiredWith, int desiredHith, int rotateAngle, int fixFps) throws IOException {
        CameraUtils.openCamera(index, holder, desiredWith, desiredHith, rotateAngle, fixFps);
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle + "  帧数：" + fixFps);
    }

    /**
     * 打开某一个相机
     *
     * @param index       相机id
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     */
    public boolean openCameraWithResult(int index, int desiredWith, int desiredHith, int rotateAngle, SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        // Logs before opening; the boolean result comes straight from CameraUtils.
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle);
        return CameraUtils.openCameraWithResult(index, desiredWith, desiredHith, rotateAngle, surfaceTexture, callback);
    }

    /**
     * 打开某一个相机
     *
     * @param index       相机id
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     */
    public boolean openCameraCallBufferWithResult(int index, int desiredWith, int desiredHith, int rotateAngle, SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) {
        // Same arguments as openCameraWithResult, but delegates to the callback-buffer variant in
        // CameraUtils.
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle);
        return CameraUtils.openCameraCallBufferWithResult(index, desiredWith, desiredHith, rotateAngle, surfaceTexture, callback);
    }

    /**
     * 打开某一个红外相机
     *
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     * @param holder      SurfaceHolder
     */
    public boolean openIRCameraWithResult(int desiredWith, int desiredHith, int rotateAngle, SurfaceHolder holder, Camera.PreviewCallback callback) {
        // Opens the infrared camera on a SurfaceHolder; unlike the colour variants it takes no
        // camera index.
        LogUtil.i(TAG, "[camera]：自定义打开红外相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle);
        return CameraUtils.openIRCameraWithResult(desiredWith, desiredHith, rotateAngle, holder, callback);
    }

    /**
     * 打开某一个相机
     *
     * @param index       相机id
     * @param desiredWith 期望宽度
     * @param desiredHith 期望高度
     * @param rotateAngle 旋转角度
     */
    public boolean openCameraWithResult(int index, int desiredWith, int desiredHith, int rotateAngle, int fixFps, SurfaceTexture surfaceTexture, Camera.PreviewCallback callback) throws RuntimeException {
        // Declared to throw RuntimeException; any exception from CameraUtils is passed to the
        // caller unchanged.
        LogUtil.i(TAG, "[camera]：自定义打开相机，相机宽度：" + desiredWith + "  相机高度：" + desiredHith + "  旋转角度：" + rotateAngle + "  帧数：" + fixFps);
        return CameraUtils.openCameraWithResult(index, desiredWith, desiredHith, rotateAngle, fixFps, surfaceTexture, callback);
    }

    /**
     * 关闭相机
     **/
    public void closeCamera() {
        CameraUtils.closeCamera();
        LogUtil.i(TAG, "[camera]：关闭相机");
    }

    /**
     * 关闭红外相机
     **/
    public void closeIRCamera() {
        CameraUtils.closeIRCamera();
        LogUtil.i(TAG, "[camera]：关闭红外相机");
    }

    /**
     * 关闭相机
     **/
    public void closeCameraWithBuffer() {
        CameraUtils.closeCameraWithBuffer();
        LogUtil.i(TAG, "[camera]：关闭相机");
    }

    /**
     * 关闭红外相机
     **/
    public void closeIRCameraWithBuffer() {
        CameraUtils.closeIRCameraWithBuffer();
        LogUtil.i(TAG, "[camera]：关闭红外相机");
    }

    /**
     * 重置相机
     **/
    public void resetCamera(int cameraId) {
        // For the listed models the power is switched off, the camera is closed, and the power is
        // switched back on. The camera is not reopened, so the caller must open it again. BJ
        // restarts the camera through its own helper.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TB":
                case "TB2":
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                    int result = PosUtil.setCameraPower(0);
                    LogUtil.i(TAG, "[camera]：下电结果：" + result);
                    closeCamera();
                    int result1 = PosUtil.setCameraPower(1);
                    LogUtil.i(TAG, "[camera]：上电结果：" + result1);
                    break;
                case "BJ":
                    BJDeviceUtils.INSTANCE.restartCamera();
                    break;
            }
        }
    }

    /**
     * 开启预览
     **/
    public void startPreview(Camera.PreviewCallback callback) {
        // The preview methods only delegate; they need a camera already opened through one of the
        // openCamera variants.
        CameraUtils.startPreview(callback);
        LogUtil.i(TAG, "[camera]：开始预览");
    }

    /**
     * 开启预览
     **/
    public void startPreview(SurfaceTexture surfaceTexture) {
        CameraUtils.startPreview(surfaceTexture);
        LogUtil.i(TAG, "[camera]：开始预览");
    }

    /**
     * 停止预览
     **/
    public void stopPreview() {
        CameraUtils.stopPreview();
        LogUtil.i(TAG, "[camera]：停止预览");
    }

    /**
     * 设置回调
     **/
    public void setCallBack(Camera.PreviewCallback callback) {
        CameraUtils.setCallBack(callback);
        LogUtil.i(TAG, "[camera]：设置回调");
    }

    /**
     * 设置回调
     **/
    public void addCallBackBuffer(Camera.PreviewCallback callback) {
        CameraUtils.addCallBackBuffer(callback);
        LogUtil.i(TAG, "[camera]：缓存设置回调");
    }

    /**
     * 拍照
     */
    public void takePicture(Camera.PictureCallback pictureCallback) {
        CameraUtils.takePicture(pictureCallback);
        LogUtil.i(TAG, "抓拍图片");
    }

    /**
     * 启动身份证服务
     **/
    public void startIdCardService() {
        // ID mode binds TbIdCardService for TB/TPS450A, or starts TbSerialIdService for the serial
        // models, including TPS980P, when a reader is found. A non-PAD TB binds through a separate
        // connection. ICD mode uses TbSerialIdService for four models and TbUsbIdService for
        // TPS980P.
        LogUtil.i(TAG, "[device]：启动身份证服务");
        if (deviceFunction.equals("ID")) {
            if (deviceType.equals("PAD")) {
                switch (deviceModel) {
                    case "TB":
                    case "TPS450A":
                        Intent serviceIntent = new Intent(context, TbIdCardService.class);
                        padTbIdCardConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                tbIdCardBinder = (TbIdCardService.TbIdCardBinder) service;
                                tbIdCardBinder.startGetIdCardInfo(context);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        };
                        // The bind result is not recorded, unlike the WSJ2 NFC case;
                        // stopIdCardService unbinds this connection unconditionally.
                        context.bindService(serviceIntent, padTbIdCardConnection, Context.BIND_AUTO_CREATE);
                        break;
                    case "TPS469":
                    case "A8":
                    case "TPS980":
                    case "TPS980P":
                    case "TPS467":
                        // When hasUSBReader finds no reader, the method returns here, so no
                        // service is started.
                        boolean isSupportIdcard = hasUSBReader(context);
                        if (!isSupportIdcard) {
                            LogUtil.i(TAG, "[device]：不支持身份证模块");
                            return;
                        }
                        Intent tbIdIntent = new Intent(context, TbSerialIdService.class);
                        context.startService(tbIdIntent);
                        break;
                }
            } else if ("TB".equals(this.deviceModel)) {
                Intent serviceIntent = new Intent(context, TbIdCardService.class);
                fkjTbIdCardConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName className, IBinder service) {
                        tbIdCardBinder = (TbIdCardService.TbIdCardBinder) service;
                        tbIdCardBinder.startGetIdCardInfo(context);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {

                    }
                };
                context.bindService(serviceIntent, fkjTbIdCardConnection, Context.BIND_AUTO_CREATE);
            }
        } else if (deviceFunction.equals("ICD")) {
            if (deviceType.equals("PAD")) {
                String deviceModel = this.deviceModel;
                int id = -1;
                switch (deviceModel) {
                    case "TPS980":
                        id = 0;
                        break;
                    case "TPS469":
                        id = 1;
                        break;
                    case "A8":
                        id = 2;
                        break;
                    case "TPS467":
                        id = 3;
                        break;
                    case "TPS980P":
                        id = 4;
                        break;
                }
                // Ids 0 to 3 share the serial service path; only id 4, TPS980P, starts the USB
                // service instead.
                switch (id) {
                    case 0:
                    case 1:
                    case 2:
                    case 3://串口身份证模块的ICD
                        Log.d(TAG, "startIdCardService: icd");
                        boolean isSupportIdcard = hasUSBReader(context);
                        if (!isSupportIdcard) {
                            LogUtil.i(TAG, "[device]：不支持身份证模块");
                            return;
                        }
                        Intent tbIdIntent = new Intent(context, TbSerialIdService.class);
                        context.startService(tbIdIntent);
                        break;
                    case 4://TPS980P的ICD
                        Log.d(TAG, "startIdCardService: icd");
                        // Reuses the isSupportIdcard variable declared in the previous case, since
                        // all cases share one switch scope.
                        isSupportIdcard = hasUSBReader(context);
                        if (!isSupportIdcard) {
                            LogUtil.i(TAG, "[device]：不支持身份证模块");
                            return;
                        }
                        Intent tb980IdIntent = new Intent(context, TbUsbIdService.class);
                        context.startService(tb980IdIntent);
                        break;
                }
            }
        }
    }

    /**
     * 停止身份证服务
     **/
    public void stopIdCardService() {
        // Undoes startIdCardService per mode and model. Unlike the start method, it stops the
        // serial and USB services without asking hasUSBReader, and stopService on a service that
        // is not running does no harm.
        if (deviceFunction.equals("ID")) {
            if (deviceType.equals("PAD")) {
                String deviceModel = this.deviceModel;
                int id = -1;
                switch (deviceModel) {
                    case "TB":
                    case "TPS450A":
                        id = 0;
                        break;
                    case "TPS980":
                        id = 3;
                        break;
                    case "TPS469":
                        id = 1;
                        break;
                    case "A8":
                        id = 2;
                        break;
                    case "TPS980P":
                        id = 4;
                        break;
                    case "TPS467":
                        id = 5;
                        break;
                }
                // In ID mode, TB unbinds padTbIdCardConnection before stopping. unbindService
                // throws if that connection is not currently bound.
                switch (id) {
                    case 0:
                        context.unbindService(padTbIdCardConnection);
                        Intent intent = new Intent(context, TbIdCardService.class);
                        context.stopService(intent);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // In ID mode TPS980P is grouped here with the serial models, matching the
                        // TbSerialIdService that startIdCardService starts for it.
                        Intent tb980IdCardIntent = new Intent(context, TbSerialIdService.class);
                        context.stopService(tb980IdCardIntent);
                        break;
                }
            } else if ("TB".equals(this.deviceModel)) {
                // Unbinds the connection made by the non-PAD TB branch of startIdCardService; this
                // throws if that branch never ran.
                context.unbindService(fkjTbIdCardConnection);
                Intent intent = new Intent(context, TbIdCardService.class);
                context.stopService(intent);
            }
        } else if (deviceFunction.equals("ID") || deviceFunction.equals("ICD")) {
            // ID is already taken by the first branch, so only ICD reaches here. It stops the same
            // service type that startIdCardService started: serial for four models, USB for
            // TPS980P.
            if (deviceType.equals("PAD") && (deviceModel.equals("TPS980")
                    || deviceModel.equals("TPS469")
                    || deviceModel.equals("TPS467")
                    || deviceModel.equals("A8"))) {
                Intent tb980IdCardIntent = new Intent(context, TbSerialIdService.class);
                context.stopService(tb980IdCardIntent);
            } else if (deviceType.equals("PAD") && deviceModel.equals("TPS980P")) {
                Intent tb980IdCardIntent = new Intent(context, TbUsbIdService.class);
                context.stopService(tb980IdCardIntent);
            }
        }
        LogUtil.i(TAG, "[device]：停止身份证服务");
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    //判断是否安装体温模块
    public boolean hasTemperatureModule(Context context) {
        // Scans the attached USB devices for one vendor and product pair. Any exception, such as a
        // null UsbManager, is caught and yields false. The check runs on every call, unlike
        // hasUSBReader.
        boolean hasTempModel = false;
        try {
            // Check whether has the temperature module
            UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
            for (UsbDevice usbDevice : deviceHashMap.values()) {
                int pid = usbDevice.getProductId();
                int vid = usbDevice.getVendorId();
                if (pid == 0x5766 && vid == 0x0483) {
                    hasTempModel = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hasTempModel;
    }

    //判断是否有USB读卡器
    public boolean hasUSBReader(Context context) {
        // The answer is decided once and cached. First, if the model's reader service is already
        // among the running services, the result is true. Otherwise TPS980/TPS980P/TPS467 scan USB
        // ids, TPS469/A8 probe the serial reader, and every other model gets false. Later plugging
        // or unplugging does not change the cached answer.
        if (isCalled) {
            return supportUsb;
        }
        isCalled = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 30 running services are examined; on recent Android versions this call lists
        // only the app's own services, which covers the two service classes checked here.
        List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(30);
        int size = info.size();
        for (int i = 0; i < size; i++) {
            // TPS980P looks for TbUsbIdService, while every other model looks for
            // TbSerialIdService, matching the services startIdCardService starts.
            if ("TPS980P".equals(deviceModel)) {
                if (info.get(i).service.getClassName().equals("cn.dormenix.deviceutils.idcard.TbUsbIdService")) {
                    Log.d(TAG, "serviceName : " + info.get(i).service.getClassName());
                    supportUsb = true;
                    return true;
                }
            } else {
                if (info.get(i).service.getClassName().equals("cn.dormenix.deviceutils.idcard.TbSerialIdService")) {
                    Log.d(TAG, "serviceName : " + info.get(i).service.getClassName());
                    supportUsb = true;
                    return true;
                }
            }
        }
        String deviceModel = this.deviceModel;
        int id = -1;
        switch (deviceModel) {
            case "TPS980":
                id = 0;
                break;
            case "TPS980P":
                id = 1;
                break;
            case "TPS467":
                id = 2;
                break;
            case "TPS469":
                id = 3;
                break;
            case "A8":
                id = 4;
                break;
        }
        switch (id) {
            case 0:
            case 1:
            case 2:
                try {
                    // Check whether has the pos reader
                    UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    HashMap<String, UsbDevice> deviceHashMap = mUsbManager.getDeviceList();
                    for (UsbDevice usbDevice : deviceHashMap.values()) {
                        int pid = usbDevice.getProductId();
                        int vid = usbDevice.getVendorId();
                        // && binds tighter than ||, so each product id is checked only together
                        // with its own vendor id; any one of the three pairs sets the flag.
                        if (pid == 0xC35A && vid == 0x0400 || pid == 0x5750 && vid == 0x0483
                                || pid == 0x28A && vid == 0x28E9) {
                            supportUsb = true;//pos
                        }
                    }
                } catch (Exception ex) {
                    LogUtil.i(TAG, "hasUSBReader err " + ex.getMessage());
                }
                break;
            case 3:
            case 4:
                IdCard idCard = null;
                try {
                    // Check whether has the serial reader
                    idCard = new IdCard(context);
                    // A local boolean that shadows the ret field. A false first probe is retried
                    // once, so two false readings are needed before the reader is reported
                    // missing.
                    boolean ret = idCard.isSerialReader();
                    LogUtil.i(TAG, "第一次读取身份证模块: " + ret);
                    if (!ret) {
                        ret = idCard.isSerialReader();
                        LogUtil.i(TAG, "第二次读取身份证模块: " + ret);
                    }

                    if (ret) {
                        supportUsb = true;//serial
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The stream is closed in finally, so the probe releases the port even when
                    // isSerialReader throws.
                    if (idCard != null) {
                        idCard.closeStream();
                    }
                }
                break;
            default:
                supportUsb = false;
                break;
        }
        return supportUsb;
    }

    /**
     * 重启设备
     **/
    public void reStart() {
        // Each model family goes to its own control class. TPS950L, F2-style branches elsewhere
        // and unknown models are not all covered alike: TPS950L is absent here, so it does
        // nothing.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    DeviceTbControl.getInstance().reStart();
                    break;
                case "TPS950":
                    DeviceB5Control.getInstance().reStart();
                    break;
                case "TB":
                case "TB2":
                case "WSJ2":
                case "WSJ":
                case "XCH":
                    DeviceOtherControl.getInstance().reStart();
                    break;
                case "BJ":
                    BJDeviceUtils.INSTANCE.reboot();
                    break;
            }
        }
    }

    /**
     * 隐藏或显示底部导航栏
     **/
    public void hideNavigationBar(boolean isHide) {
        // Same grouping as reStart, plus BJ, which has its own navigation bar handler.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    DeviceTbControl.getInstance().hideNavigationBar(context, isHide);
                    break;
                case "WSJ2":
                case "WSJ":
                    DeviceWsjControl.Companion.getInstance().hideNavigationBar(context, isHide);
                    break;
                case "TB":
                case "TB2":
                case "XCH":
                    DeviceOtherControl.getInstance().hideNavigationBar(context, isHide);
                    break;
                case "TPS950":
                    DeviceB5Control.getInstance().hideNavigationBar(context, isHide);
                    break;
                case "BJ":
                    BJDeviceUtils.INSTANCE.hideNavigationBar(context, isHide);
                    break;
            }
        }
    }

    /**
     * 隐藏或显示系统状态栏
     **/
    public void hideStatusBar(boolean isHide) {
        // Unlike hideNavigationBar, BJ is not handled here and only the listed models react.
        if (deviceType.equals("PAD")) {
            switch (deviceModel) {
                case "TPS469":
                case "A8":
                case "TPS980":
                case "TPS980P":
                case "TPS467":
                case "F2":
                    DeviceTbControl.getInstance().hideStatusBar(context, isHide);
                    break;
                case "WSJ2":
                case "WSJ":
                    DeviceWsjControl.Companion.getInstance().hideStatusBar(context, isHide);
                    break;
                case "TB":
                case "TB2":
                case "XCH":
                    DeviceOtherControl.getInstance().hideStatusBar(context, isHide);
                    break;
                case "TPS950":
                    DeviceB5Control.getInstance().hideStatusBar(context, isHide);
                    break;
            }
        }
    }

    /**
     * 启动扫码服务。扫码类型决定补光灯和释放走哪个扫码器
     **/
    public void startScanService(@ScanType int scanType) {
        // The type is stored before any init, so the light and release methods follow it even when
        // it matches neither SCAN_485 nor SCAN_USB; such a value initialises nothing.
        mScanType = scanType;
        if (scanType == ScanType.SCAN_485) {
            ScanManager.getInstance().initSerial(context, deviceModel);
        } else if (scanType == ScanType.SCAN_USB) {
            ScanManagerUsb.getInstance().init(context);
        }
    }

    /**
     * 判断usb扫码是否初始化成功
     **/
    public boolean isUSBInitialized() {
        // Reports only the USB scanner's state; it says nothing about the serial scanner.
        return ScanManagerUsb.getInstance().initialized();
    }

    /**
     * 释放扫码服务资源
     **/
    public void releaseScanManager() {
        // Compares with the literal 2. Any other value, including 0 before startScanService runs,
        // releases the serial ScanManager.
        if (mScanType == 2) {
            ScanManagerUsb.getInstance().destroyVBar();
        } else {
            ScanManager.getInstance().release();
        }
    }

    /**
     * 扫码灯打开
     **/
    public void scannerLightOn() {
        lightOnOff(true);
    }

    /**
     * 扫码灯关闭
     **/
    public void scannerLightOff() {
        lightOnOff(false);
    }

    /**
     * 扫码灯开关
     **/
    private void lightOnOff(boolean isOn) {
        // Value 1 drives the serial scanner light and 2 drives the USB scanner light; any other
        // stored type leaves both untouched.
        if (mScanType == 1) {
            if (isOn) {
                ScanManager.getInstance().lightOn();
            } else {
                ScanManager.getInstance().lightOff();
            }
        } else if (mScanType == 2) {
            ScanManagerUsb.getInstance().vBarLight(isOn);
        }
    }

    /**
     * usb扫码断开服务
     **/
    public void usbDetached() {
        // Passes a USB detach straight to the USB scanner manager; mScanType is not checked.
        ScanManagerUsb.getInstance().usbDetached();
    }

    /**
     * 获取蓝政产品唯一序列号
     **/
    public String getLZSnCode() {
        return LanZhengInfo.getLZSnCode(context);
    }

    /**
     * 判断设备是否支持云验证
     **/
    public boolean isSupportIdCloud() {
        // Based solely on Build.SERIAL: a "WZ" prefix or the listed substring gives true. An
        // "MVSN" serial must have at least 14 characters, and its character at index 13 must be
        // '5' or '6'. For example, a 14-character MVSN serial ending in '6' gives true, while a
        // 13-character one gives false before charAt could throw.
        String sn = Build.SERIAL;
        if (sn.startsWith("WZ") || sn.contains("230469A010")) {
            return true;
        }
        if (sn.startsWith("MVSN")) {
            if (sn.length() < 14) {
                return false;
            }
            String tmp = String.valueOf(sn.charAt(13));
            return "5".equals(tmp) || "6".equals(tmp);
        }
        return false;
    }

    /**
     * 获取mac地址
     */
    public String getMacAddress() {
        // Looks only at the interface named wlan0 and returns the same fallback string when it is
        // missing, has no hardware address, or enumeration throws.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (TextUtils.equals(nif.getName(), "wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "02:00:00:00:00:00";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits and a colon; a negative byte
                        // prints unsigned, so (byte) 0xAB gives "AB:".
                        res1.append(String.format("%02X:", b));
                    }
                    // Skipped when the address has zero bytes, which avoids deleteCharAt(-1).
                    // Otherwise the trailing colon is removed, so bytes {0x0A, 0x1B} give "0A:1B".
                    if (!TextUtils.isEmpty(res1)) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getMacAddress err " + e.getMessage());
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Returns only what setSupportOTGID last stored; false until then.
     */
    public boolean isSupportOtgIdCloud() {
        return supportOTGID;
    }

    public void setSupportOTGID(boolean supportOTGID) {
        this.supportOTGID = supportOTGID;
    }


    /**
     * 播放身份证读取成功的声音
     */
    public void playSound() {
        // Plays sound id 0, the success sound registered in the constructor.
        if (mySoundPlayer != null) {
            mySoundPlayer.playSound(0);
        }
    }

    /**
     * Returns only what setSupportRfid last stored; false until then.
     */
    public boolean isSupportRfid() {
        return supportRfid;
    }

    public void setSupportRfid(boolean supportRfid) {
        this.supportRfid = supportRfid;
    }
}
