/*
 * Shows students in a two-column pull-to-refresh grid, paging through a StudentListPresenter. The
 * grid holds either the full list or the results of a name-or-type search. init builds the views
 * and requests page 0, and results come back through the StudentListView methods. Those methods
 * replace the list when page is 0, append otherwise, and then end the loading state after a delay.
 * The page and keyword fields are shared by the search listener, the pull listener and the toolbar
 * handlers, and every fresh query resets page to 0 before asking. A DownLoadResponse event leaves
 * for RecognizeActivity in sync mode.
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
import com.dormenix.doorscontroller.adapter.StudentAdapter;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.StudentListPresenter;
import com.dormenix.doorscontroller.ui.activity.view.StudentListView;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.UpDownPullRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentListActivity extends BaseActivity implements StudentListView {



    /**
     * Passed to the adapter at construction and changed only in place afterwards, each change
     * followed by notifyDataSetChanged.
     */
    private List<Student> students = new ArrayList<>();
    private StudentAdapter studentAdapter;
    private UpDownPullRecyclerView rv;
    private StudentListPresenter persenter;
    private SearchView searchView;
    private TextView toolbarTv;
    private ImageView toolbar_search, toolbar_back;
    /**
     * Zero-based page of the current listing. When a result arrives, 0 means it replaces the list
     * and any higher value means it is appended.
     */
    private int page = 0;
    /**
     * Last submitted search text. Refresh and load-more reuse it rather than reading the search
     * box again.
     */
    private String keyword = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_userlist;
    }

    @Override
    public void init() {
        // Registered here and unregistered in onStop, so DownLoadResponse events arrive only in
        // between; onStart registers again after a restart.
        EventBus.getDefault().register(this);
        toolbarTv = findViewById(R.id.toolbar_tv);
        searchView = findViewById(R.id.searchview);
        toolbar_search = findViewById(R.id.toolbar_sear_img);
        toolbar_back = findViewById(R.id.toolbar_img);
        rv = findViewById(R.id.recyler);
        rv.setGridLayout(2);
        rv.addItemDecoration(new ItemDecoration());
        //刷新时，指示器旋转后变化的颜色
        rv.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        rv.setFooterViewTextColor(android.R.color.holo_blue_light);//设置底部加载颜色
        rv.setFooterViewBackgroundColor(R.color.load_more_bg);//设置底部加载背景色
        studentAdapter = new StudentAdapter(StudentListActivity.this, students);
        rv.setAdapter(studentAdapter);
        persenter = new StudentListPresenter(StudentListActivity.this);
        SpannableString spanText = new SpannableString(getResources().getString(R.string.search_example));
        searchView.setQueryHint(spanText);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search restarts at page 0, so its first result replaces the full listing
                // instead of being added after it.
                page = 0;
                keyword = query;
                rv.setRefreshing(true);
                persenter.queryStudentByNameOrType(keyword, page);
                // Returning false leaves the SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Initial request for the unfiltered list, page 0.
        persenter.queryAllStudent(page);
        rv.setOnUpDownPullListener(new UpDownPullRecyclerView.UpDownPullListener() {
            @Override
            public void onRefresh() {
                page = 0;
                // The search is re-run only while the search box is shown and holds text;
                // otherwise the full list is reloaded. The saved keyword is sent, so text typed
                // but not submitted is ignored.
                if (searchView.getVisibility() == View.VISIBLE && !searchView.getQuery().toString().isEmpty()) {
                    persenter.queryStudentByNameOrType(keyword, page);
                }else{
                    persenter.queryAllStudent(page);
                }
            }

            @Override
            public void onLoadMore() {
                if (searchView.getVisibility() == View.VISIBLE && !searchView.getQuery().toString().isEmpty()) {
                    // Pre-increments page before sending, so with pages 0 and 1 shown the request
                    // asks for page 2, and the result, seen with page 2, is appended.
                    persenter.queryStudentByNameOrType(keyword, ++page);
                }else{
                    persenter.queryAllStudent(++page);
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
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.toolbar_img)
    public void gobackImg() {
        // The back image also closes the search. While search is open it hides the box, clears the
        // query and reloads page 0 of the full list. Otherwise it opens SettingActivity and
        // finishes this screen.
        if (searchView.getVisibility() == View.VISIBLE) {
            toolbar_back.setImageResource(R.mipmap.back);
            toolbar_search.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            searchView.onActionViewCollapsed();
            searchView.setQuery("",true);
            page = 0;
            rv.setRefreshing(true);
            persenter.queryAllStudent(page);
        } else {
            startActivity(new Intent(StudentListActivity.this, SettingActivity.class));
            finish();
        }
    }

    @OnClick(R.id.toolbar_sear_img)
    public void onSearch() {
        // Swaps the back image for the callin icon, since gobackImg will now close the search
        // rather than leave the screen.
        toolbar_back.setImageResource(R.mipmap.callin);
        toolbar_search.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        searchView.onActionViewExpanded();
    }

    @Override
    public void textViewShowStudentSize(int size) {
        String studentList = getString(R.string.studentList);
        // For a size of 42 the title becomes the studentList string followed by " ( 42 )".
        toolbarTv.setText(studentList + " ( " + size + " )");
    }

    @Override
    public void showAllStudent(List<Student> all) {
        // A null result leaves the list unchanged but still ends the refresh or load-more state.
        if(all != null){
            if(page == 0){
                students.clear();
            }
            students.addAll(all);
            studentAdapter.notifyDataSetChanged();
        }
        refreshOrLoadCompleted();
    }

    @Override
    public void queryStudentByNameOrTypeResult(List<Student> all) {
        if(all != null){
            if(page == 0){
                students.clear();
            }
            students.addAll(all);
            studentAdapter.notifyDataSetChanged();
        }
        refreshOrLoadCompleted();
    }

    public void refreshOrLoadCompleted(){
        // After 500 ms, on the UI thread, notifies the adapter once more and ends the pull or
        // load-more state of the grid.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        studentAdapter.notifyDataSetChanged();
                        rv.setPullLoadMoreCompleted();
                    }
                });
            }
        },500);
    }


    // 下载人脸
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        // Any DownLoadResponse, whatever it holds, replaces this screen with RecognizeActivity
        // marked "sync". Delivery on the main thread lets the activity be started directly here.
        Intent intent = new Intent(StudentListActivity.this, RecognizeActivity.class);
        intent.putExtra("actionType", "sync");
        startActivity(intent);
        finish();
    }

}
