/*
 * Holds a failed liveness check for sending: when it happened, the liveness score as text and the
 * face snapshot. All three are plain strings with no checks, and unset ones stay null.
 */
package com.dormenix.doorscontroller.mqtt.request;

/**
 * Function：活体检测失败记录
 */
public class LiveFail {

    /** 时间 */
    private String signInTime;
    /** 活体分数 */
    private String score;
    /** 人脸快照 (base64) */
    private String snapshot;

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }
}
