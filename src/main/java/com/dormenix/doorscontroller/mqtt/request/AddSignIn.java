/*
 * Holds one sign-in record for sending: who signed in, when and how, with the match score, face
 * image and snapshot, card number and temperature. Every field is optional here; getters return
 * null for anything not set, and nothing in the class checks or converts values.
 */
package com.dormenix.doorscontroller.mqtt.request;

/**
 * Function：新增签到记录（人脸、黑名单、刷卡）
 */
public class AddSignIn {

    /** 签到时间 */
    private String signInTime;
    /** 签到类型 */
    private String signInType;
    /** 人员ID */
    private String personId;
    /** 角色类型 */
    private String roleTypeId;
    /** 人脸图片地址 */
    private String imageUrl;
    /** 比对分数 */
    private String score;
    /** 人脸快照 (base64) */
    private String snapshot;
    /** 卡号 */
    private String cardNumber;
    /** 体温，没有测温时为 null */
    private Float temperature;

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getSignInType() {
        return signInType;
    }

    public void setSignInType(String signInType) {
        this.signInType = signInType;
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

    /**
     * The score is kept as text, so the caller decides how a number is formatted before setting
     * it.
     */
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

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Returns a boxed Float that can be null; unboxing it straight into a float would throw
     * NullPointerException, so check for null first.
     */
    public Float getTemperature() {
        return temperature;
    }

    public void setTemperature(Float temperature) {
        this.temperature = temperature;
    }
}
