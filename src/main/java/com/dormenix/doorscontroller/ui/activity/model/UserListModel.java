/*
 * Data access for the user list: a total count and one page of StudentParent records.
 */
package com.dormenix.doorscontroller.ui.activity.model;

import com.dormenix.doorscontroller.dao.StudentParent;

import java.util.List;

public interface UserListModel {
    int queryPersonCount();
    List<StudentParent> queryAllPerson(int page);
}
