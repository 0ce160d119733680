package com.common.thermalimage2;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.common.otherutils.KalMan;
import com.common.otherutils.KalmanUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Holds per-device flags and cached state for reading thermal frames and turning them into a body
 * temperature.
 */
public class ThermalImageUtil2 {

    public static boolean screenShot = false;
    private static final byte[] cmd_readOneFrame_TPS966;

    private boolean isTelpo = true;
    /**
     * While true, zero or negative results are not rejected after frame selection.
     */
    private boolean allowZeroTem = true;
    private boolean busy = false;
    private boolean measuring = false;
    private boolean cropHalfHeight = false;
    private boolean altModeL = false;
    private boolean altLayoutA = false;
    private boolean altFormat = false;
    private boolean frameSaved = false;
    private boolean extraCorrection = false;
    private boolean isRectMode = false;
    private float calibration29 = 0.0f;
    private boolean timerEnabled = true;
    private boolean frameProcessed = false;
    private float[] compensateValues = null;
    private float lastHeadTem = 0.0f;//last head temperature used by the Kalman filter
    private int firmwareVersion = 0;
    private int firmwareVersionB = 0;
    private String deviceModel = "";
    private boolean f8Enabled = true;
    Fir_filter fir_filter = null;
    IIR_filter iir_filter = null;
    private byte[] receiveData = null;
    private boolean frameReady = false;
    private boolean altModeR = false;
    private boolean enabled = true;
    private byte[] cmd_readOneFrame = null;
    /**
     * Stays -1 until set elsewhere. -1 matches no device branch, so the defaults apply: 3 frames,
     * 300 ms wait, no ambient reading.
     */
    private int DEVICETYPE = -1;
    private Context context;
    private boolean rs485Enabled;
    private KalMan kalMan;
    private Timer timer;

    /**
     * 获取温度数据
     */
    private TemperatureData2 getDataAndBitmap2(Rect rect, float f, int temSourceSelect, final HotImageCallback2 hotImageCallback)
            throws Exception {
        // Reads temSourceSelect frames, picks a head and whole-face value, applies ambient
        // compensation and returns the result. Every failure is rethrown as an Exception carrying
        // an error string.
        Log.d("tatt", "date >> 202106281718");
        long getDataMethodTime = System.currentTimeMillis();
        String time = Tools2.systemTime(screenShot);
        if (screenShot) {
            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "save data\n", true);
        }
        boolean hasError = false;
        String errorMessage = null;
        TemperatureData2 temperatureData = null;
        try {
            if (!isTelpo) {
                throw new Exception(Tools2.getErrorJsonString("1", "not telpo device", "0"));
            }
            // temSourceSelect is the frame count and must be at least 1. The value 999 asks for
            // the per-device default chosen below.
            if (temSourceSelect <= 0) {
                throw new Exception(Tools2.getErrorJsonString("2", "wrong param , frames < 1", "0"));
            }
            if (!enabled) {
                throw new Exception(Tools2.getErrorJsonString("13",
                        "usb firmware updating", "0"));
            }

            // loadVendorCompensate must set frameProcessed; otherwise the call fails with code 3
            // and the next call tries again.
            if (isTxModel() && !frameProcessed) {
                loadVendorCompensate();
                if (!frameProcessed) {
                    throw new Exception(Tools2.getErrorJsonString("3",
                            "get vendor fail , get tem fail , please get again", "0"));
                }
            }
            // Device 1 needs a distance in (0, 80].
            if (DEVICETYPE == 1 && (f <= 0 || f > 80)) {
                if (f <= 0) {
                    throw new Exception(Tools2.getErrorJsonString("4",
                            "please input distance", "0"));
                }
                throw new Exception(Tools2.getErrorJsonString("5",
                        "distance too far", "0"));
            }

            // Device 12 always measures without a rect.
            if (DEVICETYPE == 12) {
                rect = null;
            }
            if (rect != null) {
                Log.d("tatt", "getDataAndBitmap rect != null left[" + rect.left + "] top[" + rect.top + "] right[" + rect.right + "] bottom[" + rect.bottom + "]");
                if (screenShot) {
                    Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt",
                            "rect left[" + rect.left + "] top[" + rect.top + "] right[" + rect.right + "] bottom[" + rect.bottom + "]\n", true);
                }
            } else {
                // Alternate layouts without a rect measure the 32x32 area, except device 26. This
                // non-null rect also turns on the rect-only steps below.
                if (altLayoutA) {
                    if (DEVICETYPE != 26) {
                        rect = new Rect(0, 0, 32, 32);
                    }
                }
            }
            float totalTem = 0;
            int totalDataCount = 0;
            float ambientTem;
            int validTemCount = 0;

