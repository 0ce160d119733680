/*
 * Wraps a native forehead-occlusion scorer. The constructor allocates the native instance and
 * prepares a model directory from CommonConfig. Then init or initFromAsset hands the model and
 * licence path to native code, and covered scores a face region in an ARGB_8888 bitmap or an NV21
 * frame. Every public method except initFromAsset first checks nativeHandler, which close resets
 * to zero under lockObj.
 */
package com.mv.nfe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;

/**
 * 额头遮挡器说明
 * 额头遮挡器实现的是判断额头是否被遮挡的功能。
 * 返回值越大，则说明被遮挡程度越高。
 */
public class Forehead implements AutoCloseable {
    /**
     * Result of the static load attempt; a false value makes the constructor throw before any
     * native call.
     */
    private static boolean librarayFound = false;
    private static final String PREFIX_IN_ASSETS = "forehead";

    static {
        try {
            System.loadLibrary("nfe");
            librarayFound = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            librarayFound = false;
        }
    }

    /**
     * Java code here only clears this, in close. Every check treats zero as "no native instance",
     * so nonzero values can only come from the native methods.
     */
    private long nativeHandler;
    private final Object lockObj = new Object();
    private String modelDir;
    private String licensePath;

    public Forehead(CommonConfig commonConfig) {
        if (!librarayFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        // Runs only after the library check above has passed. The directory is created here
        // because init later copies assets into it.
        allocate();

        this.modelDir = commonConfig.getForeheadDirPath();
        this.licensePath = commonConfig.getLicencePath();
        FaceEngineUtils.createDir(modelDir);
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
        // The licence must already exist on disk. The check runs before the copy, so a missing
        // licence stops init without touching modelDir.
        File file = new File(this.licensePath);
        if (!file.exists()) {
            throw new RuntimeException(String.format("file %s not exist", this.licensePath));
        }

        // copy model to the model directory
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, modelDir);

        return nativeInit(this.modelDir, this.licensePath);
    }

    @Override
    public void close() throws Exception {
        synchronized (lockObj) {
            // A second close finds nativeHandler already zero and returns without freeing again.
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
    public int initFromAsset(Context context) throws IOException {
        // Reads the two model files as bytes straight from assets, so this path does not use
        // modelDir.
        byte[] param = FaceEngineUtils.getAssetData(context, "forehead/forehead.param.bin");
        byte[] bin = FaceEngineUtils.getAssetData(context, "forehead/forehead.bin");
        if (param == null || bin == null) {
            throw new IOException("load forehead assert failed.");
        }

        return nativeInitFromAsset(param, bin, this.licensePath);
    }

    public float covered(Bitmap bitmap, Rect faceRect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap is invalid.");
        }

        // The rect must lie inside the bitmap. For a 640x480 bitmap, right 641 or bottom 481
        // throws, while right 640 and bottom 480 pass.
        if (faceRect.left < 0 || faceRect.top < 0 || faceRect.right > bitmap.getWidth() || faceRect.bottom > bitmap.getHeight()) {
            throw new IllegalArgumentException("rect is invalid.");
        }

        // Sends the corners (right and bottom), not width and height.
        return nativeCovered(bitmap, faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
    }

    public float covered(byte[] nv21, int previewWidth, int previewHeight, int orientation, Rect faceRect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Frames under 10000 bytes (100 * 100) are rejected before any size check.
        if (nv21 == null || nv21.length < 100 * 100) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // NV21 holds a full Y plane plus a quarter-size interleaved VU plane, so a 640x480 frame
        // must be exactly 640 * 480 * 3 / 2 = 460800 bytes.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("not correct image data");
        }

        // Only 0, 90, 180 and 270 pass. 45 fails the modulo test, 360 gives 360 / 90 = 4 > 3, and
        // -90 gives -90 / 90 = -1 < 0.
        if (orientation % 90 != 0 || orientation / 90 < 0 || orientation / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        return nativeCovered1(nv21, previewWidth, previewHeight, orientation, faceRect.left, faceRect.top, faceRect.right, faceRect.bottom);
    }

    private native void allocate();
    private native void deallocate();
    private native int  nativeInit(String forheadModelPath, String licensePath);
    private native int  nativeInitFromAsset(byte[] param, byte[] bin, String licensePath);
    private native float nativeCovered(Bitmap bitmap, int left, int top, int right, int bottom);
    private native float nativeCovered1(byte[] nv21, int previewWidth, int previewHeight, int orientation, int left, int top, int right, int bottom);
}
