/*
 * Holds the substitute pick-up people sent in a sync: a list of entries, each tying one substitute
 * to one student and that student's class. An entry has room for a single student, so a substitute
 * collecting several students needs one entry per student. The outer class only wraps the list;
 * each PersonListBean is a flat set of strings with getters and setters.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：代接人同步下发的数据
 */
public class SubstituteData {

    /** 所有代接人 */
    private List<PersonListBean> personList;

    /**
     * Returns the stored list itself, not a copy, and is null until set, so callers check before
     * iterating.
     */
    public List<PersonListBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersonListBean> personList) {
        this.personList = personList;
    }

    /** 代接人与所接学生 */
    public static class PersonListBean {

        /** 代接人ID */
        private String personId;
        /** 代接人姓名 */
        private String personName;
        /** 角色类型 */
        private String roleTypeId;
        /** 人脸图片标识 */
        private String imageToken;
        /** 人脸图片地址 */
        private String imageUrl;
        /** 学生ID */
        private String studentId;
        /** 学生姓名 */
        private String studentName;
        /** 班级ID */
        private String classId;
        /** 班级名称 */
        private String className;
        /** 班型ID */
        private String classTypeId;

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

        public String getRoleTypeId() {
            return roleTypeId;
        }

        public void setRoleTypeId(String roleTypeId) {
            this.roleTypeId = roleTypeId;
        }

        /**
         * The face is given both as an image token and as an image address, kept side by side with
         * no check that they agree.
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

        /**
         * Student, class and class-type fields describe the child this substitute collects, not
         * the substitute.
         */
        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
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
    }
}
