/*
 * Base for the app's screens. onCreate sets the layout from getLayoutId, binds ButterKnife views,
 * hides the soft keyboard and keeps the screen on, then calls the subclass init. Each lifecycle
 * step logs the concrete class name, and onResume and onPause also report to Baidu StatService.
 * The Back key is swallowed. gotoRecognize picks the recognition screen from a stored setting and
 * Constants.adExist.
 */
package com.dormenix.doorscontroller.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baidu.mobstat.StatService;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.ui.activity.RecognizeActivity;
import com.dormenix.doorscontroller.ui.activity.RecognizeAdActivity;
import com.dormenix.doorscontroller.ui.activity.RecognizeTemperatureActivity;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.InputMethodLeakUtils;
import com.dormenix.parameter.util.LogUtil;

/**
 * 功能：基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and released in onDestroy.
     */
    protected Unbinder bind;
    public abstract int getLayoutId();
    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onCreate:" + activity);
        setContentView(getLayoutId());
        // Must follow setContentView so the bound views already exist.
        bind = ButterKnife.bind(this);
        // 默认隐藏软键盘
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 保持屏幕唤醒
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Called last, so subclasses can rely on the layout and bindings in init.
        init();
    }

    @Override
    protected void onStart() {
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onStart:" + activity);
        super.onStart();
    }

    @Override
    protected void onResume() {
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onResume:" + activity);
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onPause:" + activity);
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onStop:" + activity);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the views are still attached.
        bind.unbind();
        // 解决软键盘内存泄露问题
        InputMethodLeakUtils.fixFocusedViewLeak(this.getApplication());
        String activity = this.getClass().getSimpleName();
        LogUtil.d(BaseActivity.class,"onDestroy:" + activity);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*禁用系统back键*/
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so it never closes the screen; every other key goes to
            // the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏底部导航栏
     */
    protected void hideBottomUIMenu(){
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // IMMERSIVE keeps the navigation bar hidden until the user swipes from the edge, instead
        // of showing it again on the first touch.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.setAttributes(params);
    }

    /**
     * 跳转识别界面
     */
    protected void gotoRecognize(){
        // The stored value is cast to Boolean and unboxed, so the key must hold a Boolean.
        boolean isTemperature = (Boolean) SpUtils.getKey("setting_temperature");
        // With temperature on, the temperature screen; otherwise the ad screen only when
        // adExist.
        if(isTemperature){
            startActivity(new Intent(BaseActivity.this,RecognizeTemperatureActivity.class));
        }else {
            if(!Constants.adExist){
                startActivity(new Intent(BaseActivity.this,RecognizeActivity.class));
            }else {
                startActivity(new Intent(BaseActivity.this,RecognizeAdActivity.class));
            }
        }
    }
}
