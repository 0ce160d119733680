/*
 * Works out which supported terminal the app runs on and sends LED, door relay, colour LED,
 * infrared service, status bar and power-schedule calls to that terminal's vendor API. init must
 * run first. It stores the Context, resolves selectEnum by matching the build model against the
 * XML device list and DeviceEnum, and writes the camera preview size and orientation values into
 * DeviceConstants. Most instance methods then branch on selectEnum and return without effect while
 * it is null. One shared single-thread executor runs door and colour LED work in submission order.
 */
package com.dormenix.edus.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.xhapimanager.XHApiManager;
import com.common.pos.api.util.PosUtil;
import com.common.pos.api.util.ShellUtils;
import com.dormenix.edus.device.entity.DeviceBean;
import com.dormenix.edus.device.entity.DeviceConstants;
import com.dormenix.edus.device.entity.DeviceEnum;
import cn.dormenix.deviceutils.led.TbLedColor;
import com.dormenix.edus.device.infrared.BjInfraredService;
import com.dormenix.edus.device.infrared.TbInfraredService;
import com.dormenix.edus.device.infrared.WsjInfraredService;
import com.dormenix.edus.device.util.AlarmDeviceUtils;
import com.dormenix.edus.device.util.BjUtils;
import com.dormenix.edus.device.util.DateUtils;
import com.dormenix.edus.device.util.PreferenceUtil;
import cn.dormenix.deviceutils.led.Tb2LedUtils;
import com.dormenix.edus.device.util.XmlUtils;
import com.dormenix.parameter.util.LogUtil;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton whose state is all set by init; a later init call overwrites it.
 */
public class DeviceUtil{

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DeviceUtil ourInstance;
    /**
     * LED亮度最大值，最小值是0
     */
    private static final int maxLedValue = 255;

    /**
     * One background thread shared by openDoor, closeDoor and the colour LED helpers, so their
     * hardware calls never overlap and run in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set by init; startInfraredService, setStatusBar and setShutDownTime use it for services,
     * toasts, broadcasts and preferences.
     */
    private Context context;
    /**
     * Reused by setStatusBar and holds only the last broadcast it sent.
     */
    private Intent intent;
    /**
     * Kept so stopInfraredService can stop the exact service that was started; stays null if none
     * was started.
     */
    private Intent infraredService;
    /**
     * Build.MODEL, except that M1Pro_Plus is stored as F2; getSelectDevice matches this string.
     */
    private String deviceModel;
    /**
     * Stays null when no match is found, and most methods below return early in that case.
     */
    private DeviceEnum selectEnum;
    /**
     * True only when init reaches one of its named switch cases; only startInfraredService checks
     * it.
     */
    private boolean supportDevice;
    /**
     * Volatile because it is read and written by whichever threads call the colour LED methods.
     */
    private volatile boolean isOpenWhiteLight = false;

