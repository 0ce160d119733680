/*
 * Reads student parents from the shared DatabaseImpl singleton one page at a time, and returns
 * their total count narrowed to int so a list screen can size its paging.
 */
package com.dormenix.doorscontroller.ui.activity.modelImpl;

import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.UserListModel;

import java.util.List;

public class UserListImpl implements UserListModel {

    @Override
    public List<StudentParent> queryAllPerson(int page) {
        return DatabaseImpl.getInstance().queryParentByPage(page);
    }

    @Override
    public int queryPersonCount() {
        return (int) DatabaseImpl.getInstance().queryParentCount();
    }
}
