/*
 * Data access for blacklisted people: a total count and one page of BlackPerson records.
 */
package com.dormenix.doorscontroller.ui.activity.model;

import com.dormenix.doorscontroller.dao.BlackPerson;

import java.util.List;

public interface BlackListModel {
    int queryPersonCount();
    List<BlackPerson> queryAllPerson(int page);
}
