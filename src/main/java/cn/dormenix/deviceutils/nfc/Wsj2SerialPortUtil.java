/*
 * Opens one SerialPort on /dev/ttyS4 at 9600 baud on first request and reuses it. closeSerialPort
 * closes it and clears the field, so the next getSerialPort opens a new one.
 */
package cn.dormenix.deviceutils.nfc;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/** WSJ-2.0的串口 */
public class Wsj2SerialPortUtil {
    /** 串口端口 */
    private SerialPort serialPort = null;

    public SerialPort getSerialPort() throws SecurityException, IOException, InvalidParameterException {
        if (serialPort == null) {
            /* Open the serial port */
            serialPort = new SerialPort(new File("/dev/ttyS4"), 9600, '0', 0);
        }
        return serialPort;
    }

    public void closeSerialPort() {
        if (serialPort != null) {
            serialPort.close(serialPort.fd485);
            serialPort = null;
        }
    }
}
