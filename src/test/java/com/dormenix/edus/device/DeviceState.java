/*
 * Test helper around a folder of plain files that the device code reads and writes, found through
 * the stubs.device.dir property or else target/device. Tests write inputs with write or append,
 * read outputs with read, and wait on asynchronous effects with await, or on broadcasts with
 * capture followed by awaitIntent. clear runs in each test's setup, so files left by an earlier
 * test cannot satisfy a later check.
 */
package com.dormenix.edus.device;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The stand-in device folder (system property stubs.device.dir) as the tests see it. */
public final class DeviceState {

    /**
     * Relative to the working directory when the property is unset.
     */
    public static final File DIR = new File(System.getProperty("stubs.device.dir", "target/device"));

    private DeviceState() {}

    /** Removes the state files and empties the serial devices under dev/ (ports keep those open). */
    public static void clear() {
        File[] files = DIR.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only top-level files are deleted; subfolders such as dev/ are kept.
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        File dev = new File(DIR, "dev");
        // Made before listing, so a fresh folder gives an empty array here rather than null.
        dev.mkdirs();
        for (File f : dev.listFiles()) {
            // Truncates each serial device in place instead of deleting it.
            append("dev/" + f.getName(), new byte[0], false);
        }
    }

    /** Collects the broadcasts of these actions sent in the application. */
    public static List<Intent> capture(Context context, String... actions) {
        // Copy-on-write, so awaitIntent can iterate over the list while the receiver adds to it.
        List<Intent> got = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return got;
    }

    /** Runs the main looper until a collected broadcast matches (up to 3 s), and returns it. */
    public static Intent awaitIntent(List<Intent> got, Predicate<Intent> match) {
        // Gives up after 10000 ms, so a missing broadcast fails with the collected list in the
        // message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Broadcasts wait on the main looper, and idling it delivers them to the receiver.
            ShadowLooper.idleMainLooper();
            for (Intent intent : got) {
                if (match.test(intent)) {
                    return intent;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("no matching broadcast in " + got);
    }

    public static File file(String name) {
        return new File(DIR, name);
    }

    public static String read(String name) {
        try {
            // A missing or unreadable file reads as null. Trimming lets a value the device code
            // wrote with a trailing newline still compare equal.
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
            // With append false the file is cut down to the new bytes, so write replaces the whole
            // value.
            Files.write(f.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits up to 3 s for the file to hold the value (device calls run on worker threads). */
    public static void await(String name, String value) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for at most 10000 ms. The assertion below then reports the file name
        // and the last value read.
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
