/*
 * Wraps a native face-quality model that scores the face inside a Rect, taken either from an NV21
 * camera frame or from an ARGB_8888 bitmap, and returns the result as a pair of ints. The
 * constructor checks that the nfe library loaded, calls allocate() and stores the quality
 * directory and license path from the config. After that, either init() (model files copied from
 * assets to disk) or initFromAssert() (model bytes read straight from assets) loads the model
 * before detect is used. close() zeroes nativeHandler under lockObj, after which init() and both
 * detect overloads throw.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Pair;

import java.io.File;
import java.io.IOException;

public final class FaceQuality implements AutoCloseable {
    private long nativeHandler;
    private String modelDir;
    private String licensePath;
    private final Object lockObj = new Object();

    private static final String TAG = "Quality";
    private static final String PREFIX_IN_ASSETS = "quality";

    /**
     * Set once by the static block, so the constructor can throw a RuntimeException up front
     * instead of an UnsatisfiedLinkError surfacing at the first native call.
     */
    private static boolean libraryFound;

    static {
        try {
            System.loadLibrary("nfe");
            libraryFound = true;

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            libraryFound = false;
        }
    }

    public FaceQuality(CommonConfig config) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }

        allocate();

        this.modelDir = config.getQualityDir();
        this.licensePath = config.getLicencePath();

        FaceEngineUtils.createDir(modelDir);
    }

    @Override
    public void close() {
        synchronized (lockObj) {
            // Zero means already closed, so a second close() returns here and deallocate() is not
            // called twice.
            if (nativeHandler == 0) {
                return;
            }
            deallocate();
            nativeHandler = 0;
        }
    }

    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }
        // The license file is only checked for existence here; nativeInit receives just modelDir.
        File licenseFile = new File(licensePath);
        if (!licenseFile.exists()) {
            throw new RuntimeException(String.format("file %s not exist", licensePath));
        }
        // The assets under "quality" are copied into modelDir before the native side reads that
        // directory.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);

        return nativeInit(modelDir);
    }

    public int initFromAssert(Context context) throws IOException {
        byte[] paramData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/quality.param.bin");
        byte[] binData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/quality.bin");

        // If either asset fails to load, the method throws before any native call.
        if (paramData == null || binData == null) {
            throw new IOException("load quality assert data failed.");
        }

        return nativeInitFromAsset(paramData, binData);
    }

    public Pair<Integer, Integer> detect(byte[] imageData, int width, int height, int angle, Rect rect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Short buffers are rejected before the size check: an 80x80 frame has 9600 bytes and
        // fails here even though 80*80*3/2 matches.
        if (imageData == null || imageData.length < 10000) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // NV21 is a full-size luma plane plus a half-size interleaved chroma plane, so a 640x480
        // frame must be exactly 460800 bytes.
        if (imageData.length != width * height * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Only 0, 90, 180 and 270 pass: 45 fails the modulus, -90 gives a quotient of -1 and 360
        // gives 4.
        if (angle % 90 != 0 || angle / 90 < 0 || angle / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // The rect is passed as its four edges in the order left, top, right, bottom; elements 0
        // and 1 of the returned array become the pair's first and second values.
        int[] result = nativeDetectYuv(imageData, width, height, angle, rect.left, rect.top, rect.right, rect.bottom);
        return Pair.create(result[0], result[1]);
    }

    public Pair<Integer, Integer> detect(Bitmap bitmap, Rect rect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888){
            throw new IllegalArgumentException("bitmap is invalid.");
        }

        int[] result = nativeDetectBitmap(bitmap, rect.left,rect.top,rect.right,rect.bottom);
        // A null native result is passed on to the caller as null instead of a pair.
        if (result == null){
            return null;
        }else {
            return Pair.create(result[0], result[1]);
        }
    }

    private native void allocate();

    private native void deallocate();

    private native int nativeInit(String modelDir);

    private native int nativeInitFromAsset(byte[] paramData, byte[] binData);

    private native int[] nativeDetectBitmap(Bitmap bitmap, int left, int top, int right, int bottom);

    private native int[] nativeDetectYuv(byte[] imageData, int imageWidth, int imageHeight, int angle, int x, int y, int w, int h);
}
