/*
 * Reads students from the shared DatabaseImpl singleton one page at a time, and returns the total
 * student count narrowed to int so a list screen can size its paging.
 */
package com.dormenix.doorscontroller.ui.activity.modelImpl;

import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.StudentListModel;

import java.util.List;

public class StudentListImpl implements StudentListModel {

    @Override
    public List<Student> queryAllStudent(int page) {
        return DatabaseImpl.getInstance().queryStudentByPage(page);
    }

    @Override
    public int queryStudentCount() {
        return (int) DatabaseImpl.getInstance().queryStudentCount();
    }
}
