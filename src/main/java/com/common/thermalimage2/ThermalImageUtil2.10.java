package com.common.thermalimage2;

import android.util.Log;
import com.common.otherutils.IIR_filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Timer;

public class ThermalImageUtil2 {
    private InputStream inputStream;
    private boolean altFormat = false;
    IIR_filter iirFilter = null;

    private byte[] rawData = null;
    private int command = -1;

    private int deviceType = -1;

    private boolean rs485Enabled;
    private Timer timer;
    /**
     * Reads the serial stream in chunks, appends them to rawData and calls callback() once the
     * buffer matches the frame expected for the current command and deviceType.
     */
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
                // An IOException ends only the current pass; the loop keeps reading until the
                // thread is interrupted.
                try {
                    byte[] readBuffer = new byte[256];
                    // Reads up to 256 bytes per pass. With no stream the chunk is empty, so the
                    // checks below run again on the same buffer.
                    byte[] buffer = Arrays.copyOfRange(readBuffer, 0, inputStream != null ? inputStream.read(readBuffer) : 0);
                    readData = buffer;

                    // For command 0x0F the chunk is appended only after the marker check in that
                    // branch, so this step is skipped here.
                    if (command != 0x0F)
                        rawData = Tools2.merge(rawData, buffer);

                    Log.d("tagg", "length[" + rawData.length + "]");

                    if (command == 0x01) {
                        if (deviceType == 0x01)
                        {
                            // Two endings are accepted: at least 4173 bytes ending in "stop;;", or
                            // exactly 2057 bytes ending in "STOP".
                            if (rawData != null && ((rawData.length >= 4173 && "stop;;".equals(Tools2.toAsciiString(Arrays.copyOfRange(rawData, rawData.length - 6, rawData.length))))
                                    || (rawData.length == 2057 && "STOP".equals(Tools2.toAsciiString(Arrays.copyOfRange(rawData, rawData.length - 4, rawData.length)))))) {
                                callback();
                            }

                            // Most checks need an exact length. A buffer that grows past the frame
                            // size no longer matches that rule.
                            if (rawData != null && rawData.length == 2070 && (rawData[2068] == (byte) 0x0A && rawData[2069] == (byte) 0x0D)) {
                                callback();
                            }
                            // Each branch ends the pass with continue, so a buffer is only tested
                            // against the rule for its own type or command.
                            continue;
                        }

                        // The && binds tighter than ||, so type 0x02 always matches and type 0x07
                        // only when RS-485 is disabled.
                        if (deviceType == 0x02 || deviceType == 0x07 && !rs485Enabled) {
                            // Comparing the hex text of (b & 0xFF) with "E1" ignoring case is the
                            // same test as rawData[0] == (byte) 0xE1.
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

                        // Fallback for any other device type, used only when altFormat is set.
                        if (altFormat && rawData != null && rawData.length == 2059 && rawData[0] == (byte) 0xFE) {
                            callback();
                        }
                        continue;
                    }

                    if (command == 0x03 || command == 0x0E) {
                        // The marker may appear anywhere in the buffer once it holds more than 30
                        // bytes.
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
                        // The length > 8 test makes the first nine bytes, indices 0 to 8, all real
                        // data before they are compared.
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
                        // On a match the port is closed and continue skips the append below.
                        // Otherwise the chunk is added and checked on the next pass.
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
