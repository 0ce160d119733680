/*
 * Loads StudentParent records for a list screen and pushes them to the UserListView. A page comes
 * from the UserListModel together with a count, while a name or type search goes straight to the
 * DatabaseImpl singleton. Results are delivered within the same call, and the view is not
 * null-checked.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.UserListModel;
import com.dormenix.doorscontroller.ui.activity.modelImpl.UserListImpl;
import com.dormenix.doorscontroller.ui.activity.view.UserListView;

import java.util.List;

public class UserListPresenter {

    private UserListModel userListImpl = new UserListImpl();
    private UserListView userListView;

    public UserListPresenter(UserListView userListView) {

        this.userListView = userListView;
    }

    public void queryAllperson(int page) {
        List<StudentParent> userInfoList;
        int total;
        userInfoList = userListImpl.queryAllPerson(page);
        total = userListImpl.queryPersonCount();
        userListView.textViewShowPersonSize(total);
        userListView.showAllPerson(userInfoList);
    }

    public void queryPersonByNameOrType(String param, int currentPage) {
        List<StudentParent> userInfoList;
        // The search sends no count, so the size shown through textViewShowPersonSize is left
        // unchanged.
        userInfoList = DatabaseImpl.getInstance().queryParentByName(param, currentPage);
        userListView.queryPersonByNameOrTypeResult(userInfoList);
    }
}
