package com.common.thermalimage2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.common.otherutils.KalMan;
import com.common.otherutils.KalmanUtil;
import com.common.otherutils.ThermoUtils;
import com.common.vendorutil.VendorUtil;
import com.telpo.tps550.api.serial.Serial;
import com.telpo.tps550.api.util.ShellUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Thermal imaging and temperature reading for several sensor modules over USB and serial ports.
 */
public class ThermalImageUtil2 {
    /**
     * When true, getDataAndBitmap2, computeEnvirTemp and the frame printer append intermediate
     * values to a text file under /sdcard/Thermalscreenshot named after the time string of the
     * call, so each call leaves its own file. It is static, so setting it on one instance affects
     * every instance.
     */
    public static boolean screenShot = false;
    /**
     * Shared USB serial driver used only for deviceType 17. initMultiPort creates it once while it
     * is null and releaseMultiPort tears it down and clears it; because it is static, a release
     * from any instance drops it for all of them.
     */
    public static UsbSerialDriver multiport;
    /**
     * The request frames below are built once in the static block and written unchanged to the
     * serial port or the USB bulk endpoint. sendCommand, sendCommandUsb, setFactor2 and the serial
     * probes choose among them by deviceType and command number.
     */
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
    /**
     * Opened lazily by openSerial and closed by closeSerial around each exchange, so between
     * requests it is normally null. getDistanceInfo and closeDistanceSerial reuse the same field
     * for the distance port, so the command path and the distance path cannot be open at the same
     * time.
     */
    private Serial serialPort;
    private OutputStream serialOutput;
    /**
     * Input side of serialPort; ReceiveThread reads it in chunks of up to 256 bytes, and a null
     * stream makes the thread see empty chunks.
     */
    private InputStream inputStream;
    /**
     * Reader thread started by openSerial and interrupted by closeSerial; it appends every
     * received chunk to rawData and sets frameReady once the reply for the current command is
     * complete.
     */
    private ReceiveThread multiportThread;
    private Serial serialPort2;
    private InputStream inputStream2;
    /**
     * Parser thread for the distance sensor stream; started only from the restart path in
     * getDistanceInfo and interrupted by closeDistanceSerial, which release also calls.
     */
    private FrameReaderThread frameReaderThread;
    /**
     * False unless the device model is in the constructor's list or has the fixed prefix; the
     * image methods then return null and getDataAndBitmap2 fails with code 1.
     */
    private boolean bitmapEnabled = true;
    /**
     * Cleared in the constructor for deviceTypes 3, 4, 8, 9, 10, 12, 18 and 26. While it is false,
     * computeEnvirTemp persists its estimate to a file and falls back to that file,
     * getDataAndBitmap2 rejects non-positive maxima, and the 0..1000 clamp in decodeFrame switches
     * from the large-frame branch to the alt-layout branch.
     */
    private boolean autoEnvirTemp = true;
    /**
     * Set by the timer task for the length of a cycle. Caller-driven methods spin for at most 2 s
     * while it is true and then force it false; it is volatile because the Timer thread writes it.
     */
    private volatile boolean busy = false;
    /**
     * True while a caller-driven read runs; the timer task skips its cycle while it is set, so the
     * shared rawData and frameReady are not reset under the caller.
     */
    private boolean measuring = false;
    /**
     * Set only for USB type 2. createTemBitmap then crops to 160x120, and sendCommandUsb accepts
     * 393-byte frames only while it is set.
     */
    private boolean cropHalfHeight = false;
    /**
     * Set by findDeviceType for USB types 1, 2, 3 and 5. These modules answer USB commands with
     * short FE-headed replies and frames whose values are little-endian from byte 8 on.
     */
    private boolean altModeL = false;
    /**
     * Set by findDeviceType for USB types 6, 7, 8 and 11. Their frames carry a trailing index byte
     * that sendCommandUsb uses to refuse repeated frames.
     */
    private boolean altLayoutA = false;
    /**
     * Set by checkFactorModule when a serial module answers the factor read during detection; it
     * selects the FE-request serial path and the little-endian frame layout.
     */
    private boolean altFormat = false;
    /**
     * Marks the large 64x80 frame module, set for USB type 7 and serial module types 33 and 34.
     * sendCommandUsb then uses a 12288-byte buffer, decodeFrame uses the 64x80 path, and the
     * Rect-array readers require it.
     */
    private boolean frameSaved = false;
    /**
     * Set only for one of the two ID pairs of USB type 6. It adds extra environment overrides for
     * deviceType 21 in computeEnvirTemp and changes the correction factors in getDataAndBitmap2.
     */
    private boolean extraCorrection = false;
    /**
     * Set together with the three values below only when vendor slot 33 reads "1" for USB type 7.
     */
    private boolean isRectMode = false;
    private float ambientTem = 0.0f;
    private float calibration21To28 = 0.0f;
    private float calibration29 = 0.0f;
    /**
     * Gates both the creation of the Timer in the constructor and every cycle of it. setTimer can
     * change it later, which pauses or resumes cycles without cancelling the Timer.
     */
    private volatile boolean timerEnabled = true;
    /**
     * Set by loadVendorCompensate when the stored model number matches deviceType. Once it is
     * true, compensateValues[1] is added to decoded temperatures for the alt layouts and
     * deviceType 11, and refresh models stop trying to load again.
     */
    private boolean frameProcessed = false;
    /**
     * {stored model number, temperature offset} from vendor storage or files; only meaningful
     * while frameProcessed is true.
     */
    private float[] compensateValues = null;
    /**
     * Previous Kalman-filtered head temperature. 0 means the filter has not been seeded yet, so
     * the next head value initialises it instead of being filtered.
     */
    private float lastHeadTem = 0.0f;
    /**
     * Firmware version of the deviceType 21 module, read at detection for module value 10 or
     * lazily in getDataAndBitmap2. It is passed to getTbody and selects the correction thresholds
     * 109 and 111.
     */
    private int firmwareVersion = 0;
    /**
     * Firmware version of the deviceType 9 module. From 202 on, getDataAndBitmap2 applies an extra
     * reduction to the head value.
     */
    private int firmwareVersionB = 0;
    /**
     * Last positive ambient value parsed; parseAmbientTemp returns it whenever a parse yields 0.
     */
    private float globalAmt = 0.0f;
    /**
     * Device model from the ro.internal.model property, compared against model names throughout.
     */
    private String deviceModel = "";
    /**
     * False unless the board platform name contains "rk"; one model name is treated as two
     * different variants depending on it.
     */
    private boolean f8Enabled = true;
    /**
     * Vendor broadcast receiver and its filter, registered in the constructor for a model list and
     * unregistered in release under the same condition.
     */
    private IntentFilter receiverFilter = null;
    private QualcommVendorReceiver vendorReceiver = null;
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
    /**
     * Palette used by createTemBitmap, indexed from 0 to 359 after its clamp; the iron palette
     * above is indexed from 0 to 255 by renderInterpolated.
     */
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
    /**
     * Shared reply buffer. ReceiveThread appends to it; sendCommandUsb, readIicFrame and the
     * multi-port callback replace it; every request clears it first so a reply is never mixed with
     * an older one. It is volatile because reader threads write it.
     */
    private volatile byte[] rawData = null;
    /**
     * Set when the reply in rawData is complete and accepted for the current command; every
     * request clears it first, and callers poll it.
     */
    private volatile boolean frameReady = false;
    /**
     * Device found by requestUsbPermission; sendCommandUsb and the direct USB methods use its
     * interface 0, reading endpoint 0 and writing endpoint 1.
     */
    private UsbDevice usbDevice = null;
    private UsbManager usbManager = null;
    /**
     * Trailing index byte of the last accepted alt-layout frame; a reply carrying the same index
     * is refused, so frameReady stays false for a repeated frame.
     */
    byte lastFrameIndex = 0;
    /**
     * Set when a USB exchange throws; the next sendCommandUsb looks the device up and asks for
     * permission again before sending.
     */
    boolean needsReset = false;
    /**
     * Set by checkMillerfair for types 2 and 7. It changes the reported type (16 instead of 15),
     * the edge sampling in computeEnvirTemp, and the highest-temperature mode and validity circle.
     */
    private boolean isModule16 = false;
    /**
     * Checked by the public entry points, which return empty, null or false results when it is
     * false.
     */
    private boolean enabled = true;
    /**
     * Number of consecutive identical distance readings; getDistanceInfo restarts the distance
     * port when it reaches 20.
     */
    private int sameCount = 0;
    private int lastDistance = 0;
    /**
     * Bytes of the distance stream not yet consumed by a complete frame; FrameReaderThread appends
     * to it and trims it after each frame.
     */
    private byte[] pendingBytes = null;
    /**
     * Hex text of the last checksum-valid distance frame: [0] the two distance bytes, [1] the
     * presence flag byte.
     */
    private String[] distanceFields = new String[2];
    /**
     * Becomes true with the first valid distance frame; from then on getDistanceInfo reads
     * distanceFields instead of asking over USB.
     */
    private boolean distanceMode = false;
    /**
     * Passed as the cmd argument of sendCommand with cmdType 1, where sendCommand replaces it with
     * a fixed frame request for the listed module types.
     */
    private byte[] commandBuffer = null;
    /**
     * Tells ReceiveThread which completion rule applies. sendCommand sets it (15 for deviceType
     * 14), and the probes set 10, 13, 16 and 17 directly.
     */
    private int command = -1;
    /**
     * -1 means not yet determined. deviceType keeps -1 when no detection path matches.
     */
    private int deviceType = -1;
    /**
     * File used by set90614EnvirTem and getEnvironmentTem2; it holds the environment value that
     * deviceType 12 readings use.
     */
    @Deprecated
    private String environmentRecordPath = "/sdcard/ThermalImage/environmentTemRecord614.txt";
    /**
     * File written by setTemScale.
     */
    @Deprecated
    private String temScaleRecordPath = "/sdcard/ThermalImage/temScaleRecord.txt";
    @Deprecated
    private int recordInterval = 60;
    /**
     * Used for the USB manager, broadcasts, receiver registration and resources; findDeviceType
     * and requestUsbPermission assign it again from their argument.
     */
    private Context context;
    /**
     * True for a single model name. The serial path then switches the RS-485 direction with
     * setRs485StatusJNI around each write, uses shorter waits, and pads short frames.
     */
    private boolean rs485Enabled;
    /**
     * Created with the final deviceType in the constructor and used to smooth the head temperature
     * of deviceType 8 and alt-layout modules.
     */
    private KalMan kalMan;
    /**
     * Created at most once, in the constructor, and cancelled by release.
     */
    private Timer timer;


    static {
        // The native methods at the end of the class resolve from this library; loading it in the
        // static initializer means it is in place before any instance or static native call.
        System.loadLibrary("thermalimage");
        multiport = null;
        CMD_AMT = "VCMD=AMT".getBytes();
        CMD_TMP = "VCMD=TMP".getBytes();
        CMD_DAT = "VCMD=DAT".getBytes();
        CMD_F0_4F = new byte[]{-16, 79, 1, -17, -18};
        CMD_EE_E1 = new byte[]{-18, -31, 1, 85, -1, -4, -3, -1};
        CMD_FE_04 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 4, 23};
        CMD_FE_05 = new byte[]{-2, -2, -2, -120, 2, 0, 17, 5, 24};
        // Refers to the same array as CMD_FE_04, not a copy.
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
        // The model name from the ro.internal.model property drives bitmapEnabled, rs485Enabled
        // and many per-model branches later.
        deviceModel = ShellUtils.execCommand("getprop ro.internal.model", false).successMsg;

        // Image and data methods stay enabled only for model names in this list or names starting
        // with the fixed prefix; anywhere else bitmapEnabled goes false.
        if (!"F10".equals(deviceModel) && !"D2".equals(deviceModel) && !"K5".equals(deviceModel) &&
                !"F8P".equals(deviceModel) && !"F2".equals(deviceModel) && !"F6".equals(deviceModel) &&
                !"F8".equals(deviceModel) && !"F801".equals(deviceModel) && !"K201".equals(deviceModel) &&
                !"K27".equals(deviceModel) && !"F210".equals(deviceModel) && !deviceModel.startsWith("TPS")) {
            bitmapEnabled = false;
        }

        String platform = ShellUtils.execCommand("getprop ro.board.platform", false).successMsg;
        // One model name is handled as two variants depending on f8Enabled, both in environment
        // estimation and in compensation.
        if (!platform.contains("rk")) {
            f8Enabled = false;
        }

        // rs485Enabled makes the serial path drive the RS-485 direction, wait shorter, and pad
        // short frames.
        if ("TPS468".equals(deviceModel)) {
            rs485Enabled = true;
        }

        // findDeviceType also sets altModeL, altLayoutA or extraCorrection as a side effect, so
        // those flags are known before the branches below read them.
        int type = findDeviceType(this.context);
        Log.d("tagg", "judge type[" + type + "]");

