/*
 * Callbacks delivering History lists, one from a full query and one from a name or score search.
 */
package com.dormenix.doorscontroller.ui.activity.view;

import com.dormenix.doorscontroller.dao.History;

import java.util.List;

public interface HistoryView {

    void queryAllHistoryResult(List<History> historyList);

    void queryByNameOrScoreResult(List<History> historyList);

}
