package com.common.thermalimage2;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.common.otherutils.KalMan;
import com.telpo.tps550.api.serial.Serial;
import com.telpo.tps550.api.util.ShellUtils;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Thermal imaging and temperature reading for several sensor modules over USB and serial ports.
 */
public class ThermalImageUtil2 {
    public static boolean screenShot = false;
    public static UsbSerialDriver multiport;
    private static final byte[] CMD_AMT;
    private static final byte[] CMD_TMP;
    private static final byte[] CMD_DAT;
    private static final byte[] CMD_F0_4F;
    private static final byte[] CMD_EE_E1;
    private static final byte[] CMD_FE_04;
    private static final byte[] CMD_FE_05;
    private static final byte[] CMD_FE_DEFAULT;
    private static final byte[] CMD_FE_03;
    private static final byte[] CMD_FE_08;
    private static final byte[] CMD_FE_00;
    private static final byte[] CMD_FE_07;
    private static final byte[] CMD_EE_B5;
    private static final byte[] CMD_FE_09;
    private static final byte[] CMD_A5_55;
    private static final byte[] CMD_A5_35;
    private static final byte[] CMD_F0_01;
    private static final byte[] CMD_EE_B3;
    private Serial serialPort;
    private OutputStream outputStream;
    private InputStream inputStream;
    private ReceiveThread receiveThread;
    private Serial serialPort2;
    private InputStream inputStream2;
    private FrameReaderThread frameReaderThread;
    private boolean enableBitmap = true;
    private boolean autoEnvirTemp = true;
    private boolean isSelfReading = false;
    private boolean isRealReading = false;
    private boolean performCorrection = false;
    private boolean moduleType21 = false;
    private boolean tmpDataModule39 = false;
    private boolean autoRetry = false;
    private boolean openCal = false;
    private boolean checkTem = false;
    private boolean recordTemAuto = false;
    private float camTemperature = 0.0f;
    private float tp53_calibrate_21_28 = 0.0f;
    private float tp53_calibrate_29 = 0.0f;
    private boolean openTimer = true;
    private boolean isRefreshed = false;
    private float[] calibrationData = null;
    private float calOffset = 0.0f;
    private int additionalCalibration = 0;
    private int serialModelCmd = 0;
    private float tpIrCal = 0.0f;
    private String model = "";
    private boolean is626FilterPerformed = true;
    private IntentFilter usbFilter = null;
    private QualcommVendorReceiver qualcommVendorReceiver = null;
    Fir_filter firFilter = null;
    IIR_filter iirFilter = null;
    // ARGB color palettes for rendering thermal images
    private int[] ironColors = {-16777188, -16777187, -16777186, -16777185, -16777184, -16777183, -16777181, -16777180,
            -16777179, -16777178, -16777177, -16777176, -16777175, -16777174, -16777173, -16777172, -16777170,
            -16777169, -16646096, -16515023, -16383950, -16252877, -16121804, -15990731, -15794122, -15663049,
            -15531975, -15400902, -15269829, -15138756, -15007683, -14876610, -14745537, -14614464, -14483391,
            -14352318, -14221244, -14090171, -13893562, -13762489, -13631416, -13500343, -13369270, -13238197,
            -13107124, -12976051, -12844977, -12713904, -12582831, -12451758, -12320685, -12189612, -11993003,
            -11861930, -11730857, -11599784, -11468710, -11337637, -11206564, -11075491, -10944418, -10813345,
            -10682272, -10551199, -10420126, -10223517, -10092443, -9961370, -9830297, -9699224, -9568151, -9437078,
            -9306005, -9174932, -9043859, -8912786, -8781712, -8650639, -8519566, -8322957, -8191884, -8060299,
            -7928714, -7797129, -7665800, -7534215, -7402629, -7271044, -7139459, -7007874, -6876545, -6744960,
            -6613378, -6416260, -6284678, -6153095, -6021513, -5890187, -5758605, -5627023, -5495441, -5363859,
            -5232276, -5100694, -4969368, -4837786, -4640668, -4509086, -4377504, -4245921, -4114595, -3983013,
            -3851431, -3719849, -3588267, -3456685, -3325102, -3193776, -3062194, -2930612, -2733494, -2601912,
            -2470330, -2339003, -2207421, -2075839, -1944257, -1812675, -1681093, -1549510, -1418184, -1286602,
            -1155020, -1023438, -826320, -694738, -563411, -431829, -300247, -168665, -37083, -36573, -36063, -35808,
            -35298, -34788, -34278, -33768, -33258, -32748, -32493, -31983, -31473, -30963, -30453, -29943, -29689,
            -29178, -28668, -28158, -27648, -27136, -26624, -26368, -25856, -25344, -24832, -24320, -23808, -23552,
            -23040, -22528, -22016, -21504, -20992, -20480, -20224, -19712, -19200, -18688, -18176, -17664, -17408,
            -16896, -16384, -15872, -15360, -14848, -14336, -14080, -13568, -13056, -12544, -12032, -11520, -11008,
            -10752, -10240, -9728, -9216, -8704, -8192, -7936, -7424, -6912, -6400, -5888, -5376, -4864, -4608, -4096,
            -3584, -3072, -2560, -2048, -1786, -1268, -749, -231, -225, -219, -212, -206, -200, -194, -188, -181, -175,
            -169, -163, -156, -150, -144, -138, -132, -125, -119, -113, -107, -101, -94, -88, -82, -76, -69, -63, -57,
            -51, -45, -38, -32, -26, -20, -13, -7, -1};
    private int[] rainbowColors = {-16771585, -16771073, -16770561, -16770049, -16769281, -16768513, -16768001, -16767489,
            -16766977, -16766465, -16765697, -16764929, -16764161, -16763393, -16762881, -16762113, -16761345,
            -16760577, -16759809, -16759041, -16758273, -16757505, -16756737, -16755969, -16755201, -16754177,
            -16753409, -16752641, -16751873, -16751105, -16750337, -16749313, -16748545, -16747777, -16747009,
            -16745985, -16745217, -16744449, -16743681, -16742913, -16742145, -16741121, -16740353, -16739585,
            -16738817, -16738049, -16737281, -16736257, -16735489, -16734721, -16733953, -16732929, -16732161,
            -16731393, -16730881, -16730113, -16729345, -16728577, -16727809, -16727041, -16726273, -16725761,
            -16724993, -16724225, -16723457, -16722689, -16722177, -16721409, -16720897, -16720385, -16719873,
            -16719105, -16718337, -16717825, -16717313, -16716801, -16716289, -16715777, -16715265, -16714753,
            -16714242, -16713988, -16713477, -16712966, -16712454, -16712199, -16711945, -16711690, -16711692,
            -16711694, -16711696, -16711698, -16711700, -16711702, -16711704, -16711706, -16711709, -16711712,
            -16711714, -16711716, -16711719, -16711722, -16711725, -16711728, -16711731, -16711734, -16711737,
            -16711741, -16711744, -16711747, -16711750, -16711753, -16711756, -16711760, -16711764, -16711768,
            -16711771, -16711775, -16711778, -16711781, -16711785, -16711789, -16711793, -16711797, -16711800,
            -16711804, -16711808, -16711811, -16711814, -16711819, -16711823, -16711826, -16711829, -16711833,
            -16711838, -16711842, -16711845, -16711849, -16711852, -16711856, -16711859, -16711863, -16711866,
            -16711869, -16711872, -16711876, -16711879, -16711882, -16711885, -16711889, -16711892, -16711895,
            -16711898, -16711901, -16711904, -16711907, -16711910, -16711913, -16711915, -16711918, -16711920,
            -16711922, -16646388, -16580854, -16515320, -16449786, -16384251, -16253181, -16122111, -16056576,
            -15991040, -15860224, -15729152, -15663616, -15597824, -15466752, -15270144, -15139072, -15073536,
            -14942464, -14811392, -14614784, -14483712, -14352640, -14221568, -14090496, -13893888, -13697280,
            -13500672, -13304064, -13172992, -12976384, -12779776, -12583168, -12386560, -12189952, -11993344,
            -11796736, -11665664, -11469056, -11272448, -11010304, -10813696, -10617088, -10420480, -10223872,
            -10027264, -9830656, -9634048, -9437440, -9175296, -8913152, -8716544, -8519936, -8323328, -8126720,
            -7864576, -7602432, -7405824, -7209216, -7012608, -6816000, -6619392, -6422784, -6226176, -6029568,
            -5832960, -5570816, -5374208, -5177600, -4980992, -4784384, -4587776, -4325632, -4129024, -3932416,
            -3801344, -3604736, -3408128, -3277056, -3080448, -2883840, -2687232, -2490624, -2359552, -2162944,
            -2031872, -1900800, -1769728, -1638656, -1507840, -1377024, -1245952, -1114880, -984064, -853248, -722432,
            -591872, -461056, -395776, -330496, -199680, -68864, -3584, -4096, -4607, -5375, -5887, -6399, -6911, -7679,
            -8447, -9215, -9983, -10751, -11776, -12544, -13312, -14080, -14848, -15872, -16896, -17920, -18688, -19712,
            -20736, -22016, -23040, -24064, -25088, -26112, -27136, -28160, -29184, -30208, -31488, -32768, -33792,
            -34816, -35840, -36864, -38144, -39168, -40192, -41216, -42240, -43264, -44544, -45568, -46592, -47616,
            -48639, -49663, -50687, -51711, -52479, -53246, -54269, -55293, -56060, -122364, -188667, -320251, -386555,
            -452858, -519161, -650744, -782583, -848631, -914678, -1046261, -1177844, -1309427, -1440754, -1506545,
            -1638127, -1769454, -1769454, -1769454, -1769455, -1703919, -1703919, -1703919, -1703919, -1703919,
            -1703919, -1703919, -1703919, -1703919, -1703918, -1703918, -1769454, -1769454, -1769454, -1703918,
            -1703919, -1769455, -1769455, -1769454, -1834476};
    private byte[] rawData = null;
    private boolean isReadData = false;
    private UsbDevice usbDevice = null;
    private UsbManager usbManager = null;
    byte commandType = 0;
    boolean commandSent = false;
    private boolean rs485Enabled = false;
    private boolean enabled = true;
    private int retryCount = 0;
    private int errorCount = 0;
    private byte[] serialBuffer = null;
    /**
     * Holds exactly two version strings.
     */
    private String[] versionInfo = new String[2];
    private boolean serialNumberError = false;
    private byte[] commandBuffer = null;
    /**
     * -1 means not yet determined. modelType keeps -1 when no detection path matches.
     */
    private int deviceType = -1;
    private int modelType = -1;
    @Deprecated
    private String environmentRecordPath = "/sdcard/ThermalImage/environmentTemRecord614.txt";
    @Deprecated
    private String temScaleRecordPath = "/sdcard/ThermalImage/temScaleRecord.txt";
    @Deprecated
    private int recordInterval = 60;
    private Context context;
    private boolean open3ModuleCam;
    private KalMan kalMan;
    private Timer timer;

