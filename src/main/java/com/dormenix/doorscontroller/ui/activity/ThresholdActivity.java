/*
 * Settings screen that binds on/off switches to keys stored through SpUtils and shows the stored
 * values. init() looks up the views, makes this activity the checked-change listener for most
 * switches, then loads state through readConfig() and resetLogConfig(); onCheckedChanged routes
 * each switch id to a save helper. The temperature switch is handled by a click instead. On model
 * A8 its handler starts or stops the temperature module asynchronously and stores the outcome; on
 * other models it only shows or hides the threshold rows. Value rows open a PickMultiPopupWindow
 * and reload the config once it confirms. The activity is registered with EventBus from init until
 * onDestroy.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.OnClick;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.ReConnectResponse;
import com.dormenix.doorscontroller.ui.activity.base.BaseActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.ThresholdPresenter;
import com.dormenix.doorscontroller.ui.activity.view.ThresholdView;
import com.dormenix.doorscontroller.ui.widget.PickMultiPopupWindow;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.ProgressDialogUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.temperature.TemperatureUtils;
import com.dormenix.parameter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 阈值设置
 */
public class ThresholdActivity extends BaseActivity implements ThresholdView, CompoundButton.OnCheckedChangeListener {
  SwitchCompat switchCompat;          //硬件活体开关
  SwitchCompat switchDetectFace;      //是否检测人脸
  SwitchCompat switchCompressPic;     //是否进行图片压缩
  SwitchCompat switchSettingLed;      //白光灯
  SwitchCompat switchSettingTemperature;// 测温开关
  private LinearLayout temperatureThreshold;// 温度阈值
  private TextView tvTempThreshold;// 温度阈值
  SwitchCompat switchSettingPickup;      //上下学开关
  SwitchCompat switchSettingScreenSaver;      //屏保开关
  SwitchCompat switchStudentRecognize;// 打开，识别家属和学生，关闭识别学生
  TextView tv_door_open;
  TextView tvPickupIp;
  /**
   * Guard flag read by settingTemperature; it is true only while a failed init resets the switch.
   */
  private boolean cancelInvoke = false;
  private ThresholdPresenter thresholdPresenter;
  SwitchCompat setting_face_engine;
  SwitchCompat setting_connect;
  SwitchCompat setting_face_sign;
  SwitchCompat setting_open_door;
  SwitchCompat setting_sync_data;
  SwitchCompat setting_substitute;
  SwitchCompat setting_config;

  private LinearLayout pickIp;
  private TextView tvSettingPickup;
  /**
   * Last known pickup IP; readConfig compares the stored value against it so that a reconnect
   * event is posted only on a change.
   */
  private String pickupIp;


  @Override
  public int getLayoutId() {
    return R.layout.activity_setting_threshold;
  }

  @Override
  public void init() {
    // Registration lets downLoadFaceFeature receive DownLoadResponse events; it is undone in
    // onDestroy.
    EventBus.getDefault().register(this);
    ((TextView) findViewById(R.id.toolbar_tv)).setText(R.string.thresholdSetting);
    switchCompat = findViewById(R.id.setting_face_silent_recognition);
    switchDetectFace = findViewById(R.id.setting_detect_face);
    switchCompressPic = findViewById(R.id.setting_compress_pic);
    switchSettingLed = findViewById(R.id.setting_led);
    switchStudentRecognize = findViewById(R.id.student_recognize);
    switchSettingTemperature = findViewById(R.id.setting_temperature);
    switchSettingScreenSaver = findViewById(R.id.setting_screen_saver_switch);
    switchSettingPickup = findViewById(R.id.setting_pickup_switch);
    temperatureThreshold = findViewById(R.id.setting_temperature_threshold);
    tvTempThreshold = findViewById(R.id.tv_temp_threshold);
    pickIp = findViewById(R.id.setting_pickup);
    tvSettingPickup = findViewById(R.id.tv_setting_pickup);

    tv_door_open = findViewById(R.id.tv_door_open);

    // One listener serves all of these switches, and onCheckedChanged tells them apart by view id.
    switchCompat.setOnCheckedChangeListener(this);
    switchDetectFace.setOnCheckedChangeListener(this);
    switchCompressPic.setOnCheckedChangeListener(this);
    switchSettingLed.setOnCheckedChangeListener(this);
    switchStudentRecognize.setOnCheckedChangeListener(this);
    switchSettingPickup.setOnCheckedChangeListener(this);
    switchSettingScreenSaver.setOnCheckedChangeListener(this);

    thresholdPresenter = new ThresholdPresenter(this, this);
    thresholdPresenter.readSetting();

    tvPickupIp = findViewById(R.id.tvPickupIp);
    // Read before readConfig, so the first call sees no change; a later call after the pickup
    // popup has saved a new IP posts a reconnect.
    pickupIp = (String) SpUtils.getKey("pickupIp");

    // Listeners are already attached, so each setChecked here that changes a switch state fires
    // onCheckedChanged and writes the same value back; for the LED switch this also drives the
    // LED.
    readConfig();
    setting_face_engine = findViewById(R.id.setting_face_engine);
    setting_connect = findViewById(R.id.setting_connect);
    setting_face_sign = findViewById(R.id.setting_face_sign);
    setting_open_door = findViewById(R.id.setting_open_door);
    setting_sync_data = findViewById(R.id.setting_sync_data);
    setting_substitute = findViewById(R.id.setting_substitute);
    setting_config = findViewById(R.id.setting_config);

    setting_face_engine.setOnCheckedChangeListener(this);
    setting_connect.setOnCheckedChangeListener(this);
    setting_face_sign.setOnCheckedChangeListener(this);
    setting_open_door.setOnCheckedChangeListener(this);
    setting_sync_data.setOnCheckedChangeListener(this);
    setting_substitute.setOnCheckedChangeListener(this);
    setting_config.setOnCheckedChangeListener(this);

    // Runs after the listeners are attached, so any switch that changes state writes its value
    // back through SpUtils.put.
    resetLogConfig();

  }