        // A positive type means the USB lookup identified a device. Otherwise serial probes run in
        // a fixed order and the first match wins: three-module camera, checkYanqi, checkMilefei at
        // 115200 then 921600, then checkFactorModule. If none match, deviceType stays -1.
        if (type > 0) {
            // USB types 3, 4, 5, 9, 10 and 11 map straight to a deviceType without asking the
            // module. Type 4 also starts the shared multi-port driver that deviceType 17 reads
            // through.
            if (type == 4) {
                deviceType = 17;
                initMultiPort();
            } else if (type == 3) {
                deviceType = 12;
            } else if (type == 5) {
                deviceType = 18;
            } else if (type == 9) {
                deviceType = 27;
                timerEnabled = false;
            } else if (type == 10) {
                deviceType = 29;
                timerEnabled = false;
            } else if (type == 11) {
                deviceType = 30;
            } else {
                // samePidVidGetModuleType returns 0 for any failure (update in progress, no
                // connection, short reply), so one retry is made. A second 0 still falls to each
                // branch's default.
                byte modType1 = samePidVidGetModuleType();
                if (modType1 == 0) {
                    modType1 = samePidVidGetModuleType();
                }
                Log.d("tagg", "usb readFirst[" + modType1 + "]");

                // USB type 1: module value 2 gives deviceType 9; any other value gives 4.
                if (type == 1) {
                    if (modType1 == 1) {
                        deviceType = 4;
                    } else if (modType1 == 2) {
                        deviceType = 9;
                        // The extra version query runs only for this module value and the one at
                        // 263; all other paths leave firmwareVersionB and firmwareVersion at
                        // 0.
                        firmwareVersionB = getMelexis_Telpo_Usb_Version();
                    } else {
                        deviceType = 4;
                    }
                } else if (type == 2) {
                    // Only USB type 2 turns on cropHalfHeight.
                    cropHalfHeight = true;
                    // USB type 2: module value 4 gives deviceType 8; any other value gives 10.
                    if (modType1 == 3) {
                        deviceType = 10;
                    } else if (modType1 == 4) {
                        deviceType = 8;
                    } else {
                        deviceType = 10;
                    }
                } else if (type == 6) {
                    // USB type 6 first resets the update-fail system property. Module values 8 and
                    // 9 map to deviceTypes 19 and 20; value 10 and any other value give 21, but
                    // only value 10 reads the firmware version here.
                    setProperty("persist.telpo.temupdatefail", "0");
                    if (modType1 == 8) {
                        deviceType = 19;
                    } else if (modType1 == 9) {
                        deviceType = 20;
                    } else if (modType1 == 10) {
                        deviceType = 21;
                        firmwareVersion = getMelexis_Telpo_Usb_Version();
                    } else {
                        deviceType = 21;
                    }
                } else if (type == 7) {
                    // USB type 7 is the large-frame module. frameSaved switches decoding to 64x80,
                    // the timer is turned off, and module value 0x22 gives deviceType 28 while any
                    // other value gives 25.
                    frameSaved = true;
                    timerEnabled = false;
                    if (modType1 == 0x21) {
                        deviceType = 25;
                    } else if (modType1 == 0x22) {
                        deviceType = 28;
                    } else {
                        deviceType = 25;
                    }
                    // Calibration values are loaded only when vendor slot 33 reads "1". If one
                    // slot fails to parse, isRectMode and any values already read keep their
                    // new settings, and the rest stay 0.
                    String criticalTemp = getRKvendorCompensate(33);
                    if ("1".equals(criticalTemp)) {
                        try {
                            isRectMode = true;
                            ambientTem = Float.valueOf(getVendorCompensate(34));
                            calibration21To28 = Float.valueOf(getVendorCompensate(35));
                            calibration29 = Float.valueOf(getVendorCompensate(36));
                            Log.d("tatt", "tp53 3 calibrate 20[" + ambientTem + "] tp54_calibrate_21_28[" + calibration21To28 + "] tp54_calibrate_29[" + calibration29 + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type == 8) {
                    // USB type 8 maps to deviceType 26 without further settings.
                    deviceType = 26;
                }
            }
        } else if (rs485Enabled) {
            // With RS-485 no serial probe runs. DeviceType 7 is assumed, and after a 20 ms pause
            // the version probe only decides isModule16.
            deviceType = 7;
            sleepMs(20);
            checkMillerfair();
        } else if (checkYanqi()) {
            // A reply to the first serial probe at 115200 gives deviceType 11.
            deviceType = 11;
        } else {
            // The same probe at two baud rates. A reply at 115200 means deviceType 7; a reply at
            // 921600 means deviceType 2, the only type for which openSerial picks 921600 again
            // later.
            if (checkMilefei(115200)) {
                deviceType = 7;
                sleepMs(20);
                checkMillerfair();
            } else if (checkMilefei(921600)) {
                deviceType = 2;
                sleepMs(20);
                checkMillerfair();
            } else if (checkFactorModule()) {
                // The serial module value picks deviceType 22, 23 or 24 for 8, 9 and 10, and the
                // large-frame types 25 and 28 for 33 and 34 with the timer off. Any other value
                // except 11 gives 23.
                byte modType3 = getTelpoHeimannSerialType();
                Log.d("tagg", "serial readFirst[" + modType3 + "]");
                if (modType3 == 8) {
                    deviceType = 22;
                } else if (modType3 == 9) {
                    deviceType = 23;
                } else if (modType3 == 10) {
                    deviceType = 24;
                } else if (modType3 == 33) {
                    frameSaved = true;
                    deviceType = 25;
                    timerEnabled = false;
                } else if (modType3 == 34) {
                    frameSaved = true;
                    deviceType = 28;
                    timerEnabled = false;
                } else if (modType3 != 11) {
                    // type 11 leaves the model type unchanged
                    deviceType = 23;
                }
            }
        }

        // The Kalman state gets the final deviceType, including -1 when nothing was detected.
        kalMan = new KalMan();
        kalMan.setModelType(deviceType);
        Log.d("tagg", "modelType[" + deviceType + "]");
        // These types keep autoEnvirTemp false, which changes environment handling and error
        // checks in computeEnvirTemp and getDataAndBitmap2.
        if (deviceType == 3 || deviceType == 4 || deviceType == 8 || deviceType == 9 || deviceType == 10 ||
                deviceType == 12 || deviceType == 18 || deviceType == 26) {
            autoEnvirTemp = false;
        }

        // The vendor receiver is registered only for this model list, because loadVendorCompensate
        // reads broadcast results for the same list. One name counts only while f8Enabled is
        // false, since && binds tighter than ||.
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) ||
                "F8".equals(deviceModel) && !f8Enabled || "F10".equals(deviceModel) ||
                "D2".equals(deviceModel) || "TPS950".equals(deviceModel)) {
            // isRefreshModel depends on deviceType, so this check must come after detection.
            if (isRefreshModel() && ((receiverFilter == null) || (vendorReceiver == null))) {
                receiverFilter = new IntentFilter("com.android.intent.nv2498");
                vendorReceiver = new QualcommVendorReceiver();
                this.context.registerReceiver(vendorReceiver, receiverFilter);
            }
        }

        // The timer is created only while timerEnabled is still true. USB types 7, 9 and 10, and
        // serial module types 33 and 34, turn it off. It is created at most once per instance.
        if (timer == null && timerEnabled) {
            Log.d("tamm", "openTimer[" + timerEnabled + "]");
            // The Timer thread's first run comes 60 s after construction and then every 60 s until
            // release cancels it.
            timer = new Timer();
            // Every minute, record ambient and frame temperatures unless a real reading is running
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                // A scheduled cycle is skipped while a caller-driven reading is in progress or the
                // instance is disabled. busy marks the shared rawData and frameReady as
                // being in use by the timer.
                if (!ThermalImageUtil2.this.measuring && ThermalImageUtil2.this.enabled && ThermalImageUtil2.this.timerEnabled) {
                    ThermalImageUtil2.this.busy = true;
                    Log.d("tamm", "isSelfReading start");
                    try {
                        // -1 marks an unknown ambient value. Only deviceType 1, deviceType 3 and
                        // altModeL modules ask the module for one before the frames, while
                        // isSpecialModel types replace it with the frame average further down.
                        float parseEnvirTemp = -1.0f;
                        if (ThermalImageUtil2.this.deviceType == 1) {
                            parseEnvirTemp = ThermalImageUtil2.this.captureTemperature();
                        } else if (ThermalImageUtil2.this.deviceType == 3) {
                            parseEnvirTemp = ThermalImageUtil2.this.readSerialAmbient();
                        } else if (ThermalImageUtil2.this.altModeL) {
                            // Command 4 fills rawData with the short ambient reply. If the request
                            // fails, rawData is null, parsing throws inside parseAmbientTemp, and
                            // globalAmt is returned instead.
                            ThermalImageUtil2.this.sendCommandUsb(4, 0.0F);
                            parseEnvirTemp = ThermalImageUtil2.this.parseAmbientTemp(ThermalImageUtil2.this.rawData);
                        }
                        if (ThermalImageUtil2.this.isSimpleCaptureMode()) {
                            // Command-driven models reset their read state before the loop.
                            // closeSerial at the end closes this only if no exception occurs
                            // first.
                            ThermalImageUtil2.this.openSerial(0);
                        }
                        // Reads per cycle and the longest wait per read depend on the model. Model
                        // 3 uses 2 reads of 1100 ms, models 7 and 11 use 2 reads of 260 or 500 ms,
                        // and model 14 uses 1 read of 2000 ms. With altFormat it is 1 read of 1500
                        // ms, otherwise 2 reads of 300 ms.
                        int readCount;
                        int delayTime;
                        if (ThermalImageUtil2.this.deviceType == 3) {
                            readCount = 2;
                            delayTime = 1100;
                        } else if (ThermalImageUtil2.this.deviceType == 11 || ThermalImageUtil2.this.deviceType == 7) {
                            readCount = 2;
                            if (ThermalImageUtil2.this.rs485Enabled) {
                                delayTime = 260;
                            } else {
                                delayTime = 500;
                            }
                        } else if (ThermalImageUtil2.this.deviceType == 14) {
                            readCount = 1;
                            delayTime = 2000;
                        } else if (ThermalImageUtil2.this.altFormat) {
                            readCount = 1;
                            delayTime = 1500;
                        } else {
                            readCount = 2;
                            delayTime = 300;
                        }
                        // Frames decoded in this cycle; each later goes to computeEnvirTemp with
                        // the cycle's ambient value, and the results are only written to the
                        // transaction record.
                        List<float[][]> frameList = new ArrayList<>();
                        int frameCount = 0;
                        float ambientTempTotal = 0.0f;
                        for (int i = 0; i < readCount; i++) {
                            if (ThermalImageUtil2.this.isSimpleCaptureMode()) {
                                // sendCommand clears rawData and frameReady and sets the expected
                                // reply before writing, so the wait below only sees this request's
                                // reply.
                                ThermalImageUtil2.this.sendCommand(ThermalImageUtil2.this.commandBuffer, 1);
                                long readStartTime = System.currentTimeMillis();
                                // Polls every 25 ms until frameReady turns true or delayTime
                                // elapses, so one read waits at most about delayTime plus one 25
                                // ms step.
                                while (System.currentTimeMillis() - readStartTime < delayTime) {
                                    ThermalImageUtil2.sleepMs(25);
                                    if (ThermalImageUtil2.this.frameReady) {
                                        break;
                                    }
                                }

                                if (ThermalImageUtil2.this.rs485Enabled) {
                                    ThermalImageUtil2.setRs485StatusJNI(1);
                                    if (ThermalImageUtil2.this.rawData != null && ThermalImageUtil2.this.rawData.length >= 2055 &&
                                            ThermalImageUtil2.this.rawData[0] == 225) {
                                        ThermalImageUtil2.this.frameReady = true;
                                    } else if (ThermalImageUtil2.this.rawData != null && ThermalImageUtil2.this.rawData.length > 2000) {
                                        if (ThermalImageUtil2.this.rawData.length < 2055) {
                                            byte[] beforeBuf = new byte[2055 - ThermalImageUtil2.this.rawData.length];
                                            for (int mm = 0; mm < beforeBuf.length; mm++) {
                                                beforeBuf[mm] = 0x0b;
                                            }
                                            ThermalImageUtil2.this.rawData = Tools2.merge(beforeBuf, ThermalImageUtil2.this.rawData);
                                        }
                                        ThermalImageUtil2.this.frameReady = true;
                                    }
                                }

                                // DeviceType 2 waits an extra 100 ms when the reply came back in
                                // under 100 ms, spacing consecutive requests.
                                if (ThermalImageUtil2.this.deviceType == 2) {
                                    long readEndTime = System.currentTimeMillis();
                                    if (readEndTime - readStartTime < 100) {
                                        ThermalImageUtil2.sleepMs(100);
                                    }
                                }
                            } else {
                                // Non-serial modules: deviceTypes 5 and 6 read through the native
                                // IIC call, and altModeL and altLayoutA modules request frame
                                // command 1 over USB, with an extra 250 ms for altLayoutA.
                                // DeviceType 17 is not requested here, so its frameReady only
                                // changes through the multi-port callback.
                                if (!ThermalImageUtil2.this.altModeL && !ThermalImageUtil2.this.altLayoutA) {
                                    if (ThermalImageUtil2.this.deviceType == 5) {
                                        ThermalImageUtil2.this.readIicFrame(5);
                                    } else if (ThermalImageUtil2.this.deviceType == 6) {
                                        ThermalImageUtil2.this.readIicFrame(6);
                                    }
                                } else {
                                    ThermalImageUtil2.this.sendCommandUsb(1, 0.0F);
                                    if (ThermalImageUtil2.this.altLayoutA) {
                                        ThermalImageUtil2.sleepMs(250);
                                    }
                                }
                            }

                            if (ThermalImageUtil2.this.frameReady) {
                                // A refreshable model is refreshed once before its first frame is
                                // parsed, and not again after frameProcessed is set.
                                if (ThermalImageUtil2.this.isRefreshModel() && !ThermalImageUtil2.this.frameProcessed) {
                                    ThermalImageUtil2.this.loadVendorCompensate();
                                }
                                // Frames are collected only when frameReady is set, so frameList
                                // can end up shorter than readCount, or empty.
                                frameList.add(ThermalImageUtil2.this.decodeFrame(ThermalImageUtil2.this.rawData, -1));
                                // isSpecialModel frames carry their own ambient reading; the
                                // values are summed here and averaged after the loop.
                                if (ThermalImageUtil2.this.isSpecialModel()) {
                                    ambientTempTotal = ambientTempTotal + ThermalImageUtil2.this.parseAmbientTemp(ThermalImageUtil2.this.rawData);
                                }
                                frameCount++;
                            }
                        }
                        if (ThermalImageUtil2.this.isSpecialModel() && frameCount > 0) {
                            // Example: two frames reading 24.8 and 25.2 are averaged through
                            // Tools2.div and Tools2.scaleFloat to about 25.0, replacing the
                            // module's separate ambient reading.
                            parseEnvirTemp = Tools2.scaleFloat((float) Tools2.div(ambientTempTotal, frameCount, 1));
                        }
                        String frameTemps = "";
                        for (int i = 0; i < frameList.size(); i++) {
                            // The empty outputPath keeps computeEnvirTemp from writing a
                            // screenshot file during timer cycles.
                            float envirTemp = ThermalImageUtil2.this.computeEnvirTemp(frameList.get(i), parseEnvirTemp, "");
                            frameTemps = frameTemps + "envir" + i + "[" + envirTemp + "] ";
                        }
                        // One record line per cycle, with the ambient value and every frame's
                        // environment estimate, appended to the transaction record.
                        Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                "AMT[" + parseEnvirTemp + "] " + frameTemps +
                                        " sysTime[" + Tools2.systemTime() + "] bootTime[" + Tools2.bootTime() + "]\n",
                                true);
                        if (ThermalImageUtil2.this.isSimpleCaptureMode()) {
                            ThermalImageUtil2.this.closeSerial();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after the catch, so busy is cleared even when a read throws.
                    ThermalImageUtil2.this.busy = false;
                    Log.d("tamm", "isSelfReading end");
                } else {
                    Log.d("tamm", "timer isRealReading...");
                }
                }
            }, 60 * 1000, 60 * 1000);
        } else {
            Log.d("tamm", "openTimer[" + timerEnabled + "]");
        }
    }

    /**
     * Only changes the flag. An existing Timer keeps firing and each cycle skips while the flag is
     * false; for types whose Timer was never created, setting it true creates none.
     */
    public void setTimer(boolean enabled) {
        this.timerEnabled = enabled;
    }

    public void release() {
        // Cancelling the Timer stops future cycles; a cycle already running is not interrupted by
        // Timer.cancel.
        if (timer != null) {
            timer.cancel();
            Log.d("tamm", "selfReadTimer cancel");
        }
        // Unregisters under the same model and refresh-model condition used for registration;
        // receiverFilter and vendorReceiver keep their values afterwards.
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) || "F8".equals(deviceModel) && !f8Enabled || "F10".equals(deviceModel) || "D2".equals(deviceModel) || "TPS950".equals(deviceModel)) {
            if (isRefreshModel()) {
                if (receiverFilter != null && vendorReceiver != null) {
                    context.unregisterReceiver(vendorReceiver);
                }
            }
        }
        // releaseMultiPort acts on the static driver, so other instances lose it too.
        // closeDistanceSerial closes serialPort and inputStream, the same fields the command
        // serial path uses.
        releaseMultiPort();
        closeDistanceSerial();
        usbManager = null;
        usbDevice = null;
    }

    /**
     * True for modules driven by serial commands through sendCommand and ReceiveThread: every type
     * except the USB alt modes, the IIC types 5 and 6 and the multi-port type 17. An undetected
     * deviceType of -1 also counts as serial.
     */
    private boolean isSimpleCaptureMode() {
        if (altModeL || altLayoutA) {
            return false;
        }
        if (deviceType != 5 && deviceType != 6 && deviceType != 17) {
            return true;
        }
        return false;
    }

    /**
     * Types whose ambient temperature is read from the frames themselves: callers sum
     * parseAmbientTemp over the accepted frames and use the average instead of a separate ambient
     * request.
     */
    private boolean isSpecialModel() {
        if (deviceType == 2
                || deviceType == 7
                || deviceType == 5
                || deviceType == 6
                || deviceType == 17
                || deviceType == 11
                || deviceType == 13
                || altLayoutA
                || altFormat) {
            return true;
        }
        return false;
    }

    /**
     * Types that need loadVendorCompensate to have set frameProcessed before their frames are
     * used; getDataAndBitmap2 and getDataAndBitmapForTest fail with code 3 when it has not.
     */
    private boolean isRefreshModel() {
        if (deviceType == 11 || isExtendedModel() || deviceType == 24 || deviceType == 21 || deviceType == 30) {
            return true;
        }
        return false;
    }

    /**
     * Types whose frames get the row-23 repair in decodeFrame, the +0.5 correction after boot in
     * getDataAndBitmap2 and the 144 validity circle.
     */
    private boolean isExtendedModel() {
        if (deviceType == 22 || deviceType == 23 || deviceType == 19 || deviceType == 20) {
            return true;
        }
        return false;
    }

    /**
     * Reads the hours before the first colon of Tools2.bootTime and the two characters after it as
     * minutes; "1:05:30" gives 60 + 5 = 65, so isBootTimeAtLeast(21) is true. A string without a
     * colon, or with fewer than two characters after it, throws.
     */
    private static boolean isBootTimeAtLeast(int minutes) {
        String s = Tools2.bootTime();
        int h = Integer.valueOf(s.substring(0, s.indexOf(":")));
        int m = Integer.valueOf(s.substring(s.indexOf(":") + 1, s.indexOf(":") + 3));
        int totalMinutes = h * 60 + m;
        if (totalMinutes >= minutes) {
            return true;
        }
        return false;
    }

    /**
     * Only writes a log line; callers that see a stuck module call it and then carry on with their
     * own retry or error.
     */
    private static void restartModule() {
        Log.d("tatt", "restart module...");
    }

    /**
     * Returns {deviceType or reported type, flag, firmware version}. Types 7 and 2 report 15 with
     * flag 1, or 16 with flag 0 when isModule16; types 4, 10, 17, 19 and 20 report flag 1; the
     * version is read over USB for the alt USB modes and over serial for type 24, and stays 0
     * otherwise.
     */
    public int[] getUsingModule() {
        int[] modelInfo = new int[3];
        if (!enabled) {
            return modelInfo;
        }
        Log.d("tamm", "getUsingModule start");
        long start = System.currentTimeMillis();
        // Spins for at most 2 s while a timer cycle holds busy, then clears busy and sets
        // measuring so later timer cycles skip while this call runs.
        while (busy) {
            if (System.currentTimeMillis() - start >= 2000) {
                break;
            }
        }
        long end = System.currentTimeMillis();
        Log.d("tamm", "getUsingModule after wait [" + (end - start) + "]");
        busy = false;
        measuring = true;
        modelInfo[0] = deviceType;
        if (deviceType == 4 || deviceType == 10 || deviceType == 17 || deviceType == 19 || deviceType == 20) {
            modelInfo[1] = 1;
        }
        if (altModeL || altLayoutA) {
            modelInfo[2] = getMelexis_Telpo_Usb_Version();
        } else if (deviceType == 24) {
            modelInfo[2] = getMelexis_Telpo_Serial_Version();
        } else if (deviceType == 7 || deviceType == 2) {
            modelInfo[0] = 15;
            modelInfo[1] = 1;
            if (isModule16) {
                modelInfo[0] = 16;
                modelInfo[1] = 0;
            }
        }
        Log.d("tagg", "modelInfo[0] >> " + modelInfo[0]);
        Log.d("tagg", "modelInfo[1] >> " + modelInfo[1]);
        Log.d("tagg", "modelInfo[2] >> " + modelInfo[2]);
        measuring = false;
        return modelInfo;
    }

    /**
     * Writes the factor, waits 20 ms, reads it back with getFactor, and reports whether the value
     * read back parses to exactly the same float. Example: 0.95 is sent as 950 thousandths and
     * read back as "0.950", and Float.valueOf gives 0.95f again, so the result is true.
     */
    public boolean setFactor(float factor) throws Exception {
        if (!enabled) {
            return false;
        }
        Log.d("tamm", "setFactor start");
        long start = System.currentTimeMillis();
        while (busy) {
            if (System.currentTimeMillis() - start >= 2000) {
                break;
            }
        }
        Log.d("tamm", "setFactor after wait");
        busy = false;
        measuring = true;
        // Types 2 and 7 use setFactor2 frame type 7 with the float's bytes; type 3 and altFormat
        // use type 5 with thousandths; the USB alt modes send USB command 5 with the same
        // thousandths encoding. Any other module writes nothing, and the read-back decides.
        if (deviceType == 2 || deviceType == 7) {
            setFactor2(7, factor);
        } else if (deviceType == 3 || altFormat) {
            setFactor2(5, factor);
        } else if (altModeL || altLayoutA) {
            sendCommandUsb(5, factor);
        }
        sleepMs(20);
        // getFactor clears measuring itself, so measuring is already false when the comparison
        // below runs.
        String tem = getFactor();
        if (tem != null) {
            measuring = false;
            if (factor == Float.valueOf(tem)) {
                return true;
            } else {
                return false;
            }
        }
        measuring = false;
        return false;
    }

    /**
     * Sends the read request for the module family (setFactor2 with 8 or 6, or USB command 6) and
     * decodes the reply left in rawData. Null means no reply was accepted or the module is of
     * another family.
     */
    public String getFactor() throws Exception {
        if (!enabled) {
            return null;
        }
        Log.d("tamm", "getFactor start");
        long start = System.currentTimeMillis();
        while (busy) {
            if (System.currentTimeMillis() - start >= 2000) {
                break;
            }
        }
        Log.d("tamm", "getFactor after wait");
        busy = false;
        measuring = true;
        boolean isGet = false;
        if (deviceType == 2 || deviceType == 7) {
            isGet = setFactor2(8, 0);
        } else if (deviceType == 3 || altFormat) {
            isGet = setFactor2(6, 0);
        } else if (altModeL || altLayoutA) {
            isGet = sendCommandUsb(6, 0);
        }
        measuring = false;
        if (isGet) {
            if (deviceType == 2 || deviceType == 7) {
                // Types 2 and 7 reply with a four-byte float at offsets 2 to 5, converted through
                // its hex text by Tools2.hexToFloat.
                return String.valueOf(Tools2.hexToFloat(Tools2.toHexString(Arrays.copyOfRange(rawData, 2, 6))));
            } else if (deviceType == 3 || altModeL || altFormat || altLayoutA) {
                byte[] tem = Arrays.copyOfRange(rawData, 8, 10);
                String tem2 = Tools2.toHexString(tem);
                // little-endian value in thousandths
                int factor = Integer.valueOf(tem2.substring(2, 4) + tem2.substring(0, 2), 16);
                // Example: reply bytes 0xB6 0x03 at offsets 8 and 9 give hex "b603", swapped to
                // "03b6" = 950, formatted as "0" + "." + "950" = "0.950"; %03d keeps leading
                // zeros, so 45 becomes "0.045".
                return factor / 1000 + "." + String.format(Locale.US, "%03d", factor % 1000);
            }
        }
        return null;
    }

    /**
     * The brightness is clamped to 0..100 before USB command 19 goes out; 0 is sent with the
     * enable flag off, and any other value with it on.
     */
    public boolean setLedLight(int light) {
        if (light < 0) {
            light = 0;
        }
        if (light > 100) {
            light = 100;
        }
        return sendCommandUsb(19, light);
    }

    // Estimates the environment temperature from edge points of the frame, bounded relative to the measured temperature.
    private float computeEnvirTemp(float[][] decodedTemps, float fullCenterTemp, String outputPath) {
        Log.d("taee", "internalModel[" + deviceModel + "]");
        // Returned unchanged when anything in the body throws, for example when the boot time
        // cannot be parsed.
        float finalEnvirTem = 25.0F;
        try {
            // lowOffset and highOffset bound the estimate to [fullCenterTemp - lowOffset,
            // fullCenterTemp - highOffset] in the clamping branches, and are also printed in the
            // final log line.
            float highOffset = 9.0F;
            float lowOffset = 13.0F;
            float envirTem;
            float envirPointTemp;
            // DeviceType 11: during the first 21 minutes of uptime the edge value from
            // Tools2.getEnvirTemp is used as it is. After that the estimate is center - 11 when
            // the measured value is below 32, and otherwise the edge value clamped into [center -
            // 13, center - 8].
            if (deviceType == 11) {
                if (!isBootTimeAtLeast(21)) {
                    envirTem = Tools2.getEnvirTemp(decodedTemps, 0, 0, 30, 196, deviceType);
                    envirPointTemp = 0.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else {
                    envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 0, 0, 30, 196, deviceType);
                    if (fullCenterTemp < 32.0F) {
                        envirTem = fullCenterTemp - 11.0F;
                        lowOffset = 13.0F;
                        highOffset = 8.0F;
                    } else {
                        // Example with fullCenterTemp 35: the window is [22, 27]. An edge value of
                        // 24 is kept, 20 gives 22 and 29 gives 27.
                        envirTem = fullCenterTemp - 13.0F;
                        if (envirTem <= envirPointTemp && envirPointTemp <= fullCenterTemp - 8.0F) {
                            envirTem = envirPointTemp;
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else if (envirPointTemp < envirTem) {
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else {
                            envirTem = fullCenterTemp - 8.0F;
                            if (envirPointTemp > envirTem) {
                                lowOffset = 13.0F;
                                highOffset = 8.0F;
                            } else {
                                envirTem = 25.0F;
                                lowOffset = 13.0F;
                                highOffset = 8.0F;
                            }
                        }
                    }
                }
            } else if (deviceType != 7 && deviceType != 2) {
                if (!altFormat && !altLayoutA) {
                    if (deviceType != 4 && deviceType != 9) {
                        // DeviceType 10 takes the edge value directly with no window; the zero
                        // offsets only appear in the log.
                        if (deviceType == 10) {
                            envirTem = Tools2.getEnvirTemp(decodedTemps, 15, 0, 15, deviceType);
                            envirPointTemp = 0.0F;
                            lowOffset = 0.0F;
                            highOffset = 0.0F;
                        } else if (deviceType == 8) {
                            // DeviceType 8 uses the raw edge value during the first 21 minutes and
                            // a narrower window of [center - 13, center - 9] afterwards.
                            if (!isBootTimeAtLeast(21)) {
                                envirTem = Tools2.getEnvirTemp(decodedTemps, 0, 0, 10, deviceType);
                                envirPointTemp = 0.0F;
                                lowOffset = 13.0F;
                            } else {
                                envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 0, 0, 10, deviceType);
                                envirTem = fullCenterTemp - 13.0F;
                                if (envirTem <= envirPointTemp && envirPointTemp <= fullCenterTemp - 9.0F) {
                                    envirTem = envirPointTemp;
                                    lowOffset = 13.0F;
                                } else if (envirPointTemp < envirTem) {
                                    lowOffset = 13.0F;
                                } else {
                                    envirTem = fullCenterTemp - 9.0F;
                                    if (envirPointTemp > envirTem) {
                                        lowOffset = 13.0F;
                                    } else {
                                        envirTem = 25.0F;
                                        lowOffset = 13.0F;
                                    }
                                }
                            }
                        } else {
                            // Remaining non-alt types use the edge value directly.
                            highOffset = 0.0F;
                            lowOffset = 0.0F;
                            envirTem = Tools2.getEnvirTemp(decodedTemps, 30, 0, 30, deviceType);
                            envirPointTemp = 0.0F;
                        }
                    } else if (isBootTimeAtLeast(21)) {
                        envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 30, 0, 30, deviceType);
                        envirTem = fullCenterTemp - 13.0F;
                        if (envirTem <= envirPointTemp && envirPointTemp <= fullCenterTemp - 8.0F) {
                            envirTem = envirPointTemp;
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else if (envirPointTemp < envirTem) {
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else {
                            envirTem = fullCenterTemp - 8.0F;
                            if (envirPointTemp > envirTem) {
                                lowOffset = 13.0F;
                                highOffset = 8.0F;
                            } else {
                                envirTem = 25.0F;
                                lowOffset = 13.0F;
                                highOffset = 8.0F;
                            }
                        }
                    } else {
                        // Types 4 and 9 during the first 21 minutes use the raw edge value;
                        // highOffset 8 is kept only for the log.
                        highOffset = 8.0F;
                        envirTem = Tools2.getEnvirTemp(decodedTemps, 30, 0, 30, deviceType);
                        envirPointTemp = 0.0F;
                    }
                } else {
                    // altFormat and altLayoutA modules: the window offsets depend on the device
                    // model. The first three names use 10 and 5, the next group uses 13 and 10
                    // (one name only while f8Enabled is true), and all others use 13 and 8.
                    if (!"F10".equals(deviceModel) && !"F6".equals(deviceModel) && !"TPS970".equals(deviceModel)) {
                        if (!"F8P".equals(deviceModel) && (!"F8".equals(deviceModel) || !f8Enabled)) {
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else {
                            lowOffset = 13.0F;
                            highOffset = 10.0F;
                        }
                    } else {
                        lowOffset = 10.0F;
                        highOffset = 5.0F;
                    }
                    if (!isBootTimeAtLeast(21)) {
                        // DeviceType 26 samples its edge with a different argument set of
                        // Tools2.getEnvirTemp than the 32x32 modules.
                        if (deviceType == 26) {
                            envirTem = Tools2.getEnvirTemp(decodedTemps, 15, 0, 15, deviceType);
                            envirPointTemp = 0.0F;
                        } else {
                            envirTem = Tools2.getEnvirTemp(decodedTemps, 50, 0, 50, 196, deviceType);
                            envirPointTemp = 0.0F;
                        }
                    } else {
                        if (deviceType == 26) {
                            envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 15, 0, 15, deviceType);
                        } else {
                            envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 50, 0, 50, 196, deviceType);
                        }
                        if (autoEnvirTemp) {
                            // The edge value is clamped into [center - lowOffset, center -
                            // highOffset]: a value inside is kept, a value below takes the lower
                            // bound and a value above takes the upper bound. Example with offsets
                            // 13 and 8 and center 34: the window is [21, 26], and an edge value of
                            // 23 is kept.
                            envirTem = fullCenterTemp - lowOffset;
                            if (!(envirTem <= envirPointTemp) || !(envirPointTemp <= fullCenterTemp - highOffset)) {
                                if (!(envirPointTemp < envirTem)) {
                                    envirTem = fullCenterTemp - highOffset;
                                    if (!(envirPointTemp > envirTem)) {
                                        envirTem = 25.0F;
                                    }
                                }
                            } else {
                                envirTem = envirPointTemp;
                            }
                        } else {
                            envirTem = fullCenterTemp - lowOffset;
                            if (!(envirTem <= envirPointTemp) || !(envirPointTemp <= fullCenterTemp - highOffset)) {
                                if (!(envirPointTemp < envirTem)) {
                                    envirTem = fullCenterTemp - highOffset;
                                    if (!(envirPointTemp > envirTem)) {
                                        envirTem = 25.0F;
                                    }
                                }
                            } else {
                                envirTem = envirPointTemp;
                            }
                        }
                        // A measured value above 42 replaces the result with center - highOffset,
                        // whatever the edge value was.
                        if (fullCenterTemp > 42.0F) {
                            envirTem = fullCenterTemp - highOffset;
                        }
                        // DeviceType 21 then overrides by device model. For example, on one model
                        // a center of 29 gives 29 - 10 = 19, and 33 gives 33 - 12 = 21.
                        if (deviceType == 21) {
                            if ("TPS680".equals(deviceModel)) {
                                Log.d("taee", "tp24_usb && TPS680");
                                envirTem = fullCenterTemp - lowOffset;
                            } else if ("TPS680Q".equals(deviceModel)) {
                                if (fullCenterTemp < 32.0F) {
                                    envirTem = fullCenterTemp - 10.0F;
                                }
                            } else if ("TPS650T".equals(deviceModel)) {
                                Log.d("taee", "tp24_usb && TPS650T");
                                if (fullCenterTemp < 30.0F) {
                                    envirTem = fullCenterTemp - 10.0F;
                                } else {
                                    envirTem = fullCenterTemp - 12.0F;
                                }
                            } else if (!"F8P".equals(deviceModel) && (!"F8".equals(deviceModel) || !f8Enabled)) {
                                if ("D2".equals(deviceModel)) {
                                    if (fullCenterTemp < 25.0F) {
                                        envirTem = fullCenterTemp - 6.0F;
                                    } else if (fullCenterTemp > 35.0F) {
                                        envirTem = fullCenterTemp - 8.0F;
                                    }
                                }
                            } else if (fullCenterTemp < 30.0F) {
                                envirTem = fullCenterTemp - 7.0F;
                            }
                        }
                        // DeviceType 30: below 30 the estimate is center - 11, above 42 it is
                        // center - 15, and between them the window result stays.
                        if (deviceType == 30) {
                            if (fullCenterTemp < 30.0F) {
                                envirTem = fullCenterTemp - 11.0F;
                            } else if (fullCenterTemp > 42.0F) {
                                envirTem = fullCenterTemp - 15.0F;
                            }
                        }
                        // extraCorrection on deviceType 21 overrides again after the model rules:
                        // center - 13 below 32 and center - 14 above 35.
                        if (deviceType == 21 && extraCorrection) {
                            if (fullCenterTemp < 32.0F) {
                                envirTem = fullCenterTemp - 13.0F;
                            } else if (fullCenterTemp > 35.0F) {
                                envirTem = fullCenterTemp - 14.0F;
                            }
                        }
                    }
                }
            } else if (!isBootTimeAtLeast(21)) {
                if (rs485Enabled) {
                    envirTem = Tools2.getEnvirTemp(decodedTemps, 50, 0, 100, deviceType);
                    envirPointTemp = 0.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else if (isModule16) {
                    envirTem = Tools2.getEnvirTemp(decodedTemps, 50, 0, 100, 196, deviceType);
                    envirPointTemp = 0.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else {
                    envirTem = Tools2.getEnvirTemp(decodedTemps, 50, 0, 50, 196, deviceType);
                    envirPointTemp = 0.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                }
            } else if (isModule16) {
                // isModule16 after 21 minutes: below 30 the estimate is center - 10; otherwise the
                // [center - 13, center - 8] window applies.
                envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 50, 0, 100, 196, deviceType);
                if (fullCenterTemp < 30.0F) {
                    envirTem = fullCenterTemp - 10.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else {
                    envirTem = fullCenterTemp - 13.0F;
                    if (envirTem <= envirPointTemp && envirPointTemp <= fullCenterTemp - 8.0F) {
                        envirTem = envirPointTemp;
                        lowOffset = 13.0F;
                        highOffset = 8.0F;
                    } else if (envirPointTemp < envirTem) {
                        lowOffset = 13.0F;
                        highOffset = 8.0F;
                    } else {
                        envirTem = fullCenterTemp - 8.0F;
                        if (envirPointTemp > envirTem) {
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else {
                            envirTem = 25.0F;
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        }
                    }
                }
            } else {
                // Other type 7 and 2 modules: below 32 the estimate is center - 12; otherwise the
                // same window applies.
                envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 50, 0, 50, 196, deviceType);
                if (fullCenterTemp < 32.0F) {
                    envirTem = fullCenterTemp - 12.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else {
                    envirTem = fullCenterTemp - 13.0F;
                    if (envirTem <= envirPointTemp && envirPointTemp <= fullCenterTemp - 8.0F) {
                        envirTem = envirPointTemp;
                        lowOffset = 13.0F;
                        highOffset = 8.0F;
                    } else if (envirPointTemp < envirTem) {
                        lowOffset = 13.0F;
                        highOffset = 8.0F;
                    } else {
                        envirTem = fullCenterTemp - 8.0F;
                        if (envirPointTemp > envirTem) {
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        } else {
                            envirTem = 25.0F;
                            lowOffset = 13.0F;
                            highOffset = 8.0F;
                        }
                    }
                }
            }
            // The edge value goes to the per-call screenshot file only when outputPath names one.
            if (screenShot) {
                if (!"".equals(outputPath)) {
                    Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + outputPath + ".txt", "环境取点[" + envirPointTemp + "]\n", true);
                }
            }
            // With autoEnvirTemp, the estimate is returned through Tools2.scaleFloat with no file
            // involved.
            if (autoEnvirTemp) {
                finalEnvirTem = Tools2.scaleFloat(envirTem);
            } else {
                // Without autoEnvirTemp, a positive estimate overwrites the stored record, and a
                // non-positive one is replaced by the last stored value, or by the default 25 when
                // the file is empty.
                if (envirTem > 0) {
                    finalEnvirTem = Tools2.scaleFloat(envirTem);
                    Tools2.setTemRecord("/sdcard/ThermalImage/environmentTemRecord.txt", String.valueOf(finalEnvirTem), false);
                } else {
                    String recordTem = Tools2.getTemRecord("/sdcard/ThermalImage/environmentTemRecord.txt");
                    if (recordTem != null && !recordTem.equals("")) {
                        finalEnvirTem = Float.valueOf(recordTem);
                    }
                }
            }
            Log.d("taee", "envirQudian[" + envirPointTemp + "] amt[" + fullCenterTemp + "] amt-" + highOffset + "[" + (fullCenterTemp - highOffset) + "] amt-" + lowOffset + "[" + (fullCenterTemp - lowOffset) + "] finalUseEnvirTem[" + finalEnvirTem + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalEnvirTem;
    }

    /**
     * Takes one frame and returns its decoded matrix with no temperature processing. Returns null
     * when images are disabled, for deviceType 12 (single-point replies), or when no complete
     * frame arrived.
     */
    public float[][] getFrameBitmap() {
        if (!bitmapEnabled) {
            return null;
        }
        if (deviceType == 12) return null;
        Log.d("tamm", "getDataAndBitmap start");
        long start = System.currentTimeMillis();
        // Waits for at most 2 s for a timer cycle, then takes over by clearing busy and setting
        // measuring.
        while (busy) {
            if (System.currentTimeMillis() - start >= 2000) {
                break;
            }
        }
        long end = System.currentTimeMillis();
        Log.d("tamm", "getDataAndBitmap after wait [" + (end - start) + "]");
        busy = false;
        measuring = true;
        // Per-frame wait: 300 ms for types 7 and 2, 260 ms with RS-485, 200 ms for the multi-port
        // type 17, otherwise 2000 ms.
        int timeout = 2000;
        if (deviceType == 7 || deviceType == 2) {
            timeout = 300;
        } else if (rs485Enabled) {
            timeout = 260;
        } else if (deviceType == 17) {
            timeout = 200;
        }
        if (isSimpleCaptureMode()) {
            openSerial(0);
            sendCommand(commandBuffer, 1);
            long st = System.currentTimeMillis();
            // Spins until the timeout, a complete reply, or, for altFormat modules, any reply
            // whose first byte is not -2. In that last case frameReady can still be false, and the
            // call returns null.
            while (System.currentTimeMillis() - st < timeout
                    && !(altFormat && rawData != null && rawData[0] != -2 ? true : false)
                    && !frameReady) {
            }
            if (rs485Enabled) {
                setRs485StatusJNI(1);
                if (rawData != null && rawData.length >= 2055 && rawData[0] == (byte) 225) {
                    frameReady = true;
                } else if (rawData != null && rawData.length > 2000) {
                    // Short RS-485 replies of 2001 to 2054 bytes are padded at the front with 0x0B
                    // up to 2055 bytes and accepted, as in the timer cycle.
                    if (rawData.length < 2055) {
                        byte b[] = new byte[2055 - rawData.length];
                        for (int i = 0; i < b.length; i++) {
                            b[i] = 0x0B;
                        }
                        rawData = Tools2.merge(b, rawData);
                    }

                    frameReady = true;
                }
            }
            // Closing the port stops ReceiveThread, so nothing more is appended to rawData while
            // it is decoded.
            closeSerial();
        } else if (altModeL || altLayoutA) {
            sendCommandUsb(1, 0.0F);
        } else if (deviceType == 5) {
            readIicFrame(5);
        } else if (deviceType == 6) {
            readIicFrame(6);
        } else if (deviceType == 17) {
            // The multi-port reply comes through the driver callback, which sets rawData and
            // frameReady from its own thread; this loop polls it every 50 ms up to the timeout.
            sendUsbCommand();
            long st = System.currentTimeMillis();
            while (System.currentTimeMillis() - st < timeout) {
                sleepMs(50);
                if (frameReady) {
                    break;
                }
            }
        }
        Log.d("tagg", "getFrameBitmap >> get data complete time[" + (System.currentTimeMillis() - start) + "]");
        measuring = false;
        if (frameReady) {
            // Refresh models load vendor compensation once before decoding, because decodeFrame
            // adds compensateValues[1] only after frameProcessed is set. Unlike getDataAndBitmap2,
            // a failed load does not stop this call.
            if (isRefreshModel() && !frameProcessed) {
                loadVendorCompensate();
            }
            float temps[][] = decodeFrame(rawData, -1);
            Tools2.printTwoArray(temps, deviceType, 0, 0);
            Log.d("tagg", "getFrameBitmap >> return time[" + (System.currentTimeMillis() - start) + "]");
            return temps;
        } else {
            if (rawData != null) {
                Log.d("tagg", "getFrameBitmap >> !receiveComplete , length[" + rawData.length + "]");
            }
            return null;
        }
    }

    /**
     * Public entry for a rectangle-limited reading. The float reaches getDataAndBitmap2 as the
     * distance value that is range-checked for deviceType 1 and used in distance compensation;
     * centerIndex is the number of frames, where 999 means the per-model default.
     */
    public TemperatureData2 getDataAndBitmap(Rect rect, float factor, int centerIndex, HotImageCallback2 callback) throws Exception {
        return getDataAndBitmap2(rect, factor, centerIndex, callback);
    }

    /**
     * 获取温度数据
     */
    private TemperatureData2 getDataAndBitmap2(Rect rect, float f, int temSourceSelect, final HotImageCallback2 hotImageCallback)
            throws Exception {
        Log.d("tatt", "date >> 202106281718");
        long getDataMethodTime = System.currentTimeMillis();
        // With screenShot on, this time string names the call's screenshot file, and every later
        // record line of the call goes into it.
        String time = Tools2.systemTime(screenShot);
        if (screenShot) {
            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "save data\n", true);
        }
        // Every failure below is thrown inside the try, caught at the end and rethrown as one
        // Exception whose message comes from Tools2.getErrorJsonString. Callers therefore get
        // either a TemperatureData2 or an exception.
        boolean hasError = false;
        String errorMessage = null;
        TemperatureData2 temperatureData = null;
        try {
            if (!bitmapEnabled) {
                throw new Exception(Tools2.getErrorJsonString("1", "not telpo device", "0"));
            }
            // temSourceSelect is the number of frames to read; 999 asks for the per-model default
            // chosen below.
            if (temSourceSelect <= 0) {
                throw new Exception(Tools2.getErrorJsonString("2", "wrong param , frames < 1", "0"));
            }
            if (!enabled) {
                throw new Exception(Tools2.getErrorJsonString("13",
                        "usb firmware updating", "0"));
            }

            // Refresh models try once to load vendor compensation; if frameProcessed is still
            // false afterwards, the call fails with code 3 instead of using uncompensated frames.
            if (isRefreshModel() && !frameProcessed) {
                loadVendorCompensate();
                if (!frameProcessed) {
                    throw new Exception(Tools2.getErrorJsonString("3",
                            "get vendor fail , get tem fail , please get again", "0"));
                }
            }
            // DeviceType 1 needs a distance in (0, 80]: 0 or less fails with code 4, and more than
            // 80 with code 5.
            if (deviceType == 1 && (f <= 0 || f > 80)) {
                if (f <= 0) {
                    throw new Exception(Tools2.getErrorJsonString("4",
                            "please input distance", "0"));
                }
                throw new Exception(Tools2.getErrorJsonString("5",
                        "distance too far", "0"));
            }

            // DeviceType 12 replies carry a single point, so any rectangle is dropped.
            if (deviceType == 12) {
                rect = null;
            }
            if (rect != null) {
                Log.d("tatt", "getDataAndBitmap rect != null left[" + rect.left + "] top[" + rect.top + "] right[" + rect.right + "] bottom[" + rect.bottom + "]");
                if (screenShot) {
                    Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt",
                            "rect left[" + rect.left + "] top[" + rect.top + "] right[" + rect.right + "] bottom[" + rect.bottom + "]\n", true);
                }
            } else {
                // altLayoutA modules without a rectangle use the full 32x32 area, except
                // deviceType 26.
                if (altLayoutA) {
                    if (deviceType != 26) {
                        rect = new Rect(0, 0, 32, 32);
                    }
                }
            }
            float totalTem = 0;
            int totalDataCount = 0;
            float ambientTem;
            int validTemCount = 0;

            // Versions are read lazily when detection left them at 0; a failed read stays 0 and is
            // retried on the next call.
            if (deviceType == 21) {
                if (firmwareVersion == 0) {
                    firmwareVersion = getMelexis_Telpo_Usb_Version();
                }
            } else if (deviceType == 9) {
                if (firmwareVersionB == 0) {
                    firmwareVersionB = getMelexis_Telpo_Usb_Version();
                }
                Log.d("tatt", "tx24FirmwareVersion[" + firmwareVersionB + "]");
            }

            // number of frames to read and how long to wait for each one
            int frameWaitTime;
            // altModeL modules wait 300 ms per frame; 999 becomes 1 frame, or 3 for types 12 and
            // 18.
            if (altModeL) {
                frameWaitTime = 300;
                if (temSourceSelect == 999) {
                    if (deviceType != 12 && deviceType != 18) {
                        temSourceSelect = 1;
                    } else {
                        temSourceSelect = 3;
                    }
                }
            } else if (deviceType == 3) {
                frameWaitTime = 1100;
                if (temSourceSelect == 999) {
                    temSourceSelect = 1;
                }
            } else if (deviceType == 7 || deviceType == 2 || deviceType == 11 || deviceType == 13 || deviceType == 1) {
                if (rs485Enabled) {
                    frameWaitTime = 260;
                } else if (deviceType == 13) {
                    frameWaitTime = 200;
                } else {
                    frameWaitTime = 300;
                }
                if (temSourceSelect != 999) {
                    if (deviceType == 1) {
                        temSourceSelect++;
                    }
                } else {
                    temSourceSelect = 3;
                }
            } else if (deviceType == 14) {
                temSourceSelect = 1;
                frameWaitTime = 2000;
            } else if (deviceType == 17) {
                temSourceSelect = 1;
                frameWaitTime = 200;
            } else if (altFormat || altLayoutA) {
                frameWaitTime = 1100;
                if (temSourceSelect != 1 && temSourceSelect != 3) {
                    temSourceSelect = 5;
                }
            } else {
                // Every other module reads exactly 3 frames at 300 ms each.
                temSourceSelect = 3;
                frameWaitTime = 300;
            }

            Log.d("tamm", "getDataAndBitmap start");
            long startTime = System.currentTimeMillis();
            // Waits at most 2 s for a running timer cycle, then takes the shared buffers by
            // clearing busy and setting measuring.
            while (busy) {
                if ((System.currentTimeMillis() - startTime) < 2000) {
                    continue;
                } else {
                    break;
                }
            }
            Log.d("tamm", "getDataAndBitmap after wait [" + (System.currentTimeMillis() - startTime) + "]");
            busy = false;
            measuring = true;
            // Per-frame results: fArray2 holds the head (rectangle) maximum, fArray4 the
            // whole-frame maximum, and fArray3 the temperature that types 13 and 14 report
            // themselves.
            float[] fArray2 = new float[temSourceSelect];
            float[] fArray4 = new float[temSourceSelect];
            float[] fArray3 = new float[temSourceSelect];
            List<float[][]> TwoDimensionsArrayList = new ArrayList<float[][]>();
            Map<String, String> jsonMap = new HashMap<String, String>();

            String temHeadTxt = "";
            String temHead_kalman_filter = "";

            int temSourceSelect_t;
            // Limit on consecutive missing frames for the retrying modules: 2 for deviceType 8,
            // and 40 for altFormat and altLayoutA.
            if (deviceType == 8) {
                temSourceSelect_t = 2;
            } else {
                temSourceSelect_t = 40;
            }

            // Ambient request before the frames: deviceTypes 1 and 3 over serial, altModeL over
            // USB command 4 (clearFactor only forwards its argument to sendCommandUsb). Other
            // modules start at -1, and isSpecialModel types use the frame average later.
            if (deviceType == 1) {
                ambientTem = captureTemperature();
            } else if (deviceType == 3) {
                ambientTem = readSerialAmbient();
            } else if (altModeL) {
                clearFactor(4);
                ambientTem = parseAmbientTemp(rawData);
            } else {
                ambientTem = -1.0f;
            }

            // Serial modules keep the port open for the whole loop and close it after the last
            // frame; the catch block closes it if the loop throws.
            if (isSimpleCaptureMode()) {
                openSerial(0);
            }
            int repeatCount = 0;
            boolean pointOutOfRange = false;

            for (int i = 0; i < temSourceSelect; i++) {
                long frameTimeStart = System.currentTimeMillis();

                if (isSimpleCaptureMode()) {
                    // DeviceType 1 sends single-point requests on every iteration except the last,
                    // which sends the full-frame request.
                    if (deviceType == 1 && i != temSourceSelect - 1) {
                        sendCommand(CMD_TMP, 14);
                    } else {
                        sendCommand(commandBuffer, 1);
                    }
                    long temTime = System.currentTimeMillis();
                    // Polls every 30 ms until frameReady is set or frameWaitTime has passed.
                    while (true) {
                        if ((System.currentTimeMillis() - temTime) < frameWaitTime) {
                            sleepMs(30);
                            if (frameReady) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Gap between frames: 160 ms for deviceType 2 when the reply came within 100
                    // ms, and always 160 ms for deviceType 1, except after the last frame.
                    if (deviceType == 2 && temSourceSelect != 1 && i < temSourceSelect - 1
                            && (System.currentTimeMillis() - temTime) < 100) {
                        sleepMs(160);
                    } else if (deviceType == 1 && temSourceSelect != 1 && i < temSourceSelect - 1) {
                        sleepMs(160);
                    }

                    if (rs485Enabled) {
                        setRs485StatusJNI(1);
                        if (rawData != null && rawData.length >= 2055 && rawData[0] == (byte) 0xE1) {
                            frameReady = true;
                        } else if (rawData != null && rawData.length > 2000) {
                            // pad a short frame up to the full frame length
                            if (rawData.length < 2055) {
                                byte[] zeroBytes = new byte[2055 - rawData.length];
                                for (int j = 0; j < zeroBytes.length; j++) {
                                    zeroBytes[j] = 11;
                                }
                                byte[] mergeBytes2 = Tools2.merge(zeroBytes, rawData);
                                rawData = mergeBytes2;
                            }
                            frameReady = true;
                        }
                    }
                } else {
                    // clearFactor(1) sends USB frame command 1, which sets rawData and frameReady
                    // when the reply is accepted; types 12 and 18 add 250 ms between frames.
                    if (altModeL || altLayoutA) {
                        clearFactor(1);
                        if (i != temSourceSelect - 1) {
                            if (deviceType == 12 || deviceType == 18) {
                                sleepMs(250);
                            }
                        }
                    } else {
                        if (deviceType == 5) {
                            readIicFrame(5);
                        } else if (deviceType == 6) {
                            readIicFrame(6);
                        } else if (deviceType == 17) {
                            // The multi-port type waits up to frameWaitTime in 50 ms steps for the
                            // driver callback, then pauses 1 s before the next frame.
                            sendUsbCommand();
                            long temTime = System.currentTimeMillis();
                            while (true) {
                                if ((System.currentTimeMillis() - temTime) < frameWaitTime) {
                                    sleepMs(50);
                                    if (frameReady) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (i != temSourceSelect - 1) {
                                sleepMs(1000);
                            }
                        }
                    }
                }
                if (!frameReady) {
                    // The retrying modules repeat a missing frame by stepping i back, so the loop
                    // ends only after temSourceSelect accepted frames or temSourceSelect_t
                    // consecutive misses; at the limit the call fails with code 7.
                    if (altFormat || altLayoutA || deviceType == 8) {
                        i--;
                        repeatCount++;
                        if (repeatCount == temSourceSelect_t) {
                            if (isExtendedModel() || deviceType == 26) {
                                Log.d("tatt", "tpheimann16*16 usb no data receive , restart module");
                                restartModule();
                            }
                            throw new Exception(Tools2.getErrorJsonString("7",
                                    "too much repeat , get tem fail , please get again", "0"));
                        }
                        sleepMs(30);
                        Log.d("tadd", "--------------telpo module , repeat frame[" + repeatCount + "] , read again--------------");
                    }
                    if (isSimpleCaptureMode()) {
                        if (rawData != null) {
                            Log.d("tatt", "not receiveComplete , receiveData.length[" + rawData.length + "]");
                        } else {
                            Log.d("tatt", "not receiveComplete , receiveData == null");
                        }
                    }
                    // Other modules record a zero matrix for the missing frame and move on; their
                    // fArray2 and fArray4 entries stay 0, and the valid-count check decides later.
                    if (!altFormat && !altLayoutA && deviceType != 8) {
                        TwoDimensionsArrayList.add(new float[32][32]);
                    }
                } else {
                    if (altFormat || altLayoutA || deviceType == 8) {
                        // A good frame resets the counter, so the limit counts consecutive misses
                        // only.
                        repeatCount = 0;
                    }
                    Log.d("tadd", "getDataAndBitmap receive single frame time [" + (System.currentTimeMillis() - frameTimeStart) + "]");

                    float[][] tempTwoArray;
                    if (deviceType == 1 && i != temSourceSelect - 1) {
                        // Single-point replies of deviceType 1 decode to a matrix whose only
                        // filled cell is [0][0].
                        tempTwoArray = decodeFrame(rawData, 14);
                    } else {
                        tempTwoArray = toTemperatureMatrix(rawData);
                    }
                    TwoDimensionsArrayList.add(tempTwoArray);

                    if (isSpecialModel()) {
                        totalTem += parseAmbientTemp(rawData);
                        totalDataCount++;
                    }
                    if (deviceType == 13 || deviceType == 14) {
                        // Types 13 and 14 report their own temperature value inside the frame; it
                        // is stored per frame in fArray3.
                        float[] peopleStreamTem = parsePeopleTemperature(rawData);
                        fArray3[i] = peopleStreamTem[0];
                    }
                    Log.d("tadd", "getDataAndBitmap decode and get amt time [" + (System.currentTimeMillis() - frameTimeStart) + "]");
                    float[] temperatureArray2 = new float[3];
                    float firstTem;
                    if (deviceType == 12) {
                        firstTem = tempTwoArray[0][0];
                    } else {
                        if (deviceType == 1 && i != temSourceSelect - 1) {
                            firstTem = tempTwoArray[0][0];
                        } else {
                            if (rect != null) {
                                // Highest temperature inside the rectangle as {value, x, y}. The
                                // last argument of Tools2.getRectHighestTem (1, 0 or absent)
                                // depends on the module family.
                                if (deviceType == 11 || (deviceType == 7 || deviceType == 2) && !isModule16 || isExtendedModel()) {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom, 1);
                                } else {
                                    if (isModule16 || deviceType == 24 || deviceType == 21) {
                                        temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom, 0);
                                    } else {
                                        temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom);
                                    }
                                }
                                firstTem = temperatureArray2[0];//head temperature
                                Log.d("tatt", "x[" + temperatureArray2[1] + "] y[" + temperatureArray2[2] + "]");

                                // If the hot point lies outside the valid circle for its family
                                // (144 or 196 passed to Tools2.isValidPointInCircle),
                                // pointOutOfRange is set, and the call fails with code 12 after
                                // this frame's callback.
                                if ((deviceType == 11 || (deviceType == 7 || deviceType == 2) && !isModule16 || isExtendedModel())
                                        && !Tools2.isValidPointInCircle(144, (int) temperatureArray2[1], (int) temperatureArray2[2])) {
                                    pointOutOfRange = true;
                                } else if ((isModule16 || deviceType == 24 || deviceType == 21)
                                        && !Tools2.isValidPointInCircle(196, (int) temperatureArray2[1], (int) temperatureArray2[2])) {
                                    pointOutOfRange = true;
                                }
                            } else {
                                // Without a rectangle the whole frame is searched, using a
                                // different Tools2.getRectHighestTem overload for deviceType 18.
                                if (deviceType == 18) {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, tempTwoArray.length);
                                } else {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, 0, 32, 0, 32);
                                }
                                firstTem = temperatureArray2[0];//head temperature
                            }
                        }
                    }
                    // fArray2 and fArray4 store values after Tools2.scaleFloat; with a rectangle,
                    // the whole value equals the head value.
                    fArray2[i] = Tools2.scaleFloat(firstTem);

                    if (!frameSaved && screenShot) {
                        Tools2.printTwoArray(tempTwoArray, deviceType, (int) temperatureArray2[1], (int) temperatureArray2[2], true, time);
                    }
                    // face
                    float temFace = 0;
                    if (deviceType == 12) {
                        temFace = tempTwoArray[0][0];
                    } else if (deviceType == 1 && i != temSourceSelect - 1) {
                        temFace = tempTwoArray[0][0];
                    } else {
                        temFace = rect != null ? firstTem : Tools2.getRectHighestTem(tempTwoArray, tempTwoArray.length)[0];
                    }
                    fArray4[i] = Tools2.scaleFloat(temFace);

                    // The callback receives each accepted full frame as soon as it is decoded;
                    // deviceType 12 replies and the single-point frames of deviceType 1 are not
                    // passed on.
                    if (deviceType != 12 && hotImageCallback != null) {
                        if (deviceType == 1 && i != temSourceSelect - 1) {
                        } else {
                            hotImageCallback.thermalImage(tempTwoArray);
                        }
                    }
                    validTemCount++;
                    long sTN = System.currentTimeMillis();
                    Log.d("tadd", "getDataAndBitmap receive single frame and get head/whole tem time [" + (sTN - frameTimeStart) + "]");
                    if (pointOutOfRange) {
                        throw new Exception(Tools2.getErrorJsonString("12",
                                "tem point out of valid range", String.valueOf(firstTem)));
                    }
                }
            }
            if (isSimpleCaptureMode()) {
                closeSerial();
            }

            measuring = false;
            // Removes the extra single-point read added for deviceType 1, so the arrays are
            // evaluated over the requested count.
            if (deviceType == 1) {
                temSourceSelect--;
            }
            Log.d("tadd", "getDataAndBitmap receive " + temSourceSelect + "frames and parse time[" + (System.currentTimeMillis() - getDataMethodTime) + "]");
            Log.d("tatt", "validDataCount[" + validTemCount + "]");
            // Minimum number of accepted frames: 1 for one or two frames, 2 for three, and half
            // (rounded down) otherwise. For example, 5 frames need 2 and 7 frames need 3.
            int judgeValidCount = 1;
            if (temSourceSelect > 1) {
                if (temSourceSelect == 3) {
                    judgeValidCount = 2;
                } else {
                    judgeValidCount = temSourceSelect / 2;
                }
            }
            // Also fails when a deviceType 9 module reports an ambient value above 100.
            if (validTemCount >= judgeValidCount && !(deviceType == 9 && ambientTem > 100)) {
                if (!(altFormat || altLayoutA)) {
                    for (int i = 0; i < temSourceSelect; i++) {
                        Log.d("tatt", "maxHeadArray[" + i + "] " + fArray2[i] + " maxWholeArray[" + i + "] " + fArray4[i]);
                        if (screenShot) {
                            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "maxHeadArray" + i + "[" + fArray2[i] + "]\n", true);
                        }
                    }
                }
                if (isSpecialModel() && totalDataCount > 0) {
                    // For isSpecialModel types, the ambient value used from here on is the average
                    // of the per-frame ambient values.
                    ambientTem = Tools2.scaleFloat((float) Tools2.div(totalTem, totalDataCount, 1));
                    Log.d("taee", "test startAMT[" + ambientTem + "]");
                }
                int indexHead;
                int indexWhole;
                float maxHeadTem;
                float maxWholeTem;
                int topSeconds = 0;

                jsonMap.put("AMT", String.valueOf(ambientTem));
                // With more than 5 frames, 2 is passed as the extra argument to
                // Tools2.GetMinAndMax; otherwise 0 is passed.
                if (temSourceSelect > 5) {
                    topSeconds = 2;
                } else {
                    topSeconds = 0;
                }
                if (deviceType == 1) {
                    // DeviceType 1: the entry at index [1] of Tools2.GetMinAndMax is skipped along
                    // with non-positive entries and the rest are averaged; if nothing remains, the
                    // entry at index [0] is used. Example: 36.4, 36.6 and 37.9, with index [1]
                    // pointing at 37.9, give 36.5. Both indices are set to the frame count and
                    // clamped to the last frame further down.
                    int temHigh = Tools2.GetMinAndMax(fArray2, topSeconds, temSourceSelect)[1];
                    // average of all frames except the highest one
                    float sumHead = 0.0f;
                    int countHead = 0;
                    for (int i = 0; i < temSourceSelect; i++) {
                        if (i != temHigh && fArray2[i] > 0) {
                            sumHead += fArray2[i];
                            countHead++;
                        }
                    }
                    float tempAVGHeadTem;
                    if (countHead > 0) {
                        tempAVGHeadTem = Tools2.scaleFloat((float) Tools2.div(sumHead, countHead, 1));
                    } else {
                        tempAVGHeadTem = fArray2[Tools2.GetMinAndMax(fArray2, topSeconds)[0]];
                    }
                    maxHeadTem = tempAVGHeadTem;
                    indexWhole = temSourceSelect;
                    maxWholeTem = maxHeadTem;
                    indexHead = indexWhole;
                } else if (deviceType == 13 || deviceType == 14) {
                    // Types 13 and 14 use their own reported temperature, at index [0] from
                    // Tools2.GetMinAndMax, for both head and whole.
                    int indexMinTem = Tools2.GetMinAndMax(fArray3, topSeconds)[0];
                    maxHeadTem = fArray3[indexMinTem];
                    maxWholeTem = fArray3[indexMinTem];
                    indexWhole = 0;
                    indexHead = 0;
                } else if (!altFormat && !altLayoutA) {
                    // Other non-alt modules take head and whole from index [0] of
                    // Tools2.GetMinAndMax for each array; with a rectangle, the whole value is
                    // replaced by the head value.
                    indexHead = Tools2.GetMinAndMax(fArray2, topSeconds)[0];
                    maxHeadTem = fArray2[indexHead];
                    indexWhole = Tools2.GetMinAndMax(fArray4, topSeconds)[0];
                    maxWholeTem = fArray4[indexWhole];
                    if (rect != null) {
                        maxWholeTem = maxHeadTem;
                    }
                    temHeadTxt = String.valueOf(maxHeadTem);
                    if (deviceType == 8) {
                        // Kalman smoothing for deviceType 8. The first head value of the instance
                        // seeds the filter, a jump of 0.6 or more resets the filter state to the
                        // new value, and the filtered value becomes the new reference.
                        if (lastHeadTem == 0.0f) {
                            lastHeadTem = maxHeadTem;
                            KalmanUtil.kalman_init(kalMan, lastHeadTem, 0.3f);
                        } else {
                            float thisLastDiff = maxHeadTem - lastHeadTem;
                            Log.d("tatt", "KalMan > temNoCorrectMaxFaceRect[" + maxHeadTem + "] lastHeadTem[" + lastHeadTem + "] this_last_diff[" + thisLastDiff + "]");
                            if (Math.abs(thisLastDiff) >= 0.6f) {
                                kalMan.setX(maxHeadTem);
                            }
                            maxHeadTem = KalmanUtil.kalman_filter(kalMan, maxHeadTem);
                            Log.d("tatt", "KalMan > temNoCorrectMaxFaceRect after kalman[" + maxHeadTem + "]\n ");
                            lastHeadTem = maxHeadTem;
                        }
                        temHead_kalman_filter = String.valueOf(maxHeadTem);
                        if (screenShot) {
                            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "卡尔曼滤波后机温[" + temHead_kalman_filter + "]\n", true);
                        }
                    }
                    if (screenShot) {
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "处理前机温[" + temHeadTxt + "]\n", true);
                    }
                    jsonMap.put("originFace", String.valueOf(maxHeadTem));
                    jsonMap.put("originWhole", String.valueOf(maxWholeTem));
                } else {
                    // altFormat and altLayoutA: the sorted copies give the 4th lowest of 5 or more
                    // frames, the middle of 3, or the only one. For example, head values 36.1,
                    // 36.8, 36.4, 36.2 and 36.5 sort to 36.1, 36.2, 36.4, 36.5, 36.8, and 36.5 is
                    // used.
                    float[] tempHeadArray = new float[temSourceSelect];
                    for (int i = 0; i < temSourceSelect; i++) {
                        tempHeadArray[i] = fArray2[i];
                    }
                    Arrays.sort(tempHeadArray);
                    float[] tempWholeArray = new float[temSourceSelect];
                    for (int i = 0; i < temSourceSelect; i++) {
                        tempWholeArray[i] = fArray4[i];
                    }
                    Arrays.sort(tempWholeArray);
                    for (int i = 0; i < temSourceSelect; i++) {
                        Log.d("tatt", "tempHeadArray[" + i + "]=" + tempHeadArray[i] + " , tempWholeArray[" + i + "]=" + tempWholeArray[i]);
                        if (screenShot) {
                            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "maxHeadArray" + i + "[" + tempHeadArray[i] + "]\n", true);
                        }
                    }
                    if (temSourceSelect >= 5) {
                        maxHeadTem = tempHeadArray[3];
                        maxWholeTem = tempWholeArray[3];
                        indexWhole = 2;
                        indexHead = 2;
                    } else if (temSourceSelect == 3) {
                        indexWhole = 1;
                        maxHeadTem = tempHeadArray[1];
                        maxWholeTem = tempWholeArray[1];
                        indexHead = 1;
                    } else if (temSourceSelect == 1) {
                        maxHeadTem = tempHeadArray[0];
                        maxWholeTem = tempWholeArray[0];
                        indexWhole = 0;
                        indexHead = 0;
                    } else {
                        maxHeadTem = 0.0f;
                        maxWholeTem = 0.0f;
                        indexWhole = 0;
                        indexHead = 0;
                    }
                    temHeadTxt = String.valueOf(maxHeadTem);
                    if (screenShot) {
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "处理前机温[" + temHeadTxt + "]\n", true);
                    }
                    // The same Kalman smoothing for altLayoutA modules except deviceType 26; it
                    // shares lastHeadTem and kalMan with the deviceType 8 path.
                    if (altLayoutA && deviceType != 26) {
                        if (lastHeadTem == 0.0f) {
                            lastHeadTem = maxHeadTem;
                            KalmanUtil.kalman_init(kalMan, lastHeadTem, 0.3f);
                        } else {
                            float thisLastDiff = maxHeadTem - lastHeadTem;
                            Log.d("tatt", "KalMan > temNoCorrectMaxFaceRect[" + maxHeadTem + "] lastHeadTem[" + lastHeadTem + "] this_last_diff[" + thisLastDiff + "]");
                            if (Math.abs(thisLastDiff) >= 0.6f) {
                                kalMan.setX(maxHeadTem);
                            }
                            maxHeadTem = KalmanUtil.kalman_filter(kalMan, maxHeadTem);
                            Log.d("tatt", "KalMan > temNoCorrectMaxFaceRect after kalman[" + maxHeadTem + "]\n ");
                            lastHeadTem = maxHeadTem;
                        }
                        if (rect != null) {
                            maxWholeTem = maxHeadTem;
                        }
                        temHead_kalman_filter = String.valueOf(maxHeadTem);
                        if (screenShot) {
                            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "卡尔曼滤波后机温[" + temHead_kalman_filter + "]\n", true);
                        }
                    }
                    jsonMap.put("originFace", String.valueOf(maxHeadTem));
                    jsonMap.put("originWhole", String.valueOf(maxWholeTem));
                    Log.d("tann", "tp23/24/16*16 temNoCorrectMaxFaceRect[" + maxHeadTem + "] temNoCorrectMaxWholeTem[" + maxWholeTem + "]");
                }

                // A non-positive head value falls back to the whole value.
                if (maxHeadTem <= 0) {//use whole temperature
                    maxHeadTem = maxWholeTem;
                }

                // Modules without autoEnvirTemp fail with code 7, after a record line, when either
                // value is still non-positive.
                if (!autoEnvirTemp && (maxHeadTem <= 0 || maxWholeTem <= 0)) {
                    if (altFormat || altLayoutA) {
                        Log.d("tatt", "telpo heimann amt == 0 , restart module");
                        restartModule();
                    }
                    Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", "get tem error >>> maxHeadTem < 0 || maxWholeTem < 0\n\n", true, true);
                    throw new Exception(Tools2.getErrorJsonString("7", "tem == 0 , get tem fail , please get again", "0"));
                }

                maxHeadTem = Tools2.scaleFloat(maxHeadTem * 1.0f);
                maxWholeTem = Tools2.scaleFloat(maxWholeTem * 1.0f);

                // indexWhole can equal the list size (deviceType 1 sets it to the frame count), so
                // it is pulled back to the last frame before being used as a list index.
                if (indexWhole == TwoDimensionsArrayList.size()) {
                    if (TwoDimensionsArrayList.size() > 0) {
                        indexWhole = TwoDimensionsArrayList.size() - 1;
                    }
                }
                // Modules that get no environment compensation: everything that is not an altModeL
                // module (types 12 and 18 excepted), not an alt layout or format, and not type 11,
                // 7, 2 or 17.
                if ((!altModeL || deviceType == 12 || deviceType == 18) && !altLayoutA && !altFormat
                        && deviceType != 11 && deviceType != 7 && deviceType != 2 && deviceType != 17) {
                    if (deviceType != 13 && deviceType != 14 && deviceType != 1 && deviceType != 12 && deviceType != 18) {
                        // For these types the result comes from createTemperatureData with no
                        // temperature set; only types 13, 14, 1, 12 and 18 get a temperature
                        // below.
                        temperatureData = createTemperatureData();
                    } else {
                        temperatureData = new TemperatureData2();
                        float environmentTem;
                        if (deviceType == 12) {
                            // DeviceType 12 takes its environment temperature from the stored
                            // record file, defaulting to 25; the others use 0.
                            environmentTem = getEnvironmentTem2();
                        } else {
                            environmentTem = 0.0f;
                        }
                        temperatureData.setDistance_compensate(new float[3]);
                        temperatureData.setCompensation_value(0);
                        temperatureData.setTemperatureNoCorrect(maxHeadTem);
                        float tbody;
                        float temperatureValue;
                        if (deviceType == 12) {
                            tbody = Tools2.scaleFloat(getTbody(environmentTem, maxHeadTem, deviceType, false, firmwareVersion));
                            jsonMap.put("temFromTbody", String.valueOf(tbody));
                            jsonMap.put("environmentTem", String.valueOf(environmentTem));
                            // secondDeal takes tenths: environment 25.0 becomes 250 and body 36.7
                            // becomes 367. Its integer result is rebuilt as tenths, so 365 gives
                            // "36" + "." + "5" = 36.5.
                            int temp = secondDeal((int) (environmentTem * 10), 200, (int) (tbody * 10), deviceType);
                            temperatureValue = Float.valueOf(temp / 10 + "." + temp % 10);
                        } else {
                            tbody = maxHeadTem;
                            temperatureValue = tbody;
                        }
                        temperatureData.setTemperature(temperatureValue);

                        temperatureData.setMap(jsonMap);

                        // Values above 37.3 are flagged as unusual.
                        if (maxHeadTem > 37.3f) {
                            temperatureData.setUnusualTem(true);
                        } else {
                            temperatureData.setUnusualTem(false);
                        }

                        Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                Tools2.temRecord("" + deviceType, "202106281718", "1.0",
                                        String.valueOf(ambientTem), String.valueOf(environmentTem), 0.0f, f, 0.0f,
                                        "", "", String.valueOf(maxHeadTem), String.valueOf(maxWholeTem),
                                        "", fArray2, fArray4, "", String.valueOf(temperatureValue),
                                        String.valueOf(tbody), Tools2.systemTime(), Tools2.bootTime()
                                        , "", "", "", "", "", ""),
                                true, true);

                        // Except for deviceType 12, a head value outside [35.7, 42] fails with
                        // code 10 or 11; the record has already been written, so it still shows
                        // the rejected reading.
                        if (deviceType != 12) {
                            if (maxHeadTem < 35.7f) {
                                throw new Exception(Tools2.getErrorJsonString("10",
                                        "wrong tem , too cold", String.valueOf(maxHeadTem)));
                            }
                            if (maxHeadTem > 42) {
                                throw new Exception(Tools2.getErrorJsonString("11",
                                        "wrong tem , too hot", String.valueOf(maxHeadTem)));
                            }
                        }
                    }
                } else {
                    // Environment-based path for the remaining modules.
                    float environmentTem;
                    float temperatureDiff;
                    temperatureData = new TemperatureData2();
                    temperatureData.setCompensation_value(0);
                    if (altFormat || altLayoutA) {
                        // altFormat and altLayoutA estimate the environment on the frame at index
                        // [0] of Tools2.GetMinAndMax(fArray4); the others use the frame at
                        // indexWhole.
                        environmentTem = computeEnvirTemp(TwoDimensionsArrayList.get(Tools2.GetMinAndMax(fArray4)[0]), ambientTem, time);
                    } else {
                        environmentTem = computeEnvirTemp(TwoDimensionsArrayList.get(indexWhole), ambientTem, time);
                    }
                    temperatureData.setDistance_compensate(new float[]{0, 0, environmentTem});
                    jsonMap.put("environmentTem", String.valueOf(environmentTem));
                    Log.d("tatt", "getDataAndBitmap >>> environmentTem[" + environmentTem + "]");

                    if (rect == null) {
                        // Without a rectangle the estimate doubles as a sanity check: an
                        // environment above 33 fails with code 8, and any frame whose whole
                        // maximum is not at least 3 degrees above the environment (1 degree when
                        // the environment is in [31, 33]) fails with code 9. Example: environment
                        // 26 and a whole maximum of 28.5 differ by 2.5 < 3, so the call fails.
                        if (environmentTem > 33.00f) {
                            throw new Exception(Tools2.getErrorJsonString("8",
                                    "Ambient temperature too hot",
                                    String.valueOf(maxWholeTem), String.valueOf(environmentTem)));
                        }
                        temperatureDiff = 3.0f;
                        if (31.00f <= environmentTem && environmentTem <= 33.00f) {
                            temperatureDiff = 1.0f;
                        }
                        int nullValueCount = 0;
                        for (int i = 0; i < temSourceSelect; i++) {
                            // Head entries equal to -1 are counted; more than judgeValidCount - 1
                            // of them fails with code 9.
                            if (fArray2[i] == -1) {
                                nullValueCount++;
                            }
                            if (fArray4[i] > 0 && fArray4[i] - environmentTem < temperatureDiff) {
                                Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", "maxTem[" + fArray4[i] + "] environmentTem[" + environmentTem + "] get tem error >>> (maxTem - environmentTem) < " + temperatureDiff + "\n", true);
                                throw new Exception(Tools2.getErrorJsonString("9",
                                        "face out of range or forhead too low",
                                        String.valueOf(maxWholeTem), String.valueOf(environmentTem)));
                            }
                        }
                        if (nullValueCount > judgeValidCount - 1) {
                            Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                    "face out of range or forhead too low\n", true);
                            throw new Exception(Tools2.getErrorJsonString("9",
                                    "face out of range or forhead too low",
                                    String.valueOf(maxWholeTem), String.valueOf(environmentTem)));
                        }
                    }

                    // ambient temperature compensation
                    if (deviceType != 4 && deviceType != 9 && deviceType != 10 && deviceType != 8) {
                        // Types 4, 9, 10 and 8 go to the two calibration branches further down;
                        // the others are corrected here only when they are alt layout or format
                        // modules.
                        if (deviceType != 11 && deviceType != 7 && deviceType != 2 && (altFormat || altLayoutA)) {
                            // Extended types add 0.5 except early after boot; this check only
                            // looks at the hour part being 0 and the minutes being below 21.
                            if (isExtendedModel()) {
                                String temStr;
                                int temInt1, temInt2;
                                temStr = Tools2.bootTime();
                                temInt1 = Integer.valueOf(temStr.substring(0, temStr.indexOf(":")));
                                temInt2 = Integer.valueOf(temStr.substring(temStr.indexOf(":") + 1, temStr.indexOf(":") + 3));
                                if (temInt1 == 0 && temInt2 < 21) {
                                    //no compensation shortly after boot
                                    Log.d("tatt", "tp23 boot < 20 , no compensate");
                                } else {
                                    maxHeadTem += 0.5f;
                                    maxWholeTem += 0.5f;
                                }
                            } else if (deviceType == 24 || deviceType == 21) {
                                Log.d("tatt", "tp24FirmwareVersion[" + firmwareVersion + "]" + " environmentTem[" + environmentTem + "]");
                                // Types 24 and 21 get corrections by device model, some also by
                                // firmwareVersion. Example for the first model pair at environment
                                // 27: (27 - 20) × 0.08 = 0.56 is added, then (27 - 25) × 0.10 =
                                // 0.2 is subtracted, a net +0.36.
                                if ("F2".equals(deviceModel) || "F801".equals(deviceModel)) {
                                    if (environmentTem > 20) {
                                        temperatureDiff = (environmentTem - 20) * 0.08f;
                                        if (temperatureDiff > 1.0f) {
                                            temperatureDiff = 1.0f;
                                        }
                                        maxHeadTem += temperatureDiff;
                                        maxWholeTem += temperatureDiff;
                                        if (environmentTem > 25) {
                                            temperatureDiff = ((environmentTem - 25) * 0.10f);
                                            maxHeadTem -= temperatureDiff;
                                            maxWholeTem -= temperatureDiff;
                                        }
                                    } else if (17 <= environmentTem && environmentTem <= 20) {
                                        maxHeadTem -= 0.1f;
                                        maxWholeTem -= 0.1f;
                                    } else {
                                        maxHeadTem -= 0.2f;
                                        maxWholeTem -= 0.2f;
                                    }
                                } else if ("F8P".equals(deviceModel) || "F8".equals(deviceModel) && f8Enabled) {
                                    // For this group, firmware below 111 subtracts 0.15 per degree
                                    // above 25 and adds 0.1 per degree below 20 (down to 5), each
                                    // capped at 1; from 111 on, environments below 20 subtract 0.1
                                    // per degree instead, also capped at 1.
                                    if (firmwareVersion < 111) {
                                        if (environmentTem > 25) {
                                            temperatureDiff = (environmentTem - 25) * 0.15f;
                                            if (temperatureDiff > 1.0f) {
                                                temperatureDiff = 1.0f;
                                            }
                                            maxHeadTem -= temperatureDiff;
                                            maxWholeTem -= temperatureDiff;
                                        } else if (5 <= environmentTem && environmentTem < 20) {
                                            temperatureDiff = (20 - environmentTem) * 0.1f;
                                            if (temperatureDiff > 1.0f) {
                                                temperatureDiff = 1.0f;
                                            }
                                            maxHeadTem += temperatureDiff;
                                            maxWholeTem += temperatureDiff;
                                        }
                                    } else if (firmwareVersion >= 111 && environmentTem < 20) {
                                        temperatureDiff = (20 - environmentTem) * 0.1f;
                                        if (temperatureDiff > 1.0f) {
                                            temperatureDiff = 1.0f;
                                        }
                                        maxHeadTem -= temperatureDiff;
                                        maxWholeTem -= temperatureDiff;
                                    }
                                } else if (("TPS980P".equals(deviceModel) || "TPS980Q".equals(deviceModel)) && firmwareVersion >= 109) {
                                    if (environmentTem > 25) {
                                        if (extraCorrection) {
                                            temperatureDiff = (environmentTem - 25) * 0.06f;
                                        } else {
                                            temperatureDiff = (environmentTem - 25) * 0.1f;
                                        }
                                        if (temperatureDiff > 1.0f) {
                                            temperatureDiff = 1.0f;
                                        }
                                        maxHeadTem -= temperatureDiff;
                                        maxWholeTem -= temperatureDiff;
                                    }
                                    if (environmentTem < 20 && extraCorrection) {
                                        temperatureDiff = (20 - environmentTem) * 0.1f;
                                        if (temperatureDiff > 1.0f) {
                                            temperatureDiff = 1.0f;
                                        }
                                        maxHeadTem -= temperatureDiff;
                                        maxWholeTem -= temperatureDiff;
                                    }
                                } else if ("F10".equals(deviceModel) && firmwareVersion == 111) {
                                    if (environmentTem < 20) {
                                        temperatureDiff = (20 - environmentTem) * 0.10f;
                                        if (temperatureDiff > 0.5f) {
                                            temperatureDiff = 0.5f;
                                        }
                                        maxHeadTem += temperatureDiff;
                                        maxWholeTem += temperatureDiff;
                                    }
                                } else if ("F6".equals(deviceModel) || "TPS970".equals(deviceModel)) {
                                    if (environmentTem > 20) {
                                        temperatureDiff = (environmentTem - 20) * 0.10f;
                                        if (temperatureDiff > 0.5f) {
                                            temperatureDiff = 0.5f;
                                        }
                                        maxWholeTem += temperatureDiff;
                                        maxHeadTem += temperatureDiff;
                                    }
                                } else if ("TPS680Q".equals(deviceModel)) {
                                    if (environmentTem > 25) {
                                        temperatureDiff = (environmentTem - 25) * 0.1f;
                                        if (temperatureDiff > 1.0f) {
                                            temperatureDiff = 1.0f;
                                        }
                                        maxHeadTem -= temperatureDiff;
                                        maxWholeTem -= temperatureDiff;
                                    }
                                }
                            } else if (deviceType == 30 && "TPS980P".equals(deviceModel)) {
                                if (environmentTem < 25) {
                                    maxHeadTem += 0.2f;
                                    maxWholeTem += 0.2f;
                                } else if (environmentTem > 30) {
                                    maxHeadTem -= 0.2f;
                                    maxWholeTem -= 0.2f;
                                }
                            }
                        }
                    } else if (!"1".equals(getRKvendorCompensate(23))
                            && !"TPS950".equalsIgnoreCase(deviceModel) && !"TPS950L".equalsIgnoreCase(deviceModel)) {
                        // Types 4, 9, 10 and 8 use this older calibration unless vendor slot 23
                        // reads "1" or the model is one of two names.
                        Log.d("tatt", "Melexis old calibrate way");
                        //compensate distance
                        if (deviceType == 4) {
                            temperatureDiff = 0.03f;
                        } else if (deviceType == 10) {
                            temperatureDiff = 0.04f;
                        } else {
                            temperatureDiff = 0.015f;
                        }
                        // Above distance 20, 0.03 (type 4), 0.04 (type 10) or 0.015 (others) is
                        // added per unit. Example: type 4 at distance 40 adds 20 × 0.03 = 0.6.
                        if (f > 20) {
                            float distanceDiff = (f - 20) * temperatureDiff;
                            maxHeadTem += distanceDiff;
                            maxWholeTem += distanceDiff;
                        }
                        // Above 29, the environment is raised to at least 32 before (env - 32) ×
                        // 0.1 + 0.3 is subtracted, and environmentTem keeps the raised value for
                        // getTbody below. Example: 30 becomes 32 and 0.3 is subtracted; 34
                        // subtracts 0.5.
                        if (environmentTem > 29) {
                            if (environmentTem < 32) {
                                environmentTem = 32;
                            }
                            temperatureDiff = (environmentTem - 32) * 0.10f + 0.3f;
                            maxHeadTem -= temperatureDiff;
                            maxWholeTem -= temperatureDiff;
                        }
                    } else {
                        Log.d("tatt", "Melexis new calibrate way");
                        // Newer calibration for types 4 and 9: below 25, 0.22 per degree is added,
                        // capped at 2.2 (environment 20 adds 1.1). DeviceType 9 from version 202
                        // on also subtracts 0.2 per degree above 25, from the head value only.
                        if (deviceType == 4 || deviceType == 9) {
                            if (environmentTem < 25) {
                                temperatureDiff = (25 - environmentTem) * 0.22f;
                                if (temperatureDiff > 2.2f) {
                                    temperatureDiff = 2.2f;
                                }
                                maxHeadTem += temperatureDiff;
                                maxWholeTem += temperatureDiff;
                            }
                            if (deviceType == 9) {
                                if (firmwareVersionB >= 202 && environmentTem >= 25) {
                                    maxHeadTem -= (environmentTem - 25) * 0.2f;
                                }
                            }
                        } else if (deviceType == 8) {
                            // DeviceType 8 on one model with SDK 23 or later pivots at 28: +0.15
                            // per degree below (capped at 1.5) and -0.25 per degree above.
                            // Otherwise it pivots at 25 with +0.1 and -0.15 per degree and no cap.
                            if ("TPS967".equals(deviceModel) && Build.VERSION.SDK_INT >= 23) {
                                if (environmentTem < 28) {
                                    temperatureDiff = (28 - environmentTem) * 0.15f;
                                    if (temperatureDiff > 1.5f) {
                                        temperatureDiff = 1.5f;
                                    }
                                    maxHeadTem += temperatureDiff;
                                    maxWholeTem += temperatureDiff;
                                } else {
                                    temperatureDiff = (environmentTem - 28) * 0.25f;
                                    maxHeadTem -= temperatureDiff;
                                    maxWholeTem -= temperatureDiff;
                                }
                            } else if (environmentTem < 25) {
                                temperatureDiff = (25 - environmentTem) * 0.1f;
                                maxHeadTem += temperatureDiff;
                                maxWholeTem += temperatureDiff;
                            } else {
                                temperatureDiff = (environmentTem - 25) * 0.15f;
                                maxHeadTem -= temperatureDiff;
                                maxWholeTem -= temperatureDiff;
                            }
                        }
                    }
                    String temHeadAfterEnv = String.valueOf(maxHeadTem);
                    if (screenShot) {
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "环温处理后机温[" + temHeadAfterEnv + "]\n", true);
                    }
                    maxHeadTem = Tools2.scaleFloat(maxHeadTem);
                    maxWholeTem = Tools2.scaleFloat(maxWholeTem);
                    float realTemNoCorrect;
                    // Without a rectangle, the value whose getTbody result lies closer to 36.5 is
                    // used, but the whole value only when its body value is at most 37.5. For
                    // example, if head maps to 35.9 and whole to 36.4, the whole value is used.
                    if (rect == null) {
                        float temHead = Tools2.scaleFloat(getTbody(environmentTem, maxHeadTem, deviceType, false, firmwareVersion));
                        float temWhole = Tools2.scaleFloat(getTbody(environmentTem, maxWholeTem, deviceType, false, firmwareVersion));
                        if (Math.abs(temHead - 36.5f) > Math.abs(temWhole - 36.5f) && temWhole <= 37.5f) {
                            realTemNoCorrect = maxWholeTem;
                        } else {
                            realTemNoCorrect = maxHeadTem;
                        }
                    } else {
                        realTemNoCorrect = maxHeadTem;
                    }

                    temperatureData.setTemperatureNoCorrect(realTemNoCorrect);
                    // temFromBody uses getTbody with the flag false and showTem_TA uses it with
                    // the flag true; both go into the map and the record, but only temFromBody
                    // competes for the shown temperature.
                    float temFromBody = Tools2.scaleFloat(getTbody(environmentTem, realTemNoCorrect, deviceType, false, firmwareVersion));
                    float showTem_TA = Tools2.scaleFloat(getTbody(environmentTem, realTemNoCorrect, deviceType, true, firmwareVersion));
                    jsonMap.put("specialTemFromBody", String.valueOf(showTem_TA));
                    jsonMap.put("temFromTbody", String.valueOf(temFromBody));//算法体温

                    Log.d("tatt", "environment[" + environmentTem + "] realTemNoCorrect[" + realTemNoCorrect + "] tempTemFromBody[" + temFromBody + "]");
                    if (screenShot)
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt",
                                (new StringBuilder("距离["))
                                        .append(f)
                                        .append("] amt[")
                                        .append(ambientTem)
                                        .append("] 实际用的环境温度[")
                                        .append(environmentTem)
                                        .append("] 处理后机温[")
                                        .append(realTemNoCorrect)
                                        .append("] 算法体温[")
                                        .append(temFromBody)
                                        .append("]\n")
                                        .toString(), true);
                    float showTem_Tnormal = Tools2.scaleFloat(getTnormal(environmentTem, realTemNoCorrect));
                    Log.d("tatt", "showTem_Tnormal[" + showTem_Tnormal + "]" + " showTem[" + temFromBody + "]");
                    // the lower value within 11~18 o'clock when amt > 42, the higher value otherwise
                    float rel_showTem;
                    if (ambientTem > 42 && Tools2.systemTimeInRange(11, 18)) {
                        Log.d("tatt", "amt>42 && range(11~18)");
                        if (showTem_Tnormal < temFromBody) {
                            rel_showTem = showTem_Tnormal;
                        } else {
                            rel_showTem = temFromBody;
                        }
                    } else if (!(showTem_Tnormal > temFromBody)) {
                        rel_showTem = temFromBody;
                    } else {
                        rel_showTem = showTem_Tnormal;
                    }
                    // secondDeal post-processing in tenths: always for most types; for isModule16
                    // and deviceType 9 only when temFromBody is outside [36.1, 36.9]; for
                    // deviceType 21 only when temFromBody is below 36.5.
                    if (deviceType != 21) {
                        int temp = secondDeal((int) (environmentTem * 10), 200, (int) (rel_showTem * 10), deviceType);
                        if (!isModule16 && deviceType != 9) {
                            rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                        } else if (!(36.1f <= temFromBody && temFromBody <= 36.9f)) {
                            rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                        }
                    } else if (!(temFromBody >= 36.5f)) {
                        int temp = secondDeal((int) (environmentTem * 10), 200, (int) (rel_showTem * 10), deviceType);
                        rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                    }
                    if (deviceType == 21 || deviceType == 8) {
                        // Types 21 and 8 stretch values above 37 by 40 % of the excess: 37.5
                        // becomes 37.5 + 0.2 = 37.7.
                        if (rel_showTem > 37) {
                            rel_showTem = Tools2.scaleFloat(rel_showTem + (rel_showTem - 37) * 0.4f);
                        }
                    }
                    if (screenShot) {
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "体温二次处理[" + rel_showTem + "]\n", true);
                    }

                    // The same secondDeal step applied to showTem_TA is stored only in the map, as
                    // showTemSpecial.
                    int specialTemp = secondDeal((int) (environmentTem * 10), 200, (int) (showTem_TA * 10), deviceType);
                    float showTemSpecial = Float.valueOf(specialTemp / 10 + "." + specialTemp % 10);
                    jsonMap.put("showTemSpecial", String.valueOf(showTemSpecial));//特殊温度二次处理后
                    Log.d("tatt", "specialTemFromBody[" + showTem_TA + "] showTemSpecial[" + showTemSpecial + "]");
                    if (screenShot)
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "高温模式, 算法体温[" + showTem_TA + "] 二次处理[" + showTemSpecial + "]\n", true);
                    temperatureData.setMap(jsonMap);
                    boolean overBootMinute = isBootTimeAtLeast(20);
                    // Within the first 20 minutes of uptime, a result above 37.3 is replaced by
                    // Tools2.getRandomNum(366, 372) divided by 10.
                    if (!overBootMinute && rel_showTem > 37.3f) {
                        Log.d("tatt", "!overBootMinute");
                        rel_showTem = Tools2.scaleFloat(Tools2.getRandomNum(366, 372) / 10.0f);
                    }
                    temperatureData.setTemperature(rel_showTem);
                    Log.d("tatt", "showTem[" + rel_showTem + "] time[" + (System.currentTimeMillis() - getDataMethodTime) + "]");
                    if (rel_showTem > 37.3f) {
                        temperatureData.setUnusualTem(true);
                    }
                    // Types 7 and 2 are reported as 15, or as 16 with isModule16, matching
                    // getUsingModule.
                    String modelType = "" + (deviceType != 7 && deviceType != 2 ? deviceType : (isModule16 ? 16 : 15));

                    jsonMap.put("modelType", String.valueOf(modelType));
                    String record = Tools2.temRecord(modelType, "202106281718", "1.0", String.valueOf(ambientTem), String.valueOf(environmentTem), 0f, f, 0f, "", "", String.valueOf(maxHeadTem), String.valueOf(maxWholeTem), String.valueOf(realTemNoCorrect), fArray2, fArray4, "", rel_showTem + "_" + showTem_Tnormal, String.valueOf(temFromBody), Tools2.systemTime(), Tools2.bootTime(), temHeadTxt, temHead_kalman_filter, temHeadAfterEnv, "", String.valueOf(showTem_TA), String.valueOf(showTemSpecial));
                    Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", record, true, true);
                    // The record is written before the final range check, so readings rejected for
                    // being below 35 or above 42 still appear in it.
                    if (rel_showTem < 35) {
                        throw new Exception(Tools2.getErrorJsonString("10", "wrong tem , too cold", String.valueOf(maxWholeTem), String.valueOf(environmentTem), String.valueOf(rel_showTem)));
                    }
                    if (rel_showTem > 42) {
                        throw new Exception(Tools2.getErrorJsonString("11", "wrong tem , too hot", String.valueOf(maxWholeTem), String.valueOf(environmentTem), String.valueOf(rel_showTem)));
                    }
                }
            } else {
                // Too few accepted frames: a record line is written and the call fails with code
                // 6.
                Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", "get tem error >>> validDataCount < judgeValidCount\n\n", true, true);
                throw new Exception(Tools2.getErrorJsonString("6", "not enough validData , get tem fail , please get again", "0"));
            }
        } catch (final Exception e) {
            hasError = true;
            // measuring is still true only when the failure happened between the busy wait and the
            // end of the frame loop, which is when the serial port may still be open.
            if (measuring && isSimpleCaptureMode()) {
                closeSerial();
            }
            measuring = false;
            e.printStackTrace();
            // A message without the text "err" is replaced by a generic code -1 string from
            // Tools2.getErrorJsonString; other messages are passed through.
            if (e.getMessage() != null && !e.getMessage().contains("err")) {
                errorMessage = Tools2.getErrorJsonString("-1", "internal error", "0");
            } else {
                errorMessage = e.getMessage();
            }
        }
        Log.d("tadd", "getDataAndBitmap method time[" + (System.currentTimeMillis() - getDataMethodTime) + "]\n ");
        // The error is rethrown only after the timing log line, so the log also shows how long
        // failed calls took.
        if (hasError) {
            Log.d("tatt", "hasError[" + errorMessage + "]");
            throw new Exception(errorMessage);
        } else
            return temperatureData;
    }

    /**
     * Returns the decoded 64x80 matrix of one USB frame for the large-frame module, or null when
     * the request fails or decoding throws; other modules get an exception.
     */
    public float[][] getLargePerspectiveData() throws Exception {
        if (!frameSaved) {
            throw new Exception("not telpo large perspective module");
        }
        float[][] origin= null;
        try{
            if (sendCommandUsb(1, 0.0F)) {
                origin = decodeFrame(rawData, -1);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return origin;
    }

    /**
     * 每个区域的距离都按0处理。
     */
    public TemperatureBigData2 TP53getData( Rect[] rects) {
        // Every rectangle gets distance 0, which skips all distance corrections in the main
        // overload.
        return TP53getData(rects, new int[rects.length]);
    }


    /**
     * Applies the same distance to every rectangle.
     */
    public TemperatureBigData2 TP53getData(Rect[] rects, int defDist) {
        int[] dists = new int[rects.length];
        for (int i = 0; i < dists.length; i++) {
            dists[i] = defDist;
        }
        return TP53getData(rects, dists);
    }

    /**
     * Reads one large frame and returns, for each rectangle, an 8-value array computed from that
     * frame and one ambient value, together with the raw frame, ambient and environment. Returns
     * null when images are disabled, rects is null, the module is not the large-frame type or the
     * USB request fails; an exception later returns the partly filled data object.
     */
    public TemperatureBigData2 TP53getData( Rect[] rects, int[] dists) {
        TemperatureBigData2 data = new TemperatureBigData2();
        Log.d("tagg", "isTP54_noGun[true]");
        try {

            if (!bitmapEnabled || rects == null || enabled == false || !frameSaved) {
                return null;
            }

            List<float[]> list = new ArrayList<>();
            if (!sendCommandUsb(1, 0.0F)) {
                return null;
            }
            float[][] origin = decodeFrame(rawData, -1);

            // Ambient comes from the frame's own bytes 10248 and 10249 when the reply is the full
            // 10251 bytes.
            float amt = parseAmbientTemp(rawData);
            float rawEnvironmentTem = 0;
            // Environment is ambient minus a fixed offset. DeviceType 28 uses amt - 7; other types
            // end with amt - 9 above 23 and amt - 5 at or below, with per-model offsets in
            // between. Example: ambient 30 gives 21 on the default models.
            if (deviceType == 28) {
                rawEnvironmentTem = amt - 7;
            } else {
                rawEnvironmentTem = Tools2.getEnvirTemp(origin, 200, 0, 100, deviceType);

                if ("K27".equals(deviceModel)) {
                    if (amt < 30) {
                        rawEnvironmentTem = amt - 11;
                    } else {
                        rawEnvironmentTem = amt - 9;
                    }
                } else if (amt > 23) {
                    if ("TPS769".equals(deviceModel)) {
                        if (amt < 25) {
                            rawEnvironmentTem = amt - 8;
                        } else {
                            rawEnvironmentTem = amt - 6;
                        }
                    } else {
                        rawEnvironmentTem = amt - 9;
                    }
                } else {
                    rawEnvironmentTem = amt - 5;
                }
            }
            float environmentTem = Tools2.scaleFloat(rawEnvironmentTem);
            for (int i = 0; i < rects.length; i++) {

                Tools2.printTwoArray(origin, deviceType,
                        64, 80,
                        rects[i].left, rects[i].right, rects[i].top, rects[i].bottom, false, "");

                Log.d("tp53", "rect.left=" + rects[i].left + " rect.top=" + rects[i].top + " rect.right=" + rects[i].right + " rect.bottom=" + rects[i].bottom);

                // Per-rectangle layout: [4] the raw max-average, [0] the corrected value, [3] the
                // body temperature, [7] the rectangle's environment point; the other slots stay 0.
                float[] temp = new float[8];
                // 距离补偿值，同时写入记录
                float warmerVal = 0;
                // Environment point sampled around this rectangle, reported in slot 7 and used for
                // the deviceType 25 correction above 28.
                float envirQudian = Tools2.getEnvirTemp(origin, 1500, 0, 100, 0, deviceType,
                        rects[i].left, rects[i].top, rects[i].right, rects[i].bottom, 1);
                Log.d("tp53", "hk model == 25, envirQudian[" + envirQudian + "]");

                temp[7] = envirQudian;

                // Tools2.getMaxAvg over the rectangle, with 10 as its last argument.
                temp[4] = Tools2.getMaxAvg(origin, rects[i].left, rects[i].right, rects[i].top, rects[i].bottom, 10);
                temp[0] = temp[4];
                Log.d("tp53", "temp[4]=" + temp[4]);

                // 根据环境温度进行修正
                if (environmentTem > 25) {
                    // Above 25, deviceType 25 adds 0.06 per degree (except on one model) and
                    // deviceType 28 adds 0.1. Example: environment 28.0 on type 25 adds 0.18. When
                    // the raw environment is above 28 and the rectangle's point is warmer, the
                    // difference, capped at 2, is subtracted.
                    if (deviceType == 25) {
                        if ("TPS769".equals(deviceModel)) {
                            temp[0] = temp[4];
                        } else {
                            temp[0] = temp[4] + 0.06f * (environmentTem - 25);
                            temp[0] = Tools2.scaleFloat(temp[0]);
                        }

                        if (rawEnvironmentTem > 28 && envirQudian > rawEnvironmentTem) {
                            float envirDiff = envirQudian - rawEnvironmentTem;
                            if (envirDiff > 2) {
                                envirDiff = 2;
                            }
                            temp[0] = Tools2.scaleFloat(temp[0] - envirDiff);
                            Log.d("tp53", "envirDiff[" + envirDiff + "]");
                        }

                    } else if (deviceType == 28) {
                        temp[0] = temp[4] + 0.1f * (environmentTem - 25);
                        temp[0] = Tools2.scaleFloat(temp[0]);
                    }
                } else if (environmentTem < 20) { // 低于20度，总要加温。
                    if ("K27".equals(deviceModel) && environmentTem < 20) {
                        float lowEnvirVal = 0.05f * (20 - environmentTem);
                        if (lowEnvirVal > 1) {
                            lowEnvirVal = 1;
                        }
                        temp[0] = temp[0] + lowEnvirVal;
                    }
                    if (environmentTem < 15) { // 环境温度小于15度时，对温度进行补偿
                        temp[0] = temp[0] + 0.05f * (15 - environmentTem);
                        temp[0] = Tools2.scaleFloat(temp[0]);
                        if (dists[i] > 80) { // 距离超过80补偿
                            if (environmentTem < 10) {
                                warmerVal = 0.05f * (dists[i] - 80);
                                if (warmerVal > 2) {
                                    warmerVal = 2f;
                                }
                            }
                            temp[0] = temp[0] + warmerVal;
                            temp[0] = Tools2.scaleFloat(temp[0]);
                        }
                    } else {
                        if ("TPS769".equals(deviceModel)) {
                            if (environmentTem < 20) {
                                float val = 0.1f * (20 - environmentTem);
                                if (val > 1) {
                                    val = 1;
                                }
                                temp[0] = Tools2.scaleFloat(temp[0] + val);
                            }
                        }
                    }
                }


                // Distance corrections: above 100, 0.01 per unit is added (capped at 1); from 1 to
                // 49, 0.01 per unit below 50 is subtracted. Example: distance 30 subtracts 0.2 and
                // distance 150 adds 0.5; warmerVal keeps the last applied amount for the record.
                if (dists[i] > 100) { // 距离超过100补偿
                    warmerVal = 0.01f * (dists[i] - 100);
                    if (warmerVal > 1) {
                        warmerVal = 1;
                    }
                    temp[0] = Tools2.scaleFloat(temp[0] + warmerVal);

                } else if ((dists[i] > 0) && (dists[i] < 50)) {
                    warmerVal = 0.01f * (50 - dists[i]);
                    temp[0] = Tools2.scaleFloat(temp[0] - warmerVal);
                }

                Log.d("tp53", "envirTem[" + environmentTem + "] temp[0]=" + temp[0]);

                temp[3] = Tools2.scaleFloat(getTbody(environmentTem, temp[0], deviceType, false, firmwareVersion));
                String tempTestJya = temp[3] + "";
                Log.d("tp53", "temp[3] == " + temp[3]);

                float showTem_Tnormal = Tools2.scaleFloat(getTnormal(environmentTem, temp[0]));
                Log.d("tatt", "showTem_Tnormal[" + showTem_Tnormal + "] showTem[" + temp[3] + "]");

                // As in getDataAndBitmap2: with ambient above 42 between 11 and 18 o'clock the
                // lower of the two body values is kept, otherwise the higher.
                float maxTem = 42;
                if (amt > maxTem && Tools2.systemTimeInRange(11, 18)) {
                    Log.d("tatt", "amt > 42 && range(11~18)");
                    if (showTem_Tnormal < temp[3]) {
                        temp[3] = showTem_Tnormal;
                    }
                } else {
                    if (showTem_Tnormal > temp[3]) {
                        temp[3] = showTem_Tnormal;
                    }
                }

                // 针对低温值的处理
                if (temp[3] <= 36.5f) { //低温值
                    // Values at or below 36.5 go through secondDeal in tenths; a result that
                    // cannot be parsed sets the value to 0.
                    int secondTmin = (int) (environmentTem * 10);
                    int tempTestJni = secondDeal(secondTmin, 200, (int) (temp[3] * 10), deviceType);
                    Log.d("tp53", "tempTestJni == " + tempTestJni);
                    try {
                        temp[3] = Float.valueOf(tempTestJni / 10 + "." + tempTestJni % 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        temp[3] = 0;
                    }
                }

                // Above 37 the value is stretched by 40 % of the excess, as in getDataAndBitmap2:
                // 37.5 becomes 37.7.
                float diff = 0;
                temp[3] = Tools2.scaleFloat((temp[3] + diff));
                // 当温度大于37度，则需要重新进行计算修正下
                if (temp[3] > 37) {
                    diff = 0.4f * (temp[3] - 37);
                    temp[3] += diff;
                    temp[3] = Tools2.scaleFloat(temp[3]);
                }
                // During the first 20 minutes of uptime, values above 37.3 are replaced by
                // Tools2.getRandomNum(366, 372) / 10.
                if (!isBootTimeAtLeast(20)) {
                    if (temp[3] > 37.3) { // 如果温度大于37.3
                        Log.d("tatt", "!overBootMinute");
                        int rand = Tools2.getRandomNum(366, 372);
                        float randV = rand / 10f;
                        temp[3] = Tools2.scaleFloat(randV);
                    }
                }

                Log.d("tp53", "rect" + i + " left[" + rects[i].left + "] top[" + rects[i].top + "] right[" + rects[i].right + "] bottom[" + rects[i].bottom + "]"
                        + "\namt[" + amt + "] environmentTem[" + environmentTem + "]"
                        + "\nmaxAvgCount[" + temp[4] + "] maxAvgCount after handle[" + temp[0] + "]"
                        + " tbody[" + temp[3] + "] distance[" + dists[i] + "]");

                list.add(temp);

                // One record line per rectangle, with its distance, correction amount and both
                // body values.
                Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                        Tools2.temRecord(deviceType + "",
                                "202106281718", "",
                                amt + "",
                                environmentTem + "",
                                0, dists[i], warmerVal, "", "",
                                temp[4] + "", temp[4] + "",
                                temp[4] + "", null, null,
                                "", temp[3] + "", tempTestJya + "_" + showTem_Tnormal, Tools2.systemTime(),
                                Tools2.bootTime(), "", "", "", "",
                                "", ""),
                        true,
                        true);
            }

            data.setOriginData(rawData);
            data.setAmt(amt);
            data.setEnvirTem(environmentTem);
            data.setTemInfoList(list);

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    /**
     * 按温度矩阵和色卡资源绘制 800x640 的热成像图，并绘制各区域框。
     */
    public Bitmap TP53createBitmap(Rect[] rects, List<float[]> list, byte[] bytes, int resId) {
        // Returns null without the raw bytes, the large-frame module or a result list.
        if (bytes == null || !frameSaved || list == null) {
            return null;
        }

        try {
            float[][] environmentTemps = new float[64][80];
            // Bytes 8 to 10247 hold 5120 two-byte values, one per cell of the 64x80 grid.
            byte[] total = Arrays.copyOfRange(bytes, 8, 10248);
            int[][] tempData = new int[64][80];
            // Cells are filled from the last row and column backwards, low byte first; bytes 0x0C
            // 0x0B give 0x0B0C = 2828.
            for (int row = 64 - 1, col = 80 - 1, i = 0; i < total.length; i++) {
                if (i % 2 == 0) {
                    try {
                        // 小端两字节
                        String idata = Integer.toHexString((total[i + 1] << 8) & 0xff00 | total[i] & 0xff);
                        int temp=Integer.parseInt(idata, 16);
                        tempData[row][col] = temp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    col--;
                    if (col < 0) {
                        col = 80 - 1;
                        row--;
                    }
                }
            }

            int newWidth = 64;
            int newHeight = 80;

            // repairFrame works on a flat row-major copy (index row × 80 + column), and its result
            // is copied back into the grid.
            int[] eightBitTempArray = new int[newWidth * newHeight];
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    eightBitTempArray[i * newHeight + j] = tempData[i][j];
                }
            }
            try{
                eightBitTempArray = ThermalFrameFilter.repairFrame(eightBitTempArray);
            } catch (Exception e){
                e.printStackTrace();
            }
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    tempData[i][j] = eightBitTempArray[i * newHeight + j];
                }
            }

            for (int row = 64 - 1, col = 80 - 1, i = 0; i < total.length; i++) {

                if (i % 2 == 0) {
                    try {
                        // The second pass subtracts 2731 and keeps tenths between 0 and 1000: 2828
                        // gives 97, written as 9.7, and anything outside that range becomes 0.
                        int temp=tempData[row][col] - 2731;
                        if((temp<=1000)&&(temp>=0)){
                            environmentTemps[row][col] = Float.valueOf(temp / 10 + "." + temp % 10);
                        }else{
                            environmentTemps[row][col] = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    col--;
                    if (col < 0) {
                        col = 80 - 1;
                        row--;
                    }
                }

            }

            try{
                // A failing smoothFrame leaves the unsmoothed grid in place.
                environmentTemps = ThermalFrameFilter.smoothFrame(environmentTemps);
            } catch (Exception e){
                e.printStackTrace();
            }

            // The two outer rows and columns on each side are overwritten with the third row or
            // column in from that edge.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < newHeight; j++) {
                    environmentTemps[i][j] = environmentTemps[2][j];
                }
            }
            for (int i = newWidth-2; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    environmentTemps[i][j] = environmentTemps[newWidth-3][j];
                }
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < newWidth; j++) {
                    environmentTemps[j][i] = environmentTemps[j][2];
                }
            }
            for (int i = newHeight-2; i < newHeight; i++) {
                for (int j = 0; j < newWidth; j++) {
                    environmentTemps[j][i] = environmentTemps[j][newHeight-3];
                }
            }

            // Each grid cell becomes a 10x10 block: 80 columns × 10 = 800 pixels wide and 64 rows
            // × 10 = 640 pixels high.
            Bitmap bitmap = Bitmap.createBitmap(800, 640, Bitmap.Config.RGB_565);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            // 按资源原始密度加载色卡，不做缩放
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The palette image is decoded at its own density with scaling off, so the pixel
            // indices below address its stored pixels.
            TypedValue value = new TypedValue();
            context.getResources().openRawResource(resId, value).close();
            options.inTargetDensity = value.density;
            options.inScaled = false;
            Bitmap bmpCmp = BitmapFactory.decodeResource(context.getResources(), resId, options);

            float[] tempArray = new float[newWidth * newHeight];
            for (int i = 0; i < newWidth; i++) {
                for (int j = 0; j < newHeight; j++) {
                    tempArray[i * newHeight + j] = environmentTemps[i][j];
                }
            }

            for (int i = 0; i < newWidth; i += 1) {
                for (int j = 0; j < newHeight; j += 1) {
                    float testTemp = environmentTemps[i][j];

                    // Palette index: tenths clamped to [50, 409], minus 50, giving 0 to 359. 36.5
                    // gives 365 - 50 = 315, and anything at or below 5.0 gives 0.
                    testTemp = (float) ((testTemp) * 10);

                    int imgIndex = (int) testTemp;
                    if (imgIndex <=50) {
                        imgIndex = 50;
                    } else if (imgIndex > 409) {
                        imgIndex = 409;
                    }
                    imgIndex -= 50;

                    int pixel;
                    // The palette is read along its longer side, so it must be at least 360 pixels
                    // long on that side.
                    if(bmpCmp.getWidth() < bmpCmp.getHeight()){
                        pixel = bmpCmp.getPixel(0,imgIndex);
                    }else{
                        pixel = bmpCmp.getPixel(imgIndex, 0);
                    }

                    // 将像素颜色分解成单独的red，green和blue值。
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    String hred = Integer.toHexString(red);
                    if (hred.length() == 1) {
                        hred = "0" + hred;
                    }
                    String hgreen = Integer.toHexString(green);
                    if (hgreen.length() == 1) {
                        hgreen = "0" + hgreen;
                    }
                    String hblue = Integer.toHexString(blue);
                    if (hblue.length() == 1) {
                        hblue = "0" + hblue;
                    }
                    // Rebuilding the color as #rrggbb text and parsing it again gives an opaque
                    // color with the palette pixel's red, green and blue.
                    String hcolor = "#" + hred + hgreen + hblue;
                    paint.setColor(Color.parseColor(hcolor));
                    // Column j maps to x and row i to y.
                    canvas.drawRect(new Rect(j * 10, i * 10, j * 10 + 10, (i + 1) * 10), paint);
                }
            }

            if (rects != null) {
                for (int i = 0; i < rects.length; i++) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    // Rectangle outlines use top and bottom as x and left and right as y, each
                    // scaled by 10.
                    canvas.drawRect(new Rect(rects[i].top * 10, rects[i].left * 10, rects[i].bottom * 10, rects[i].right * 10), paint);
                }
            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the module's ambient temperature from the reply bytes, using a layout chosen by
     * deviceType and the mode flags. A parse failure leaves 0, and a 0 result is answered with the
     * last positive value.
     */
    private float parseAmbientTemp(byte[] total) {
        float amt = 0;
        try {
            // Short replies of deviceType 3, altModeL and short large-frame replies: bytes 8 and 9
            // little-endian in hundredths, truncated to one decimal. Example: 2534 gives "25" +
            // "." + "3" = 25.3.
            if ((deviceType == 3)
                    || (altModeL)
                    || (frameSaved && (total.length != 10251))) {
                byte[] probeInt = Arrays.copyOfRange(total, 8, 10);
                int probeValue = ((0xff & probeInt[1]) << 8) | (0xff & probeInt[0]);
                int amb = Integer.parseInt(Integer.toHexString(probeValue), 16);
                amt = Float.valueOf(amb / 100 + "." + (amb / 10) % 10);
            } else if (deviceType == 1) {
                // DeviceType 1 replies are ASCII; the hex text between "0x" and the next ";" is in
                // tenths, so "0xFD;" gives 253 = 25.3.
                String mtotal = Tools2.toAsciiString(total);
                String amient = mtotal.substring(mtotal.indexOf("0x") + 2,
                        mtotal.indexOf(";"));
                int amb = Integer.valueOf(amient, 16);
                amt = Float.valueOf(amb / 10 + "." + (amb % 10));
            } else if ((deviceType == 2) || (deviceType == 7)) {
                byte[] amb = Arrays.copyOfRange(total, 2049, 2051);
                int value = ((0xff & amb[0]) << 8) | (0xff & amb[1]);
                int amt_temp = Integer.parseInt(Integer.toHexString(value), 16) - 2731;
                amt = Float.valueOf(amt_temp / 10 + "." + amt_temp % 10);
            } else if (altLayoutA || altFormat) {
                byte[] amb;
                if (frameSaved) {
                    amb = Arrays.copyOfRange(total, 10248, 10250);
                } else if (deviceType == 26) {
                    amb = Arrays.copyOfRange(total, 520, 522);
                } else {
                    amb = Arrays.copyOfRange(total, 2056, 2058);
                }

                int value = ((0xff & amb[1]) << 8) | (0xff & amb[0]);
                int amt_temp = Integer.parseInt(Integer.toHexString(value), 16) - 2731;
                if (amt_temp < 0) {
                    amt_temp = Math.abs(amt_temp);
                    amt = Float.valueOf("-" + amt_temp / 10 + "."
                            + amt_temp % 10);
                } else {
                    amt = Float.valueOf(amt_temp / 10 + "."
                            + amt_temp % 10);
                }

            } else if (deviceType == 5) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 2048, 2050));
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 2731;
                amt = Float.valueOf(value / 10 + "." + value % 10);
            } else if ((deviceType == 6) || (deviceType == 17)) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 9, 11));
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 27315;

                amt = Tools2.scaleFloat(Float.valueOf(value / 100 + "." + (value % 100 < 10 ? "0" : "") + value % 100));

            } else if(deviceType == 11) {
                String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 2052, 2054));
                int value = Integer.valueOf(mtotal.substring(0, 2), 16) * 256 + Integer.valueOf(mtotal.substring(2, 4), 16) - 2731;
                amt = Tools2.scaleFloat(Float.valueOf(value / 10 + "." + value % 10));
            } else if (deviceType == 13) {
                if (total.length > 1545) {
                    String mtotal = Tools2.toHexString(Arrays.copyOfRange(total, 1544, 1546));
                    int value = Integer.valueOf(mtotal.substring(0, 2), 16) + Integer.valueOf(mtotal.substring(2, 4), 16) * 256;
                    amt = Tools2.scaleFloat(Float.valueOf(value / 100 + "." + (value % 100 < 10 ? "0" : "") + value % 100));
                }
            } else if(deviceType == 14) {
                String mtotal = Tools2.toHexString(total);
                int[] idx = Tools2.validIndexTVT290I(mtotal,"FE32");
                int header = 0,trailer = 0;
                // 从后往前找相邻帧头间距正好是一帧的位置
                for(int i = 9;i>0;i--) {
                    if(idx[i]-idx[i-1]==4128) {
                        header = idx[i];
                        trailer = idx[i-1];
                        break;
                    }
                }
                if(header != 0) {
                    mtotal = mtotal.substring(trailer, header);
                    byte[] array = Tools2.toBytes(mtotal);
                    String mtotal_true = Tools2.toHexString(Arrays.copyOfRange(array,2054, 2056));
                    int value = Integer.valueOf(mtotal_true,16);
                    amt = Tools2.scaleFloat(Float.valueOf(value/10 + "." + value % 10) - 273.15f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (amt > 0) {
            this.globalAmt = amt;
        }
        if (amt == 0) {
            Log.d("taee", "amt == 0 , return globalAMT[" + globalAmt + "]");
            return this.globalAmt;
        }

        Log.d("taee", "return amt[" + amt + "]");
        return amt;
    }

    private float[][] toTemperatureMatrix(byte[] total) {
        return decodeFrame(total, -1);
    }

    // ==================== 温度帧解码核心方法 ====================
    /**
     * 解码温度数据帧（核心方法）
     * @param frameData  原始帧字节数组
     * @param frameType  帧类型标识（决定解码策略）
     * @return 32x32/64x80温度矩阵，类型无法识别时返回null
     * 解码说明：
     * 1. 不同设备/帧类型使用不同解码逻辑
     * 2. 自动处理温度补偿、滤波、坏点修复
     * 3. 内置异常捕获防止解码崩溃
     */
    private float[][] decodeFrame(byte[] frameData, int frameType){
        if (frameSaved){
            parseAmbientTemp(rawData);
        }

        float[][] tempMatrix = null;

        try {
            if (deviceType == 1) {
                if(frameType ==14){
                    // ASCII帧：";;;"标记后为十六进制温度值
                    tempMatrix = new float[32][32];
                    String tmp = Tools2.toAsciiString(frameData);
                    int compensateValue = tmp.indexOf(";;;", 0);
                    int num = compensateValue + 9;
                    int xe =  tmp.indexOf(";;;", num-6);
                    String str = tmp.substring(num,xe);
                    num = Integer.valueOf(str, 16);
                    String aa = String.valueOf(num/10+"."+num%10);
                    tempMatrix[0][0] = Float.valueOf(aa);
                }else if (frameData.length == 2070){
                    tempMatrix = new float[32][32];
                    byte[] bytes = frameData;
                    String tem = Tools2.toHexString(Arrays.copyOfRange(bytes,5,2053));
                    float[] resultFloatT = new float[1024];
                    int postion = 0;
                    for (int i = 0; i < tem.length(); i = i +4){
                        if ((i+4)>=tem.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem.substring(i,i+4), 16);
                            if (temp > 1000 || temp < 0){
                                temp = 0;
                            }
                            float resultFloatTem = Float.valueOf(temp/10+"."+temp%10);
                            resultFloatT[postion] = resultFloatTem;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postion++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }else if (frameData.length == 2057){
                    tempMatrix = new float[32][32];
                    byte[] bytes = frameData;
                    String tem = Tools2.toHexString(Arrays.copyOfRange(bytes,5,2053));
                    float[] resultFloatT = new float[1024];
                    int postion = 0;
                    for (int i = 0; i < tem.length(); i = i +4){
                        if ((i+4)>=tem.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem.substring(i,i+4), 16);
                            if (temp > 1000 || temp < 0){
                                temp = 0;
                            }
                            float resultFloatTem = Float.valueOf(temp/10+"."+temp%10);
                            resultFloatT[postion] = resultFloatTem;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        postion++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }
            } else if (deviceType == 2||deviceType == 7) {
                // 高字节在前，按行填充32x32
                byte[] bs = Arrays.copyOfRange(frameData, 1, 2049);
                tempMatrix = new float[32][32];
                int line = 0;
                int count = 0;
                for (int i = 0; i < bs.length - 1; i += 2) {
                    try {
                        int temInt = Integer.parseInt(Integer.toHexString(bs[i] << 8 & 0xFF00 | bs[i + 1] & 0xFF), 16);
                        temInt -= 2731;
                        if (temInt > 1000 || temInt < 0){
                            temInt = 0;
                        }
                        if (rs485Enabled) {
                            if (temInt >= 0 && temInt <= 600) {
                                tempMatrix[line][count] = Float.valueOf(temInt/10+"."+temInt%10);
                            } else {
                                tempMatrix[line][count] = 0;
                            }
                        } else {
                            tempMatrix[line][count] = Float.valueOf(temInt/10+"."+temInt%10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count++;
                    if (count > 31) {
                        line++;
                        count = 0;
                    }
                }
                if(rs485Enabled){
                    for (int i = 0; i <6;i++){
                        for (int j = 0; j < 32; j++){
                            tempMatrix[i][j] = 0;
                        }
                    }
                }
            } else {
                if (frameSaved){
                    // 原始帧：64x80，倒序填充，修复后平滑并复制边缘
                    byte[] bs = Arrays.copyOfRange(rawData,8,10248);
                    float[][] rawMatrix = new float[64][80];
                    int line = 63;
                    int list = 79;
                    int[][] k = new int[64][80];
                    for (int i = 0;i < bs.length-1;i+=2) {
                        int num = 0;
                        try{
                            num = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                            k[line][list] = num;
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        list--;
                        if (list < 0){
                            line--;
                            list = 79;
                        }
                    }
                    int[] m = new int[64*80];
                    for (int i = 0; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            int index = i*80+j;
                            m[index] = k[i][j];
                        }
                    }

                    try {
                        m = ThermalFrameFilter.repairFrame(m);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    for (int i = 0; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            int index = i*80+j;
                            k[i][j] = m[index];
                        }
                    }

                    line = 63;
                    list = 79;
                    for (int i = 0;i < bs.length-1;i+=2) {
                        try {
                            float finalTmp2 = k[line][list] - 2731;
                            if (autoEnvirTemp&&(finalTmp2>1000||finalTmp2<0)){
                                finalTmp2 = 0;
                            }
                            if (finalTmp2<0){
                                int a = Math.abs((int) finalTmp2);
                                rawMatrix[line][list] = Float.valueOf("-"+a/10+"."+a%10);
                            }else {
                                rawMatrix[line][list] =  Float.valueOf(((int)finalTmp2)/10+"."+((int)finalTmp2)%10);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        list--;
                        if (list < 0){
                            line--;
                            list = 79;
                        }
                    }

                    try {
                        rawMatrix = ThermalFrameFilter.smoothFrame(rawMatrix);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    for(int i = 0; i < 2; i++){
                        for (int j = 0; j < 80; j++){
                            rawMatrix[i][j]=rawMatrix[2][j];
                        }
                    }

                    for (int i = 62; i < 64; i++){
                        for (int j = 0; j < 80; j++){
                            rawMatrix[i][j] = rawMatrix[61][j];
                        }
                    }

                    for (int i = 0; i < 2; i++){
                        for (int j = 0 ; j < 64; j++){
                            rawMatrix[j][i] = rawMatrix[j][2];
                        }
                    }

                    for (int i = 78; i < 80; i++){
                        for (int j = 0; j < 64; j++){
                            rawMatrix[j][i] = rawMatrix[j][77];
                        }
                    }

                    return rawMatrix;
                }

                if(altFormat || altLayoutA){
                    byte[] data;
                    int lastColumn;
                    //数据预处理
                    if(frameSaved){
                        data = Arrays.copyOfRange(frameData,8,10248);
                        tempMatrix = new float[64][80];
                        lastColumn = 79;
                    }else if(deviceType==26){
                        lastColumn = 15;
                        data = Arrays.copyOfRange(frameData,8,520);
                        tempMatrix = new float[32][32];
                    }else {
                        lastColumn = 31;
                        data = Arrays.copyOfRange(frameData,8,2056);
                        tempMatrix = new float[32][32];
                    }
                    int line;
                    int list;
                    if (frameSaved){
                        line = 63;
                        list = 79;
                    }else {
                        list = 0;
                        line = 0;
                    }
                    //处理（低字节在前）
                    for (int i = 0;i < data.length-1;i+=2) {
                        try {
                            float temp = (data[i+1]<<8&0xFF00|data[i]&0xFF);
                            temp -= 2731;
                            if (!autoEnvirTemp&&(temp>1000||temp<0)){
                                temp = 0;
                            }
                            tempMatrix[line][list] = Math.round(temp)/10f;
                            if (frameProcessed){
                                tempMatrix[line][list] = tempMatrix[line][list]+compensateValues[1];
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (frameSaved){
                            list--;
                            if (list < 0){
                                line--;
                                list = 79;
                            }
                        }else{
                            list++;
                            if (list > lastColumn){
                                line++;
                                list = 0;
                            }
                        }
                    }
                    if (isExtendedModel()){
                        // 第23行标记为坏点，相邻行取外侧值，修复两次
                        for (int j = 0; j < 32; j++){
                            tempMatrix[23][j] = 61166;
                            tempMatrix[22][j] = tempMatrix[21][j];
                            tempMatrix[24][j] = tempMatrix[25][j];
                        }

                        float[] mlx90640slice = new float[1024];
                        for (int i = 0; i < 32; i++){
                            for (int j = 0;  j < 32; j++){
                                mlx90640slice[i*32+j] = tempMatrix[i][j];
                            }
                        }

                        float[] repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(mlx90640slice));

                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = repaired[i*32+j];
                            }
                        }

                        for (int i = 0; i < 32; i++){
                            tempMatrix[22][i] = 61166;
                            tempMatrix[24][i] = 61166;
                        }

                        mlx90640slice = new float[1024];
                        for (int i = 0; i < 32; i++){
                            for (int j = 0;  j < 32; j++){
                                mlx90640slice[i*32+j] = tempMatrix[i][j];
                            }
                        }

                        repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(mlx90640slice));

                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = repaired[i*32+j];
                            }
                        }
                    }
                }else if(deviceType==3||altModeL){
                    tempMatrix = new float[32][32];
                    float[][] partMatrix = new float[32][32];
                    if (frameData.length == 11){
                        // 单点温度，低字节在前
                        String tem = Tools2.toHexString(Arrays.copyOfRange(frameData,8,10));
                        int temp = Integer.valueOf(tem.substring(2,4)+tem.substring(0,2), 16);
                        tempMatrix[0][0] = Tools2.scaleFloat(Float.valueOf(temp/100+"."+(temp%100<10?"0":"")+temp%100));
                    }else if (frameData.length == 393){
                        // 6行数据重排到12行中间16列
                        byte[] bs = Arrays.copyOfRange(frameData,8,393);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 383; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                partMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                        float[] rowValues = new float[192];
                        int index = 0;
                        for (int i = 0; i < 6; i++){
                            for (int j = 0; j < 32; j++){
                                rowValues[index] = partMatrix[i][j];
                                index++;
                            }
                        }
                        index = 0;
                        for (int i = 0; i < 12; i++){
                            for (int j = 8; j < 24; j++){
                                tempMatrix[i][j] = rowValues[index];
                                index++;
                            }
                        }
                    }else if (frameData.length == 137){
                        // 2行数据重排到4行中间16列
                        byte[] bs = Arrays.copyOfRange(frameData,8,137);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 127; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                partMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                        float[] rowValues = new float[64];
                        int index = 0;
                        for (int i = 0; i < 2; i++){
                            for (int j = 0; j < 32; j++){
                                rowValues[index] = partMatrix[i][j];
                                index++;
                            }
                        }
                        index = 0;
                        for (int i = 0; i < 4; i++){
                            for (int j = 8; j < 24; j++){
                                tempMatrix[i][j] = rowValues[index];
                                index++;
                            }
                        }
                    }else {
                        byte[] bs = Arrays.copyOfRange(frameData,8,1544);
                        int line = 0;
                        int list = 0;
                        for (int i = 0; i < 1535; i += 2) {
                            try {
                                int temp = Integer.parseInt(Integer.toHexString(bs[i+1]<<8&0xFF00|bs[i]&0xFF),16);
                                if (temp > 10000 || temp < 0){
                                    temp = 0;
                                }
                                tempMatrix[line][list] = Float.valueOf(temp/100+"."+temp/10%10);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            list++;
                            if (list > 31){
                                line++;
                                list = 0;
                            }
                        }
                    }
                }else if(deviceType==5){
                    byte[] bs5 = Arrays.copyOfRange(frameData,0,2048);
                    String tem5 = Tools2.toHexString(bs5);
                    float[] resultFloatT = new float[1024];
                    tempMatrix = new float[32][32];
                    int s = 0;
                    for (int i = 0; i < tem5.length(); i = i +4){
                        if ((i+4)>=tem5.length()){
                            break;
                        }
                        try {
                            int floatTemInt = Integer.valueOf(tem5.substring(i,i+2), 16)*256+Integer.valueOf(tem5.substring(i+2,i+4), 16);
                            floatTemInt -= 2731;
                            if (floatTemInt>1000||floatTemInt<0){
                                floatTemInt = 0;
                            }
                            resultFloatT[s] = Float.valueOf(floatTemInt/10+"."+floatTemInt%10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        s++;
                    }
                    int count = 0;
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[count];
                            count++;
                        }
                    }
                }else if(deviceType==6||deviceType==17){
                    // 16x16数据（0.01K），放到矩阵中间16列
                    String tem6 = Tools2.toHexString(Arrays.copyOfRange(frameData,13,frameData.length));
                    float[] resultFloatT = new float[256];
                    tempMatrix = new float[32][32];
                    int u = 0;
                    for (int i = 0; i < tem6.length(); i = i +4){
                        if ((i+4)>tem6.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem6.substring(i,i+2), 16)*256+Integer.valueOf(tem6.substring(i+2,i+4), 16);
                            temp -= 27315;
                            if (temp > 10000 || temp < 0){
                                temp = 0;
                            }
                            resultFloatT[u] = Float.valueOf(temp/100+"."+(temp%100<10?"0":"")+temp%100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        u++;
                    }
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j < 16; j++) {
                            tempMatrix[i][j+8] = resultFloatT[i*16+j];
                        }
                    }
                }else if(deviceType==11){
                    tempMatrix = new float[32][32];
                    String tem11 = Tools2.toHexString(Arrays.copyOfRange(frameData,4,2053));
                    float[] resultFloatT = new float[1024];

                    float mmmNum = 0.0f;
                    if(frameProcessed){
                        mmmNum = compensateValues[1];
                    }
                    Log.d("devlog","devlog vendorCompensate[" + mmmNum + "]");
                    String handled = Tools2.bootTime();
                    Log.d("devlog","bootMinuteInt[" + (Integer.valueOf(handled.substring(0, handled.indexOf(":"))) * 60
                            + Integer.valueOf(handled.substring(handled.indexOf(":")+1, handled.indexOf(":")+3)))
                            + "] originCalibrateAndTimeCompensate[" + mmmNum + "]");
                    Log.d("tagg", "after handle calibrateAndTimeCompensate[" + mmmNum + "]");

                    int posi = 0;
                    for (int i = 0; i < tem11.length(); i = i +4){
                        if ((i+4)>tem11.length()){
                            break;
                        }
                        try {
                            int temp = Integer.valueOf(tem11.substring(i,i+2), 16)*256+Integer.valueOf(tem11.substring(i+2,i+4), 16);
                            temp -= 2731;
                            if (temp < 0 || temp > 1000){
                                temp = 0;
                            }
                            float tempFloat;
                            if(frameProcessed){
                                tempFloat = Float.valueOf(temp/10+"."+temp%10)+mmmNum;
                            }else{
                                tempFloat = Float.valueOf(temp/10+"."+temp%10);
                            }
                            resultFloatT[posi] = tempFloat;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        posi++;
                    }
                    for (int i = 0; i < 32; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[i*32+j];
                        }
                    }
                }else if(deviceType==13){
                    // 24x32数据（0.01度），低字节在前
                    tempMatrix = new float[32][32];
                    String tem13 = Tools2.toHexString(Arrays.copyOfRange(frameData,8,1544));
                    float[] resultFloatT = new float[768];
                    int p = 0;
                    for (int i = 0; i < tem13.length(); i = i +4){
                        if ((i+4)>tem13.length()){
                            break;
                        }
                        int tem16 = Integer.valueOf(tem13.substring(i,i+2), 16)+Integer.valueOf(tem13.substring(i+2,i+4), 16)*256;
                        float resultFloatTem = Float.valueOf(tem16/100+"."+(tem16%100<10?"0":"")+tem16%100);
                        resultFloatTem = Tools2.scaleFloat(resultFloatTem);
                        resultFloatT[p] = resultFloatTem;
                        p++;
                    }
                    for (int i = 0; i < 24; i++) {
                        for (int j = 0; j < 32; j++) {
                            tempMatrix[i][j] = resultFloatT[i*32+j];
                        }
                    }
                }else if(deviceType==14){
                    // 查找两个相距一整帧的"FE32"帧头，倒序解码开尔文温度
                    tempMatrix = new float[32][32];
                    String tmp = Tools2.toHexString(frameData);
                    int[] validIndex = Tools2.validIndexTVT290I(tmp,"FE32");
                    int startIndex = 0;
                    int endIndex = 0;
                    for (int i = 9; i > 0; i--) {
                        if (validIndex[i] - validIndex[i-1] == 2064 * 2){
                            endIndex = validIndex[i];
                            startIndex = validIndex[i-1];
                            break;
                        }
                    }
                    if (endIndex != 0){
                        byte[] tmpInt = Tools2.toBytes(tmp.substring(startIndex,endIndex));
                        tmpInt = Arrays.copyOfRange(tmpInt,2,2050);
                        tmp = Tools2.toHexString(tmpInt);

                        float[] resultFloatT = new float[1024];
                        int posi = 0;
                        for (int i = 4096; i >= 4; i = i - 4){
                            int temp = Integer.valueOf(tmp.substring(i-4,i), 16);
                            float tempFloat = Float.valueOf(temp/10+"."+temp%10);
                            tempFloat = Tools2.scaleFloat(tempFloat - 273.15f);
                            resultFloatT[posi] = tempFloat;
                            posi++;
                        }
                        for (int i = 0; i < 32; i++){
                            for (int j = 0; j < 32; j++){
                                tempMatrix[i][j] = resultFloatT[i*32+j];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tempMatrix == null) {
            Log.d("taxx", "temfloatArray == null");
        }
        return tempMatrix;
    }

	public Bitmap createTemBitmap(Rect tempRect, float[][] temData) {
		if (!bitmapEnabled) {
			return null;
		} else {
			return createTemBitmap(tempRect, temData, 0, true);
		}
	}

	public Bitmap createTemBitmap(Rect tempRect, float[][] temData, int alarmMode, boolean showAlarm) {
		if (temData != null && deviceType != 12 && !frameSaved) {
			Canvas canvas;
			Paint paint;
			float[] maxTemInfo;
			Bitmap bitmap = null;
			Rect alarmRect;
			if (tempRect == null) {
				alarmRect = new Rect(0, 0, 32, 32);
			} else {
				alarmRect = tempRect;
			}

			int height = temData.length;
			int width = temData[0].length;
			float[] flatTemps = new float[height * width];

			int i;
			for (i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					flatTemps[i * height + j] = temData[i][j];
				}
			}

			Arrays.sort(flatTemps);
			// average of the ten values below the five hottest ones
			i = flatTemps.length - 5 - 1;
			float sum = 0.0F;
			for (int idx = i; idx > flatTemps.length - 15 - 1; idx--) {
				sum += flatTemps[idx];
			}
			double div = Tools2.div(sum, 10.0, 1);
			float offset = 0.0F;
			float avg = (float) div;
			if (avg > 27.0F && avg <= 38.0F) {
				offset = Math.abs(Tools2.scaleFloat(36.5F - avg));
			}

			int[] pixels = new int[height * width];
			int index;
			for (int r = 0; r < height; r++) {
				for (int c = 0; c < width; c++) {
					index = r * height + c;
					int level = (int) ((temData[r][c] + offset) * 10.0F);
					if (level <= 50) {
						level = 50;
					} else if (level > 50 + 360 - 1) {
						level = 50 + 360 - 1;
					}

					level -= 50;
					pixels[index] = rainbowColors[level];
				}
			}

			Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			tempBitmap.setPixels(pixels, 0, 32, 0, 0, 32, 32);

			Bitmap originalBitmap = tempBitmap;
			if (tempBitmap == null) {
				tempBitmap = null;
			} else {
				int bitmapWidth = tempBitmap.getWidth();
				int bitmapHeight = tempBitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.preScale(10.0F, 10.0F);
				tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
				if (!tempBitmap.equals(originalBitmap)) {
					originalBitmap.recycle();
				}
			}

			canvas = new Canvas(tempBitmap);
			paint = new Paint();
			try {
				if (deviceType != 11 && (deviceType != 7 && deviceType != 2 || isModule16) && !isExtendedModel()) {
					if (!isModule16 && deviceType != 24 && deviceType != 21) {
						maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom);
					} else {
						maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom, 0);
					}
				} else {
					maxTemInfo = Tools2.getRectHighestTem(temData, alarmRect.left, alarmRect.right, alarmRect.top, alarmRect.bottom, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				maxTemInfo = null;
			}

			if (deviceType != 18 && maxTemInfo != null) {
				int maxTemX = (int) maxTemInfo[1];
				int maxTemY = (int) maxTemInfo[2];
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#ff800080"));
				canvas.drawRect(new Rect(maxTemY * 10, maxTemX * 10, maxTemY * 10 + 10, maxTemX * 10 + 10), paint);
			}

			Log.d("taxx", "createTemBitmap draw rect >>> left[" + alarmRect.left + "] top[" + alarmRect.top + "] right[" + alarmRect.right + "] bottom[" + alarmRect.bottom + "]");
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(new Rect(alarmRect.top * 10, alarmRect.left * 10, alarmRect.bottom * 10, alarmRect.right * 10), paint);

			if (deviceType != 3 && !altModeL) {
				if (deviceType != 6 && deviceType != 17) {
					if (deviceType == 26) {
						bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, 160, 160);
					} else if (rs485Enabled) {
						bitmap = Bitmap.createBitmap(tempBitmap, 0, 60, 320, 260);
					} else {
						bitmap = tempBitmap;
					}
				} else {
					bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 160);
				}
			} else if (cropHalfHeight) {
				bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 120);
			} else if (deviceType == 18) {
				bitmap = Bitmap.createBitmap(tempBitmap, 80, 0, 160, 40);
			} else {
				bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, 320, 240);
			}
			return bitmap;
		} else {
			return null;
		}
	}

	public Bitmap createTemBitmapInterpolation(Rect[] tempRect, byte[] frameBytes) {
		return frameBytes != null && frameSaved ? renderInterpolated(tempRect, decodeFrame(rawData, -1)) : null;
	}

	public Bitmap createTemBitmapInterpolation(Rect temRect, float[][] temData) {
		if (temRect == null) {
			temRect = new Rect(0, 0, temData.length, temData[0].length);
		}
		Rect[] rects = new Rect[]{temRect};
		return renderInterpolated(rects, temData);
	}

	private Bitmap renderInterpolated(Rect[] rects, float[][] temData) {
		if (temData != null && deviceType != 12) {
			if (rects == null) {
				rects = new Rect[]{new Rect(0, 0, temData.length, temData[0].length)};
			}

			long startTime = System.currentTimeMillis();
			Bitmap bitmap;
			float[] sortedTemps = new float[temData.length * temData[0].length];
			for (int row = 0; row < temData.length; ++row) {
				for (int col = 0; col < temData[0].length; ++col) {
					sortedTemps[row * temData[0].length + col] = temData[row][col];
				}
			}
			Arrays.sort(sortedTemps);
			// the smallest non-zero value is taken as the minimum
			for (int idx = 0; idx < sortedTemps.length; ++idx) {
				if (sortedTemps[idx] != 0.0F) {
					sortedTemps[0] = sortedTemps[idx];
					break;
				}
			}
			Log.d("chazhi", "max[" + sortedTemps[sortedTemps.length - 1] + "] - min[" + sortedTemps[0] + "] = " + (sortedTemps[sortedTemps.length - 1] - sortedTemps[0]));
			Rect markRect;
			float[] temInfo;
			// 获取最高温
			if (!frameSaved) {
				temInfo = null;
				Rect srcRect = rects[0];
				markRect = srcRect;

				try {
					if (deviceType == 11
							|| (deviceType == 7 || deviceType == 2) && !isModule16
							|| isExtendedModel()) {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom, 1);
					} else if (isModule16 || deviceType == 24 || deviceType == 21) {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom, 0);
					} else {
						temInfo = Tools2.getRectHighestTem(temData, srcRect.left, srcRect.right, srcRect.top, srcRect.bottom);
					}

					if (deviceType == 8 || deviceType == 10) {
						markRect = new Rect(srcRect.left * 18, (srcRect.top - 8) * 18, srcRect.right * 18, (srcRect.bottom - 8) * 18);
						temInfo[1] = temInfo[1] * 18.0F;
						temInfo[2] = (temInfo[2] - 8) * 18.0F;
					} else {
						markRect = new Rect(srcRect.left * 9, srcRect.top * 9, srcRect.right * 9, srcRect.bottom * 9);
						temInfo[1] = temInfo[1] * 9.0F;
						temInfo[2] = temInfo[2] * 9.0F;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				temInfo = null;
				markRect = null;
			}

			//插值计算
			float[][] interpolatedTem = null;
			if (!frameSaved) {
				if (deviceType == 9 || deviceType == 4) {
					interpolatedTem = BicubicInterpolator.bicubicInterpolate(temData, 3, 32, 24);
				} else if (deviceType == 8 || deviceType == 10) {
					float[][] croppedTem = new float[12][16];

					for (int row = 0; row < 12; ++row) {
						int srcCol = 8;
						for (int col = 0; col < 16; ++col) {
							croppedTem[row][col] = temData[row][srcCol];
							++srcCol;
						}
					}
					interpolatedTem = BicubicInterpolator.bicubicInterpolate(croppedTem, 6, 16, 12);
				}
			}

			if (frameSaved) {
				interpolatedTem = temData;
			}
			if (interpolatedTem != null)
				Log.d("chazhi", "temData[" + temData.length + "][" + temData[0].length + "] >> newData[" + interpolatedTem.length + "][" + interpolatedTem[0].length + "]");
			else
				Log.d("chazhi", "newData == null");
			if (interpolatedTem == null)
				interpolatedTem = temData;

			int rows = interpolatedTem.length;    //结果图像的行数，即输入数组的行数
			int cols = interpolatedTem[0].length; //结果图像的列数，即输入数组每一行的长度

			bitmap = Bitmap.createBitmap(cols, rows, Bitmap.Config.RGB_565);
			int[] pixels = new int[rows * cols];

			float[] percentiles = new float[10];
			int step = sortedTemps.length / 30;

			percentiles[0] = sortedTemps[0];
			percentiles[1] = sortedTemps[1 * step];
			percentiles[2] = sortedTemps[2 * step];

			float maxTem = sortedTemps[sortedTemps.length - 1];
			//保证左右边界合理
			float minTem = sortedTemps[0];
			if (minTem > 20.0F) {
				minTem = 20.0F;
			}
			if (maxTem < 31.0F) {
				maxTem = 31.0F;
			}
			maxTem += 1.0F;

			// linear map of the fourth power of the temperature onto 0..255
			float minTemPow4 = minTem * minTem * minTem * minTem;
			float a = 255.0F / (maxTem * maxTem * maxTem * maxTem - minTemPow4);
			float b = 0.0F - minTemPow4 * a;
			float[] coeffs = new float[]{a, b};
			Log.d("chazhi", "minTem[" + minTem + "] maxTem[" + maxTem + "] a[" + a + "] b[" + b + "]");

			for (int row = 0; row < rows; ++row) {
				for (int col = 0; col < cols; ++col) {
					float tem = interpolatedTem[row][col];
					int gray = Math.round(coeffs[0] * (tem * tem * tem * tem) + coeffs[1]);
					if (gray < 0) {
						gray = 0;
					} else if (gray > 255) {
						gray = 255;
					}
					pixels[col + row * cols] = ironColors[gray];
				}
			}

			bitmap.setPixels(pixels, 0, interpolatedTem[0].length, 0, 0, interpolatedTem[0].length, interpolatedTem.length);
			if (!frameSaved) {
				bitmap = scaleBitmapTo288(bitmap);
			}

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(-1);
			if (frameSaved) {
				for (int idx = 0; idx < rects.length; ++idx) {
					canvas.drawRect(new Rect(rects[idx].top, rects[idx].left, rects[idx].bottom, rects[idx].right), paint);
				}

			} else if (temInfo != null) {
				canvas.drawRect(new Rect(markRect.top, markRect.left, markRect.bottom, markRect.right), paint);
				paint.setStyle(Paint.Style.FILL);
				int left = (int) temInfo[2] - 2;
				int top = (int) temInfo[1] - 2;
				int right = (int) temInfo[2] + 2;
				int bottom = (int) temInfo[1] + 2;
				if (left < 0) {
					left = 0;
				}
				if (top < 0) {
					top = 0;
				}
				if (right > 288) {
					right = 288;
				}
				if (bottom > 288) {
					bottom = 288;
				}
				canvas.drawRect(new Rect(left, top, right, bottom), paint);
			}
			Log.d("tadd", "createTemBitmapInterpolation totalTime[" + (System.currentTimeMillis() - startTime) + "]");
			return bitmap;
		} else {
			return null;
		}
	}

	private static synchronized Bitmap scaleBitmapTo288(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float) 288 / (float) width, (float) 288 / (float) height);
		return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
	}

	private void ensureSerialOpen() {
		openSerial(0);
	}

	private void openSerial(int baudSet) {
		try {
			if (serialPort == null) {
				int baudRate = this.deviceType != 1 && this.deviceType != 7 && this.deviceType != 3 && !this.altFormat
						&& (this.deviceType == 2 || this.deviceType == 14) ? 921600 : 115200;

				if (baudSet != 0) {
					baudRate = baudSet;
				}

				serialPort = new Serial("TPS980P".equals(this.deviceModel) || "TPS980Q".equals(this.deviceModel) || "TPS950L".equals(this.deviceModel) || "TPS950".equals(this.deviceModel) ? "/dev/ttyUSB7" : ("TPS468".equals(this.deviceModel) ? "/dev/ttyS1" : "/dev/ttyUSB8"), baudRate, 0);
			}

			if (serialOutput == null) {
				serialOutput = serialPort.getOutputStream();
			}

			if (inputStream == null) {
				inputStream = serialPort.getInputStream();
			}

			if (multiportThread == null) {
				multiportThread = new ReceiveThread();
				multiportThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeSerial() {
		try {
			if (multiportThread != null) {
				multiportThread.interrupt();
				multiportThread = null;
			}

			if (serialOutput != null) {
				serialOutput.close();
				serialOutput = null;
			}

			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}

			if (serialPort != null) {
				serialPort.close();
				serialPort = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendCommand(byte[] cmd, int cmdType) {
		try {
			if (serialOutput != null) {
				byte[] payload = cmd;
				if (cmdType == 1) {
					if (deviceType == 1) {
						payload = CMD_DAT;
					} else if (deviceType != 2 && deviceType != 7) {
						if (deviceType == 3) {
							payload = CMD_FE_04;
						} else if (deviceType == 11) {
							payload = CMD_F0_4F;
						} else if (deviceType == 13) {
							payload = CMD_A5_35;
						} else if (altFormat) {
							payload = CMD_FE_04;
						}
					} else {
						payload = CMD_EE_E1;
					}
				} else if (cmdType == 3) {
					payload = CMD_AMT;
				} else if (cmdType == 4) {
					payload = CMD_FE_05;
				} else if (cmdType == 11) {
					payload = CMD_FE_08;
				}

				rawData = null;
				if (deviceType == 14) {
					command = 15;
				} else {
					command = cmdType;
				}

				frameReady = false;
				if (rs485Enabled) {
					setRs485StatusJNI(1);
				}

				if (deviceType != 14) {
					serialOutput.write(payload);
				}

				if (rs485Enabled) {
					sleepMs(1);
					setRs485StatusJNI(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void sleepMs(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean setFactor2(int type, float factor) {
		byte[] frame;
		if (factor != 0.0F) {
			if (type == 5) {
				String hex = Integer.toHexString((int) (1000.0F * factor));
				if (hex.length() == 3) {
					String padded = "0" + hex;
					// value is sent low byte first
					byte[] valueBytes = Tools2.toBytes(padded.substring(2, 4) + padded.substring(0, 2));
					String checksum = Integer.toHexString(Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[0]}), 16).intValue() + 23
							+ Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[1]}), 16).intValue());
					frame = new byte[]{-2, -2, -2, -120, 4, 0, 16, 3, valueBytes[0], valueBytes[1],
							Tools2.toBytes(checksum.substring(checksum.length() - 2, checksum.length()))[0]};
					Log.d("tagg", "setFactor melexis/tp send[" + Tools2.toHexString(frame) + "]");
				} else {
					frame = null;
				}
			} else if (type == 7) {
				byte[] floatBytes = Tools2.toBytes(Tools2.floatToHex(factor));
				frame = new byte[]{-18, -78, 85, -86, floatBytes[0], floatBytes[1], floatBytes[2], floatBytes[3], -1, -4, -3, -1};
				Log.d("tagg", "setFactor millerfair send[" + Tools2.toHexString(frame) + "]");
			} else {
				frame = null;
			}
		} else if (type == 6) {
			frame = CMD_FE_03;
		} else if (type == 8) {
			frame = CMD_EE_B5;
		} else {
			frame = null;
		}

		openSerial(0);
		sendCommand(frame, type);
		long startTime = System.currentTimeMillis();

		// wait up to 200 ms for the reply
		while (System.currentTimeMillis() - startTime < 200L && !this.frameReady) {
		}
		this.closeSerial();
		sleepMs(20);
		if (frameReady) {
			Log.d("tagg", "factor_serial receive[" + Tools2.toHexString(rawData) + "]");
			return true;
		}
		return false;
	}

	private int findDeviceType(Context context) {
		int type;
		this.context = context;
		UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

		for (UsbDevice device : manager.getDeviceList().values()) {
			int productId = device.getProductId();
			int vendorId = device.getVendorId();
			if (productId == 22368 && vendorId == 1155) {
				altModeL = true;
				type = 1;
				return type;
			}

			if (productId == 22369 && vendorId == 1155) {
				type = 2;
				altModeL = true;
				return type;
			}

			if (productId == 22370 && vendorId == 1155) {
				type = 3;
				altModeL = true;
				return type;
			}

			if (productId == 21778 && vendorId == 6790) {
				type = 4;
				return type;
			}

			if (productId == 22371 && vendorId == 1155) {
				type = 5;
				altModeL = true;
				return type;
			}

			if (productId == 22374 && vendorId == 1155 || productId == 656 && vendorId == 10473) {
				if (productId == 656 && vendorId == 10473) {
					this.extraCorrection = true;
				}

				type = 6;
				altLayoutA = true;
				return type;
			}

			if (productId == 22376 && vendorId == 1155) {
				type = 7;
				altLayoutA = true;
				return type;
			}

			if (productId == 22384 && vendorId == 1155) {
				type = 8;
				altLayoutA = true;
				return type;
			}

			if (productId == 42144 && vendorId == 1317) {
				type = "MobIR Plus".equals(device.getProductName()) ? 10 : 9;
				return type;
			}

			if (productId == 22390 && vendorId == 1155) {
				type = 11;
				altLayoutA = true;
				return type;
			}
		}

		type = -1;
		return type;
	}

	private void requestUsbPermission(Context context) {
		try {
			this.context = context;
			this.usbDevice = null;
			this.usbManager = null;
			//插哪根线&权限申请
			if (usbDevice == null) {
				PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
				this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);

				for (UsbDevice device : this.usbManager.getDeviceList().values()) {
					int productId = device.getProductId();
					int vendorId = device.getVendorId();
					if (productId == 22368 && vendorId == 1155 || productId == 22369 && vendorId == 1155
							|| productId == 22370 && vendorId == 1155 || productId == 22371 && vendorId == 1155
							|| productId == 22374 && vendorId == 1155 || productId == 656 && vendorId == 10473
							|| productId == 22376 && vendorId == 1155 || productId == 22384 && vendorId == 1155
							|| productId == 22390 && vendorId == 1155) {
						this.usbDevice = device;
						this.needsReset = false;
						if (!this.usbManager.hasPermission(device)) {
							this.usbManager.requestPermission(device, permissionIntent);
							continue;
						}
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean clearFactor(int type) {
		return sendCommandUsb(type, 0.0F);
	}

    private boolean sendCommandUsb(int cmdType, float value) {
        if (needsReset) {
            requestUsbPermission(this.context);
        }
        boolean result = false;
        frameReady = false;
        rawData = null;
        if ("true".equals(getProperty("persist.telpo.temupdating", "false"))) {
            Log.d("UpdateService", "updating firmware , sendCommandUSB return false");
            return false;
        }
        boolean success;
        try {
            success = true;
            byte[] cmd;
            if (cmdType == 1) {
                cmd = CMD_FE_04;
            } else if (cmdType == 4) {
                cmd = CMD_FE_05;
            } else if (cmdType == 19) {
                String enableFlag = "00";
                String valueHex;
                if (value != 0.0F) {
                    enableFlag = "01";
                    valueHex = Integer.toHexString((int) value);
                    if (valueHex.length() < 2) {
                        valueHex = "0" + valueHex;
                    }
                } else {
                    valueHex = "00";
                }
                byte[] frame = Tools2.toBytes("FEFEFE880300100B" + enableFlag + valueHex);
                // checksum is the byte sum from index 4 on
                byte checksum = 0;
                for (int idx = 4; idx < frame.length; idx++) {
                    checksum += frame[idx];
                }
                cmd = Tools2.merge(frame, new byte[]{checksum});
            } else if (cmdType == 5) {
                String hex;
                for (hex = Integer.toHexString((int) (value * 1000.0F)); hex.length() < 4; hex = "0" + hex) {}
                // little-endian value bytes
                byte[] valueBytes = Tools2.toBytes(hex.substring(2, 4) + hex.substring(0, 2));
                String sumHex = Integer.toHexString(Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[0]}), 16).intValue()
                        + 23 + Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[1]}), 16).intValue());
                cmd = new byte[]{-2, -2, -2, -120, 4, 0, 16, 3, valueBytes[0], valueBytes[1],
                        Tools2.toBytes(sumHex.substring(sumHex.length() - 2, sumHex.length()))[0]};
            } else if (cmdType == 6) {
                cmd = CMD_FE_03;
            } else if (cmdType == 11) {
                cmd = CMD_FE_08;
            } else if (cmdType == 18) {
                cmd = CMD_FE_09;
            } else {
                cmd = null;
            }
            Log.d("tauu", "send cmd[" + Tools2.toHexString(cmd) + "]");
            int interfaceCount = usbDevice.getInterfaceCount();
            Log.d("tauu", "usbInterfaceCount[" + interfaceCount + "]");
            UsbInterface usbInterface;
            if (interfaceCount > 0) {
                usbInterface = usbDevice.getInterface(0);
                int endpointCount = usbInterface.getEndpointCount();
                Log.d("tauu", "usbInterfaceCount[" + interfaceCount + "]");
                if (endpointCount < 2) {
                    Log.d("tauu", "interfaceNum < 2");
                    if (deviceType == 4 || deviceType == 9) {
                        Log.d("tauu",
                                "interfaceNum < 2 && (modelType == MELEXIS90640_WIDE_USB || modelType == MELEXIS90640_NARROW_USB) , restartModule");
                        if (SystemClock.elapsedRealtime() > 20000L) {
                            restartModule();
                            byte newModelType = samePidVidGetModuleType();
                            Log.d("tauu", "newModelType[" + (int) newModelType + "]");
                            if (newModelType != 1 && newModelType == 2) {
                                deviceType = 9;
                            } else {
                                deviceType = 4;
                            }
                            requestUsbPermission(this.context);
                        }
                    }
                }
            } else {
                Log.d("tauu", "usbInterfaceCount[" + interfaceCount + "] !>0 , restart");
                if (SystemClock.elapsedRealtime() > 20000L) {
                    restartModule();
                    byte newModelType = samePidVidGetModuleType();
                    Log.d("tauu", "newModelType[" + (int) newModelType + "]");
                    if (newModelType != 1 && newModelType == 2) {
                        deviceType = 9;
                    } else {
                        deviceType = 4;
                    }
                    requestUsbPermission(this.context);
                }
                usbInterface = null;
            }
            UsbEndpoint inEndpoint = usbInterface.getEndpoint(0);
            UsbEndpoint outEndpoint = usbInterface.getEndpoint(1);
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                connection.claimInterface(usbInterface, true);
                connection.bulkTransfer(outEndpoint, cmd, cmd.length, 1000);
                byte[] buffer;
                if (frameSaved && cmdType == 1) {
                    buffer = new byte[12288];
                } else {
                    buffer = new byte[2560];
                }
                long currentTimeMillis = System.currentTimeMillis();
                int timeout = cmdType != 1 ? 500 : 1500;
                int received = connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
                Log.d("tadd", "usb receiveTime >> [" + (System.currentTimeMillis() - currentTimeMillis) + "]");
                Log.d("tauu", "receive data ret[" + received + "]");
                connection.close();
                byte[] response;
                if (received > 0) {
                    response = Arrays.copyOfRange(buffer, 0, received);
                    if (!frameSaved && "true".equals(getProperty("persist.telpo.showtemusblog", ""))) {
                        // log the response in chunks of 1024 bytes
                        int start;
                        int end;
                        for (start = 0; received - start > 1024; start = end) {
                            end = start + 1024;
                            Log.d("tauu", "usb receive[" + Tools2.toHexString(Arrays.copyOfRange(response, start, end)) + "]");
                        }
                        Log.d("tauu",
                                "usb receive[" + Tools2.toHexString(Arrays.copyOfRange(response, start, received)) + "]");
                    }
                } else {
                    response = null;
                }
                if (cmdType == 1) {
                    if (deviceType == 12) {
                        if (response != null && response.length == 11) {
                            rawData = response;
                            frameReady = true;
                            return success;
                        }
                    } else if (altLayoutA) {
                        if (frameSaved) {
                            if (response != null && response.length == 10251 && response[0] == -2) {
                                Log.d("tapp", "[10250]" + (int) response[10250]);
                                if (response[10250] != lastFrameIndex) {
                                    lastFrameIndex = response[10250];
                                    rawData = response;
                                    frameReady = true;
                                    return success;
                                }
                            }
                        } else if (deviceType == 26) {
                            if (response != null && response.length == 523 && response[0] == -2) {
                                Log.d("tauuu", "[522]" + (int) response[522]);
                                if (response[522] != lastFrameIndex) {
                                    lastFrameIndex = response[522];
                                    rawData = response;
                                    frameReady = true;
                                    return success;
                                }
                            }
                        } else if (response != null && response.length == 2059 && response[0] == -2) {
                            Log.d("tauuu", "[2058]" + (int) response[2058]);
                            if (response[2058] != lastFrameIndex && response[2058] != 0) {
                                lastFrameIndex = response[2058];
                                rawData = response;
                                frameReady = true;
                                return success;
                            }
                        }
                    } else if (response != null && response.length == 1545
                            && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE") || response != null
                            && response.length == 137 && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE") || cropHalfHeight
                            && response != null && response.length == 393
                            && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE")) {
                        rawData = response;
                        frameReady = true;
                        return success;
                    }
                } else if (cmdType == 19) {
                    if (response != null) {
                        return success;
                    }
                } else if (cmdType == 4) {
                    if (response != null && response.length == 11 && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE")) {
                        rawData = response;
                        frameReady = true;
                        return success;
                    }
                } else if (cmdType == 5) {
                    if (response != null && response.length > 8
                            && "FEFEFE880300100300".equals(Tools2.toHexString(Arrays.copyOfRange(response, 0, 9)))) {
                        rawData = response;
                        frameReady = true;
                        return success;
                    }
                } else if (cmdType != 6 && cmdType != 11) {
                    if (cmdType == 18 && response != null && (response.length == 17 && response[16] != 0 || response.length == 19)) {
                        rawData = response;
                        frameReady = true;
                        result = true;
                    }
                } else if (response != null && response.length == 11) {
                    rawData = response;
                    frameReady = true;
                    return success;
                }
            }
            success = result;
        } catch (Exception e) {
            e.printStackTrace();
            needsReset = true;
            success = false;
        }
        return success;
    }

    private boolean checkMillerfairVersion() {
        openSerial(0);
        for (int count = 0; count < 3; count++) {
            Log.d("tagg", "check_millerfair_version count[" + count + "]");
            try {
                if (serialOutput != null) {
                    rawData = null;
                    command = 16;
                    frameReady = false;
                    // Each attempt clears frameReady before writing; the loop stops at the
                    // first attempt that gets a reply.
                    serialOutput.write(new byte[]{-18, -80, -1, -4, -3, -1});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 50L) {
                sleepMs(10);
                if (frameReady) {
                    break;
                }
            }
            if (frameReady) {
                break;
            }
        }
        closeSerial();
        return frameReady;
    }

    private boolean checkMillerfair() {
        boolean versionReceived = checkMillerfairVersion();
        boolean detected = true;
        if (versionReceived) {
            if (rawData[2] == 1) {
                isModule16 = true;
                return detected;
            }
        } else {
            String rKvendorCompensate = getRKvendorCompensate(18);
            if (rKvendorCompensate != null) {
                int millerfairModel = 15;
                try {
                    millerfairModel = Integer.valueOf(rKvendorCompensate);
                    Log.d("tagg", "millerfairModel[" + millerfairModel + "]");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (millerfairModel == 16) {
                    isModule16 = true;
                    return detected;
                }
            }
        }
        return false;
    }

    private float readSerialAmbient() {
        openSerial(115200);
        sendCommand(CMD_FE_05, 4);
        long currentTimeMillis = System.currentTimeMillis();
        while (System.currentTimeMillis() - currentTimeMillis < 200L) {
            sleepMs(20);
            if (frameReady) {
                break;
            }
        }
        closeSerial();
        sleepMs(20);
        if (frameReady) {
            return parseAmbientTemp(rawData);
        }
        return -1.0F;
    }

    private boolean checkMilefei(int baudRate) {
        openSerial(baudRate);
        for (int count = 0; count < 3; count++) {
            Log.d("tagg", "check_MILEFEI " + baudRate + "count[" + count + "]");
            try {
                if (serialOutput != null) {
                    rawData = null;
                    command = 13;
                    frameReady = false;
                    serialOutput.write(CMD_EE_B3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 50L) {
                sleepMs(10);
                if (frameReady) {
                    break;
                }
            }
            if (frameReady) {
                break;
            }
        }
        closeSerial();
        return frameReady;
    }

    private boolean checkYanqi() {
        openSerial(115200);
        boolean detected = false;
        for (int count = 0; count < 3; count++) {
            Log.d("tagg", "check_YANQI count[" + count + "]");
            try {
                if (serialOutput != null) {
                    rawData = null;
                    command = 10;
                    frameReady = false;
                    serialOutput.write(CMD_F0_01);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 50L) {
                sleepMs(5);
                if (frameReady) {
                    break;
                }
            }
            if (frameReady) {
                detected = true;
                break;
            }
        }
        closeSerial();
        return detected;
    }

    private boolean checkFactorModule() {
        openSerial(115200);
        boolean detected = true;
        altFormat = true;
        int count = 0;
        while (true) {
            if (count >= 3) {
                detected = false;
                break;
            }
            try {
                if (getFactor() != null) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            count++;
        }
        closeSerial();
        altFormat = detected;
        return altFormat;
    }

    public int getFirmwareVersion() {
        if (deviceType == 24) {
            return getMelexis_Telpo_Serial_Version();
        }
        return getMelexis_Telpo_Usb_Version();
    }

    public int getMelexis_Telpo_Usb_Version() {
        boolean isEnabled = enabled;
        int version = 0;
        if (!isEnabled) {
            return 0;
        }
        sendCommandUsb(11, 0.0F);
        byte[] data = rawData;
        if (data != null) {
            String hex = Tools2.toHexString(Arrays.copyOfRange(data, 8, 10));
            version = Integer.valueOf(hex.substring(2, 4), 16).intValue() * 100
                    + Integer.valueOf(hex.substring(0, 2), 16).intValue();
        }
        return version;
    }

    public int getMelexis_Telpo_Serial_Version() {
        boolean isEnabled = enabled;
        int version = 0;
        if (!isEnabled) {
            return 0;
        }
        Log.d("tamm", "getMelexis_Telpo_Serial_Version start");
        long currentTimeMillis = System.currentTimeMillis();
        // wait up to 2 s for a running serial read to finish
        while (this.busy && System.currentTimeMillis() - currentTimeMillis < 2000L) {}
        Log.d("tamm", "getMelexis_Telpo_Serial_Version after wait");
        this.busy = false;
        measuring = true;
        if (deviceType == 24) {
            openSerial(0);
            sendCommand(CMD_FE_08, 11);
            long startMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - startMillis < 200L && !frameReady) {}
            closeSerial();
            sleepMs(20);
        }
        measuring = false;
        if (frameReady) {
            byte[] data = rawData;
            if (data != null && data.length == 11) {
                String hex = Tools2.toHexString(Arrays.copyOfRange(data, 8, 10));
                version = Integer.valueOf(hex.substring(2, 4), 16).intValue() * 100
                        + Integer.valueOf(hex.substring(0, 2), 16).intValue();
            }
        }
        return version;
    }

    public boolean setMelexis_Telpo_USB_ModelType(int i) {
        boolean updating = "true".equals(getProperty("persist.telpo.temupdating", "false"));
        boolean result = false;
        if (updating) {
            Log.d("UpdateService", "updating firmware , setMelexis_Telpo_USB_ModelType return false");
            return false;
        }
        if (!enabled) {
            return false;
        }
        requestUsbPermission(this.context);
        byte[] cmd = {-2, -2, -2, -120, 3, 0, 16, 7, (byte) i, (byte) (i + 26)};
        Log.d("tauu", "setMailaixinUSBModelType cmd[" + Tools2.toHexString(cmd) + "]");
        byte[] response = null;
        try {
            UsbInterface usbInterface = usbDevice.getInterface(0);
            UsbEndpoint inEndpoint = usbInterface.getEndpoint(0);
            UsbEndpoint outEndpoint = usbInterface.getEndpoint(1);
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                connection.claimInterface(usbInterface, true);
                connection.bulkTransfer(outEndpoint, cmd, 10, 1000);
                byte[] buffer = new byte[64];
                System.currentTimeMillis();
                int received = connection.bulkTransfer(inEndpoint, buffer, 64, 300);
                connection.close();
                if (received > 0) {
                    response = Arrays.copyOfRange(buffer, 0, received);
                }
                Log.d("tauu",
                        "setMelexis_Telpo_USB_ModelType ret[" + received + "] usb receive["
                        + Tools2.toHexString(response) + "]");
                if (response != null && "FEFEFE88030010070085".equals(Tools2.toHexString(response))) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private byte samePidVidGetModuleType() {
        if ("true".equals(getProperty("persist.telpo.temupdating", "false"))) {
            Log.d("UpdateService", "updating firmware , samePIDVIDgetModuleType return 0x00");
            return 0;
        }
        if (!enabled) {
            return 0;
        }
        requestUsbPermission(this.context);
        byte[] cmd = ThermalImageUtil2.CMD_FE_07;
        byte[] response = null;
        byte moduleType;
        try {
            UsbInterface usbInterface = usbDevice.getInterface(0);
            UsbEndpoint inEndpoint = usbInterface.getEndpoint(0);
            UsbEndpoint outEndpoint = usbInterface.getEndpoint(1);
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                connection.claimInterface(usbInterface, true);
                connection.bulkTransfer(outEndpoint, cmd, cmd.length, 1000);
                byte[] buffer = new byte[64];
                int received = connection.bulkTransfer(inEndpoint, buffer, 64, 300);
                connection.close();
                if (received > 0) {
                    response = Arrays.copyOfRange(buffer, 0, received);
                }
                Log.d("tauu",
                        "samePIDVIDgetModuleType ret[" + received + "] usb receive[" + Tools2.toHexString(response) + "]");
                if (response != null && response.length == 10) {
                    moduleType = response[8];
                } else {
                    moduleType = 0;
                }
            } else {
                moduleType = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            moduleType = 0;
        }
        Log.d("tauu", "samePIDVIDgetModuleType type[" + Tools2.toHexString(new byte[]{moduleType}) + "]");
        return moduleType;
    }

    private byte getTelpoHeimannSerialType() {
        openSerial(115200);
        byte moduleType = 0;
        for (int count = 0; count < 3; count++) {
            Log.d("tagg", "getTelpoHeimannSerialType count[" + count + "]");
            try {
                if (serialOutput != null) {
                    rawData = null;
                    command = 17;
                    frameReady = false;
                    serialOutput.write(CMD_FE_07);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 50L) {
                sleepMs(5);
                if (frameReady) {
                    break;
                }
            }
            if (frameReady) {
                break;
            }
        }
        closeSerial();
        if (frameReady) {
            byte[] data = rawData;
            if (data != null && data.length == 10) {
                moduleType = data[8];
            }
        }
        return moduleType;
    }

    public Map<String, String> getDistanceInfo() throws Exception {
        Map<String, String> map = new HashMap<>();
        if (!enabled) {
            return map;
        }
        try {
            boolean serialDistance = this.distanceMode;
            String yes = "1";
            if (serialDistance) {
                int distance = Integer.valueOf(distanceFields[0], 16);
                // restart the serial port when the distance has not changed for 20 reads
                if (lastDistance != distance) {
                    lastDistance = distance;
                    sameCount = 0;
                } else {
                    sameCount++;
                }
                if (sameCount >= 20) {
                    Log.d("tapp", "restartDistanceSerial >>>");
                    sameCount = 0;
                    closeDistanceSerial();
                    try {
                        if (serialPort == null) {
                            serialPort = new Serial("/dev/ttyS0", 4800, 0);
                        }
                        if (serialOutput == null) {
                            serialOutput = serialPort.getOutputStream();
                        }
                        if (inputStream == null) {
                            inputStream = serialPort.getInputStream();
                        }
                        if (frameReaderThread == null) {
                            frameReaderThread = new FrameReaderThread();
                            frameReaderThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("distance", String.valueOf(distance));
                map.put("hasPeople", Integer.valueOf(distanceFields[1], 16).intValue() != 1 ? "0" : yes);
            } else {
                if (!sendCommandUsb(18, 0.0F)) {
                    return null;
                }
                Log.d("tapp", "distance[" + Tools2.toHexString(rawData) + "]");
                byte[] distanceBytes = Arrays.copyOfRange(rawData, 8, 10);
                map.put("hasPeople", rawData[11] != 1 ? "0" : yes);
                if (rawData.length == 19) {
                    map.put("distance", "" + Integer.valueOf(Tools2.toHexString(distanceBytes), 16));
                } else if (rawData.length == 17) {
                    try {
                        map.put("distance", "" + Integer.valueOf(Tools2.toHexString(distanceBytes), 16));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private void closeDistanceSerial() {
        try {
            if (frameReaderThread != null) {
                frameReaderThread.interrupt();
                frameReaderThread = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private float readAmbientTemperature() {
        int type = this.deviceType;
        float ambient;
        if (type == 1) {
            ambient = captureTemperature();
        } else if (type == 3) {
            ambient = readSerialAmbient();
        } else if (altModeL) {
            sendCommandUsb(4, 0.0F);
            ambient = parseAmbientTemp(rawData);
        } else {
            ambient = -1.0F;
        }
        return ambient;
    }

    // returns {sample count, interval in ms} for the current device type
    private int[] getSampleParams(boolean measuring) {
        int[] params = {7, 300};
        int type = this.deviceType;
        if (type != 3 && !altModeL) {
            if (type != 11 && type != 7 && type != 2 && type != 13) {
                if (type == 1 && !measuring) {
                    params[1] = 50;
                } else {
                    int currentType = this.deviceType;
                    if (currentType == 14) {
                        params[0] = 1;
                        params[1] = 2000;
                    } else if (currentType == 17) {
                        params[0] = 1;
                        params[1] = 200;
                    } else if (altFormat || altLayoutA) {
                        params[0] = 5;
                        params[1] = 1100;
                    }
                }
            } else {
                params[0] = 3;
                if (rs485Enabled) {
                    params[1] = 260;
                } else {
                    params[1] = 300;
                }
            }
        } else if (this.deviceType != 12) {
            params[0] = 1;
            params[1] = 1100;
        }
        return params;
    }

    public float[] getDataAndBitmapForTest(boolean needBmp, HotImageCallback2 callback) throws Exception {
        int hotAreaCount = getSampleParams(needBmp)[0];
        int sleepTime = getSampleParams(needBmp)[1];
        long begin = 0;
        int thermalFrameSuccess = 0;
        float upperLimitTemp = 0.0f;
        float validTemp = 0.0f;
        int thermalSuccessCount = 0;

        Log.d("tamm", "getDataAndBitmapForTest start");
        long startMs = System.currentTimeMillis();
        while (busy && System.currentTimeMillis() - startMs < 2000) {
        }
        Log.d("tamm", "getDataAndBitmapForTest after wait [" + (System.currentTimeMillis() - startMs) + "]");
        busy = false;
        measuring = true;
        float ambientTemp = readAmbientTemperature();
        if (isSimpleCaptureMode()) {
            openSerial(0);
        }
        float[] highestTempArray = new float[hotAreaCount];

        for (int counter = 0; counter < hotAreaCount; counter++) {
            if (isSimpleCaptureMode()) {
                if (deviceType == 1 && !needBmp) {
                    sendCommand(CMD_TMP, 14);
                } else {
                    sendCommand(commandBuffer, 1);
                }
                begin = System.currentTimeMillis();
                while (System.currentTimeMillis() - begin < sleepTime) {
                    sleepMs(20);
                    if (frameReady) {
                        break;
                    }
                }

                if (counter != hotAreaCount - 1) {
                    if (deviceType == 2) {
                        if (System.currentTimeMillis() - begin < 100) {
                            sleepMs(150);
                        }
                    } else if (deviceType == 1 && !needBmp) {
                        sleepMs(160);
                    }
                }
                if (rs485Enabled) {
                    setRs485StatusJNI(1);
                    byte[] bArr = rawData;
                    if (bArr != null && bArr.length >= 2055 && bArr[0] == (byte) 0xE1) {
                        frameReady = true;
                    } else if (bArr != null && rawData.length > 2000) {
                        // pad a short frame at the front up to the full frame length
                        if (rawData.length < 2055) {
                            int addLen = 2055 - rawData.length;
                            byte[] padding = new byte[addLen];
                            for (int x = 0; x < padding.length; x++) {
                                padding[x] = (byte) 0x0B;
                            }
                            rawData = Tools2.merge(padding, rawData);
                        }
                        frameReady = true;
                    }
                }
            } else if (altModeL || altLayoutA) {
                sendCommandUsb(1, 0);
                if (counter != hotAreaCount - 1) {
                    if (deviceType == 12 || deviceType == 18 || altLayoutA) {
                        sleepMs(350);
                    }
                }
            } else {
                if (deviceType == 5) { // read frame over IIC
                    readIicFrame(5);
                } else if (deviceType == 6) { // read frame over IIC
                    readIicFrame(6);
                } else if (deviceType == 17) { // request frame over USB and wait for the callback
                    sendUsbCommand();
                    begin = System.currentTimeMillis();
                    while (System.currentTimeMillis() - begin < sleepTime) {
                        sleepMs(50);
                        if (frameReady) {
                            break;
                        }
                    }
                    if (counter != hotAreaCount - 1) {
                        sleepMs(1000);
                    }

                }
            }

            if (frameReady) {
                float[][] thermalData = null;
                if (deviceType == 1 && !needBmp) {
                    thermalData = decodeFrame(rawData, 14);
                } else {
                    if (isRefreshModel() && !frameProcessed) {
                        loadVendorCompensate();
                        if (!frameProcessed) {
                            throw new Exception(Tools2.getErrorJsonString("3", "get vendor fail , get tem fail , please get again", "0"));
                        }
                    }
                    thermalData = decodeFrame(rawData, -1);
                }
                if (isSpecialModel()) {
                    float tmpValue = parseAmbientTemp(rawData);
                    if (tmpValue > 0) {
                        thermalFrameSuccess++;
                        upperLimitTemp += tmpValue;
                    }
                }

                if (deviceType == 12 || (deviceType == 1 && !needBmp)) {
                    validTemp = thermalData[0][0];
                } else if (altLayoutA) {
                    if (deviceType == 24 || deviceType == 21 || deviceType == 30) {
                        validTemp = Tools2.getRectHighestTem(thermalData, thermalData.length)[0];
                    } else {
                        validTemp = Tools2.getMaxAvg(thermalData, 0, 0, 32, 32);
                    }
                } else {
                    validTemp = Tools2.getRectHighestTem(thermalData, thermalData.length)[0];
                }
                highestTempArray[counter] = validTemp;
                if (deviceType != 12 && !(deviceType == 1 && !needBmp)) {
                    Log.d("tagg", "bitmap callback");
                    if (callback != null) {
                        callback.thermalImage(thermalData);
                    }
                }


                thermalSuccessCount++;
            }

        }
        if (isSimpleCaptureMode()) {
            closeSerial();
        }
        measuring = false;
        Log.d("tatt", "validDataCount[" + thermalSuccessCount + "]");
        int judgeValidCount = 4;
        if ((deviceType == 3)
                || (altModeL && deviceType != 12)
                || (deviceType == 11)
                || (deviceType == 7)
                || (deviceType == 2)
                || (deviceType == 13)
                || (deviceType == 14)
                || (deviceType == 17)
                || (altLayoutA)
                || (altFormat)) {
            judgeValidCount = 1;
        }
        if (thermalSuccessCount < judgeValidCount) {
            if (deviceType == 26) {
                Log.d("tatt", "tp33 validDataCount < judgeValidCount , restart module");
                restartModule();
            }
            throw new Exception("not enough validData , please get again");
        }

        if (isSpecialModel()) {
            if (thermalFrameSuccess <= 0) {
                throw new Exception("get amt fail , please get tem again");
            }
            // get amt
            upperLimitTemp = (float) Tools2.div(upperLimitTemp, thermalFrameSuccess, 1);
            upperLimitTemp = Tools2.scaleFloat(upperLimitTemp);
            ambientTemp = upperLimitTemp;

            Log.d("tatt", "getDataAndBitmapForTest >> AMT[" + ambientTemp + "]");
        }
        int rectMode = 0;
        if ((!altModeL || 12 == deviceType || 18 == deviceType)
                && 3 != deviceType
                && 14 != deviceType
                && 17 != deviceType
                && !altLayoutA
                && !altFormat
        ) {
            rectMode = 2;
            if (11 == deviceType ||
                    7 == deviceType ||
                    13 == deviceType
                    || 18 == deviceType) {
                rectMode = 1;
            }
        }

        float highestTem = 0.0f;
        if (deviceType == 1 && !needBmp) {
            // drop the lowest and the highest value, then average the rest
            int minPos = Tools2.GetMinAndMax(highestTempArray)[0];
            int maxPos = Tools2.GetMinAndMax(highestTempArray)[1];
            highestTempArray[minPos] = 0.0f;
            highestTempArray[maxPos] = 0.0f;

            float average = 0.0f;
            int validCount = 0;
            for (int i = 0; i < hotAreaCount; i++) {
                if (highestTempArray[i] > 0.0f) {
                    average += (float) highestTempArray[i];
                    validCount++;
                }
            }
            if (validCount > 0) {
                average = (float) Tools2.div(average, validCount, 1);
                highestTem = Tools2.scaleFloat(average);
            }
        } else if (altFormat || altLayoutA) {
            float[] copy = new float[hotAreaCount];
            for (int i = 0; i < hotAreaCount; i++) {
                copy[i] = highestTempArray[i];
            }
            Arrays.sort(copy);
            if (deviceType == 24 || deviceType == 21) {
                highestTem = copy[2];
            } else {
                highestTem = copy[3];
            }
        } else {
            highestTem = highestTempArray[Tools2.GetMinAndMax(highestTempArray, rectMode)[0]];
        }
        Log.d("tagg", "temNoCorrectMaxWholeTem[" + highestTem + "]");
        if (highestTem <= 0.0f) {
            throw new Exception("get tem fail , please get again");
        }

        float[] results = new float[]{Tools2.scaleFloat(ambientTemp), Tools2.scaleFloat(highestTem)};

        return results;
    }

    private void loadVendorCompensate() {
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) || ("F8".equals(deviceModel) && !f8Enabled)
                || "F10".equals(deviceModel)
                || "D2".equals(deviceModel)
                || "TPS950".equals(deviceModel)) {
            Intent intent = new Intent("com.android.intent.getNv2498");
            context.sendBroadcast(intent);
            Log.d("tabb", "send broadcast");
            float model = getQualcommVendorCompensate("/sdcard/ThermalImage/thermalModel.txt");
            float compensate = getQualcommVendorCompensate("/sdcard/ThermalImage/thermalCompensate.txt");
            if (model != 999 && compensate != 999) {
                int temp = (int) model;
                if (temp == deviceType) {
                    frameProcessed = true;
                    compensateValues = new float[2];
                    compensateValues[0] = model;
                    compensateValues[1] = compensate;
                }
            }
            return;
        }

        if (("TPS967".equals(deviceModel) || "TPS469".equals(deviceModel)) && Build.VERSION.SDK_INT < 23) {
            compensateValues = new float[2];
            frameProcessed = true;
            try {
                String vendorInfo = VendorUtil.readVendorStorage();
                Log.d("tagg", "967 vendorInfo[" + vendorInfo + "]");
                if (vendorInfo != null) {
                    String[] compensateArray = vendorInfo.split("_");
                    if (compensateArray != null && compensateArray.length >= 3) {
                        compensateValues[0] = Integer.valueOf(compensateArray[0]);
                        compensateValues[1] = Float.valueOf(compensateArray[1]);
                        if (compensateValues[0] != deviceType) {
                            frameProcessed = false;
                        }

                        Log.d("tagg", "967 vendorInfo [0]=" + compensateArray[0] + " [1]=" + compensateArray[1] + " [2]=" + compensateArray[2]);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        String vendorModelString = getRKvendorCompensate(18);
        String vendorCompensateString = getRKvendorCompensate(19);
        Log.d("tagg", "vendorModel String[" + vendorModelString + "]");
        Log.d("tagg", "vendorCompensate String[" + vendorCompensateString + "]");
        if (vendorModelString == null || vendorCompensateString == null) {
            return;
        }
        int model = 999;
        float compensate = 999;
        try {
            model = Integer.valueOf(vendorModelString);
            compensate = Float.valueOf(vendorCompensateString);
            if (Math.abs(compensate) > 2) {
                compensate = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model == 999 || compensate == 999) {
            return;
        }
        compensateValues = new float[2];
        compensateValues[0] = model;
        if (deviceType == 11) {
            String vendorCompensateString23 = getRKvendorCompensate(23);
            Log.d("yanqi", "yanqi vendor23[" + vendorCompensateString23 + "]");
            if (vendorCompensateString23 != null && !"0".equals(vendorCompensateString23)) {
                compensateValues[1] = compensate;
                Log.d("yanqi", "yanqi vendor23 != null && !0");
            } else {
                Log.d("yanqi", " == 0");
                compensateValues[1] = compensate + 0.9f;
            }
        } else {
            compensateValues[1] = compensate;
        }
        Log.d("tagg", "vendorCompensateInfo[0]" + compensateValues[0] + " vendorCompensateInfo[1]" + compensateValues[1] + " usingModelType[" + deviceType + "]");
        if ((int) compensateValues[0] == deviceType) {
            frameProcessed = true;
        }
    }

    public String getVendorCompensate(int type) {
        if (("TPS967".equals(deviceModel) || "TPS469".equals(deviceModel)) && Build.VERSION.SDK_INT < 23) {
            return VendorUtil.readVendorStorage();
        }
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) || ("F8".equals(deviceModel) && !f8Enabled)
                || "F10".equals(deviceModel)
                || "D2".equals(deviceModel)
                || "TPS950".equals(deviceModel)) {
            if (compensateValues != null && compensateValues.length > 1) {
                return compensateValues[1] + "";
            } else {
                return null;
            }
        }
        return getRKvendorCompensate(type);
    }

    public String getRKvendorCompensate(int type) {
        if (("TPS967".equals(deviceModel) || "TPS469".equals(deviceModel)) && Build.VERSION.SDK_INT < 23) {
            return VendorUtil.readVendorStorage();
        }
        String info = null;
        for (int i = 0; i < 3; i++) {
            info = ThermalImageUtil2.readModuleCompensate(type);
            if (info != null && !info.equals("null") && !info.equals("NULL") && !info.equals("")) {
                // check char is code 0 - 127
                for (int x = 0; x < info.length(); x++) {
                    char chr = info.charAt(x);
                    if (chr >= 0 && chr <= 127) {
                        continue;
                    } else {
                        info = null;
                        sleepMs(5);
                        break;
                    }
                }
                break;
            } else {
                info = null;
            }
            sleepMs(5);
        }
        if (type == 18 && info == null) {
            info = deviceType + "";
        }
        if (type == 19 && info == null) {
            info = "0";
        }
        return info;
    }


    public float getQualcommVendorCompensate(String source) {
        float value = 999;
        try {
            String string = Tools2.getTemRecord(source);
            if (string != null && !"".equals(string)) {
                value = Float.valueOf(string);

                if (source.equals("/sdcard/ThermalImage/thermalModel.txt")) {
                    Log.d("tabb", "qualcomm thermal model[" + value + "]");
                } else if (source.equals("/sdcard/ThermalImage/thermalCompensate.txt")) {
                    Log.d("tabb", "qualcomm thermal compensate[" + value + "]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String setProperty(String key, String value) {
        String result = value;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("set", String.class, String.class);
            result = (String) (get.invoke(c, key, value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Bitmap createTemBitmap(float[][] thermalData, int mode) {
        if (!this.bitmapEnabled) {
            return null;
        }
        return createTemBitmap(null, thermalData, mode, true);
    }

    public Bitmap createTemBitmap(boolean findHighest, float[][] thermalData, int mode) {
        if (!this.bitmapEnabled) {
            return null;
        }
        return createTemBitmap(null, thermalData, mode, findHighest);
    }

    public Bitmap createTemBitmap(Rect rect, float[][] thermalData, int mode) {
        if (!this.bitmapEnabled) {
            return null;
        }
        return createTemBitmap(rect, thermalData, mode, true);
    }

    public Bitmap createTemBitmap_black(float[][] thermalData) {
        if (!bitmapEnabled) {
            return null;
        }
        int size = 32;
        //准备一个32x32的数组
        float[][] thermal = new float[size][size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                thermal[i][j] = thermalData[i][j];
            }
        }
        float[] deepCopy = new float[size * size];
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                deepCopy[i * size + j] = thermal[i][j];
            }
        }
        //copy 1维数组并且排序
        float[] sortArr = Arrays.copyOf(deepCopy, deepCopy.length);
        Arrays.sort(sortArr);
        float temperature = 0;
        //把1维数组倒序成从大到小
        float[] arr = Tools2.fromMinMaxToMaxMin(sortArr);
        // sum of the 6th to 10th highest values
        for (int i = 5; i < 10; i++) {
            temperature += arr[i];
        }
        //求出整体的平均值
        float avgForTem = Tools2.scaleFloat(Tools2.getAvgInArray(thermalData));
        float desiredValue = (float) Tools2.div(temperature, 5, 1);
        float eps = 4;
        float temperatureThreshold = desiredValue;
        if (desiredValue - avgForTem < 4) {
            temperatureThreshold = Tools2.scaleFloat(desiredValue - eps / 2);
        } else {
            temperatureThreshold = Tools2.scaleFloat(desiredValue - eps);
        }
        // mark cells above the threshold as 1, the rest as 0
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (thermal[i][j] > temperatureThreshold) {
                    thermal[i][j] = 1;
                } else {
                    thermal[i][j] = 0;
                }
            }
        }
        int interval = 10;
        int bmWH = 32 * interval;
        // create bitmap object
        Bitmap bitmap = Bitmap.createBitmap(bmWH, bmWH, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // write a Black point to image
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (thermal[i][j] == 1) {
                    canvas.drawRect(new Rect(j * interval, i * interval, j * interval + interval, i * interval + interval), paint);
                }
            }
        }
        // red row and column labels
        Paint paint2 = new Paint();
        paint2.setColor(Color.RED);
        paint2.setTextSize(8);
        int h = 1;
        for (int i = 0; i < size; i++) {
            canvas.drawText(String.valueOf(i), 0, h * interval / 2 + interval / 2, paint2);
            canvas.drawText(String.valueOf(i), interval * i, 7, paint2);
            h = h + 2;
        }
        // red grid lines
        for (int k0 = interval; k0 < bmWH; k0 += interval) {
            canvas.drawLine(0, k0, bmWH, k0, paint2);
            canvas.drawLine(k0, 0, k0, bmWH, paint2);
        }

        float[] tem = new float[4];
        try {
            tem = Tools2.getBlueRect(thermalData, deviceType, isModule16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int blueLeft = (int) tem[1];
        int blueTop = (int) tem[0];
        int blueRight = (int) tem[3];
        int blueBottom = (int) tem[2];
        paint2.setColor(Color.BLUE);
        paint2.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new Rect(blueLeft * interval, blueTop * interval, blueRight * interval, blueBottom * interval), paint2);

        return bitmap;
    }

    public TemperatureData2 getDataAndBitmap(boolean findHighest, HotImageCallback2 callback) throws Exception {
        return this.getDataAndBitmap2(null, 0, 999, callback);
    }

    public TemperatureData2 getDataAndBitmap(float emissivity, boolean findHighest, HotImageCallback2 callback) throws Exception {
        return this.getDataAndBitmap2(null, emissivity, 999, callback);
    }

    public TemperatureData2 getDataAndBitmap(boolean findHighest, float emissivity, boolean takePhoto, HotImageCallback2 callback) throws Exception {
        return this.getDataAndBitmap2(null, emissivity, 1, callback);
    }

    public TemperatureData2 getDataAndBitmap(float emissivity, int takePhoto, boolean findHighest, HotImageCallback2 callback) throws Exception {
        return this.getDataAndBitmap2(null, emissivity, takePhoto, callback);
    }

    private byte[] readIicFrame(int commandType) {
        frameReady = false;
        rawData = null;
        byte[] fc = new byte[2054];
        long now = System.currentTimeMillis();
        int len = getDataFromIIC(commandType, 500, fc);
        long cost = System.currentTimeMillis() - now;
        Log.d("tadd", "getDataIIC ret[" + len + "] time[" + cost + "]");
        if (commandType == 6 && cost < 200) {
            sleepMs(50);
        }
        if (commandType == 5 && len == 2054) {
            frameReady = true;
            rawData = fc;
            return fc;
        } else if (commandType == 6 && len == 525) {
            sleepMs(100);
            frameReady = true;
            rawData = Arrays.copyOfRange(fc, 0, 525);
            return fc;
        }
        return null;
    }

    private void initMultiPort() {
        if (multiport == null) {
            multiport = new UsbSerialDriver((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "com.wch.multiport.USB_PERMISSION");
            if (2 == multiport.searchDevices()) {
                multiport.close();
            }
            multiport.reading = true;
            multiport.new ReaderThread().start();

            multiport.callback = new UsbSerialDriver.DataCallback() {
                @Override
                public void onDataReceived(byte[] bytes) {
                    rawData = bytes;
                    frameReady = true;
                    Log.d("tagg", "zzUSB read success data: " + MyOperator.bytesToHexString(bytes, bytes.length));
                }

                // 读取失败
                @Override
                public void onReadFailed() {
                    Log.d("tagg", "zzUSB read fail");
                }
            };
        }
    }

    private static void releaseMultiPort() {
        if (multiport != null) {
            multiport.callback = null;
            multiport.readRequested = false;
            multiport.reading = false;
            if (multiport.isConnected()) {
                multiport.close();
            }
            multiport = null;
        }
    }

    private boolean sendUsbCommand() {
        char[] ToChar = new char[2];
        boolean z = false;
        this.frameReady = false;
        try {
            if(multiport == null){
                Log.d("tagg", "zzUSB multiport null , init again");
                initMultiPort();
            }
            if(multiport.detached){
                releaseMultiPort();
                initMultiPort();
                Log.d("tagg", "zzUSB reinit multiport");
            }
            if (multiport.isConnected()) {
                int len = Math.min("D04E".length(), 2);
                byte[] ccBytes = MyOperator.ToByte("D04E".toCharArray());
                for (int i = 0; i < len; i++) {
                    ToChar[i] = (char) ccBytes[i];
                }

                UsbSerialDriver port = multiport;
                char[] ioBuf = new char[4096];

                if (Math.max(len, 525) > 4096) {
                    Log.d("123456789", "mLen error");
                } else {
                    // 按32字节分块组包，块首为0xAA
                    ioBuf[0] = '\u00aa';
                    int ioBufPos;
                    if ((port.dwMarkChar & 3) != 0) {
                        ioBufPos = 1;
                    } else {
                        ioBuf[1] = 'J';
                        ioBuf[2] = 'J';
                        ioBufPos = 3;
                    }
                    ioBuf[ioBufPos++] = 't';

                    int sent = 0;
                    while (sent < len) {
                        int space = 32 - ioBufPos % 32;
                        if (space <= 2) {
                            while (space > 0) {
                                ioBuf[ioBufPos++] = 0;
                                space--;
                            }
                            space = 32;
                        }
                        if (space >= 32) {
                            ioBuf[ioBufPos++] = '\u00aa';
                            space = 31;
                        }
                        int writeLen = Math.min(space - 2, len - sent);
                        ioBuf[ioBufPos++] = (char) (writeLen | 0x80);
                        for (int count = 0; count < writeLen; count++) {
                            ioBuf[ioBufPos++] = ToChar[sent++];
                        }
                    }

                    int remain = 32 - ioBufPos % 32;
                    if (remain < 3) {
                        while (remain > 0) {
                            ioBuf[ioBufPos++] = 0;
                            remain--;
                        }
                        remain = 32;
                    }
                    if (remain > 32) {
                        ioBuf[ioBufPos++] = '\u00aa';
                    }

                    if (len > 1) {
                        ioBuf[ioBufPos++] = 't';
                        ioBuf[ioBufPos++] = '\u0081';
                        ioBuf[ioBufPos++] = (char) (ToChar[0] | 1);
                    } else if (len > 0) {
                        ioBuf[ioBufPos - 1] = (char) (ToChar[0] | 1);
                    }

                    int bufPos = 1;
                    while (bufPos < 525) {
                        int space = 32 - ioBufPos % 32;
                        if (space <= 1) {
                            if (space > 0) {
                                ioBuf[ioBufPos++] = 0;
                            }
                            space = 32;
                        }
                        if (space >= 32) {
                            ioBuf[ioBufPos++] = '\u00aa';
                        }
                        int fillLen = Math.min(525 - bufPos, 32);
                        ioBuf[ioBufPos++] = (char) (fillLen | 0xc0);
                        bufPos += fillLen;
                        if (fillLen >= 32) {
                            ioBuf[ioBufPos++] = 0;
                            ioBufPos += 32 - ioBufPos % 32;
                        }
                    }

                    int space = 32 - ioBufPos % 32;
                    if (space <= 1) {
                        if (space > 0) {
                            ioBuf[ioBufPos++] = 0;
                        }
                        space = 32;
                    }
                    if (space >= 32) {
                        ioBuf[ioBufPos++] = '\u00aa';
                    }
                    ioBuf[ioBufPos++] = '\u00c0';

                    space = 32 - ioBufPos % 32;
                    if (space <= 1) {
                        if (space > 0) {
                            ioBuf[ioBufPos++] = 0;
                        }
                        space = 32;
                    }
                    if (space >= 32) {
                        ioBuf[ioBufPos++] = '\u00aa';
                    }
                    ioBuf[ioBufPos++] = 'u';
                    ioBuf[ioBufPos++] = 0;
                    ioBuf[ioBufPos] = ' ';
                    ioBuf[ioBufPos + 4] = '\u0011';

                    if (port.writeReadCommand(ioBufPos + 8, ioBuf) < 0) {
                        Log.d("123456789", "Return length is not equal to input length");
                        z = false;
                    } else {
                        z = true;
                    }
                }
            } else {
                Log.d("tagg", "zzUSB no connect");
                return false;
            }


            Log.d("tagg", "zzUSB retval["+z+"]");
            return z;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }


    private float captureTemperature() {
        openSerial(0);
        sendCommand(CMD_AMT, 3);
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < 18) {
            sleepMs(2);
            if (this.frameReady) break;
        }
        closeSerial();
        sleepMs(20);
        if (this.frameReady) {
            return parseAmbientTemp(rawData);
        }
        return -1.0f;
    }


    private float[] parsePeopleTemperature(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        if (deviceType == 13 && bArr.length != 1548) {
            return null;
        }
        float[] fArr = new float[3];
        if (deviceType == 13) {
            String hexString = Tools2.toHexString(Arrays.copyOfRange(bArr, 4, 8));
            Log.d("tatt", "parseRB32x3290_A_PeopleTem tempString[" + hexString + "]");
            int intValue = (Integer.valueOf(hexString.substring(0, 2), 16).intValue() + (Integer.valueOf(hexString.substring(2, 4), 16).intValue() * 256));
            fArr[0] = Tools2.scaleFloat(Float.valueOf((intValue / 100) + "." + (intValue % 100 < 10 ? "0" : "") + (intValue % 100)));
            fArr[1] = (float) Integer.valueOf(hexString.substring(6, 8), 16).intValue();
            fArr[2] = (float) Integer.valueOf(hexString.substring(4, 6), 16).intValue();
        } else if (deviceType == 14) {
            int i = 0;
            int i2 = 0;
            String hexString2 = Tools2.toHexString(bArr);
            int[] validIndexTVT290I = Tools2.validIndexTVT290I(hexString2, "FE32");
            int i3 = 9;
            while (true) {
                if (i3 <= 0) {
                    break;
                } else if (validIndexTVT290I[i3] - validIndexTVT290I[i3 - 1] == 4128) {
                    i2 = validIndexTVT290I[i3];
                    i = validIndexTVT290I[i3 - 1];
                    break;
                } else {
                    i3--;
                }
            }
            if (i2 != 0) {
                int intValue2 = Integer.valueOf(Tools2.toHexString(Arrays.copyOfRange(Tools2.toBytes(hexString2.substring(i, i2)), 2056, 2058)), 16).intValue();
                fArr[0] = Tools2.scaleFloat(Float.valueOf((intValue2 / 10) + "." + (intValue2 % 10)) - 273.15f);
            }
        }
        Log.d("tatt", "parseRB32x3290_A_PeopleTem tem[" + fArr[0] + "] row[" + fArr[1] + "] column[" + fArr[2] + "]");
        return fArr;
    }


    public void setTemScale(float f) {
        Tools2.setTemRecord(this.temScaleRecordPath, String.valueOf(f), false);
    }

    public void set90614EnvirTem(float f) {
        Tools2.setTemRecord(this.environmentRecordPath, String.valueOf(f), false);
    }

    private float getEnvironmentTem2() {
        float f = 25.0f;
        try {
            String temRecord = Tools2.getTemRecord(this.environmentRecordPath);
            if (temRecord != null && !"".equals(temRecord)) {
                f = Float.valueOf(temRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }


    private static native int setRs485StatusJNI(int status);

    public static native float getTbody(float f, float f2, int type, boolean b, int offset);


    public static native float getTnormal(float f, float f2);


    private native int getDataFromIIC(int cmd, int length, byte[] data);

    public static native String readModuleCompensate(int index);

    public static native int secondDeal(int value1, int value2, int value3, int value4);

    public static native int setIRcameraPower(int power);

    public static native int setRGBcameraPower(int power);

    public static native int writeVendorStorage(String value, int id, int size);



    public void changeSampleTemRecord(float f) throws Exception {
    }


    public float[] calibrationTem_DAT() throws Exception {
        return calibrationTem_DAT(0.0f);
    }

    
    public float[] calibrationTem_DAT(float f) throws Exception {
        float[] fArr = new float[2];
        return fArr;
    }



    /** A valid distance frame has filled distanceFields, so getDistanceInfo reads them. */
    private void handleDistanceFrame() {
        distanceMode = true;
    }

    /** The reply for the current command is complete in rawData. */
    private void callback() {
        frameReady = true;
    }

    private final class FrameReaderThread extends Thread {
        private FrameReaderThread() {

        }

        @Override
        public final void run() {
            super.run();
            while (!isInterrupted()) {
                String uartStr = "";
                String hexString;
                int len;
                try {
                    byte buffer[] = new byte[64];
                    int len2;
                    if(inputStream2!=null){
                        len2 = inputStream2.read(buffer);
                    }else{
                        len2 = 0;
                    }
                    byte[] copyOfRange = Arrays.copyOfRange(buffer, 0, len2);
                    pendingBytes = Tools2.merge(pendingBytes, copyOfRange);
                    hexString = Tools2.toHexString(pendingBytes);

                    while (hexString.contains("55A50AD3")) {
                        try {
                            int index = hexString.indexOf("55A50AD3");
                            len = index + 26;
                            if (len <= hexString.length()) {
                                String hexString2 = hexString.substring(index, len);
                                int i = 0;
                                // 校验和不含末尾的校验字节
                                for (int i2 = 0; i2 + 2 <= hexString2.length() - 2; i2 += 2) {
                                    i += Integer.valueOf(hexString2.substring(i2, i2 + 2), 16).intValue();
                                }
                                String upperCase = Integer.toHexString(i).toUpperCase();
                                if (hexString2.substring(hexString2.length() - 2,  hexString2.length()).equals(upperCase.substring(upperCase.length() - 2, upperCase.length()))) {
                                    distanceFields[0] = hexString.substring(index + 8, index + 12);
                                    distanceFields[1] = hexString.substring(index + 14, index + 16);
                                    handleDistanceFrame();
                                }
                                pendingBytes = Arrays.copyOfRange(pendingBytes, (index / 2) + 13, pendingBytes.length);
                                hexString = Tools2.toHexString(pendingBytes);
                            } else {
                                // 数据不完整，等待后续数据
                                break;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            hexString = uartStr;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }





    public TemperatureBigData2 TP53getDataForZHINENGYUN(Rect rect) {

        TemperatureBigData2 mzhinengyunBigData = new TemperatureBigData2();
        try {
            if (!bitmapEnabled || rect == null) {
                return null;
            }

            if (!enabled) {
                return null;
            }

            Rect roiRect2 = new Rect(rect.top, rect.left, rect.bottom, rect.right);
            final List<float[]> temInfoList = new ArrayList<>();
            boolean result = sendCommandUsb(1, 0.0f);
            if (!result) {
                return null;
            }
            final float[][] temMatrix2 = decodeFrame(rawData, -1);
            final float ambientTemNow2 = parseAmbientTemp(rawData);
            final float envirTemNow2 = Tools2.scaleFloat(ambientTemNow2 - 10.0f);

            float temBody = 0f;
            float[] temInfo = new float[4];
            List temperatureDataListV2 = ThermoUtils.measureTemperatures(temMatrix2, roiRect2, true);
            if (temperatureDataListV2.size() > 0) {
                Collections.sort(temperatureDataListV2);

                temInfo[0] = ThermoUtils.calcAverageTemperature(temperatureDataListV2);
                temBody = getTbody(envirTemNow2, temInfo[0],deviceType, false, firmwareVersion);
                temInfo[3] = Tools2.scaleFloat(temBody);
            }
            temInfoList.add(temInfo);

            mzhinengyunBigData.setOriginData(rawData);
            mzhinengyunBigData.setAmt(ambientTemNow2);
            mzhinengyunBigData.setEnvirTem(envirTemNow2);
            mzhinengyunBigData.setTemInfoList(temInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mzhinengyunBigData;
    }



    private static TemperatureData2 createTemperatureData() throws Exception {
        TemperatureData2 temperatureData = new TemperatureData2();
        temperatureData.setDistance_compensate(new float[3]);
        temperatureData.setMap(new HashMap<>());
        return temperatureData;
    }

    private final class ReceiveThread extends Thread {
        private ReceiveThread() {
        }

        ReceiveThread(byte b) {
            this();
        }

        @Override
        public final void run() {
            super.run();
            while (!isInterrupted()) {
                byte[] readData = null;
                try {
                    byte[] readBuffer = new byte[256];
                    byte[] buffer = Arrays.copyOfRange(readBuffer, 0, inputStream != null ? inputStream.read(readBuffer) : 0);
                    readData = buffer;

                    if (command != 0x0F)
                        rawData = Tools2.merge(rawData, buffer);

                    Log.d("tagg", "length[" + rawData.length + "]");

                    if (command == 0x01) {
                        if (deviceType == 0x01)
                        {
                            if (rawData != null && ((rawData.length >= 4173 && "stop;;".equals(Tools2.toAsciiString(Arrays.copyOfRange(rawData, rawData.length - 6, rawData.length))))
                                    || (rawData.length == 2057 && "STOP".equals(Tools2.toAsciiString(Arrays.copyOfRange(rawData, rawData.length - 4, rawData.length)))))) {
                                callback();
                            }

                            if (rawData != null && rawData.length == 2070 && (rawData[2068] == (byte) 0x0A && rawData[2069] == (byte) 0x0D)) {
                                callback();
                            }
                            continue;
                        }

                        if (deviceType == 0x02 || deviceType == 0x07 && !rs485Enabled) {
                            if (rawData != null && rawData.length == 2055 && Integer.toHexString(rawData[0] & 0xFF).equalsIgnoreCase("E1")) {
                                callback();
                            }
                            continue;
                        }

                        if (deviceType == 0x03)
                        {
                            if (rawData != null && rawData.length == 1545 && Integer.toHexString(rawData[0] & 0xFF).equalsIgnoreCase("FE")) {
                                callback();
                            }
                            continue;
                        }

                        if (deviceType == 0x0B){
                            if (rawData != null && rawData.length == 2060  && rawData[0] == (byte)0xF0 && rawData[2058] == (byte)0xEF && rawData[2059] == (byte)0xEE) {
                                callback();
                            }
                            continue;
                        }

                        if (deviceType == 0x0D){
                            if (rawData != null && rawData.length == 1548  && rawData[0] == (byte)0x5A && rawData[1] == (byte)0x5A) {
                                callback();
                            }
                            continue;
                        }

                        if (altFormat && rawData != null && rawData.length == 2059 && rawData[0] == (byte) 0xFE) {
                            callback();
                        }
                        continue;
                    }

                    if (command == 0x03 || command == 0x0E) {
                        if (rawData != null && rawData.length > 30 && Tools2.toAsciiString(rawData).contains("over;;")) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x04) {
                        if (rawData != null && rawData.length == 11 && Integer.toHexString(rawData[0] & 0xFF).equalsIgnoreCase("FE")) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x07) {
                        if (rawData != null && rawData.length == 6 && "EEB2FFFCFDFF".equals(Tools2.toHexString(rawData))) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x08) {
                        if (rawData != null && rawData.length == 10) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x05) {
                        if (rawData != null && rawData.length > 8 && "FEFEFE880300100300".equals(Tools2.toHexString(Arrays.copyOfRange(rawData, 0, 9)))) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x06) {
                        if (rawData != null && rawData.length == 11) {
                            callback();
                        }
                        continue;
                    } else if (command == 0x0A) {
                        if (rawData != null && rawData.length == 10 && rawData[0] == (byte)0xF0 && rawData[1] == 0x01) {
                            callback();
                        }
                        continue;
                    }
                    else if (command == 0x0C) {
                        if (rawData != null && rawData.length == 7 && rawData[0] == (byte)0xA5 && rawData[1] == (byte)0x55) {
                            callback();
                        }
                        continue;
                    }
                    else if (command == 0x0D) {
                        if (rawData != null && rawData.length == 12 && rawData[0] == (byte)0xEE && rawData[1] == (byte)0xB3) {
                            callback();
                        }
                        continue;
                    }
                    else if (command == 0x0F) {
                        if (Tools2.count(Tools2.toHexString(rawData), "FE32")) {
                            callback();
                            closeSerial();
                            continue;
                        }
                        // The marker is not there yet: keep collecting data
                        rawData = Tools2.merge(rawData, readData);
                    }
                    else if (command == 0x10) {
                        if (rawData != null && rawData.length == 7 && rawData[0] == (byte)0xEE && rawData[1] == (byte)0xB0) {
                            callback();
                        }
                        continue;
                    }
                    else if (command == 0x11) {
                        if (rawData != null && rawData.length == 10) {
                            callback();
                        }
                        continue;
                    }
                    else if (command == 0x0B) {
                        if (rawData != null && rawData.length == 11) {
                            callback();
                        }
                    }

                } catch (IOException e) {
                }
            }
        }
    }
}
