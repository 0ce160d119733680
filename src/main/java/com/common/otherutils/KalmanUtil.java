/*
 * Runs a one-dimensional Kalman filter whose state lives in a KalMan object. kalman_init must come
 * first: it sets the starting estimate and covariance and a constant model with A = H = 1, Q = 0.3
 * and R = 1. Each kalman_filter call then predicts, blends in one measurement and passes the new
 * estimate through Tools2.scaleFloat.
 */
package com.common.otherutils;

import com.common.thermalimage2.Tools2;

public class KalmanUtil {


    private static int MILLERFAIR_921600_SERIAL = 2;
    private static int MELEXIS90640_WIDE_USB = 4;
    private static int MILLERFAIR_115200_SERIAL = 7;
    private static int MELEXIS90641_NARROW_USB = 8;
    private static int MELEXIS90640_NARROW_USB = 9;
    private static int MELEXIS90641_WIDE_USB = 10;
    private static int YANQI_SERIAL = 11;
    private static int TP23_1_USB = 19;
    private static int TP23_2_USB = 20;
    private static int TP24_1_USB = 21;
    private static int TP23_1_SERIAL = 22;
    private static int TP23_2_SERIAL = 23;
    private static int TP24_1_SERIAL = 24;
    private static int TP54_USB = 25;
    private static int TP33_USB = 26;

    static public void kalman_init(KalMan kalman, float initial_value, float P_value) {
        kalman.setX(initial_value);
        kalman.setP(P_value);
        kalman.setA(1);
        kalman.setH(1);
        kalman.getModelType();
        kalman.setQ(0.3f);
        kalman.setR(1);

    }

    static public float kalman_filter(KalMan kalman, float input) {
        kalman.setX(kalman.getA() * kalman.getX());
        kalman.setP(kalman.getA() * kalman.getA() * kalman.getP() + kalman.getQ()); //A*P*A'+Q
        // The gain is P·H over P·H² + R. With P = 1 after init, prediction gives P = 1.3 and gain
        // 1.3 / 2.3 ≈ 0.565, so the estimate moves about 56% toward the input and P drops to about
        // 0.565.
        kalman.setGain((float) Tools2.div(kalman.getP() * kalman.getH(),
                kalman.getP() * kalman.getH() * kalman.getH() + kalman.getR(), 8));
        kalman.setX(kalman.getX() + kalman.getGain() * (input - kalman.getH() * kalman.getX()));   // x = predict + K*(z-H*predict)
        kalman.setP((1 - kalman.getGain() * kalman.getH()) * kalman.getP());                // P =(1-K*H)*p
        return Tools2.scaleFloat(kalman.getX());
    }
}
