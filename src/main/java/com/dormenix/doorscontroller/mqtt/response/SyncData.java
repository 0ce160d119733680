/*
 * Holds one person sync from the server: the data version and record id, the school and the class
 * the device is bound to, then the person list and the blacklist. Persons carry role, face, class,
 * card and phone data plus, through ParentListBean, links to their parents by id; blacklisted
 * people use their own BlackPersonBean with differently named fields. Nothing here checks or links
 * the parts, and every list is stored as given and may be null.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：人员同步下发的数据
 */
public class SyncData {

    /** 数据版本 */
    private String dataVersion;
    /** 同步记录ID */
    private String recordId;
    /** 学校ID */
    private String schoolId;
    /** 学校名称 */
    private String schoolName;
    /** 绑定班级ID */
    private String bindClassId;
    /** 绑定班级名称 */
    private String bindClassName;
    /** 所有人员 */
    private List<PersonListBean> personList;
    /** 所有黑名单人员 */
    private List<BlackPersonBean> blacklistList;

    /**
     * The data version is text and nothing here compares it, so any newer-or-older decision is up
     * to the caller.
     */
    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    /**
     * Bound class id and name apply to the whole sync, while each person has its own class fields
     * below.
     */
    public String getBindClassId() {
        return bindClassId;
    }

    public void setBindClassId(String bindClassId) {
        this.bindClassId = bindClassId;
    }

    public String getBindClassName() {
        return bindClassName;
    }

    public void setBindClassName(String bindClassName) {
        this.bindClassName = bindClassName;
    }

    /**
     * Returns the stored list itself, not a copy; it is null until set.
     */
    public List<PersonListBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersonListBean> personList) {
        this.personList = personList;
    }

    /**
     * Kept apart from the person list, with its own type; the two lists are not cross-checked
     * here.
     */
    public List<BlackPersonBean> getBlacklistList() {
        return blacklistList;
    }

    public void setBlacklistList(List<BlackPersonBean> blacklistList) {
        this.blacklistList = blacklistList;
    }

    /** 人员 */
    public static class PersonListBean {

        /** 人员ID */
        private String personId;
        /** 姓名 */
        private String personName;
        /** 角色类型 (Person.ROLE_TYPE_*) */
        private String roleTypeId;
        /** 人脸图片标识 */
        private String imageToken;
        /** 人脸图片地址 */
        private String imageUrl;
        /** 班级ID */
        private String classId;
        /** 班级名称 */
        private String className;
        /** 班型ID */
        private String classTypeId;
        /** 卡号 */
        private String accessCardNumber;
        /** 卡状态 */
        private int accessCardStatus;
        /** 手机号 */
        private String phoneNumber;
        /** 学生的家长（老师：所对应的家长身份） */
        private List<ParentListBean> parentList;

        public String getPersonId() {
            return personId;
        }

        public void setPersonId(String personId) {
            this.personId = personId;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        /**
         * Returned as sent, with no check that it is one of the known role values.
         */
        public String getRoleTypeId() {
            return roleTypeId;
        }

        public void setRoleTypeId(String roleTypeId) {
            this.roleTypeId = roleTypeId;
        }

        /**
         * As with substitute entries, the face comes as both a token and an address, with nothing
         * checking they agree.
         */
        public String getImageToken() {
            return imageToken;
        }

        public void setImageToken(String imageToken) {
            this.imageToken = imageToken;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getClassTypeId() {
            return classTypeId;
        }

        public void setClassTypeId(String classTypeId) {
            this.classTypeId = classTypeId;
        }

        /**
         * Card number and card status are separate: the status is a primitive int, so a person
         * with no status set reads as 0.
         */
        public String getAccessCardNumber() {
            return accessCardNumber;
        }

        public void setAccessCardNumber(String accessCardNumber) {
            this.accessCardNumber = accessCardNumber;
        }

        public int getAccessCardStatus() {
            return accessCardStatus;
        }

        public void setAccessCardStatus(int accessCardStatus) {
            this.accessCardStatus = accessCardStatus;
        }

        /**
         * Stored as text, so leading zeros and formatting survive as sent.
         */
        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * Each link holds just a parent id and a relation code, not the parent's details.
         */
        public List<ParentListBean> getParentList() {
            return parentList;
        }

        public void setParentList(List<ParentListBean> parentList) {
            this.parentList = parentList;
        }

        /** 家长 */
        public static class ParentListBean {

            /** 家长人员ID */
            private String parentId;
            /** 与学生的关系 */
            private int relationType;

            public String getParentId() {
                return parentId;
            }

            public void setParentId(String parentId) {
                this.parentId = parentId;
            }

            /**
             * The relation is an int code whose meanings are not defined here; unset it reads 0.
             */
            public int getRelationType() {
                return relationType;
            }

            public void setRelationType(int relationType) {
                this.relationType = relationType;
            }
        }
    }

    /** 黑名单人员 */
    public static class BlackPersonBean {

        /** ID */
        private String id;
        /** 姓名 */
        private String name;
        /** 性别 */
        private int sex;
        /** 人脸图片标识 */
        private String imageToken;
        /** 人脸图片地址 */
        private String faceUrl;
        /** 创建时间 */
        private String createTime;
        /** 更新时间 */
        private String updateTime;
        /** 原因 */
        private String reason;

        /**
         * Blacklist fields use id, name and faceUrl where persons use personId, personName and
         * imageUrl, so code handling both must call the matching getters.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Sex is an int code with no meaning defined here; unset it reads 0.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * The blacklist face token pairs with faceUrl the way imageToken pairs with imageUrl for
         * persons.
         */
        public String getImageToken() {
            return imageToken;
        }

        public void setImageToken(String imageToken) {
            this.imageToken = imageToken;
        }

        public String getFaceUrl() {
            return faceUrl;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }

        /**
         * Create and update times are text in whatever format was sent; nothing here parses them.
         */
        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
