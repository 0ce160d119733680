/*
 * Routes hardware control for a family of Android terminal models to per-model back ends. Most
 * static entry points compare the cached internalModel string or the ro.board.platform property,
 * then call a native method from the posutil library, a FaceUtil call, a root shell write to
 * sysfs, or TPS967MInterface. The static control methods are synchronized on the class, so calls
 * from different threads run one at a time. Instances add two stateful features. One forwards
 * Wiegand, door and input events to listeners after registerInputBroadcast, through a broadcast
 * receiver or, on one model, a WiegandRd_Utils reader. The other runs an IR adjustment session
 * that opens a serial port, polls it on a ReadThread and reports parsed replies to an
 * AdjustIrCallback until stopAdjustIR.
 */
package com.common.pos.api.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.common.face.api.FaceUtil;
import com.common.face.api.WiegandRd_Utils;
import com.common.face.api.WiegandRdlistener;
import com.telpo.tps550.api.serial.Serial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

public class PosUtil {

    /**
     * Read once when the class is initialized; the model checks below all compare against this
     * cached value rather than querying it again.
     */
    private static String internalModel = Utils.getInternalModel();


    /**
     * Used only as the which argument of setCameraPower(int,int), where value 0 picks the main
     * camera power path and value 1 the IR camera path.
     */
    public static final int SELECT_TO_DOOR = 0;
    public static final int SELECT_TO_WIEGAND = 1;


    /**
     * The device path is chosen by checking the model string top to bottom, and the first match
     * wins; any model not listed gets "dev/ttyS1".
     */
    public static String getRS485SerialPort() {
        String serialPort;
        if ("V102".equals(internalModel)) {
            serialPort = "dev/ttyS3";
        } else if ("F2".equals(internalModel) || "F203".equals(internalModel) || "F2D".equals(internalModel)
                || "F8".equals(internalModel) || "F801".equals(internalModel)|| "TPS537".equals(internalModel) ||
                "TPS967".equals(internalModel)|| "TPS980".equals(internalModel) ||  "TPS980P".equals(internalModel)
                ||  "TPS983".equals(internalModel)||  "TPS985".equals(internalModel)||  "TPS986".equals(internalModel)
                || "TPS990H".equals(internalModel) || "V216".equals(internalModel)) {
            serialPort = "dev/ttyS4";
        } else if (internalModel.contains("TPS530")) {
            // The enclosing test is a substring match, so every model string containing TPS530
            // lands here; only the exact G and T variants get ttyHSL0, all others ttyMT1.
            if ("TPS530G".equals(internalModel) || "TPS530T".equals(internalModel)) {
                serialPort = "dev/ttyHSL0";
            } else {
                serialPort = "dev/ttyMT1";
            }
        } else if ("TPS465B".equals(internalModel) || "TPX910L".equals(internalModel) || "TPS950".equals(internalModel) || "TPS950L".equals(internalModel) || "TPS950B".equals(internalModel) || "TPS980Q".equals(internalModel)) {
            serialPort = "dev/ttyHSL1";
        } else if ("TPX920".equals(internalModel)) {
            serialPort = "dev/ttyHSL2";
        } else if ("F10".equals(internalModel)) {
            serialPort = "dev/ttyHSL3";
        } else if ("TPS743".equals(internalModel)) {
            serialPort = "dev/ttyUSB7";
        } else {
            serialPort = "dev/ttyS1";
        }
        return serialPort;
    }

    /**
     * Same pattern as the RS-485 lookup, but only two models differ from the ttyS1 default.
     */
    public static String getRS232SerialPort() {
        String serialPort;
        if ("V102".equals(internalModel) || "V216".equals(internalModel)) {
            serialPort = "dev/ttyS3";
        } else {
            serialPort = "dev/ttyS1";
        }
        return serialPort;
    }



    /**
     * Calls the hidden android.os.SystemProperties.get(String,String) through reflection; any
     * failure, such as a missing class or method or an invocation error, is printed and
     * defaultValue is returned unchanged.
     */
    private static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, (String) defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 摄像机电源控制
     * @param which 0:RGB摄像机电源控制 1：IR摄像机电源控制
     * @param status 0:关闭摄像机电源 1:打开摄像机电源;
     */
    public synchronized static int setCameraPower(int which, int status) {
        // The constants are compared only for their values: 0 goes to the main camera power path,
        // 1 to the IR camera native call, and anything else returns -1 without touching hardware.
        if(which == SELECT_TO_DOOR) {
            return setCameraPower(status);
        }else if(which == SELECT_TO_WIEGAND) {
            return setIRCameraPower(status);
        }
        return -1;
    }

    /**
     * 摄像机电源控制
     * @param status 0:关闭摄像机电源 1:打开摄像机电源;
     */
    public synchronized static int setCameraPower(int status) {
        // One model switches camera power by resetting the USB hub instead of calling the native
        // camera switch; status is passed unchanged to either call.
        if ("TPS401B".equals(internalModel)) {
            return resetUsbHub(status);
        } else {
            return setCameraPowerJNI(status);
        }
    }


