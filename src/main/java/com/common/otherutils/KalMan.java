package com.common.otherutils;

/**
 * State of a scalar Kalman filter (estimate, covariance, model and noise terms), driven by
 * KalmanUtil.
 */
public class KalMan {
    private int modelType;
    private float x;
    private float p;
    private float a;
    private float h;
    private float q;
    private float r;
    private float gain;

    public int getModelType() { return modelType; }
    public void setModelType(int modelType) { this.modelType = modelType; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getP() { return p; }
    public void setP(float p) { this.p = p; }
    public float getA() { return a; }
    public void setA(float a) { this.a = a; }
    public float getH() { return h; }
    public void setH(float h) { this.h = h; }
    public float getQ() { return q; }
    public void setQ(float q) { this.q = q; }
    public float getR() { return r; }
    public void setR(float r) { this.r = r; }
    public float getGain() { return gain; }
    public void setGain(float gain) { this.gain = gain; }
}