            if (DEVICETYPE == 21) {
                // 0 means not read yet, so a version of 0 is read again on every call.
                if (firmwareVersion == 0) {
                    firmwareVersion = getMelexis_Telpo_Usb_Version();
                }
            } else if (DEVICETYPE == 9) {
                if (firmwareVersionB == 0) {
                    firmwareVersionB = getMelexis_Telpo_Usb_Version();
                }
                Log.d("tatt", "tx24FirmwareVersion[" + firmwareVersionB + "]");
            }

            // number of frames to read and how long to wait for each one
            int frameWaitTime;
            if (altModeL) {
                frameWaitTime = 300;
                if (temSourceSelect == 999) {
                    if (DEVICETYPE != 12 && DEVICETYPE != 18) {
                        temSourceSelect = 1;
                    } else {
                        temSourceSelect = 3;
                    }
                }
            } else if (DEVICETYPE == 3) {
                frameWaitTime = 1100;
                if (temSourceSelect == 999) {
                    temSourceSelect = 1;
                }
            } else if (DEVICETYPE == 7 || DEVICETYPE == 2 || DEVICETYPE == 11 || DEVICETYPE == 13 || DEVICETYPE == 1) {
                if (rs485Enabled) {
                    frameWaitTime = 260;
                } else if (DEVICETYPE == 13) {
                    frameWaitTime = 200;
                } else {
                    frameWaitTime = 300;
                }
                if (temSourceSelect != 999) {
                    if (DEVICETYPE == 1) {
                        // Device 1 reads one extra frame when a count is given. All frames but the
                        // last use the TPS966 command and decoder. The count is reduced again
                        // after the loop, so the last frame stays out of the head average.
                        temSourceSelect++;
                    }
                } else {
                    temSourceSelect = 3;
                }
            } else if (DEVICETYPE == 14) {
                temSourceSelect = 1;
                frameWaitTime = 2000;
            } else if (DEVICETYPE == 17) {
                temSourceSelect = 1;
                frameWaitTime = 200;
            } else if (altFormat || altLayoutA) {
                frameWaitTime = 1100;
                // Alternate layouts accept only 1 or 3 frames; any other request, including 999,
                // becomes 5.
                if (temSourceSelect != 1 && temSourceSelect != 3) {
                    temSourceSelect = 5;
                }
            } else {
                temSourceSelect = 3;
                frameWaitTime = 300;
            }

            Log.d("tamm", "getDataAndBitmap start");
            long startTime = System.currentTimeMillis();
            // Waits at most 2 s for busy to clear, then continues anyway.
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
            float[] fArray2 = new float[temSourceSelect];
            float[] fArray4 = new float[temSourceSelect];
            float[] fArray3 = new float[temSourceSelect];
            List<float[][]> TwoDimensionsArrayList = new ArrayList<float[][]>();
            Map<String, String> jsonMap = new HashMap<String, String>();

            String temHeadTxt = "";
            String temHead_kalman_filter = "";

            // Limit on consecutive missed frames for the retrying devices.
            int temSourceSelect_t;
            if (DEVICETYPE == 8) {
                temSourceSelect_t = 2;
            } else {
                temSourceSelect_t = 40;
            }

            // -1 means the device has no ambient reading here.
            if (DEVICETYPE == 1) {
                ambientTem = captureTemperature();
            } else if (DEVICETYPE == 3) {
                ambientTem = measureTemperature();
            } else if (altModeL) {
                clearFactor(4);
                ambientTem = parseAmbientTemp(receiveData);
            } else {
                ambientTem = -1.0f;
            }

            if (isSimpleCaptureMode()) {
                sendUsbCommand();
            }
            int repeatCount = 0;
            boolean pointOutOfRange = false;

