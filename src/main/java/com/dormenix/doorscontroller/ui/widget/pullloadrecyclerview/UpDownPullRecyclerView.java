/*
 * A vertical LinearLayout that stacks a SwipeRefreshLayout, holding a RecyclerView, above a hidden
 * footer TextView. Pull-to-refresh is handled by SwipeRefreshLayoutOnRefresh, built with this
 * view. Scrolling down to the last item sets isLoadMore, shows the footer and calls onLoadMore.
 * The scroll listener starts no load-more while isRefresh or isLoadMore is set. Only
 * setPullLoadMoreCompleted clears isLoadMore, so the caller must call it after each load or no
 * later load-more will start.
 */
package com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新、上拉加载更多的列表：SwipeRefreshLayout 包着 RecyclerView，底部是“加载更多”提示。
 * 下拉时回调 onRefresh，滑到最后一项时回调 onLoadMore；数据回来后调用 setPullLoadMoreCompleted 结束两种状态。
 */
public class UpDownPullRecyclerView extends LinearLayout {

    public interface UpDownPullListener {
        void onRefresh();

        void onLoadMore();
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final TextView footerView;
    /**
     * May be null. refresh and loadMore then do nothing.
     */
    private UpDownPullListener upDownPullListener;
    /**
     * Set from outside through setIsRefresh. The scroll listener reads it to hold back load-more
     * during a refresh.
     */
    private boolean isRefresh = false;
    /**
     * Set when a load-more starts and cleared only by setPullLoadMoreCompleted. While it is true,
     * further scrolling starts no new load.
     */
    private boolean isLoadMore = false;

    public UpDownPullRecyclerView(Context context) {
        this(context, null);
    }

    public UpDownPullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // The cast also holds after setGridLayout, since GridLayoutManager extends
                // LinearLayoutManager. A manager of any other type would throw ClassCastException
                // here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // Fires only on downward scrolls that bring the last item into view. For example,
                // with 20 items, position 19 becoming visible starts a load.
                if (dy > 0 && lastPosition >= layoutManager.getItemCount() - 1 && !isRefresh && !isLoadMore) {
                    // Set before loadMore, so later onScrolled calls in the same fling do not
                    // start a second load.
                    isLoadMore = true;
                    loadMore();
                }
            }
        });

        swipeRefreshLayout = new SwipeRefreshLayout(context);
        swipeRefreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
        // Height 0 with weight 1 lets the list take all the space the footer leaves.
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        footerView = new TextView(context);
        footerView.setText("正在加载更多…");
        footerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        footerView.setPadding(padding, padding, padding, padding);
        // Hidden until a load-more starts. setPullLoadMoreCompleted hides it again.
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLinearLayout() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * spanCount columns. The scroll listener's cast to LinearLayoutManager still holds.
     */
    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setColorSchemeResources(int... colorResIds) {
        swipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    public void setFooterViewTextColor(int colorResId) {
        footerView.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setFooterViewBackgroundColor(int colorResId) {
        footerView.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setOnUpDownPullListener(UpDownPullListener listener) {
        upDownPullListener = listener;
    }

    /**
     * Only toggles the spinner. It neither changes isRefresh nor calls the listener.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * Calls onRefresh directly, without the spinner or the isRefresh flag. A caller that needs
     * those sets them with setRefreshing and setIsRefresh.
     */
    public void refresh() {
        if (upDownPullListener != null) {
            upDownPullListener.onRefresh();
        }
    }

    private void loadMore() {
        if (upDownPullListener != null) {
            // The footer is shown only when a listener exists to do the load.
            footerView.setVisibility(VISIBLE);
            upDownPullListener.onLoadMore();
        }
    }

    /**
     * 刷新或加载更多的数据已经处理完：收起下拉圈和底部提示，允许下一次刷新/加载。
     */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        swipeRefreshLayout.setRefreshing(false);
        footerView.setVisibility(GONE);
    }
}
