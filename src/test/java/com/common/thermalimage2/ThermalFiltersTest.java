package com.common.thermalimage2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.common.otherutils.KalMan;
import com.common.otherutils.KalmanUtil;

import org.junit.Test;

import java.util.Arrays;

/** The frame filters, the interpolator and the Kalman filter on small grids. */
public class ThermalFiltersTest {

    @Test
    public void badPixelsTakeTheMeanOfTheirValidNeighbours() {
        float[] frame = new float[1024];
        Arrays.fill(frame, 30f);
        frame[4 * 32 + 5] = 34f;
        frame[5 * 32 + 5] = 0xEEEE;
        frame[0] = 0xEEEE;
        frame[1] = 33f;
        float[] repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(frame));
        assertEquals((34f + 7 * 30f) / 8, repaired[5 * 32 + 5], 0.0001f);
        // a corner pixel has three neighbours
        assertEquals((33f + 30f + 30f) / 3, repaired[0], 0.0001f);
        // the middle of a 3x3 bad block has no valid neighbour and stays marked, not NaN
        for (int row = 20; row < 23; row++) {
            Arrays.fill(frame, row * 32 + 20, row * 32 + 23, 0xEEEE);
        }
        repaired = PixelRepairFilter.interpolateBadPixels(PixelRepairFilter.markBadPixels(frame));
        assertEquals(0xFFFF, repaired[21 * 32 + 21], 0f);
        assertEquals(30f, repaired[20 * 32 + 20], 0.0001f);
    }

    @Test
    public void largeFrameRepairReplacesOutOfRangeReadings() {
        int[] frame = new int[64 * 80];
        Arrays.fill(frame, 3000);
        frame[20 * 80 + 30] = 4000;
        frame[40 * 80 + 50] = 2000;
        int[] repaired = ThermalFrameFilter.repairFrame(frame);
        assertEquals(3000, repaired[20 * 80 + 30]);
        assertEquals(3000, repaired[40 * 80 + 50]);
    }

    /** Each cell is smoothed from the unsmoothed frame, so one hot cell spreads symmetrically. */
    @Test
    public void gaussianSmoothingSpreadsAHotCellEvenly() {
        float[][] frame = new float[32][32];
        frame[10][10] = 100f;
        float[][] smoothed = ThermalFrameFilter.smoothFrame(frame);
        assertEquals(24.9117f, smoothed[10][10], 0.001f);
        assertEquals(smoothed[9][10], smoothed[11][10], 0.0001f);
        assertEquals(smoothed[10][9], smoothed[10][11], 0.0001f);
        assertEquals(11.4054f, smoothed[9][10], 0.001f);
    }

    @Test
    public void bicubicScalingKeepsTheSamplesAndBlendsBetween() {
        float[][] grid = {{20, 22, 24}, {26, 28, 30}};
        float[][] scaled = BicubicInterpolator.bicubicInterpolate(grid, 3, 3, 2);
        assertEquals(6, scaled.length);
        assertEquals(9, scaled[0].length);
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 3; c++) {
                assertEquals(grid[r][c], scaled[r * 3][c * 3], 0.0001f);
            }
        }
        // a third of the way from 20 to 22
        assertTrue(scaled[0][1] > 20f && scaled[0][1] < 22f);
    }

    /** With P = 1, Q = 0.3 and R = 1 the gain is 1.3 / 2.3, so a 0.5 step moves the estimate 0.28. */
    @Test
    public void kalmanFilterFollowsByItsGain() {
        KalMan kalMan = new KalMan();
        KalmanUtil.kalman_init(kalMan, 36.5f, 1f);
        assertEquals(36.78f, KalmanUtil.kalman_filter(kalMan, 37.0f), 0.0001f);
        assertEquals(0.565f, kalMan.getP(), 0.001f);
        assertArrayEquals(new float[]{1f, 1f}, new float[]{kalMan.getA(), kalMan.getH()}, 0f);
    }
}
