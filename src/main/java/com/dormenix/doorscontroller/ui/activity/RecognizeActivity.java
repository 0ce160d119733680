/*
 * Runs the recognition screen: it binds the views, hands the camera surface to a
 * RecognizePresenter, and turns the presenter's callbacks (face seen, success, failure,
 * screensaver) into animations, a name line and a temperature readout that hideRunnable clears
 * three seconds later. Card numbers reach presenter.recognizeCard from NFC intents in onNewIntent
 * and from Card events. EventBus subscribers, registered in onStart and removed in onDestroy,
 * handle weather, school and pad config, connection loss, ads, face-data sync, APK updates and
 * upload requests. A ClientSocketHelper sends pickup data to the address stored under "pickupIp",
 * and TimeThread compares network time with the device clock. The flags isRecognizing and
 * animating and the sync objects downLoadPresenter and countDownTimer are shared by these paths
 * and reset in a set order.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.OnClick;
import butterknife.OnLongClick;

import cn.dormenix.deviceutils.DeviceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.dormenix.doorscontroller.MyApplication;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Card;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.FacelogEvent;
import com.dormenix.doorscontroller.entity.MessageEvent;
import com.dormenix.doorscontroller.entity.PadConfigChange;
import com.dormenix.doorscontroller.entity.ReConnectResponse;
import com.dormenix.doorscontroller.entity.ResultView;
import com.dormenix.doorscontroller.entity.SyncInfoEvent;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.mqtt.response.FaceLogInfo;
import com.dormenix.doorscontroller.mqtt.response.PadSyncInfo;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.p2phelper.WifiP2PListener;
import com.dormenix.doorscontroller.sockethelper.ClientSocketHelper;
import com.dormenix.doorscontroller.sockethelper.SocketBase;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.RecognizePresenter;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.ui.activity.view.DownLoadView;
import com.dormenix.doorscontroller.ui.activity.view.RecognizeView;
import com.dormenix.doorscontroller.ui.widget.DialogUitls;
import com.dormenix.doorscontroller.ui.widget.RecognizeSurfaceView;
import com.dormenix.doorscontroller.utils.NfcUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.NetUtils;
import com.dormenix.edus.base.utils.PackageUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.base.utils.WhetherUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.entity.DeviceEnum;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.UpdateEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 识别页面
 */
public class RecognizeActivity extends BaseActivity implements RecognizeView, DownLoadView {

    /**
     * Filled once by initStar with the seven star views in order; entry i is animated to radius
     * starDimen[i], so the two must stay in step.
     */
    private List<ImageView> starList = new ArrayList<>();
    private RecognizeSurfaceView surfaceView;
    private TextView tvTestMsg;
    private ImageView ivRecognizing;
    private ImageView ivRecognizeStatus;
    private ImageView ivGreenland;
    private ImageView ivScan;
    private TextView tvRecognizeName;
    private TextView tvRecognizeHelp;
    private TextView tvSchoolName;
    private TextView tvVersion;
    /**
     * Target ConstraintLayout circle radius for each star, by index. For example, the fourth star
     * grows to 350, or to 270 after initStar swaps in the D8 table.
     */
    private int[] starDimen = new int[]{210, 230, 310, 350, 300, 240, 220};
    /**
     * Created in init and used across the lifecycle; onDestroy calls releaseAll and then sets it
     * to null.
     */
    private RecognizePresenter presenter;

