/*
 * Callbacks for a student list screen: total count, the full Student list, and search results.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.dao.Student;

import java.util.List;

public interface StudentListView {

    void textViewShowStudentSize(int size);

    void showAllStudent(List<Student> list);

    void queryStudentByNameOrTypeResult(List<Student> studentList);

}