  /**
   * The log-category keys are read with SpUtils.get and a default of false, unlike the getKey
   * calls in readConfig.
   */
  private void resetLogConfig() {
    setting_face_engine.setChecked((Boolean) SpUtils.get("face_engine", false));
    setting_connect.setChecked((Boolean) SpUtils.get("connect_server", false));
    setting_face_sign.setChecked((Boolean) SpUtils.get("face_sign", false));
    setting_open_door.setChecked((Boolean) SpUtils.get("open_door", false));
    setting_sync_data.setChecked((Boolean) SpUtils.get("sync_data", false));
    setting_substitute.setChecked((Boolean) SpUtils.get("action_substitute_data", false));
    setting_config.setChecked((Boolean) SpUtils.get("query_school_config", false));
  }

  @Override
  public void readSettingResult(String threshold, String openTime, String silentRecognitionThreshold, boolean isOpenLive, int weekday, String hour, String logSaveTime, String cameraIdleCloseTime, String enterScreenTime, String corporateName) {

  }

  private void readConfig() {
    // Each getKey result is cast to Boolean and unboxed for setChecked.
    switchCompat.setChecked((Boolean) SpUtils.getKey("openLive"));
    switchDetectFace.setChecked((Boolean) SpUtils.getKey("openDetectFace"));
    switchCompressPic.setChecked((Boolean) SpUtils.getKey("openCompressPic"));
    switchSettingLed.setChecked((Boolean) SpUtils.getKey("setting_led"));
    switchStudentRecognize.setChecked((Boolean) SpUtils.getKey("setStudentRecognize"));
    // Index 2 selects the second door-open text; any other stored value shows the default text.
    int doorOpenConditionIndex = (int) SpUtils.getKey("door_open_condition");
    if (doorOpenConditionIndex == 2) {
      tv_door_open.setText(R.string.setting_open_door_mode2);
    } else {
      tv_door_open.setText(R.string.setting_open_door_mode_default);
    }
    float temperatureThreshold = (float) SpUtils.getKey("temperature_threshold");
    // Shows one decimal place, for example 37.25f formats as "37.3".
    String temp_s = String.format("%.1f", temperatureThreshold);
    tvTempThreshold.setText(temp_s);

    boolean tempSwitch = (boolean) SpUtils.getKey("setting_temperature");
    switchSettingTemperature.setChecked(tempSwitch);
    setTemperatureThreshold(tempSwitch);
    // On any model other than A8 the temperature switch only displays its stored state and cannot
    // be toggled by the user.
    if (!Constants.MODEL.equals("A8")) {
      switchSettingTemperature.setClickable(false);
    }
    switchSettingScreenSaver.setChecked((Boolean) SpUtils.getKey("setting_screen_saver_switch"));

    String pickIp = (String) SpUtils.getKey("pickupIp");
    // A null or empty stored IP leaves the label untouched and posts nothing.
    if (!TextUtils.isEmpty(pickIp)) {
      tvPickupIp.setText(getString(R.string.pickup_threshold) + "，当前IP：" + pickIp);
      if (!pickupIp.equals(pickIp)) {
        pickupIp = pickIp;
        ReConnectResponse response = new ReConnectResponse();
        // Posted only when the stored IP differs from the last one seen, and that IP is recorded
        // first.
        EventBus.getDefault().post(response);
      }
    }

    boolean saveSwitchToggle = (boolean) SpUtils.getKey("setting_pickup");
    switchSettingPickup.setChecked(saveSwitchToggle);
    // Also enables or greys out the pickup IP row to match the switch.
    setPickupSwitch(saveSwitchToggle);
  }

