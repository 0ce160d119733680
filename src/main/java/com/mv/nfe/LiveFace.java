/*
 * Holds one face found during liveness work: box corners, a found flag, ten landmark coordinates
 * and a confidence. The constructor sets the box and flag and leaves the landmarks at ten zeros
 * and the confidence at 0 until the private setLandmark fills them.
 */
package com.mv.nfe;

import android.graphics.Rect;

import java.util.Arrays;

/**
 * 活体检测中的人脸信息。
 */
public final class LiveFace {

    private boolean hasFace;

    private int[] landmark;

    float confidence;

    private int left, top, right, bottom;

    public LiveFace(int left, int top, int right, int bottom, boolean hasFace) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.hasFace = hasFace;
        // Sized for five x,y pairs, the same 10-int layout that Live.detect requires.
        landmark = new int[10];
    }

    public boolean isHasFace() {
        return hasFace;
    }

    /**
     * Stores the five points as consecutive x,y pairs in parameter order, at indices 0-1 through
     * 8-9, and sets confidence in the same call.
     */
    private void setLandmark(int l0x,
                             int l0y,
                             int r0x,
                             int r0y,
                             int n0x,
                             int n0y,
                             int l1x,
                             int l1y,
                             int r1x,
                             int r1y,
                             float confidence) {
        landmark[0] = l0x;
        landmark[1] = l0y;
        landmark[2] = r0x;
        landmark[3] = r0y;
        landmark[4] = n0x;
        landmark[5] = n0y;
        landmark[6] = l1x;
        landmark[7] = l1y;
        landmark[8] = r1x;
        landmark[9] = r1y;
        this.confidence = confidence;
    }

    /**
     * A new Rect is built on each call, so changing it does not change this face.
     */
    public Rect getFaceRect() {
        return new Rect(this.left, this.top, this.right, this.bottom);
    }

    /**
     * Returns the internal array itself, so writes by the caller change this face's landmarks.
     */
    public int[] getLandmark() {
        return landmark;
    }

    public float getConfidence() {
        return confidence;
    }

    @Override
    public String toString() {
        return "LiveFace{" + "hasFace=" + hasFace + ", confidence=" + confidence + ", left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + ", landmark=" + Arrays.toString(landmark) + '}';
    }
}
