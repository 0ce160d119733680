/*
 * Carries a person list for one device. The header names the record, creator and device, and each
 * PersonBean gives one person's ID, name, card number, role type and face image address. The outer
 * toString prints the whole list through each PersonBean's own toString, so one log line shows
 * every person.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：同步人员信息
 */
public class PadSyncInfo {

    /** 记录编号 */
    private String recordId;
    /** 创建人名称 */
    private String creatorName;
    /** 创建人ID */
    private String creatorId;
    /** 设备编号 */
    private String deviceSn;
    /** 人员列表 */
    private List<PersonBean> list;

    @Override
    public String toString() {
        return "PadSyncInfo{" +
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
     * Stored by reference, with no copy, null check or duplicate check. Two entries with the same
     * personId are both kept, in the order given.
     */
    public void setList(List<PersonBean> list) {
        this.list = list;
    }

    public List<PersonBean> getList() {
        return list;
    }


    /**
     * A static nested bean, one per person in the list, creatable without an outer PadSyncInfo.
     */
    public static class PersonBean {
        /** 人员ID */
        private String personId;
        /** 姓名 */
        private String personName;
        /** 卡号 */
        private String cardNumber;
        /** 角色类型 */
        private Integer roleType;
        /** 人脸图片地址 */
        private String faceUrl;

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

        public void setRoleType(Integer roleType) {
            this.roleType = roleType;
        }

        public Integer getRoleType() {
            return roleType;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }

        public String getFaceUrl() {
            return faceUrl;
        }

        @Override
        public String toString() {
            // roleType prints unquoted, as a number or as null when unset. The four string fields
            // print quoted.
            return "PersonBean{" +
                    "personId='" + personId + '\'' +
                    ", personName='" + personName + '\'' +
                    ", cardNumber='" + cardNumber + '\'' +
                    ", roleType=" + roleType +
                    ", faceUrl='" + faceUrl + '\'' +
                    '}';
        }
    }
}
