/*
 * Holds one student row: student and class ids and names, a class type id, an image token and
 * local image path, and an access card number with its status. Its constants are where fragments
 * for looking up a student by id or by card number, plus a raw SELECT that lists every student id.
 * The full constructor fills all nine fields. The empty one leaves the Strings null and the card
 * status at 0.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.StudentDao;

public class Student {

    /**
     * A where condition with one ? that takes the student id.
     */
    public static final String SQL_QUERY_BY_STUDENTID = StudentDao.Properties.StudentId.columnName + " = ? ";
    /**
     * An alias for the constant above. Both hold the same string, so either one matches on student
     * id.
     */
    public static final String SQL_QUERY_BY_STUDENT = SQL_QUERY_BY_STUDENTID;
    /**
     * Matches on access card number. The = ? test compares the whole stored text, so the argument
     * must match it exactly.
     */
    public static final String SQL_QUERY_BY_CARDNUMBER = StudentDao.Properties.AccessCardNumber.columnName + " = ? ";
    /**
     * A raw SELECT that returns only the student id column of STUDENT. It suits a raw query rather
     * than a where builder.
     */
    public static final String SQL_QUERY_ALL_STUDET = "SELECT " + StudentDao.Properties.StudentId.columnName + " FROM STUDENT";

    private String studentId;

    private String studentName;

    private String classId;

    private String className;

    private String classTypeId;

    private String imageToken;

    private String imagePath;

    private String accessCardNumber;

    /**
     * The card status as an int. It is 0 after the empty constructor.
     */
    private int accessCardStatus;

    public Student(String studentId, String studentName, String classId, String className, String classTypeId, String imageToken, String imagePath, String accessCardNumber, int accessCardStatus) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.classId = classId;
        this.className = className;
        this.classTypeId = classTypeId;
        this.imageToken = imageToken;
        this.imagePath = imagePath;
        this.accessCardNumber = accessCardNumber;
        this.accessCardStatus = accessCardStatus;
    }

    public Student() {
    }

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

    public String getImageToken() {
        return imageToken;
    }

    public void setImageToken(String imageToken) {
        this.imageToken = imageToken;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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
}
