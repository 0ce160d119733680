/*
 * Idle screen that waits for one of two signals to move on: an infrared broadcast with value 1, or
 * an EventBus DownLoadResponse. init registers both the broadcast receiver and the EventBus
 * subscriber, and onDestroy unregisters both. The infrared path opens recognition through
 * gotoRecognize. A download event opens RecognizeActivity with actionType "sync". Either path
 * finishes this activity.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dormenix.doorscontroller.R;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.RecognizePresenter;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.parameter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity{

    /**
     * Guards the infrared path so only the first value-1 broadcast opens recognition. Nothing in
     * the activity sets it back to true, so later broadcasts to this instance do nothing.
     */
    private boolean hasStartIntent = true;
    BroadcastReceiver infraredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action,"InfraredService")) {
                // 从intent中取出值
                int infraredValue = intent.getIntExtra("Infrared", 8);
                // A missing extra defaults to 8, which matches neither branch and is ignored.
                if (infraredValue == 0) {

                } else if (infraredValue == 1) {
                    if (hasStartIntent) {
                        gotoRecognize();
                        hasStartIntent = false;
                        finish();
                    }

                }
            }
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void init() {
        registerReceiver();
        EventBus.getDefault().register(this);
    }


    public void registerReceiver() {
        try {
            LogUtil.d(RecognizePresenter.class,"注册广播");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("InfraredService");
            // Registration failures are caught and logged, so init still goes on to register with
            // EventBus.
            registerReceiver(infraredReceiver, intentFilter);
        } catch (Exception ex) {
            ex.printStackTrace();
            String exception = ex.toString();
            String errorReason = LogExceptionUtils.getException(ex);
            LogUtil.i(RecognizePresenter.class,"注册广播异常：\n exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
     * for example when registration failed in registerReceiver. That case is only logged, so
     * onDestroy completes.
     */
    public void unregisterReceiver() {
        try{
            LogUtil.d(RecognizePresenter.class,"注销广播");
            if (infraredReceiver != null) {
                unregisterReceiver(infraredReceiver);
            }
        }
        catch(IllegalArgumentException ex) {
            ex.printStackTrace();
            String exception = ex.toString();
            String errorReason = LogExceptionUtils.getException(ex);
            LogUtil.i(RecognizePresenter.class,"注销广播异常：\n exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * Runs on the main thread for each posted DownLoadResponse. The event's contents are not read;
     * its arrival alone opens the sync recognition screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        Intent recognizeTent = new Intent(this, RecognizeActivity.class);
        recognizeTent.putExtra("actionType","sync");
        startActivity(recognizeTent);
        finish();
    }

}
