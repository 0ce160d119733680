/*
 * Wraps a native infrared liveness scorer that returns a float for one face, given a bitmap or
 * NV21 frame, five landmark points and the face rectangle. The constructor allocates the native
 * instance, records the live model directory and licence path, and turns on both decodeImage and
 * singleChannel. Then init (copied directory) or initFromAsset (model bytes) loads the model. The
 * NV21 overload either converts the frame in Java to a rotated bitmap and scores it through the
 * bitmap call, or, with decodeImage off, hands the raw frame to native code.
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

public final class InfraredLive implements AutoCloseable {
    private static final String TAG = "InfraredLive";
    private static boolean libraryFound = false;

    private static final String PREFIX_IN_ASSETS = "infraredlive";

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
    private final Object lockObj = new Object();
    private String liveModelDir;
    private String licensePath;
    /**
     * Java-only switches read on each detect call. Their setters do not call native code, and both
     * start true in the constructor.
     */
    private boolean decodeImage;
    private boolean singleChannel;

    public InfraredLive(CommonConfig commonConfig) {
        if (!libraryFound) {
            throw new RuntimeException("libnfe.so not found.");
        }
        allocate();

        this.liveModelDir = commonConfig.getInfraredLiveDir();
        this.licensePath = commonConfig.getLicencePath();
        this.decodeImage = true;
        this.singleChannel = true;

        FaceEngineUtils.createDir(liveModelDir);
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
     * init live resource
     *
     * @param context used to read the model assets
     * @return result code of the native initialisation
     */
    public int init(Context context) throws IOException {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory has release or not allocate.Create Live instance");
        }

        // copy model to the model directory
        FaceEngineUtils.copyAssets(context, PREFIX_IN_ASSETS, liveModelDir);
        return nativeInitWithoutDetector(liveModelDir, licensePath);
    }

    public int initFromAsset(Context context) throws IOException {
        // Reads the model directly from assets as bytes, so this path does not use liveModelDir.
        byte[] param = FaceEngineUtils.getAssetData(context, "infraredlive/live.param.bin");
        byte[] bin = FaceEngineUtils.getAssetData(context, "infraredlive/live.bin");
        if (param == null || bin == null) {
            throw new IOException("load infrared live assert failed.");
        }

        return nativeInitFromAsset(param, bin, licensePath);
    }

    /**
     * whether decode image
     *
     * @param decode true to convert the nv21 frame to a rotated bitmap before detection
     */
    public void enableDecodeImage(boolean decode) {
        // Takes effect on the next NV21 detect call; the bitmap overload never reads it.
        this.decodeImage = decode;
    }

    public void setSingleChannel(boolean singleChannel) {
        this.singleChannel = singleChannel;
    }

    public float detect(Bitmap bitmap, int[] landmark, Rect faceRect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        // Needs exactly ten ints, five x,y pairs; a length of 8 or 12 throws.
        if (landmark == null || landmark.length != 5 * 2) {
            throw new IllegalArgumentException("landmark must not be null and length is ten");
        }

        if (bitmap == null || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("bitmap must not be null and must ARGB_8888 format");
        }


        // Sends the rect as left, top, width, height; for example, Rect(10, 20, 110, 140) becomes
        // 10, 20, 100, 120.
        return nativeDetect1(bitmap, landmark, this.singleChannel, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
    }

    /**
     * @param nv21      image data
     * @param orientation  image rotation
     * @param landmark  need ten length(x0 y0 x1 y1 ...) the point producer by {@see InfraredFaceDetector}
     * @param faceRect  need face rect produce by {@see InfraredFaceDetector}
     */
    public float detect(byte[] nv21, int previewWidth, int previewHeight, int orientation, int[] landmark, Rect faceRect) {
        if (nativeHandler == 0) {
            throw new RuntimeException("native memory is not allocate.");
        }

        if (nv21 == null || nv21.length < 100 * 100) {
            throw new IllegalArgumentException("nv21 must not be null");
        }

        // For example, a 640x480 frame must be exactly 460800 bytes.
        if (nv21.length != previewWidth * previewHeight * 3 / 2) {
            throw new IllegalArgumentException("incorrect image data");
        }

        // Only 0, 90, 180 and 270 pass. -90 % 90 is 0 in Java, but -90 / 90 = -1 fails the range
        // test.
        if (orientation % 90 != 0 || orientation / 90 < 0 || orientation / 90 > 3) {
            throw new IllegalArgumentException("invalid orientation");
        }

        if (landmark == null || landmark.length != 5 * 2) {
            throw new IllegalArgumentException("invalid landmark");
        }

        if (this.decodeImage) {
            // On the decoding path, the whole frame is JPEG-encoded at quality 100 and decoded
            // back into a Bitmap, so native code gets a Bitmap through the same call as the bitmap
            // overload.
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, previewWidth, previewHeight, null);
            ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 100, outputSteam);
            byte[] temp = outputSteam.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);

            Matrix matrix = new Matrix();
            // Rotates by 360 - orientation, so 90 becomes a 270-degree rotation and 270 becomes
            // 90; orientation 0 keeps the identity matrix.
            if (orientation != 0) {
                matrix.setRotate( 360 - orientation);
            }
            // For 90 and 270 the copy's width and height are swapped, so 640x480 becomes 480x640;
            // faceRect is passed as given, without rotation.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

            return nativeDetect1(newBitmap, landmark, this.singleChannel, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
        } else {
            // On the raw path, the frame, orientation and singleChannel go to native code
            // unconverted, with the rect again as left, top, width, height.
            return nativeDetect2(nv21, previewWidth, previewHeight, orientation,
                    landmark, this.singleChannel, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
        }
    }

    private native void allocate();

    private native void deallocate();

    private native int nativeInitWithoutDetector(String liveModelPath, String licensePath);

    private native int nativeInitFromAsset(byte[] param, byte[] bin, String licensePath);

    private native float nativeDetect1(Bitmap bitmap, int[] landmark, boolean singleChannel, int cutFaceX, int cutFaceY, int cutFaceWidth, int cutFaceHeight);

    private native float nativeDetect2(byte[] nv21, int previewWidth, int previewHeight, int orienation, int[] landmark, boolean singleChannel, int cutFaceX,
                                       int cutFaceY, int cutFaceWidth, int cutFaceHeight);
}
