/*
 * Loads student records for a list screen and hands them to the view. queryAllStudent reads one
 * batch and the total count through the StudentListModel, pushing the count to the view before the
 * list. Name search does not use the model and queries DatabaseImpl directly with the page number.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.model.StudentListModel;
import com.dormenix.doorscontroller.ui.activity.modelImpl.StudentListImpl;
import com.dormenix.doorscontroller.ui.activity.view.StudentListView;

import java.util.List;

public class StudentListPresenter {
    private StudentListModel studentListImpl;
    private StudentListView studentListView;

    public StudentListPresenter(StudentListView studentListView) {
        studentListImpl = new StudentListImpl();
        this.studentListView = studentListView;
    }

    /**
     * 查询所有学生
     */
    public void queryAllStudent(int pageSize) {
        List<Student> studentList = studentListImpl.queryAllStudent(pageSize);
        int studentSize = studentListImpl.queryStudentCount();
        studentListView.textViewShowStudentSize(studentSize);
        studentListView.showAllStudent(studentList);
    }

    /**
     * 通过名称查询学生
     */
    public void queryStudentByNameOrType(String queryWord, int page) {
        // This goes to the database singleton rather than the model built in the constructor, so
        // changing the model does not change search results.
        List<Student> studentList = DatabaseImpl.getInstance().queryStudentByName(queryWord, page);
        studentListView.queryStudentByNameOrTypeResult(studentList);
    }
}
