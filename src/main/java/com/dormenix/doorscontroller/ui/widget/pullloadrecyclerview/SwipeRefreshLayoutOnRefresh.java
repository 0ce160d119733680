/*
 * Bridges a SwipeRefreshLayout pull gesture to an UpDownPullRecyclerView. It sets the refresh flag
 * before calling refresh(), so a gesture that arrives while a refresh is already running is
 * ignored.
 */
package com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {

    private UpDownPullRecyclerView mUpDownPullRecyclerView;

    public SwipeRefreshLayoutOnRefresh(UpDownPullRecyclerView upDownPullRecyclerView) {
        this.mUpDownPullRecyclerView = upDownPullRecyclerView;
    }

    @Override
    public void onRefresh() {
        if (!mUpDownPullRecyclerView.isRefresh()) {
            mUpDownPullRecyclerView.setIsRefresh(true);
            mUpDownPullRecyclerView.refresh();
        }
    }

}
