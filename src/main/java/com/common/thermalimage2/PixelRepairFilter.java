/*
 * Finds bad pixels in a 32x32 float frame and replaces each with the mean of its usable
 * neighbours. markBadPixels scans the first 1024 values for the 0xEEEE marker, rewrites each to
 * 0xFFFF, records its index and builds a neighbour mask for it. interpolateBadPixels reads those
 * same static arrays, so it must run after markBadPixels on the same data.
 */
package com.common.thermalimage2;

public final class PixelRepairFilter {

    static int width = 80;

    static int pixelCount = 5120;

    static int rowWidth = 32;

    static int size = 1024;


    static int maxPixels = 5120;


    /**
     * Indices found by the last markBadPixels call; only the first badPixelCount entries are
     * current.
     */
    static int[] badPixelIndices = new int[maxPixels];


    /**
     * One mask per entry of badPixelIndices: bits 0-2 are the row above from left to right, bit 3
     * left, bit 4 right, and bits 5-7 the row below.
     */
    static int[] neighborMasks = new int[maxPixels];


    static int badPixelCount = 0;

    static int threshold = 12;

    static private double gaussianKernel[] = {0.00048090932379052, 0.00501119022791861, 0.0109454457589711,
            0.00501119022791861, 0.00048090932379052, 0.00501119022791861, 0.0522178012737501,
            0.114054163881134, 0.0522178012737501, 0.00501119022791861, 0.0109454457589711,
            0.114054163881134, 0.249117197226069, 0.114054163881134, 0.0109454457589711, 0.00501119022791861,
            0.0522178012737501, 0.114054163881134, 0.0522178012737501, 0.00501119022791861,
            0.00048090932379052, 0.00501119022791861, 0.0109454457589711, 0.00501119022791861, 0.00048090932379052};


    /**
     * Works in place and returns the same array. Every bad pixel is marked before any mask is
     * built, so a bad neighbour is already 0xFFFF and stays out of the average.
     */
    public static float[] markBadPixels(float[] data) {
        int i, n;
        int row, col;
        byte map;

        int new_count = 0;
        for (i = 0; i < size; i++) {
            if (data[i] == 0xEEEE) {

                data[i] = 0xFFFF;
                badPixelIndices[new_count++] = i;
            }
        }
        badPixelCount = new_count;


        // Build a bit mask of the valid 8-neighbours of each bad pixel
        for (i = 0; i < badPixelCount; i++) {
            row = badPixelIndices[i] / rowWidth;
            col = badPixelIndices[i] % rowWidth;

            map = 0;
            byte mask = 0x01;


            for (int m = -1; m < 2; m++) {
                n = row + m;
                for (int k = -1; k < 2; k++) {

                    // Shifting back at the centre makes the centre test bit 3, which stays clear
                    // because the centre is 0xFFFF; the next shift moves on to bit 4 for the right
                    // neighbour.
                    if (m == 0 && k == 0) {
                        mask >>= 1;
                    }

                    int p = col + k;
                    // Grid bounds check: for the pixel at index 0 (row 0, column 0), only bits 4,
                    // 6 and 7 can be set.
                    if (0 <= n && n <= 31) {
                        if (0 <= p && p <= 31) {
                            boolean result = (data[n * rowWidth + p] != 0xFFFF);
                            if (result) {
                                map |=  mask;
                            }
                        }
                    }
                    mask <<= 1;
                }
            }

            // Storing the byte sign-extends it when bit 7 is set, but only bits 0-7 are ever
            // tested.
            neighborMasks[i] = map;

        }
        return data;
    }


    /**
     * Returns null, leaving data untouched, when the last markBadPixels found nothing. Masks were
     * built before any repair, so a pixel fixed earlier in this loop is not used for its
     * neighbours.
     */
    public static float[] interpolateBadPixels(float[] data) {
        int idx;
        int i, k;
        float sum;
        int count;

        if (badPixelCount == 0) {
            return null;
        }

        
        for (i = 0; i < badPixelCount; i++) {
            idx = badPixelIndices[i];
            count = 0;
            sum = 0;
            for (k = 0; k < 8; k++) {
                if (((neighborMasks[i] >> k) & 1) == 1) {
                    switch (k) {
                        case 0:
                            sum += data[idx - rowWidth - 1];
                            count++;
                            break;
                        case 1:
                            sum += data[idx - rowWidth];
                            count++;
                            break;
                        case 2:
                            sum += data[idx - rowWidth + 1];
                            count++;
                            break;
                        case 3:
                            sum += data[idx - 1];
                            count++;
                            break;
                        case 4:
                            sum += data[idx + 1];
                            count++;
                            break;
                        case 5:
                            sum += data[idx + rowWidth - 1];
                            count++;
                            break;
                        case 6:
                            sum += data[idx + rowWidth];
                            count++;
                            break;
                        case 7:
                            sum += data[idx + rowWidth + 1];
                            count++;
                            break;
                    }
                }
            }

            // with no valid neighbour the pixel keeps its 0xFFFF mark instead of 0/0
            if (count > 0) {
                // Float division, so neighbours 10 and 11 give 10.5.
                data[idx] = (float) sum / count;
            }
        }
        return data;
    }


}
