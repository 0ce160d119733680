package com.dormenix.edus.device;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** The stand-in device folder (system property stubs.device.dir) as the tests see it. */
public final class DeviceState {

    public static final File DIR = new File(System.getProperty("stubs.device.dir", "target/device"));

    private DeviceState() {}

    /** Removes the state files; the serial devices under dev/ stay, since ports keep them open. */
    public static void clear() {
        File[] files = DIR.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        new File(DIR, "dev").mkdirs();
    }

    public static File file(String name) {
        return new File(DIR, name);
    }

    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String name, String value) {
        append(name, value.getBytes(StandardCharsets.UTF_8), false);
    }

    public static void append(String name, byte[] bytes, boolean append) {
        try {
            File f = file(name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 3 s for the file to hold the value (device calls run on worker threads). */
    public static void await(String name, String value) {
        long end = System.currentTimeMillis() + 3000;
        while (!value.equals(read(name)) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(name, value, read(name));
    }
}
