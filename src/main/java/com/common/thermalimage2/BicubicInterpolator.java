/*
 * Enlarges a two-dimensional float grid by an integer factor using bicubic convolution.
 * bicubicInterpolate copies the source into a buffer with two replicated edge cells on every side,
 * so the 4x4 neighbourhood of any source cell stays in bounds. For each output pixel it then
 * weights four rows and four columns with cubicWeight, which holds no state.
 */
package com.common.thermalimage2;

public final class BicubicInterpolator {

    /**
     * Piecewise cubic kernel: |t|^3 - 2|t|^2 + 1 below 1, 4 - 8|t| + 5|t|^2 - |t|^3 from 1 up to
     * 2, and zero beyond. It is 1 at 0 and 0 at 1 and 2. For an offset of 0.5 the four taps give
     * -0.125, 0.625, 0.625 and -0.125, which sum to 1.
     */
    private static float cubicWeight(float t) {
        float abs = Math.abs(t);
        float weight = 0.0f;
        if (abs < 1.0f && abs >= 0.0f) {
            float square = abs * abs;
            weight = square * abs + (1.0f - 2.0f * square);
        } else if (abs >= 1.0f && abs < 2.0f) {
            float square = abs * abs;
            weight = 4.0f - 8.0f * abs + 5.0f * square - square * abs;
        }
        return weight;
    }

    /**
     * Scales a grid up by bicubic interpolation.
     *
     * @param origin   source grid
     * @param scaling  scale factor
     * @param col      col num
     * @param row      row num
     * @return scaled grid, or null on error
     */
    public static float[][] bicubicInterpolate(float[][] origin, int scaling, int col, int row) {
        try {
            // Padding is two cells per side, and origin is indexed origin[row][col].
            float[][] tem = new float[row + 4][col + 4];

            int[] dim = new int[2];
            dim[0] = row * scaling;
            dim[1] = col * scaling;
            float[][] newPixels = new float[dim[0]][dim[1]];

            // Copy the first and last source rows into the two top and two bottom padding rows.
            for (int i = 2; i < col + 2; ++i) {
                tem[0][i] = tem[1][i] = origin[0][i - 2];
                tem[row + 2][i] = tem[row + 3][i] = origin[row - 1][i - 2];
            }
            for (int j = 2; j < row + 2; ++j) {
                tem[j][0] = tem[j][1] = origin[j - 2][0];
                tem[j][col + 2] = tem[j][col + 3] = origin[j - 2][col - 1];
            }
            // Each padded corner takes the value of the nearest source corner.
            tem[0][0] = tem[0][1] = tem[1][0] = tem[1][1] = origin[0][0];
            tem[0][col + 2] = tem[0][col + 3] = tem[1][col + 2] = tem[1][col + 3] = origin[0][col - 1];
            tem[row + 2][0] = tem[row + 2][1] = tem[row + 3][0] = tem[row + 3][1] = origin[row - 1][0];
            tem[row + 2][col + 2] = tem[row + 2][col + 3] = tem[row + 3][col + 2] = tem[row + 3][col + 3] = origin[row - 1][col - 1];

            for (int j = 2; j < row + 2; ++j) {
                for (int i = 2; i < col + 2; ++i) {
                    tem[j][i] = origin[j - 2][i - 2];
                }
            }

            for (int oldRow = 0; oldRow < dim[0]; oldRow++) {
                // Position inside the source cell, and that cell's padded index. With scaling 2,
                // output row 3 gives di 0.5 and origRow 3 (source row 1). Output row 2 gives di 0,
                // so the weights 1, 0, 0 and 0 fall on origRow, origRow+1, origRow+2 and
                // origRow-1, and source row 1 is reproduced exactly.
                float di = (float) (oldRow % scaling) / (float) scaling;
                int origRow = oldRow / scaling + 2;
                float wi_1 = cubicWeight(1.0f + di); // (-1-di)
                float wi0 = cubicWeight(0.0f + di);  // (-di)
                float wi1 = cubicWeight(-1.0f + di); // (1-di)
                float wi2 = cubicWeight(-2.0f + di); // (2-di)

                for (int oldCol = 0; oldCol < dim[1]; oldCol++) {
                    float dj = (float) (oldCol % scaling) / (float) scaling;
                    int origCol = oldCol / scaling + 2;
                    float wj_1 = cubicWeight(1.0f + dj); // (-1-dj)
                    float wj0 = cubicWeight(0.0f + dj);  // (-dj)
                    float wj1 = cubicWeight(-1.0f + dj); // (1-dj)
                    float wj2 = cubicWeight(-2.0f + dj); // (2-dj)

                    float[] rowValues = new float[4];

                    // Each entry blends rows origRow-1 to origRow+2 in one of the columns
                    // origCol-1 to origCol+2, and the column weights then combine the four
                    // entries. origRow+2 is at most row+3, the last padded row.
                    rowValues[0] = tem[origRow - 1][origCol - 1] * wi_1 + tem[origRow][origCol - 1] * wi0 + tem[origRow + 1][origCol - 1] * wi1 + tem[origRow + 2][origCol - 1] * wi2;
                    rowValues[1] = tem[origRow - 1][origCol] * wi_1 + tem[origRow][origCol] * wi0 + tem[origRow + 1][origCol] * wi1 + tem[origRow + 2][origCol] * wi2;
                    rowValues[2] = tem[origRow - 1][origCol + 1] * wi_1 + tem[origRow][origCol + 1] * wi0 + tem[origRow + 1][origCol + 1] * wi1 + tem[origRow + 2][origCol + 1] * wi2;
                    rowValues[3] = tem[origRow - 1][origCol + 2] * wi_1 + tem[origRow][origCol + 2] * wi0 + tem[origRow + 1][origCol + 2] * wi1 + tem[origRow + 2][origCol + 2] * wi2;

                    newPixels[oldRow][oldCol] = rowValues[0] * wj_1 + rowValues[1] * wj0 + rowValues[2] * wj1 + rowValues[3] * wj2;
                }
            }
            return newPixels;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
