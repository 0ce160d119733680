// Stand-in for the Telpo SDK ID-card reader: the reader is present when the device folder holds "idcard_reader"; the card on it is the file "idcard" (number, then name, one a line).
package com.telpo.tps550.api.idcard;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class IdCard {

    public IdCard(Context context) {
    }

    public boolean isSerialReader() {
        return file("idcard_reader").exists();
    }

    public void closeStream() {
    }

    public static void close() {
    }

    /** The card on the reader, or null when there is none (the timeout is not waited). */
    public IdentityMsg checkIdCardOverseas(int timeout) {
        List<String> lines = lines("idcard");
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        return new IdentityMsg(lines.get(0).trim(), lines.size() > 1 ? lines.get(1).trim() : "");
    }

    static File file(String name) {
        return new File(System.getProperty("stubs.device.dir", "target/device"), name);
    }

    static List<String> lines(String name) {
        try {
            return Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String name, String value) {
        try {
            File f = file(name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
