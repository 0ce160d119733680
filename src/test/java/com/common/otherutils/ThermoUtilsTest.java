/*
 * Checks ThermoUtils in two ways. On a synthetic 64x80 frame it checks the forehead rect found
 * above a threshold and the average temperature inside it. On fixed skin and ambient pairs it
 * checks the body estimates.
 */
package com.common.otherutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** ThermoUtils finds the forehead on a 64x80 frame, its temperature, and the body estimate. */
@RunWith(RobolectricTestRunner.class)
public class ThermoUtilsTest {

    @Test
    public void foreheadRegionAndItsTemperature() {
        // The frame is 64 rows of 80 columns at 25.0. Rows 10 to 14, columns 30 to 40, are set to
        // 36.0, with one hotter cell of 36.4 at row 12, column 35.
        float[][] frame = new float[64][80];
        for (float[] row : frame) {
            Arrays.fill(row, 25.0f);
        }
        for (int y = 10; y < 15; y++) {
            Arrays.fill(frame[y], 30, 41, 36.0f);
        }
        frame[12][35] = 36.4f;

        // With threshold 30 the rect spans the full width and has top 10 and bottom 16, although
        // the hot band only covers rows 10 to 14.
        Rect forehead = ThermoUtils.measureForeheadRect(frame, 30f);
        assertEquals(new Rect(0, 10, 80, 16), forehead);

        List<Float> tops = ThermoUtils.measureTemperatures(frame, forehead, true);
        assertFalse(tops.isEmpty());
        // The returned temperatures average to 36.0, not to a value pulled toward the single 36.4
        // cell.
        assertEquals(36.0f, ThermoUtils.calcAverageTemperature(tops), 0.001f);
    }

    @Test
    public void bodyEstimateBySkinAndAmbientRanges() {
        // The same skin temperature of 36.5 gives 37.4 at ambient 35 but 37.7 at ambient 32, so
        // the estimate depends on which ambient range applies.
        assertEquals(36.65f, ThermoUtils.getBodyTem(35.5f, 32f), 0.001f);
        assertEquals(35.5f, ThermoUtils.getBodyTem(30f, 20f), 0.001f);
        assertEquals(37.4f, ThermoUtils.getBodyTem(36.5f, 35f), 0.001f);
        assertEquals(37.7f, ThermoUtils.getBodyTem(36.5f, 32f), 0.001f);
    }
}
