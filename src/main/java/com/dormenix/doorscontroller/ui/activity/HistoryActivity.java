/*
 * Lists access history records in a single column, with paging, a text search and a role filter
 * chosen with radio buttons. Every request goes through
 * HistoryPresenter.queryByNameOrScore(keyword, roleTypeId, page), so the text and role filters
 * always apply together. Results come back through queryByNameOrScoreResult: page 0 replaces the
 * list and toggles the no-data label, and later pages append. The screen is subscribed to EventBus
 * while started, and a DownLoadResponse replaces it with RecognizeActivity.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.adapter.HistoryAdapter;
import com.dormenix.doorscontroller.adapter.ItemDecoration;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.HistoryPresenter;
import com.dormenix.doorscontroller.ui.activity.view.HistoryView;
import com.dormenix.doorscontroller.ui.widget.pullloadrecyclerview.UpDownPullRecyclerView;
import com.dormenix.edus.base.utils.KeyBoardUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryActivity extends BaseActivity implements HistoryView, RadioGroup.OnCheckedChangeListener {
	
	private UpDownPullRecyclerView historyRv;
	private ImageView toolbarBack;
	private ImageView toolbarSearch;
	private HistoryAdapter historyAdapter;
	private HistoryPresenter historyPresenter;
	private int page = 0;
	private List<History> historyRecordDatas = new ArrayList<>();   //历史记录的详细信息
	private String keyword = "";
	private SearchView searchView;
	/**
	 * Shown only when page 0 comes back null or empty.
	 */
	TextView tvNodata;
	/**
	 * Role filter sent with every query; the empty string is set by the "all" button.
	 */
	String roleTypeId = "";

	@Override
	public int getLayoutId() {
		return R.layout.activity_history;
	}

	@Override
	public void init() {
		EventBus.getDefault().register(this);
		historyRv = findViewById(R.id.recyler);
		TextView toolbarTv = findViewById(R.id.toolbar_tv);
		toolbarSearch = findViewById(R.id.toolbar_search);
		toolbarBack = findViewById(R.id.toolbar_img);
		toolbarTv.setText(R.string.history);
		searchView = findViewById(R.id.searchview);
		tvNodata = findViewById(R.id.tv_nodata);
		RadioGroup radioGroup = findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		SpannableString spanText = new SpannableString(getResources().
				getString(R.string.search_example));
		searchView.setQueryHint(spanText);
		historyPresenter = new HistoryPresenter(this);

		historyRv.setLinearLayout();
		historyRv.addItemDecoration(new ItemDecoration());  //添加样式
		historyRv.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_green_light, android.R.color.holo_orange_light);
		historyRv.setFooterViewTextColor(android.R.color.holo_blue_light);
		historyRv.setFooterViewBackgroundColor(R.color.load_more_bg);

		historyAdapter = new HistoryAdapter(this, historyRecordDatas);
		historyRv.setAdapter(historyAdapter);   //设置适配器
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				page = 0;
				keyword = query;
				historyRv.setRefreshing(true);
				// Submitting restarts from page 0 and hides the keyboard. Returning true tells
				// SearchView the submit was handled.
				historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);
				KeyBoardUtils.closeKeybord(searchView, HistoryActivity.this);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// keyword follows every edit, but a query is sent only when the field becomes
				// empty, reloading page 0 without a text filter.
				keyword = newText;
				if (newText.isEmpty()) {
					page = 0;
					historyRv.setRefreshing(true);
					historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);
				}
				return true;
			}
		});
		// First load uses an empty keyword and an empty role filter.
		historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);

		historyRv.setOnUpDownPullListener(new UpDownPullRecyclerView.UpDownPullListener() {
			@Override
			public void onRefresh() {
				page = 0;
				historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);
			}

			@Override
			public void onLoadMore() {
				// Pre-increment: after page 0 this asks for page 1. An empty later page leaves the
				// list and the label unchanged.
				historyPresenter.queryByNameOrScore(keyword, roleTypeId, ++page);

			}
		});

	}

	@Override
	public void queryAllHistoryResult(List<History> historyAllRecord) {
		// Same page-0-replaces rule as queryByNameOrScoreResult, but with no no-data label
		// handling.
		if (historyAllRecord != null){
			if (page==0){
				historyRecordDatas.clear();
			}
			historyRecordDatas.addAll(historyAllRecord);
		}
		refreshOrLoadCompleted();
	}

	@Override
	public void queryByNameOrScoreResult(List<History> historyRecord) {
		// The list is cleared before the null check, so an empty first page shows no rows.
		if (page == 0) {
			historyRecordDatas.clear();
		}
		if (historyRecord != null && historyRecord.size() > 0) {
			if (page ==0){
				tvNodata.setVisibility(View.GONE);
			}
			historyRecordDatas.addAll(historyRecord);
		}else{
			if (page==0){
				tvNodata.setVisibility(View.VISIBLE);
			}
		}
		refreshOrLoadCompleted();
	}

	/**
	 * The adapter is notified as soon as the list changed; the pull or load state ends 500 ms later.
	 */
	public void refreshOrLoadCompleted() {
		historyAdapter.notifyDataSetChanged();
		// The Handler uses the calling thread's looper; runOnUiThread keeps the reset on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				HistoryActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						historyRv.setPullLoadMoreCompleted();

					}
				});
			}
		}, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The check skips registering again when init has already registered, which EventBus would
		// reject.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, so events arrive only while the screen is started.
		EventBus.getDefault().unregister(this);
	}

	@OnClick({R.id.toolbar_img})
	public void onClickBackBtn() {
		// In search mode, back hides the search view and reloads page 0 with the current keyword
		// and role filter.
		if (searchView.getVisibility()==View.VISIBLE) {
			toolbarBack.setImageResource(R.mipmap.back);
			toolbarSearch.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
			searchView.onActionViewCollapsed();
			searchView.setQuery("", true);
			page = 0;
			historyRv.setRefreshing(true);
			historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);
		} else {
			// Outside search mode, back goes to SettingActivity and closes this screen.
			startActivity(new Intent(this, SettingActivity.class));
			finish();
		}
	}

	@OnClick({R.id.toolbar_search})
	public void onClickSearchBtn() {
		// The back icon changes so the next tap on it leaves search mode rather than the screen.
		toolbarBack.setImageResource(R.mipmap.callin);
		toolbarSearch.setVisibility(View.GONE);
		searchView.setVisibility(View.VISIBLE);
		searchView.onActionViewExpanded();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downLoadFaceFeature(DownLoadResponse response) {
		Intent intent = new Intent(HistoryActivity.this, RecognizeActivity.class);
		intent.putExtra("actionType", "sync");
		startActivity(intent);
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio button maps to a role id string; an id not listed leaves roleTypeId
		// unchanged. For example, rb_student sets "3".
		switch (checkedId) {
			case R.id.rb_all:
				roleTypeId = "";
				break;
			case R.id.rb_blacklist:
				roleTypeId = "5";
				break;
			case R.id.rb_parent:
				roleTypeId = "2";
				break;
			case R.id.rb_student:
				roleTypeId = "3";
				break;
			case R.id.rb_teacher:
				roleTypeId = "1";
				break;
		}
		// Any filter change reloads from page 0 with the current keyword and closes the keyboard.
		page = 0;
		historyRv.setRefreshing(true);
		historyPresenter.queryByNameOrScore(keyword, roleTypeId, page);
		KeyBoardUtils.closeKeybord(searchView, this);
	}
}
