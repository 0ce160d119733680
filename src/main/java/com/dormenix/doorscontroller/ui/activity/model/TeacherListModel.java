/*
 * Data access for teachers: a total count and one page of Teacher records.
 */
package com.dormenix.doorscontroller.ui.activity.model;

import com.dormenix.doorscontroller.dao.Teacher;

import java.util.List;

public interface TeacherListModel {
    int queryPersonCount();
    List<Teacher> queryAllPerson(int page);
}
