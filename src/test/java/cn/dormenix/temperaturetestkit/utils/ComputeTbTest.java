package cn.dormenix.temperaturetestkit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** ComputeTb's indoor and outdoor fits, their bands and the dropped zero samples. */
public class ComputeTbTest {

    @Test
    public void indoorFitAtTheMeansAndAboveTheBand() {
        assertEquals(36.61f, ComputeTb.Companion.predictIndoor(31.19f, 21.16f, 10), 0.001f);
        // zero samples are dropped before averaging
        assertEquals(36.61f, ComputeTb.Companion.predictIndoor(new float[]{31.19f, 0f}, new float[]{0f, 21.16f}, 10), 0.001f);
        // above the band the excess over the upper bound is added one for one
        float upper = 0.09874f * 21.16f + 32.06f;
        float atBound = ComputeTb.Companion.predictIndoor(upper, 21.16f, 10);
        assertEquals(atBound + 1.0f, ComputeTb.Companion.predictIndoor(upper + 1.0f, 21.16f, 10), 0.002f);
    }

    @Test
    public void outdoorFitIsChosenByAmbient() {
        assertEquals(36.49f, ComputeTb.Companion.predictOutdoor(26.68f, 13.28f, 10), 0.001f);
        assertEquals(36.51f, ComputeTb.Companion.predictOutdoor(28.84f, 19.35f, 10), 0.001f);
        assertEquals(36.39f, ComputeTb.Companion.predictOutdoor(31.64f, 27.25f, 10), 0.001f);
        assertEquals(36.37f, ComputeTb.Companion.predictOutdoor(33.48f, 31.74f, 10), 0.001f);
    }
}