    private DeviceUtil(){
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static DeviceUtil getInstance(){
        if(ourInstance == null){
            synchronized(DeviceUtil.class){
                if(ourInstance == null){
                    ourInstance = new DeviceUtil();
                }
            }
        }
        return ourInstance;
    }

    /**
     * 获取设备序列号
     * @return
     */
    @SuppressLint({ "NewApi", "MissingPermission" })
    public static String getSerialNumber(){
        // Returned unchanged, as an empty string, when any branch below throws.
        String serial = "";

        try{
            // Build.getSerial needs a phone-state permission; without it the SecurityException is
            // caught below and serial stays empty.
            if(Build.VERSION.SDK_INT >= 28){
                serial = Build.getSerial();
            }else if(Build.VERSION.SDK_INT > 24){
                // API 25 to 27 read the static Build.SERIAL field instead.
                serial = Build.SERIAL;
            }else{
                // 通过反射调用android.os.SystemProperties.get
                Class<?> c = Class.forName("android.os.SystemProperties");
                // SystemProperties.get is a static hidden method, so the receiver passed to invoke
                // is ignored and ro.serialno is read through reflection.
                Method get = c.getMethod("get", String.class);
                serial = (String)get.invoke(c, "ro.serialno");
            }
        }catch(Exception e){
            // Any failure is only logged, so callers must accept an empty serial.
            e.printStackTrace();
            LogUtil.e("e", "读取设备序列号异常：" + e.toString());
        }
        return serial;
    }

    /**
     * Returns true only when the model maps to an enum value handled by the switch below. On the
     * way it logs build and display data, resolves selectEnum, opens camera 0 to pick a preview
     * size that suits the screen, then applies per-model orientation and size overrides to
     * DeviceConstants.
     */
    public boolean init(Context context){
        //屏幕分辨率
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Width and height come from the default display as it is currently oriented, so
        // screenRatio below depends on rotation.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        float density = context.getResources().getDisplayMetrics().density;
        int densityDPI = context.getResources().getDisplayMetrics().densityDpi;

        LogUtil.i("[Device]", "主板=" + Build.BOARD +
                "\n 系统程序版本号=" + Build.BOOTLOADER +
                "\n 系统定制商：" + Build.BRAND +
                "\n 设备参数=" + Build.DEVICE +
                "\n 显示屏参数=" + Build.DISPLAY +
                "\n 硬件名称=" + Build.HARDWARE +
                "\n 硬件制造商=" + Build.MANUFACTURER +
                "\n 版本=" + Build.MODEL +
                "\n 整个产品的名称=" + Build.PRODUCT +
                "\n 设备SN=" + getSerialNumber() +
                "\n SDK版本=" + Build.VERSION.SDK +
                "\n width=" + width +
                "\n height=" + height +
                "\n density=" + density +
                "\n densityDPI=" + densityDPI +
                "\n TIME:" + Build.TIME);
        // Stored before any early return, so the context is available even on unsupported devices.
        this.context = context;
        // Reset first so that a repeated init reports false unless a supported case is reached
        // again.
        supportDevice = false;

        // This model is aliased so it resolves to the same XML entry and enum as F2.
        if(Build.MODEL.equals("M1Pro_Plus")){
            deviceModel = "F2";
        }else{
            deviceModel = Build.MODEL;
        }

        // Fills selectEnum. The camera and DeviceConstants steps below run only when it is
        // non-null.
        getSelectDevice();
        if(selectEnum == null){
            LogUtil.i(DeviceUtil.class, "[Device]: Device is not support!");
            // Returns before the camera is opened, so DeviceConstants keeps its previous preview
            // and orientation values.
            return supportDevice;
        }

        //获取摄像头信息
        Camera camera = Camera.open(0);
        // The camera is opened only to read its supported preview sizes and is released right away
        // so other code can open it later.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        camera.release();
        //下面计算最符合要求的分辨率，方法是逼近屏幕分辨率的宽高比
        //计算屏幕宽高比
        float calcScreenRatio = (float)height / (float)width;
        Log.e("我需要的宽高比为", String.valueOf(calcScreenRatio));
        //设置一个map,将不同的宽高比放在其中,每个宽高比保存第一个分辨率
        LinkedHashMap<Float, Camera.Size> map = new LinkedHashMap<>();
        // Zero marks no choice yet; the first size listed always sets it.
        float beatRatio = 0.0f;
        for(Camera.Size size : list){
            Log.e("Camera.Size", size.width + "," + size.height + "," + (float)size.width / (float)size.height);

            // Only the first size listed for each ratio is stored, so several sizes with one ratio
            // resolve to the earliest.
            if(!map.containsKey((float)size.width / (float)size.height)){
                map.put((float)size.width / (float)size.height, size);
            }
            // Screen height/width is compared with camera width/height, so a portrait screen is
            // matched against landscape sensor sizes. Example: screen 800x1280 gives 1.6; sizes
            // 1280x720, 640x480 and 1280x800 give 1.778, 1.333 and 1.6. The first sets beatRatio,
            // 640x480 is farther off (0.267 > 0.178), and 1280x800 wins with a gap of 0. The
            // strict < keeps the earlier ratio when two are equally close.
            if(beatRatio == 0.0f){
                //第一次作为标准
                beatRatio = (float)size.width / (float)size.height;
            }else if(Math.abs(calcScreenRatio - (float)size.width / (float)size.height) < Math
                    .abs(calcScreenRatio - beatRatio)){
                //保存差值更小的那个宽高比
                beatRatio = (float)size.width / (float)size.height;
            }

        }
        // beatRatio is always a key added in the loop, so this returns the first size listed with
        // the closest ratio.
        Camera.Size beatSize = map.get(beatRatio);
        Log.e("最佳的Camera.Size", beatSize.width + "---" + beatSize.height);
        Log.e("屏幕", "宽高:" + width + "----," + height);
        // Default preview size; the C8, F2, TV and A8_2 cases overwrite it with 640x480.
        DeviceConstants.CAMERA_PREVIEW_WIDTH = beatSize.width;
        DeviceConstants.CAMERA_PREVIEW_HEIGHT = beatSize.height;
        // Sets per-model orientation values. TV leaves all three orientation constants at whatever
        // DeviceConstants already holds.
        switch(selectEnum){
            case A8:
                supportDevice = true;
                // Uses the camera count, not the model: two cameras give 270/90, any other count
                // gives 90/270.
                if(Camera.getNumberOfCameras() == 2){
                    DeviceConstants.RECOGNIZE_ORIENTATION = 270; //识别区域逆时针旋转
                    DeviceConstants.SAVE_IMAGE_ORIENTATION = 90; //保存图像顺时针旋转
                }else{
                    DeviceConstants.RECOGNIZE_ORIENTATION = 90; //识别区域逆时针旋转
                    DeviceConstants.SAVE_IMAGE_ORIENTATION = 270; //保存图像顺时针旋转
                }
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                break;
            case A8_7:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 270; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = 90; //保存图像顺时针旋转
                break;
            case C8:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 90; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                // The save orientation copies the display orientation, 270.
                DeviceConstants.SAVE_IMAGE_ORIENTATION = DeviceConstants.CAMERA_DISPLAY_ORIENTATION;
                DeviceConstants.CAMERA_PREVIEW_HEIGHT = 480;
                DeviceConstants.CAMERA_PREVIEW_WIDTH = 640;
                break;
            case D8:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 90; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = DeviceConstants.CAMERA_DISPLAY_ORIENTATION;
                break;
            case T8_M:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 90; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 90;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = 270; //保存图像顺时针旋转
                break;
            case T8:
                //YR-7
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 270; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = 90;
                break;
            case F2:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 90; //识别区域逆时针旋转
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 180;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = 270; //保存图像顺时针旋转
                DeviceConstants.CAMERA_PREVIEW_HEIGHT = 480;
                DeviceConstants.CAMERA_PREVIEW_WIDTH = 640;
                break;
            case TV:
                supportDevice = true;
                DeviceConstants.CAMERA_PREVIEW_HEIGHT = 480;
                DeviceConstants.CAMERA_PREVIEW_WIDTH = 640;
                break;
            case A8_2:
                supportDevice = true;
                DeviceConstants.RECOGNIZE_ORIENTATION = 270;
                DeviceConstants.CAMERA_DISPLAY_ORIENTATION = 270;
                DeviceConstants.SAVE_IMAGE_ORIENTATION = 90;
                DeviceConstants.CAMERA_PREVIEW_HEIGHT = 480;
                DeviceConstants.CAMERA_PREVIEW_WIDTH = 640;
                break;
            // Enum values without a case here make init return false even though selectEnum is
            // set, and methods that test only selectEnum still act on them.
            default:
                LogUtil.i(DeviceUtil.class, "[Device]: Device is not support!");
                supportDevice = false;
                break;
        }
        return supportDevice;
    }

    // 设置型号
    public void setModel(){
        // No-op before a successful match. TV and any value not listed leave DeviceConstants.MODEL
        // unchanged.
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
                // The serial is read again on each call, and an A8 whose serial contains 469T is
                // labelled A8-D.
                if(getSerialNumber().contains("469T")){
                    DeviceConstants.MODEL = "A8-D";
                }else{
                    DeviceConstants.MODEL = "A8";
                }
                break;
            case A8_7:
                DeviceConstants.MODEL = "A8-7";
                break;
            case C8:
                DeviceConstants.MODEL = "C8";
                break;
            case D8:
                DeviceConstants.MODEL = "D8";
                break;
            case T8:
                DeviceConstants.MODEL = "T8";
                break;
            case F2:
                DeviceConstants.MODEL = "F2";
                break;
            case T8_M:
                DeviceConstants.MODEL = "T8_M";
                break;
            case A8_2:
                DeviceConstants.MODEL = "A8-2";
                break;
            default:
        }
    }

