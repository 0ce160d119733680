/*
 * Shows a two-column, paged list of StudentParent records: either every record, or those matching
 * a submitted search keyword. init wires the views and listeners, then asks UserListPresenter for
 * page 0. Results come back through showAllPerson or queryPersonByNameOrTypeResult, which replace
 * the list on page 0 and append on later pages. The shared page and keyword fields decide what is
 * asked for next. A visible search box with non-empty text picks the search query over the full
 * list. Any DownLoadResponse event on EventBus ends this screen and opens RecognizeActivity in
 * sync mode.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.adapter.ItemDecoration;
import com.dormenix.doorscontroller.adapter.UserAdapter;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.UserListPresenter;
import com.dormenix.doorscontroller.ui.activity.view.UserListView;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.UpDownPullRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：显示全部用户信息列表
 */
public class UserListActivity extends BaseActivity implements UserListView {
    /**
     * Handed to UserAdapter in init, so it is changed in place with clear and addAll and never
     * replaced; the adapter keeps reading this same list.
     */
    private List<StudentParent> personDatas = new ArrayList<>();
    private UserAdapter userAdapter;
    private UserListPresenter persenter;
    private TextView toolbarTv;

    private ImageView toolbar_search;
    private SearchView searchView;
    private ImageView toolbar_back;
    private UpDownPullRecyclerView rv;

    /**
     * Zero-based page index shared by both queries. It is reset to 0 for a new search, a
     * pull-to-refresh or leaving search, and raised before each load-more request.
     */
    private int page = 0;
    /**
     * Last submitted query, reused by refresh and load-more; text typed but not yet submitted does
     * not change it.
     */
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_userlist;
    }

    @Override
    public void init() {
        // onStart runs after this and sees the subscriber already registered, so it does not
        // register a second time.
        EventBus.getDefault().register(this);
        toolbarTv = findViewById(R.id.toolbar_tv);
        searchView = findViewById(R.id.searchview);
        toolbar_search = findViewById(R.id.toolbar_sear_img);
        toolbar_back = findViewById(R.id.toolbar_img);
        rv = findViewById(R.id.recyler);
        rv.setGridLayout(2);
        rv.addItemDecoration(new ItemDecoration());
        rv.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        rv.setFooterViewTextColor(android.R.color.holo_blue_light);
        rv.setFooterViewBackgroundColor(R.color.load_more_bg);
        userAdapter = new UserAdapter(this, personDatas);
        rv.setAdapter(userAdapter);
        persenter = new UserListPresenter(this);

        SpannableString spanText = new SpannableString(getResources().getString(R.string.search_example));
        searchView.setQueryHint(spanText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search restarts at page 0 so its results replace the current list instead
                // of being appended.
                page = 0;
                keyword = query;
                rv.setRefreshing(true);
                persenter.queryPersonByNameOrType(keyword, page);
                // Returning false leaves the SearchView to run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // First load: page 0 of the full list.
        persenter.queryAllperson(page);
        rv.setOnUpDownPullListener(new UpDownPullRecyclerView.UpDownPullListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // The branch follows whether search is on screen with text in it, but the query
                // sent uses the stored keyword.
                if(searchView.getVisibility() == View.VISIBLE
                        && !searchView.getQuery().toString().isEmpty()) {
                    persenter.queryPersonByNameOrType(keyword, page);
                }else {
                    persenter.queryAllperson(page);
                }
            }

            @Override
            public void onLoadMore() {
                if(searchView.getVisibility() == View.VISIBLE
                        && !searchView.getQuery().toString().isEmpty()) {
                    // Pre-increment: from page 0 the first load-more requests page 1, and page
                    // keeps that value for the next call.
                    persenter.queryPersonByNameOrType(keyword, ++page);
                }else {
                    persenter.queryAllperson(++page);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register calls in init and onStart; events stop arriving once the screen is stopped.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.toolbar_img)
    public void gobackImg(){
        // The back image has two roles: leave search mode if the search box is showing, otherwise
        // leave the screen.
        if(searchView.getVisibility() == View.VISIBLE) {
            toolbar_back.setImageResource(R.mipmap.back);
            toolbar_search.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
            // Clearing the text makes later refresh and load-more calls take the full-list branch.
            searchView.setQuery("",true);
            page = 0;
            rv.setRefreshing(true);
            persenter.queryAllperson(page);
        }else {
            // Outside search mode, back opens SettingActivity and closes this screen.
            startActivity(new Intent(UserListActivity.this, SettingActivity.class));
            finish();
        }
    }

    @OnClick(R.id.toolbar_sear_img)
    public void onSearch() {
        // gobackImg later restores R.mipmap.back when search mode is left.
        toolbar_back.setImageResource(R.mipmap.callin);
        toolbar_search.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchView.onActionViewExpanded();
    }

    @Override
    public void textViewShowPersonSize(int size) {
        String parentList = getString(R.string.parentList);
        // For example, a size of 12 shows the parentList string followed by " ( 12 )".
        toolbarTv.setText(parentList+" ( "+size+" )");
    }

    @Override
    public void showAllPerson(List<StudentParent> personAll) {
        if(personAll != null) {
            // Page 0 replaces the list and later pages append. A null result leaves the list as it
            // is but still ends the loading indicator.
            if(page == 0) {
                personDatas.clear();
            }
            personDatas.addAll(personAll);
            userAdapter.notifyDataSetChanged();
        }
        refreshOrLoadCompleted();
    }

    @Override
    public void queryPersonByNameOrTypeResult(List<StudentParent> personAll) {
        if(personAll != null) {
            if(page == 0) {
                personDatas.clear();
            }
            personDatas.addAll(personAll);
            userAdapter.notifyDataSetChanged();
        }
        refreshOrLoadCompleted();
    }

    public void refreshOrLoadCompleted() {
        // Waits 500 ms before marking the refresh or load-more as finished; the Handler posts to
        // the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes sure the adapter and the RecyclerView are touched on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userAdapter.notifyDataSetChanged();
                        rv.setPullLoadMoreCompleted();
                    }
                });
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response) {
        Intent intent = new Intent(UserListActivity.this, RecognizeActivity.class);
        intent.putExtra("actionType", "sync");
        startActivity(intent);
        finish();
    }
}