    /**
     * NFC管理类
     */
    NfcUtils nfcUtils;
    private ImageView ivPhoto;
    /**
     * pb counts face records during a sync (driven by downloadHandler); downloadPb shows the APK
     * download percentage (driven by onUpdateApk).
     */
    ProgressBar pb,downloadPb;
    TextView progressTv,downloadProgressTv;
    /**
     * 天气部分
     */
    private ImageView ivWhether;
    private TextView tvWhether;
    private TextView tvWhetherDesc;
    // 屏保布局
    private ViewStub vs;
    /**
     * Started once in init. It makes a single time query and ends, and onDestroy only drops the
     * reference.
     */
    TimeThread timeThread;
    /*边框线*/
    public View child = null;
    /**
     * The activity's content frame, set in init; outlineHandle adds and removes the outline box
     * here, and onDestroy clears it and sets it to null.
     */
    public FrameLayout root;
    /**
     * Hidden at start and by hideAnim; only showTemperature makes it visible, and only when the
     * stored reading is above 0.
     */
    View layoutTemperature;
    LinearLayout llProgressStatus,llDownloadProgressStatus;
    private String[] permissionArray = {"android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.CHANGE_NETWORK_STATE", "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Turns each Wi-Fi P2P callback into a long toast. onConnectionInfoAvailable is the only
     * callback that changes state: it sets serverIP and the send button.
     */
    private WifiP2PListener mWifiP2PListener = new WifiP2PListener() {
        @Override
        public void onDiscoverPeers(boolean isSuccess) {
            ToastUtils.showLongToast(isSuccess ? "扫描设备成功" : "扫描设备失败");
        }

        @Override
        public void onWifiP2pEnabled(boolean isEnabled) {
            ToastUtils.showLongToast(isEnabled ? "wifi p2p 可用" : "wifi p2p 不可用");
        }

        @Override
        public void onCreateGroup(boolean isSuccess) {
            ToastUtils.showLongToast(isSuccess ? "创建群组成功" : "创建群组失败");
        }

        @Override
        public void onRemoveGroup(boolean isSuccess) {
            ToastUtils.showLongToast(isSuccess ? "移除群组成功" : "移除群组失败");
        }

        @Override
        public void onConnectCallChanged(boolean isConnected) {
            String msg;
            if (isConnected) {
                msg = "调用连接成功";
            } else {
                msg = "调用连接失败";
            }
            ToastUtils.showLongToast(msg);
        }

        @Override
        public void onDisConnectCallChanged(boolean isDisConnected) {
            String msg;
            if (isDisConnected) {
                msg = "断开连接成功";
            } else {
                msg = "断开连接失败";
            }
            ToastUtils.showLongToast(msg);
        }

        @Override
        public void onSelfDeviceAvailable(WifiP2pDevice wifiP2pDevice) {
            String msg = "自身设备信息 " + wifiP2pDevice.deviceAddress;
            ToastUtils.showLongToast(msg);
        }

        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
            // The group must be formed and the owner address must resolve before it is used as the
            // socket server; otherwise sending is disabled and serverIP is cleared so an old
            // address is not kept.
            if (wifiP2pInfo != null && wifiP2pInfo.groupFormed && wifiP2pInfo.groupOwnerAddress != null
                    && wifiP2pInfo.groupOwnerAddress.getHostAddress() != null) {
                serverIP = wifiP2pInfo.groupOwnerAddress.getHostAddress();
                // Connects to the group owner found over P2P. A later reConnectPickup reads
                // "pickupIp" from preferences instead, so this address lasts only until then.
                clientSocketHelper.postConnectToServer(serverIP);
                ToastUtils.showLongToast("连接成功 serverIP = " + serverIP);
                btnSend.setEnabled(true);
            } else {
                btnSend.setEnabled(false);
                serverIP = null;
                ToastUtils.showLongToast("连接失败");
            }
        }

        @Override
        public void onPeersAvailable(Collection<WifiP2pDevice> wifiP2pDeviceList) {
            ToastUtils.showLongToast("扫描到设备数量: " + wifiP2pDeviceList.size());
        }

        @Override
        public void onGroupInfoAvailable(WifiP2pGroup group) {

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_recognize;
    }

    @Override
    public void init() {
        // 实例化
        timeThread = new TimeThread();
        // The thread posts one message with what 1 to timeHandler, which may open the clock-drift
        // dialog.
        timeThread.start();
        surfaceView = findViewById(R.id.surface);
        tvTestMsg = findViewById(R.id.tvmsg);
        ivRecognizing = findViewById(R.id.iv_recognizing);
        ivRecognizeStatus = findViewById(R.id.iv_recognize_status);
        ivGreenland = findViewById(R.id.iv_recognize_greenland);
        ivScan = findViewById(R.id.iv_scan);
        tvRecognizeName = findViewById(R.id.tv_recognize_name);
        tvRecognizeHelp = findViewById(R.id.tv_recognize_status_help);
        tvSchoolName = findViewById(R.id.tv_school_name);
        ivPhoto = findViewById(R.id.ivPhoto);
        tvVersion = findViewById(R.id.tvVersion);
        pb = findViewById(R.id.progress_bar);
        downloadPb = findViewById(R.id.loading_progress_bar);
        progressTv = findViewById(R.id.tv_progress);
        downloadProgressTv = findViewById(R.id.tv_loading_progress);
        llProgressStatus = findViewById(R.id.ll_progress_status);
        llDownloadProgressStatus = findViewById(R.id.lneriDownload);
        // Both progress rows stay hidden until downloadHandler (face sync) or onUpdateApk (APK
        // download) shows them.
        llProgressStatus.setVisibility(View.GONE);
        llDownloadProgressStatus.setVisibility(View.GONE);
        layoutTemperature = findViewById(R.id.layoutTemperature);
        layoutTemperature.setVisibility(View.GONE);
        String version = PackageUtils.getVersionName(getApplicationContext());
        String mode = DeviceUtil.getInstance().getDeviceMode();
        tvVersion.setText(mode + "(V" + version + ")\u00A0SN:\u00A0" + com.dormenix.doorscontroller.entity.Constants.CLIENT_ID);
        initStar();
        vs = findViewById(R.id.vs);
        // The screensaver layout starts hidden; backToScreenSaver shows it and reBackRecognize
        // hides it again.
        vs.setVisibility(View.GONE);

        ivWhether = findViewById(R.id.iv_whether);
        tvWhether = findViewById(R.id.tv_whether);
        tvWhetherDesc = findViewById(R.id.tv_whether_desc);

        presenter = new RecognizePresenter(this, this, surfaceView);
        // An empty stored school short name hides the label, and any other value is shown.
        // speckEngineChange repeats this check when the school config changes.
        if (TextUtils.isEmpty((CharSequence)SpUtils.getKey("school_short_name"))){
            tvSchoolName.setVisibility(View.GONE);
        }else {
            tvSchoolName.setVisibility(View.VISIBLE);
            tvSchoolName.setText((CharSequence)SpUtils.getKey("school_short_name"));
        }
        // Shows the last stored weather at once, before any fresh WhetherInfo event arrives;
        // showWhether returns early when nothing was stored.
        showWhether((WhetherInfo) SpUtils.getBean("whether"));
        root = this.findViewById(android.R.id.content);
        boolean bool=(boolean)SpUtils.getKey("setting_temperature");
        // The temperature thread is created only when the setting is on. Otherwise tthread stays
        // null, and recognizeSuccess and onDestroy check for that.
        if (bool) {
            tthread = new TempThread();
            tthread.context = getApplicationContext();
            // outlineHandle adds the outline box for what 1 and removes it for any other value.
            tthread.handler = outlineHandle;
            tthread.init();
            tthread.start();
        }
        // NFC
        if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8_M") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("F2") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-2")) {
            // These model strings also gate NFC foreground dispatch in onResume and onPause and
            // card reading in onNewIntent, so all four lists must match.
            nfcUtils = new NfcUtils(this);
        } else if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-7")) {
            nfcUtils = new NfcUtils(this);
        }else if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-D")) {
            // This model uses the ID-card service instead of NFC. It is started here and stopped
            // in onDestroy under the same model check.
            DeviceUtils.init(MyApplication.getApp(), "TPS469", "PAD", "ICD");

            LogUtil.i("DeviceUtils", "[device]：启动了饿了咯");
            DeviceUtils.getInstance().startIdCardService();
        }
        //查询vcp
        LogUtil.d("vcp", "开始查询vcp，废弃,改为查询ota");

        btnSend = findViewById(R.id.btn_send);
        input = findViewById(R.id.input);

        // The field's text is sent over the socket as typed, and the field is then cleared.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                clientSocketHelper.send(text);

                input.setText("");
            }
        });
        // Text received from the socket is written back into the same input field.
        clientSocketHelper = new ClientSocketHelper(this, new SocketBase.OnReceiveListener() {
            @Override
            public void onReceived(String text) {
                input.setText(text);
            }
        });
        // When pickup is on, the stored IP is used. If none is stored, a dialog asks for one,
        // saves it under "pickupIp" so later launches skip the dialog, and connects. The send
        // button is enabled only after a connect has been posted.
        final boolean openPickup = (boolean) SpUtils.getKey("setting_pickup");
        if (openPickup){
            serverIP = (String) SpUtils.getKey("pickupIp");
            if (TextUtils.isEmpty(serverIP)){
                DialogUitls.showConnectDialog(this, true, new DialogUitls.AlertDialogBtnClickListener() {
                    @Override
                    public void clickSet() {

                    }

                    @Override
                    public void connect(String ip) {
                        SpUtils.saveKey("pickupIp",ip);
                        clientSocketHelper.postConnectToServer(ip);
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void clickCancel() {

                    }
                });
            }else {
                clientSocketHelper.postConnectToServer(serverIP);
                btnSend.setEnabled(true);
            }
        }

        Intent intent = getIntent();
        // A launch intent with actionType "sync" starts a face-data sync; onNewIntent handles the
        // same extra when the activity is already running.
        if (intent != null && intent.hasExtra("actionType") && intent.getStringExtra("actionType").equals("sync")) {
            Log.d("startSync", "getIntent()");
            startSync();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode==10001){
            try {
                // The network time query runs on a worker thread, away from the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long time ;
                        if (NetUtils.isNetworkConnected(RecognizeActivity.this)){
                            //有网络
                            time = DateUtils.getCurrentNetworkTimestamp();
                        }else {
                            time = System.currentTimeMillis();
                        }
                        Message msg = new Message();
                        msg.obj = time;
                        msg.what = 2;
                        // timeHandler is copied and null-checked because onDestroy sets it to
                        // null; the result is dropped if the activity has been destroyed.
                        Handler target = timeHandler;
                        if (target != null)
                        target.sendMessage(msg);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化iv_star
     */
    private void initStar() {
        // The views are read in order 01 to 07, which fixes the index each one uses in starDimen.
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
        // The D8 model gets a smaller radius table, so the stars stay closer to their centers.
        if(DeviceUtil.getInstance().getDeviceModel() == DeviceEnum.D8) {
            starDimen = new int[]{190, 210, 260, 270, 270, 230, 220};
        }
    }

    private void starAnimation(final ImageView view, int dimen) {
        // The radius is reset to 0 before the animation, so each run starts at the circle center
        // instead of at the last position.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.circleRadius = 0;
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);
        // The value goes from 0 to dimen over 200 ms, slowing down toward the end. Each frame
        // writes it back as circleRadius, so the star slides outward; with dimen 210 it ends 210
        // from its center.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, dimen);
        valueAnimator.setStartDelay(0);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            int animatedValue = (int) animation.getAnimatedValue();
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            layoutParams1.circleRadius = animatedValue;
            view.setLayoutParams(layoutParams1);
        });
        valueAnimator.start();
    }

    /**
     * 展示星星动画
     */
    private void showStar() {
        // The loop bound comes from starList while the radius comes from starDimen, so starDimen
        // needs at least as many entries as there are stars.
        for (int i = 0; i < starList.size(); i++) {
            ImageView imageView = starList.get(i);
            starAnimation(imageView, starDimen[i]);
        }
    }

    /**
     * 隐藏星星
     */
    private void hideStar() {
        for (int i = 0; i < starList.size(); i++) {
            ImageView imageView = starList.get(i);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Guards startScan so that repeated calls do not restart the scan animation from the top;
     * stopScan clears it.
     */
    private boolean animating = false;

    private void startScan() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scanning_translate);
        if (!animating) {
            animating = true;
            // The moving scan graphic replaces the static cover that stopScan leaves behind.
            ivScan.setBackgroundResource(R.drawable.blue_scanning);
            ivScan.startAnimation(animation);
        }
    }


    /**
     * Stops the scan movement and puts back the static cover image; the next startScan can then
     * run again.
     */
    private void stopScan() {
        animating = false;
        ivScan.clearAnimation();
        ivScan.setBackgroundResource(R.drawable.scan_cover);
    }

    /**
     * True while a recognition is in progress (face seen or card read). hideRunnable does not
     * clear the screen while it is set. Success, failure, showTemperatureView and hideAnim set it
     * back to false.
     */
    private boolean isRecognizing;

    /**
     * 显示识别动画
     */
    private void showRecognizing() {
        // Runs only once per recognition cycle, so the frame animation is not restarted on every
        // face callback.
        if (!isRecognizing) {
            // hideAnim clears the previous result and resets isRecognizing to false, so the flag
            // is set to true only after that call.
            hideAnim();
            vs.setVisibility(View.GONE);
            ivRecognizing.setVisibility(View.VISIBLE);
            isRecognizing = true;
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognizing);
            ivRecognizing.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
    }

    /**
     * 显示识别成功动画
     */
    private void showRecognizeSuccess() {
        // The success animation plays in the same image view as the recognizing animation and
        // replaces it.
        ivRecognizing.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable =
                (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognize_success);
        ivRecognizing.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * 显示照片，无照片时显示小鹿动画
     */
    private void showPhotoOrAnim(String libPath) {
        // An empty path shows the deer animation and the stars. Otherwise the photo is loaded with
        // 20-pixel rounded corners.
        if (TextUtils.isEmpty(libPath)) {
            ivGreenland.setVisibility(View.VISIBLE);
            ivRecognizeStatus.setVisibility(View.VISIBLE);
            //新的帧动画
            AnimationDrawable animationDeer =
                    (AnimationDrawable) getResources().getDrawable(R.drawable.rec_deer);
            ivRecognizeStatus.setImageDrawable(animationDeer);
            animationDeer.start();
            //星星动画
            showStar();
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            Glide.with(this).load(libPath)
                    .apply(new RequestOptions()
                            .transform(new RoundedCorners(20))).into(ivPhoto);
        }
        // In either case the result stays on screen for 3000 ms before hideRunnable runs.
        handler.postDelayed(hideRunnable, 3000);
    }

    /**
     * Created while the activity's fields are set up, so its callbacks run on the main thread.
     * onDestroy removes hideRunnable and sets the handler to null.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copies, so hides scheduled by success, failure and
            // temperature display do not run twice.
            handler.removeCallbacks(hideRunnable);
            // A new recognition that started in the meantime keeps its screen; only an idle screen
            // is cleared.
            if (!isRecognizing)
                hideAnim();
        }
    };


    /**
     * 显示识别失败动画
     */
    private void showRecognizeFail() {
        // Plays the failure frame animation and replaces the deer animation with the static crying
        // image. hideRunnable clears both after 3 s.
        ivRecognizing.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable =
                (AnimationDrawable) getResources().getDrawable(R.drawable.rec_recognize_fail);
        ivRecognizing.setImageDrawable(animationDrawable);
        animationDrawable.start();
        ivGreenland.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setVisibility(View.VISIBLE);
        ivRecognizeStatus.setImageResource(R.drawable.deer_cry);
        handler.postDelayed(hideRunnable, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is set up and its receiver registered on every resume; onPause undoes
        // both, so the two methods must stay paired.
        presenter.init();
        presenter.registerReceiver();
        // onPause hid the camera surface and showed the screensaver; this makes the surface
        // visible again.
        reBackRecognize();
        // The threshold is read again on every resume, so a change made on the settings screens
        // takes effect on return; showTemperature compares readings with it.
        com.dormenix.doorscontroller.entity.Constants.ERROR_TEMPERATURE=(float)SpUtils.getKey("temperature_threshold");
        if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-7") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8_M") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("F2") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-2")) {
            if (NfcUtils.mNfcAdapter != null) {
                // Foreground dispatch sends NFC tag intents to this activity (through onNewIntent)
                // while it is in front. onPause disables it again, as the NFC API requires.
                NfcUtils.mNfcAdapter.enableForegroundDispatch(this, NfcUtils.mPendingIntent, NfcUtils.mIntentFilter, NfcUtils.mTechList);
            }
        }
        String version = PackageUtils.getVersionName(getApplicationContext());
        String mode = DeviceUtil.getInstance().getDeviceMode();
        tvVersion.setText(mode + "(V" + version + ")\u00A0SN:\u00A0" + com.dormenix.doorscontroller.entity.Constants.CLIENT_ID);
    }

    @Override
    protected void onStart() {
        // EventBus throws if a subscriber registers twice, hence the check. Unregistering happens
        // in onDestroy, not onStop, so events keep arriving while the activity is in the
        // background.
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.d("presenter", "onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("presenter", "onPause");
        // The surface is hidden and the screensaver shown before the presenter is released, so the
        // stopped camera preview is not left on screen.
        surfaceView.setVisibility(View.GONE);
        backToScreenSaver();
        presenter.unregisterReceiver();
        presenter.release();
        if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-7") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8_M") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("F2") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-2")) {
            if (NfcUtils.mNfcAdapter != null) {
                NfcUtils.mNfcAdapter.disableForegroundDispatch(this);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents that carry actionType count as sync requests, and only the value "sync" acts.
        // Intents without it count as NFC card taps on the listed models.
        super.onNewIntent(intent);
            /*
             * 接收Nfc卡片数据
             */
        if (intent != null && intent.hasExtra("actionType")) {
            if (intent.getStringExtra("actionType").equals("sync")) {
                Log.d("startSync", "onNewIntent()");
                startSync();
            }
        } else {
            if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-7") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8_M") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("F2") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-2")) {
                presenter.triggerInfrared();
                try {
                    // The previous result is cleared first. A null card id then does nothing more;
                    // a decoding error shows a toast asking the user to check the card.
                    hideAnim();
                    String cardId = NfcUtils.readNFCId(intent);
                    if (cardId != null) {
                        // Set before the card is passed to the presenter, so a pending
                        // hideRunnable does not clear the screen while the card result is pending.
                        isRecognizing = true;
                        if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-7") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("T8_M") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("F2") || com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-2")) {
                            LogUtil.d(RecognizeActivity.class, "NfcUtils识别IC卡：" + cardId);
                        }
                        presenter.recognizeCard(cardId);
                        LogUtil.d(RecognizeActivity.class, "识别IC卡：" + cardId);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast("卡号解析失败，请检查卡片后重试！");
                }
            }
        }
    }

    /**
     * 长按进入设置
     */
    @OnLongClick(R.id.tc_hour)
    public boolean onClickSettingBtn() {

        Intent intent = new Intent(this, PwdActivity.class);
        startActivity(intent);
        return true;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recognizeHasCard(Card card) {
        presenter.triggerInfrared();
        String cardNumber = card.getCardNumber();
        LogUtil.d(RecognizeActivity.class, "识别IC卡：" + cardNumber);
        presenter.recognizeCard(card.getCardNumber());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @OnClick(R.id.iv_whether)
    public void onClickQueryWhether() {
        UploadDataUtils.getInstance().queryWhether();
    }

    @Override
    public void openCameraError() {
        Intent intent = new Intent(RecognizeActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.out, R.anim.in);
        this.finish();
    }

    @Override
    public void recognizeSuccess(ResultView resultView) {
        //接送
        if (resultView.getPickupStudnetInfo() != null && resultView.getPickupStudnetInfo().size() > 0) {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(resultView.getPickupStudnetInfo());
            String body = "{type:1,msgData:" + jsonStr + "}";
            clientSocketHelper.send(body);
        }
        //测温
        recognizeSuccess(resultView.getName(), resultView.getSpeachText(), resultView.getLibPath());
    }

    @Override
    public void showTemperatureView(String temp) {
        showTemperature("");
        isRecognizing = false;
        handler.postDelayed(hideRunnable, 3000);
    }
    /**
     * Exists only when the temperature setting was on at init. onDestroy closes it and sets it,
     * and outlineHandle, to null.
     */
    private TempThread tthread;

    public void recognizeSuccess(String name, String speachText, String libPath) {
        // Stops the scan, plays the success animation and shows the photo or the deer, which also
        // schedules the 3 s hide, then sets up the name and help lines in yellow.
        stopScan();
        showRecognizeSuccess();
        showPhotoOrAnim(libPath);
        tvRecognizeName.setVisibility(View.VISIBLE);
        tvRecognizeName.setText(name);
        tvRecognizeName.setTextColor(getResources().getColor(R.color.yellow));
        tvRecognizeName.setTextSize(36);
        tvRecognizeName.setGravity(Gravity.CENTER);

        tvRecognizeHelp.setVisibility(View.VISIBLE);
        tvRecognizeHelp.setText(R.string.recognize_success_help);
        tvRecognizeHelp.setTextColor(getResources().getColor(R.color.yellow));
        // Cleared here so the hideRunnable scheduled by showPhotoOrAnim can clear the screen.
        isRecognizing = false;

        //显示温度
        boolean bool=(boolean)SpUtils.getKey("setting_temperature");
        if (bool&&tthread!=null) {
            // The greeting uses the name alone unless speachText is "其他" or empty, in which case
            // "亲属" is added to the name; for a name N with empty speachText the label becomes
            // "N亲属". displaySuccess is then set on the thread.
            showTemperature(speachText.contentEquals("其他") || speachText.contentEquals("") ? name + "亲属" : name);
            tthread.displaySuccess = true;
        }
    }
    public void showTemperature(String speachText){

            TextView tvOne = findViewById(R.id.tv_text_one);
            TextView tvTwo = findViewById(R.id.tv_text_two);
            TextView tvTemperature = findViewById(R.id.tv_temperature);
            // A stored reading of 0 or less shows nothing. For the A8 model, a reading below 35.5
            // shows a prompt to reach out a hand and hides both text lines.
            float temperature = (float) SpUtils.getKey("temperature");
            if (temperature > 0) {
                if(com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8") && temperature<35.5f){
                    tvTemperature.setText("请伸手测温");
                    tvOne.setVisibility(View.GONE);
                    tvTwo.setVisibility(View.GONE);
                }
                else if (temperature <= com.dormenix.doorscontroller.entity.Constants.ERROR_TEMPERATURE) {
                    layoutTemperature.setBackgroundResource(R.drawable.bg_circle_cornor_rect);
                    if (TextUtils.isEmpty(speachText)) {
                        tvOne.setVisibility(View.GONE);
                    } else {
                        tvOne.setVisibility(View.VISIBLE);
                        String voiceText = String.format("欢迎%s", speachText);
                        tvOne.setText(voiceText);
                    }
                    // Java's float formatting gives text such as "36.5°C".
                    tvTemperature.setText(temperature + "°C");
                    tvTwo.setText("体温正常");
                } else {
                    layoutTemperature.setBackgroundResource(R.drawable.bg_circle_cornor_rect_red);
                    if (TextUtils.isEmpty(speachText)) {
                        tvOne.setVisibility(View.GONE);
                    } else {
                        tvOne.setVisibility(View.VISIBLE);
                        tvOne.setText("监测到" + speachText);
                    }
                    tvTemperature.setText(temperature + "°C");
                    tvTwo.setText("体温异常");

                }
                layoutTemperature.setVisibility(View.VISIBLE);

            }
    }

    @Override
    public void recognizeFail() {
        // Same structure as the success path, but the stars are hidden, a fixed apology and help
        // text are shown, and the temperature is shown with an empty label.
        stopScan();
        showRecognizeFail();
        hideStar();
        tvRecognizeName.setVisibility(View.VISIBLE);
        tvRecognizeName.setText(R.string.sorry);
        tvRecognizeName.setTextSize(45);
        tvRecognizeName.setTextColor(getResources().getColor(R.color.yellow));
        tvRecognizeHelp.setVisibility(View.VISIBLE);
        tvRecognizeHelp.setText(R.string.recognize_fail_help);
        tvRecognizeHelp.setTextColor(getResources().getColor(R.color.yellow));
        isRecognizing = false;
        showTemperature("");
    }

    /**
     * Returns the screen to its scanning state. It cancels any pending hide, restarts the scan,
     * hides every result view including the photo and temperature, and clears isRecognizing. It
     * runs before each new recognition and from hideRunnable.
     */
    private void hideAnim() {
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
        startScan();
        ivRecognizing.setVisibility(View.GONE);
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
        isRecognizing = false;
        ivPhoto.setVisibility(View.GONE);
        layoutTemperature.setVisibility(View.GONE);
    }

    @Override
    public void recognizeNoFace() {

    }

    @Override
    public void recognizeHasFace() {
        // A face was seen: the scan is kept running, the recognizing animation starts (once per
        // cycle), and the last result's views are hidden.
        startScan();
        showRecognizing();
        hideStar();
        ivRecognizeStatus.setVisibility(View.GONE);
        ivGreenland.setVisibility(View.GONE);
        tvRecognizeName.setVisibility(View.GONE);
        tvRecognizeHelp.setVisibility(View.GONE);
    }

    @Override
    public void noGpioResponse() {
        LogUtil.i(RecognizeActivity.class, "Activity noGpioResponse : 释放相机关闭线程");
    }

    @Override
    public void backToScreenSaver() {
        // 读取设置，是否开启屏保
        boolean screenSaverSwitch = true;
        try {
            screenSaverSwitch = (boolean)SpUtils.getKey("setting_screen_saver_switch");
        } catch (Exception e) {
            Log.w("屏保开关", "读取屏保数据出错");
        }
        Log.d("触发红外", "backToScreenSaver 是否显示屏保小鹿 " + screenSaverSwitch);
        // The screensaver is shown and the scan stopped; reBackRecognize hides it again, and the
        // scan resumes at the next startScan call.
        if (screenSaverSwitch) {
            vs.setVisibility(View.VISIBLE);
            stopScan();
        }
    }

    @Override
    public void reBackRecognize() {
        Log.d("触发红外", "执行reBackRecognize() 隐藏屏保");
        vs.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showWhether(WhetherInfo whetherInfo) {
        if (whetherInfo == null) {
            return;
        }

        String temp;
        String weather_day;
        try {
            ivWhether.setImageResource(WhetherUtils.getWeatherImgIdByType(whetherInfo.getWeather_day_code()));
            // The range is built as min~max℃; for example, 12 and 20 give "12~20℃".
            temp = whetherInfo.getTmp_min() + "~" + whetherInfo.getTmp_max() + "℃";
            tvWhether.setText(temp);
            tvWhetherDesc.setText(whetherInfo.getWeather_day());
            weather_day = whetherInfo.getWeather_day();
            LogUtil.i(RecognizeActivity.class, "更新天气信息---温度：" + temp + " 状态：" + weather_day);
        } catch (Exception e) {
            temp = e.toString();
            LogUtil.i(RecognizeActivity.class, "显示天气异常：" + temp);
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void speckEngineChange(SchoolConfig config) {
        // 更新配置信息
        presenter.refreshSchoolConfig();
        if (TextUtils.isEmpty((CharSequence)SpUtils.getKey("school_short_name"))){
            tvSchoolName.setVisibility(View.GONE);
        }else {
            tvSchoolName.setVisibility(View.VISIBLE);
            tvSchoolName.setText((CharSequence)SpUtils.getKey("school_short_name"));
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
            //跳转鉴权页面
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdChange(List<Advertisement> advertisements) {
        if (advertisements != null && advertisements.size() > 0) {
            finish();
            gotoRecognize();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
        Log.d("startSync", "downLoadFaceFeature()");
        startSync();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateApk(UpdateEvent updateEvent) {
        Log.d("onUpdateApk", "onUpdateApkonUpdateApk");
        llDownloadProgressStatus.setVisibility(View.VISIBLE);
        downloadProgressTv.setText("0%");
        downloadPb.setProgress(0);
        ApkUpdateManager.setDownLoadProgressListener(new ApkUpdateManager.DownLoadProgress() {
            @Override
            public void showProgress(int progress) {
                Log.d("更新下载进度条", progress + "");
                downloadProgressTv.setText(progress+"%");
                downloadPb.setProgress(progress);
            }

            @Override
            public void completed() {
                ApkUpdateManager.setIsDownloading(false);
                downloadProgressTv.setText("100%");
                downloadPb.setProgress(100);
                llDownloadProgressStatus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llDownloadProgressStatus.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestSyncInfo(SyncInfoEvent syncInfoEvent) {
        // Builds one list from the person table and the blacklist and uploads it with the request.
        // The database queries run on the main thread, because of ThreadMode.MAIN.
        if (syncInfoEvent.getSyncInfoRequest() != null) {
            //获取记录表中的所有人员信息
            List<Person> personList = DatabaseImpl.getInstance().queryAllPerson();
            List<BlackPerson> blackPersonList = DatabaseImpl.getInstance().queryAllBlackPerson();
            List<PadSyncInfo.PersonBean> personBeanList = new ArrayList<>();
            if (personList != null) {
                for (int i = 0; i < personList.size(); i++) {
                    Person person = personList.get(i);
                    PadSyncInfo.PersonBean bei = new PadSyncInfo.PersonBean();
                    bei.setPersonId(person.getPersonId());
                    bei.setPersonName(person.getPersonName());

                    // An empty role id becomes 0; otherwise it is parsed, so "3" gives 3, and a
                    // non-numeric value throws NumberFormatException and stops the upload.
                    int roleType = TextUtils.isEmpty(person.getRoleTypeId()) ? 0 : Integer.parseInt(person.getRoleTypeId());
                    bei.setRoleType(roleType);
                    bei.setCardNumber(person.getAccessCardNumber());
                    bei.setFaceUrl(person.getImageUrl());
                    personBeanList.add(bei);
                }
            }
            if (blackPersonList != null) {
                for (int i = 0; i < blackPersonList.size(); i++) {
                    BlackPerson person = blackPersonList.get(i);
                    PadSyncInfo.PersonBean bei = new PadSyncInfo.PersonBean();
                    bei.setPersonId(person.getId());
                    bei.setPersonName(person.getName());
                    // Every blacklist entry gets role 5 and carries no card number.
                    int roleType = Integer.parseInt("5");
                    bei.setRoleType(roleType);
                    bei.setFaceUrl(person.getFaceUrl());
                    personBeanList.add(bei);
                }
            }
            UploadDataUtils.getInstance().uploadSyncInfo(syncInfoEvent.getSyncInfoRequest(), personBeanList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestFaceLog(FacelogEvent facelogEvent) {
        // Uploads the whole recognition history with the request; a request without sync info is
        // ignored.
        if (facelogEvent.getSyncInfoRequest() != null) {
            //获取记录表中的所有识别记录
            List<FaceLogInfo.FaceLogBean> faceLogBeanList = DatabaseImpl.getInstance().queryAllHistory();
            UploadDataUtils.getInstance().uploadFaceLog(facelogEvent.getSyncInfoRequest(), faceLogBeanList);
        }
    }

    @Override
    public void startDownLoad() {
    }

    @Override
    public void failDownLoad() {
        // A failed download goes straight to the finishing countdown (what 9) without showing a
        // count.
        downloadHandler.obtainMessage(9).sendToTarget();
    }

    @Override
    public void onProgress(int i) {
        // The observer may call from any thread; posting through downloadHandler moves the UI work
        // to the main thread. what 7 carries the total count.
        downloadHandler.obtainMessage(7, i).sendToTarget();
    }

    @Override
    public void updateProgress(int i) {
        // what 8 carries the number of records done so far.
        downloadHandler.obtainMessage(8, i).sendToTarget();
    }

    /**
     * 7 sets the total and shows "0/total"; 8 shows "done/total"; 9 finishes at once. With a total
     * of 120, the row goes from 0/120 to 120/120, and then Glide's memory cache is cleared and the
     * finishing countdown starts.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    //第一次请求进度
                    if (llProgressStatus!=null)
                        llProgressStatus.setVisibility(View.VISIBLE);
                    // Kept for the comparison in case 8. If an 8 arrives before any 7, the total
                    // is still 0, so a progress of 0 counts as done.
                    totalCount = (int) msg.obj;
                    pb.setMax(totalCount);
                    progressTv.setText("0/" + totalCount);
                    break;
                case 8:
                    int progress = (int) msg.obj;
                    pb.setProgress(progress);
                    progressTv.setText(progress + "/" + totalCount);
                    if (progress == totalCount) {
                        //加载完毕，释放glide
                        Glide.get(MyApplication.getApp().getApplicationContext()).clearMemory();
                        waitStartIntent();
                    }
                    break;
                case 9:
                    waitStartIntent();
                    break;
            }
        }
    };

    private int totalCount;
    private EditText input;
    private Button btnSend;
    private ClientSocketHelper clientSocketHelper;


    public void waitStartIntent() {
        // Waits 3 s so the final count stays visible, ignoring ticks. Then it hides the progress
        // row, detaches this activity as observer, sets isDownloadActivityDestroy, and calls
        // setSyncDataFinish, the counterpart of setSyncDataStart in startSync.
        countDownTimer = new CountDownTimer(3000, 1000) {
            //用于处理延迟问题
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                llProgressStatus.setVisibility(View.GONE);
                downLoadPresenter.removeObserver();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                com.dormenix.doorscontroller.entity.Constants.isDownloadActivityDestroy = true;
                if (downLoadPresenter!=null){

                    downLoadPresenter.setSyncDataFinish();
                }
            }
        }.start();
    }

    private CountDownTimer countDownTimer;

    private SyncDataPresenter downLoadPresenter;

    private void startSync() {
        // Only one sync runs at a time, as reported by the shared SyncDataPresenter instance.
        if (!SyncDataPresenter.getInstance().isSyncDataRunning()) {
            com.dormenix.doorscontroller.entity.Constants.isDownloadActivityDestroy = false;
            // Marks the sync as started before setup and download begin, so a second request
            // arriving meanwhile is ignored.
            SyncDataPresenter.getInstance().setSyncDataStart();
            downLoadPresenter = SyncDataPresenter.getInstance();
            downLoadPresenter.init();
            downLoadPresenter.setObserver(this);
            downLoadPresenter.startDownload();
            // Cancels a finishing countdown left from the previous sync, so its onFinish cannot
            // detach the observer of the new run.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reConnectPickup(ReConnectResponse response) {
        // The old connection is always cleared. A new one to the stored "pickupIp" is opened only
        // when pickup is still enabled.
        final boolean openPickup = (boolean) SpUtils.getKey("setting_pickup");
        if (openPickup){
            clientSocketHelper.clear();
            serverIP = (String) SpUtils.getKey("pickupIp");
            clientSocketHelper.postConnectToServer(serverIP);
        }else {
            clientSocketHelper.clear();
        }
    }
    /**
     * Set by the P2P listener, by init from preferences, and by reConnectPickup.
     */
    private String serverIP;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetCamera(MessageEvent messageEvent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes first, so no EventBus handler runs while the fields below are torn
        // down.
        EventBus.getDefault().unregister(this);
        if (tthread!=null) {
            tthread.close();
            tthread=null;
            // outlineHandle is dropped along with the temperature thread that was given it.
            outlineHandle=null;
        }
        if (child != null) {
            child.setVisibility(View.GONE);
            root.removeView(child);
            child = null;
        }
        if (root != null) {
            root.removeAllViews();
        }
        root=null;
        // Detaching the observer and cancelling the countdown stop sync callbacks from reaching
        // this destroyed screen's views.
        if (downLoadPresenter != null) {
            downLoadPresenter.removeObserver();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        com.dormenix.doorscontroller.entity.Constants.isDownloadActivityDestroy = true;
        presenter.releaseAll();
        presenter = null;

        ApkUpdateManager.dismiss();
        if (nfcUtils != null) {
            nfcUtils.release();
            nfcUtils = null;
        }
        // Removing the runnable before setting the handler to null stops a pending 3 s hide from
        // running after destruction.
        if (handler != null && hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
            handler = null;
        }
        DialogUitls.dismiss();
        timeThread  = null;
        // Both message kinds are removed: 1 from TimeThread and 2 from onActivityResult. Setting
        // the handler to null makes any worker that finishes later drop its result.
        if (timeHandler != null){
            timeHandler.removeMessages(1);
            timeHandler.removeMessages(2);
            timeHandler = null;
        }
        if (com.dormenix.doorscontroller.entity.Constants.MODEL.equals("A8-D")) {
            // Stops the ID-card service started in init for the same model.
            DeviceUtils.getInstance().stopIdCardService();
        }
        if (clientSocketHelper!=null) {
            clientSocketHelper.clear();
        }
    }

    /**
     * Given to TempThread as its handler in init. what 1 inflates an outline box 680 by 850,
     * centered horizontally with a top margin of 250, and adds it to root; any other value removes
     * the current box.
     */
    Handler outlineHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                child = (View) LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.outlinebox, null);
                android.widget.FrameLayout.LayoutParams params = new
                        android.widget.FrameLayout.LayoutParams(680,850);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = 250;
                child.setLayoutParams(params);
                child.setVisibility(View.VISIBLE);
                root.addView(child);
            } else {
                if (child != null) {
                    child.setVisibility(View.GONE);
                    root.removeView(child);
                    child = null;
                }
            }
        }
    };

    /** 从网络获取时间
     */
    public class TimeThread extends Thread{
        @Override
        public void run() {
            super.run();
            // When there is no network, the local clock is used, so the computed difference is
            // about 0 and no dialog follows.
            long time=0;
            Message msg = new Message();		
            // what 1 marks this start-up check; only this kind may open the drift dialog.
            msg.what = 1;
            if (NetUtils.isNetworkConnected(RecognizeActivity.this)){
                //有网络
                time = DateUtils.getCurrentNetworkTimestamp();
            }else {
                time = System.currentTimeMillis();
            }
            msg.obj = time;
            Handler target = timeHandler;
            if (target != null)
            target.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread. It stores networkTime minus localTime in TIME_DIFFERENCE; for
     * example, a network clock 5 minutes ahead gives +300000 ms.
     */
    Handler timeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is a boxed long; reading it through toString accepts it whether it arrives as
            // Long or as any other number type.
            long networkTime = Long.parseLong(msg.obj.toString());
            long localTime = System.currentTimeMillis();
            Constants.TIME_DIFFERENCE = networkTime - localTime;
            // This sum just equals networkTime again; it is used only for the log line.
            long networkNow = localTime+Constants.TIME_DIFFERENCE;
            String tempTime = DateUtils.parseTime(networkNow);
            if(msg.what ==1){
                // 5*60*1000 is 300000 ms, so a drift of five minutes or more in either direction
                // opens the dialog.
                if (Math.abs(networkTime - localTime) >=5*60*1000){
                    DialogUitls.showAlertDialog(RecognizeActivity.this, true, new DialogUitls.AlertDialogBtnClickListener() {
                        @Override
                        public void clickSet() {
                            // Opens the system date settings with a button bar labelled 完成 and 返回.
                            // Request code 10001 brings the user back through onActivityResult,
                            // which measures the difference again.
                            Intent initialSetting = new Intent();
                            initialSetting
                                    .setAction("android.settings.DATE_SETTINGS");
                            initialSetting.putExtra("extra_prefs_show_button_bar",
                                    true);
                            initialSetting.putExtra("extra_prefs_set_next_text",
                                    "完成");
                            initialSetting.putExtra("extra_prefs_set_back_text",
                                    "返回");
                            startActivityForResult(initialSetting, 10001);
                        }

                        @Override
                        public void connect(String ip) {

                        }
                        @Override
                        public void clickCancel() {
                        }
                    });
                }
            }
            Log.d("获取时间差","local = "+localTime+" , network = "+ networkTime+" , 本地时间 = "+DateUtils.parseTime(localTime)+" , 网络时间 = "+tempTime);
        }
    };


}
