/*
 * Data access for students: a total count and one page of Student records.
 */
package com.dormenix.doorscontroller.ui.activity.model;

import com.dormenix.doorscontroller.dao.Student;

import java.util.List;

public interface StudentListModel {
    int queryStudentCount();
    List<Student> queryAllStudent(int page);
}