    static {
        // The native library is loaded once when the class is first used, before any instance or
        // JNI call exists.
        System.loadLibrary("thermalimage");
        multiport = null;
        CMD_AMT = "VCMD=AMT".getBytes();
        CMD_TMP = "VCMD=TMP".getBytes();
        CMD_DAT = "VCMD=DAT".getBytes();
        CMD_F0_4F = new byte[]{-16, 79, 1, -17, -18};
        CMD_EE_E1 = new byte[]{-18, -31, 1, 85, -1, -4, -3, -1};
        CMD_FE_04 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 4, 23};
        CMD_FE_05 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 5, 24};
        // This is the same array object as CMD_FE_04, not a copy, so changes to either show in
        // both.
        CMD_FE_DEFAULT = CMD_FE_04;
        CMD_FE_03 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 3, 22};
        CMD_FE_08 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 8, 27};
        CMD_FE_00 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 0, 19};
        CMD_FE_07 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 7, 26};
        CMD_EE_B5 = new byte[]{-18, -75, -1, -4, -3, -1};
        CMD_FE_09 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 9, 28};
        CMD_A5_55 = new byte[]{-91, 85, 1, -5};
        CMD_A5_35 = new byte[]{-91, 53, -15, -53};
        CMD_F0_01 = new byte[]{-16, 1, 1, -17, -18};
        CMD_EE_B3 = new byte[]{-18, -77, -1, -4, -3, -1};
    }

    public ThermalImageUtil2(Context context) {
        this.context = context;
        model = ShellUtils.execCommand("getprop ro.internal.model", false).successMsg;

        // Bitmap output stays enabled only for the listed model names and any name starting with
        // "TPS".
        if (!"F10".equals(model) && !"D2".equals(model) && !"K5".equals(model) &&
                !"F8P".equals(model) && !"F2".equals(model) && !"F6".equals(model) &&
                !"F8".equals(model) && !"F801".equals(model) && !"K201".equals(model) &&
                !"K27".equals(model) && !"F210".equals(model) && !model.startsWith("TPS")) {
            enableBitmap = false;
        }

        String platform = ShellUtils.execCommand("getprop ro.board.platform", false).successMsg;
        // The filter flag is cleared on any platform whose name does not contain "rk".
        if (!platform.contains("rk")) {
            is626FilterPerformed = false;
        }

        if ("TPS468".equals(model)) {
            open3ModuleCam = true;
        }

        int type = findDeviceType(this.context);
        Log.d("tagg", "judge type[" + type + "]");

        // A positive type means the USB lookup identified a device. Otherwise serial probes run in
        // a fixed order and the first match wins: three-module camera, checkYanqi, checkMilefei at
        // 115200 then 921600, then checkFactorAvailable. If none match, modelType stays -1.
        if (type > 0) {
            if (type == 4) {
                modelType = 17;
                initModel17();
            } else if (type == 3) {
                modelType = 12;
            } else if (type == 5) {
                modelType = 18;
            } else if (type == 9) {
                modelType = 27;
                openTimer = false;
            } else if (type == 10) {
                modelType = 29;
                openTimer = false;
            } else if (type == 11) {
                modelType = 30;
            } else {
                // A module type of 0 is read a second time once before the value is used. For
                // types 1, 2 and 6, an unrecognised value falls back to a default model.
                byte modType1 = getModuleType();
                if (modType1 == 0) {
                    modType1 = getModuleType();
                }
                Log.d("tagg", "usb readFirst[" + modType1 + "]");

                if (type == 1) {
                    if (modType1 == 1) {
                        modelType = 4;
                    } else if (modType1 == 2) {
                        modelType = 9;
                        // The extra version query runs only for this module value and the one at
                        // 263; all other paths leave serialModelCmd and additionalCalibration at
                        // 0.
                        serialModelCmd = getMelexis_Telpo_Usb_Version();
                    } else {
                        modelType = 4;
                    }
                } else if (type == 2) {
                    // Only USB type 2 turns on performCorrection.
                    performCorrection = true;
                    if (modType1 == 3) {
                        modelType = 10;
                    } else if (modType1 == 4) {
                        modelType = 8;
                    } else {
                        modelType = 10;
                    }
                } else if (type == 6) {
                    // For USB type 6 this property is reset to "0" on every construction, before
                    // the module type is read.
                    setProperty("persist.telpo.temupdatefail", "0");
                    if (modType1 == 8) {
                        modelType = 19;
                    } else if (modType1 == 9) {
                        modelType = 20;
                    } else if (modType1 == 10) {
                        modelType = 21;
                        additionalCalibration = getMelexis_Telpo_Usb_Version();
                    } else {
                        modelType = 21;
                    }
                } else if (type == 7) {
                    openCal = true;
                    openTimer = false;
                    // Here the module byte is compared in hex (0x21, 0x22). The serial path at 317
                    // checks the same decimal values, 33 and 34.
                    if (modType1 == 0x21) {
                        modelType = 25;
                    } else if (modType1 == 0x22) {
                        modelType = 28;
                    } else {
                        modelType = 25;
                    }
                    // Calibration values are loaded only when vendor slot 33 reads "1". If one
                    // slot fails to parse, recordTemAuto and any values already read keep their
                    // new settings, and the rest stay 0.
                    String criticalTemp = getRKvendorCompensate(33);
                    if ("1".equals(criticalTemp)) {
                        try {
                            recordTemAuto = true;
                            camTemperature = Float.valueOf(getVendorCompensate(34));
                            tp53_calibrate_21_28 = Float.valueOf(getVendorCompensate(35));
                            tp53_calibrate_29 = Float.valueOf(getVendorCompensate(36));
                            Log.d("tatt", "tp53 3 calibrate 20[" + camTemperature + "] tp54_calibrate_21_28[" + tp53_calibrate_21_28 + "] tp54_calibrate_29[" + tp53_calibrate_29 + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 8) {
                    modelType = 26;
                }
            }
        } else if (open3ModuleCam) {
            modelType = 7;
            // A 20 ms pause follows the probe and comes before model detection on each serial path
            // that uses it.
            sleepMs(20);
            detectMillerfairModel();
        } else if (checkYanqi()) {
            modelType = 11;
        } else {
            if (checkMilefei(115200)) {
                modelType = 7;
                sleepMs(20);
                detectMillerfairModel();
            } else if (checkMilefei(921600)) {
                modelType = 2;
                sleepMs(20);
                detectMillerfairModel();
            } else if (checkFactorAvailable()) {
                byte modType3 = getSerialType();
                Log.d("tagg", "serial readFirst[" + modType3 + "]");
                if (modType3 == 8) {
                    modelType = 22;
                } else if (modType3 == 9) {
                    modelType = 23;
                } else if (modType3 == 10) {
                    modelType = 24;
                } else if (modType3 == 33) {
                    openCal = true;
                    modelType = 25;
                    openTimer = false;
                } else if (modType3 == 34) {
                    openCal = true;
                    modelType = 28;
                    openTimer = false;
                } else if (modType3 != 11) {
                    // type 11 leaves the model type unchanged
                    modelType = 23;
                }
            }
        }

        kalMan = new KalMan();
        kalMan.setModelType(modelType);
        Log.d("tagg", "modelType[" + modelType + "]");
        // These models never derive the environment temperature automatically.
        if (modelType == 3 || modelType == 4 || modelType == 8 || modelType == 9 || modelType == 10 ||
                modelType == 12 || modelType == 18 || modelType == 26) {
            autoEnvirTemp = false;
        }

        if ("TPS980Q".equals(model) || "TPS970".equals(model) || "F6".equals(model) ||
                "F8".equals(model) && !is626FilterPerformed || "F10".equals(model) ||
                "D2".equals(model) || "TPS950".equals(model)) {
            // The receiver is registered only for listed models that are refresh models, and only
            // if this instance has not already registered one.
            if (isRefreshModel() && ((usbFilter == null) || (qualcommVendorReceiver == null))) {
                usbFilter = new IntentFilter("com.android.intent.nv2498");
                qualcommVendorReceiver = new QualcommVendorReceiver();
                this.context.registerReceiver(qualcommVendorReceiver, usbFilter);
            }
        }

        // The timer is created only while openTimer is still true. USB types 7, 9 and 10, and
        // serial module types 33 and 34, turn it off. It is created at most once per instance.
        if (timer == null && openTimer) {
            Log.d("tamm", "openTimer[" + openTimer + "]");
            timer = new Timer();
            // Every minute, record ambient and frame temperatures unless a real reading is running
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                // A scheduled cycle is skipped while a caller-driven reading is in progress or the
                // instance is disabled. isSelfReading marks the shared rawData and isReadData as
                // being in use by the timer.
                if (!ThermalImageUtil2.this.isRealReading && ThermalImageUtil2.this.enabled) {
                    ThermalImageUtil2.this.isSelfReading = true;
                    Log.d("tamm", "isSelfReading start");
                    try {
                        // Stays -1 when the model has no separate ambient source and no frame
                        // supplies one; that -1 is what gets written to the record.
                        float parseEnvirTemp = -1.0f;
                        if (ThermalImageUtil2.this.modelType == 1) {
                            parseEnvirTemp = ThermalImageUtil2.this.readAmbientTempType1();
                        } else if (ThermalImageUtil2.this.modelType == 3) {
                            parseEnvirTemp = ThermalImageUtil2.this.readAmbientTempType3();
                        } else if (ThermalImageUtil2.this.moduleType21) {
                            ThermalImageUtil2.this.sendCommandCode(4, 0.0F);
                            parseEnvirTemp = ThermalImageUtil2.this.parseAmbientTemp(ThermalImageUtil2.this.rawData);
                        }
                        if (ThermalImageUtil2.this.isCommandModel()) {
                            // Command-driven models reset their read state before the loop.
                            // finishSelfReading at the end closes this only if no exception occurs
                            // first.
                            ThermalImageUtil2.this.resetReadState(0);
                        }
                        // Reads per cycle and the longest wait per read depend on the model. Model
                        // 3 uses 2 reads of 1100 ms, models 7 and 11 use 2 reads of 260 or 500 ms,
                        // and model 14 uses 1 read of 2000 ms. With autoRetry it is 1 read of 1500
                        // ms, otherwise 2 reads of 300 ms.
                        int readCount;
                        int delayTime;
                        if (ThermalImageUtil2.this.modelType == 3) {
                            readCount = 2;
                            delayTime = 1100;
                        } else if (ThermalImageUtil2.this.modelType == 11 || ThermalImageUtil2.this.modelType == 7) {
                            readCount = 2;
                            if (ThermalImageUtil2.this.open3ModuleCam) {
                                delayTime = 260;
                            } else {
                                delayTime = 500;
                            }
                        } else if (ThermalImageUtil2.this.modelType == 14) {
                            readCount = 1;
                            delayTime = 2000;
                        } else if (ThermalImageUtil2.this.autoRetry) {
                            readCount = 1;
                            delayTime = 1500;
                        } else {
                            readCount = 2;
                            delayTime = 300;
                        }
                        List<float[][]> frameList = new ArrayList<>();
                        int frameCount = 0;
                        float ambientTempTotal = 0.0f;
                        for (int i = 0; i < readCount; i++) {
                            if (ThermalImageUtil2.this.isCommandModel()) {
                                ThermalImageUtil2.this.sendCommand(ThermalImageUtil2.this.commandBuffer, 1);
                                long readStartTime = System.currentTimeMillis();
                                // Polls every 25 ms until isReadData turns true or delayTime
                                // elapses, so one read waits at most about delayTime plus one 25
                                // ms step.
                                while (System.currentTimeMillis() - readStartTime < delayTime) {
                                    ThermalImageUtil2.sleepMs(25);
                                    if (ThermalImageUtil2.this.isReadData) {
                                        break;
                                    }
                                }

                                if (ThermalImageUtil2.this.open3ModuleCam) {
                                    // After the wait, the three-module camera sets the RS-485
                                    // status to 1 before the reply length is checked.
                                    ThermalImageUtil2.setRs485StatusJNI(1);
                                    // For the three-module camera, a reply longer than 2000 bytes
                                    // but shorter than 2055 is padded to exactly 2055 bytes with
                                    // 0x0b filler and still counted as read. For example, a
                                    // 2040-byte reply gets 15 filler bytes, passed to merge ahead
                                    // of the data.
                                    if (ThermalImageUtil2.this.rawData.length >= 2055 &&
                                            ThermalImageUtil2.this.rawData[0] == 225) {
                                        ThermalImageUtil2.this.isReadData = true;
                                    } else if (ThermalImageUtil2.this.rawData.length > 2000) {
                                        if (ThermalImageUtil2.this.rawData.length < 2055) {
                                            byte[] beforeBuf = new byte[2055 - ThermalImageUtil2.this.rawData.length];
                                            for (int mm = 0; mm < beforeBuf.length; mm++) {
                                                beforeBuf[mm] = 0x0b;
                                            }
                                            ThermalImageUtil2.this.rawData = Tools2.merge(beforeBuf, ThermalImageUtil2.this.rawData);
                                        }
                                        ThermalImageUtil2.this.isReadData = true;
                                    }
                                }

                                if (ThermalImageUtil2.this.modelType == 2) {
                                    long readEndTime = System.currentTimeMillis();
                                    // Model 2 only: if the read returned in under 100 ms, it
                                    // sleeps a further 100 ms, not just the remainder. A 40 ms
                                    // read therefore takes about 140 ms before the next command.
                                    if (readEndTime - readStartTime < 100) {
                                        ThermalImageUtil2.sleepMs(100);
                                    }
                                }
                            } else {
                                if (!ThermalImageUtil2.this.moduleType21 && !ThermalImageUtil2.this.tmpDataModule39) {
                                    if (ThermalImageUtil2.this.modelType == 5) {
                                        ThermalImageUtil2.this.readUsbFrame(5);
                                    } else if (ThermalImageUtil2.this.modelType == 6) {
                                        ThermalImageUtil2.this.readUsbFrame(6);
                                    }
                                } else {
                                    ThermalImageUtil2.this.sendCommandCode(1, 0.0F);
                                    if (ThermalImageUtil2.this.tmpDataModule39) {
                                        // Module 39 gets an extra 250 ms after the request; module
                                        // 21 continues at once.
                                        ThermalImageUtil2.sleepMs(250);
                                    }
                                }
                            }

                            if (ThermalImageUtil2.this.isReadData) {
                                // A refreshable model is refreshed once before its first frame is
                                // parsed, and not again after isRefreshed is set.
                                if (ThermalImageUtil2.this.isRefreshModel() && !ThermalImageUtil2.this.isRefreshed) {
                                    ThermalImageUtil2.this.refreshModel();
                                }
                                // Frames are collected only when isReadData is set, so frameList
                                // can end up shorter than readCount, or empty.
                                frameList.add(ThermalImageUtil2.this.parseTemperatureFrame(ThermalImageUtil2.this.rawData, -1));
                                if (ThermalImageUtil2.this.hasFrameAmbient()) {
                                    ambientTempTotal = ambientTempTotal + ThermalImageUtil2.this.parseAmbientTemp(ThermalImageUtil2.this.rawData);
                                }
                                frameCount++;
                            }
                        }
                        if (ThermalImageUtil2.this.hasFrameAmbient() && frameCount > 0) {
                            // The ambient value becomes the mean over frames that actually
                            // returned data. For example, two frames totalling 50.4 give 25.2. The
                            // frameCount check avoids dividing by zero, and with no frames the
                            // earlier value, or -1, is kept.
                            parseEnvirTemp = Tools2.scaleFloat((float) Tools2.div(ambientTempTotal, frameCount, 1));
                        }
                        String frameTemps = "";
                        for (int i = 0; i < frameList.size(); i++) {
                            float envirTemp = ThermalImageUtil2.this.calcEnvironmentTemp(frameList.get(i), parseEnvirTemp, "");
                            frameTemps = frameTemps + "envir" + i + "[" + envirTemp + "] ";
                        }
                        // One line per cycle is appended, because the flag is true, and never
                        // overwritten.
                        Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                "AMT[" + parseEnvirTemp + "] " + frameTemps +
                                        " sysTime[" + Tools2.systemTime() + "] bootTime[" + Tools2.bootTime() + "]\n",
                                true);
                        if (ThermalImageUtil2.this.isCommandModel()) {
                            ThermalImageUtil2.this.finishSelfReading();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so isSelfReading is cleared even when a read throws.
                    ThermalImageUtil2.this.isSelfReading = false;
                    Log.d("tamm", "isSelfReading end");
                } else {
                    Log.d("tamm", "timer isRealReading...");
                }
                }
            }, 60 * 1000, 60 * 1000);
        } else {
            Log.d("tamm", "openTimer[" + openTimer + "]");
        }
    }
}