  void checkedChanged(boolean isChecked) {
    SpUtils.saveKey("openLive", isChecked);
  }

  void detectFaceChanged(boolean isChecked) {
    SpUtils.saveKey("openDetectFace", isChecked);
  }

  void compressPicChanged(boolean isChecked) {
    SpUtils.saveKey("openCompressPic", isChecked);
  }

  void settingLed(boolean isChecked) {
    SpUtils.saveKey("setting_led", isChecked);
    if (isChecked) {
      DeviceUtil.getInstance().openLed();
    } else {
      DeviceUtil.getInstance().closeLed();
    }
  }

  void setStudentRecognize(boolean isChecked) {
    SpUtils.saveKey("setStudentRecognize", isChecked);
  }

  /**
   * Called from the click handler after the switch has already toggled, so isChecked is the new
   * state.
   */
  void settingTemperature(boolean isChecked) {
    LogUtil.d(ThresholdActivity.class, "settingTemperature onCheckedChanged:" + isChecked);
    // Set only while the branch below resets the switch after a failed init.
    if (cancelInvoke) {
      cancelInvoke = false;
      return;
    }

    if (Constants.MODEL.equals("A8")) {
      if (isChecked) {
        ProgressDialogUtils.showProgress(ThresholdActivity.this, "测温模块初始化中");
        // The init callback is marshalled onto the UI thread before it touches views; the stored
        // switch value is the init result, not the user's choice.
        TemperatureUtils.Tm.init(success -> runOnUiThread(() -> {
          ProgressDialogUtils.hideProgress();
          SpUtils.saveKey("setting_temperature", success);
          setTemperatureThreshold(success);
          if (success) {
            ToastUtils.showShortToast("测温模块打开成功");
          } else {
            ToastUtils.showShortToast("测温模块打开失败,请检查设备是否安装测温模块");

            // Makes a settingTemperature call made while the switch is reset return without acting.
            cancelInvoke = true;
            // The door-open condition goes back to 1 before the switch is unchecked, and the guard
            // makes the resulting call return without acting.
            resetDoorOpen();
            switchSettingTemperature.setChecked(false);
            cancelInvoke = false;
          }
        }));
      } else {
        // resetDoorOpen runs right away, before unInit completes. The callback ignores its success
        // argument and stores false.
        ProgressDialogUtils.showProgress(ThresholdActivity.this, "测温模块注销中");
        resetDoorOpen();
        TemperatureUtils.Tm.unInit(success -> runOnUiThread(() -> {
          ProgressDialogUtils.hideProgress();
          setTemperatureThreshold(false);
          SpUtils.saveKey("setting_temperature", false);
          ToastUtils.showShortToast("测温模块关闭成功");
        }));
      }
    } else {
      // Nothing is stored on this path; only the threshold rows and, when turning off, the
      // door-open condition change.
      setTemperatureThreshold(isChecked);
      if (!isChecked) {
        resetDoorOpen();
      }
    }
  }

  /**
   * Condition 1 is shown with the default text, and readConfig treats any value other than 2 the
   * same way.
   */
  void resetDoorOpen() {
    tv_door_open.setText(R.string.setting_open_door_mode_default);
    SpUtils.saveKey("door_open_condition", 1);
  }

  void settingPickup(boolean isChecked) {
    SpUtils.saveKey("setting_pickup", isChecked);

    setPickupSwitch(isChecked);
  }

  void saveScreenSaverSwitch(boolean isChecked) {
    SpUtils.saveKey("setting_screen_saver_switch", isChecked);
  }

