/*
 * Holds one teacher row: id, name, access card number and status, phone number and a parent id,
 * plus an image path that the constructor never sets. Its constants provide a raw SELECT of every
 * teacher id and where fragments, each with one ?, for lookup by parent id, card number, teacher
 * id or phone number.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.TeacherDao;

/**
 * A teacher. imagePath is not stored in TEACHER; the list queries fill it from PERSON.
 */
public class Teacher {

    /**
     * A raw SELECT of only the teacher id column, meant for a raw query.
     */
    public static final String SQL_QUERY_ALL_ID = "SELECT " + TeacherDao.Properties.TeacherId.columnName + " FROM TEACHER";
    /**
     * Matches the parentId column. A row whose parentId is null never matches, because SQL = is
     * never true against NULL.
     */
    public static final String SQL_QUERY_BY_PARENTID = TeacherDao.Properties.ParentId.columnName + " = ? ";
    public static final String SQL_QUERY_BY_CARDNUMBER = TeacherDao.Properties.AccessCardNumber.columnName + " = ? ";
    public static final String SQL_QUERY_BY_TEACHERID = TeacherDao.Properties.TeacherId.columnName + " = ? ";
    /**
     * Compares the stored phone text exactly. Any difference in formatting, such as spaces or a
     * country prefix, prevents a match.
     */
    public static final String SQL_QUERY_BY_PHONENUMBER = TeacherDao.Properties.PhoneNumber.columnName + " = ? ";

    private String teacherId;

    private String teacherName;

    private String accessCardNumber;

    /**
     * The card status as an int. It is 0 after the empty constructor.
     */
    private int accessCardStatus;

    private String phoneNumber;

    private String parentId;

    private String imagePath;

    public Teacher(String teacherId, String teacherName, String accessCardNumber, int accessCardStatus, String phoneNumber, String parentId) {
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.accessCardNumber = accessCardNumber;
        this.accessCardStatus = accessCardStatus;
        this.phoneNumber = phoneNumber;
        this.parentId = parentId;
    }

    public Teacher() {
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
