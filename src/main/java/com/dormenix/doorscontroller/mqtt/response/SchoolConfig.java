/*
 * Holds the configuration a school sends down to its devices. It covers network mode, power-on,
 * power-off and sync times, drop-off and pick-up windows, voice announcement settings, school
 * identity and gate opening mode, plus a list of class types with their opening times. All scalar
 * values are Strings, so times and modes stay text, with no parsing or ordering check here. For
 * example, nothing ensures sendTimeStart is earlier than sendTimeEnd. Each field has its own
 * accessor pair and is null until set.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：学校下发的配置协议
 */
public class SchoolConfig {

    /** 联网模式 */
    private String netModel;
    /** 开机时间 */
    private String padOnTime;
    /** 关机时间*/
    private String padOffTime;
    /** 同步时间 */
    private String padSyncTime;
    /** 送小孩-开始时间 */
    private String sendTimeStart;
    /** 送小孩-结束时间 */
    private String sendTimeEnd;
    /** 接小孩-开始时间 */
    private String pickTimeStart;
    /** 接小孩-结束时间 */
    private String pickTimeEnd;
    /** 老版本的语音播报模板 */
    private String voiceModel;
    /** 新版本的语音播报模板 */
    private String voiceNewModel;
    /** 语音模板 */
    private String voiceTemplate;
    /** 学校名称简写 */
    private String schoolShortName;
    /** 语音播报后缀 */
    private String voiceSuffix;
    /** 设备所属学校ID */
    private String schoolId;
    /** 屏端学校名称 */
    private String schoolPadName;
    /** 开门方式 */
    private String gateOpeningModel;
    /** 班型与开门时间 */
    private List<ClassTypeBean> classTypeOpenTime;


    /**
     * voiceTemplate, voiceModel and voiceNewModel are three separate fields. Setting one leaves
     * the other two unchanged, and this class never chooses between them.
     */
    public String getVoiceTemplate() {
        return voiceTemplate;
    }

    public void setVoiceTemplate(String voiceTemplate) {
        this.voiceTemplate = voiceTemplate;
    }

    /**
     * netModel is stored as the raw string received; no allowed set of modes is defined or checked
     * here.
     */
    public String getNetModel() {
        return netModel;
    }

    public void setNetModel(String netModel) {
        this.netModel = netModel;
    }

    public String getPadOnTime() {
        return padOnTime;
    }

    /**
     * The power-on, power-off and sync times are independent strings, so an off time earlier than
     * the on time is stored as is.
     */
    public void setPadOnTime(String padOnTime) {
        this.padOnTime = padOnTime;
    }

    public String getPadOffTime() {
        return padOffTime;
    }

    public void setPadOffTime(String padOffTime) {
        this.padOffTime = padOffTime;
    }

    public String getPadSyncTime() {
        return padSyncTime;
    }

    public void setPadSyncTime(String padSyncTime) {
        this.padSyncTime = padSyncTime;
    }

    public String getSendTimeStart() {
        return sendTimeStart;
    }

    public void setSendTimeStart(String sendTimeStart) {
        this.sendTimeStart = sendTimeStart;
    }

    public String getSendTimeEnd() {
        return sendTimeEnd;
    }

    public void setSendTimeEnd(String sendTimeEnd) {
        this.sendTimeEnd = sendTimeEnd;
    }

    public String getPickTimeStart() {
        return pickTimeStart;
    }

    public void setPickTimeStart(String pickTimeStart) {
        this.pickTimeStart = pickTimeStart;
    }

    public String getPickTimeEnd() {
        return pickTimeEnd;
    }

    public void setPickTimeEnd(String pickTimeEnd) {
        this.pickTimeEnd = pickTimeEnd;
    }

    public String getVoiceModel() {
        return voiceModel;
    }

    public void setVoiceModel(String voiceModel) {
        this.voiceModel = voiceModel;
    }

    public String getVoiceNewModel() {
        return voiceNewModel;
    }

    public void setVoiceNewModel(String voiceNewModel) {
        this.voiceNewModel = voiceNewModel;
    }

    /**
     * setSchoolId and setSchoolPadName are declared apart from their getters further down, but
     * each pair still reads and writes one single field.
     */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolPadName(String schoolPadName) {
        this.schoolPadName = schoolPadName;
    }

    public String getSchoolShortName() {
        return schoolShortName;
    }

    public void setSchoolShortName(String schoolShortName) {
        this.schoolShortName = schoolShortName;
    }

    public String getGateOpeningModel() {
        return gateOpeningModel;
    }

    /**
     * gateOpeningModel is plain text with no fixed set of values defined in this class.
     */
    public void setGateOpeningModel(String gateOpeningModel) {
        this.gateOpeningModel = gateOpeningModel;
    }

    public List<ClassTypeBean> getClassTypeOpenTime() {
        return classTypeOpenTime;
    }

    /**
     * Stores the given list by reference in classTypeOpenTime, even though the parameter is named
     * classType. A null list is kept as null, and getClassTypeOpenTime then returns null.
     */
    public void setClassTypeOpenTime(List<ClassTypeBean> classType) {
        this.classTypeOpenTime = classType;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolPadName() {
        return schoolPadName;
    }

    public String getVoiceSuffix() {
        return voiceSuffix;
    }

    /**
     * The suffix is stored separately from the templates; nothing here joins them into
     * announcement text.
     */
    public void setVoiceSuffix(String voiceSuffix) {
        this.voiceSuffix = voiceSuffix;
    }

    @Override
    public String toString() {
        // Prints all seventeen fields in declaration order. classTypeOpenTime appears through the
        // list's toString, which calls each element's toString in turn.
        return "SchoolConfig{" +
                "netModel='" + netModel + '\'' +
                ", padOnTime='" + padOnTime + '\'' +
                ", padOffTime='" + padOffTime + '\'' +
                ", padSyncTime='" + padSyncTime + '\'' +
                ", sendTimeStart='" + sendTimeStart + '\'' +
                ", sendTimeEnd='" + sendTimeEnd + '\'' +
                ", pickTimeStart='" + pickTimeStart + '\'' +
                ", pickTimeEnd='" + pickTimeEnd + '\'' +
                ", voiceModel='" + voiceModel + '\'' +
                ", voiceNewModel='" + voiceNewModel + '\'' +
                ", voiceTemplate='" + voiceTemplate + '\'' +
                ", schoolShortName='" + schoolShortName + '\'' +
                ", voiceSuffix='" + voiceSuffix + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", schoolPadName='" + schoolPadName + '\'' +
                ", gateOpeningModel='" + gateOpeningModel + '\'' +
                ", classTypeOpenTime=" + classTypeOpenTime +
                '}';
    }
}