  @OnClick(R.id.toolbar_back_btn)
  public void onClickBackBtn() {
    // Back opens SettingActivity explicitly and closes this screen, rather than popping the back
    // stack.
    Intent intent = new Intent(this, SettingActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void saveSettingResult(int result) {
    LogUtil.d(ThresholdActivity.class, "saveSettingResult code:" + result);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void downLoadFaceFeature(DownLoadResponse downLoadResponse) {
    Intent intent = new Intent(this, RecognizeActivity.class);
    intent.putExtra("actionType", "sync");
    startActivityForResult(intent, 1);
    finish();

  }

  @OnClick(value = {R.id.setting_face_quality, R.id.setting_face_clear, R.id.setting_face_brim,
    R.id.setting_face_roll, R.id.setting_face_pitch, R.id.setting_face_yaw, R.id.setting_face_illumination,
    R.id.setting_silent_living_threshold, R.id.setting_silent_living_distance, R.id.tv_door_open, R.id.setting_pickup,
    R.id.setting_face_contrast_threshold, R.id.setting_smallest_face_threshold, R.id.setting_silent_recognition_threshold,
    R.id.setting_open_the_door_time, R.id.setting_entering_the_screen_time, R.id.setting_camera_idle_time,
    R.id.setting_log_reservation_time, R.id.setting_plan_task, R.id.setting_temperature_threshold})
  void onClicked(View v) {
    // The popup chooses which value to edit from the clicked view's id. Its confirm callback
    // reloads readConfig so the labels, visibility and pickup reconnect check reflect the saved
    // value.
    new PickMultiPopupWindow(ThresholdActivity.this, v.getId()).showWindow(new PickMultiPopupWindow.OnConfirmChangeListener() {
      @Override
      public void onComplete() {
        readConfig();
      }
    }, null);
  }

  @OnClick(value = {R.id.setting_temperature})
  public void onClickSettingTemperature() {
    // Reads the state after the click has toggled it.
    boolean isChecked = switchSettingTemperature.isChecked();
    settingTemperature(isChecked);
  }

  /**
   * Shows or hides the four temperature-related rows together.
   */
  private void setTemperatureThreshold(boolean isChecked) {
    if (isChecked) {
      temperatureThreshold.setVisibility(View.VISIBLE);
      findViewById(R.id.tv_temp_threshold).setVisibility(View.VISIBLE);
      findViewById(R.id.view_door_open_condition).setVisibility(View.VISIBLE);
      findViewById(R.id.door_open_condition).setVisibility(View.VISIBLE);
    } else {
      temperatureThreshold.setVisibility(View.GONE);
      findViewById(R.id.tv_temp_threshold).setVisibility(View.GONE);
      findViewById(R.id.view_door_open_condition).setVisibility(View.GONE);
      findViewById(R.id.door_open_condition).setVisibility(View.GONE);
    }
  }

  /**
   * When off, the pickup IP row is disabled and its title uses the subtitle colour.
   */
  private void setPickupSwitch(boolean isChecked) {
    if (isChecked) {
      pickIp.setEnabled(true);
      tvSettingPickup.setTextColor(getResources().getColor(R.color.main_item_title_name_color));
    } else {
      pickIp.setEnabled(false);
      tvSettingPickup.setTextColor(getResources().getColor(R.color.main_item_subtitle_name_color));
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The temperature switch is not registered with this listener, so it never reaches this switch
    // statement; unknown ids fall to default.
    switch (buttonView.getId()) {
      case R.id.setting_face_silent_recognition:
        checkedChanged(isChecked);
        break;
      case R.id.setting_detect_face:
        detectFaceChanged(isChecked);
        break;
      case R.id.setting_compress_pic:
        compressPicChanged(isChecked);
        break;
      case R.id.setting_led:
        settingLed(isChecked);
        break;
      case R.id.student_recognize:
        setStudentRecognize(isChecked);
        break;
      case R.id.setting_pickup_switch:
        //上下学开关
        settingPickup(isChecked);
        break;
      case R.id.setting_screen_saver_switch:
        //屏保开关
        saveScreenSaverSwitch(isChecked);
        break;
      case R.id.setting_face_engine:
        //日志配置：人脸引擎
        SpUtils.put("face_engine", isChecked);
        break;
      case R.id.setting_connect:
        //日志配置：连接
        SpUtils.put("connect_server", isChecked);
        break;
      case R.id.setting_face_sign:
        //日志配置：人脸相关签到
        SpUtils.put("face_sign", isChecked);
        break;
      case R.id.setting_open_door:
        //日志配置：开关门
        SpUtils.put("open_door", isChecked);
        break;
      case R.id.setting_sync_data:
        //日志配置：同步数据相关
        SpUtils.put("sync_data", isChecked);
        break;
      case R.id.setting_substitute:
        //日志配置：代签
        SpUtils.put("action_substitute_data", isChecked);
        break;
      case R.id.setting_config:
        //日志配置：查询学校配置
        SpUtils.put("query_school_config", isChecked);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters so that no further events reach the destroyed activity.
    EventBus.getDefault().unregister(this);
  }
}
