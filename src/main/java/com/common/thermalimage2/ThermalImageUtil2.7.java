package com.common.thermalimage2;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.common.otherutils.Fir_filter;
import com.common.otherutils.IIR_filter;
import com.telpo.tps550.api.serial.Serial;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Drives a thermal module over USB bulk transfers or a serial port. rawData and frameReady hold
 * the last accepted reply and are cleared before each command.
 */
public class ThermalImageUtil2 {
    private static final byte[] cmdCapture;
    private static final byte[] cmdMeasure;
    private static final byte[] cmdModuleType;
    private static final byte[] cmdCalibrate;
    private static final byte[] cmdGetVersion;
    private static final byte[] cmdGetDistance;
    private static final byte[] cmdCheckYanqi;
    private static final byte[] cmdCheckMilefei;
    private OutputStream serialOutput;
    private Serial serialPort;
    private InputStream inputStream;
    private SerialReaderThread reader;
    private boolean active = true;
    private boolean serialBusy = false;
    private boolean querySerialVersion = false;
    private boolean frame393Enabled = false;
    private boolean usbMeasureMode = false;
    private boolean melexisTelpoUsb = false;
    private boolean factorDetected = false;
    private boolean highResolution = false;
    private boolean optionEnabled = false;
    private float storedValue = 0.0F;
    Fir_filter firFilter = null;
    IIR_filter iirFilter = null;
    private byte[] rawData = null;
    private boolean frameReady = false;
    private UsbDevice usbDevice = null;
    private UsbManager usbManager = null;
    byte lastFrameIndex = 0;
    boolean needsReset = false;
    private boolean millerfairDetected = false;
    private boolean enabled = true;
    private int sameCount = 0;
    private int lastDistance = 0;
    private String[] distanceFields = new String[2];
    private boolean distanceMode = false;
    private int command = -1;
    private int deviceType = -1;
    private Context context;
    private boolean shortInterval;
    private Timer timer;

