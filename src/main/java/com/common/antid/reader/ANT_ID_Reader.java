/*
 * Reads ID card numbers from a serial reader. initSerial opens the port at 4800 baud and starts a
 * background thread. That thread polls the stream, appends each chunk as uppercase hex to a shared
 * text buffer, and rescans the buffer for a complete frame. A frame is hex D1D1E0, then the card
 * number in the eight hex digits from offset 8, then D2D2 at offset 16. Each decoded number goes
 * to the callback on the reader thread. destroySerial interrupts the thread and closes the stream
 * and port.
 */
package com.common.antid.reader;

import android.util.Log;

import com.telpo.tps550.api.DeviceAlreadyOpenException;
import com.telpo.tps550.api.serial.Serial;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ANT_ID_Reader {

    private Serial serial;
    private InputStream mInputStream = null;
    private ReadThread readThread;
    private static final String TAG = "ANT_ID_Reader";
    private StringBuffer dataBuffer;
    private CallBackCardNum callBackCardNum;

    /**
     * The holder class creates the single instance on the first getInstance call, and class
     * loading ensures it is built only once.
     */
    private static class StateHolder {
        private static final ANT_ID_Reader INSTANCE = new ANT_ID_Reader();
    }

    private ANT_ID_Reader() {

    }

    public static final ANT_ID_Reader getInstance() {
        return ANT_ID_Reader.StateHolder.INSTANCE;
    }

    public interface CallBackCardNum {
        void getCardNum(long cardNum);
    }

    public void initSerial(CallBackCardNum callBackCardNum) {
        initSerial("/dev/ttyS3",callBackCardNum);
    }

    /**
     * Only a call made while no port is open creates the buffer, port and thread; any later call
     * just replaces the callback. Open failures are printed and swallowed, so the caller gets no
     * sign that reading didn't start.
     */
    public void initSerial(String portStr,CallBackCardNum callBackCardNum) {
        this.callBackCardNum = callBackCardNum;
        if (serial == null) {
            try {
                dataBuffer = new StringBuffer();
                serial = new Serial(portStr, 4800, 0);
                mInputStream = serial.getInputStream(); // 获取输入流
                readThread = new ReadThread();
                readThread.start();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (DeviceAlreadyOpenException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void destroySerial() {
        //
        // stop and free readThread
        //
        try {
            if (readThread != null) {
                readThread.interrupt();
                readThread = null;
            }

            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
        } catch (IOException e) {
        }

        if (serial != null) {
            // serila close
            serial.close();
            serial = null;
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                int size;
                try {
                    byte[] buffer = new byte[64];
                    // Copying the field into a local keeps the null check and the read on the same
                    // stream, even if destroySerial clears the field in between.
                    InputStream in = mInputStream;
                    if (in != null && in.available() > 0) {// 读取数据, 放入缓存
                        size = in.read(buffer);
                        if (size > 0) {
                            buffer = Arrays.copyOfRange(buffer, 0, size);
                            dataBuffer.append(toHexString(buffer));
                            checkReceive(dataBuffer.toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setLog("catch exception");
                }
            }
        }
    }

    /**
     * Works on hex text, two characters per byte, so a whole frame is 20 characters. Example: for
     * D1D1E0000000ABCDD2D2 at index 0, the number is 0000ABCD, which parses in base 16 to 43981.
     */
    private void checkReceive(String content) {
        setLog("content[" + content + "]");
        String needs = "D1D1E0";
        if (content != null && content.contains(needs)) {
            int index = content.indexOf(needs);
            setLog(needs + " index:" + index);
            if (index + 19 < content.length() && "D2D2".equals(content.substring(index + 16, index + 20))) {
                String cardNumString = content.substring(index + 8, index + 16);
                setLog("cardNum:" + cardNumString);
                long cardNum = Long.valueOf(cardNumString, 16);
                setLog("card:" + cardNum);
                callBackCardNum.getCardNum(cardNum);
                // Text after the frame is kept, but any frame inside it is only checked when the
                // next chunk arrives.
                dataBuffer.setLength(0);
                if (index + 20 < content.length()) {
                    String s = content.substring(index + 20, content.length());
                    dataBuffer.append(s);
                }
            } else if (index + 19 < content.length()) {
                // End marker missing: drop this start marker and look for the next frame.
                dataBuffer.delete(0, index + 2);
                checkReceive(dataBuffer.toString());
            }
        }
    }

    /**
     * 数组转换成16进制字符串
     *
     * @return HexString
     */
    private static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF makes the byte unsigned, so -47 becomes 209, which is written as
            // D1 after padding and upper-casing.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    private void setLog(String s) {
        Log.d(TAG, s);
    }
}
