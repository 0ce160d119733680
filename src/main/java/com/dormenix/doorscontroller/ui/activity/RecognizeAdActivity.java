/*
 * Face-recognition screen with an advertisement banner. init finds the views, builds a
 * RecognizePresenter around the camera surface, shows the cached weather and loads today's ads on
 * an IO thread; with no ads it marks Constants.adExist false and hands over through gotoRecognize.
 * The RecognizeView callbacks switch the overlay between scanning, recognizing, success with a
 * deer and stars, and failure with a crying deer, using isRecognizing and animating as guards.
 * onResume and onPause pair presenter setup and release with EventBus registration. EventBus
 * events then refresh weather, config and ads, or move to AuthActivity or DownLoadActivity.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.PadConfigChange;
import com.dormenix.doorscontroller.entity.ResultView;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.RecognizePresenter;
import com.dormenix.doorscontroller.ui.activity.view.RecognizeView;
import com.dormenix.doorscontroller.ui.widget.Banner;
import com.dormenix.doorscontroller.ui.widget.RecognizeSurfaceView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.WhetherUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.entity.DeviceEnum;
import com.dormenix.parameter.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecognizeAdActivity extends BaseActivity implements RecognizeView {

    private RecognizeSurfaceView surfaceView;
    private ImageView ivRecognizing, ivRecognizeStatus, ivGreenland, ivScan;

    private TextView tvRecognizeHelp, tvRecognizeName;

    /**
     * Seven star images, index-aligned with starDimen; adding a star means adding to both.
     */
    private List<ImageView> starList = new ArrayList<>();
    /**
     * Final circleRadius in pixels each star flies out to, by index; D8 devices swap in a smaller
     * set in initStar.
     */
    private int[] starDimen = {138, 151, 204, 231, 198, 158, 145};

    private ImageView ivWhether;
    private TextView tvWhether;
    private TextView tvWhetherDesc;

    private RecognizePresenter presenter;

    /**
     * Set by showRecognizing so its animation starts once per attempt.
     */
    private boolean isRecognizing;

    /**
     * True while the scan sweep runs; stops startScan from restarting it mid-sweep.
     */
    private boolean animating=false;
    private Banner banner;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recognize_ad;
    }

    @Override
    public void init() {
        surfaceView = findViewById(R.id.surface);
        ivRecognizing = findViewById(R.id.iv_recognizing);
        ivRecognizeStatus = findViewById(R.id.iv_recognize_status);
        ivGreenland = findViewById(R.id.iv_recognize_greenland);
        ivScan = findViewById(R.id.iv_scan);
        tvRecognizeName = findViewById(R.id.tv_recognize_name);
        tvRecognizeHelp = findViewById(R.id.tv_recognize_status_help);
        initStar();
        ivWhether = findViewById(R.id.iv_whether);
        tvWhether = findViewById(R.id.tv_whether);
        tvWhetherDesc = findViewById(R.id.tv_whether_desc);
        banner = findViewById(R.id.banner);

        // The presenter gets the surface view, so it must be found before this line.
        presenter = new RecognizePresenter(this, this, surfaceView);

        // Shows the last cached weather at once; a null bean returns early and leaves the weather
        // views as laid out.
        showWhether((WhetherInfo) SpUtils.getBean("whether"));
        initAd();
    }

    private void initAd(){
        // Emits a single list from the database on an IO thread and handles it on the main thread;
        // onComplete is never called.
        Observable.<ArrayList<Advertisement>>create(emitter -> {
            ArrayList<Advertisement> list = DatabaseImpl.getInstance().queryTodayAd();
            emitter.onNext(list);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Advertisement>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ArrayList<Advertisement> advertisements) {
                        // With no ads the flag is cleared, this screen finishes and gotoRecognize
                        // moves to the plain recognition screen.
                        if(advertisements==null||advertisements.size()<=0){
                            // no ads for today: leave for the plain recognition screen
                            Constants.adExist = false;

                            finish();
                            gotoRecognize();
                            LogUtil.i(RecognizeAdActivity.class,"今日广告数量： "+0);
                        }else{
                            LogUtil.i(RecognizeAdActivity.class,"今日广告："+advertisements.toString());
                            banner.setData(advertisements);
                        }
                    }

                    // A failing query is ignored, and the activity stays open with no banner data.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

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

        // On D8 every radius is smaller, e.g. the third star stops at 170 instead of 204.
        DeviceEnum deviceModel = DeviceUtil.getInstance().getDeviceModel();
        if (deviceModel == DeviceEnum.D8) {
            starDimen = new int[]{118, 141,  170, 190, 178, 148, 120};
        }
    }

    /**
     * Resets the star to radius 0, shows it, then animates 0 to dimen over 200 ms with
     * deceleration; each frame re-sets the layout params because a changed circleRadius takes
     * effect only on setLayoutParams.
     */
    private void starAnimation(final ImageView view, final int dimen) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.circleRadius = 0;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, dimen);
        valueAnimator.setStartDelay(0);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.circleRadius = animatedValue;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();
    }

    /**
     * Star i uses starDimen[i]; all stars start together with no stagger.
     */
    private void showStar() {
        for (int i=0; i<starList.size(); i++) {
            ImageView imageView = starList.get(i);
            starAnimation(imageView, starDimen[i]);
        }
    }

    /**
     * GONE stars restart from radius 0 the next time showStar runs.
     */
    private void hideStar() {
        for (int i=0; i<starList.size(); i++) {
            ImageView imageView = starList.get(i);
            imageView.setVisibility(View.GONE);
        }
    }

    private void startScan() {
        // The animation is loaded on every call but started only when no sweep is running, so
        // repeated face callbacks don't restart it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scanning_translate);
        if (!animating) {
            animating = true;
            ivScan.setBackgroundResource(R.drawable.blue_scanning);
            ivScan.startAnimation(animation);
        }
    }

    private void stopScan() {
        // Clearing the flag lets the next startScan begin a fresh sweep; the background returns to
        // the static cover.
        animating = false;
        ivScan.clearAnimation();
        ivScan.setBackgroundResource(R.drawable.scan_cover);
    }

    private void showRecognizing() {
        // The animation is loaded and started only once per attempt. isRecognizing is reset by
        // recognizeSuccess, recognizeFail and recognizeNoFace.
        if(!isRecognizing) {
            ivRecognizing.setVisibility(View.VISIBLE);
            isRecognizing = true;
            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognizing);
            ivRecognizing.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    /**
     * Success replaces the recognizing animation with a success frame animation, plays the deer
     * animation over the ground image and flies the stars out.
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
    }

    /**
     * Failure uses the static deer_cry image instead of an animation; stars are not shown, and
     * recognizeFail hides them.
     */
    private void showRecognizeFail() {
        ivRecognizing.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognize_fail);
        ivRecognizing.setImageDrawable(animationDrawable);
        animationDrawable.start();
        ivGreenland.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setImageResource(R.drawable.deer_cry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Presenter setup and the receiver are redone on every resume and undone in onPause.
        presenter.init();
        presenter.registerReceiver();
        // onPause unregisters, so this is normally false; the check avoids the exception EventBus
        // raises on double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Events are cut off first, so no subscriber such as speckEngineChange reaches the
        // presenter after release.
        EventBus.getDefault().unregister(this);
        presenter.unregisterReceiver();
        presenter.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @OnLongClick(R.id.tc_hour)
    public boolean onClickSettingBtn(){
        Intent intent = new Intent(this, PwdActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    @OnClick(R.id.iv_whether)
    public void onClickQueryWhether(){
        UploadDataUtils.getInstance().queryWhether();
    }

    /**
     * Left empty: on this screen these three callbacks change nothing.
     */
    @Override
    public void noGpioResponse() {

    }

    @Override
    public void backToScreenSaver() {

    }

    @Override
    public void reBackRecognize() {

    }

    @Override
    public void openCameraError() {
        // Falls back to HomeActivity; overridePendingTransition must follow startActivity to apply
        // the custom transition.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.out, R.anim.in);
        finish();
    }

    @Override
    public void recognizeSuccess(ResultView resultView) {
        // The sweep stops before the success graphics show; clearing isRecognizing lets the next
        // face restart the recognizing animation.
        stopScan();
        showRecognizeSuccess();
        tvRecognizeName.setVisibility(View.VISIBLE);
        tvRecognizeName.setText(resultView.getName());
        tvRecognizeName.setTextColor(getResources().getColor(R.color.yellow));
        tvRecognizeHelp.setVisibility(View.VISIBLE);
        tvRecognizeHelp.setText(R.string.recognize_success_help);
        tvRecognizeHelp.setTextColor(getResources().getColor(R.color.yellow));
        isRecognizing = false;
    }

    @Override
    public void showTemperatureView(String temp) {

    }

    @Override
    public void recognizeFail() {
        // Stars are hidden here because a previous success may have left them visible.
        stopScan();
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
        // Returns to the idle scanning state: the sweep (re)starts if not running and every result
        // view is hidden.
        startScan();
        ivRecognizing.setVisibility(View.GONE);
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
        isRecognizing = false;
    }

    @Override
    public void recognizeHasFace() {
        // isRecognizing is not cleared here, so repeated calls during one attempt keep the running
        // recognizing animation.
        startScan();
        showRecognizing();
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showWhether(WhetherInfo info){
        if(info == null)
            return;

        try {
            ivWhether.setImageResource(WhetherUtils.getWeatherImgIdByType(info.getWeather_day_code()));
            String temp = info.getTmp_min() + "~" + info.getTmp_max()+ "℃";
            tvWhether.setText(temp);
            tvWhetherDesc.setText(info.getWeather_day());

            String weather_day = info.getWeather_day();
            LogUtil.i(RecognizeAdActivity.class,"更新天气信息---温度："+temp+" 状态："+weather_day);
        }catch (Exception e){
            LogUtil.i(RecognizeAdActivity.class,"显示天气异常："+e.toString());
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void speckEngineChange(SchoolConfig config){
        presenter.refreshSchoolConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void padConfigChange(PadConfigChange change) {
        presenter.refreshPadConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnected(ConnectState state) {
        // Only a lost connection acts, replacing this screen with AuthActivity; a connected state
        // is ignored.
        boolean connected = state.getConnected();
        if (!connected) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdChange(List<Advertisement> list) {
        if (list == null || list.size() <= 0)
        {
            finish();
            gotoRecognize();
        }else{
            banner.setData(list);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse response){
        Intent intent = new Intent(this,DownLoadActivity.class);
        startActivity(intent);
        finish();
    }

}
