/*
 * Callbacks for a teacher list screen: total count, the full Teacher list, and search results.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.dao.Teacher;

import java.util.List;

public interface TeacherListView {

    void textViewShowPersonSize(int size);

    void showAllPerson(List<Teacher> list);

    void queryPersonByNameOrTypeResult(List<Teacher> teacherList);

}
