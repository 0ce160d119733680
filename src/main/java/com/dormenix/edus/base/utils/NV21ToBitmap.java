/*
 * Converts NV21 camera frames to ARGB_8888 Bitmaps through RenderScript's YUV-to-RGB intrinsic,
 * held in a lazily created singleton. init() must run before the first conversion, because it
 * creates the RenderScript context and the intrinsic that nv21ToBitmap uses. The input and output
 * Allocations are built once, on the first frame, and reused after that.
 */
package com.dormenix.edus.base.utils;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.dormenix.edus.base.DoorApplication;

public class NV21ToBitmap {

    private static NV21ToBitmap instance;
    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    private Type.Builder yuvType, rgbaType;
    private Allocation in, out;

    /**
     * 单例模式实现
     */
    public static NV21ToBitmap getInstance() {
        if (instance == null) {
            synchronized (NV21ToBitmap.class) {
                if (instance == null) {
                    instance = new NV21ToBitmap();
                }
            }
        }
        return instance;
    }

    private NV21ToBitmap() {

    }

    public void init() {
        rs = RenderScript.create(DoorApplication.getApp());
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    public Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (yuvType == null) {
            // Sizes are fixed from the first call. A 640x480 NV21 frame is 640*480*3/2 = 460800
            // bytes, and every later frame must keep that length and those dimensions, because the
            // Allocations are not rebuilt.
            yuvType = new Type.Builder(rs, Element.U8(rs)).setX(nv21.length);
            in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
            rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
            out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
        }

        in.copyFrom(nv21);

        yuvToRgbIntrinsic.setInput(in);
        yuvToRgbIntrinsic.forEach(out);

        // A new Bitmap is created on every call, so the caller owns each result, while the
        // Allocations stay shared.
        Bitmap bmpout = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.copyTo(bmpout);
        return bmpout;
    }

}
