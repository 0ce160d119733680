package com.common.thermalimage2;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;

/**
 * Drives a thermal module over serial, I2C or USB, depending on deviceType and the alt* flags.
 * Every public read first spins on busy for up to 2000 ms and then clears it anyway, so a holder
 * that never releases the flag delays each caller by at most 2 s instead of blocking it.
 */
public class ThermalImageUtil2 {
    public static boolean screenShot = false;

    private boolean bitmapEnabled = true;
    private boolean autoEnvirTemp = true;
    private boolean busy = false;
    private boolean measuring = false;
    private boolean altModeL = false;
    private boolean altLayoutA = false;
    private boolean altFormat = false;
    private boolean extraCorrection = false;
    private boolean isRectMode = false;
    private float calibration21To28 = 0.0F;
    private float calibration29 = 0.0F;
    private boolean timerEnabled = true;
    private boolean frameProcessed = false;
    private String deviceModel = "";
    private boolean f8Enabled = true;
    private IntentFilter receiverFilter = null;
    private Timer timer;
    private QualcommVendorReceiver vendorReceiver = null;
    Fir_filter  firFilter = null;
    IIR_filter  iirFilter = null;
    private byte[] rawData = null;
    private boolean frameReady = false;
    private UsbDevice usbDevice = null;
    private UsbManager usbManager = null;
    private boolean isModule16 = false;
    private boolean enabled = true;
    private byte[] commandBuffer = null;
    private boolean rs485Enabled;
    private int deviceType = -1;
    private Context context;

    public void setTimer(boolean enabled) {
        this.timerEnabled = enabled;
    }

    /**
     * Cancels the timer first, then unregisters the receiver, then releases the ports, and only
     * then drops the USB references.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            Log.d("tamm", "selfReadTimer cancel");
        }
        // && binds tighter than ||, so "F8" counts here only while f8Enabled is false; every other
        // listed model matches on its name alone.
        if ("TPS980Q".equals(deviceModel) || "TPS970".equals(deviceModel) || "F6".equals(deviceModel) || "F8".equals(deviceModel) && !f8Enabled || "F10".equals(deviceModel) || "D2".equals(deviceModel) || "TPS950".equals(deviceModel)) {
            // The receiver is unregistered only for refresh models and only when both the filter
            // and the receiver are set.
            if (isRefreshModel()) {
                if (receiverFilter != null && vendorReceiver != null) {
                    context.unregisterReceiver(vendorReceiver);
                }
            }
        }
        releaseMultiPort();
        closeDistanceSerial();
        usbManager = null;
        usbDevice = null;
    }

    /**
     * False for the alt USB layouts and for types 5, 6 and 17, which have their own capture paths
     * in getFrameBitmap; every other type uses the serial write-then-wait path.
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

    private boolean isRefreshModel() {
        if (deviceType == 11 || isExtendedModel() || deviceType == 24 || deviceType == 21 || deviceType == 30) {
            return true;
        }
        return false;
    }

    private boolean isExtendedModel() {
        if (deviceType == 22 || deviceType == 23 || deviceType == 19 || deviceType == 20) {
            return true;
        }
        return false;
    }

    /**
     * Expects Tools2.bootTime() to start with "H:MM" and reads only the two characters after the
     * first colon, so "1:05:30" gives 65 minutes. A string without a colon, or with fewer than two
     * characters after it, throws, and computeEnvirTemp then falls back to 25.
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
     * Only logs; it does nothing to the module.
     */
    private static void restartModule() {
        Log.d("tatt", "restart module...");
    }

