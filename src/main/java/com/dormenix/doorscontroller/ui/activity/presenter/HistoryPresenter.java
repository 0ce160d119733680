/*
 * Runs paged history searches against the database and passes each result list to the view through
 * the single callback queryByNameOrScoreResult.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.text.TextUtils;

import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.ui.activity.view.HistoryView;

import java.util.List;

public class HistoryPresenter {
    private HistoryView historyView;
    public HistoryPresenter(HistoryView historyView) {
        this.historyView = historyView;
    }

    /**
     * One search string is passed to the database both as a name and as a score or type filter.
     */
    public void queryByNameOrScore(String nameOrScore,int page) {
        List<History> nameAndTypeQueryResult = DatabaseImpl.getInstance().queryHistoryByNameOrType(nameOrScore,page);
        historyView.queryByNameOrScoreResult(nameAndTypeQueryResult);
    }

    /**
     * When both filters are empty it returns an unfiltered page of all history; if either is set,
     * it runs the filtered query.
     */
    public void queryByNameOrScore(String name, String type, int page) {
        List<History> nameAndTypeQueryResult;
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(type)) {
            nameAndTypeQueryResult = DatabaseImpl.getInstance().queryAllHistory(page);
        } else {
            nameAndTypeQueryResult = DatabaseImpl.getInstance().queryHistoryByNameOrType(name, type,page);
        }
        historyView.queryByNameOrScoreResult(nameAndTypeQueryResult);

    }
}
