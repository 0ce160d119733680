package com.common.thermalimage2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.common.vendorutil.VendorUtil;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Timer;

public class ThermalImageUtil2 {

    public static UsbSerialDriver multiport = null;

    private static final byte[] cmdTmp;

    private boolean bitmapEnabled = true;
    private boolean IS_AUTO_AMB = true;
    private boolean busy = false;
    private boolean norelease = false;
    private boolean altModeL = false;
    private boolean altLayoutA = false;
    private boolean altFormat = false;
    private boolean extendedMode = false;
    private float ambientTem = 0.0f;
    private float factor21to28 = 0.0f;
    private float factor29 = 0.0f;
    private boolean frameProcessed = false;
    private float[] compensateValues = null;
    private String deviceModel = "";
    private boolean f8Enabled = true;
    Fir_filter firFilter = null;
    IIR_filter iirFilter = null;
    private byte[] rawData = null;
    private boolean frameReady = false;
    private boolean blueRange = false;
    private byte[] commandBuffer = null;
    private int deviceType = -1;
    private Context context;
    private boolean rs485Enabled;
    private Timer timer;

    /**
     * Takes hotAreaCount frames and returns {ambient, highest}, each passed through
     * Tools2.scaleFloat. It throws when too few frames arrive, when no ambient reading is found,
     * when the vendor record does not match deviceType, or when the result is not above 0.
     */
    public float[] getDataAndBitmapForTest(boolean needBmp, HotImageCallback2 callback) throws Exception {
        // getSendTiming gives the number of frames in [0] and the per-frame wait in milliseconds
        // in [1].
        int hotAreaCount = getSendTiming(needBmp)[0];
        int sleepTime = getSendTiming(needBmp)[1];
        long begin = 0;
        int thermalFrameSuccess = 0;
        float upperLimitTemp = 0.0f;
        float validTemp = 0.0f;
        int thermalSuccessCount = 0;

        Log.d("tamm", "getDataAndBitmapForTest start");
        long startMs = System.currentTimeMillis();
        // Spins without sleeping for at most 2000 ms while another capture holds busy. It then
        // clears busy and carries on, whether or not the other capture has finished.
        while (busy && System.currentTimeMillis() - startMs < 2000) {
        }
        Log.d("tamm", "getDataAndBitmapForTest after wait [" + (System.currentTimeMillis() - startMs) + "]");
        busy = false;
        norelease = true;
        float ambientTemp = getTemperature();
        if (isSimpleCaptureMode()) {
            openSerial(0);
        }
        // Slots for frames that never arrive stay 0.0f. The trimmed mean and the sorted picks
        // below rely on that.
        float[] highestTempArray = new float[hotAreaCount];

        for (int counter = 0; counter < hotAreaCount; counter++) {
            if (isSimpleCaptureMode()) {
                if (deviceType == 1 && !needBmp) {
                    sendCommand(cmdTmp, 14);
                } else {
                    sendCommand(commandBuffer, 1);
                }
                begin = System.currentTimeMillis();
                // Polls every 20 ms, so a frame is noticed up to about 20 ms after it lands. The
                // wait gives up after sleepTime whether or not a frame arrived.
                while (System.currentTimeMillis() - begin < sleepTime) {
                    sleepMs(20);
                    if (frameReady) {
                        break;
                    }
                }

                // The spacing between requests is skipped after the last frame.
                if (counter != hotAreaCount - 1) {
                    if (deviceType == 2) {
                        // begin was taken before the wait loop, so this adds 150 ms only when the
                        // frame came back in under 100 ms.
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
                    // A frame of at least 2055 bytes that starts with 0xE1 is taken as is. A frame
                    // over 2000 bytes is padded at the front with 0x0B; for example, 2040 bytes
                    // gets 15 padding bytes. Anything else leaves frameReady unchanged.
                    if (bArr.length >= 2055 && bArr[0] == (byte) 0xE1) {
                        frameReady = true;
                    } else if (rawData.length > 2000) {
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
                sendFrameRequest(1, 0);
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
                    // The frame arrives through the multiport callback, which sets rawData and
                    // frameReady on the reader thread.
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
                    // Compensation is loaded only until it succeeds once. frameProcessed then
                    // stays true, so later captures skip the reload.
                    if (isRefreshModel() && !frameProcessed) {
                        loadVendorCompensate();
                        if (!frameProcessed) {
                            throw new Exception(Tools2.getErrorJsonString("3", "get vendor fail , get tem fail , please get again", "0"));
                        }
                    }
                    thermalData = decodeFrame(rawData, -1);
                }
                if (isSpecialModel()) {
                    // Only positive ambient readings are summed and counted. They are averaged
                    // after the loop.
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
        norelease = false;
        Log.d("tatt", "validDataCount[" + thermalSuccessCount + "]");
        // By default at least 4 good frames are required. The listed device types and modes accept
        // a single frame.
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
                // Type 26 restarts the module before reporting the failure.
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
        // rectMode selects how GetMinAndMax picks the index used at the final else branch.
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
            // Picks the 3rd or 4th smallest value in ascending order. hotAreaCount must be at
            // least 3 or 4, or the index is out of bounds. Failed frames sort to the front as 0.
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

    /**
     * Sets compensateValues to {model, compensate}. frameProcessed becomes true only when the
     * stored model matches deviceType; each model family reads a different source.
     */
    private void loadVendorCompensate() {
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) || ("F8".equals(deviceModel) && !f8Enabled)
                || "F10".equals(deviceModel)
                || "D2".equals(deviceModel)
                || "TPS950".equals(deviceModel)) {
            Intent intent = new Intent("com.android.intent.getNv2498");
            // sendBroadcast returns without waiting for receivers, so the files read next hold
            // whatever is already on storage.
            context.sendBroadcast(intent);
            Log.d("tabb", "send broadcast");
            float model = getQualcommVendorCompensate("/sdcard/ThermalImage/thermalModel.txt");
            float compensate = getQualcommVendorCompensate("/sdcard/ThermalImage/thermalCompensate.txt");
            // 999 is the "not read" value returned by getQualcommVendorCompensate.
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
            // frameProcessed is set before parsing and cleared only on a model mismatch. A
            // missing, short or unparseable record therefore leaves it true with both values at 0.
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
        // For records 18 and 19, getRKvendorCompensate falls back to deviceType and "0". So this
        // return and the mismatch at the end are reached only when parsing fails or the stored
        // model differs.
        if (vendorModelString == null || vendorCompensateString == null) {
            return;
        }
        int model = 999;
        float compensate = 999;
        try {
            model = Integer.valueOf(vendorModelString);
            compensate = Float.valueOf(vendorCompensateString);
            // A compensation larger than 2 in either direction is replaced by 0.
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
            // When record 23 is missing or "0", type 11 gets 0.9 added. For example, 0.5 becomes
            // 1.4.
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

    /**
     * Tries up to 3 times, 5 ms apart. null, "null", "NULL" and "" are retried. A value containing
     * any character above 127 becomes null and ends the retries at once.
     */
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
        // A missing model record falls back to deviceType, so a later model check passes.
        if (type == 18 && info == null) {
            info = deviceType + "";
        }
        if (type == 19 && info == null) {
            info = "0";
        }
        return info;
    }


    /**
     * Returns 999 when the file is missing, empty or not a number.
     */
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

    /**
     * Uses the hidden android.os.SystemProperties through reflection. Any failure returns
     * defaultValue.
     */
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

    /**
     * SystemProperties.set returns void, so a successful call returns null. The input value comes
     * back only when reflection fails.
     */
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

    /**
     * Reads only the top-left 32x32 cells, so thermalData must be at least that large. Returns a
     * 320x320 map, 10 px per cell, with cells above the threshold in black.
     */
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
        // Threshold: the mean of the 6th to 10th highest cells, lowered by 2 when it is within 4
        // of the overall average and by 4 otherwise. For example, a mean of 36.0 against an
        // average of 33.0 gives 34.0.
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
                // Cells equal to the threshold count as below it.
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
            // With h = 1, 3, 5, … the row label for row i is drawn at y = (i+1)*10, the bottom of
            // that row.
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
            // getBlueRect returns {top, left, bottom, right} in cells. On an exception all four
            // stay 0 and an empty rectangle is drawn at the origin.
            tem = Tools2.getBlueRect(thermalData, deviceType, blueRange);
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
        // Cleared first so a failed read does not leave the previous frame marked ready.
        frameReady = false;
        rawData = null;
        byte[] fc = new byte[2054];
        long now = System.currentTimeMillis();
        int len = getDataFromIIC(commandType, 500, fc);
        long cost = System.currentTimeMillis() - now;
        Log.d("tadd", "getDataIIC ret[" + len + "] time[" + cost + "]");
        // A type 6 read that returned in under 200 ms is followed by a 50 ms pause before the next
        // step.
        if (commandType == 6 && cost < 200) {
            sleepMs(50);
        }
        // Only an exact length is accepted: 2054 for type 5, 525 for type 6. Type 6 keeps a
        // trimmed copy in rawData but returns the full buffer.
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

    /**
     * multiport is static, so one driver and reader thread serve every instance. Its callback
     * writes into the instance that created it.
     */
    private void initMultiPort() {
        if (multiport == null) {
            multiport = new UsbSerialDriver((UsbManager) context.getSystemService(Context.USB_SERVICE), context, "com.wch.multiport.USB_PERMISSION");
            if (2 == multiport.searchDevices()) {
                multiport.close();
            }
            multiport.reading = true;
            multiport.new ReadThread().start();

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

    /**
     * The callback and read flags are cleared before closing, so the reader thread stops
     * delivering frames. Setting multiport to null lets the next initMultiPort build a new driver.
     */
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

}