    /**
     * Returns {type, flag, version}; all three stay 0 when disabled. Types 7 and 2 are reported as
     * 15 with flag 1, or as 16 with flag 0 when isModule16 is set.
     */
    public int[] getUsingModule() {
        int[] modelInfo = new int[3];
        if (!enabled) {
            return modelInfo;
        }
        Log.d("tamm", "getUsingModule start");
        long start = System.currentTimeMillis();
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
     * Succeeds only if the value read back parses to exactly the same float. The read-back has
     * three decimals, so 0.98 ("0.980") matches, but 0.9805 never can.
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
        if (deviceType == 2 || deviceType == 7) {
            setFactor2(7, factor);
        } else if (deviceType == 3 || altFormat) {
            setFactor2(5, factor);
        } else if (altModeL || altLayoutA) {
            sendCommand(5, factor);
        }
        // Short pause before the read-back so the module has applied the new factor.
        sleepMs(20);
        // getFactor runs its own busy wait and clears measuring itself.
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
            isGet = sendCommand(6, 0);
        }
        measuring = false;
        if (isGet) {
            if (deviceType == 2 || deviceType == 7) {
                // Types 2 and 7 carry the factor as a hex-encoded float in bytes 2..5.
                return String.valueOf(Tools2.hexToFloat(Tools2.toHexString(Arrays.copyOfRange(rawData, 2, 6))));
            } else if (deviceType == 3 || altModeL || altFormat || altLayoutA) {
                // Relies on toHexString giving two hex digits per byte, so the swap below turns
                // bytes 8,9 into a little-endian value: D2 03 -> "d203" -> 0x03D2 = 978.
                byte[] tem = Arrays.copyOfRange(rawData, 8, 10);
                String tem2 = Tools2.toHexString(tem);
                // little-endian value in thousandths
                int factor = Integer.valueOf(tem2.substring(2, 4) + tem2.substring(0, 2), 16);
                // %03d keeps leading zeros, so 978 -> "0.978" and 1005 -> "1.005" rather than
                // "1.5".
                return factor / 1000 + "." + String.format(Locale.US, "%03d", factor % 1000);
            }
        }
        return null;
    }

    public boolean setLedLight(int light) {
        // Clamps the brightness to 0..100 before sending.
        if (light < 0) {
            light = 0;
        }
        if (light > 100) {
            light = 100;
        }
        return sendCommand(19, light);
    }

    // Estimates the environment temperature from edge points of the frame, bounded relative to the measured temperature.
    private float computeEnvirTemp(float[][] decodedTemps, float fullCenterTemp, String outputPath) {
        Log.d("taee", "internalModel[" + deviceModel + "]");
        // Default result when anything below throws.
        float finalEnvirTem = 25.0F;
        try {
            float highOffset = 9.0F;
            float lowOffset = 13.0F;
            float envirTem;
            float envirPointTemp;
            if (deviceType == 11) {
                if (!isBootTimeAtLeast(21)) {
                    envirTem = Tools2.getEnvirTemp(decodedTemps, 0, 0, 30, 196, deviceType);
                    envirPointTemp = 0.0F;
                    lowOffset = 13.0F;
                    highOffset = 8.0F;
                } else {
                    envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 0, 0, 30, 196, deviceType);
                    // Below 32 the edge point is ignored and the estimate is the center minus 11.
                    if (fullCenterTemp < 32.0F) {
                        envirTem = fullCenterTemp - 11.0F;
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
                                // Reached only when every comparison above is false, which happens
                                // when the point or the center is NaN; 25 is used then.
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
                        if (deviceType == 10) {
                            envirTem = Tools2.getEnvirTemp(decodedTemps, 15, 0, 15, deviceType);
                            envirPointTemp = 0.0F;
                            lowOffset = 0.0F;
                            highOffset = 0.0F;
                        } else if (deviceType == 8) {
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
                        highOffset = 8.0F;
                        envirTem = Tools2.getEnvirTemp(decodedTemps, 30, 0, 30, deviceType);
                        envirPointTemp = 0.0F;
                    }
                } else {
                    // F10/F6/TPS970 use offsets 10/5, F8P and F8 with f8Enabled use 13/10, and all
                    // other models use 13/8. These offsets feed the clamp below, not only the log.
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
                        // Above 42 the clamped point is discarded in favour of center -
                        // highOffset.
                        if (fullCenterTemp > 42.0F) {
                            envirTem = fullCenterTemp - highOffset;
                        }
                        // Per-model overrides for type 21 run after the generic clamp and replace
                        // its result. Any model not named keeps the clamped value.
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
                        if (deviceType == 30) {
                            if (fullCenterTemp < 30.0F) {
                                envirTem = fullCenterTemp - 11.0F;
                            } else if (fullCenterTemp > 42.0F) {
                                envirTem = fullCenterTemp - 15.0F;
                            }
                        }
                        // Runs last, so with extraCorrection it overrides the type-21 model
                        // adjustments above. Between 32 and 35 it leaves them untouched.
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
                envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 50, 0, 100, 196, deviceType);
                // Below 30 the estimate is a fixed center minus 10 and the point is ignored.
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
                envirPointTemp = Tools2.getEnvirTemp(decodedTemps, 50, 0, 50, 196, deviceType);
                // Below 32 the estimate is a fixed center minus 12 and the point is ignored.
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
            if (screenShot) {
                // The raw edge-point value is written only when both screenShot and a non-empty
                // outputPath are set.
                if (!"".equals(outputPath)) {
                    Tools2.setTemRecord("/sdcard/Thermalscreenshot/" + outputPath + ".txt", "环境取点[" + envirPointTemp + "]\n", true);
                }
            }
            if (autoEnvirTemp) {
                finalEnvirTem = Tools2.scaleFloat(envirTem);
            } else {
                // With autoEnvirTemp off, a positive estimate is stored to the record file. A zero
                // or negative one is replaced by the last stored value, or stays 25 if nothing
                // usable is stored.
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
     * Returns null when bitmaps are disabled, for type 12, or when no complete frame arrived
     * within the timeout.
     */
    public float[][] getFrameBitmap() {
        if (!bitmapEnabled) {
            return null;
        }
        if (deviceType == 12) return null;
        Log.d("tamm", "getDataAndBitmap start");
        long start = System.currentTimeMillis();
        while (busy) {
            if (System.currentTimeMillis() - start >= 2000) {
                break;
            }
        }
        long end = System.currentTimeMillis();
        Log.d("tamm", "getDataAndBitmap after wait [" + (end - start) + "]");
        busy = false;
        measuring = true;
        // Per-type read timeouts in ms: 300 for types 7 and 2, 260 for RS485, 200 for type 17 and
        // 2000 otherwise.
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
            writeSerial(commandBuffer, 1);
            long st = System.currentTimeMillis();
            // Tight spin that changes nothing itself; it ends early only when frameReady is set
            // elsewhere, or, with altFormat, when rawData holds a first byte other than -2.
            while (System.currentTimeMillis() - st < timeout
                    && !(altFormat && rawData != null && rawData[0] != -2 ? true : false)
                    && !frameReady) {
            }
            if (rs485Enabled) {
                setRs485StatusJNI(1);
                // An RS485 frame counts as complete at 2055 bytes or more when it starts with
                // 0xE1.
                if (rawData.length >= 2055 && rawData[0] == (byte) 225) {
                    frameReady = true;
                } else if (rawData.length > 2000) {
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
            // The port is opened and closed around each capture on this path.
            closeSerial();
        } else if (altModeL || altLayoutA) {
            sendCommand(1, 0.0F);
        } else if (deviceType == 5) {
            readIicFrame(5);
        } else if (deviceType == 6) {
            readIicFrame(6);
        } else if (deviceType == 17) {
            sendUsbCommand();
            long st = System.currentTimeMillis();
            // Type 17 polls every 50 ms instead of spinning, so it may overrun the 200 ms timeout
            // by up to one sleep.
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
            // Refresh models load the vendor compensation before decoding, and only while
            // frameProcessed is false.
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

    public TemperatureData2 getDataAndBitmap(Rect rect, float factor, int centerIndex, HotImageCallback2 callback) throws Exception {
        return getDataAndBitmap2(rect, factor, centerIndex, callback);
    }
}
