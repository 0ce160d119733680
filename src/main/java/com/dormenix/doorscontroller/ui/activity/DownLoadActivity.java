/*
 * Shows the progress of a data sync driven by the SyncDataPresenter singleton. onResume attaches
 * this screen as the observer and starts the download. The presenter reports through callbacks
 * that only post numbered messages to the handler, so all view updates run on the handler's
 * thread. When progress reaches the total, or the sync fails, the result is shown and a one-second
 * timer calls gotoRecognize and closes the screen. onDestroy detaches the observer, cancels the
 * timer and raises Constants.isDownloadActivityDestroy, which init lowers.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dormenix.doorscontroller.MyApplication;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.ui.activity.view.DownLoadView;
import com.dormenix.doorscontroller.ui.widget.ArcProgress;

public class DownLoadActivity extends BaseActivity implements DownLoadView {
	private TextView stateTv;
	private RelativeLayout rv;
	private TextView totalTv;
	private TextView progressTv;
	private ArcProgress pb;
	private ImageView successImg;
	private LinearLayout llProgressStatus;
	private SyncDataPresenter downLoadPresenter;
	/**
	 * Time taken in init; the handler logs elapsed time from it.
	 */
	long crtTime;
	private int totalCount;
	private CountDownTimer timer;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_download;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void init() {
		// Kept false for the life of this screen and set true in onDestroy.
		Constants.isDownloadActivityDestroy = false;
		SyncDataPresenter.getInstance().setSyncDataStart();
		rv = findViewById(R.id.rv);
		stateTv = findViewById(R.id.tv_state);
		TextView toolbarTv = findViewById(R.id.toolbar_tv);
		ImageView toolbarImg = findViewById(R.id.toolbar_img);
		totalTv = findViewById(R.id.tv_total);
		progressTv = findViewById(R.id.tv_progress);
		successImg = findViewById(R.id.img_success);
		pb = findViewById(R.id.pb_download);
		llProgressStatus = findViewById(R.id.ll_progress_status);
		
		toolbarTv.setText("数据同步");
		toolbarImg.setVisibility(View.INVISIBLE);
		
		crtTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		downLoadPresenter.removeObserver();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Constants.isDownloadActivityDestroy = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume attaches this screen and starts the download again.
		downLoadPresenter = SyncDataPresenter.getInstance();
		downLoadPresenter.init();
		downLoadPresenter.setObserver(this);
		downLoadPresenter.startDownload();
		// A pending navigation timer is dropped on resume, so a restarted sync is not cut short by
		// a timer from the previous run.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void startDownLoad() {
	}

	@Override
	public void failDownLoad() {
		// Callbacks only post messages, so the presenter can call them from any thread.
		handler.obtainMessage(9).sendToTarget();
	}
	
	@Override
	public void onProgress(int progress) {
		handler.obtainMessage(7,progress).sendToTarget();
	}
	@Override
	public void updateProgress(int progress) {
		handler.obtainMessage(8,progress).sendToTarget();
	}
	
	public void waitStartIntent() {
		// One interval of 1000 ms, so onFinish runs about one second after start; onFinish closes
		// the screen and then marks the sync finished.
		timer = new CountDownTimer(1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				gotoRecognize();
				finish();
				if (downLoadPresenter!=null) {
					downLoadPresenter.setSyncDataFinish();
				}
			}
		}.start();
		
	}
	
	// 7: total count known, 8: progress update, 9: sync failed
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7:
					if (llProgressStatus != null) {
						llProgressStatus.setVisibility(View.VISIBLE);
					}
					// The total from message 7 sets the arc's maximum and is the value progress
					// must equal to finish.
					totalCount = (Integer) msg.obj;
					pb.setMax(totalCount);
					progressTv.setText("0");
					totalTv.setText("" + totalCount);
					// Elapsed time in ms and in whole seconds; 2500 ms logs as 2 s after integer
					// division.
					Log.d("同步时间", "开始同步时间=毫秒：" + (System.currentTimeMillis() - crtTime) + " , 秒：" + (System.currentTimeMillis() - crtTime) / 1000);
					
					break;
				case 8:
			    	int progress = (Integer)msg.obj;
		            pb.setProgress(progress);
		            progressTv.setText("" + progress);
		            // Completion runs only on an exact match; with a total of 40 it fires when
		            // progress 40 arrives.
		            if( progress  == totalCount){
		            	long time = System.currentTimeMillis() - crtTime;
						Log.d("同步时间", "同步成功时间=毫秒：" + time + " , 秒：" + time / 1000);
						if (stateTv != null) {
							if(SyncDataPresenter.getInstance().isSyncDataSuccess()){
								stateTv.setText("同步成功");
							}else {
								stateTv.setText("同步失败");
							}
							
						}
						if (llProgressStatus != null) {
							llProgressStatus.setVisibility(View.GONE);
						}
						if (successImg != null) {
							successImg.setVisibility(View.VISIBLE);
						}
						
						// Clears Glide's memory cache before leaving this screen.
						Glide.get(MyApplication.getApp().getApplicationContext()).clearMemory();
						waitStartIntent();
		            }
					
					break;
				case 9:
					// Failure skips the completion view and starts the same one-second timer.
					if (stateTv != null) {
						stateTv.setText("同步失败");
					}
					waitStartIntent();
					break;
				
				default:
					break;
			}
		}
	};
}
