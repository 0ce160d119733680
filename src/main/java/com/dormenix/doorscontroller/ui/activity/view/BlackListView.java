/*
 * Callbacks for a blacklist screen: total count, the full BlackPerson list, and search results.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.dao.BlackPerson;

import java.util.List;

public interface BlackListView {

    void textViewShowPersonSize(int size);

    void showAllPerson(List<BlackPerson> list);

    void queryPersonByNameOrTypeResult(List<BlackPerson> personList);

}