    /**
     * 返回设备型号
     */
    public String getDeviceMode(){
        // Label for display. Null, F2, TV and unlisted values all give 通用. Some labels differ from
        // setModel: A8_7 gives A8-D here but A8-7 there, and T8 gives YR7.
        String result = "通用";
        if(selectEnum == null){
            return result;
        }
        switch(selectEnum){
            case A8:
                if(getSerialNumber().contains("469T")){
                    result = "A8-D";
                }else{
                    result = "A8";
                }
                break;
            case A8_7:
                result = "A8-D";
                break;
            case C8:
                result = "C8";
                break;
            case D8:
                result = "D8";
                break;
            case T8:
                result = "YR7";
                break;
            case F2:
                result = "通用";
                break;
            case T8_M:
                result = "YR7M";
                break;
            case A8_2:
                result = "A8-2";
                break;
            default:
        }
        return result;
    }

    /**
     * Null before init, or when nothing matched.
     */
    public DeviceEnum getDeviceModel(){
        return selectEnum;
    }

    /**
     * 获取配置选择的设备
     */
    private void getSelectDevice(){
        // Two passes. The first finds the XML tag for deviceModel, and because there is no break
        // the last matching entry wins. The second picks the enum constant, again with the last
        // match winning. If nothing matches, selectEnum is left as it was.
        String tag = null;
        List<DeviceBean> deviceBeans = XmlUtils.readXml();
        if(deviceBeans != null){
            for(int i = 0; i < deviceBeans.size(); i++){
                DeviceBean deviceBean = deviceBeans.get(i);
                // Null entries in the XML list are skipped, not treated as errors.
                if(deviceBean == null){
                    continue;
                }
                if(TextUtils.equals(deviceBean.getDevice(), deviceModel)){
                    tag = deviceBean.getTag();
                }
            }
        }
        DeviceEnum[] deviceEnums = DeviceEnum.values();
        for(int i = 0; i < deviceEnums.length; i++){
            DeviceEnum deviceEnum = deviceEnums[i];
            // A non-empty XML tag takes precedence and is matched against constant names. For
            // example, tag F2 selects DeviceEnum.F2 whatever the model string is. Without a tag,
            // the enum's own model string is compared with deviceModel.
            if(!TextUtils.isEmpty(tag)){
                if(TextUtils.equals(tag, deviceEnum.name())){
                    selectEnum = deviceEnum;
                }
            }else{
                if(TextUtils.equals(deviceModel, deviceEnum.getDeviceModel())){
                    selectEnum = deviceEnum;
                }
            }
        }
    }

