package com.dormenix.edus.base.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * File and picture helpers: the face library pictures, the snapshots taken from the camera preview
 * and their Base64 form for uploads.
 */
public class Util {
    private static final int QUALITY = 90;
    private static final int COMPRESSED_QUALITY = 50;

    /**
     * Writes data to path, creating the parent folders; returns false when it fails.
     */
    public static boolean writeToFile(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The face library picture of an image token: dir (ending with a separator) + token + ".jpg".
     */
    public static String getLibPath(String token, String dir) {
        return dir + token + ".jpg";
    }

    public static boolean isExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Deletes the snapshots in dir that are older than saveDays days.
     */
    public static void clearTakePic(String dir, int saveDays) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        long before = System.currentTimeMillis() - (long) saveDays * 24 * 60 * 60 * 1000;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < before) {
                file.delete();
            }
        }
    }

    public static String stringToMD5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves the preview frame as dir + time + ".jpg", turned by orientation degrees; returns the path
     * or null.
     */
    public static String getCameraPreviewPic(Camera camera, byte[] data, long time, String dir, int orientation) {
        return getCameraPreviewPic(camera, data, time, null, dir, orientation);
    }

    /**
     * As above, cut to rect (in frame coordinates) first.
     */
    public static String getCameraPreviewPic(Camera camera, byte[] data, long time, Rect rect, String dir, int orientation) {
        byte[] jpeg = previewToJpeg(camera, data, rect, orientation, false);
        String path = dir + time + ".jpg";
        return jpeg != null && writeToFile(path, jpeg) ? path : null;
    }

    public static String getBase64FromPreview(Camera camera, byte[] data, int orientation, boolean compress) {
        return getBase64FromPreview(camera, data, null, orientation, compress);
    }

    public static String getBase64FromPreview(Camera camera, byte[] data, Rect rect, int orientation, boolean compress) {
        byte[] jpeg = previewToJpeg(camera, data, rect, orientation, compress);
        return jpeg == null ? null : Base64.encodeToString(jpeg, Base64.NO_WRAP);
    }

    /**
     * The picture at path in Base64, re-encoded at a lower quality when compress is set.
     */
    public static String getBase64FromPath(String path, boolean compress) {
        byte[] bytes = getBytesFromPath(path, compress);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The bytes of the picture at path, re-encoded at a lower quality when compress is set.
     */
    public static byte[] getBytesFromPath(String path, boolean compress) {
        if (!isExists(path)) {
            return null;
        }
        try {
            if (!compress) {
                return Files.readAllBytes(new File(path).toPath());
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            return bitmap == null ? null : toJpeg(bitmap, COMPRESSED_QUALITY);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] previewToJpeg(Camera camera, byte[] data, Rect rect, int orientation, boolean compress) {
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Rect frame = new Rect(0, 0, size.width, size.height);
            if (rect != null && !frame.intersect(rect)) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(data, ImageFormat.NV21, size.width, size.height, null).compressToJpeg(frame, QUALITY, out);
            byte[] jpeg = out.toByteArray();
            if (orientation % 360 == 0 && !compress) {
                return jpeg;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            return toJpeg(bitmap, compress ? COMPRESSED_QUALITY : QUALITY);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
