/*
 * Drives native face detection. The class loads the nfe library once, and the constructor
 * allocates native state and makes sure the detection folder exists. init copies model files from
 * the detection assets into that folder and passes the folder and licence path to native code;
 * initFromAsset passes model bytes read from assets instead. After that the setters tune
 * detection, and detect returns Face lists from an ARGB_8888 Bitmap or an NV21 frame. close must
 * be called to free the native memory.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public final class FaceDetector implements AutoCloseable {

    /**
     * Set by the static block; the constructor refuses to run if loading failed.
     */
    private static boolean libraryFound;

    static {
        try {
            System.loadLibrary("nfe");
            libraryFound = true;
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace();
            libraryFound = false;
        }
    }

    private static final String PREFIX_IN_ASSETS = "detection";
    private final Object lockObj = new Object();
    /**
     * Zero means not allocated or already released; init, both detect methods and close test it.
     */
    private long nativeHandler;

    private String modelDir;
    private String licensePath;

    /**
     * 构造函数
     * <p>
     * 注：请保证存储空间读写权限已经被赋予
     *
     * @param commonConfig
     */
    public FaceDetector(CommonConfig commonConfig) {
        // Checked before allocate, so a missing library never reaches native code.
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        allocate();
        modelDir = commonConfig.getDetectionDirPath();
        licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
    }

    /**
     * 初始化方法
     *
     * @param context Context
     * @return
     * @throws IOException
     */
    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create FaceDetector instance");
        }

        // The licence file must already exist; if it is absent, init fails before any asset is
        // copied.
        File f1 = new File(licensePath);
        if (!f1.exists()) {
            throw new RuntimeException(String.format("file %s not exist", licensePath));
        }

        // Files already present in modelDir are skipped, so an existing file with the same name is
        // not replaced by a newer asset.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);
        return nativeInit(modelDir, licensePath);
    }

    public int initFromAsset(Context context) throws IOException {
        // Reads the two ssd files and the two landmark files fully into memory. Unlike init, this
        // method writes nothing to storage and does not check the licence file.
        byte[] param = FaceEngineUtils.getAssetData(context, "detection/ssd.param.bin");
        byte[] bin = FaceEngineUtils.getAssetData(context, "detection/ssd.bin");

        byte[] param2 = FaceEngineUtils.getAssetData(context, "detection/landmark.param.bin");
        byte[] bin2 = FaceEngineUtils.getAssetData(context, "detection/landmark.bin");

        if (param == null || bin == null || param2 == null || bin2 == null) {
            throw new IOException("load detection assert data failed");
        }
        return nativeInitFromAsset(param, bin, param2, bin2, licensePath);
    }

    /**
     * 可检测最小人脸限制（越小越耗费时间）
     *
     * @param val 设置区间[24, ...)
     */
    public void setMinFaceSize(int val) {
        // 24 is accepted and 23 throws; no upper limit is checked.
        if (val < 24) {
            throw new IllegalArgumentException("min face size must greater than 24");
        }
        nativeSetMinFaceSize(val);
    }

    private native int nativeInit(String modelDir, String licensePath);

    private native int nativeInitFromAsset(byte[] param, byte[] bin, byte[] param2, byte[] bin2, String license);

    /**
     * 设置使用的线程数，区间[1, 8]
     *
     * @param count
     */
    public void setThreadCount(int count) {
        // Accepts 1 through 8 inclusive; 0 and 9 both throw.
        if (count < 1) {
            throw new IllegalArgumentException("thread count must big than zero");
        }
        if (count > 8) {
            throw new IllegalArgumentException("thread count must less than nine");
        }
        nativeSetThreadCount(count);
    }

    /**
     * 设置模型要求的输入尺寸，宽高必须相等
     *
     * @param w 模型输入的宽度，
     * @param h 模型输入的高度
     */
    public void setModelInputSize(int w, int h) {
        // Only equality is checked, so 320x320 passes and 320x240 throws.
        if (w != h) {
            throw new IllegalArgumentException("input width must equal height.");
        }
        nativeSetModelInputSize(w, h);
    }

    /**
     * 人脸检测
     *
     * @param bitmap 图片
     * @return
     */
    public ArrayList<Face> detect(Bitmap bitmap) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Null is rejected, as is a Bitmap in any other config, such as RGB_565.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }
        return nativeDetect(bitmap);
    }

    /**
     * 人脸检测
     *
     * @param nv21
     * @param previewWidth
     * @param previewHeight
     * @param orientation
     * @return
     */
    public ArrayList<Face> detect(byte[] nv21, int previewWidth, int previewHeight, int orientation) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Frames under 10000 bytes are rejected before the size check, even when their dimensions
        // match.
        if (nv21 == null || nv21.length < 10000) {
            throw new IllegalArgumentException("nv21 must not be null");
        }
        // 直接使用预览宽高进行校验
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            // Reached when the length is not width*height*3/2, the NV21 size with integer
            // division; a 640x480 preview needs exactly 460800 bytes.
            throw new IllegalArgumentException("not correct image data");
        }
        // Only 0, 90, 180 and 270 pass: -90 gives a quotient of -1, 360 gives 4, and 45 leaves a
        // remainder.
        if (orientation % 90 != 0 || orientation / 90 < 0 || orientation / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }
        return nativeDetect1(nv21, previewWidth, previewHeight, orientation);
    }

    public native ArrayList<Face> nativeDetect2(String path);

    private native ArrayList<Face> nativeDetect(Bitmap bitmap);

    private native ArrayList<Face> nativeDetect1(byte[] nv21, int previewWidth, int previewHeight, int orientation);

    public void saveFrame(byte[] nv21, int previewWidth, int previewHeight, int orientation, String path) {
        // Forwards with flag 1 and applies none of the checks that detect makes.
        nativeSaveFrame(nv21, previewWidth, previewHeight, orientation, path, 1);
    }

    private native void nativeSaveFrame(byte[] nv21, int previewWidth, int previewHeight, int orientation, String path,
                                        int flag);

    /**
     * 设置阈值
     *
     * @param f1 - p的阈值
     * @param f2 - r的阈值
     * @param f3 - o的阈值
     */
    public void setThreshold(float f1, float f2, float f3) {
        // The values go to native code unchanged; no range is enforced here.
        nativeSetThreshold(f1, f2, f3);
    }

    /**
     * 必须手动释放C内存（手动调用close方法）,不释放会内存泄露。
     */
    @Override
    public void close() {
        // The lock makes concurrent close calls free native memory only once: the second caller
        // sees zero and returns.
        synchronized (lockObj) {
            if (nativeHandler == 0) {
                return;
            }
            deallocate();
            nativeHandler = 0;
        }
    }

    private native void allocate();

    private native void deallocate();

    private native void nativeSetMinFaceSize(int minFaceSize);

    private native void nativeSetThreadCount(int count);

    private native void nativeSetModelInputSize(int width, int height);

    private native void nativeSetThreshold(float f1, float f2, float f3);

}
