/*
 * Wraps a native infrared face detector that returns a list of Face objects for an ARGB_8888
 * bitmap or an NV21 preview frame. The constructor allocates the native instance, creates the
 * model directory and sends the default single-channel flag. Then init (copied model directory) or
 * initFromAsset (detection and landmark model bytes) loads the models with the licence path.
 * Setters for minimum face size, thread count, channel mode and thresholds forward to native code,
 * and close frees the instance once.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 红外人脸检测器说明
 * <p>
 * 红外人脸检测能识别图像中是否存在人脸，并且识别出人脸框坐标。
 * </p>
 */
public final class InfraredFaceDetector implements AutoCloseable {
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
     * Kept in Java because detect(byte[]...) passes it on every call. It starts true, and the
     * constructor sends that default to native code.
     */
    private boolean singleChannel = true;
    private String modelDir;
    private String  licensePath ;

    public InfraredFaceDetector(CommonConfig commonConfig) {
        if (!librarayFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        allocate();

        this.modelDir = commonConfig.getInfraredDetectionDirPath();
        this.licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
        // Sends the initial flag so the native setting matches the field before any setter runs.
        nativeSetSingleChannel(this.singleChannel);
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
     * @param context used to read the model assets
     * @return result code of the native initialisation
     */
    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }
        // Checked before copying, so a missing licence file stops init without touching modelDir.
        File file = new File(this.licensePath);
        if (!file.exists()) {
            throw new RuntimeException(String.format("file %s not exist", this.licensePath));
        }

        // copy model to the model directory
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);

        return nativeInit(this.modelDir, this.licensePath);
    }

    /**
     * init resource
     * @param context used to read the model assets
     * @return result code of the native initialisation
     */
    public int initFromAsset(Context context) throws IOException {
        // The detection pair is loaded and checked on its own before the landmark pair is read, so
        // the exception message tells which pair failed.
        byte[] detectionParam = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_ssd.param.bin");
        byte[] detectionBin = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_ssd.bin");
        if (detectionParam == null || detectionBin == null) {
            throw new IOException("load infrared face detection assert failed.");
        }

        byte[] landmarkParam = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_o.param.bin");
        byte[] landmarmBin = FaceEngineUtils.getAssetData(context, "infrareddetection/ir_o.bin");
        if (landmarmBin == null || landmarkParam == null) {
            throw new IOException("load infrared face landmark assert failed.");
        }

        return nativeInitFromAsset(detectionParam, detectionBin, landmarkParam, landmarmBin, this.licensePath);
    }
   /**
     * 红外 人脸框的最小的尺寸.参数 val 不能小于24
     */
    public void setMinFaceSize(int val) {
        // 24 itself is accepted; 23 throws.
        if (val < 24) {
            throw new IllegalArgumentException("min face size must greater than 24");
        }
        nativeSetMinFaceSize(val);
    }

    /**
     * @param singleChannel 红外的图像一般只有一个通道的数据
     */
    public void setSingleChannel(boolean singleChannel) {
        // Updates both the field used by detect(byte[]...) and the native setting, keeping them
        // equal.
        this.singleChannel = singleChannel;
        nativeSetSingleChannel(this.singleChannel);
    }

    /**
     * 侦测的线程数量
     * @param nTreadCount 需要大于等于 1，同时要小于等于 8
     */
    public void setThreadCount(int nTreadCount) {
        if (nTreadCount < 1) {
            throw new IllegalArgumentException("thread count must big than zero");
        }
        if (nTreadCount > 8) {
            throw new IllegalArgumentException("thread count must less than nine");
        }
        nativeSetThreadCount(nTreadCount);
    }

    public ArrayList<Face> detect(Bitmap bitmap) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Only ARGB_8888 bitmaps pass; an RGB_565 bitmap, for example, throws here.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }

        return nativeDetect(bitmap);
    }

    /**
     * nv21 为手机返回 NV21数据
     * orientation 需要是 0,90，180，270旋转角度。
     */
    public ArrayList<Face> detect(byte[] nv21, int previewWidth, int previewHeight, int orientation) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        if (nv21 == null || nv21.length < 100 * 100) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // For example, 1280x720 needs 1280 * 720 * 3 / 2 = 1382400 bytes; any other length throws.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Only 0, 90, 180 and 270 pass. 360 fails because 360 / 90 = 4, and -90 fails because -90
        // / 90 = -1.
        if (orientation % 90 != 0 || orientation / 90 < 0 || orientation / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // Passes the Java-side singleChannel explicitly, which the bitmap overload does not.
        return nativeDetect1(nv21, previewWidth, previewHeight, orientation, this.singleChannel);
    }

    public void setThreshold(float pThreshold, float rThreshold, float oThreshold)
    {
        // The three values go through unchecked; no range is enforced on this side.
        nativeSetThreshold(pThreshold,rThreshold,oThreshold);
    }

    private native void allocate();
    private native void deallocate();
    private native int  nativeInit(String detectionModelPath, String licensePath);

    private native int  nativeInitFromAsset(byte[] detectionParam, byte[] detectionBin, byte[] landmarkParam, byte[] landmarkBin, String licensePath);
    private native void nativeSetMinFaceSize(int minFaceSize);
    private native void nativeSetSingleChannel(boolean singleChannel);

    private native void            nativeSetThreadCount(int nTreadCount);
    private native ArrayList<Face> nativeDetect(Bitmap bitmap);
    private native ArrayList<Face> nativeDetect1(byte[] nv21, int previewWidth, int previewHeight, int orienation, boolean singleChannel);
    private native void nativeSetThreshold(float pThreshold, float rThreshold, float oThreshold);


}
