/*
 * Wraps the native nfe face detector so that Java callers can find faces in ARGB_8888 bitmaps. The
 * constructor fails fast when the library did not load, asks native code to allocate its state,
 * and creates the model directory named by CommonConfig. Next, either init (copy model assets to
 * disk, then pass the paths to native code) or initFromAsset (read six model buffers straight from
 * the APK) runs before detect. The threshold and minimum-size setters forward to native code.
 * close frees native state once, under a lock, and zeroes nativeHandler so that later init and
 * detect calls throw.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 人脸检测器。 该类依赖CommonConfig以及libnfe.so库。
 */
public final class LibFaceDetector implements Closeable {
    private static final String TAG = "lib-detector";

    // nfe 动态库是否加载成功。
    private static boolean libraryFound;

    // asset目录下模型文件的目录。用于从APK里拷贝缓存到CommonConfig.getLibDetectionDirPath()目录下。
    private static final String PREFIX_IN_ASSETS = "libdetection";

    // native堆的指针地址。
    private long nativeHandler;

    // 模型文件目录。
    private String modelDir;

    // 授权文件路径。
    private String licensePath;

    // 静态加载相关类的动态库字节码。
    static {
        // If libnfe.so cannot load, the error is caught here and only recorded in libraryFound, so
        // class loading still succeeds and the failure shows up as a RuntimeException from the
        // constructor.
        try {
            System.loadLibrary("nfe");
            libraryFound = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            libraryFound = false;
        }
    }

    // 同步锁。保证内部内存只被释放一次。
    private final Object lockObj = new Object();

    /**
     * 人脸检测器。
     *
     * @param commonConfig 通用配置类。
     */
    public LibFaceDetector(CommonConfig commonConfig) {
        // Without the library every native method would fail with UnsatisfiedLinkError, so
        // construction is refused up front.
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        // Native allocation comes first; init and detect later test nativeHandler against 0 to
        // tell whether this step took effect.
        allocate();
        this.modelDir = commonConfig.getLibDetectionDirPath();
        this.licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
    }

    /**
     * 初始化人脸检测器。
     *
     * @return 初始化结果。
     */
    public int init(Context context) throws IOException {
        // A zero handle means allocate never took effect or close already ran, so native init is
        // not reached on freed or missing memory.
        if (this.nativeHandler == 0L) {
            throw new RuntimeException
                    ("native memory has release or not allocate.Create FaceDetector instance");
        }
        File licenseFile = new File(licensePath);
        // The license file must already exist on disk; unlike the model files, it is not copied
        // from assets.
        if (!licenseFile.exists()) {
            throw new RuntimeException
                    (String.format("file %s not exist", licensePath));
        }
        // Files under the libdetection asset folder are copied into modelDir so that nativeInit
        // can open them by path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);
        return nativeInit(modelDir, licensePath);
    }

    /**
     * Loads the detection model and two landmark models, each as a param and bin pair, as byte
     * arrays from assets without writing them to disk, then initializes native code from those six
     * buffers and the license path.
     */
    public int initFromAsset(Context context) throws IOException {
        byte[] detectionParam = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "ssd.param.bin");
        byte[] detectionBin = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "ssd.bin");
        byte[] landmark1Param = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "o1.param.bin");
        byte[] landmark1Bin = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "o1.bin");
        byte[] landmark2Param = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "o2.param.bin");
        byte[] landmark2Bin = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "o2.bin");
        // If any one of the six reads returns null, an IOException is thrown before native code
        // sees partial model data.
        if (detectionParam == null || detectionBin == null || landmark1Param == null || landmark1Bin == null || landmark2Param == null || landmark2Bin == null) {
            throw new IOException("load lib face detector assert failed.");
        }
        return nativeInitFromAsset(detectionParam, detectionBin, landmark1Param, landmark1Bin, landmark2Param, landmark2Bin, licensePath);
    }

    /**
     * 设置最小人脸尺寸
     *
     * @param val 人脸尺寸 不小于24
     */
    public void setMinFaceSize(int val) {
        // The floor is inclusive: 24 passes and 23 throws.
        if (val < 24) {
            throw new IllegalArgumentException("min face size must greater than 24");
        }
        nativeSetMinFaceSize(val);
    }

    /**
     * 设置阈值。
     *
     * @param threshold1 检测阈值
     * @param threshold2 过滤阈值
     */
    public void setThreshold(float threshold1, float threshold2) {
        // Both values go to native code unchecked; the Java side sets no range.
        nativeSetThreshold(threshold1, threshold2);
    }

    /**
     * 检测图片中人脸。
     *
     * @param bitmap 图片，仅支持ARGB_8888
     * @return 图片中所有人脸信息列表。元素为{@link Face}类。
     */
    public ArrayList<Face> detect(Bitmap bitmap) {
        // Detection on a zero handle would hand native code freed or missing state, so it throws
        // instead.
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Only ARGB_8888 is accepted, so a RGB_565 or null bitmap is rejected here rather than
        // misread in native code.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }
        return nativeDetect(bitmap);
    }

    @Override
    public void close() {
        // Locking on lockObj makes close run once across threads: the first caller deallocates and
        // zeroes the handle, and later callers see 0 and return.
        synchronized (lockObj) {
            if (this.nativeHandler == 0L) {
                return;
            }
            deallocate();
            this.nativeHandler = 0L;
        }
    }

    /**
     * 申请内部分配内存。需在{@link #init}调用前执行。
     */
    private native void allocate();

    /**
     * 初始化人脸检测器。
     *
     * @param modelParentDir 模型文件目录。其中的文件从{@link #PREFIX_IN_ASSETS}指定的资产目录拷贝而来。
     * @return 初始化结果。
     */
    private native int nativeInit(String modelParentDir, String licensePath);

    /**
     * Buffer-based counterpart of nativeInit, fed by initFromAsset in the order detection, first
     * landmark model, second landmark model.
     */
    private native int nativeInitFromAsset(byte[] detectionParam, byte[] detectionBin, byte[] landmark1Param, byte[] landmark1Bin, byte[] landmark2Param, byte[] landmark2Bin, String licensePath);

    /**
     * 检测图片中人脸。
     *
     * @param bitmap 图片，仅支持ARGB_8888
     * @return 图片中所有人脸信息列表。元素为{@link Face}类。
     */
    private native ArrayList<Face> nativeDetect(Bitmap bitmap);

    /**
     * 释放内部内存。由{@link #close()}调用。
     */
    private native void deallocate();

    /**
     * 设置最小人脸尺寸
     *
     * @param val 人脸尺寸
     */
    private native void nativeSetMinFaceSize(int val);

    /**
     * 设置阈值
     *
     * @param threshold1 检测阈值
     * @param threshold2 过滤阈值
     */
    private native void nativeSetThreshold(float threshold1, float threshold2);
}
