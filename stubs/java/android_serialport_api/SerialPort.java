// Stand-in for the vendor serial-port library: the device path is a file under the stand-in device folder; reads follow it as it grows, writes go to PATH.out.
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import stubs.DeviceFolder;

public class SerialPort {

    public int fd485;

    private final InputStream in;
    private final OutputStream out;

    public SerialPort(File device, int baudrate, char parity) throws SecurityException, IOException {
        this(device, baudrate, parity, 0);
    }

    public SerialPort(File device, int baudrate, char parity, int flags) throws SecurityException, IOException {
        // Baudrate, parity and flags are ignored here, and the path is looked up under the device
        // folder, whereas the native library opens the tty and sets its speed.
        File file = DeviceFolder.file(device.getPath());
        if (!file.isFile()) {
            throw new IOException("no such device: " + file);
        }
        in = new DeviceInput(new RandomAccessFile(file, "r"));
        out = new FileOutputStream(file.getPath() + ".out", true);
        fd485 = 1;
    }

    public InputStream getInputStream() {
        return in;
    }

    public InputStream getInputStream1() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public OutputStream getOutputStream1() {
        return out;
    }

    /** Writes the low byte of each of the first len values; the count written, or -1. */
    public int uartWrite(int fd, int[] data, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) data[i];
        }
        try {
            out.write(bytes);
            out.flush();
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close(int fd) {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }

    /** Blocks like a tty until the device file holds more bytes or the port is closed. */
    private static class DeviceInput extends InputStream {
        private final RandomAccessFile file;
        private volatile boolean closed;

        DeviceInput(RandomAccessFile file) {
            this.file = file;
        }

        @Override
        public int available() throws IOException {
            return closed ? 0 : (int) Math.max(0, file.length() - file.getFilePointer());
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            while (!closed) {
                int n = file.read(b, off, len);
                if (n > 0) {
                    return n;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
            return -1;
        }

        @Override
        public void close() throws IOException {
            closed = true;
            file.close();
        }
    }
}
