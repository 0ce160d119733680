package com.dormenix.doorscontroller.sockethelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text over the pick-up display socket, UTF-8.
 */
public class IOHelper {

    public static void writeText(OutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    /**
     * The text that has arrived so far, without waiting; "" when nothing has (or there is no
     * stream yet, or the stream was closed with its socket).
     */
    public static String readText(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        int available;
        try {
            available = inputStream.available();
        } catch (IOException closed) {
            return "";
        }
        if (available <= 0) {
            return "";
        }
        byte[] buffer = new byte[available];
        int read = inputStream.read(buffer);
        return read <= 0 ? "" : new String(buffer, 0, read, StandardCharsets.UTF_8);
    }

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
