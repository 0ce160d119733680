/*
 * Holds a batch of face sign-in records for one device. The header fields name the record, creator
 * and device, and list carries one FaceLogBean per sign-in. toString nests each bean's own text
 * inside the list's printout, so logging the outer object shows every entry. Nothing here sorts,
 * filters or removes duplicate entries; the list is kept as given.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：人脸考勤扫描列表信息
 */
public class FaceLogInfo {

    /** 记录编号 */
    private String recordId;
    /** 创建人名称 */
    private String creatorName;
    /** 创建人ID */
    private String creatorId;
    /** 设备编号 */
    private String deviceSn;
    /** 签到列表 */
    private List<FaceLogBean> list;

    @Override
    public String toString() {
        return "FaceLogInfo{" +
                "recordId='" + recordId + '\'' +
                ", creatorName='" + creatorName + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                ", list=" + list +
                '}';
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getList. A null list prints as null in toString.
     */
    public void setList(List<FaceLogBean> list) {
        this.list = list;
    }

    public List<FaceLogBean> getList() {
        return list;
    }


    /**
     * A static nested class, so a bean can be built without an outer FaceLogInfo instance. Each
     * bean stands for one sign-in entry.
     */
    public static class FaceLogBean {
        /** 人员ID */
        private String personId;
        /** 名称 */
        private String personName;
        /** 体温 */
        private float temperature;
        /** 分数 */
        private float score;
        /** 类型 */
        private int roleType;
        /** 签到时间 */
        private String signInTime;
        /** 记录修改标识 */
        private int isUpdate;
        /** 记录是否上传图片 */
        private int isImgUpload;

        public int getIsImgUpload() {
            return isImgUpload;
        }

        public void setIsImgUpload(int isImgUpload) {
            this.isImgUpload = isImgUpload;
        }

        public int getIsUpdate() {
            return isUpdate;
        }

        public void setIsUpdate(int isUpdate) {
            this.isUpdate = isUpdate;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getPersonId() {
            return personId;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getPersonName() {
            return personName;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public float getScore() {
            return score;
        }

        public int getRoleType() {
            return roleType;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public void setSignInTime(String signInTime) {
            this.signInTime = signInTime;
        }

        public String getSignInTime() {
            return signInTime;
        }

        public void setTemperature(float temperature) {
            this.temperature = temperature;
        }

        public float getTemperature() {
            return temperature;
        }

        @Override
        public String toString() {
            // Prints all eight fields, including both flags. The outer toString reuses this text
            // for each list element.
            return "FaceLogBean{" +
                    "personId='" + personId + '\'' +
                    ", personName='" + personName + '\'' +
                    ", temperature=" + temperature +
                    ", score=" + score +
                    ", roleType=" + roleType +
                    ", signInTime='" + signInTime + '\'' +
                    ", isUpdate=" + isUpdate +
                    ", isImgUpload=" + isImgUpload +
                    '}';
        }
    }

}