            for (int i = 0; i < temSourceSelect; i++) {
                long frameTimeStart = System.currentTimeMillis();

                if (isSimpleCaptureMode()) {
                    if (DEVICETYPE == 1 && i != temSourceSelect - 1) {
                        sendCommand(cmd_readOneFrame_TPS966, 14);
                    } else {
                        sendCommand(cmd_readOneFrame, 1);
                    }
                    long temTime = System.currentTimeMillis();
                    // Polls every 30 ms until frameReady or frameWaitTime runs out; a timeout
                    // leaves frameReady false.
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
                    // Device 2 pauses 160 ms between frames only when the frame came back within
                    // 100 ms. Device 1 always pauses between frames.
                    if (DEVICETYPE == 2 && temSourceSelect != 1 && i < temSourceSelect - 1
                            && (System.currentTimeMillis() - temTime) < 100) {
                        sleepMs(160);
                    } else if (DEVICETYPE == 1 && temSourceSelect != 1 && i < temSourceSelect - 1) {
                        sleepMs(160);
                    }

                    if (rs485Enabled) {
                        setRs485StatusJNI(1);
                        // A full RS485 frame is 2055 bytes. A frame longer than 2000 bytes but
                        // short is padded with bytes of value 11, which are passed first to
                        // Tools2.merge. For example, 2040 bytes get 15 padding bytes.
                        if (receiveData.length >= 2055 && receiveData[0] == (byte) 0xE1) {
                            frameReady = true;
                        } else if (receiveData.length > 2000) {
                            // pad a short frame up to the full frame length
                            if (receiveData.length < 2055) {
                                byte[] zeroBytes = new byte[2055 - receiveData.length];
                                for (int j = 0; j < zeroBytes.length; j++) {
                                    zeroBytes[j] = 11;
                                }
                                byte[] mergeBytes2 = Tools2.merge(zeroBytes, receiveData);
                                receiveData = mergeBytes2;
                            }
                            frameReady = true;
                        }
                    }
                } else {
                    if (altModeL || altLayoutA) {
                        clearFactor(1);
                        // Devices 12 and 18 wait 250 ms between frames, but not after the last
                        // one.
                        if (i != temSourceSelect - 1) {
                            if (DEVICETYPE == 12 || DEVICETYPE == 18) {
                                sleepMs(250);
                            }
                        }
                    } else {
                        if (DEVICETYPE == 5) {
                            readIicFrame(5);
                        } else if (DEVICETYPE == 6) {
                            readIicFrame(6);
                        } else if (DEVICETYPE == 17) {
                            readUsbFrame();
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
                            // Device 17 waits 1 s between frames, but not after the last one.
                            if (i != temSourceSelect - 1) {
                                sleepMs(1000);
                            }
                        }
                    }
                }
                if (!frameReady) {
                    if (altFormat || altLayoutA || DEVICETYPE == 8) {
                        // Retrying devices reuse slot i until a frame arrives. After
                        // temSourceSelect_t misses in a row the call fails with code 7; extended
                        // models and device 26 restart the module first.
                        i--;
                        repeatCount++;
                        if (repeatCount == temSourceSelect_t) {
                            if (isExtendedModel() || DEVICETYPE == 26) {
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
                        if (receiveData != null) {
                            Log.d("tatt", "not receiveComplete , receiveData.length[" + receiveData.length + "]");
                        } else {
                            Log.d("tatt", "not receiveComplete , receiveData == null");
                        }
                    }
                    if (!altFormat && !altLayoutA && DEVICETYPE != 8) {
                        // A missed frame still gets a blank 32x32 entry, so list index i stays the
                        // frame index. Retrying devices reach the same alignment by repeating slot
                        // i.
                        TwoDimensionsArrayList.add(new float[32][32]);
                    }
                } else {
                    if (altFormat || altLayoutA || DEVICETYPE == 8) {
                        // A good frame resets the count of consecutive misses.
                        repeatCount = 0;
                    }
                    Log.d("tadd", "getDataAndBitmap receive single frame time [" + (System.currentTimeMillis() - frameTimeStart) + "]");

                    float[][] tempTwoArray;
                    if (DEVICETYPE == 1 && i != temSourceSelect - 1) {
                        tempTwoArray = decodeFrame(receiveData, 14);
                    } else {
                        tempTwoArray = toTemperatureMatrix(receiveData);
                    }
                    TwoDimensionsArrayList.add(tempTwoArray);

                    // Per-frame ambient values are averaged after the loop.
                    if (isSpecialModel()) {
                        totalTem += parseAmbientTemp(receiveData);
                        totalDataCount++;
                    }
                    if (DEVICETYPE == 13 || DEVICETYPE == 14) {
                        float[] peopleStreamTem = parsePeopleTemperature(receiveData);
                        fArray3[i] = peopleStreamTem[0];
                    }
                    Log.d("tadd", "getDataAndBitmap decode and get amt time [" + (System.currentTimeMillis() - frameTimeStart) + "]");
                    float[] temperatureArray2 = new float[3];
                    float firstTem;
                    if (DEVICETYPE == 12) {
                        firstTem = tempTwoArray[0][0];
                    } else {
                        if (DEVICETYPE == 1 && i != temSourceSelect - 1) {
                            firstTem = tempTwoArray[0][0];
                        } else {
                            if (rect != null) {
                                // Java's && binds tighter than ||, so !altModeR excludes only
                                // devices 7 and 2; device 11 and extended models always take mode
                                // 1. The same device groups decide the point check below.
                                if (DEVICETYPE == 11 || (DEVICETYPE == 7 || DEVICETYPE == 2) && !altModeR || isExtendedModel()) {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom, 1);
                                } else {
                                    if (altModeR || DEVICETYPE == 24 || DEVICETYPE == 21) {
                                        temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom, 0);
                                    } else {
                                        temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, rect.left, rect.right, rect.top, rect.bottom);
                                    }
                                }
                                firstTem = temperatureArray2[0];//head temperature
                                Log.d("tatt", "x[" + temperatureArray2[1] + "] y[" + temperatureArray2[2] + "]");

                                // The point check uses 144 for the first group and 196 for the
                                // second; other devices skip it. It throws only after the frame
                                // has been recorded and passed to the callback.
                                if ((DEVICETYPE == 11 || (DEVICETYPE == 7 || DEVICETYPE == 2) && !altModeR || isExtendedModel())
                                        && !Tools2.isValidPointInCircle(144, (int) temperatureArray2[1], (int) temperatureArray2[2])) {
                                    pointOutOfRange = true;
                                } else if ((altModeR || DEVICETYPE == 24 || DEVICETYPE == 21)
                                        && !Tools2.isValidPointInCircle(196, (int) temperatureArray2[1], (int) temperatureArray2[2])) {
                                    pointOutOfRange = true;
                                }
                            } else {
                                // Without a rect, device 18 searches the whole array; others
                                // search a fixed 32x32 area.
                                if (DEVICETYPE == 18) {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, tempTwoArray.length);
                                } else {
                                    temperatureArray2 = Tools2.getRectHighestTem(tempTwoArray, 0, 32, 0, 32);
                                }
                                firstTem = temperatureArray2[0];//head temperature
                            }
                        }
                    }
                    fArray2[i] = Tools2.scaleFloat(firstTem);

