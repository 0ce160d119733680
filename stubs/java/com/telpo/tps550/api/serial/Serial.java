// Stand-in for the Telpo SDK serial port: the same device-file port as android_serialport_api.SerialPort.
package com.telpo.tps550.api.serial;

import android_serialport_api.SerialPort;

import com.telpo.tps550.api.DeviceAlreadyOpenException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial {

    private final SerialPort port;

    public Serial(String path, int baudrate, int flags) throws SecurityException, IOException, DeviceAlreadyOpenException {
        port = new SerialPort(new File(path), baudrate, 'N', flags);
    }

    public InputStream getInputStream() {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() {
        return port.getOutputStream();
    }

    public void close() {
        port.close(port.fd485);
    }
}
