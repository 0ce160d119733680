/*
 * Scores mask presence for one face box in an ARGB_8888 bitmap or an NV21 frame, through native
 * nfe code. The constructor needs the library, allocates native state and creates the mask model
 * directory. Either init (check the license, copy the mask assets, initialize from disk) or
 * initFromAsset (pass the two model buffers) must run before detectMask. Both detectMask overloads
 * split the Rect into four ints for native code. close frees native state at most once under a
 * lock.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

/**
 * 口罩检测器。 该类依赖CommonConfig以及libnfe.so库。
 */
public class MaskDetector implements AutoCloseable {
    // nfe 动态库是否加载成功。
    private static boolean libraryFound;

    // asset目录下模型文件的目录。用于从APK里拷贝缓存到CommonConfig.getMaskDirPath()目录下。
    private static final String PREFIX_IN_ASSETS = "mask";

    // native堆的指针地址。
    private long nativeHandler;

    // 模型文件目录。
    private String modelDir;

    // 授权文件路径。
    private String licensePath;

    // 静态加载相关类的动态库字节码。
    static {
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
     * 口罩检测类的初始化。
     *
     * @param commonConfig 通用配置
     */
    public MaskDetector(CommonConfig commonConfig) {
        // Without the library every native call would fail with UnsatisfiedLinkError, so
        // construction stops here.
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        // Native allocation comes first; init and detectMask later test nativeHandler against 0 to
        // see whether it took effect.
        allocate();
        this.modelDir = commonConfig.getMaskDirPath();
        this.licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
    }


    /**
     * 初始化口罩检测器。
     *
     * @param context 上下文。
     * @return 初始化结果。
     */
    public int init(Context context) throws IOException {
        // A zero handle means allocate never took effect or close already ran.
        if (this.nativeHandler == 0L) {
            throw new RuntimeException
                    ("native memory has release or not allocate.Create FaceDetector instance");
        }

        File licenseFile = new File(licensePath);
        // The license must already exist at the configured path; it is not among the copied
        // assets.
        if (!licenseFile.exists()) {
            throw new RuntimeException
                    (String.format("file %s not exist", licensePath));
        }

        // Files under the mask asset folder are copied into modelDir so that nativeInit can open
        // them by path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);
        return nativeInit(modelDir, licensePath);
    }


    /**
     * Reads the mask model's param and bin files from assets and passes them with the license path
     * to native init. A null from either read throws IOException first.
     */
    public int initFromAsset(Context context) throws IOException {
        byte[] param = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "mask.param.bin");
        byte[] bin = FaceEngineUtils.getAssetData
                (context, PREFIX_IN_ASSETS + "/" + "mask.bin");
        if (param == null || bin == null) {
            throw new IOException("load mask assert failed.");
        }
        return nativeInitFromAsset(param, bin, licensePath);
    }

    /**
     * Checks the handle and the bitmap format, then sends the box as left, top, right, bottom to
     * native code, which returns the score.
     */
    public float detectMask(Bitmap bitmap, Rect rectFace) {
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }
        return nativeDetect(bitmap, rectFace.left, rectFace.top, rectFace.right, rectFace.bottom);
    }

    /**
     * 采用RGB数据检测单张图片中人脸的口罩。
     *
     * @param nv21           图片数据。格式均为nv21。
     * @param previewWidth   预览宽。
     * @param previewHeight  预览高。
     * @param imageDirection 图片方向。270、180、90、0。
     * @param rectFace       人脸在整图中 的相对位置。
     * @return 口罩检测分值。
     */
    public float detectMask(byte[] nv21, int previewWidth, int previewHeight, int imageDirection,  Rect rectFace) {
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Frames under 10000 bytes are rejected regardless of the stated size.
        if (nv21 == null || nv21.length < 1000 * 10) {
            throw new IllegalArgumentException("nv21 must not be null");
        }
        // The length must equal width*height*3/2 for NV21; for example, 1280x720 requires 1382400
        // bytes.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }
        // Only 0, 90, 180 and 270 pass; -90 and 360 fail the quotient bounds.
        if (imageDirection % 90 != 0 || imageDirection / 90 < 0 || imageDirection / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        // The frame goes to native code raw, with its direction and the box; no Java-side decoding
        // or rotation happens here.
        return nativeDetect1(nv21, previewWidth, previewHeight, imageDirection, rectFace.left, rectFace.top, rectFace.right, rectFace.bottom);
    }

    @Override
    public void close() throws Exception {
        // Under lockObj, the first close deallocates and zeroes the handle, and later calls return
        // at once.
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
     * 初始化口罩检测器。
     *
     * @param modelFilesParentDir 模型文件目录。其中的文件从{@link #PREFIX_IN_ASSETS}指定的资产目录拷贝而来。
     * @return 初始化结果。
     */
    private native int nativeInit(String modelFilesParentDir, String licensePath);

    /**
     * Buffer-based counterpart of nativeInit, fed with the param buffer first and the bin buffer
     * second.
     */
    private native int nativeInitFromAsset(byte[] param, byte[] bin, String licensePath);

    /**
     * 检测图片中指定人脸的口罩。
     *
     * @param bitmap 图片，仅支持ARGB_8888。
     * @return 口罩检测分值。
     */
    private native float nativeDetect(Bitmap bitmap, int left, int top, int right, int bottom);

    /**
     * 释放内部内存。由{@link #close()}调用。
     */
    private native void deallocate();


    /**
     * 采用RGB数据检测单张图片中人脸的口罩。
     *
     * @param nv21           图片数据。格式均为nv21。
     * @param previewWidth   预览宽。
     * @param previewHeight  预览高。
     * @param imageDirection 图片方向。270、180、90、0。
     * @param left           人脸框左坐标。
     * @param top            人脸框上坐标。
     * @param right          人脸框右坐标。
     * @param bottom         人脸框下坐标。
     * @return 口罩检测分值。
     */
    private native float nativeDetect1(byte[] nv21, int previewWidth, int previewHeight, int imageDirection, int left, int top, int right, int bottom);
}
