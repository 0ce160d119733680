/*
 * Holds one face as returned in FaceDetector's lists: a pixel box given as left, top, right and
 * bottom, an id that starts at -1, and five landmark points stored as x,y pairs.
 */
package com.mv.nfe;

import android.graphics.Rect;

import java.util.Arrays;

public final class Face {
    private int id = -1;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int[] landmark;

    public Face(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Ten ints: point k has its x at index 2k and its y at 2k+1. All values are zero until
        // setLandmark runs.
        landmark = new int[5 * 2];
    }

    private void setLandmark(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        landmark[0] = x0;
        landmark[1] = y0;
        landmark[2] = x1;
        landmark[3] = y1;
        landmark[4] = x2;
        landmark[5] = y2;
        landmark[6] = x3;
        landmark[7] = y3;
        landmark[8] = x4;
        landmark[9] = y4;
    }

    private void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Rect getFaceRect() {
        return new Rect(left, top, right, bottom);
    }

    public int[] getLandmark() {
        // Returns the internal array itself, so writes through it change this Face; copy clones
        // the array instead.
        return landmark;
    }

    /**
     * 深度拷贝
     *
     * @return 拷贝后的Face
     */
    public Face copy() {
        Face f = new Face(left, top, right, bottom);
        f.landmark = landmark.clone();
        f.id = id;
        return f;
    }

    @Override
    public String toString() {
        // The id is left out of this text.
        return "Face{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                ", landmark=" + Arrays.toString(landmark) +
                '}';
    }
}
