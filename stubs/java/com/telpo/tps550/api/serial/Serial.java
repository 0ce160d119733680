// Stand-in for the Telpo SDK serial port: opens the device file it is given and reads and writes it; on the host (property stubs.device.dir set) /dev/NAME reads <dir>/NAME and writes append to <dir>/NAME.out.
package com.telpo.tps550.api.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Serial {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public Serial(String device, int baudRate, int flags) throws IOException {
        String dir = System.getProperty("stubs.device.dir");
        String output = device;
        if (dir != null && device.startsWith("/dev/")) {
            device = new File(dir, device.substring(5)).getPath();
            output = device + ".out";
        }
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(output, !output.equals(device));
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
