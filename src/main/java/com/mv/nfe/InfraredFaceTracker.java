/*
 * Wraps a native infrared face tracker that follows faces across consecutive NV21 frames and
 * returns them as Face lists. Construction allocates the native instance and creates the detection
 * model directory. Then init (copied directory) or initFromAsset (eight model byte arrays) loads
 * the models with the licence path. Setters for tracker arguments, minimum target size, thread
 * count and detection frequency forward to native code, trace is called once per frame, and close
 * frees the instance once.
 */
package com.mv.nfe;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 说明
 * <p>
 * 实现的是连续多帧的红外人脸框的跟踪。
 * </p>
 */
public class InfraredFaceTracker implements AutoCloseable {
    private static boolean librarayFound = false;
    private static final String PREFIX_IN_ASSETS = "infrareddetection";

    static {
        try {
            System.loadLibrary("nfe");
            librarayFound = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            librarayFound = false;
        }
    }

    private long nativeHandler;
    private final Object lockObj = new Object();
    /**
     * Reads the same getInfraredDetectionDirPath directory that InfraredFaceDetector uses.
     */
    private String detectionModelDir;
    private String licensePath ;

    public InfraredFaceTracker(CommonConfig commonConfig) {
        if (!librarayFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        allocate();

        this.detectionModelDir = commonConfig.getInfraredDetectionDirPath();
        this.licensePath = commonConfig.getLicencePath();

        // Created up front because init copies the "infrareddetection" assets into it.
        FaceEngineUtils.createDir(detectionModelDir);
    }

    @Override
    public void close() throws Exception {
        synchronized (lockObj) {
            if (nativeHandler == 0) {
                return;
            }
            deallocate();
            nativeHandler = 0;
        }
    }

    /**
     * init resource
     *
     * @param context used to read the model assets
     * @return result code of the native initialisation
     */
    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }

        // copy model to the model directory
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, detectionModelDir);
        return nativeInit(detectionModelDir, this.licensePath);
    }

    /**
     * init resource
     *
     * @param context used to read the model assets
     * @return result code of the native initialisation
     */
    public int initFromAsset(Context context) throws IOException {
        // All four detection and landmark assets are read before one combined null check, so any
        // missing file gives the same message.
        byte[] detectionParam = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_ssd.param.bin");
        byte[] detectionBin = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_ssd.bin");

        byte[] landmarkParam = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_o.param.bin");
        byte[] landmarkBin = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_o.bin");

        if (detectionParam == null || detectionBin == null || landmarkParam == null || landmarkBin == null) {
            throw new IOException("load infrared tracking detection assert failed.");
        }

        // The r and o pairs are read only after the first four loaded, and are checked together
        // under their own message.
        byte[] rParam = FaceEngineUtils.getAssetData(context, "infrareddetection/r.param.bin");
        byte[] rBin = FaceEngineUtils.getAssetData(context, "infrareddetection/r.bin");

        byte[] oParam = FaceEngineUtils.getAssetData(context, "infrareddetection/o.param.bin");
        byte[] oBin = FaceEngineUtils.getAssetData(context, "infrareddetection/o.bin");

        if (rParam == null || rBin == null || oParam == null || oBin == null) {
            throw new IOException("load infrared tracking assert failed.");
        }
        // The order is detection, landmark, r and o pairs, then the licence path, matching the
        // native signature.
        return nativeInitFromAsset(detectionParam, detectionBin, landmarkParam, landmarkBin, rParam, rBin, oParam, oBin, this.licensePath);
    }

    /**
     * @param maxNumberOfTrackedFailed 允许R O 跟踪错误的次数，需要大于等于 1。
     *                                 r 与 o 为阈值，需要大于 0。
     */
    public void setTrackerArgs(int maxNumberOfTrackedFailed, float r, float o) {
        // Every argument is validated before the single native call, so a rejected call makes no
        // native change.
        if (maxNumberOfTrackedFailed < 1) {
            throw new IllegalArgumentException("maxNumberOfTrackedFailed must more than zero");
        }
        // Zero is rejected as well as negatives; for example, r = 0.0f throws while 0.01f passes.
        if (r <= 0 || o <= 0) {
            throw new IllegalArgumentException("threshold must more than zero");
        }
        nativeSetTrackerArgs(maxNumberOfTrackedFailed, r, o);
    }

    /**
     * @param minSize 最小跟踪目标尺寸，不能小于 40
     */
    public void setMinTargetSize(int minSize) {
        // This setter and the two after it refuse to run while nativeHandler is zero;
        // setTrackerArgs has no such check.
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // 40 is the smallest accepted size; 39 throws.
        if (minSize < 40) {
            throw new IllegalArgumentException("max target number must greater than 63");
        }

        nativeSetMinTargetSize(minSize);
    }

    /**
     * @param nThreadCount 侦测的线程数，需要大于等于 1
     */
    public void setThreadCount(int nThreadCount) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Only a lower bound applies here, unlike the 1 to 8 range in InfraredFaceDetector.
        if (nThreadCount < 1) {
            throw new IllegalArgumentException("thread number must greater than zero");
        }

        nativeSetThreadCount(nThreadCount);
    }

    /**
     * 距离上一次detect之后的多少次trace的操作之后，进行detect()操作。需要大于等于 1。
     */
    public void setDetectionFrequency(int detectionFrequency) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }

        if (detectionFrequency < 1) {
            throw new IllegalArgumentException("frequency must greater than zero");
        }

        nativeSetDetectionFrequency(detectionFrequency);
    }

    /**
     * nv21 为手机返回 NV21数据
     * orientation 需要是 0,90，180，270旋转角度。
     */
    public ArrayList<Face> trace(byte[] nv21, int previewWidth, int previewHeight, int orientation) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        if (nv21 == null || nv21.length < 100 * 100) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // The length must equal width * height * 3 / 2; for example, 320x240 gives 115200 bytes.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Only 0, 90, 180 and 270 pass. 270 gives 270 / 90 = 3 and passes; 360 gives 4 and fails.
        if (orientation % 90 != 0 || orientation / 90 < 0 || orientation / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // No channel flag is passed, unlike InfraredFaceDetector's NV21 detect.
        return nativeTrace(nv21, previewWidth, previewHeight, orientation);
    }

    private native void allocate();

    private native void deallocate();

    private native int nativeInit(String detectionModelPath, String licensePath);

    private native int nativeInitFromAsset(byte[] detectionParam, byte[] detectionBin, byte[] landmarkParam, byte[] landmarkBin, byte[] rParam, byte[] rBin, byte[] oParam, byte[] oBin, String licensePath);

    private native ArrayList<Face> nativeTrace(byte[] nv21, int nv21Width, int nv21Height, int orienation);

    private native void nativeSetTrackerArgs(int numberOfTrackedFailed, float rThreshold, float oThreshold);

    private native void nativeSetMinTargetSize(int param);

    private native void nativeSetThreadCount(int N);

    private native void nativeSetDetectionFrequency(int frequency);
}