    private boolean sendCommandUsb(int cmdType, float value) {
        if (needsReset) {
            openUsbDevice(this.context);
        }
        boolean result = false;
        // Cleared before sending so callers that read rawData after a failed exchange never see
        // the previous reply.
        frameReady = false;
        rawData = null;
        // While the module firmware is being updated, no command is sent and the call reports
        // failure.
        if ("true".equals(getProperty("persist.telpo.temupdating", "false"))) {
            Log.d("UpdateService", "updating firmware , sendCommandUSB return false");
            return false;
        }
        boolean success;
        try {
            success = true;
            byte[] cmd;
            if (cmdType == 1) {
                cmd = cmdCapture;
            } else if (cmdType == 4) {
                cmd = cmdMeasure;
            } else if (cmdType == 19) {
                String enableFlag = "00";
                String valueHex;
                if (value != 0.0F) {
                    enableFlag = "01";
                    // The value is truncated to int and must fit one byte (0 to 255); a larger
                    // value yields more hex digits and a longer frame.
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
                // The byte sum wraps modulo 256; e.g. value 5 gives bytes 03 00 10 0B 01 05 and
                // checksum 0x24. A value of 0 sends flag 00 and value 00.
                for (int idx = 4; idx < frame.length; idx++) {
                    checksum += frame[idx];
                }
                cmd = Tools2.merge(frame, new byte[]{checksum});
            } else if (cmdType == 5) {
                String hex;
                // The scaled value is padded to four hex digits and sent low byte first, so it
                // must stay below 65.536; e.g. 1.5 gives 1500 = 0x05DC, sent as DC 05.
                for (hex = Integer.toHexString((int) (value * 1000.0F)); hex.length() < 4; hex = "0" + hex) {}
                // little-endian value bytes
                byte[] valueBytes = Tools2.toBytes(hex.substring(2, 4) + hex.substring(0, 2));
                // The added 23 is the sum of header bytes 04 00 10 03, so this is the same byte
                // sum from index 4 as the type 19 frame; for 1.5 that is 0xDC + 23 + 0x05 = 0xF8,
                // and only the last two hex digits are kept.
                String sumHex = Integer.toHexString(Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[0]}), 16).intValue()
                        + 23 + Integer.valueOf(Tools2.toHexString(new byte[]{valueBytes[1]}), 16).intValue());
                cmd = new byte[]{-2, -2, -2, -120, 4, 0, 16, 3, valueBytes[0], valueBytes[1],
                        Tools2.toBytes(sumHex.substring(sumHex.length() - 2, sumHex.length()))[0]};
            } else if (cmdType == 6) {
                cmd = cmdCalibrate;
            } else if (cmdType == 11) {
                cmd = cmdGetVersion;
            } else if (cmdType == 18) {
                cmd = cmdGetDistance;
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
                        // The module is restarted only after 20 s of uptime since boot, never
                        // during early startup.
                        if (SystemClock.elapsedRealtime() > 20000L) {
                            restartModule();
                            byte newModelType = samePidVidGetModuleType();
                            Log.d("tauu", "newModelType[" + (int) newModelType + "]");
                            // Only module type 2 selects device type 9; any other reply, including
                            // 0 on failure, selects 4.
                            if (newModelType != 1 && newModelType == 2) {
                                deviceType = 9;
                            } else {
                                deviceType = 4;
                            }
                            openUsbDevice(this.context);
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
                    openUsbDevice(this.context);
                }
                usbInterface = null;
            }
            // Endpoint 0 is read from and endpoint 1 written to.
            UsbEndpoint inEndpoint = usbInterface.getEndpoint(0);
            UsbEndpoint outEndpoint = usbInterface.getEndpoint(1);
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection != null) {
                connection.claimInterface(usbInterface, true);
                connection.bulkTransfer(outEndpoint, cmd, cmd.length, 1000);
                byte[] buffer;
                // 12288 bytes holds the 10251-byte high resolution frame; 2560 holds every other
                // reply, the largest being 2059 bytes.
                if (highResolution && cmdType == 1) {
                    buffer = new byte[12288];
                } else {
                    buffer = new byte[2560];
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Capture replies get 1500 ms, every other command 500 ms.
                int timeout = cmdType != 1 ? 500 : 1500;
                int received = connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeout);
                Log.d("tadd", "usb receiveTime >> [" + (System.currentTimeMillis() - currentTimeMillis) + "]");
                Log.d("tauu", "receive data ret[" + received + "]");
                // A connection is opened and closed around each command, so no connection is held
                // between calls.
                connection.close();
                byte[] response;
                if (received > 0) {
                    response = Arrays.copyOfRange(buffer, 0, received);
                    if (!highResolution && "true".equals(getProperty("persist.telpo.showtemusblog", ""))) {
                        // log the response in chunks of 1024 bytes
                        int start;
                        int end;
                        // Logs 1024 bytes per line; e.g. 2059 bytes print as 0 to 1024, 1024 to
                        // 2048, then 2048 to 2059.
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
                    } else if (melexisTelpoUsb) {
                        if (highResolution) {
                            if (response != null && response.length == 10251 && response[0] == -2) {
                                Log.d("tapp", "[10250]" + (int) response[10250]);
                                // The last byte is a frame counter; a reply with the same counter
                                // as the previous one is rejected, so a repeated frame is never
                                // reported twice.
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
                            // In this frame size a counter of 0 is also rejected.
                            if (response[2058] != lastFrameIndex && response[2058] != 0) {
                                lastFrameIndex = response[2058];
                                rawData = response;
                                frameReady = true;
                                return success;
                            }
                        }
                    } else if (response != null && response.length == 1545
                            && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE") || response != null
                            && response.length == 137 && Integer.toHexString(response[0] & 0xff).equalsIgnoreCase("FE") || frame393Enabled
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
                    // A 17-byte reply counts only when byte 16 is nonzero; a 19-byte reply always
                    // counts. This branch sets result instead of returning, and result becomes the
                    // return value below.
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
            // Every path that did not return early ends here with result, which is false unless a
            // distance reply was accepted.
            success = result;
        } catch (Exception e) {
            e.printStackTrace();
            // Marks the device for reopening; the next call runs openUsbDevice before sending.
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
                    // Each attempt clears frameReady before writing and the loop has no early
                    // exit, so the returned flag reflects the last of the three attempts.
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
        }
        closeSerial();
        return frameReady;
    }

    private boolean checkMillerfair() {
        boolean versionReceived = checkMillerfairVersion();
        boolean detected = true;
        if (versionReceived) {
            // Byte 2 of the version reply must be 1; otherwise detection fails without trying the
            // fallback below.
            if (rawData[2] == 1) {
                millerfairDetected = true;
                return detected;
            }
        } else {
            String rKvendorCompensate = getRKvendorCompensate(18);
            if (rKvendorCompensate != null) {
                // Defaults to 15 when the stored value is not a number, so only a parsed 16 counts
                // as detected.
                int millerfairModel = 15;
                try {
                    millerfairModel = Integer.valueOf(rKvendorCompensate);
                    Log.d("tagg", "millerfairModel[" + millerfairModel + "]");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (millerfairModel == 16) {
                    millerfairDetected = true;
                    return detected;
                }
            }
        }
        return false;
    }

    private float readSerialAmbient() {
        openSerial(115200);
        sendSerialCommand(cmdMeasure, 4);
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
            return parseAmbient(rawData);
        }
        // -1 means no reply arrived within 200 ms.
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
                    serialOutput.write(cmdCheckMilefei);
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
                    serialOutput.write(cmdCheckYanqi);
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
        // The flag is set true while probing and then replaced by the probe result. Up to three
        // attempts are made; an exception counts as a failed attempt.
        factorDetected = true;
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
        factorDetected = detected;
        return factorDetected;
    }

    /**
     * Device type 24 reads the version over serial; every other type uses USB.
     */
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
            // Bytes 8 and 9 are read with byte 9 as the hundreds part; e.g. bytes 05 01 give
            // version 1 * 100 + 5 = 105.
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
        while (this.serialBusy && System.currentTimeMillis() - currentTimeMillis < 2000L) {}
        Log.d("tamm", "getMelexis_Telpo_Serial_Version after wait");
        // Cleared after the wait even if the running read has not finished within 2 s.
        this.serialBusy = false;
        querySerialVersion = true;
        if (deviceType == 24) {
            openSerial(0);
            sendSerialCommand(cmdGetVersion, 11);
            long startMillis = System.currentTimeMillis();
            // Spins without sleeping for up to 200 ms until the reader marks a frame ready.
            while (System.currentTimeMillis() - startMillis < 200L && !frameReady) {}
            closeSerial();
            sleepMs(20);
        }
        querySerialVersion = false;
        if (frameReady) {
            byte[] data = rawData;
            // Only an 11-byte reply is decoded; anything else leaves the version at 0.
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
        openUsbDevice(this.context);
        // The last byte is i plus 26, the sum of 03 00 10 07, which follows the same checksum rule
        // as the other frames.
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
                // Success requires this exact reply; any other bytes or no reply give false.
                if (response != null && "FEFEFE88030010070085".equals(Tools2.toHexString(response))) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 while firmware is updating, when disabled, on any transfer failure, or when the
     * reply is not exactly 10 bytes; otherwise byte 8 of the reply.
     */
    private byte samePidVidGetModuleType() {
        if ("true".equals(getProperty("persist.telpo.temupdating", "false"))) {
            Log.d("UpdateService", "updating firmware , samePIDVIDgetModuleType return 0x00");
            return 0;
        }
        if (!enabled) {
            return 0;
        }
        openUsbDevice(this.context);
        byte[] cmd = ThermalImageUtil2.cmdModuleType;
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

    /**
     * Up to three probes of 50 ms each; returns byte 8 of a 10-byte reply, else 0.
     */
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
                    serialOutput.write(cmdModuleType);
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

    /**
     * Returns an empty map when disabled, but null when the USB distance command fails.
     */
    public Map<String, String> getDistanceInfo() throws Exception {
        Map<String, String> map = new HashMap<>();
        if (!enabled) {
            return map;
        }
        try {
            boolean serialDistance = this.distanceMode;
            String yes = "1";
            if (serialDistance) {
                // Both fields are hex strings filled by the serial reader.
                int distance = Integer.valueOf(distanceFields[0], 16);
                // restart the serial port when the distance has not changed for 20 reads
                if (lastDistance != distance) {
                    lastDistance = distance;
                    sameCount = 0;
                } else {
                    sameCount++;
                }
                // The reading that triggered the restart is still reported below.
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
                        if (reader == null) {
                            reader = new SerialReaderThread();
                            reader.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("distance", String.valueOf(distance));
                // hasPeople is "1" only when the field equals 1; any other value gives "0".
                map.put("hasPeople", Integer.valueOf(distanceFields[1], 16).intValue() != 1 ? "0" : yes);
            } else {
                if (!sendCommandUsb(18, 0.0F)) {
                    return null;
                }
                Log.d("tapp", "distance[" + Tools2.toHexString(rawData) + "]");
                // Bytes 8 and 9 form the distance high byte first; e.g. 01 2C gives 300.
                byte[] distanceBytes = Arrays.copyOfRange(rawData, 8, 10);
                // Byte 11 is read for both reply lengths, 17 and 19.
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
            if (reader != null) {
                reader.interrupt();
                reader = null;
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

    /**
     * Returns -1 when the device type has no ambient reading.
     */
    private float readAmbientTemperature() {
        int type = this.deviceType;
        float ambient;
        if (type == 1) {
            ambient = readDefaultAmbient();
        } else if (type == 3) {
            ambient = readSerialAmbient();
        } else if (usbMeasureMode) {
            sendCommandUsb(4, 0.0F);
            ambient = parseAmbient(rawData);
        } else {
            ambient = -1.0F;
        }
        return ambient;
    }

    // returns {sample count, interval in ms} for the current device type
    private int[] getSampleParams(boolean measuring) {
        // Default is 7 samples at 300 ms.
        int[] params = {7, 300};
        int type = this.deviceType;
        if (type != 3 && !usbMeasureMode) {
            if (type != 11 && type != 7 && type != 2 && type != 13) {
                // Type 1 outside a measurement keeps 7 samples but shortens the interval to 50 ms.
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
                    } else if (factorDetected || melexisTelpoUsb) {
                        params[0] = 5;
                        params[1] = 1100;
                    }
                }
            } else {
                // Types 11, 7, 2 and 13 take 3 samples, 260 ms apart when shortInterval is set.
                params[0] = 3;
                if (shortInterval) {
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
}
