/*
 * Holds the screen-side settings as ten String properties: face match and liveness thresholds,
 * minimum face size, several on/off switches and an upload base address. Every value, thresholds
 * and switches alike, is kept as text, and nothing here parses or range-checks it. Any value not
 * yet set is null.
 */
package com.dormenix.doorscontroller.mqtt.response;

/**
 * Function：屏端配置参数
 */
public class PadConfig {

    /** 人脸识别比对阈值 */
    private String faceComparisonThreshold;
    /** 活体检测开关 */
    private String silentLiveSwitch;
    /** 活体检测阈值 */
    private String silentLiveThreshold;
    /** 人脸检测最小大小 */
    private String minFace;
    /** 图片压缩开关 */
    private String pictureCompressionSwitch;
    /** 人脸检测开关 */
    private String detectFaceSwitch;
    /** 是否开启学生识别 */
    private String setStudentRecognize;
    /** 是否开启家长识别 */
    private String setParentRecognize;
    /** 平台模块的地址域名 */
    private String iotUploadApiBase;
    /** 屏保开关 */
    private String screenSaverSwitch;

    /**
     * The accessor names carry a doubled prefix because the field names themselves start with set.
     * JavaBeans introspection maps getSetParentRecognize and setSetParentRecognize to the property
     * setParentRecognize, and likewise for setStudentRecognize.
     */
    public String getSetParentRecognize() {
        return setParentRecognize;
    }

    public void setSetParentRecognize(String setParentRecognize) {
        this.setParentRecognize = setParentRecognize;
    }

    public String getFaceComparisonThreshold() {
        return faceComparisonThreshold;
    }

    public void setFaceComparisonThreshold(String faceComparisonThreshold) {
        this.faceComparisonThreshold = faceComparisonThreshold;
    }

    public String getSilentLiveSwitch() {
        return silentLiveSwitch;
    }

    public void setSilentLiveSwitch(String silentLiveSwitch) {
        this.silentLiveSwitch = silentLiveSwitch;
    }

    public String getSilentLiveThreshold() {
        return silentLiveThreshold;
    }

    public void setSilentLiveThreshold(String silentLiveThreshold) {
        this.silentLiveThreshold = silentLiveThreshold;
    }

    public String getMinFace() {
        return minFace;
    }

    public void setMinFace(String minFace) {
        this.minFace = minFace;
    }

    public String getPictureCompressionSwitch() {
        return pictureCompressionSwitch;
    }

    public void setPictureCompressionSwitch(String pictureCompressionSwitch) {
        this.pictureCompressionSwitch = pictureCompressionSwitch;
    }

    public String getDetectFaceSwitch() {
        return detectFaceSwitch;
    }

    public void setDetectFaceSwitch(String detectFaceSwitch) {
        this.detectFaceSwitch = detectFaceSwitch;
    }

    public String getSetStudentRecognize() {
        return setStudentRecognize;
    }

    public void setSetStudentRecognize(String setStudentRecognize) {
        this.setStudentRecognize = setStudentRecognize;
    }

    public String getIotUploadApiBase() {
        return iotUploadApiBase;
    }

    /**
     * The parameter name differs from the field, but the value is assigned to
     * this.iotUploadApiBase, so it lands in the field as usual.
     */
    public void setIotUploadApiBase(String setiotUploadApiBase) {
        this.iotUploadApiBase = setiotUploadApiBase;
    }

    public String getScreenSaverSwitch() {
        return screenSaverSwitch;
    }

    public void setScreenSaverSwitch(String value) {
        this.screenSaverSwitch = value;
    }

    @Override
    public String toString() {
        // The printed order differs from the declaration order: setParentRecognize appears after
        // iotUploadApiBase and just before screenSaverSwitch.
        return "PadConfig{" +
                "faceComparisonThreshold='" + faceComparisonThreshold + '\'' +
                ", silentLiveSwitch='" + silentLiveSwitch + '\'' +
                ", silentLiveThreshold='" + silentLiveThreshold + '\'' +
                ", minFace='" + minFace + '\'' +
                ", pictureCompressionSwitch='" + pictureCompressionSwitch + '\'' +
                ", detectFaceSwitch='" + detectFaceSwitch + '\'' +
                ", setStudentRecognize='" + setStudentRecognize + '\'' +
                ", iotUploadApiBase='" + iotUploadApiBase + '\'' +
                ", setParentRecognize='" + setParentRecognize + '\'' +
                ", screenSaverSwitch='" + screenSaverSwitch + '\'' +
                '}';
    }
}
