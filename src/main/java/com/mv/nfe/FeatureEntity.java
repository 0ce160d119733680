package com.mv.nfe;

/**
 * One feature of a {@link FeatureLib}, stored under its token.
 */
public final class FeatureEntity {
    private final String token;
    private final float[] feature;

    public FeatureEntity(String token, float[] feature) {
        this.token = token;
        this.feature = feature;
    }

    public String getToken() {
        return token;
    }

    public float[] getFeature() {
        return feature;
    }
}
