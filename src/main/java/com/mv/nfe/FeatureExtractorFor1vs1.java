/*
 * Wraps a second native feature model, loaded from the "compare" assets, that extracts features
 * from a landmarked ARGB_8888 bitmap or NV21 frame and compares two equal-length features. The
 * constructor checks the library, calls allocate(), stores the one-vs-one model directory and
 * license path, and creates default Parameters. init() copies the assets to disk and calls
 * nativeInit with that directory; initFromAsset() instead reads two buffers and passes them to
 * native code with the license path. compareFeature reads the score levels from the current
 * Parameters at each call, and close() zeroes nativeHandler under lockObj, so later handle-checked
 * calls throw.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

public final class FeatureExtractorFor1vs1 implements AutoCloseable {
    private long nativeHandler;
    private String modelDir;
    private String licensePath;
    private Parameters parameters;

    private final Object lockObj = new Object();

    /**
     * Recorded by the static block so the constructor can refuse to build an instance when the
     * library failed to load.
     */
    private static boolean libraryFound;
    private static final String TAG = "FeatureExtractorFor1vs1";
    private static final String PREFIX_IN_ASSETS = "compare";

    static {
        try {
            System.loadLibrary("nfe");
            libraryFound = true;

        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            libraryFound = false;
        }
    }

    public FeatureExtractorFor1vs1(CommonConfig config) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }

        allocate();

        this.modelDir = config.getOneVsOneDir();
        this.licensePath = config.getLicencePath();

        FaceEngineUtils.createDir(modelDir);

        // Every instance starts with its own Parameters holding the fixed default levels.
        parameters = new Parameters();
    }

    @Override
    public void close() throws Exception {
        synchronized (lockObj) {
            // A zero handle means close() already ran, so this returns without calling
            // deallocate() again.
            if (nativeHandler == 0) {
                return;
            }

            deallocate();
            nativeHandler = 0;
        }
    }

    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate." +
                    "Create FeatureExtractor instance");
        }
        // The "compare" assets are copied into modelDir before nativeInit reads that directory
        // together with the license path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);

        return nativeInit(modelDir, licensePath);
    }

    public int initFromAsset(Context context) throws IOException {
        byte[] paramData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/mobilenet.param.bin");
        byte[] binData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/mobilenet.bin");

        if (paramData == null || binData == null) {
            throw new IOException("load 1vs1 assert failed.");
        }

        // The license path is passed along with both buffers on this path too.
        return nativeInitFromAsset(paramData, binData, licensePath);
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * landmark must hold exactly 10 ints, otherwise null is returned. A bitmap that is null or
     * not ARGB_8888 also returns null.
     */
    public float[] extract(Bitmap bitmap, int[] landmark, int mode) {
        if (landmark == null || landmark.length != 10) {
            Log.w(TAG, "landmark is invalid.");
            return null;
        }

        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Log.w(TAG, "bitmap is invalid.");
            return null;
        }

        // mode is forwarded unchanged, and the feature array comes straight from native code.
        return nativeExtract(bitmap, landmark,mode);
    }

    public float[] extract(byte[] nv21, int width, int height, int angle, int[] landmark, int mode) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Buffers under 10000 bytes are rejected even when their size matches, for example 80x80
        // at 9600 bytes.
        if (nv21 == null || nv21.length < 10000) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // The length must be width*height*3/2, so 640x480 must be exactly 460800 bytes.
        if (nv21.length != width * height * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Only right-angle rotations from 0 to 270 pass; -90 and 360 fail the quotient range.
        if (angle % 90 != 0 || angle / 90 < 0 || angle / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        return nativeExtract1(nv21, width, height, angle, landmark,mode);
    }

    public float compareFeature(float[] feat1, float[] feat2) {
        if (feat1 == null || feat2 == null) {
            throw new IllegalArgumentException("feature must not be null.");
        }

        if (feat1.length != feat2.length) {
            throw new IllegalArgumentException("two features must be same length.");
        }

        // The levels are read from whatever Parameters is current when this call runs.
        return nativeCompareFeature(feat1, feat2, parameters.getScoreLevel1(), parameters.getScoreLevel2(), parameters.getScoreLevel3());
    }

    public float getDistance(float[] feat1, float[] feat2) {
        if (feat1 == null || feat2 == null) {
            throw new IllegalArgumentException("feature must not be null.");
        }

        if (feat1.length != feat2.length) {
            throw new IllegalArgumentException("two features must be same length.");
        }

        // Only the null and length checks happen here; the distance itself is computed natively.
        return nativeGetDistance(feat1, feat2);
    }

    /**
     * Inner class tied to its extractor; a replacement is created with extractor.new Parameters().
     */
    public class Parameters {
        /**
         * These defaults are fixed literals; none is derived from the others.
         */
        private float scoreLevel1 = 3.1666f;
        private float scoreLevel2 = 3.4073f;
        private float scoreLevel3 = 7.2312f;

        public float getScoreLevel1() {
            return scoreLevel1;
        }

        public float getScoreLevel2() {
            return scoreLevel2;
        }

        public float getScoreLevel3() {
            return scoreLevel3;
        }

        /**
         * All three levels change at once, with no check on their order or sign.
         */
        public void setLevels(float level1, float level2, float level3) {
            this.scoreLevel1 = level1;
            this.scoreLevel2 = level2;
            this.scoreLevel3 = level3;
        }
    }

    private native void allocate();

    private native void deallocate();

    private native int nativeInit(String modelDir, String licensePath);

    private native int nativeInitFromAsset(byte[] paramData, byte[] binData, String license);

    private native float[] nativeExtract(Bitmap bitmap, int landmark[],int mode);

    private native float[] nativeExtract1(byte[] nv21, int imageWidth, int imageHeight, int angle, int landmark[],int mode);

    private native float nativeCompareFeature(float[] feat1, float[] feat2, float level1, float level2, float level3);

    private native float nativeGetDistance(float[] feat1, float[] feat2);

}
