/*
 * Carries one failed sign-in as a plain bean: card number, time, person, role, image address,
 * match score, face snapshot and temperature, each with its own getter and setter. Nothing is
 * checked or converted, so each field holds exactly what its last setter stored and stays null
 * until set. Without a toString of its own, printing it gives only the class name and hash.
 */
package com.dormenix.doorscontroller.mqtt.request;

/**
 * Function：新增签到失败记录
 */
public class AddSignInFail {

    /** 卡号 */
    private String cardNumber;
    /** 签到时间 */
    private String signInTime;
    /** 人员ID */
    private String personId;
    /** 角色类型 */
    private String roleTypeId;
    /** 人脸图片地址 */
    private String imageUrl;
    /** 比对分数 */
    private String score;
    /**
     * A String like the other text fields; the setter stores it as given, with no length or format
     * check.
     */
    private String snapshot;//人脸快照
    /** 体温 */
    private Float temperature;

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }

    public Float getTemperature() {
        return temperature;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(String roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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
