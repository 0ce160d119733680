/*
 * Runs native SSD face detection on ARGB_8888 bitmaps. The constructor needs the nfe library,
 * allocates native state and creates the ssd model directory. init then checks that the license
 * file exists, copies the ssd assets there and initializes native code from disk, and it must
 * succeed before detect returns a list of faces. close frees native state at most once under a
 * lock.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * SSD人脸检测器。 该类依赖CommonConfig以及libnfe.so库。
 */
public class SsdDetector implements Closeable {
    // nfe 动态库是否加载成功。
    private static boolean libraryFound;

    // asset目录下模型文件的目录。用于从APK里拷贝缓存到CommonConfig.getSsdDirPath()目录下。
    private static final String PREFIX_IN_ASSETS = "ssd";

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
     * SSD检测器。
     *
     * @param commonConfig 通用配置类。
     */
    public SsdDetector(CommonConfig commonConfig) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        // Native allocation comes first; init and detect test nativeHandler against 0 to see
        // whether it took effect.
        allocate();
        this.modelDir = commonConfig.getSsdDirPath();
        this.licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
    }

    /**
     * 初始化SSD检测器。
     *
     * @return 初始化结果。
     */
    public int init(Context context) throws IOException {
        // A zero handle means allocate never took effect or close already ran.
        if (this.nativeHandler == 0L) {
            throw new RuntimeException
                    ("native memory has release or not allocate.Create FaceDetector instance");
        }
        File licenseFile = new File(licensePath);
        // The license must already be on disk; only model files are copied from assets.
        if (!licenseFile.exists()) {
            throw new RuntimeException
                    (String.format("file %s not exist", licensePath));
        }
        // Files under the ssd asset folder are copied into modelDir so that nativeInit can read
        // them by path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);
        return nativeInit(modelDir, licensePath);
    }

    /**
     * 检测图片中人脸。
     *
     * @param bitmap 图片，仅支持ARGB_8888
     * @return 图片中所有人脸信息列表。元素为{@link Face}类。
     */
    public ArrayList<Face> detect(Bitmap bitmap) {
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Null bitmaps and any config other than ARGB_8888 are rejected before reaching native
        // code.
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }
        return nativeDetect(bitmap);
    }

    @Override
    public void close() {
        // Under lockObj, the first close frees native state and zeroes the handle, and later calls
        // return.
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
     * 初始化SSD。
     *
     * @param modelParentDir 模型文件目录。其中的文件从{@link #PREFIX_IN_ASSETS}指定的资产目录拷贝而来。
     * @return 初始化结果。
     */
    private native int nativeInit(String modelParentDir, String licensePath);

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
}