    /**
     * 开启红外自动感应灯服务
     */
    public void startInfraredService(){
        // This is the only method gated on supportDevice. The toast uses the stored context, so
        // init must have run.
        if(!supportDevice){
            LogUtil.i(DeviceUtil.class, "[Device]: Device is not support!");
            Toast.makeText(context, "Device is not support!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(selectEnum == null){
            return;
        }
        // T8_M, TV and any value not listed start nothing and leave infraredService as it was.
        switch(selectEnum){
            case F2:
            case A8:
            case A8_7:
            case T8:
            case A8_2:
                infraredService = new Intent(context, TbInfraredService.class);
                context.startService(infraredService);
                break;
            case D8:
                infraredService = new Intent(context, WsjInfraredService.class);
                context.startService(infraredService);
                break;
            case C8:
                infraredService = new Intent(context, BjInfraredService.class);
                context.startService(infraredService);
                break;
            default:
                break;
        }
    }

    /**
     * 停止红外自动感应灯服务
     */
    public void stopInfraredService(){
        // No-op if nothing was started. The field is not cleared, so later calls send stop again
        // for the same intent.
        if(infraredService != null){
            context.stopService(infraredService);
        }
    }

    /**
     * 打开设备的LED灯
     */
    public void openLed(){
        if(selectEnum == null){
            return;
        }
        // Each model uses its own vendor call. T8 and T8_M switch power on before setting
        // brightness 200; A8_2 only calls setLedLight(1). D8 sets XHApiManager GPIO index 3 to 1.
        // TV and unlisted values do nothing.
        switch(selectEnum){
            case A8:
            case A8_7:
                Tb2LedUtils.openLed();
                break;
            case F2:
                PosUtil.controlLedBright(3, maxLedValue);
                break;
            case T8:
                PosUtil.setLedPower(1);
                PosUtil.setLedLight(200); //最大亮度255
                break;
            case T8_M:
                PosUtil.setLedPower(1);
                PosUtil.setLedLight(200); //最大亮度255
                break;
            case D8:
                XHApiManager xhApiManager = new XHApiManager();
                xhApiManager.XHSetGpioValue(3, 1);
                break;
            case C8:
                BjUtils.getInstance().openLed();
                break;
            case A8_2:
                PosUtil.setLedLight(1);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭设备的LED灯
     */
    public void closeLed(){
        if(selectEnum == null){
            return;
        }
        // Mirrors openLed with zero values: power off and brightness 0, GPIO value 0, F2
        // brightness 0.
        switch(selectEnum){
            case A8:
            case A8_7:
                Tb2LedUtils.closeLed();
                break;
            case F2:
                PosUtil.controlLedBright(3, 0);
                break;
            case T8:
                PosUtil.setLedPower(0);
                PosUtil.setLedLight(0);
                break;
            case T8_M:
                PosUtil.setLedPower(0);
                PosUtil.setLedLight(0);
                break;
            case D8:
                XHApiManager xhApiManager = new XHApiManager();
                xhApiManager.XHSetGpioValue(3, 0);
                break;
            case C8:
                BjUtils.getInstance().closeLed();
                break;
            case A8_2:
                PosUtil.setLedLight(0);
                break;
            default:
                break;
        }
    }

    /**
     * Values outside 0..255 are dropped silently; for example 300 returns at once. A8, A8_7, F2
     * and T8 go through Tb2LedUtils and C8 through BjUtils; other models ignore the call.
     */
    public void adjustLed(int adjustValue){
        if(adjustValue < 0 || adjustValue > maxLedValue){
            return;
        }
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
            case F2:
            case T8:
                Tb2LedUtils.adjustLed(adjustValue);
                break;
            case C8:
                BjUtils.getInstance().adjustLed(adjustValue);
                break;
            default:
                break;
        }
    }

    /**
     * 打开设备的开关门
     */
    public void openDoor(){
        if(selectEnum == null){
            return;
        }
        // Runs on the pool so the caller never blocks on relay or GPIO calls, and selectEnum is
        // read only when the task runs. Open and close tasks run one at a time in the order they
        // were submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // T8 and T8_M drive setRelayPower1, while A8, A8_7, F2 and A8_2 drive
                // setRelayPower. D8 sets GPIO index 2 to 1. TV and unlisted values queue a task
                // that does nothing.
                switch(selectEnum){
                    case A8:
                    case A8_7:
                    case F2:
                        PosUtil.setRelayPower(1);
                        break;
                    case T8:
                        PosUtil.setRelayPower1(1);
                        break;
                    case T8_M:
                        PosUtil.setRelayPower1(1);
                        break;
                    case D8:
                        XHApiManager xhApiManager = new XHApiManager();
                        xhApiManager.XHSetGpioValue(2, 1);
                        break;
                    case C8:
                        BjUtils.getInstance().openDoor();
                        break;
                    case A8_2:
                        PosUtil.setRelayPower(1);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same model mapping as openDoor with 0 values. Because it shares the same executor, an open
     * followed at once by a close runs in that order.
     */
    public void closeDoor(){
        if(selectEnum == null){
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switch(selectEnum){
                    case A8:
                    case A8_7:
                    case F2:
                        PosUtil.setRelayPower(0);
                        break;
                    case T8:
                        PosUtil.setRelayPower1(0);
                        break;
                    case T8_M:
                        PosUtil.setRelayPower1(0);
                        break;
                    case D8:
                        XHApiManager xhApiManager = new XHApiManager();
                        xhApiManager.XHSetGpioValue(2, 0);
                        break;
                    case C8:
                        BjUtils.getInstance().closeDoor();
                        break;
                    case A8_2:
                        PosUtil.setRelayPower(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 设备黑屏与否
     *
     * @param data   预览帧数据
     * @param width  预览图片宽度
     * @param height 预览图片高度
     * @return 是否所有黑屏
     */
    public boolean isBlack(final byte[] data, final int width, final int height){
        // Stays true only if every sampled pixel has r, g and b within 50 of one another. The
        // first sample that fails ends both loops.
        boolean bBlack = true;
        // 颜色分量差值阈值
        final int color = 50;
        // 采样步长
        final int skip = 50;
        // Assumes the NV21 layout: a full Y plane of width*height bytes followed by interleaved
        // V/U bytes at half vertical resolution.
        int frameSize = width * height;
        int yp = 0;
        for(int h = 0; h < height; h += skip){
            // Each chroma row serves two luma rows, hence h >> 1. Example: 640x480 gives frameSize
            // 307200, and h = 50 starts chroma at 307200 + 25 * 640 = 323200.
            int uvp = frameSize + (h >> 1) * width;
            int u = 0;
            int v = 0;
            for(int i = 0; i < width; i++, yp += skip){
                int y = (data[yp] & 0xff) - 16;
                // Y bytes below 16 are clamped to 0.
                y = y < 0 ? 0 : y;

                // One V/U pair is shared by two neighbouring pixels, so a new pair is read on even
                // columns, V first.
                if((i & 1) == 0){
                    v = (data[uvp++] & 0xff) - 128;
                    u = (data[uvp++] & 0xff) - 128;
                }

                // The products are never scaled back down, so the threshold of 50 applies to these
                // large sums. Example: u = v = 0 makes r = g = b at any brightness, so a flat grey
                // frame also counts as black. u = 10 with v = 0 gives b - g = 24660, so the frame
                // is not black.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);

                if(Math.abs(b - g) > color || Math.abs(b - r) > color || Math.abs(g - r) > color){
                    bBlack = false;
                    break;
                }
            }
            if(!bBlack){
                break;
            }
        }
        return bBlack;
    }

    /**
     * 摄像头上电下电
     */
    public int doCameraPower(int cameraid, int cameraStatus){
        // Only on model TPS467, matched case-insensitively, the USB power node is written first: 0
        // when cameraStatus is 0, 1 for any other value.
        if(Build.MODEL.toUpperCase().equals("TPS467")){
            Log.d("doCameraPower", "执行摄像头上电下电方法");
            if(cameraStatus == 0){
                ShellUtils.execCommand("echo 0 > /sys/devices/ff500000.usb/ehci_power", true);
            }else{
                ShellUtils.execCommand("echo 1 > /sys/devices/ff500000.usb/ehci_power", true);
            }
        }
        // Runs on every model, and its result is returned as is.
        return PosUtil.setCameraPower(cameraid, cameraStatus);
    }

    public void resetCameraServer(){
        try{

            Log.d("Recognize", "sdk=" + Build.VERSION.SDK_INT);
            // Kills cameraserver on API 24 and above, or mediaserver on API 21 to 23. Below 21
            // nothing is killed, but success is still logged.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Log.d("Recognize", "android 7.0");
                ShellUtils.execCommand("busybox pidof cameraserver | busybox xargs kill", true);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Log.d("Recognize", "Android 5.1");
                ShellUtils.execCommand("busybox pidof mediaserver | busybox xargs kill", true);
            }
            LogUtil.d("Recognize", "resetCameraServer");
        }catch(Exception e){
            LogUtil.e("Recognize", e.getMessage());
        }
    }

    /**
     * 设置设备定时开关机
     */
    public void setShutDownTime(String padOnTimeParam, String padOffTimeParam){
        // Both times are saved to preferences only after the null check, and they are saved even
        // for models the switch ignores, such as TV.
        if(selectEnum == null){
            return;
        }
        PreferenceUtil.setPadOnTime(context, padOnTimeParam);
        PreferenceUtil.setPadOffTime(context, padOffTimeParam);
        switch(selectEnum){
            case A8:
            case A8_7:
            case F2:
            case C8:
            case T8:
            case T8_M:
            case A8_2:
                LogUtil.i(DeviceUtil.class, "[Device]: 设置自动重启时间：\npadRebootTime= " + padOffTimeParam);
                // These models schedule only a reboot from the off time; padOnTimeParam is saved
                // but not used here.
                AlarmDeviceUtils.getInstance().alarmReboot(context, padOffTimeParam);
                break;
            case D8:
                // D8 derives both times through DateUtils and passes the off time first, then the
                // on time, with the schedule enabled.
                String padOnTime = DateUtils.getPadOnTime(padOnTimeParam, padOffTimeParam);
                String padOffTime = DateUtils.getPadOffTime(padOffTimeParam);
                LogUtil.i(DeviceUtil.class, "[Device]: 设置开关机时间：\npadOnTime=" + padOnTime + " padOffTime=" + padOffTime);
                XHApiManager xhApiManager = new XHApiManager();
                xhApiManager.XHSetPowerOffOnTime(padOffTime, padOnTime, true);
                break;
            default:
                break;
        }
    }

    /**
     * Only A8 and A8_7 react. All three colour channels are switched off before the requested one
     * is switched on. Example: openColorLed(60) turns off 62, 60 and 61, then turns 60 back on,
     * leaving only white lit.
     */
    public void openColorLed(@TbLedColor int colorLedFlag){
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
                PosUtil.setColorLed(0, 62); //绿
                PosUtil.setColorLed(0, 60); //白
                PosUtil.setColorLed(0, 61); //红
                PosUtil.setColorLed(1, colorLedFlag);
                break;
            default:
                break;
        }
    }

    /**
     * Same three off calls as openColorLed, with nothing switched back on.
     */
    public void closeColorLed(){
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
                PosUtil.setColorLed(0, 62); //绿
                PosUtil.setColorLed(0, 60); //白
                PosUtil.setColorLed(0, 61); //红
                break;
            default:
                break;
        }
    }

    /**
     * 打开设备的白色LED灯
     */
    public void openWhiteColorLed(){
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
                // The flag skips repeat requests while white is on. It is set when the request is
                // queued, and queued tasks run in order.
                if(!isOpenWhiteLight){
                    isOpenWhiteLight = true;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the executor thread, so it is serialised with door tasks and
                            // the other colour changes.
                            openColorLed(60);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开设备的绿色LED灯
     */
    public void openGreenColorLed(){
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
                // Clearing the flag lets the next openWhiteColorLed call queue white again. Green
                // itself has no de-duplication: each call queues a task.
                isOpenWhiteLight = false;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openColorLed(62);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 打开设备的红色LED灯
     */
    public void openRedColorLed(){
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
                // Same as green: the white flag is cleared and every call queues its own task.
                isOpenWhiteLight = false;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        openColorLed(61);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 设置状态栏是否显示
     */
    public void setStatusBar(int flag){
        // A flag of 1 shows the bars and any other value hides them.
        if(selectEnum == null){
            return;
        }
        switch(selectEnum){
            case A8:
            case A8_7:
            case F2:
            case T8:
            case T8_M:
            case A8_2:
                String action;
                if(flag == 1){
                    action = "com.android.internal.policy.impl.showNavigationBar";
                }else{
                    action = "com.android.internal.policy.impl.hideNavigationBar";
                }
                // These models get two broadcasts, navigation bar first and then status bar, and
                // the intent field keeps only the second.
                intent = new Intent(action);
                context.sendBroadcast(intent);
                if(flag == 1){
                    action = "com.android.systemui.statusbar.phone.statusopen";
                }else{
                    action = "com.android.systemui.statusbar.phone.statusclose";
                }
                intent = new Intent(action);
                context.sendBroadcast(intent);
                break;
            case D8:
                XHApiManager xhApiManager = new XHApiManager();
                // D8 passes the flag as a boolean.
                xhApiManager.XHShowOrHideStatusBar(flag == 1);
                break;
            case C8:
                // C8 sends one broadcast whose extra key is spelled dispaly and carries the raw
                // int flag.
                intent = new Intent("com.navibardisplay");
                intent.putExtra("dispaly", flag);
                context.sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
}
