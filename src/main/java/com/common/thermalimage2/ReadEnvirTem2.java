/*
 * Reads an environment temperature once from a serial port. The port is chosen from the
 * ro.internal.model property and opened at 115200 baud. A SerialReader thread appends every read
 * to the shared rawData buffer while the caller polls up to 50 ms for text containing "Temp",
 * parses six characters from it, and then closes everything. State lives in static volatile fields
 * shared by the caller and the reader, so concurrent calls would reset each other's buffer. 0 is
 * returned when nothing usable arrives.
 */
package com.common.thermalimage2;

import com.telpo.tps550.api.serial.Serial;
import com.telpo.tps550.api.util.ShellUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@Deprecated
public class ReadEnvirTem2 {

    private static Serial serialPort;
    private static volatile InputStream inputStream;
    private static volatile byte[] rawData = null;
    private static volatile SerialReader readerThread;
    private static volatile boolean tempReceived = false;

    public static float getEnvironmentTem() {
        float tem = 0;
        try {
            // Clear the previous buffer and flag. closeAll in finally drops the port, stream and
            // thread, so each call recreates them.
            rawData = null;
            tempReceived = false;
            try {
                if (serialPort == null) {
                    String model = ShellUtils.execCommand("getprop ro.internal.model", false).successMsg;
                    String serialPortName;
                    if ("TPS980P".equals(model)) {
                        serialPortName = "/dev/ttyUSB8";
                    } else {
                        serialPortName = "/dev/ttyS1";
                    }
                    serialPort = new Serial(serialPortName, 115200, 0);
                }
                if (inputStream == null) {
                    inputStream = serialPort.getInputStream();
                }
                if (readerThread == null) {
                    readerThread = new ReadEnvirTem2.SerialReader();
                    readerThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // wait at most 50 ms for a complete temperature line
            long time = System.currentTimeMillis();
            // Busy-wait without sleeping; it ends after 50 ms or once the reader sets
            // tempReceived.
            do {
                if (System.currentTimeMillis() - time >= 50) {
                    break;
                }
            } while (!tempReceived);
            if (tempReceived) {
                String data = bytesToString(rawData);
                if (data.indexOf("Temp") >= 0) {
                    // Takes the six characters starting seven after "Temp"; for example "Temp :
                    // 25.375" yields 25.375. A slice that is not a number throws, the outer catch
                    // swallows it, and 0 is returned.
                    tem = Float.valueOf(data.substring(data.indexOf("Temp") + 7, data.indexOf("Temp") + 13));
                }
            }
        } catch (Exception e) {

        } finally {
            closeAll();
        }
        return tem;
    }

    /**
     * Interrupts the reader before closing the stream and port, and nulls each field so the next
     * call rebuilds it.
     */
    private static void closeAll() {
        try {
            if (readerThread != null) {
                readerThread.interrupt();
                readerThread = null;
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

    /**
     * Maps each byte to one char and turns LF (10) and CR (13) into ';'. Returns null for null
     * input.
     */
    private static String bytesToString(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        char[] tem = new char[b.length];
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 10 || b[i] == 13) {
                tem[i] = ';';
            } else {
                tem[i] = (char) b[i];
            }
        }
        return sb.append(tem).toString();
    }

    private static final class SerialReader extends Thread {

        private SerialReader() {
        }

        @Override
        public final void run() {
            super.run();
            while (!this.isInterrupted()) {
                try {
                    byte b[] = new byte[256];
                    // Copies only the bytes this read returned; without a stream the chunk is
                    // empty.
                    byte[] tem = Arrays.copyOfRange(b, 0, inputStream != null ? inputStream.read(b) : 0);
                    // Appending each chunk rejoins a reading that arrives split across several
                    // reads.
                    if (rawData == null) {
                        rawData = tem;
                    } else {
                        byte[] data2 = new byte[rawData.length + tem.length];
                        System.arraycopy(rawData, 0, data2, 0, rawData.length);
                        System.arraycopy(tem, 0, data2, rawData.length, tem.length);
                        rawData = data2;
                    }
                    if (rawData != null) {
                        String data = bytesToString(rawData);
                        if (data.contains("Temp")) {
                            // Set the flag only when at least thirteen characters follow the start
                            // of "Temp", so the caller's slice from offset 7 to 13 is complete.
                            if (data.indexOf("Temp") + 13 < data.length()) {
                                tempReceived = true;
                            }
                        }
                    }
                } catch (IOException localIOException) {
                }
            }
        }
    }
}
