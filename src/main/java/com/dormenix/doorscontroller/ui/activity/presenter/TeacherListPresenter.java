/*
 * Loads teacher records for a list screen and passes them to the view. queryAllperson gets one
 * batch and the total count from the TeacherListModel, sending the count to the view before the
 * list. Name search does not use the model and queries DatabaseImpl directly with the page number.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.TeacherListModel;
import com.dormenix.doorscontroller.ui.activity.modelImpl.TeacherListImpl;
import com.dormenix.doorscontroller.ui.activity.view.TeacherListView;

import java.util.List;

public class TeacherListPresenter {
    private TeacherListModel userListImpl;
    private TeacherListView userListView;

    public TeacherListPresenter(TeacherListView userListView) {
        userListImpl = new TeacherListImpl();
        this.userListView = userListView;
    }

    /**
     * 查询所有老师
     */
    public void queryAllperson(int pageSize) {
        List<Teacher> PeopleList = userListImpl.queryAllPerson(pageSize);
        // score holds the total from queryPersonCount, which is shown before the list itself.
        int score = userListImpl.queryPersonCount();
        userListView.textViewShowPersonSize(score);
        userListView.showAllPerson(PeopleList);
    }

    /**
     * 通过姓名查询老师
     */
    public void queryPersonByNameOrType(String queryWord, int page) {
        // This goes to the database singleton rather than the model built in the constructor, so
        // changing the model leaves search as it is.
        List<Teacher> personDatas = DatabaseImpl.getInstance().queryTeacherByName(queryWord, page);
        userListView.queryPersonByNameOrTypeResult(personDatas);
    }
}
