/*
 * Cleans a 64x80 integer frame in place and smooths float frames. repairFrame flags readings
 * outside 2781..3181 and fills them from their neighbours, then replaces strongly outlying
 * interior pixels with their 3x3 median, then rebuilds every listed border pixel from its
 * neighbours. The two private helpers share the static index, mask and count fields, so
 * prepareBadPixels must fill them before each interpolateBadPixels call. smoothFrame is
 * independent and applies a 5x5 weighted window to a 32x32 or 64x80 float grid.
 */
package com.common.thermalimage2;

public final class ThermalFrameFilter {

    static int width = 80;

    static int pixelCount = 5120;

    static int maxPixels = 5120;

    /**
     * The caller's buffer from the last repairFrame call, changed in place rather than copied.
     */
    static int[] frame;

    static int[] badPixelIndices = new int[maxPixels];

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
     * Mode 0 scans the frame for 0xEEEE, rewrites those values to 0xFFFF and records their
     * indices. Any other mode keeps the stored indices and only marks them 0xFFFF. Both modes then
     * build masks against the 64x80 bounds, using the same bit order as the array of neighbour
     * offsets and leaving out cells that hold 0xFFFF.
     */
    private static void prepareBadPixels(int mode, int[] buf) {
        int i, n;
        int row, col;
        byte map;

        if (mode == 0) {

            int new_count = 0;
            for (i = 0; i < pixelCount; i++) {
                if (buf[i] == 0xEEEE) {

                    buf[i] = 0xFFFF;
                    badPixelIndices[new_count++] = i;
                }
            }
            badPixelCount = new_count;
        } else {
            for (i = 0; i < badPixelCount; i++) {
                buf[badPixelIndices[i]] = 0xFFFF;
            }
        }

        // Build a bit mask of the valid 8-neighbours of each bad pixel
        for (i = 0; i < badPixelCount; i++) {
            row = badPixelIndices[i] / width;
            col = badPixelIndices[i] % width;

            map = 0;
            byte mask = 0x01;
            for (int m = -1; m < 2; m++) {
                n = row + m;
                for (int k = -1; k < 2; k++) {
                    // Shifting back at the centre makes the centre reuse bit 3, which stays clear
                    // because the centre holds 0xFFFF.
                    if (m == 0 && k == 0) mask >>= 1;

                    int p = col + k;
                    if (0 <= n && n <= 63) {
                        if (0 <= p && p <= 79) {
                            boolean b = buf[n * width + p] != 0xFFFF;
                            if (b) map |= mask;
                        }
                    }
                    mask <<= 1;
                }
            }
            neighborMasks[i] = map;
        }
    }


    /**
     * Integer mean, truncated: neighbours 3000, 3001 and 3001 give 3000. A pixel with no usable
     * neighbour keeps 0xFFFF.
     */
    private static void interpolateBadPixels(int[] buf) {
        int idx;
        int i, k;
        int sum;
        int count;

        if (badPixelCount == 0) return;

        for (i = 0; i < badPixelCount; i++) {
            idx = badPixelIndices[i];
            count = 0;
            sum = 0;
            for (k = 0; k < 8; k++) {
                if (((neighborMasks[i] >> k) & 1) == 1) {
                    switch (k) {
                        case 0:
                            sum += buf[idx - width - 1];
                            count++;
                            break;
                        case 1:
                            sum += buf[idx - width];
                            count++;
                            break;
                        case 2:
                            sum += buf[idx - width + 1];
                            count++;
                            break;
                        case 3:
                            sum += buf[idx - 1];
                            count++;
                            break;
                        case 4:
                            sum += buf[idx + 1];
                            count++;
                            break;
                        case 5:
                            sum += buf[idx + width - 1];
                            count++;
                            break;
                        case 6:
                            sum += buf[idx + width];
                            count++;
                            break;
                        case 7:
                            sum += buf[idx + width + 1];
                            count++;
                            break;
                    }
                }
            }
            if (count != 0) {
                buf[idx] = sum / count;
            }
        }
    }


