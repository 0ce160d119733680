/*
 * Feeds the blacklist screen: a page of blacklisted people together with the total count comes
 * from the BlackListModel, while name or type searches go straight to the database and return
 * their results through a separate view callback.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.BlackListModel;
import com.dormenix.doorscontroller.ui.activity.modelImpl.BlackListImpl;
import com.dormenix.doorscontroller.ui.activity.view.BlackListView;

import java.util.List;

public class BlackListPresenter {
    private BlackListModel userListImpl = new BlackListImpl();
    private BlackListView userListView;

    public BlackListPresenter(BlackListView userListView) {
        this.userListView = userListView;
    }

    /**
     * The total count is shown before the page list, so the count label updates even when the page
     * is empty.
     */
    public void queryAllperson(int page) {
        List<BlackPerson> personList = userListImpl.queryAllPerson(page);
        int personSize = userListImpl.queryPersonCount();
        userListView.textViewShowPersonSize(personSize);
        userListView.showAllPerson(personList);
    }

    /**
     * Queries DatabaseImpl directly rather than going through userListImpl.
     */
    public void queryPersonByNameOrType(String nameOrType, int page) {
        List<BlackPerson> nameAndTypeQueryResult = DatabaseImpl.getInstance().queryBlackPersonByName(nameOrType, page);
        userListView.queryPersonByNameOrTypeResult(nameAndTypeQueryResult);
    }
}
