/*
 * Data holder for a class type: an id, a name and an opening time. It also holds SQL strings that
 * look up class ids and the opening times linked to a parent or a student.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.ClassTypeDao;

public class ClassType {

    public static final String SQL_QUERY_BY_ID = ClassTypeDao.Properties.Id.columnName + " = ? ";

    /**
     * This is a complete statement rather than a where clause, and it returns every id in
     * CLASS_TYPE.
     */
    public static final String SQL_QUERY_ALL_ID = "SELECT " + ClassTypeDao.Properties.Id.columnName + " FROM CLASS_TYPE";

    /**
     * This finds the class types of a parent's students through student_parent.
     * length(b.OPEN_TIME)>0 drops rows where the join found no class type, or found one with an
     * empty or null time. The results sort ascending as stored values, so the first row is the
     * earliest time only if the times share one text format.
     */
    public static final String SQL_QUERY_BEGIN_TIME = "select b.OPEN_TIME from student_parent a left join class_type b on a.CLASS_TYPE_ID=b.ID where length(b.OPEN_TIME)>0 and a.PARENT_ID = ? order by b.OPEN_TIME asc ";

    /**
     * This is the same lookup as the parent query, but keyed on a single student row's
     * CLASS_TYPE_ID.
     */
    public static final String SQL_QUERY_STUDENT_BEGIN_TIME = "select b.OPEN_TIME from student a left join class_type b on a.CLASS_TYPE_ID=b.ID where length(b.OPEN_TIME)>0 and a.STUDENT_ID = ? order by b.OPEN_TIME asc ";

    private String id;

    private String name;

    private String openTime;

    public ClassType(String id, String name, String openTime) {
        this.id = id;
        this.name = name;
        this.openTime = openTime;
    }
    public ClassType() {
    }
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

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
