/*
 * Wraps a native foreground (motion) detector from the nfe library. Loading the class tries to
 * load the library, and the constructor refuses to run without it before creating the native
 * model. After that, setAreaSize and detect hand their arguments to that model.
 */
package com.mv.nfe;

/**
 * 移动侦测器说明
 *
 * 移动侦测器实现的是背景分离的功能。即背景中有物体的移动的时候，则返回true，否则返回false。
 */

public final class ForegroundDetector {
    /**
     * Set once by the static block below. A false value means System.loadLibrary failed, and after
     * that every constructor call throws.
     */
    private static boolean librarayFound = false;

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
     * create Foreground detector.
     * @param refreshCount  value passed to the native constructor.
     */
    public ForegroundDetector(int refreshCount) {
        if (!librarayFound) {
            throw new RuntimeException("libnfe.so not found.");
        }

        nativeConstructor( refreshCount);
    }

    /**
     * set Foreground model area size  参数 size需要在(50 <= size <= 640 * 480) 之间
     */
    public void setAreaSize(int size) {
        // The accepted range is 50 to 307200 (640 * 480) inclusive; for example, 49 or 307201
        // throws before any native call.
        if (size < 50 || size > 640 * 480) {
            throw  new IllegalArgumentException("");
        }
        nativeSetAreaSize(size);
    }


    /**
     * 当有物体移动的时候，返回true,否则返回false。
     * @param pixelForegroundDiff 比 pixelForegroundDiff大的像素差 会认为需要作侦测标记
     */
    public boolean detect(byte[] src, int fromPreviewWidth, int fromPreviewHeight, int orientation, boolean allSteps, float pixelForegroundDiff) {
    	// Every argument is passed through unchanged, so the frame size, orientation and threshold
    	// are judged only on the native side.
    	return nativeDetect( src, fromPreviewWidth, fromPreviewHeight, orientation, allSteps, pixelForegroundDiff);
    }

    public native void release();
    private native void nativeConstructor(int refreshCount);
    private native boolean nativeDetect(byte[] src, int fromPreviewWidth, int fromPreviewHeight, int orientation, boolean allSteps, float pixelForegroundDiff);
    private native void nativeSetAreaSize(int size);
}
