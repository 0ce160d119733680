/*
 * Checks TemperatureUtils.Tm against a module that is just the ttyS3 file. Frames are written
 * there before init, init reads one and reports success through a callback, and later calls take
 * readings from it. frame builds a 13-byte report that ends in the low byte of the sum of the
 * other twelve. Callbacks arrive on other threads, so each step waits on a CountDownLatch, and
 * tearDown uninitialises Tm and deletes the port so the next test starts empty.
 */
package com.dormenix.edus.device.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormenix.edus.device.DeviceUtil;
import com.mv.temperature.TemperatureUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** TM module: the A8's module sends a report frame on its serial port; Tm gives the body temperature. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureUtilsTest {

    private final File port = new File(System.getProperty("stubs.device.dir"), "dev/ttyS3");

    @After
    public void tearDown() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        TemperatureUtils.Tm.unInit(success -> done.countDown());
        done.await(5, TimeUnit.SECONDS);
        port.delete();
    }

    /** AA 55 | sensor | distance | ta | to | 0 points | version 1.2.3 | sum; temperatures in hundredths. */
    private static byte[] frame(int distance, int taHundredths, int toHundredths) {
        // Temperatures go out high byte first: 2400 is 0x0960, giving bytes 9 and 96, and 3200
        // gives 12 and 128.
        int[] b = {0xAA, 0x55, 1, distance, taHundredths >> 8, taHundredths & 0xFF, toHundredths >> 8, toHundredths & 0xFF, 0, 1, 2, 3, 0};
        int sum = 0;
        for (int i = 0; i < b.length - 1; i++) {
            sum += b[i];
        }
        // For frame(40, 2400, 3200) the twelve bytes sum to 547, so the last byte is 547 & 0xFF =
        // 35.
        b[b.length - 1] = sum & 0xFF;
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) b[i];
        }
        return out;
    }

    private void send(byte[] frame) throws Exception {
        port.getParentFile().mkdirs();
        // Appends, so several frames can sit in the file in order.
        try (FileOutputStream out = new FileOutputStream(port, true)) {
            out.write(frame);
        }
    }

    private boolean initTm() throws Exception {
        ShadowBuild.setModel("TPS469");
        DeviceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        TemperatureUtils.Tm.init(success -> {
            result[0] = success;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void bodyTemperatureFromTheModuleFrame() throws Exception {
        // Removes any file left by an earlier run, so the frame sent here is the only one present.
        port.delete();
        send(frame(40, 2400, 3200));
        assertTrue(initTm());

        float[] reading = new float[2];
        CountDownLatch done = new CountDownLatch(1);
        TemperatureUtils.Tm.getBodyTemp2(40, (to, tb) -> {
            reading[0] = to;
            reading[1] = tb;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // the object reading is divided by the emissivity 0.95 that init sets
        assertEquals(32.00f / 0.95f, reading[0], 0.01f);
        // 40 cm of distance loss added, then the dynamic compensation against the 24.00 ambient
        assertEquals(TemperatureUtil.dccIndoor(32.00f / 0.95f + 0.02f * 40, 24.00f), reading[1], 0.01f);
        assertEquals(3, TemperatureUtils.Tm.getVersionInfo().getModifyTimes());
    }

    /** Init fails when the module sends nothing, or a frame whose sum is wrong. */
    @Test
    public void initFailsWithoutAValidFrame() throws Exception {
        port.delete();
        send(new byte[0]);
        assertFalse(initTm());

        byte[] bad = frame(40, 2400, 3200);
        // Turns the checksum 35 into 36, so the sum check fails.
        bad[bad.length - 1]++;
        send(bad);
        assertFalse(initTm());
    }
}
