/*
 * Reads teachers from the shared DatabaseImpl singleton one page at a time, and returns the total
 * teacher count narrowed to int so a list screen can size its paging.
 */
package com.dormenix.doorscontroller.ui.activity.modelImpl;

import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.TeacherListModel;

import java.util.List;

public class TeacherListImpl implements TeacherListModel {

    @Override
    public List<Teacher> queryAllPerson(int page) {
        return DatabaseImpl.getInstance().queryTeacherByPage(page);
    }

    @Override
    public int queryPersonCount() {
        return (int) DatabaseImpl.getInstance().queryTeacherCount();
    }
}
