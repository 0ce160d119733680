/*
 * Reads blacklisted people from the shared DatabaseImpl singleton one page at a time, and returns
 * their total count narrowed to int so a list screen can size its paging.
 */
package com.dormenix.doorscontroller.ui.activity.modelImpl;

import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.BlackListModel;

import java.util.List;

public class BlackListImpl implements BlackListModel {

    @Override
    public List<BlackPerson> queryAllPerson(int page) {
        return DatabaseImpl.getInstance().queryBlackPersonByPage(page);
    }

    @Override
    public int queryPersonCount() {
        return (int) DatabaseImpl.getInstance().queryBlackPersonCount();
    }
}
