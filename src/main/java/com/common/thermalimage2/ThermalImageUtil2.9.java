package com.common.thermalimage2;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.common.otherutils.ThermoUtils;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class ThermalImageUtil2 {
    public static MultiPort multiport;
    private InputStream inputStream2;
    private boolean cropHalfHeight = false;
    private boolean altModeL = false;
    private float ambientTem = 0f;
    private float envirTem = 0f;
    private float targetTem = 0f;
    private int calibrationOffset = 0;
    private boolean frameProcessed = false;
    private float[] compensateValues = null;
    private boolean enabled = true;
    private byte[] rawData = null;
    private byte[] pendingBytes = null;
    private String[] distanceFields = new String[2];
    private boolean timerEnabled = true;
    Fir_filter firFilter = null;
    IIR_filter iirFilter = null;
    private int deviceType = -1;
    @Deprecated
    private String environmentRecordPath = "/sdcard/ThermalImage/environmentTemRecord614.txt";
    @Deprecated
    private String temScaleRecordPath = "/sdcard/ThermalImage/temScaleRecord.txt";

    private boolean bitmapEnabled = true;
    private boolean busy = false;
    private Context context;
    private Timer timer;
    private static final byte[] cmdAmt;
    private boolean frameReady = false;





    private boolean sendUsbCommand() {
        char[] ToChar = new char[2];
        boolean z = false;
        // Cleared before sending so only a frame arriving after this call can set it again.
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

                MultiPort port = multiport;
                char[] ioBuf = new char[4096];

                if (Math.max(len, 525) > 4096) {
                    Log.d("123456789", "mLen error");
                } else {
                    // 按32字节分块组包，块首为0xAA
                    ioBuf[0] = '\u00aa';
                    int ioBufPos;
                    // If either low bit of dwMarkChar is set, the 'J','J' prefix is left out and
                    // 't' follows the block marker directly.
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
                        // Every 32-char block starts with 0xAA. With two or fewer chars left, the
                        // block is zero-padded and a new one begun, since a length header plus at
                        // least one data char must fit.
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
                        // Header is 0x80 plus the chunk length; the 2-char command gives 0x82
                        // followed by both chars.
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

                    // Covers positions 1 to 524 with 0xC0-plus-length headers and no payload: 16
                    // chunks of 32 each jump to the next block, whose content stays zero from the
                    // new array, and a last chunk of 12 writes 0xCC.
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
                    // ioBufPos is not advanced past ' ', so 0x11 lands four chars later, the chars
                    // between stay zero, and the write length runs three chars past 0x11.
                    ioBuf[ioBufPos] = ' ';
                    ioBuf[ioBufPos + 4] = '\u0011';

                    // Only a negative return counts as failure; a short write is still reported as
                    // success.
                    if (port.write(ioBufPos + 8, ioBuf) < 0) {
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
        sendCommand(cmdAmt, 3);
        long startTime = System.currentTimeMillis();
        // Polls every 2 ms for about 18 ms; -1.0f signals that no frame arrived.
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
            // Bytes 4 and 5 form a little-endian value in hundredths of a degree, e.g. 0x2C, 0x0E
            // gives 0x0E2C = 3628, built as "36.28".
            int intValue = (Integer.valueOf(hexString.substring(0, 2), 16).intValue() + (Integer.valueOf(hexString.substring(2, 4), 16).intValue() * 256));
            fArr[0] = Tools2.scaleFloat(Float.valueOf((intValue / 100) + "." + (intValue % 100)));
            fArr[1] = (float) Integer.valueOf(hexString.substring(6, 8), 16).intValue();
            fArr[2] = (float) Integer.valueOf(hexString.substring(4, 6), 16).intValue();
        } else if (deviceType == 14) {
            int i = 0;
            int i2 = 0;
            String hexString2 = Tools2.toHexString(bArr);
            // Index 9 is read, so at least ten marker positions must come back. Two neighbouring
            // markers 4128 hex chars (2064 bytes) apart bound one whole frame; the search runs
            // from the last pair backwards.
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
            // Without a matching pair the temperature stays 0; other device types also get all
            // zeros.
            if (i2 != 0) {
                // Bytes 2056–2057 of that frame are a big-endian value in tenths of a kelvin, e.g.
                // 3101 gives 310.1 - 273.15 = 36.95 before scaling.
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
        // Falls back to 25.0 when the record is missing, empty or not a number.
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



    /**
     * Appends up to 64 bytes per read to pendingBytes and extracts every complete 13-byte frame
     * that starts with 55 A5 0A D3.
     */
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
                                // The header bytes alone sum to 0x1D7, so the hex sum always has
                                // at least three digits and the two-character suffix below stays
                                // in range. Its low byte must equal the last frame byte as
                                // uppercase hex.
                                String upperCase = Integer.toHexString(i).toUpperCase();
                                if (hexString2.substring(hexString2.length() - 2,  hexString2.length()).equals(upperCase.substring(upperCase.length() - 2, upperCase.length()))) {
                                    // Frame bytes 4–5 go to the first field and byte 7 to the
                                    // second; byte 6 is not used.
                                    distanceFields[0] = hexString.substring(index + 8, index + 12);
                                    distanceFields[1] = hexString.substring(index + 14, index + 16);
                                    handleDistanceFrame();
                                }
                                // Drops everything up to and including the 13-byte frame whether
                                // or not its checksum matched, so a bad frame is skipped, not
                                // retried. index counts hex characters, hence the halving.
                                pendingBytes = Arrays.copyOfRange(pendingBytes, (index / 2) + 13, pendingBytes.length);
                                hexString = Tools2.toHexString(pendingBytes);
                            } else {
                                // 数据不完整，等待后续数据
                                break;
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // Clearing the string ends the inner loop after a parse error;
                            // pendingBytes is kept and scanned again after the next read.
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

            // Rect takes (left, top, right, bottom), so this swaps the axes: the caller's vertical
            // bounds become the horizontal ones.
            Rect roiRect2 = new Rect(rect.top, rect.left, rect.bottom, rect.right);
            final List<float[]> temInfoList = new ArrayList<>();
            boolean result = requestFrame(1, 0.0f);
            if (!result) {
                return null;
            }
            final float[][] temMatrix2 = decodeFrame(rawData, -1);
            final float ambientTemNow2 = parseAmbientTemp(rawData);
            // Environment is ambient minus 10, e.g. 35.0 gives 25.0.
            final float envirTemNow2 = Tools2.scaleFloat(ambientTemNow2 - 10.0f);

            float temBody = 0f;
            float[] temInfo = new float[4];
            List temperatureDataListV2 = ThermoUtils.measureTemperatures(temMatrix2, roiRect2, true);
            if (temperatureDataListV2.size() > 0) {
                Collections.sort(temperatureDataListV2);

                temInfo[0] = ThermoUtils.calcAverageTemperature(temperatureDataListV2);
                temBody = getTbody(envirTemNow2, temInfo[0],deviceType, false, calibrationOffset);
                temInfo[3] = Tools2.scaleFloat(temBody);
            }
            // Added even when the region gave no readings, in which case all four slots are 0.
            // Slots 1 and 2 are never filled here.
            temInfoList.add(temInfo);

            mzhinengyunBigData.setOriginData(rawData);
            mzhinengyunBigData.setAmt(ambientTemNow2);
            mzhinengyunBigData.setEnvirTem(envirTemNow2);
            mzhinengyunBigData.setTemInfoList(temInfoList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means disabled, no rect or no frame; after an exception a partly filled object
        // comes back instead.
        return mzhinengyunBigData;
    }



    private static TemperatureData2 createTemperatureData() throws Exception {
        TemperatureData2 temperatureData = new TemperatureData2();
        temperatureData.setDistance_compensate(new float[3]);
        temperatureData.setMap(new HashMap<>());
        return temperatureData;
    }


}