    public static int[] repairFrame(int[] buf) {
        frame = buf;
        int i, j, k, n, m;
        int[] aPixelArray = null;
        int[] pixels = new int[threshold];
        int median_index = 4;

        int new_count;

        // Readings outside the expected range are treated as bad pixels
        for (i = 0; i < pixelCount; i++) {
            if ((frame[i] > 3181) ||(frame[i] < 2781)) {
                // Re-marking with 0xEEEE lets mode 0 collect these together with any value that
                // already held the marker.
                frame[i] = 0xEEEE;
            }
        }
        prepareBadPixels(0, frame);
        interpolateBadPixels(frame);
        aPixelArray = frame;
        // A fresh array so that the border list below starts clean.
        badPixelIndices = new int[maxPixels];
        // Replace pixels that differ strongly from at least 4 neighbours with the 3x3 median
        for (i = 1; i < 63; i++) {

            for (j = 1; j < 79; j++) {

                // Signed centre-minus-neighbour differences, in the same order as the neighbour
                // mask bits.
                pixels[0] = aPixelArray[i * width + j] - aPixelArray[(i - 1) * width + j - 1];
                pixels[1] = aPixelArray[i * width + j] - aPixelArray[(i - 1) * width + j];
                pixels[2] = aPixelArray[i * width + j] - aPixelArray[(i - 1) * width + j + 1];
                pixels[3] = aPixelArray[i * width + j] - aPixelArray[i * width + j - 1];
                pixels[4] = aPixelArray[i * width + j] - aPixelArray[i * width + j + 1];
                pixels[5] = aPixelArray[i * width + j] - aPixelArray[(i + 1) * width + j - 1];
                pixels[6] = aPixelArray[i * width + j] - aPixelArray[(i + 1) * width + j];
                pixels[7] = aPixelArray[i * width + j] - aPixelArray[(i + 1) * width + j + 1];

                k = 0;
                for (n = 0; n < 8; n++) {
                    // A negative difference of magnitude up to 0x8000 has bit 15 set, and two's
                    // complement negation turns it positive. For example, a centre of 3000 beside
                    // 3020 gives -20, which becomes 20 and exceeds the threshold of 12.
                    if ((pixels[n] & 0x8000) == 0x8000) {
                        pixels[n] = (~pixels[n]) + 1;
                    }
                    if (pixels[n] > threshold) k++;
                }

                // The pixel is replaced when at least four neighbours differ by more than 12. The
                // frame is updated in place, so later pixels compare against neighbours that may
                // already have been replaced.
                if (k >= median_index) {

                    pixels[0] = aPixelArray[(i - 1) * width + j - 1];
                    pixels[1] = aPixelArray[(i - 1) * width + j];
                    pixels[2] = aPixelArray[(i - 1) * width + j + 1];
                    pixels[3] = aPixelArray[i * width + j - 1];
                    pixels[4] = aPixelArray[i * width + j];
                    pixels[5] = aPixelArray[i * width + j + 1];
                    pixels[6] = aPixelArray[(i + 1) * width + j - 1];
                    pixels[7] = aPixelArray[(i + 1) * width + j];
                    pixels[8] = aPixelArray[(i + 1) * width + j + 1];

                    // A bubble sort of the nine window values leaves their median in pixels[4]. k
                    // serves as the swap temporary and is reset for the next pixel.
                    for (n = 0; n < 8; n++) {
                        for (m = 0; m < (8 - n); m++) {
                            if (pixels[m] > pixels[m + 1]) {
                                k = pixels[m];
                                pixels[m] = pixels[m + 1];
                                pixels[m + 1] = k;
                            }
                        }
                    }
                    aPixelArray[i * width + j] = pixels[median_index];
                }
            }
        }

        // Border pixels are re-interpolated from their neighbours
        new_count = 0;
        // Rows 0 and 63 at columns 0 to 78, then columns 0 and 79 at rows 1 to 62, which gives
        // 2*79 + 2*62 = 282 indices.
        for (i = 0; i < 64; i += 63) {
            for (j = 0; j < 79; j++) {
                badPixelIndices[new_count++] = i * width + j;
            }
        }
        for (j = 0; j < 80; j += 79) {
            for (i = 1; i < 63; i++) {
                badPixelIndices[new_count++] = i * width + j;
            }
        }
        badPixelCount = new_count;

        // Mode 1 marks all these pixels 0xFFFF first, so each one is rebuilt only from unlisted
        // neighbours. Row 0, column 0 copies row 1, column 1, and row 0, column 5 averages the
        // three cells below it.
        prepareBadPixels(1, aPixelArray);
        interpolateBadPixels(aPixelArray);

        return aPixelArray;
    }


    /**
     * The shape comes from the row count alone: 32 rows means 32x32, and anything else is read as
     * 64x80. The result is written back into data, which is returned, and the outer two rows and
     * columns keep their values.
     */
    public static float[][] smoothFrame(float[][] data) {
        int i, j, m, n;
        int rows, cols;
        double sum;
        float[][] smoothed_data;
        double[] kernel = gaussianKernel;

        if (data.length == 32) {
            rows = 32;
            cols = 32;
        } else {
            rows = 64;
            cols = 80;
        }

        smoothed_data = new float[rows][cols];
        for (i = 0; i < rows; i++) {
            for (j = 0; j < cols; j++) {
                // Convolving from this copy keeps smoothed values from feeding into later windows.
                smoothed_data[i][j] = data[i][j];
            }
        }

        // 5x5 Gaussian smoothing of the interior
        for (i = 2; i < rows - 2; i++) {
            for (j = 2; j < cols - 2; j++) {
                sum = 0;
                n = 0;
                for (m = -2; m <= 2; m++) {
                    for (int p = -2; p <= 2; p++) {
                        // n walks the 25 weights row by row, in the same m-then-p order as the
                        // window.
                        sum += smoothed_data[i + m][j + p] * kernel[n++];
                    }
                }
                data[i][j] = (float) sum;
            }
        }
        return data;
    }
}
