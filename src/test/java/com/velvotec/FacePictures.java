package com.velvotec;

import android.graphics.Bitmap;

/** Test pictures: faces drawn on a plain background, as a bitmap or as an NV21 camera frame. */
public final class FacePictures {
    static final int SKIN = 0xFFE0AC8C, DARK = 0xFF302828, LIPS = 0xFFC83C46, MASK = 0xFF78B4E6;
    final int width, height;
    final int[] pixels;

    public FacePictures(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xFFE0E8F0);
    }

    /** A face size pixels high centred at (cx, cy); kind 0 and kind 1 are two different people. */
    public FacePictures face(int cx, int cy, int size, int kind) {
        double s = size;
        ellipse(cx, cy, .42 * s, .5 * s, SKIN);
        if (kind == 0) {
            ellipse(cx - .2 * s, cy - .12 * s, .06 * s, .04 * s, DARK);
            ellipse(cx + .2 * s, cy - .12 * s, .06 * s, .04 * s, DARK);
            return ellipse(cx, cy + .28 * s, .15 * s, .03 * s, LIPS);
        }
        rect(cx - .4 * s, cy - .42 * s, cx + .4 * s, cy - .2 * s, DARK);
        ellipse(cx - .24 * s, cy - .06 * s, .09 * s, .07 * s, DARK);
        ellipse(cx + .24 * s, cy - .06 * s, .09 * s, .07 * s, DARK);
        return rect(cx - .28 * s, cy + .16 * s, cx + .28 * s, cy + .34 * s, LIPS);
    }

    FacePictures rect(double x0, double y0, double x1, double y1, int colour) {
        for (int y = (int) y0; y < y1; y++) for (int x = (int) x0; x < x1; x++) pixels[y * width + x] = colour;
        return this;
    }

    FacePictures ellipse(double cx, double cy, double rx, double ry, int colour) {
        for (int y = (int) (cy - ry); y <= cy + ry; y++)
            for (int x = (int) (cx - rx); x <= cx + rx; x++)
                if ((x - cx) * (x - cx) / (rx * rx) + (y - cy) * (y - cy) / (ry * ry) <= 1) pixels[y * width + x] = colour;
        return this;
    }

    /** The same picture without colour, like a grey print. */
    FacePictures grey() {
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF010101 * luma(pixels[i]);
        return this;
    }

    /** Averages each pixel with its neighbours up to r pixels away along each axis (out of focus). */
    FacePictures blur(int r) {
        for (int pass = 0; pass < 2; pass++) {
            int[] src = pixels.clone();
            for (int y = r; y < height - r; y++)
                for (int x = r; x < width - r; x++) {
                    int red = 0, green = 0, blue = 0;
                    for (int k = -r; k <= r; k++) {
                        int p = src[pass == 0 ? y * width + x + k : (y + k) * width + x];
                        red += p >> 16 & 255; green += p >> 8 & 255; blue += p & 255;
                    }
                    int n = 2 * r + 1;
                    pixels[y * width + x] = 0xFF000000 | red / n << 16 | green / n << 8 | blue / n;
                }
        }
        return this;
    }

    public Bitmap bitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** NV21 as a camera gives it (BT.601): the Y plane, then V and U for each 2x2 block. */
    byte[] nv21() {
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x], r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                frame[y * width + x] = (byte) luma(p);
                if (x % 2 == 0 && y % 2 == 0) {
                    int c = width * height + y / 2 * width + x;
                    frame[c] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    frame[c + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        return frame;
    }

    private static int luma(int p) {
        return ((66 * (p >> 16 & 255) + 129 * (p >> 8 & 255) + 25 * (p & 255) + 128) >> 8) + 16;
    }
}
