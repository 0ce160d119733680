/*
 * Shows blacklisted persons in a two-column grid that supports pull-to-refresh and load-more, with
 * rows fetched through BlackListPresenter in pages. The fields page and keyword are shared by the
 * search listener, the pull listener and the toolbar handlers. Every request resets page to 0 or
 * raises it by one. The presenter answers through showAllPerson or queryPersonByNameOrTypeResult:
 * page 0 replaces the list, and later pages append to it. The screen is subscribed to EventBus
 * while started, so a DownLoadResponse replaces it with RecognizeActivity.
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
import com.dormenix.doorscontroller.adapter.BlackAdapter;
import com.dormenix.doorscontroller.adapter.ItemDecoration;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.BlackListPresenter;
import com.dormenix.doorscontroller.ui.activity.view.BlackListView;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.UpDownPullRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlackListActivity extends BaseActivity implements BlackListView {
	
	private TextView toolbarTv;
	private ImageView toolbar_back;
	private ImageView toolbar_search;
	private SearchView searchView;
	private UpDownPullRecyclerView rv;
	private BlackAdapter userAdapter;
	private BlackListPresenter persenter;
	/**
	 * List handed to BlackAdapter; results are cleared or appended here and then
	 * notifyDataSetChanged is called.
	 */
	private List<BlackPerson> personDatas = new ArrayList<>();
	/**
	 * Page last requested; 0 means the next result replaces the list rather than extending it.
	 */
	private int page = 0;
	
	/**
	 * Last submitted search text, not the live text in the search field; refresh and load-more
	 * reuse it.
	 */
	private String keyword = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_userlist;
	}

	@Override
	public void init() {
		EventBus.getDefault().register(this);
		toolbarTv = findViewById(R.id.toolbar_tv);
		searchView = findViewById(R.id.searchview);
		toolbar_search = findViewById(R.id.toolbar_sear_img);
		toolbar_back = findViewById(R.id.toolbar_img);
		rv = findViewById(R.id.recyler);
		// Two columns per row, with spacing from ItemDecoration and the refresh spinner cycling
		// the three holo colours.
		rv.setGridLayout(2);
		rv.addItemDecoration(new ItemDecoration());
		rv.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		rv.setFooterViewTextColor(android.R.color.holo_blue_light);
		rv.setFooterViewBackgroundColor(R.color.load_more_bg);
		userAdapter = new BlackAdapter(this, personDatas);
		rv.setAdapter(userAdapter);
		persenter = new BlackListPresenter(this);

		SpannableString spanText = new SpannableString(getResources().
				getString(R.string.search_example));
		searchView.setQueryHint(spanText);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// A new search starts again from page 0, so its result replaces the current list
				// instead of appending to it.
				page = 0;
				keyword = query;
				rv.setRefreshing(true);
				persenter.queryPersonByNameOrType(keyword, page);
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// First load is unfiltered page 0.
		persenter.queryAllperson(page);
		rv.setOnUpDownPullListener(new UpDownPullRecyclerView.UpDownPullListener() {
			@Override
			public void onRefresh() {
				page = 0;
				// The filtered query is used only while the search field is shown and not empty;
				// otherwise refresh falls back to the full list, even if keyword still holds an
				// older query.
				if (searchView.getVisibility()==View.VISIBLE && !searchView.getQuery().toString().isEmpty()) {
					persenter.queryPersonByNameOrType(keyword, page);
				} else {
					persenter.queryAllperson(page);
				}
			}

			@Override
			public void onLoadMore() {
				if (searchView.getVisibility()==View.VISIBLE && !searchView.getQuery().toString().isEmpty()) {
					// Pre-increment, so after page 0 this requests page 1 and page stays at 1 for
					// the result handler.
					persenter.queryPersonByNameOrType(keyword, ++page);
				} else {
					persenter.queryAllperson(++page);
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the register in init and onRestart, so events arrive only between start and
		// stop.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The check stops a second registration, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@OnClick({R.id.toolbar_img})
	public void gobackImg() {
		// In search mode, back leaves search and reloads page 0 of the full list; hiding the view
		// makes later refreshes take the unfiltered branch.
		if (searchView.getVisibility()==View.VISIBLE) {
			toolbar_back.setImageResource(R.mipmap.back);
			toolbar_search.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			searchView.onActionViewCollapsed();
			searchView.setQuery("", true);
			page = 0;
			rv.setRefreshing(true);
			persenter.queryAllperson(page);
		} else {
			// Outside search mode, back goes to SettingActivity and closes this screen.
			startActivity(new Intent(this, SettingActivity.class));
			finish();
		}
	}
	
	@OnClick({R.id.toolbar_sear_img})
	public void onSearch() {
		// The back icon changes so the next tap on it leaves search mode rather than the screen.
		toolbar_back.setImageResource(R.mipmap.callin);
		toolbar_search.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		searchView.onActionViewExpanded();
	}

	@Override
	public void textViewShowPersonSize(int s) {
		String persons = getString(R.string.blackList);
		// For s = 12 the title reads the blacklist label followed by " ( 12 )".
		toolbarTv.setText(persons + " ( " + s + " )");
	}

	@Override
	public void showAllPerson(List<BlackPerson> personAll) {
		if (personAll !=null) {
			// Only page 0 clears the list. A null result leaves the data unchanged but still ends
			// the spinner.
			if (page == 0) {
				personDatas.clear();
			}
			personDatas.addAll(personAll);
		}
		refreshOrLoadCompleted();
	}

	@Override
	public void queryPersonByNameOrTypeResult(List<BlackPerson> personAll) {
		if (personAll !=null) {
			if (page == 0) {
				personDatas.clear();
			}
			personDatas.addAll(personAll);
		}
		refreshOrLoadCompleted();
	}

	/**
	 * The adapter is notified only here, right after the data list has changed. Pull and
	 * load-more end 500 ms later.
	 */
	public void refreshOrLoadCompleted() {
		userAdapter.notifyDataSetChanged();
		// The Handler uses the calling thread's looper, and runOnUiThread makes sure the pull
		// widget is reset on the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				BlackListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rv.setPullLoadMoreCompleted();
					}
				});
			}
		}, 500);
	}
	
	/**
	 * A DownLoadResponse, delivered on the main thread, closes this screen and opens
	 * RecognizeActivity in "sync" mode. It is received only while the screen is started.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downLoadFaceFeature(DownLoadResponse response) {
		Intent intent = new Intent(BlackListActivity.this,RecognizeActivity.class);
		intent.putExtra("actionType", "sync");
		startActivity(intent);
		finish();
	}
}