                    if (!frameSaved && screenShot) {
                        Tools2.printTwoArray(tempTwoArray, DEVICETYPE, (int) temperatureArray2[1], (int) temperatureArray2[2], true, time);
                    }
                    // face
                    float temFace = 0;
                    if (DEVICETYPE == 12) {
                        temFace = tempTwoArray[0][0];
                    } else if (DEVICETYPE == 1 && i != temSourceSelect - 1) {
                        temFace = tempTwoArray[0][0];
                    } else {
                        // With a rect, the face value equals the head value; otherwise it is the
                        // maximum of the full frame.
                        temFace = rect != null ? firstTem : Tools2.getRectHighestTem(tempTwoArray, tempTwoArray.length)[0];
                    }
                    fArray4[i] = Tools2.scaleFloat(temFace);

                    // Only frames that are used for temperature go to the callback: not device 12
                    // and not device 1's extra frames.
                    if (DEVICETYPE != 12 && hotImageCallback != null) {
                        if (DEVICETYPE == 1 && i != temSourceSelect - 1) {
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
                getSendTiming();
            }

            measuring = false;
            if (DEVICETYPE == 1) {
                // Drops device 1's extra frame from the count. For example, a request of 3 reads 4
                // frames, then treats 3 as the frame count.
                temSourceSelect--;
            }
            Log.d("tadd", "getDataAndBitmap receive " + temSourceSelect + "frames and parse time[" + (System.currentTimeMillis() - getDataMethodTime) + "]");
            Log.d("tatt", "validDataCount[" + validTemCount + "]");
            // One frame needs 1 valid frame, three need 2, and other counts need half, rounded
            // down. For example, 5 needs 2 and 10 needs 5.
            int judgeValidCount = 1;
            if (temSourceSelect > 1) {
                if (temSourceSelect == 3) {
                    judgeValidCount = 2;
                } else {
                    judgeValidCount = temSourceSelect / 2;
                }
            }
            if (validTemCount >= judgeValidCount && !(DEVICETYPE == 9 && ambientTem > 100)) {
                if (!(altFormat || altLayoutA)) {
                    for (int i = 0; i < temSourceSelect; i++) {
                        Log.d("tatt", "maxHeadArray[" + i + "] " + fArray2[i] + " maxWholeArray[" + i + "] " + fArray4[i]);
                        if (screenShot) {
                            Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "maxHeadArray" + i + "[" + fArray2[i] + "]\n", true);
                        }
                    }
                }
                if (isSpecialModel() && totalDataCount > 0) {
                    ambientTem = Tools2.scaleFloat((float) Tools2.div(totalTem, totalDataCount, 1));
                    Log.d("taee", "test startAMT[" + ambientTem + "]");
                }
                int indexHead;
                int indexWhole;
                float maxHeadTem;
                float maxWholeTem;
                int topSeconds = 0;

                jsonMap.put("AMT", String.valueOf(ambientTem));
                // 2 when more than 5 frames are read, otherwise 0.
                if (temSourceSelect > 5) {
                    topSeconds = 2;
                } else {
                    topSeconds = 0;
                }
                // Entries that are not positive are skipped too. For example, with 36.2, 36.8 and
                // 36.4 and index 1 excluded, the head value is 36.3. indexWhole points at the last
                // frame.
                if (DEVICETYPE == 1) {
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
                        // Used only when every other entry is zero or negative.
                        tempAVGHeadTem = fArray2[Tools2.GetMinAndMax(fArray2, topSeconds)[0]];
                    }
                    maxHeadTem = tempAVGHeadTem;
                    indexWhole = temSourceSelect;
                    maxWholeTem = maxHeadTem;
                    indexHead = indexWhole;
                } else if (DEVICETYPE == 13 || DEVICETYPE == 14) {
                    // Devices 13 and 14 take both values from the people-stream temperatures.
                    int indexMinTem = Tools2.GetMinAndMax(fArray3, topSeconds)[0];
                    maxHeadTem = fArray3[indexMinTem];
                    maxWholeTem = fArray3[indexMinTem];
                    indexWhole = 0;
                    indexHead = 0;
                } else if (!altFormat && !altLayoutA) {
                    indexHead = Tools2.GetMinAndMax(fArray2, topSeconds)[0];
                    maxHeadTem = fArray2[indexHead];
                    indexWhole = Tools2.GetMinAndMax(fArray4, topSeconds)[0];
                    maxWholeTem = fArray4[indexWhole];
                    if (rect != null) {
                        maxWholeTem = maxHeadTem;
                    }
                    temHeadTxt = String.valueOf(maxHeadTem);
                    // lastHeadTem persists between calls, so filter state carries from one
                    // measurement to the next. A stored 0 means not yet initialised.
                    if (DEVICETYPE == 8) {
                        if (lastHeadTem == 0.0f) {
                            lastHeadTem = maxHeadTem;
                            KalmanUtil.kalman_init(kalMan, lastHeadTem, 0.3f);
                        } else {
                            float thisLastDiff = maxHeadTem - lastHeadTem;
                            Log.d("tatt", "KalMan > temNoCorrectMaxFaceRect[" + maxHeadTem + "] lastHeadTem[" + lastHeadTem + "] this_last_diff[" + thisLastDiff + "]");
                            // A jump of 0.6 or more resets the filter to the new reading before
                            // filtering. For example, 36.5 followed by 37.2 differs by 0.7.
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
                    // These arrays are sorted, so index 3 of 5 is the fourth lowest value and
                    // index 1 of 3 is the median. Any other count gives 0. The indexes set here
                    // are not frame positions; the environment step picks its frame on its own.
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
                    if (altLayoutA && DEVICETYPE != 26) {
                        if (lastHeadTem == 0.0f) {
                            lastHeadTem = maxHeadTem;
                            KalmanUtil.kalman_init(kalMan, lastHeadTem, 0.3f);
                        } else {
                            // Same rule as device 8: a change of 0.6 or more resets the filter
                            // state to the new reading first.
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

                // A head value of zero or below falls back to the whole value.
                if (maxHeadTem <= 0) {//use whole temperature
                    maxHeadTem = maxWholeTem;
                }

                // Alternate layouts restart the module before failing.
                if (!allowZeroTem && (maxHeadTem <= 0 || maxWholeTem <= 0)) {
                    if (altFormat || altLayoutA) {
                        Log.d("tatt", "telpo heimann amt == 0 , restart module");
                        restartModule();
                    }
                    Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", "get tem error >>> maxHeadTem < 0 || maxWholeTem < 0\n\n", true, true);
                    throw new Exception(Tools2.getErrorJsonString("7", "tem == 0 , get tem fail , please get again", "0"));
                }

                maxHeadTem = Tools2.scaleFloat(maxHeadTem * 1.0f);
                maxWholeTem = Tools2.scaleFloat(maxWholeTem * 1.0f);

                // An index one past the end, as the device 1 path sets when a frame fails, is
                // clamped to the last captured frame.
                if (indexWhole == TwoDimensionsArrayList.size()) {
                    if (TwoDimensionsArrayList.size() > 0) {
                        indexWhole = TwoDimensionsArrayList.size() - 1;
                    }
                }
                // Alternate layouts and devices 11, 7, 2 and 17 go to the ambient compensation
                // path. Device 12 and 18 skip it even in altModeL.
                if ((!altModeL || DEVICETYPE == 12 || DEVICETYPE == 18) && !altLayoutA && !altFormat
                        && DEVICETYPE != 11 && DEVICETYPE != 7 && DEVICETYPE != 2 && DEVICETYPE != 17) {
                    if (DEVICETYPE != 13 && DEVICETYPE != 14 && DEVICETYPE != 1 && DEVICETYPE != 12 && DEVICETYPE != 18) {
                        temperatureData = getDefaultTemperatureData();
                    } else {
                        temperatureData = new TemperatureData2();
                        float environmentTem;
                        if (DEVICETYPE == 12) {
                            environmentTem = readAmbientTem();
                        } else {
                            environmentTem = 0.0f;
                        }
                        temperatureData.setDistance_compensate(new float[3]);
                        temperatureData.setCompensation_value(0);
                        temperatureData.setTemperatureNoCorrect(maxHeadTem);
                        float tbody;
                        float temperatureValue;
                        if (DEVICETYPE == 12) {
                            tbody = Tools2.scaleFloat(getTbody(environmentTem, maxHeadTem, DEVICETYPE, false, firmwareVersion));
                            jsonMap.put("temFromTbody", String.valueOf(tbody));
                            jsonMap.put("environmentTem", String.valueOf(environmentTem));
                            // secondDeal works in integer tenths; the cast truncates, so 36.57
                            // becomes 365. The result is rebuilt as "36.5".
                            int temp = secondDeal((int) (environmentTem * 10), 200, (int) (tbody * 10), DEVICETYPE);
                            temperatureValue = Float.valueOf(temp / 10 + "." + temp % 10);
                        } else {
                            tbody = maxHeadTem;
                            temperatureValue = tbody;
                        }
                        temperatureData.setTemperature(temperatureValue);

                        temperatureData.setMap(jsonMap);

                        if (maxHeadTem > 37.3f) {
                            temperatureData.setUnusualTem(true);
                        } else {
                            temperatureData.setUnusualTem(false);
                        }

                        // The record is written before the range check, so rejected readings are
                        // logged too.
                        Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                Tools2.temRecord("" + DEVICETYPE, "202106281718", "1.0",
                                        String.valueOf(ambientTem), String.valueOf(environmentTem), 0.0f, f, 0.0f,
                                        "", "", String.valueOf(maxHeadTem), String.valueOf(maxWholeTem),
                                        "", fArray2, fArray4, "", String.valueOf(temperatureValue),
                                        String.valueOf(tbody), Tools2.systemTime(), Tools2.bootTime()
                                        , "", "", "", "", "", ""),
                                true, true);

                        // Except for device 12, only 35.7 to 42 is accepted.
                        if (DEVICETYPE != 12) {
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
                    float environmentTem;
                    float temperatureDiff;
                    temperatureData = new TemperatureData2();
                    temperatureData.setCompensation_value(0);
                    if (altFormat || altLayoutA) {
                        // For alternate layouts the environment frame is the one GetMinAndMax
                        // picks from the whole values. This relies on list index matching frame
                        // index.
                        environmentTem = computeEnvirTemp(TwoDimensionsArrayList.get(Tools2.GetMinAndMax(fArray4)[0]), ambientTem, time);
                    } else {
                        environmentTem = computeEnvirTemp(TwoDimensionsArrayList.get(indexWhole), ambientTem, time);
                    }
                    temperatureData.setDistance_compensate(new float[]{0, 0, environmentTem});
                    jsonMap.put("environmentTem", String.valueOf(environmentTem));
                    Log.d("tatt", "getDataAndBitmap >>> environmentTem[" + environmentTem + "]");

                    // Checks run only without a rect. Ambient above 33 fails. Each frame's whole
                    // value must exceed ambient by 3, or by 1 when ambient is 31 to 33. For
                    // example, ambient 32 with a whole value of 32.8 fails with code 9.
                    if (rect == null) {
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
                        // Too many head entries equal to -1 also fail. For example, with 5 frames,
                        // 2 such entries already reach the limit.
                        if (nullValueCount > judgeValidCount - 1) {
                            Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt",
                                    "face out of range or forhead too low\n", true);
                            throw new Exception(Tools2.getErrorJsonString("9",
                                    "face out of range or forhead too low",
                                    String.valueOf(maxWholeTem), String.valueOf(environmentTem)));
                        }
                    }

                    // ambient temperature compensation
                    if (DEVICETYPE != 4 && DEVICETYPE != 9 && DEVICETYPE != 10 && DEVICETYPE != 8) {
                        // Devices 11, 7 and 2, and non-alternate layouts, get no compensation
                        // here.
                        if (DEVICETYPE != 11 && DEVICETYPE != 7 && DEVICETYPE != 2 && (altFormat || altLayoutA)) {
                            if (isExtendedModel()) {
                                String temStr;
                                int temInt1, temInt2;
                                // bootTime is read as hours before the first colon and two minute
                                // digits after it. For example, "0:15:30" gives 0 and 15 and skips
                                // the compensation. A string in any other form throws and is
                                // reported as code -1.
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
                            } else if (DEVICETYPE == 24 || DEVICETYPE == 21) {
                                Log.d("tatt", "tp24FirmwareVersion[" + firmwareVersion + "]" + " environmentTem[" + environmentTem + "]");
                                // Above 20 the reading gains 0.08 per degree, capped at 1.0. Above
                                // 25 it also loses 0.10 per degree beyond 25. For example, 30
                                // gives +0.8 - 0.5 = +0.3. From 17 to 20 the change is -0.1, and
                                // below 17 it is -0.2.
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
                                    // Firmware below 111: above 25 subtract 0.15 per degree; from
                                    // 5 up to 20 add 0.1 per degree. Both are capped at 1.0.
                                    // Readings from 20 to 25 and below 5 are unchanged.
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
                                    // The gain is capped at 0.5, which is reached at 25.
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
                            } else if (DEVICETYPE == 30 && "TPS980P".equals(deviceModel)) {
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
                        Log.d("tatt", "Melexis old calibrate way");
                        //compensate distance
                        if (DEVICETYPE == 4) {
                            temperatureDiff = 0.03f;
                        } else if (DEVICETYPE == 10) {
                            temperatureDiff = 0.04f;
                        } else {
                            temperatureDiff = 0.015f;
                        }
                        // Distances over 20 add a slope per unit: 0.03 for device 4, 0.04 for
                        // device 10, 0.015 otherwise. For example, device 4 at distance 50 adds
                        // 0.9.
                        if (f > 20) {
                            float distanceDiff = (f - 20) * temperatureDiff;
                            maxHeadTem += distanceDiff;
                            maxWholeTem += distanceDiff;
                        }
                        if (environmentTem > 29) {
                            if (environmentTem < 32) {
                                // Overwriting environmentTem here also changes the ambient value
                                // that getTbody, secondDeal and the transaction record use later.
                                // For example 30 becomes 32, which subtracts 0.3; 35 stays 35 and
                                // subtracts 0.6.
                                environmentTem = 32;
                            }
                            temperatureDiff = (environmentTem - 32) * 0.10f + 0.3f;
                            maxHeadTem -= temperatureDiff;
                            maxWholeTem -= temperatureDiff;
                        }
                    } else {
                        Log.d("tatt", "Melexis new calibrate way");
                        // Below 25 the reading gains 0.22 per degree, reaching the 2.2 cap at 15.
                        if (DEVICETYPE == 4 || DEVICETYPE == 9) {
                            if (environmentTem < 25) {
                                temperatureDiff = (25 - environmentTem) * 0.22f;
                                if (temperatureDiff > 2.2f) {
                                    temperatureDiff = 2.2f;
                                }
                                maxHeadTem += temperatureDiff;
                                maxWholeTem += temperatureDiff;
                            }
                            if (DEVICETYPE == 9) {
                                // Only the head value is lowered here; the whole value keeps the
                                // colder-side adjustment alone.
                                if (firmwareVersionB >= 202 && environmentTem >= 25) {
                                    maxHeadTem -= (environmentTem - 25) * 0.2f;
                                }
                            }
                        } else if (DEVICETYPE == 8) {
                            // Below 28 the slope is 0.15 per degree, capped at 1.5. Above 28 it is
                            // 0.25 per degree with no cap. The other branch has no cap either way.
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
                    if (rect == null) {
                        float temHead = Tools2.scaleFloat(getTbody(environmentTem, maxHeadTem, DEVICETYPE, false, firmwareVersion));
                        float temWhole = Tools2.scaleFloat(getTbody(environmentTem, maxWholeTem, DEVICETYPE, false, firmwareVersion));
                        // The whole-face value wins only if its body estimate is nearer 36.5 and
                        // at most 37.5. Ties keep the head value.
                        if (Math.abs(temHead - 36.5f) > Math.abs(temWhole - 36.5f) && temWhole <= 37.5f) {
                            realTemNoCorrect = maxWholeTem;
                        } else {
                            realTemNoCorrect = maxHeadTem;
                        }
                    } else {
                        realTemNoCorrect = maxHeadTem;
                    }

                    temperatureData.setTemperatureNoCorrect(realTemNoCorrect);
                    float temFromBody = Tools2.scaleFloat(getTbody(environmentTem, realTemNoCorrect, DEVICETYPE, false, firmwareVersion));
                    float showTem_TA = Tools2.scaleFloat(getTbody(environmentTem, realTemNoCorrect, DEVICETYPE, true, firmwareVersion));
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
                    // Devices other than 21 always apply secondDeal, except altModeR and device 9,
                    // which skip it when temFromBody is within 36.1 to 36.9. Device 21 applies it
                    // only below 36.5.
                    if (DEVICETYPE != 21) {
                        int temp = secondDeal((int) (environmentTem * 10), 200, (int) (rel_showTem * 10), DEVICETYPE);
                        if (!altModeR && DEVICETYPE != 9) {
                            rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                        } else if (!(36.1f <= temFromBody && temFromBody <= 36.9f)) {
                            rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                        }
                    } else if (!(temFromBody >= 36.5f)) {
                        int temp = secondDeal((int) (environmentTem * 10), 200, (int) (rel_showTem * 10), DEVICETYPE);
                        rel_showTem = Float.valueOf(temp / 10 + "." + temp % 10);
                    }
                    if (DEVICETYPE == 21 || DEVICETYPE == 8) {
                        // Values above 37 are stretched. For example, 38.0 becomes 38.0 + 1.0 *
                        // 0.4 = 38.4.
                        if (rel_showTem > 37) {
                            rel_showTem = Tools2.scaleFloat(rel_showTem + (rel_showTem - 37) * 0.4f);
                        }
                    }
                    if (screenShot) {
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "体温二次处理[" + rel_showTem + "]\n", true);
                    }

                    int specialTemp = secondDeal((int) (environmentTem * 10), 200, (int) (showTem_TA * 10), DEVICETYPE);
                    float showTemSpecial = Float.valueOf(specialTemp / 10 + "." + specialTemp % 10);
                    jsonMap.put("showTemSpecial", String.valueOf(showTemSpecial));//特殊温度二次处理后
                    Log.d("tatt", "specialTemFromBody[" + showTem_TA + "] showTemSpecial[" + showTemSpecial + "]");
                    if (screenShot)
                        Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + time + ".txt", "高温模式, 算法体温[" + showTem_TA + "] 二次处理[" + showTemSpecial + "]\n", true);
                    temperatureData.setMap(jsonMap);
                    boolean overBootMinute = isBootTimeAtLeast(20);
                    if (!overBootMinute && rel_showTem > 37.3f) {
                        Log.d("tatt", "!overBootMinute");
                        rel_showTem = Tools2.scaleFloat(Tools2.getRandomNum(366, 372) / 10.0f);
                    }
                    temperatureData.setTemperature(rel_showTem);
                    Log.d("tatt", "showTem[" + rel_showTem + "] time[" + (System.currentTimeMillis() - getDataMethodTime) + "]");
                    if (rel_showTem > 37.3f) {
                        temperatureData.setUnusualTem(true);
                    }
                    // Devices 7 and 2 are reported as 16 with altModeR and 15 without.
                    String modelType = "" + (DEVICETYPE != 7 && DEVICETYPE != 2 ? DEVICETYPE : (altModeR ? 16 : 15));

                    jsonMap.put("modelType", String.valueOf(modelType));
                    String record = Tools2.temRecord(modelType, "202106281718", "1.0", String.valueOf(ambientTem), String.valueOf(environmentTem), 0f, f, 0f, "", "", String.valueOf(maxHeadTem), String.valueOf(maxWholeTem), String.valueOf(realTemNoCorrect), fArray2, fArray4, "", rel_showTem + "_" + showTem_Tnormal, String.valueOf(temFromBody), Tools2.systemTime(), Tools2.bootTime(), temHeadTxt, temHead_kalman_filter, temHeadAfterEnv, "", String.valueOf(showTem_TA), String.valueOf(showTemSpecial));
                    // Written before the range checks below, so out-of-range readings are still
                    // recorded.
                    Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", record, true, true);
                    if (rel_showTem < 35) {
                        throw new Exception(Tools2.getErrorJsonString("10", "wrong tem , too cold", String.valueOf(maxWholeTem), String.valueOf(environmentTem), String.valueOf(rel_showTem)));
                    }
                    if (rel_showTem > 42) {
                        throw new Exception(Tools2.getErrorJsonString("11", "wrong tem , too hot", String.valueOf(maxWholeTem), String.valueOf(environmentTem), String.valueOf(rel_showTem)));
                    }
                }
            } else {
                Tools2.setTemRecord("/sdcard/ThermalImage/transactionRecord.txt", "get tem error >>> validDataCount < judgeValidCount\n\n", true, true);
                throw new Exception(Tools2.getErrorJsonString("6", "not enough validData , get tem fail , please get again", "0"));
            }
        } catch (final Exception e) {
            hasError = true;
            e.printStackTrace();
            // Only messages containing "err" are passed through unchanged. Any other message,
            // including one from a helper call, is reported as code -1. A null message is rethrown
            // as null.
            if (e.getMessage() != null && !e.getMessage().contains("err")) {
                errorMessage = Tools2.getErrorJsonString("-1", "internal error", "0");
            } else {
                errorMessage = e.getMessage();
            }
        }
        Log.d("tadd", "getDataAndBitmap method time[" + (System.currentTimeMillis() - getDataMethodTime) + "]\n ");
        if (hasError) {
            Log.d("tatt", "hasError[" + errorMessage + "]");
            // Only the message is carried over; the original exception is only printed.
            throw new Exception(errorMessage);
        } else
            return temperatureData;
    }
}