    /**
     * 继电器控制
     * @param status 0:关闭继电器 1:打开继电器;
     */
    public synchronized static int setRelayPower(int status) {
        // On this model the call goes to setRelayPower(1, status), whose num == 1 branch calls
        // FaceUtil.RelaysSet directly for the same model, so the two overloads do not loop.
        if ("TPS970".equals(internalModel)) {
            return setRelayPower(1 , status);

        }else if("C101".equals(internalModel) || "F205".equals(internalModel)) {
            return setRelayPowerCharJNI(status);
        }else if("V216".equals(internalModel)){
            return setRelayPowerJNIV216(status);
        } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            // On rk356x the value sent to TPS967MInterface function 3 is inverted: status 0 sends
            // "1" and any other status sends "0", each with length 1 and no delay. The test is an
            // exact, case-insensitive platform match, unlike the contains("rk") test in
            // setRelayPower1.
            if(status == 0){
                return TPS967MInterface(3, "1", 1, 0);
            }else{
                return TPS967MInterface(3, "0", 1, 0);
            }
        } else {
            return setRelayPowerJNI(status);
        }
    }

    /**
     * Drives the second relay. Branch order matters because V216 and rk356x boards also pass the
     * contains("rk") platform test and must be picked out before the generic setRelayPower2RK
     * call.
     */
    public synchronized static int setRelayPower1(int status) {
        if ("TPS970".equals(internalModel)) {
            return setRelayPower(2 , status);
        }else if ("TPS967".equals(internalModel)) {
            return setRelayPower2TPS967(status);
        }else if (Utils.getProperty("ro.board.platform", "").contains("rk")) {
            if ("V216".equals(internalModel)) {
                return setRelayPower2JNIV216(status);
            } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
                // Unlike the first relay on rk356x, status is sent as is, so 1 becomes "1".
                return TPS967MInterface(4, "" + status, 1, 0);
            } else {
                return setRelayPower2RK(status);
        }
        }else {
            // Any platform whose name does not contain "rk" falls through to
            // setRelayPower2Qualcomm.
            return setRelayPower2Qualcomm(status);
        }

    }


    /**
     * 继电器控制
     * @param num 选择控制第几路继电器
     * @param status 0:关闭电子锁 1:打开电子锁;
     */
    public synchronized static int setRelayPower(int num, int status) {

        // On most models num 1 and 2 map to the single-relay entry points. Only the FaceUtil model
        // accepts other relay numbers; every other case returns -1.
        if(num == 1){
            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet( num, status);
            } else {
                return setRelayPower(status);
            }
        }else if(num == 2){

            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet( num, status);
            } else {
                return setRelayPower1(status);
            }
        }else {
            if ("TPS970".equals(internalModel)) {
                return FaceUtil.RelaysSet( num, status);
            }
        }
        return -1;
    }


    public synchronized static int selectRS485_RS232(int type) {

        // Acts only when ro.product.version starts with "1". On other versions it returns 0
        // without calling setUsbPsamPower.
        if (getProperty("ro.product.version", "").startsWith("1")) {
            return setUsbPsamPower(type);
        }

        return 0;
    }


    /**
     * 485电源控制
     * @param status 0:关闭485电源并选择485模式	1:打开485电源并选择485模式
     *               2:打开485电源并选择为232模式	3:打开485电源并选择TypeC
     */
    public synchronized static int setRs485Status(int status) {
        // On F8 the meanings of 0 and 1 are swapped before dispatch: a requested 1 is sent as 0
        // and 0 as 1, while 2 and 3 pass unchanged. Each RS-485 overload repeats the same swap.
        if("F8".equals(internalModel)){
            if(status == 1){
                status = 0 ;
            }else if(status == 0){
                status = 1 ;
            }
        }

        if("TPS970".equals(internalModel)){
            return FaceUtil.RS485SetMode(status);
        }else if("V216".equals(internalModel)){
            return setRs485StatusJNIV216(status);
        } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return  TPS967MInterface(2, "" + status, 1, 0);
        } else {
            // The default online time here is 100 * 1000 = 100000, the same value the two-argument
            // overload passes for onlineTime 100.
            return setRs485StatusJNI(status, 100 * 1000);
        }
    }


    /**
     * 485电源控制
     * @param status 0:关闭485电源并选择485模式	1:打开485电源并选择485模式
     *               2:打开485电源并选择为232模式	3:打开485电源并选择TypeC
     * @param onlineTime 485电源在线时间 单位是毫秒
     */
    public synchronized static int setRs485Status(int status, int onlineTime) {
        if("F8".equals(internalModel)){
            if(status == 1){
                status = 0 ;
            }else if(status == 0){
                status = 1 ;
            }
        }

        if("TPS970".equals(internalModel)){
            return FaceUtil.RS485SetMode(status);
        }else if("V216".equals(internalModel)){
            return setRs485StatusJNIV216(status);
        } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            // onlineTime is multiplied by 1000 before reaching the native layer, so onlineTime 5
            // passes 5000. The TPS970 and V216 branches ignore onlineTime entirely.
            return  TPS967MInterface(2, "" + status, 1,onlineTime*1000);
        } else {
            return setRs485StatusJNI(status, onlineTime * 1000);
        }
    }


    /**
     * 485电源控制
     * @param select 0 RS485 - 1: RS485&RS232 - 2: RS485ISO - 3: RS485&RS485ISO
     * @param status 0:关闭485电源并选择485模式	1:打开485电源并选择485模式
     *               2:打开485电源并选择为232模式	3:打开485电源并选择TypeC
     */
    public synchronized static int setRs485StatusSelect(int select, int status) {
        if("F8".equals(internalModel)){
            if(status == 1){
                status = 0 ;
            }else if(status == 0){
                status = 1 ;
            }
        }
        if("TPS970".equals(internalModel)){
            return FaceUtil.RS485SetMode(status);
        }else if("V216".equals(internalModel)){
            return setRs485StatusJNIV216(status);
        } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return  TPS967MInterface(2, "" + status, 1, 0);
        } else {
            // select reaches only this final native call; the other branches behave exactly like
            // setRs485Status(status).
            return setRs485StatusSelectJNI(select, status, 100 * 1000);
        }
    }


    /**
     * 485电源控制
     * @param select 0 RS485 - 1: RS485&RS232 - 2: RS485ISO - 3: RS485&RS485ISO
     * @param status 0:关闭485电源并选择485模式	1:打开485电源并选择485模式
     *               2:打开485电源并选择为232模式	3:打开485电源并选择TypeC
     * @param onlineTime 485电源在线时间 单位是毫秒
     */
    public synchronized static int setRs485StatusSelect(int select, int status, int onlineTime) {
        if("F8".equals(internalModel)){
            if(status == 1){
                status = 0 ;
            }else if(status == 0){
                status = 1 ;
            }
        }
        if("TPS970".equals(internalModel)){
            return FaceUtil.RS485SetMode(status);
        }else if("V216".equals(internalModel)){
            return setRs485StatusJNIV216(status);
        } else if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return  TPS967MInterface(2, "" + status, 1, onlineTime*1000);
        } else {
            return setRs485StatusSelectJNI(select, status, onlineTime * 1000);
        }
    }


    /**
     * V216开出串口控制
     * @param num 开出串口路数 范围 1-8
     * @param status 0:关闭电源	1:打开电源
     */
    public synchronized static int setOutputV216(int num, int status) {
        // Rejects num outside 1..8 and any status other than 0 or 1 before the native call; num 9
        // and status 2 each return -1.
        if((num < 1 || num > 8) || (status != 1 && status != 0))
            return -1;

        return outputV216JNI(num, status);
    }


    /**
     * 发送Weigand26协议数据
     * @param cardNum 发送的卡号数据
     */
    public synchronized static int getWg26Status(long cardNum) {
        // The bit length is set before each send, so each of these three senders fixes its own
        // frame size instead of relying on an earlier call.
        if("TPS970".equals(internalModel)){
            FaceUtil.WiegandSetBitLength( 26);
            return FaceUtil.WiegandSend( cardNum);
        }else{
            return getWg26StatusJNI(cardNum);
        }
    }

    /**
     * 发送Weigand32协议数据
     * @param cardNum 发送的卡号数据
     */
    public synchronized static int getWg32Status(long cardNum) {
        if("TPS970".equals(internalModel)){
            FaceUtil.WiegandSetBitLength( 32);
            return FaceUtil.WiegandSend( cardNum);
        }else{
            return getWg32StatusJNI(cardNum);
        }
    }

    /**
     * 发送Weigand34协议数据
     * @param cardNum 发送的卡号数据
     */
    public synchronized static int getWg34Status(long cardNum) {
        if("TPS970".equals(internalModel)){
            FaceUtil.WiegandSetBitLength( 34);
            return FaceUtil.WiegandSend( cardNum);
        }else{
            return getWg34StatusJNI(cardNum);
        }
    }

    /**
     * 发送特殊Weigand协议数据
     * @param cardNumBin 发送的卡号数据
     */
    public synchronized static int sendSpecialWG(String cardNumBin) {

        Log.d("tagg", "sendSpecialWG > cardNumBin["+cardNumBin+"]");

        if("TPS970".equals(internalModel)){
            // The binary string must fit a positive long: at most 63 digits, the largest that
            // Long.parseLong with radix 2 accepts. For "1011" the bit length becomes 4 and the
            // value sent is 11. An empty or non-binary string makes parseLong throw
            // NumberFormatException out of this method.
            if (cardNumBin == null || cardNumBin.length() > 63)
                return -2;
            FaceUtil.WiegandSetBitLength( cardNumBin.length());
            return FaceUtil.WiegandSend( Long.parseLong(cardNumBin,2));
        }else{
            // Other models use the timed sender with T1 = 100 and T2 = 2000, which lie inside its
            // 1..500 and 1..5000 limits.
            return sendSpecialWG(cardNumBin, 100, 2000);
        }
    }
    /**
     * 发送特殊Weigand协议数据
     * @param cardNumBin 发送的卡号数据
     * @param digits 48 or 26
     */
    public synchronized static int sendSpecialWG(String cardNumBin,int digits) {
        // Only the value 48 runs the input through Utils.spliceSpecialWG48 first; 26 and any other
        // value send cardNumBin unchanged.
        if(digits == 48){
            return sendSpecialWG(Utils.spliceSpecialWG48(cardNumBin));
        }
        return sendSpecialWG(cardNumBin);
    }




    /**
     * RGB_WG 摄像头电源控制
     * @param status 0:电源关 1:电源开
     */
    public synchronized static int setWgStatus(int status) {
        // Only rk356x boards support this, through TPS967MInterface function 1 with len 1 and no
        // delay; other platforms return -1.
        if ("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return TPS967MInterface(1, "" + status, 1,0);
        } else {
            return -1;
        }
    }


    /**
     * 读取门磁状态的接口
     */
    public static int checkPhysicalStatus() {
        // Delegates to getPhysicalStatus, which returns -1 whenever the reflective lookup fails.
        return getPhysicalStatus();
    }

    /**
     * 读取按键输入的接口（未实现，始终返回 -1）
     */
    public static int checkInputStatus() {
        return -1;
    }





    /**
     * Has an effect only on TPS980P, and there only for select 0 or 1, which is written through a
     * root shell to /sys/class/lock/ctrl. Any other model or value returns silently.
     */
    public static void selectD0(int select) {

        if (!"TPS980P".equals(internalModel)) {
            return;
        }

        if (select == 0 || select == 1) {
            ShellUtils.execCommand("echo " + select + " > /sys/class/lock/ctrl", true);
        }
    }






    /**
     * Instances built this way have no Context; the static hardware methods need no instance at
     * all.
     */
    public PosUtil() {

    }

    /**
     * Older single-callback form that receives only Wiegand bytes; InputReceiver still feeds it
     * alongside InputListener.
     */
    @Deprecated
    public interface WiegandInputListener{
        public void wiegandInput(byte[] input);
    }

    /**
     * wiegandInput gets raw Wiegand bytes, physical gets the physical_status extra and input gets
     * the input_status extra. On the FaceUtil model only wiegandInput is called, with the bytes of
     * the received code.
     */
    public interface InputListener{
        public void wiegandInput(byte[] input);
        public void physical(int status);
        public void input(int status);
    }

    /**
     * Instance state for event delivery. mContext is used to register the receiver, mIntentFilter
     * and wiegandInputReceiver record that registration, and wiegandRd is used only on the
     * FaceUtil model.
     */
    private Context mContext = null;
    private IntentFilter mIntentFilter = null;
    private InputReceiver wiegandInputReceiver = null;
    @Deprecated
    private WiegandInputListener wiegandInputListener;
    private InputListener inputListener;
    private WiegandRd_Utils wiegandRd;

    public PosUtil(Context context) {
        mContext = context;
    }

    @Deprecated
    public void registerBroadcastWiegandInput() {
        registerInputBroadcast();
    }

    /**
     * On the FaceUtil model this must run before setListener or getWiegandInput, because wiegandRd
     * is created only here and those methods call addListener on it.
     */
    public void registerInputBroadcast() {

        if("TPS970".equals(internalModel)) {
            wiegandRd = new WiegandRd_Utils(mContext);
            wiegandRd.open();

        }
        else  if(mIntentFilter == null || (wiegandInputReceiver == null && mContext != null)) {
            // A receiver is created when none is registered yet. unRegisterInputBroadcast clears
            // wiegandInputReceiver but keeps mIntentFilter, so a later call registers a new
            // receiver. One filter covers both actions, and InputReceiver tells them apart by
            // action string.
            mIntentFilter = new IntentFilter(
                    "com.android.action.WIEGANDINPUT");
            mIntentFilter.addAction("android.intent.action.PHYSICAL_STATUS");
            wiegandInputReceiver = new InputReceiver();
            mContext.registerReceiver(wiegandInputReceiver,
                    mIntentFilter);

        }

    }
    @Deprecated
    public void getWiegandInput(final WiegandInputListener listener) {

        // On the FaceUtil model each call adds another WiegandRdlistener, which converts the
        // received String code to bytes with the default charset. Elsewhere the listener field is
        // simply replaced.
        if("TPS970".equals(internalModel)) {
            wiegandRd.addListener(new WiegandRdlistener() {
                @Override
                public void onRecv(String code) {
                    listener.wiegandInput(code.getBytes());
                }
            });

        }
        else {
            wiegandInputListener = listener;
        }
    }
    /**
     * Same split as getWiegandInput: on broadcast models only the most recently set listener is
     * kept.
     */
    public void setListener(final InputListener listener) {
        if("TPS970".equals(internalModel)) {
            wiegandRd.addListener(new WiegandRdlistener() {
                @Override
                public void onRecv(String code) {
                    listener.wiegandInput(code.getBytes());
                }
            });

        }
        else {
            inputListener = listener ;
        }
    }



    /**
     * Looks up a static no-argument getDoorMagneticStatus method on a class loaded by name through
     * reflection. A missing class or method, an invocation error, or a null result that fails on
     * unboxing all leave the result at -1.
     */
    private static int getPhysicalStatus() {
        int iResult = -1;
        Method method = null;
        try {
            Class<?> mClass = Class.forName("com.common.pos.telpo.TelpoIo");
            method = mClass.getMethod("getDoorMagneticStatus");
            iResult = (Integer)method.invoke(null);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return iResult;
    }

    @Deprecated
    public void unRegisterBroadcastWiegandInput() {
        unRegisterInputBroadcast();
    }

    /**
     * The receiver is unregistered only if one was registered with a Context. Separately,
     * wiegandRd, if it was created, has its listeners removed and is closed.
     */
    public void unRegisterInputBroadcast() {
        if (mIntentFilter != null && wiegandInputReceiver != null && mContext != null) {
            mContext.unregisterReceiver(wiegandInputReceiver);
            wiegandInputReceiver = null;
        }
        if(wiegandRd != null)
        {
            wiegandRd.removeListeners();
            wiegandRd.close();
        }
    }

    /**
     * A non-static inner class, so it reads this PosUtil's listener fields at delivery time;
     * listeners set after registration are still picked up.
     */
    public class InputReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentString = intent.getAction();
            Log.d("tagg", "InputReceiver > receive["+intentString+"]");

            // Wiegand bytes come from the "data" extra. A missing array is ignored; when present,
            // the deprecated and the current listener both receive the same array.
            if ("com.android.action.WIEGANDINPUT".equals(intentString)) {
                byte[] data = intent.getExtras().getByteArray("data");
                if (data != null) {
                    if(wiegandInputListener != null) {
                        wiegandInputListener.wiegandInput(data);
                    }
                    if(inputListener != null) {
                        inputListener.wiegandInput(data);
                    }
                }
            } else if ("android.intent.action.PHYSICAL_STATUS".equals(intentString)) {
                // The two extras are handled in separate try blocks. An exception while reading or
                // delivering physical_status therefore does not stop input_status from being
                // delivered from the same intent.
                try{
                    if(inputListener != null && intent.hasExtra("physical_status")) {
                        int physicalStatus = intent.getExtras().getInt("physical_status");
                        inputListener.physical(physicalStatus);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                try{
                    if(inputListener != null && intent.hasExtra("input_status")) {
                        int inputStatus = intent.getExtras().getInt("input_status");
                        inputListener.input(inputStatus);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }






    /**
     * 灯板灯电源控制
     * @param status 0灯板灯电源关闭 1灯板灯电源打开
     */
    public synchronized static int setLedPower(int status) {
        // Power and brightness share one path: status 0 or 1 is passed as a brightness value to
        // setLedLight.
        return setLedLight(status);
    }

    /**
     * 灯板灯亮度控制
	 * @param bright 当F10为 0 - 3 ;其他1 - 255
     */
    public synchronized static int setLedLight(int bright) {
        // The back end is chosen in this order: F10 and C20 by model, then rk platforms with
        // further per-model splits, and finally the native setLedBright for all remaining boards.
        if("F10".equals(internalModel)){
            return controlLedBright(3,bright);
        }else if("C20".equals(internalModel)){
            // C20 treats brightness as on/off for colour LED 60, so any value above 1 becomes 1.
            return setColorLedJNI(bright > 1 ? 1 : bright,60);
        } else if (Utils.getProperty("ro.board.platform", "").contains("rk")) {
            // TPS462 on rk clamps to 0/1 like C20 but uses the LED power call instead of a
            // brightness call.
            if ("TPS462".equals(internalModel)) {
                return setLedPowerJNI(bright > 1 ? 1 : bright);
            }

            // Values above 255 are clamped before both the string form and the shell writes use
            // them; negative values pass through unchanged.
            if (bright > 255) {
                bright = 255;
            }
            String status = new StringBuilder(String.valueOf(bright)).toString();

            if ("F2".equals(internalModel)) {
                return controlLedBright(3,bright);
            } else {
                // The shell-write branches return -1 after the echo, because the ShellUtils result
                // is not checked.
                if ("TPS985".equals(internalModel) || "F8P".equals(internalModel) ||"F8".equals(internalModel)){
                    ShellUtils.execCommand("echo " + bright + " > /sys/class/backlight/led-brightness/brightness", true);
                    return -1;
                } else if ("TPS980P".equals(internalModel) || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))|| "rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
                    // Mode 1 or 0 selects the native LED channel. Brightness goes as its decimal
                    // text plus that text's length, so 128 is sent as "128" with length 3.
                    return setLedLightJNI(1, status, status.length());
                } else if (  "TPS967".equals(internalModel) &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ShellUtils.execCommand("echo " + bright + " > /sys/class/backlight/backlight_extend/brightness", true);
                    return -1;
                } else {
                    if ("TPS465".equals(internalModel) || "TPS467".equals(internalModel) || "TPS468".equals(internalModel) || "TPS469".equals(internalModel) ||"TPS967".equals(internalModel)) {
                        ShellUtils.execCommand("echo " + bright + " > /sys/class/backlight/rk28_bl_sub/brightness", true);
                        return -1;
                    } else {
                        return setLedLightJNI(0, status, status.length());
                    }
                }
            }
        }else{
            // Non-rk boards have a 0..31 range: anything above 0x1F (31) is clamped, so 200 is
            // sent as 31.
            return setLedBright(bright > 0x1F ? 0x1F : bright);
        }
    }

    /**
     * 灯板灯亮度查询;
     * @return int 灯板灯亮度数据，范围 0 - 255或者0 - 31
     */
    public synchronized static int getLedLight() {

        // The readers mirror setLedLight's channels: sysfs text parsed with Integer.valueOf for
        // the shell-backed models, and native mode 1 or 0 otherwise. Shell or parse failures
        // return -1.
        if("TPS985".equals(internalModel)){
            try {
                String brightness = ShellUtils.execCommand("cat /sys/class/backlight/led-brightness/brightness", true).successMsg;
                return Integer.valueOf(brightness);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            if("TPS980P".equals(internalModel) || "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))){
                return getLedLightJNI(1);
            }else if("TPS465".equals(internalModel) || "TPS467".equals(internalModel) || "TPS468".equals(internalModel) || "TPS469".equals(internalModel)){
                try {
                    String brightness = ShellUtils.execCommand("cat /sys/class/backlight/rk28_bl_sub/brightness", true).successMsg;
                    return Integer.valueOf(brightness);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }else{
                return getLedLightJNI(0);
            }
        }
    }






    /**
     * 彩色信号灯控制
     * @param status 0 信号灯关 1信号灯开
     * @param color 信号灯编号，1、2、3 分别映射为 60、61、62
     */
    public synchronized static int setColorLed(int status, int color) {
        // Colour numbers 1, 2 and 3 become 60, 61 and 62 before dispatch. Every other value, such
        // as 4 or 5, passes unchanged, which is why later branches test both translated and raw
        // numbers.
        if (color == 1) {
            color = 60;
        } else if (color == 2) {
            color = 61;
        } else if (color == 3) {
            color = 62;
        }

        // On the FaceUtil model only 60, 61 and raw 4 map to GPIOs; other colours return -1.
        if("TPS970".equals(internalModel)){
            if (color == 60) {
                return FaceUtil.GPIOSet("white_led_en", status);
            }else if(color == 61) {
                return FaceUtil.GPIOSet("red_led_en", status);
            }else if (color == 4) {
                return FaceUtil.GPIOSet("blue_led_en", status);
            }
            return -1;
        }else if ("TPS988".equals(internalModel)) {
            // TPS988 maps raw 5, raw 4 and translated 61 to its LED numbers 1, 2 and 3. Colours 60
            // and 62 are not handled and return -1.
            if (color == 5) {
                return TPS988SetColorLedPower(1, status);
            } else if (color == 4) {
                return TPS988SetColorLedPower(2, status);
            } else if (color == 61){
                return TPS988SetColorLedPower(3, status);
            }
            return -1;
        } else if ("TPS508".equals(internalModel)) {

            if (color == 60) {

                // The white LED uses the sysfs LED node when it is readable. Otherwise camera 0's
                // torch stands in for it, kept in the static camera and parameters fields.
                File f = new File("/sys/class/leds/led-white");
                if (f.canRead()) {
                    return FaceUtil.LedSet("led-white", status);
                } else {

                    // 无白灯节点时用摄像头闪光灯作为白灯
                    if (status == 0) {
                        // Turning off needs a camera opened earlier: the torch is switched off,
                        // the camera released and the field cleared, so a later on-request opens
                        // it again.
                        if (camera != null) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.release();
                            camera = null;
                            return 0;
                        }
                    } else if (status == 1) {
                        // Turning on opens camera 0 only when none is held. A second on-request
                        // while the torch is lit, or an off-request with no camera, returns -1.
                        if (camera == null) {
                            camera = Camera.open(0);
                            parameters = camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            return 0;
                        }
                    }
                    return -1;
                }
            } else if (color == 4) {
                return FaceUtil.LedSet("led-blue", status);
            } else if (color == 61) {
                return FaceUtil.LedSet("led-red", status);
            }
            return -1;
        }else if ("C101".equals(internalModel)) {
            if (color == 60) {
                // C101 maps translated colours 60..62 to channel numbers 1..3 for the char-based
                // native call.
                return setColorLedPowerCharJNI(status, 1);
            }else if(color == 61) {
                return setColorLedPowerCharJNI(status, 2);
            }else if (color == 62) {
                return setColorLedPowerCharJNI(status, 3);
            }
            return -1;
        } else {
            // All other models pass the colour number, after translation, directly to
            // setColorLedJNI.
            return setColorLedJNI(status, color);
        }


    }


    /**
     * These fields persist across setColorLed calls for the torch fallback. Because setColorLed is
     * synchronized on the class, one caller at a time touches them.
     */
    private static Camera camera = null;
    private static Camera.Parameters parameters = null;


    /**
     * 读取指定块中存储的数据
     * @param  id 存储块编号
     * @return 读取到的数据
     */
    public synchronized static String read_VendorStorage(int id) {

        // The native read fills at most this 512-byte buffer and returns the byte count. Zero or a
        // negative count yields null; otherwise only the first readLength bytes are decoded with
        // the default charset.
        byte[] readData = new byte[512];
        int readLength = readVendorStorage2(id, readData);

        if (readLength <= 0)
            return null;
        byte[] param = Arrays.copyOfRange(readData, 0, readLength);
        String data = new String(param);
        return data;

    }

    /**
     * 写入数据到指定块中
     * @param data NV存储的字符串
     * @param id 存储块编号
     * @return -1:参数无效，否则为底层写入结果
     */
    public synchronized static int write_VendorStorage(String data, int id) {
        // Rejects null and any data whose default-charset encoding exceeds 512 bytes, the same
        // size as the read buffer. The byte length, not the character count, is passed on, so
        // multi-byte text is measured in bytes.
        if (data == null)
            return -1;
        byte[] toWrite = data.getBytes();
        if(toWrite.length > 512)
            return -1;
        return writeVendorStorage(data, toWrite.length, id);
    }



    /**
     * 蜂鸣器控制
     * @param status 0:蜂鸣器关  1:蜂鸣器开
     */
    public synchronized static int setBell(int status) {
        // Buzzer control goes straight to the native setEMC with status unchanged.
        return setEMC(status);
    }


    /**
     * 接近感应器状态查询
     * @return 0 接近感应器未被触发  1 接近感应器被触发
     */
    public synchronized static int getPriximitySensorStatus() {
        // On the FaceUtil model a nonzero SenProximity state reads as 1, matching
        // getPriximitySensorStatus(0) there.
        if("TPS970".equals(internalModel)){
            return (FaceUtil.ExtInputGetState("SenProximity") != 0) ? 1 : 0;
        }else{
            return getPriximitySensorStatus(0);
        }
    }


    /**
     * 接近感应器状态查询
     */
    public synchronized static int getPriximitySensorStatus400b(int arg) {
        return getPriximitySensorStatus(arg);
    }


    /**
     * 接近感应开关状态查询
     * @param arg  0  接近感应器状态
     *			   1  开关状态
     *			   2  外部门感应状态
     *			   3  外部门感应状态
     *             4 光敏传感器(光线) (注意：适用于TPS970)
     *			   5 门状态(注意：适用于TPS970)
     *			   6-8 TPS985 状态查询
     * @return 0 接近感应器未触发或关闭或关
     * 		   1 接近感应器触发或打开或开
     *		   -1 未知状态
     */
    public synchronized static int getPriximitySensorStatus(int arg) {
        // A first pass handles per-model special cases and returns early. Arguments it does not
        // handle fall through to the second model chain below.
        if("F10".equals(internalModel)){
            if (arg == 2) {
                return checkPhysicalStatus();
            }
        }else if("rk356x".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            if (arg == 2) {
                return TPS967MDoor( 2);
            }else if (arg == 3)
            {
                return TPS967MDoor( 3);
            }
        }else if("F2".equals(internalModel)){
            if(arg == 2){
                // F2 reads door_open (index 3) for arg 2 and door_status (index 2) for arg 3, both
                // inverted: "0" gives 1, and any other text, including null, gives 0.
                String status = getStatus985( 3);
                if("0".equals(status))
                    return 1;
                return 0;
            }else if(arg == 3){
                String status = getStatus985( 2);
                if("0".equals(status))
                    return 1;
                return 0;
            }
        }

        if("TPS970".equals(internalModel)){
            if(arg == 0){
                return (FaceUtil.ExtInputGetState("SenProximity") != 0) ? 1 : 0;
            }else if(arg == 1) {
                // SenHall is inverted: state 0 reads as 1 and any other state as 0.
                return (FaceUtil.ExtInputGetState("SenHall") == 0) ? 1 : 0;
            }else if(arg == 4){
                return (FaceUtil.ExtInputGetState("SenLight") != 0) ? 1 : 0;
            }else if(arg == 5){
                return (FaceUtil.ExtInputGetState("SenStand") != 0) ? 1 : 0;
            }
            return -1;
        }else if("TPS985".equals(internalModel)){
            // arg 1 reads door_open with the same inversion. Args 6, 7 and 8 read gpio153,
            // door_status and gpio84, mapping "1" to 1, "0" to 0 and anything else to -1.
            if(arg == 1) {
                String status = getStatus985( 3);
                if("0".equals(status))
                    return 1;
                return 0;
            }else if (arg == 6){
                String status = getStatus985( 1);
                if("1".equals(status))
                    return 1;
                else if("0".equals(status))
                    return 0;
                return -1;
            }else if (arg == 7){
                String status = getStatus985( 2);
                if("1".equals(status))
                    return 1;
                else if("0".equals(status))
                    return 0;
                return -1;
            }else if (arg == 8){
            String status = getStatus985( 4);
                if("1".equals(status))
                    return 1;
                else if("0".equals(status))
                    return 0;
                return -1;
            }return -1;
        }else{
            // All remaining models, plus F10, rk356x and F2 arguments not handled in the first
            // pass, go to the native query.
            return getPriximitySensorStatusJNI(arg);
        }
    }

    /**
     * 微波炉使能GPIO控制(/sys/class/gpio/gpio144/value)
     * @param val 1 打开 ， 其他 关闭
     */
    public synchronized static void microwavePowerControl(int val) {
        // The GPIO is exported and its direction set before the value write, because the sysfs
        // gpio144 files must exist and be set to out first. These steps run on every call, and any
        // val other than 1 writes 0.
        ShellUtils.execCommand("echo 144 > /sys/class/gpio/export", true);
        ShellUtils.execCommand("echo out > /sys/class/gpio/gpio144/direction", true);
        if(val == 1) {
            ShellUtils.execCommand("echo 1 > /sys/class/gpio/gpio144/value", true);
        }else {
            ShellUtils.execCommand("echo 0 > /sys/class/gpio/gpio144/value", true);
        }
    }


    /**
     * Indexes 1 and 4 export a GPIO as input and return the shell output of cat; 2 and 3 return
     * the first line of a sysfs file; any other index returns null.
     */
    public static synchronized String getStatus985(int index) {
        // ACOK GPIO状态查询(/sys/class/gpio/gpio153/value)
        if (index == 1) {
            ShellUtils.execCommand("echo 153 > /sys/class/gpio/export", true);
            ShellUtils.execCommand("echo in > /sys/class/gpio/gpio153/direction", true);
            String status = ShellUtils.execCommand("cat /sys/class/gpio/gpio153/value", true).successMsg;
            return status;
        } else if (index == 2 || index == 3) {
            // 门锁开关
            String status = null;
            FileReader fr = null;
            BufferedReader br = null;

            // Open or read failures are printed and leave status null; the finally block closes
            // whichever readers were opened.
            try {
                try {
                    if(index == 2)
                        fr = new FileReader("sys/class/telpoio/door_status");
                    else if(index == 3)
                        fr = new FileReader("sys/class/telpoio/door_open");

                    br = new BufferedReader(fr);
                    status = br.readLine();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return status;
        } else if (index == 4) {
            //读取光感状态
            ShellUtils.execCommand("echo 84 > /sys/class/gpio/export", true);
            ShellUtils.execCommand("echo in > /sys/class/gpio/gpio84/direction", true);
            String status = ShellUtils.execCommand("cat /sys/class/gpio/gpio84/value", true).successMsg;
            return status;
        }

        return null;
    }


    /**
     * 指示灯控制
     * @param arg   3  (设置工作灯亮度)
     * @param index 0-255
     */
    public synchronized static int controlLedBright(int arg, int index) {
        // Two models need the index as decimal text with its length and reject values outside
        // 0..255. All others pass the int unchecked to controlLedBrightInt.
        if("TPS652".equals(internalModel) || "V10".equals(internalModel)) {
            if(index < 0 || index > 255)
                return -1;
            String status = new StringBuilder(String.valueOf(index)).toString();
            return controlLedBrightChar(arg, status, status.length());
        }else{
            return controlLedBrightInt(arg, index);
        }
    }

    /**
     * 指示灯控制
     * @param arg       0 (设置信号灯亮度)
     * 			        1 (设置显示屏背光亮度)
     * 			        2 (设置指示灯亮度)
     * 			        3 (设置工作灯亮度)  工作灯取值范围：0—255  (3 F205只支持设置信号灯的颜色)
     *                  4 (sleep mode)	    关闭触摸屏
     * 			        5 (relay)	        0:关闭继电器 1:打开继电器
     * 			        6 (uv_led)	        0.关闭UV灯 1.打开UV灯
     *			        7 (fuzhi_led)	    0.复制按键灯 1.plus跳舞灯
     *   		        8 (sig_led)	        0-255
     *			        9 (white)        工作灯取值范围：0—255
     *			        10 (white)      工作灯取值范围：0-255
     *			        11 (red)        工作灯取值范围：0-255
     * @param brightness   当arg=9时	问号灯10，云朵灯1
     * 						  10时	问号灯1，云朵灯10
     * 						  11时	问号灯10，云朵灯10
     * @return 0 表示成功 其他表示失败
     */
    public synchronized static int F205ControlLedBright(int arg, int brightness) {
        // Only F205 reaches the native call; every other model gets -1.
        if("F205".equals(internalModel)){
            return F205LedControl( arg,brightness);
        }
        return -1;
    }



    /**
     * 指示灯控制
     * @param arg   3  (设置工作灯亮度)
     * @param index 当arg=3时 ；工作灯取值范围：0—255
     */
    public synchronized static int controlLedBright(int arg, long index) {
        // The long variant always uses the native long call, with no model check and no range
        // check.
        return controlLedBrightLong(arg, index);
    }



    /**
     * 运行时服务优化 [仅作测试使用]
     */
    public synchronized static void controlLedBrightRUN(){
        // Sets three system properties in one ShellUtils call, passing false as the second
        // argument, unlike the sysfs writes elsewhere, which pass true.
        ShellUtils.execCommand(new String[] {"setprop persist.start.value 2","setprop persist.start.aw200036 1","setprop telpo.start.telposervice 1"}, false);
    }

    /**
     * 禁止运行时服务优化 [仅作测试使用]
     */
    public synchronized static void controlLedBrightCLOSE(){
        // Clears one property, waits 100 ms, then calls controlLedBright(4, 1); an interrupt only
        // cuts the wait short and the call still runs.
        ShellUtils.execCommand("setprop persist.start.aw200036 0", false);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        controlLedBright(4, 1);
    }




    /**
     * tps680q设置屏幕显示方向
     * @param value  0 横屏 1:正屏	 2 反向横屏	 3 反向正屏
     * @return 0 表示成功 其他表示失败
     */
    public synchronized static int TPS680QsetDisplay(int value) {

        // Stores the value in persist.same.display, then calls TPS680QtpPwr off and on again; only
        // the result of the power-on call is returned.
        Utils.setProperty("persist.same.display", value + "");
        PosUtil.TPS680QtpPwr( 0);
        int re = PosUtil.TPS680QtpPwr( 1);
        return re;
    }




    /**
     * 发送特殊Weigand协议数据
     * @param cardNumBin 发送的卡号数据
     * @param T1 高电平持续时间
     * @param T2 低电平持续时间
     * @return -2 参数无效
     */
    public synchronized static int sendSpecialWG(String cardNumBin,int T1,int T2) {
        // Validation runs before the native call: the string must be non-null, 1..128 characters
        // long and contain only '0' or '1', with T1 in 1..500 and T2 in 1..5000. Any violation
        // returns -2; "1101" with 100 and 2000 passes with a bit count of 4.
        int specialwgBitNum;
        if (null == cardNumBin)
            return -2;
        specialwgBitNum = cardNumBin.length();
        if (specialwgBitNum > 128 || specialwgBitNum < 1 || T1 > 500 || T1 < 1 || T2 > 5000 || T2 < 1 || !isBin(cardNumBin))
            return -2;

        return specialWG(cardNumBin, specialwgBitNum, T1, T2);
    }

    /**
     * An empty string would return true here, but sendSpecialWG only reaches this check after its
     * length test has already rejected empty input.
     */
    private static boolean isBin(String string) {
        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != '1' && string.charAt(i) != '0')
                return false;
        }
        return true;
    }


    /**
     * Reads up to 2048 bytes within time through decodeRead. A result of -2 becomes a "Read
     * Timeout" exception and any other negative a "Read Error"; a non-negative count is decoded as
     * UTF-8, so 0 gives an empty string.
     */
    public synchronized static String barcode_scaner(int time) throws Exception {
        byte[] data = new byte[2048];
        int readlen;
        readlen = decodeRead(time,data);
        if(readlen < 0) {
            if(readlen == -2){
                throw new Exception("Read Timeout");
            }else    {
                throw new Exception("Read Error");
            }
        } else {
            String out=new String(data,0,readlen ,"UTF-8");
            return out;
        }

    }





    /**
     * IR补光灯亮度控制
     * @param arg 0补光灯亮度最低 1:补光灯亮度正常 3:补光灯亮度最亮
     */

    public synchronized static int setIRLed(int arg) {
        return setIRLedJNI(arg);
    }




    /**
     * 背景灯亮度控制
     * @param index 0-255
     */

    public synchronized static int setBackLight(int index) {
        // Out-of-range values return -1 before any native call. An accepted value goes as decimal
        // text, so 64 is sent as "64" with length 2.
        if(index < 0 || index > 255)
            return -1;
        String status = index + "";
        if("TPS980P".equals(internalModel)  
        		|| "TPS985".equals(internalModel)
        		|| "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return setBackLightJNI(1,status, status.length());
        }else{
            return setBackLightJNI(0,status, status.length());
        }
    }


    /**
     * 背景灯亮度查询
     */
    public synchronized static int getBackLight() {
        // Uses the same model and platform test as setBackLight, so reads and writes use the same
        // native mode.
        if("TPS980P".equals(internalModel) 
        		|| "TPS985".equals(internalModel)
        		|| "rk3399".equalsIgnoreCase(Utils.getProperty("ro.board.platform", ""))) {
            return getBackLightJNI(1);
        }else{
            return getBackLightJNI(0);
        }
    }





    /**
     * State of one IR adjustment session: the serial port and its streams, the polling thread, the
     * callback, and a hex-text buffer holding reply bytes not yet matched.
     */
    private Serial serial;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private ReadThread readThread;
    private AdjustIrCallback callback;
    private StringBuffer adjustIRBuffer = new StringBuffer();

    public void startAdjustIR(AdjustIrCallback callback, int delayToAdjust) {
        // The port defaults to /dev/ttyS0. Three models have their own branch, and the TPS980P
        // branch sets the same default.
        String serialPort = "/dev/ttyS0";
        if ("TPS455".equals(internalModel)) {
            serialPort = "/dev/ttyS4";
        } else if ("TPS980P".equals(internalModel)) {
            serialPort = "/dev/ttyS0";
        } else if("TPS950".equals(internalModel)){
            serialPort = "/dev/ttyHSL2";
        }
        startAdjustIR(serialPort, callback, delayToAdjust);
    }

    /**
     * @param serialPort     传入开发板串口地址
     * @param callback       异步结果提示
     * @param delayToAdjust  延迟ms后调教
     */
    public void startAdjustIR(String serialPort, AdjustIrCallback callback, final int delayToAdjust) {
        // Each part of the session (callback, port, streams, reader thread) is created only if
        // absent. Repeated calls therefore reuse the open port and ignore a new port name until
        // stopAdjustIR has run.
        try {
            // A callback already held is kept, so passing a different one has no effect until
            // stopAdjustIR clears it.
            if (this.callback == null) {
                this.callback = callback;
            }
            if (serial == null) {
                serial = new Serial(serialPort, 115200,0);
                // Clearing mInputStream when a new port opens makes the next check take the stream
                // from this port. stopAdjustIR does not null mInputStream, so without this step a
                // stream from the closed port would be kept.
                mInputStream = null;
            }
            if (mOutputStream == null) {
                mOutputStream = serial.getOutputStream();
            }
            if (mInputStream == null) {
                mInputStream = serial.getInputStream();
            }
            if (readThread == null) {
                readThread = new ReadThread();
                readThread.start();
            }
            // A negative delay opens the port and reader without sending the start command.
            // Otherwise a one-off thread sleeps delayToAdjust ms and then writes the fixed command
            // bytes built by Utils.toBytes.
            if(delayToAdjust >= 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(delayToAdjust);
                            byte[] tmp = Utils.toBytes("53353541");
                            mOutputStream.write(tmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback is cleared first, so replies parsed during shutdown are dropped; then the
     * reader is interrupted and the output stream and port are closed. All steps share one try, so
     * an exception skips the remaining steps.
     */
    public void stopAdjustIR() {
        try {
            callback = null;
            if(readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (serial != null) {
                serial.close();
                serial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //循环接收串口数据的线程
    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls without blocking: it reads only when available() reports bytes, at most 64
            // bytes at a time, and keeps looping until interrupted.
            while (!isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];
                    InputStream in = mInputStream;
                    if (in != null && in.available() > 0) {
                        int size = in.read(buffer);
                        buffer = Arrays.copyOfRange(buffer, 0, size);
                        Log.d("tagg", "buffer["+Utils.toHexString(buffer)+"]");
                        // A chunk containing any zero byte is dropped whole. Other chunks are
                        // appended as hex text, and the whole accumulated text is scanned again.
                        if (!isContainZero(buffer)) {
                            adjustIRBuffer.append(Utils.toHexString(buffer));
                            checkResult(adjustIRBuffer.toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null array counts as containing no zero.
     */
    private boolean isContainZero(byte[] temp) {
        if (temp != null) {
            for (int i = 0; i < temp.length; i++) {
                if (temp[i] == 0) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Scans the hex text for "53" and takes the 14 hex characters (7 bytes) starting there,
     * stopping and keeping the text when fewer than 14 characters remain from that point. Three
     * exact sequences trigger adjusting, adjustSuccess or adjustFail; any other 14-character
     * window is consumed silently.
     */
    private void checkResult(String orignal) {
        if (orignal == null) {
            return;
        }
        String target = orignal;
        while (target.contains("53")) {
            int start = target.indexOf("53");
            // With 20 characters and "53" at index 8, 8 + 13 = 21 >= 20, so the method returns and
            // waits for more data. With "53" at index 4, 17 < 20, and the window covers indexes
            // 4..17.
            if (start + 13 >= target.length()) {
                return;
            }
            String result = target.substring(start, start + 14);
            if ("53FF36FF36FF41".equals(result)) {
                Log.d("tagg", "adjusting ...");
                if (callback != null) {
                    callback.adjusting();
                }
            } else if ("53FF4FFF4BFF41".equals(result)) {
                Log.d("tagg", "adjust success ...");
                if (callback != null) {
                    callback.adjustSuccess();
                }
            } else if ("53FF4EFF4FFF41".equals(result)) {
                Log.d("tagg", "adjust failed ...");
                if (callback != null) {
                    callback.adjustFail();
                }
            }
            //添加后移除
            adjustIRBuffer.setLength(0);
            // The buffer is reset to the text after the window, so leftovers carry into the next
            // read and no window is matched twice.
            target = target.substring(start + 14, target.length());
            adjustIRBuffer.append(target);
        }
    }

    /**
     * These callbacks are invoked from ReadThread, not from the thread that called startAdjustIR.
     */
    public interface AdjustIrCallback {
        void adjusting();

        void adjustSuccess();

        void adjustFail();
    }

    public static synchronized int lightSensorControl(int argc){return lightSensorControlJNI(argc);}

    static {
        // Loads the posutil library when the class is initialized, before any native method below
        // can be called; if the library is missing, class initialization fails.
        System.loadLibrary("posutil");
    }

    /**
     * The synchronized native methods share the class lock with the synchronized wrappers above,
     * so a wrapper calling one of them re-enters the lock it already holds.
     */
    private synchronized native static int getPriximitySensorStatusJNI(int arg);

    private synchronized native static int getLedLightJNI(int arg);

    private synchronized native static int setLedLightJNI(int mode, String cmd, int len);

    public synchronized native static int setLedPowerJNI(int power);

    public native static int getCorrection(int whichKey, int id);

    public native static int setCorrection(int whichKey, int id, int x, int y);

    public synchronized native static int setLedBright(int arg);

    /**IR摄像机电源开关*/
    public synchronized native static int setIRCameraPower(int arg);

    /**补光灯开关*/
    public synchronized native static int setFlushLedPower(int arg);

    public synchronized native static int setLanPower(int arg);

    public synchronized native static int setOTGPower(int arg);
    public synchronized native static int setIdcardPower(int arg);

    public synchronized native static int setMsrPower(int arg);

    private synchronized native static int getWg34StatusJNI(long index);

    @Deprecated
    private synchronized native static int getWg32StatusJNI(long index);

    public synchronized native static int setWGD0(int arg);

    public synchronized native static int setWGD1(int arg);

    private synchronized native static int getWg26StatusJNI(long index);

    /**
     * Fills buffer and returns the number of bytes read; read_VendorStorage treats zero or less as
     * no data.
     */
    private synchronized native static int readVendorStorage2(int id, byte[] buffer);

    private synchronized native static int writeVendorStorage(String data, int length, int id);

    private synchronized native static String readVendorStorage(int id);

    public synchronized native static int setEMC(int arg);


    private synchronized native static int controlLedBrightChar(int arg, String cmd, int len);

    private synchronized native static int controlLedBrightInt(int arg, int index);

    private synchronized native static int controlLedBrightLong(int arg, long index);


    private synchronized native static int controlF10Led(int index);


    private synchronized native static int setRelayPowerJNI(int arg);


    public synchronized native static int setUsbPsamPower(int arg);


    /**
     * Not synchronized itself; barcode_scaner, its only caller here, holds the class lock while
     * calling it.
     */
    private static native int decodeRead(int time, byte[] arg2);

    public synchronized native static int getMsrPower2();

    public synchronized native static int setMoneyBoxPower(int arg);


    private synchronized native static int F205LedControl(int index, int which);




    private synchronized native static int setRelayPowerCharJNI(int argc);


    private synchronized native static int setCameraPowerJNI(int argc);

    public synchronized native static int setRelayPower2Qualcomm(int argc);

    private synchronized native static int setRelayPower2RK(int argc);

    private synchronized native static int setRelayPower2TPS967(int argc);

    private synchronized native static int setRelayPower2JNIV216(int powerStatus);

    private synchronized native static int outputV216JNI(int num , int status);

    private synchronized native static int setRelayPowerJNIV216(int argc);

    private synchronized native static int setRs485StatusJNI(int status, int delay);

    private synchronized native static int setRs485StatusSelectJNI(int select, int status, int delay);

    private synchronized native static int setRs485StatusJNIV216(int arg);

    private synchronized native static int setColorLedJNI(int status, int led);

    private synchronized native static int setColorLedPowerCharJNI(int i, int i1);

    public synchronized native static int TPS988SetColorLedPower(int led, int status);

    private synchronized native static int setIRLedJNI(int arg);

    @Deprecated
    private synchronized native static int setBackLightJNI(int mode, String cmd, int len);

    @Deprecated
    private synchronized native static int getBackLightJNI(int mode);

    private synchronized native static int lightSensorControlJNI(int argc);

    public synchronized native static int resetUsbHub(int argc);

    /**
     * Receives the validated bit string and its length from sendSpecialWG(String,int,int).
     */
    private synchronized native static int specialWG(String cardNumBin, int bitNum, int T1, int T2);

    /**
     * TPS967M 扩展接口
     * @param index 功能选项
     * @param data 数据内容
     * @param len 数据长度
     * @param delay 延时
     */
    private synchronized native static int TPS967MInterface(int index, String data, int len, int delay);


    /**
     * TPS967M 门锁和电压检测
     * @param index 2 门锁
     * 				3 电压检测
     */
    public synchronized native static int TPS967MDoor(int index);



    /**
     * 设置主板上电延时开机时间
     */
    public native static int onTimeBoot(int start_power, int h, int m, int s, int y, int M, int d, int week, int repeat);

    public native static int TPM315ioControl(int index,int value);


    /**
     * 0.关闭屏幕
     * 1.唤醒屏幕
     */
    public native static int TPS680QtpPwr(int Status);


    public synchronized native static int zhangfpupdatefront(int temperature);



    public synchronized native static int zhangfpupdateback(int temperature);



    public synchronized native static int rgatest(byte[] in, byte[] out);



    public synchronized native static int getBellStatus();


    public static synchronized native int jiahuiControlLed(int argc,int brightness);

    /**
     * 重置ipc摄像机
     */
    public synchronized native static int resetCameraIPC(int argc);

    /**
     * 重置蓝牙
     */
    public synchronized native static int resetBT();

    public synchronized native static int setSimPower(int argc);

    public synchronized native static int setSimPowerKey(int argc);

    public synchronized native static int setSimRest(int argc);

    /**
     * 读取i2c
     */
    public synchronized native static int readi2c(byte[] data);




}
