/*
 * Holds one student-to-parent link with the student's class data and a relation code, and turns
 * that code into the Chinese label shown and spoken for the parent. Relation code 6 splits the
 * table into two sets: one raw SELECT lists link keys for every other relation, another lists them
 * for code 6 only. Where fragments match links by parent id or by the combined key. The
 * eight-argument constructor fills only the stored columns.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.StudentParentDao;

/**
 * Links a student to one parent (key: student id followed by parent id). The person fields at the
 * end are not stored here; the list queries fill them from PERSON.
 */
public class StudentParent {

    /**
     * These are the relation codes kept in relationType. Code 5 has no constant, so 5, like 0 or
     * any other unlisted code, falls to the default label in getRelation.
     */
    public static final int RELATION_FATHER = 1;
    public static final int RELATION_MOTHER = 2;
    public static final int RELATION_GRANDFATHER = 3;
    public static final int RELATION_GRANDMOTHER = 4;
    /**
     * Both list queries below split on this value. Changing it changes which rows each query
     * returns.
     */
    public static final int RELATION_SUBSTITUTE = 6;
    
    /**
     * Returns link keys for every row whose relation type is not 6. The constant is joined in as a
     * literal, so the statement has no ? to bind.
     */
    public static final String SQL_QUERY_ALL_STUDETNANDPARENTID =
            "SELECT " + StudentParentDao.Properties.StudentAndParentId.columnName + " FROM STUDENT_PARENT WHERE "
                    + StudentParentDao.Properties.RelationType.columnName + " != " + RELATION_SUBSTITUTE;
    /**
     * The complement of the query above: only rows whose relation type is 6. Between them, the two
     * queries cover every row that has a non-null relation type.
     */
    public static final String SQL_QUERY_ALL_STUDETNANDPARENTID_SUB =
            "SELECT " + StudentParentDao.Properties.StudentAndParentId.columnName + " FROM STUDENT_PARENT WHERE "
                    + StudentParentDao.Properties.RelationType.columnName + " = " + RELATION_SUBSTITUTE;
    /**
     * A where fragment with one ? for the parent id. A parent linked to several students matches
     * one row per student.
     */
    public static final String SQL_QUERY_BY_PARENTID = StudentParentDao.Properties.ParentId.columnName + " = ? ";
    /**
     * Matches on the combined student and parent key, with one ? for that key.
     */
    public static final String SQL_QUERY_BY_STUDENTANDPARENTID = StudentParentDao.Properties.StudentAndParentId.columnName + " = ? ";

    private String studentAndParentId;

    private String studentId;

    private String studentName;

    private String parentId;

    private String classId;

    private String className;

    private String classTypeId;

    /**
     * Holds one of the RELATION_* codes. It is 0 after the empty constructor, and getRelation
     * shows 0 with the default label.
     */
    private int relationType;

    private String personName;

    private String phoneNumber;

    private String imagePath;

    private String accessCardNumber;

    private int accessCardStatus;

    public StudentParent(String studentAndParentId, String studentId, String studentName, String parentId, String classId, String className, String classTypeId, int relationType) {
        this.studentAndParentId = studentAndParentId;
        this.studentId = studentId;
        this.studentName = studentName;
        this.parentId = parentId;
        this.classId = classId;
        this.className = className;
        this.classTypeId = classTypeId;
        this.relationType = relationType;
    }

    public StudentParent() {
    }

    public String getStudentAndParentId() {
        return studentAndParentId;
    }

    public void setStudentAndParentId(String studentAndParentId) {
        this.studentAndParentId = studentAndParentId;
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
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

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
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

    /**
     * The parent's relation to the student as shown in the lists. 6 is a substitute (pick-up
     * person), the value SyncSubstitutePresenter stores.
     */
    public String getRelation() {
        String relation;
        // Codes 1 to 4 and 6 each have their own word: father, mother, grandfather, grandmother
        // and substitute. Any other value, such as 0 or 5, gets the generic word for parent.
        switch (this.relationType) {
            case RELATION_FATHER:
                relation = "爸爸";
                break;
            case RELATION_MOTHER:
                relation = "妈妈";
                break;
            case RELATION_GRANDFATHER:
                relation = "爷爷";
                break;
            case RELATION_GRANDMOTHER:
                relation = "奶奶";
                break;
            case RELATION_SUBSTITUTE:
                relation = "代接人";
                break;
            default:
                relation = "家长";
                break;
        }
        return relation;
    }

    /**
     * The relation as spoken after the student's name, e.g. "的妈妈".
     */
    public String getSpeakRelation() {
        // Prefixes the possessive particle to the label. For example, relationType 2 yields 的妈妈,
        // and 9 yields 的家长.
        return "的" + getRelation();
    }
}
