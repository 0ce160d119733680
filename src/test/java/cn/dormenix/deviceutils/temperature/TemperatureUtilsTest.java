/*
 * Tests TemperatureUtils.Tm with the USB thermal module shadow from ThermalImageUtil2Test. With a
 * module plugged in, init succeeds, and a face rect gives a body temperature and an image. With no
 * module, init fails and a reading comes back as 0. Both init and getBodyTemp answer through
 * callbacks, so each call is paired with a CountDownLatch awaited for 10 s. One-element arrays
 * carry the result out of the lambda.
 */
package cn.dormenix.deviceutils.temperature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.common.thermalimage2.ThermalImageUtil2Test;
import com.common.thermalimage2.ThermalImageUtil2Test.UsbThermalModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Thermal imaging (TB) through the device utilities: body temperature and its image for a face rect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbThermalModule.class)
public class TemperatureUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Turns the callback-based init into a blocking call that returns the reported success. The
     * test fails if no callback arrives within 10 s.
     */
    private boolean init() throws Exception {
        // A one-element array is used because a lambda can only capture effectively final locals,
        // but it may still write into an array.
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        TemperatureUtils.Tm.init(success -> {
            result[0] = success;
            done.countDown();
        }, context, TemperatureUtils.TB);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void faceRectGivesBodyTemperatureAndImage() throws Exception {
        // setModel also resets the shadow's frame, point, ambient and moduleType, so the lines
        // below set those fields after it.
        ThermalImageUtil2Test.setModel("TPS980P");
        // 1155 and 22368 are the vendor and product ids of the wide module, 0483:5760 in hex.
        ThermalImageUtil2Test.plugIn(context, 1155, 22368);
        UsbThermalModule.moduleType = 1;
        UsbThermalModule.ambient = 2500;
        UsbThermalModule.point = 0;
        // The frame is 24x32 cells at 24.00 °C with an 8x8 face square at 34.00 °C; values are in
        // hundredths.
        UsbThermalModule.frame = ThermalImageUtil2Test.face(2400, 3400);
        assertTrue(init());

        float[] temperature = new float[1];
        Bitmap[] image = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        // This is the same frame for which ThermalImageUtil2Test derives 35.9 at 20: 34.0 + 0.19 ×
        // (34.0 − 24.0). The bitmap callback only stores the image.
        TemperatureUtils.Tm.getBodyTemp(20, new Rect(8, 4, 24, 20), 1, data -> {
            temperature[0] = data;
            done.countDown();
        }, bitmap -> image[0] = bitmap);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(35.9f, temperature[0], 0.001f);
        assertNotNull(image[0]);
        assertEquals(320, image[0].getWidth());
    }

    /** Without a module init reports failure, and a reading is reported as 0. */
    @Test
    public void noModuleGivesFailureAndZero() throws Exception {
        ThermalImageUtil2Test.setModel("TPS980P");
        // No plugIn call was made, so no USB device is present and init reports false.
        assertFalse(init());
        // The value starts at -1, so asserting 0 proves the callback actually wrote it.
        float[] temperature = {-1f};
        CountDownLatch done = new CountDownLatch(1);
        TemperatureUtils.Tm.getBodyTemp(20, data -> {
            temperature[0] = data;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(0.0f, temperature[0], 0f);
    }
}
