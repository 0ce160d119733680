/*
 * Keeps a native store of token-tagged features of one length, fixed at construction, and searches
 * it for matches. add() and remove() edit the store, compare() queries it, get() lists it, clear()
 * empties it and release() frees it. add() and compare() reject any feature whose length differs
 * from that fixed length.
 */
package com.mv.nfe;

import android.text.TextUtils;

import java.util.List;

public final class FeatureLib {

    private long nativeHandler;
    private int featureLength;

    static {
        // There is no catch here, so a missing library makes class initialization fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("nfe");
    }

    public FeatureLib(int featureLen) {
        // 128 is the smallest accepted length; 127 throws.
        if (featureLen < 128) {
            throw new IllegalArgumentException("feature length must more than 128");
        }

        this.featureLength = featureLen;

        // The length is stored before allocate(), and all later validation compares against it.
        allocate();
    }

    public void add(FeatureEntity f) {
        checkFeatureEntity(f);

        nativeAdd(f.getToken(), f.getFeature());
    }

    public int remove(String token) {
        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("token is null");
        }

        // The native int result is returned unchanged.
        return nativeRemove(token);
    }

    public CompareResult compare(float[] feature) {
        if (feature == null || feature.length != featureLength) {
            throw new IllegalArgumentException(String.format("feature length not match %d", featureLength));
        }

        return nativeCompare(feature);
    }

    public void release() {
        deallocate();
    }

    public void clear() {
        nativeClear();
    }

    private void checkFeatureEntity(FeatureEntity f) {
        if (f == null) {
            throw new IllegalArgumentException("FeatureEntity must not be null");
        }

        if (TextUtils.isEmpty(f.getToken())) {
            throw new IllegalArgumentException("token is null");
        }

        if (f.getFeature() == null) {
            throw new IllegalArgumentException("feature is null");
        }

        // A feature of the wrong length never reaches nativeAdd, so every stored feature matches
        // featureLength.
        if (f.getFeature().length != featureLength) {
            throw new IllegalArgumentException(String.format("feature length not match %d", featureLength));
        }
    }

    private native void allocate();

    private native void deallocate();

    private native void nativeAdd(String token, float[] feature);

    private native int nativeRemove(String token);

    public native List<FeatureEntity> get();

    private native CompareResult nativeCompare(float[] feature);

    private native void nativeClear();

}
