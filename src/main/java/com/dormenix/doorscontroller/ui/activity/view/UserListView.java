/*
 * Callbacks UserListPresenter uses: total count, a page of StudentParent records, and search
 * results.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.dao.StudentParent;

import java.util.List;

public interface UserListView {

    void textViewShowPersonSize(int size);

    void showAllPerson(List<StudentParent> list);

    void queryPersonByNameOrTypeResult(List<StudentParent> userInfoList);

}
