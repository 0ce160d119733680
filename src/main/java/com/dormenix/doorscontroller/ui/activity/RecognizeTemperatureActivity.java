/*
 * Runs the face-recognition screen that also shows a temperature reading, and switches the layout
 * between an idle weather view and per-person results. The presenter is built in init around this
 * view and the camera surface, set up in onStart and torn down in onStop. It reports progress
 * through the TemperatureView callbacks, and each callback toggles the status animations, name and
 * help texts, stars, and the weather and temperature groups. EventBus events update the weather or
 * school name, refresh presenter config, or navigate away. Those events arrive only between
 * onResume and onPause, because registration follows that pair.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.PadConfigChange;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.TemperatureRecognizePresenter;
import com.dormenix.doorscontroller.ui.activity.view.TemperatureView;
import com.dormenix.doorscontroller.ui.widget.TemperatureSurfaceView;
import com.dormenix.doorscontroller.utils.FaceEngine;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.WhetherUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.entity.DeviceEnum;
import com.dormenix.parameter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecognizeTemperatureActivity extends BaseActivity implements TemperatureView {

    private TemperatureSurfaceView surfaceView;
    private ImageView ivRecognizing;
    private ImageView ivRecognizeStatus;
    private TextView tvRecognizeName;
    private TextView tvRecognizeHelp;
    /**
     * Guards showRecognizing so the recognizing animation starts only once per face session;
     * recognizeSuccess, recognizeFail and recognizeNoFace clear it again.
     */
    private boolean isRecognizing;
    private TemperatureRecognizePresenter presenter;
    private TextView tvSchoolName;
    private Group gpWhether;
    private Group gpTemp;
    private ImageView ivWhether;
    private TextView tvWhether;
    private TextView tvWhetherDesc;
    private ViewStub vs;
    private ImageView ivGreenland;
    /**
     * Index i here pairs with starDimen[i], which is the final circleRadius that star animates to;
     * showStar relies on both holding seven entries.
     */
    private List<ImageView> starList = new ArrayList<>();
    /**
     * Default target radii, replaced by a smaller set in initStar on D8 devices.
     */
    private int[] starDimen = new int[]{210, 230, 310, 350, 300, 240, 220};
    private ImageView ivTemp;
    private TextView tvTemp;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recognize_temperature;
    }

    @Override
    public void init() {
        surfaceView = findViewById(R.id.surface);
        ivRecognizing = findViewById(R.id.iv_recognizing);
        ivRecognizeStatus = findViewById(R.id.iv_recognize_status);
        ivGreenland = findViewById(R.id.iv_recognize_greenland);
        tvRecognizeName = findViewById(R.id.tv_recognize_name);
        tvRecognizeHelp = findViewById(R.id.tv_recognize_status_help);
        tvSchoolName = findViewById(R.id.tv_school_name);
        gpWhether = findViewById(R.id.gp_whether);
        gpTemp = findViewById(R.id.gp_temp);
        // The idle layout shows the weather group and hides the temperature group; the result
        // callbacks swap these two groups back and forth.
        gpWhether.setVisibility(View.VISIBLE);
        gpTemp.setVisibility(View.GONE);
        ivTemp = findViewById(R.id.iv_temp);
        tvTemp = findViewById(R.id.tv_temp);
        initStar();
        vs = findViewById(R.id.vs);
        vs.setVisibility(View.GONE);
        ivWhether = findViewById(R.id.iv_whether);
        tvWhether = findViewById(R.id.tv_whether);
        tvWhetherDesc = findViewById(R.id.tv_whether_desc);
        FaceEngine.getInstance().init(getApplicationContext());
        presenter = new TemperatureRecognizePresenter(this,
                this, surfaceView);
        // TextUtils.isEmpty is also true for null, so a missing stored short name hides the label;
        // speckEngineChange repeats this check after a config change.
        if (TextUtils.isEmpty((CharSequence) SpUtils.getKey("school_short_name"))) {
            tvSchoolName.setVisibility(View.GONE);
        } else {
            tvSchoolName.setVisibility(View.VISIBLE);
            tvSchoolName.setText((CharSequence) SpUtils.getKey("school_short_name"));
        }

        // Shows the cached weather at once; showWhether returns early when nothing is cached.
        showWhether((WhetherInfo) SpUtils.getBean("whether"));

    }

    /**
     * Collects the seven star views in order 01 to 07 so that list position i matches
     * starDimen[i].
     */
    private void initStar() {
        ImageView ivStar01 = findViewById(R.id.iv_star_01);
        ImageView ivStar02 = findViewById(R.id.iv_star_02);
        ImageView ivStar03 = findViewById(R.id.iv_star_03);
        ImageView ivStar04 = findViewById(R.id.iv_star_04);
        ImageView ivStar05 = findViewById(R.id.iv_star_05);
        ImageView ivStar06 = findViewById(R.id.iv_star_06);
        ImageView ivStar07 = findViewById(R.id.iv_star_07);
        starList.add(ivStar01);
        starList.add(ivStar02);
        starList.add(ivStar03);
        starList.add(ivStar04);
        starList.add(ivStar05);
        starList.add(ivStar06);
        starList.add(ivStar07);
        if (DeviceUtil.getInstance().getDeviceModel() == DeviceEnum.D8) {
            starDimen = new int[]{190, 210, 260, 270, 270, 230, 220};
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start and is undone in onStop, which unregisters the receiver first and
        // then releases the presenter.
        presenter.init();
        presenter.registerReceiver();
    }

    /**
     * Flies a star out from its circle-constraint centre by animating circleRadius from 0 to dimen
     * over 200 ms with deceleration. For dimen 210, the radius goes 0 to 210 in that time. Each
     * update writes the params back so the layout is re-applied.
     */
    private void starAnimation(ImageView view, int dimen) {

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // Resetting to 0 before showing makes a repeated success restart from the centre instead
        // of starting from the previous radius.
        layoutParams.circleRadius = 0;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, dimen);
        valueAnimator.setStartDelay(0);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int v = (int) valueAnimator1.getAnimatedValue();
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams1.circleRadius = v;
            view.setLayoutParams(layoutParams1);
        });
        valueAnimator.start();
    }

    /**
     * Pairs each star with its radius; for example, the third star goes to 310, or to 260 on D8.
     */
    private void showStar() {
        for (int i = 0; i < starList.size(); i++) {
            ImageView imageView = starList.get(i);
            starAnimation(imageView, starDimen[i]);
        }
    }

    /**
     * Only hides the stars; their radius is reset by the next starAnimation.
     */
    private void hideStar() {
        for (int i = 0; i < starList.size(); i++) {
            starList.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Later recognizeHasFace calls in the same session are ignored, so the running frame animation
     * is not restarted on every frame with a face.
     */
    private void showRecognizing() {
        if (!isRecognizing) {
            ivRecognizing.setVisibility(View.VISIBLE);
            isRecognizing = true;
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognizing);
            ivRecognizing.setImageDrawable(animationDrawable);
            animationDrawable.start();
            gpWhether.setVisibility(View.VISIBLE);
            gpTemp.setVisibility(View.GONE);
        }
    }

    /**
     * Switches to the success animation and the animated deer, flies the stars out, and replaces
     * the weather group with the temperature reading.
     */
    private void showRecognizeSuccess() {
        ivRecognizing.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognize_success);
        ivRecognizing.setImageDrawable(animationDrawable);
        animationDrawable.start();
        ivGreenland.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setVisibility(View.VISIBLE);
        AnimationDrawable animationDeer = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_deer);
        ivRecognizeStatus.setImageDrawable(animationDeer);
        animationDeer.start();
        showStar();
        gpWhether.setVisibility(View.GONE);
        gpTemp.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a static image rather than an animation for the failure status, and brings the weather
     * group back in place of the temperature.
     */
    private void showRecognizeFail() {
        ivRecognizing.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognize_fail);
        ivRecognizing.setImageDrawable(animationDrawable);
        animationDrawable.start();
        ivGreenland.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setImageResource(R.drawable.deer_cry);
        gpWhether.setVisibility(View.VISIBLE);
        gpTemp.setVisibility(View.GONE);
    }

    /**
     * 温度图标闪动动画
     */
    private void setFlickerAnimation() {
        // The alpha runs from 1 to 0 in 200 ms and reverses forever, so one off-and-on cycle takes
        // 400 ms. The same instance is set on the icon and the text so both blink in step.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        ivTemp.setAnimation(animation);
        tvTemp.setAnimation(animation);
    }

    /**
     * Called for a normal reading and when the face leaves, which ends the red blinking.
     */
    private void stopFlickerAnimation() {
        ivTemp.clearAnimation();
        tvTemp.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus refuses a second registration of the same subscriber, so the check keeps a
        // repeated resume from failing.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Event delivery is stopped whenever the screen leaves the foreground.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presenter's resources are freed while the screen is stopped and are rebuilt by
        // presenter.init in the next onStart.
        presenter.unregisterReceiver();
        presenter.release();
    }

    /**
     * A long press on the clock opens the password screen and finishes this one. Returning true
     * consumes the long press.
     */
    @OnLongClick(R.id.tc_hour)
    public boolean onClickSettingBtn() {
        Intent intent = new Intent(this, PwdActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @OnClick(R.id.iv_whether)
    public void onClickQueryWhether() {
        // Only fires the weather query; showWhether is the subscriber that updates the view when a
        // WhetherInfo event is posted.
        UploadDataUtils.getInstance().queryWhether();
    }


    @Override
    public void openCameraError() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.out, R.anim.in);
        finish();
    }

    /**
     * A reading at or below Constants.ERROR_TEMPERATURE is shown as normal in white. Anything
     * above it turns red and flickers until recognizeNoFace or a later normal reading stops it.
     */
    @Override
    public void recognizeSuccess(String userName, float temperature) {
        // The float is formatted with the temp_text string resource before the normal or alarm
        // styling is chosen.
        tvTemp.setText(String.format(getString(R.string.temp_text), temperature));
        if (temperature <= Constants.ERROR_TEMPERATURE){
            ivTemp.setImageResource(R.mipmap.temp_icon);
            tvTemp.setTextColor(Color.WHITE);
            stopFlickerAnimation();
        }else {
            tvTemp.setTextColor(getResources().getColor(R.color.temperature_red));
            ivTemp.setImageResource(R.mipmap.temp_icon_red);
            setFlickerAnimation();
        }
        // Swaps the weather group for the temperature group and starts the success animations
        // before the name is filled in.
        showRecognizeSuccess();
        tvRecognizeName.setVisibility(View.VISIBLE);
        tvRecognizeName.setText(userName);

        tvRecognizeName.setTextColor(getResources().getColor(R.color.yellow));
        tvRecognizeHelp.setVisibility(View.VISIBLE);
        tvRecognizeHelp.setText(R.string.recognize_success_help);

        tvRecognizeHelp.setTextColor(getResources().getColor(R.color.yellow));
        // Clearing the flag lets the next recognizeHasFace start the recognizing animation again.
        isRecognizing = false;
    }

    @Override
    public void recognizeFail() {
        showRecognizeFail();
        hideStar();
        tvRecognizeName.setVisibility(View.VISIBLE);
        tvRecognizeName.setText(R.string.sorry);

        tvRecognizeName.setTextColor(getResources().getColor(R.color.yellow));
        tvRecognizeHelp.setVisibility(View.VISIBLE);
        tvRecognizeHelp.setText(R.string.recognize_fail_help);

        tvRecognizeHelp.setTextColor(getResources().getColor(R.color.yellow));
        isRecognizing = false;
    }

    @Override
    public void recognizeNoFace() {
        ivRecognizing.setVisibility(View.GONE);
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
        isRecognizing = false;
        gpWhether.setVisibility(View.VISIBLE);
        gpTemp.setVisibility(View.GONE);
        stopFlickerAnimation();
    }

    @Override
    public void recognizeHasFace() {
        showRecognizing();
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
    }

    @Override
    public void noGpioResponse() {
        LogUtil.i(RecognizeTemperatureActivity.class, "Activity noGpioResponse : 释放相机关闭线程");
        // Hides the camera surface; reBackRecognize makes it visible again.
        surfaceView.setVisibility(View.GONE);
    }

    @Override
    public void backToScreenSaver() {
        // Setting a ViewStub visible inflates its layout the first time; later visibility calls
        // are passed to the inflated view.
        vs.setVisibility(View.VISIBLE);
    }

    @Override
    public void reBackRecognize() {
        vs.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showWhether(WhetherInfo whether) {
        if (whether == null) {
            return;
        }
        // Any exception is logged and swallowed, so a failure can leave the icon updated while the
        // texts keep their old values.
        try {
            ivWhether.setImageResource(WhetherUtils.getWeatherImgIdByType(whether.getWeather_day_code()));
            String tvWhetherStr = whether.getTmp_min() + "~" + whether.getTmp_max() + "℃";
            tvWhether.setText(tvWhetherStr);
            tvWhetherDesc.setText(whether.getWeather_day());
            String weatherDesc = whether.getWeather_day();

            LogUtil.i(RecognizeTemperatureActivity.class, "更新天气信息---温度：" + tvWhetherStr + " 状态：" + weatherDesc);

        } catch (Exception e) {
            String msg = e.toString();
            LogUtil.i(RecognizeTemperatureActivity.class, "显示天气异常：" + msg);
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void speckEngineChange(SchoolConfig schoolConfig) {
        presenter.refreshSchoolConfig();
        if (TextUtils.isEmpty((CharSequence) SpUtils.getKey("school_short_name"))) {
            tvSchoolName.setVisibility(View.GONE);
        } else {
            tvSchoolName.setVisibility(View.VISIBLE);
            tvSchoolName.setText((CharSequence) SpUtils.getKey("school_short_name"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void padConfigChange(PadConfigChange change) {
        presenter.refreshPadConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnected(ConnectState state) {
        boolean connected = state.getConnected();
        if (!connected) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdChange(List<Advertisement> advertisements) {
        // A null or empty list is ignored; a non-empty one closes this screen and hands off to
        // gotoRecognize.
        if (advertisements != null && advertisements.size() > 0) {
            finish();
            gotoRecognize();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response) {
        Intent intent = new Intent(this, DownLoadActivity.class);
        startActivity(intent);
        finish();
    }


}
