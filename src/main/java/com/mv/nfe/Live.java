/*
 * Scores how live a face is, from an ARGB_8888 bitmap or an NV21 camera frame, given five landmark
 * points, through native nfe code. The constructor allocates native state and creates the model
 * directory. After that, init copies the live assets and initializes from disk, or initFromAsset
 * hands the two model buffers straight to native code. setThreadCount and enableDecodeImage tune
 * later calls. The NV21 detect either passes raw frame data to native code or, when decoding is
 * on, builds a rotated bitmap and reuses the bitmap path. close frees native state at most once.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 基于RGB图片的活体检测。
 */
public final class Live implements AutoCloseable {
    private static final String TAG = "Live";
    // nfe 动态库是否加载成功。
    private static boolean libraryFound;
    // asset目录下模型文件的目录。用于从APK里拷贝缓存到CommonConfig.getLiveDir()目录下。
    private static final String PREFIX_IN_ASSETS = "live";

    // native堆的指针地址。
    private long nativeHandler;

    // 模型文件目录。
    private String liveModelDir;

    // 授权文件路径。
    private String licensePath;

    // 为true时先将nv21数据解码成Bitmap再检测。
    private boolean decodeImage;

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
     * 活体检测类的初始化。
     *
     * @param commonConfig 通用配置
     */
    public Live(CommonConfig commonConfig) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        // Native allocation comes first; init and detect then check nativeHandler against 0 to
        // know whether it took effect.
        allocate();
        this.liveModelDir = commonConfig.getLiveDir();
        this.licensePath = commonConfig.getLicencePath();
        // Decoding starts off, so NV21 frames go to native code as raw bytes unless
        // enableDecodeImage(true) is called.
        this.decodeImage = false;
        FaceEngineUtils.createDir(liveModelDir);
    }

    /**
     * 配置线程数变量。
     *
     * @param threadCount 线程数，1到8
     */
    public void setThreadCount(int threadCount) {
        // The range is inclusive: 1 and 8 pass, while 0 and 9 throw.
        if (threadCount < 1 || threadCount > 8) {
            throw new IllegalArgumentException("thread count must greater than zero and less than nine");
        }
        nativeSetThreadCount(threadCount);
    }

    /**
     * 初始化活体检测器。
     *
     * @param context 上下文。
     * @return 初始化结果。
     */
    public int init(Context context) throws IOException {
        // A zero handle means allocate never took effect or close already ran.
        if (this.nativeHandler == 0L) {
            throw new RuntimeException
                    ("native memory has release or not allocate.Create Live instance");
        }
        // Files under the live asset folder are copied into liveModelDir so that the native init
        // can open them by path.
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, liveModelDir);
        return nativeInitWithoutDetector(liveModelDir, licensePath);
    }

    /**
     * Reads the live model's param and bin files from assets as byte arrays and passes them with
     * the license path to native init. A null from either read throws IOException first.
     */
    public int initFromAsset(Context context) throws IOException {
        byte[] param = FaceEngineUtils.getAssetData(context,
                PREFIX_IN_ASSETS + "/" + "live.param.bin");
        byte[] bin = FaceEngineUtils.getAssetData(context,
                PREFIX_IN_ASSETS + "/" + "live.bin");
        if (param == null || bin == null) {
            throw new IOException("load live assert failed.");
        }
        return nativeInitFromAsset(param, bin, licensePath);
    }

    /**
     * Only the NV21 detect overload reads this flag; the bitmap overload always calls
     * nativeDetect1 directly.
     */
    public void enableDecodeImage(boolean enableDecodeImage) {
        this.decodeImage = enableDecodeImage;
    }

    /**
     * 采用Bitmap方式检测图片中的人脸。
     *
     * @param bitmap   图片，仅支持ARGB_8888。
     * @param landmark 人脸五个关键点坐标，[x0, y0, x1, y1, ...,x4, y4]。
     * @return 该人脸活体分值。
     */
    public float detect(Bitmap bitmap, int[] landmark) {
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Five points stored as x,y pairs make exactly 10 ints; any other length is rejected.
        if (landmark == null || landmark.length != 10) {
            throw new IllegalArgumentException("landmark must not be null and length is ten");
        }
        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap must not be null and must ARGB_8888 format");
        }
        return nativeDetect1(bitmap, landmark);
    }

    /**
     * 采用RGB数据检测单张图片中的人脸。
     *
     * @param nv21           图片数据。格式均为nv21。
     * @param previewWidth   预览宽。
     * @param previewHeight  预览高。
     * @param imageDirection 图片方向。270、180、90、0。
     * @param landmark       人脸五个关键点坐标。以图片坐标为基准。
     * @return 该人脸活体分值。
     */
    public float detect(byte[] nv21, int previewWidth, int previewHeight, int imageDirection, int[] landmark) {
        if (this.nativeHandler == 0L) {
            throw new RuntimeException("native memory is not allocate.");
        }
        // Frames shorter than 10000 bytes are rejected outright, whatever width and height are
        // given.
        if (nv21 == null || nv21.length < 1000 * 10) {
            throw new IllegalArgumentException("nv21 must not be null");
        }
        // NV21 holds a full-size luma plane plus interleaved chroma at a quarter of that size, so
        // a 640x480 frame must be 640*480*3/2 = 460800 bytes.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("incorrect image data");
        }
        // Only 0, 90, 180 and 270 pass: for -90, -90/90 is -1, and for 360, 360/90 is 4, so both
        // are rejected.
        if (imageDirection % 90 != 0 || imageDirection / 90 < 0 || imageDirection / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }
        if (landmark == null || landmark.length != 10) {
            throw new IllegalArgumentException("invalid landmark");
        }
        if (decodeImage) {
            // The frame is encoded as JPEG at quality 100 and decoded back, which turns NV21 into
            // a Bitmap that nativeDetect1 can take.
            YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, previewWidth, previewHeight, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, baos);
            byte[] temp = baos.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
            Matrix matrix = new Matrix();
            // With direction 0 the matrix stays identity; otherwise, for example, 90 gives
            // setRotate(270) and 270 gives setRotate(90).
            if (imageDirection != 0) {
                matrix.setRotate(360 - imageDirection);
            }
            // createBitmap applies the matrix to the whole image, so for 90 or 270 the width and
            // height swap; the landmark array is passed on unchanged.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            return nativeDetect1(bitmap, landmark);
        }
        // The default path gives native code the raw frame with its size and direction and does no
        // Java-side conversion.
        return nativeDetect2(nv21, previewWidth, previewHeight, imageDirection, landmark);
    }

    @Override
    public void close() throws Exception {
        // Under lockObj, the first close frees native state and zeroes the handle, and any later
        // call returns at once.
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
     * 初始化活体分数计算。
     *
     * @param modelFilesPath 模型文件目录。
     * @return 初始化结果。
     */
    private native int nativeInitWithoutDetector(String modelFilesPath, String licensePath);

    private native int nativeInitFromAsset(byte[] param, byte[] bin, String licensePath);

    /**
     * 释放内部内存。由{@link #close()}调用。
     */
    private native void deallocate();

    /**
     * 配置线程数变量。
     *
     * @param threadCount 线程数
     */
    private native void nativeSetThreadCount(int threadCount);

    /**
     * 检测单张图片中的人脸。
     *
     * @param bitmap 图片，仅支持ARGB_8888。
     * @return 活体打分。
     */
    private native float nativeDetect1(Bitmap bitmap, int[] landmark);

    /**
     * 检测单张图片中的人脸。
     *
     * @param nv21           图片数据。格式均为nv21。
     * @param previewWidth   预览宽。
     * @param previewHeight  预览高。
     * @param imageDirection 图片方向。270、180、90、0。
     * @param landmark       人脸五个关键点坐标。以图片坐标为基准。
     * @return 活体打分。
     */
    private native float nativeDetect2(byte[] nv21, int previewWidth, int previewHeight, int imageDirection, int[] landmark);

    /**
     * Public native entry taking a file path and an int array; none of the Java-side checks made
     * by the detect overloads apply to it.
     */
    public native float nativeDetect3(String path, int[] param);
}
