package com.mv.nfe;

/**
 * The closest feature of a {@link FeatureLib}: its token and its distance to the compared feature.
 */
public final class CompareResult {
    private final String token;
    private final double distance;

    public CompareResult(String token, double distance) {
        this.token = token;
        this.distance = distance;
    }

    public String getToken() {
        return token;
    }

    public double getDistance() {
        return distance;
    }
}
