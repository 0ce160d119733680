/*
 * Wraps a native face tracker that finds faces in NV21 camera frames and follows them from frame
 * to frame. The constructor checks the library, calls allocate() and stores the detection
 * directory and license path. Then init(), which copies the "detection" assets to disk, or
 * initFromAsset(), which reads eight model buffers from assets, loads the models. The setters tune
 * the tracking arguments, minimum target size, thread count and detection frequency, and trace()
 * is called once per frame. close() zeroes nativeHandler under lockObj, after which init(),
 * trace() and the setters that test the handle throw.
 */
package com.mv.nfe;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

public final class FaceTracker implements AutoCloseable {
    private static final String PREFIX_IN_ASSETS = "detection";
    /**
     * Recorded by the static block so the constructor can fail with a clear RuntimeException
     * instead of a link error at the first native call.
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

    private long nativeHandler;
    private String licensePath;
    private String detectionModelDir;

    private final Object lockObj = new Object();

    public FaceTracker(CommonConfig config) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }

        allocate();

        this.detectionModelDir = config.getDetectionDirPath();
        this.licensePath = config.getLicencePath();

        FaceEngineUtils.createDir(detectionModelDir);
    }

    @Override
    public void close() throws Exception {
        synchronized (lockObj) {
            // A zero handle means close() already ran, so repeated calls are no-ops.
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
        // The model files are copied to detectionModelDir first; nativeInit then receives both
        // that directory and the license path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, detectionModelDir);
        return nativeInit(detectionModelDir, licensePath);
    }

    public int initFromAsset(Context context) throws IOException {
        byte[] detectionParamData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/ssd.param.bin");
        byte[] detectionBinData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/ssd.bin");
        byte[] landmarkParamData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/landmark.param.bin");
        byte[] landmarkBinData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/landmark.bin");

        // The ssd and landmark buffers are checked as one group, so this message means one of
        // those four assets is missing.
        if (detectionParamData == null || detectionBinData == null || landmarkParamData == null || landmarkBinData == null) {
            throw new IOException("load tracking detection assert failed");
        }

        byte[] rParamData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/r.param.bin");
        byte[] rBinData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/r.bin");
        byte[] oParamData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/o.param.bin");
        byte[] oBinData = FaceEngineUtils.getAssetData(context, PREFIX_IN_ASSETS + "/o.bin");

        // The r and o buffers form a second group with their own message; nothing reaches native
        // code unless all eight loaded.
        if (rParamData == null || rBinData == null || oParamData == null || oBinData == null) {
            throw new IOException("load tracking assert failed");
        }

        // The argument order must match the native signature: detection param and bin, landmark
        // param and bin, r param and bin, o param and bin, then the license path.
        return nativeInitFromAsset(detectionParamData, detectionBinData,landmarkParamData,landmarkBinData,
                rParamData,rBinData,oParamData,oBinData,licensePath);
    }

    public void setTrackerArgs(int maxNumberOfTrackedFailed, float rThreshold, float oThreshold) {
        // maxNumberOfTrackedFailed must be at least 1 and both thresholds strictly positive; a
        // value of 0 for any of them throws.
        if (maxNumberOfTrackedFailed < 1) {
            throw new IllegalArgumentException("maxNumberOfTrackedFailed must more than zero");
        }
        if (rThreshold <= 0 || oThreshold <= 0) {
            throw new IllegalArgumentException("threshold must more than zero");
        }

        nativeSetTrackerArgs(maxNumberOfTrackedFailed, rThreshold, oThreshold);
    }

    public void setMinTargetSize(int minSize) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Sizes from 40 upward are accepted; 39 throws.
        if (minSize < 40) {
            throw new IllegalArgumentException("max target number must greater than 63");
        }

        nativeSetMinTargetSize(minSize);
    }

    public void setThreadCount(int threadCount) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // At least one thread is required; 0 throws before the native call.
        if (threadCount < 1 ) {
            throw new IllegalArgumentException("thread number must greater than zero");
        }

        nativeSetThreadCount(threadCount);
    }

    public void setDetectionFrequency(int frequency) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }

        // frequency must be at least 1, so 0 or a negative value throws before reaching native
        // code.
        if (frequency < 1) {
            throw new IllegalArgumentException("frequency must greater than zero");
        }

        nativeSetDetectionFrequency(frequency);
    }

    public ArrayList<Face> trace(byte[] imageData, int width, int height, int angle) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Buffers under 10000 bytes are rejected outright, even a correctly sized 80x80 frame of
        // 9600 bytes.
        if (imageData == null || imageData.length < 10000) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // The length must equal the NV21 size, for example 1280x720 needs exactly 1382400 bytes.
        if (imageData.length != width * height * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Accepted angles are 0, 90, 180 and 270; 45, -90 and 360 all throw.
        if (angle % 90 != 0 || angle / 90 < 0 || angle / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // The list of Face objects is built by native code and returned unchanged.
        return nativeTrace(imageData, width, height, angle);
    }

    private native void allocate();

    private native void deallocate();

    private native int nativeInit(String modelDir, String licensePath);

    private native int nativeInitFromAsset(byte[] s, byte[] s2, byte[] s3, byte[] s4,
                                           byte[] r, byte[] r2, byte[] o, byte[] o2, String licensePath);

    private native void nativeSetTrackerArgs(int maxNumberOfTrackedFailed, float rThreshold, float oThreshold);

    private native void nativeSetMinTargetSize(int minTargetSize);

    private native void nativeSetThreadCount(int threadCount);

    private native void nativeSetDetectionFrequency(int frequency);

    private native ArrayList<Face> nativeTrace(byte[] nv21Data, int width, int height, int angle);
}
