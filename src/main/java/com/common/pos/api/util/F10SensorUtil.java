/*
 * Reads temperature and humidity from a sensor on a 9600-baud serial port. initSerial opens the
 * port and starts a background reader; getSensorData then sends a fixed request through sendData
 * and decodes the reply into two one-decimal floats, and destroySerial stops the reader and closes
 * the streams. sendData and the reader share receiveData, receiveComplete and length under the
 * instance monitor: sendData clears them, and the reader appends bytes and flags the frame
 * complete.
 */
package com.common.pos.api.util;

import android.util.Log;

import com.telpo.tps550.api.serial.Serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class F10SensorUtil {

    private static final String TAG = "F10SensorUtil";

    private static final byte[] GET_DATA = {0x01, 0x03, 0x00, 0x00, 0x00, 0x02, (byte) 0xC4, (byte) 0x0B};

    private OutputStream mOutputStream;
    private Serial serial;
    private InputStream inputStream;
    private ReadThread readThread;
    private volatile byte[] receiveData = null;
    private volatile boolean receiveComplete = false;
    /**
     * Held for a whole request and its wait, so two callers never interleave writes or take each
     * other's reply.
     */
    private Lock serialLock = new ReentrantLock();
    /**
     * Payload size taken from the third reply byte, or -1 until three bytes have arrived;
     * getSensorData reads it after sendData returns.
     */
    private volatile int length = -1;

    private F10SensorUtil() {
    }

    private static class StateHolder {
        private final static F10SensorUtil INSTANCE = new F10SensorUtil();
    }

    public final static F10SensorUtil getInstance() {
        return StateHolder.INSTANCE;
    }

    /**
     * Returns {temperature, humidity}, or null if no valid answer was received.
     */
    public float[] getSensorData() {
        float[] data = null;
        try {
            byte[] tempData = sendData(GET_DATA);
            // A complete reply of length + 5 bytes passes this check; with length 4, a 9-byte
            // reply has indexes 3 to 6 for the two fields below.
            if (tempData != null && length != -1 && tempData.length > length + 3) {
                // Each field is an unsigned big-endian value in tenths: bytes 0x01 0x0F give hex
                // "010F" = 271, times 0.1 = 27.1, and parseFloat trims the float error to one
                // decimal.
                float tem = parseFloat(Integer.valueOf(toHexString(new byte[]{tempData[3], tempData[4]}), 16) * 0.1f);
                float wet = parseFloat(Integer.valueOf(toHexString(new byte[]{tempData[5], tempData[6]}), 16) * 0.1f);
                data = new float[]{tem, wet};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void initSerial() {
        try {
            // Each resource is created only while still null, so repeated calls keep one port and
            // one reader.
            if (serial == null) {
                serial = new Serial("/dev/ttyHSL3", 9600, 0);
            }
            if (mOutputStream == null) {
                mOutputStream = serial.getOutputStream();
            }
            if (inputStream == null) {
                inputStream = serial.getInputStream();
            }
            if (readThread == null) {
                readThread = new ReadThread();
                readThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroySerial() {
        try {
            // The reader is interrupted first so its loop ends; it copies inputStream into a local
            // each pass, so nulling the field cannot break a pass already running.
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (serial != null) {
                serial.close();
                serial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private byte[] sendData(byte[] data) {
        return sendData(data, 500);
    }

    // Writes the request over RS485 and waits up to timeout ms for a complete answer
    private byte[] sendData(byte[] data, int timeout) {
        byte[] result = null;
        // Without a prior initSerial, mOutputStream is null; the write's NullPointerException is
        // caught below and null is returned.
        serialLock.lock();
        try {
            // RS485 status goes to 1 before the write and back to 0 in the finally, even if the
            // write throws.
            PosUtil.setRs485Status(1, 10);
            // Clearing on the reader's monitor keeps bytes from an earlier request from counting
            // toward this one.
            synchronized (this) {
                receiveData = null;
                receiveComplete = false;
                length = -1;
            }
            long time = System.currentTimeMillis();
            try {
                mOutputStream.write(data);
            } finally {
                PosUtil.setRs485Status(0, 10);
            }
            // Polls every millisecond; with the 500 ms default, a missing or short reply yields
            // null after about half a second, because a partial frame is discarded below.
            while (!receiveComplete && System.currentTimeMillis() - time < timeout) {
                Thread.sleep(1);
            }
            synchronized (this) {
                if (!receiveComplete) {
                    receiveData = null;
                }
                result = receiveData;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            serialLock.unlock();
        }
        return result;
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    byte[] buffer = new byte[64];
                    int size;
                    InputStream in = inputStream;
                    if (in == null) {
                        continue;
                    }
                    // Reads only when bytes are waiting, so the loop keeps checking isInterrupted
                    // instead of blocking in read.
                    if (in.available() > 0) {
                        size = in.read(buffer);
                        if (size > 0) {
                            buffer = Arrays.copyOfRange(buffer, 0, size);
                            synchronized (F10SensorUtil.this) {
                                receiveData = merge(receiveData, buffer);
                                String tempString = toHexString(receiveData);
                                Log.d("tagg", "tempString[" + tempString + "]");
                                if (receiveData.length > 2) {
                                    // third byte holds the payload length
                                    if (length == -1) {
                                        length = Integer.valueOf(toHexString(new byte[]{receiveData[2]}), 16);
                                    }
                                    // A frame is three header bytes, the payload and two trailing
                                    // bytes: if the third byte is 0x04, completion is flagged once
                                    // nine bytes have gathered.
                                    if (receiveData.length - 5 == length) {
                                        receiveComplete = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Packs hex digits two per byte, padding an odd-length string with a trailing 0, so "ABC"
     * becomes 0xAB, 0xC0; expects only hex digits.
     */
    private byte[] toBytes(String string) {
        String hexStr = "0123456789ABCDEF";
        String str = string.toUpperCase();
        int len = str.length();
        if (len % 2 == 1) {
            str = str + "0";
            len = len + 1 >> 1;
        } else {
            len = len >> 1;
        }
        byte[] bytes = new byte[len];
        int i = 0;
        int j = 0;
        while (i < len) {
            byte high = (byte) (hexStr.indexOf(str.charAt(j)) << 4);
            byte low = (byte) hexStr.indexOf(str.charAt(j + 1));
            bytes[i] = (byte) (high | low);
            i++;
            j += 2;
        }
        return bytes;
    }

    private byte[] merge(byte[] data1, byte[] data2) {
        if (data1 == null) {
            return data2;
        } else {
            byte[] data3 = new byte[data1.length + data2.length];
            System.arraycopy(data1, 0, data3, 0, data1.length);
            System.arraycopy(data2, 0, data3, data1.length, data2.length);
            return data3;
        }
    }

    private String toHexString(byte[] data) {
        if (data == null) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.length; ++i) {
                String hex = Integer.toHexString(data[i] & 255);
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex.toUpperCase());
            }
            return builder.toString();
        }
    }

    /**
     * Rounds to one decimal with DecimalFormat's default half-even rounding in the default locale;
     * a comma decimal separator is mapped back to a dot so Float.parseFloat accepts the text.
     */
    private float parseFloat(float avg1) {
        DecimalFormat df = new DecimalFormat("#.#");
        if (df.format(avg1).contains(",")) {
            return Float.parseFloat(df.format(avg1).replaceAll(",", "."));
        } else {
            return Float.parseFloat(df.format(avg1));
        }
    }

    private void setLog(String msg) {
        Log.d(TAG, msg);
    }
}
