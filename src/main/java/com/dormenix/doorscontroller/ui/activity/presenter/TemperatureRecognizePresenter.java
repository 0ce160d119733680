/*
 * Turns face-recognition callbacks from a TemperatureSurfaceView into records, feedback and door
 * control, and uses infrared broadcasts to drive an idle countdown. On a match it resolves the
 * person as a teacher or as a parent of one or more students, then saves and uploads a history
 * record. It then posts a result message to its own Handler and, when the temperature is within
 * the limit, plays a sound or speech and queues door open and close messages. Failures upload a
 * snapshot and post a fail message. init must run first, on a thread with a Looper, because it
 * creates the handler, database, receiver and settings that every later call uses.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.entity.ResultView;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.view.TemperatureView;
import com.dormenix.doorscontroller.ui.widget.TemperatureSurfaceView;
import com.dormenix.doorscontroller.utils.PolyPhone;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.tts.SoundManager;
import com.dormenix.edus.base.tts.TtsUtil;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.util.List;

public class TemperatureRecognizePresenter implements Handler.Callback, TemperatureSurfaceView.RecognizeListener {

    /**
     * Codes for the handler: the two infrared codes close and open the door, and 105 and 106 show
     * a recognition result.
     */
    private static final int SEND_LOW_INFRARED = 0;
    private static final int SEND_HIGH_INFRARED = 1;
    private static final int RECOGNISE_FACE_FAIL = 105;
    private static final int RECOGNIZE_FACE_SUCCESS = 106;

    private Database database;
    private Handler foregroundHandler;
    public Context context;
    private TemperatureView recognizeView;
    private TemperatureSurfaceView surfaceView;

    /**
     * Set by a broadcast value of 1 and cleared by 0, so a repeated value of the same kind is
     * ignored by the receiver.
     */
    private boolean triggered = false;//红外是否已触发
    /**
     * Length of the idle countdown in milliseconds: the "cameratime" setting in minutes times
     * 60000, so 5 gives 300000.
     */
    private int cameraIdleTime;//摄像头释放或恢复的设定的时间
    /**
     * Becomes true when the countdown finishes and blocks a new countdown until the sensor
     * triggers again.
     */
    private boolean cameraRelease;//摄像头释放或恢复

    /**
     * Null whenever no countdown is running; unTriggerInfrared only starts one while it is null.
     */
    private CountDownTimer infraredTimer;
    private InfraredBroadcastReceiver infraredReceiver;

    private boolean openDetectFace;//是否检测人脸
    private boolean needCompress;//是否压缩图片

    /**
     * 0 plays clip 0 on success and stays silent on failure, 1 plays fixed clips, and any other
     * value speaks text through TTS; 3 also prefixes each child's class name.
     */
    private int speckEngine;//语音工具

    //以下4个与学生开门时间段有关
    private String sendTimeStart;
    private String sendTimeEnd;
    private String pickTimeStart;
    private String pickTimeEnd;

    /**
     * "0" always opens for non-teachers, "1" only within the send and pick windows, "2" by the
     * person's own open time, and any other value never opens.
     */
    private String modeOpenDoor;//开门模式
    /**
     * Seconds the door stays open before the close message fires.
     */
    private long openTimeValue;
    private String signInTxt;//签到消息
    private String helloTxt;//问候消息
    private String authenticationNot;//认证不通过

    public TemperatureRecognizePresenter(Context context, TemperatureView recognizeView, TemperatureSurfaceView surfaceView) {
        this.context = context;
        this.recognizeView = recognizeView;
        this.surfaceView = surfaceView;
    }

    /**
     * 初始化
     */
    public boolean init() {
        // All steps share one try block, so an exception skips every later step while init still
        // returns true.
        try {
            LogUtil.i(TemperatureRecognizePresenter.class, "RecognizePresenter init");

            authenticationNot = context.getString(R.string.authentication_not);
            signInTxt = context.getString(R.string.sign_in);
            helloTxt = context.getString(R.string.hello);

            // Handler(Callback) binds to the Looper of the calling thread, so all result and door
            // messages run on that thread through handleMessage.
            foregroundHandler = new Handler(this);
            //数据库
            database = DatabaseImpl.getInstance();
            //识别
            surfaceView.setOnRecognizeListener(this);
            //存储配置
            cameraIdleTime = (int) SpUtils.getKey("cameratime") * 1000 * 60;
            // Created here but only listens after registerReceiver is called.
            infraredReceiver = new InfraredBroadcastReceiver();

            String openTime = (String) SpUtils.getKey("opentime");
            // A non-numeric "opentime" throws here and skips the remaining setup below.
            openTimeValue = Long.parseLong(openTime);

            openDetectFace = (boolean) SpUtils.getKey("openDetectFace");

            refreshSchoolConfig();

            UploadDataUtils.getInstance().uploadPadConfig();//上传屏幕配置及版本信息
            UploadDataUtils.getInstance().uploadVersionMessage();

            boolean settingLed = (boolean) SpUtils.getKey("setting_led");
            if (settingLed) {
                //打开小灯
                DeviceUtil.getInstance().openLed();
            }
        } catch (Exception e) {
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(TemperatureRecognizePresenter.class, "识别初始化失败：\n" + " exception:" + exception + "\n errorReason:" + errorReason);
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Re-reads the speech engine, the time windows and the open mode; the new values apply from
     * the next recognition.
     */
    public void refreshSchoolConfig() {
        //语音引擎
        speckEngine = (int) SpUtils.getKey("openSpeckEngine");
        //开门时间段
        sendTimeStart = (String) SpUtils.getKey("sendTimeStart");
        sendTimeEnd = (String) SpUtils.getKey("sendTimeEnd");
        pickTimeStart = (String) SpUtils.getKey("pickTimeStart");
        pickTimeEnd = (String) SpUtils.getKey("pickTimeEnd");
        //开门模式
        modeOpenDoor = (String) SpUtils.getKey("mode_open_door");
    }

    /**
     * needCompress is set only here, so failure snapshots stay uncompressed until this has run
     * once.
     */
    public void refreshPadConfig() {
        openDetectFace = (boolean) SpUtils.getKey("openDetectFace");
        needCompress = (boolean) SpUtils.getKey("openCompressPic");
        surfaceView.readConfigValue();
    }

    /**
     * Only the idle countdown is cancelled; door messages already queued on the handler still run.
     */
    public void release() {
        LogUtil.i(TemperatureRecognizePresenter.class, "RecognizePresenter release");
        if (infraredTimer != null) infraredTimer.cancel();
    }

    @Override
    public void openCameraError() {
        recognizeView.openCameraError();
    }

    @Override
    public void recognizeNoFace() {
        //白灯
        DeviceUtil.getInstance().openWhiteColorLed();
        recognizeView.recognizeNoFace();
    }

    @Override
    public void recognizeHasFace() {
        //白灯
        DeviceUtil.getInstance().openWhiteColorLed();
        recognizeView.recognizeHasFace();
    }


    /**
     * Saves the picture, resolves the person, saves the record, posts the result and then, if the
     * temperature allows, gives feedback and opens the door.
     */
    @Override
    public void recognizeSuccess(Camera camera, byte[] data, String imageToken, float simi, Rect faceRect, float temperature) {
        try {
            long captureTime = System.currentTimeMillis();

            String takePath;
            // With face detection on, the saved picture is cropped to faceRect; otherwise the
            // whole preview frame is saved.
            if (openDetectFace) {
                takePath = Util.getCameraPreviewPic(camera, data, captureTime, faceRect, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);
            } else {
                takePath = Util.getCameraPreviewPic(camera, data, captureTime, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);
            }

            // An unknown token ends the call here: no record, no message, no sound and no door.
            Person person = database.queryPersonByImageToken(imageToken);
            if (person != null) {
                StringBuilder finalName = new StringBuilder();
                StringBuilder speckName = new StringBuilder();
                String finalPersonId;
                String libPath;
                String personName;
                String roleTypeId;
                String imageUrl;

                String personId = person.getPersonId();
                imageUrl = person.getImageUrl();
                libPath = person.getImagePath();
                roleTypeId = person.getRoleTypeId();
                // Lookup order is a teacher by this id, then a teacher by parent id, then the
                // students of this parent.
                Teacher teacher = database.queryTeacherByTeacherId(personId);
                if (teacher != null) {
                    //老师
                    roleTypeId = "1";
                    finalPersonId = teacher.getTeacherId();
                    personName = teacher.getTeacherName();
                    finalName.append(personName);
                    speckName.append(PolyPhone.getPoly(personName));
                    saveRecognizeRecord(finalName.toString(), finalPersonId, roleTypeId, imageUrl, libPath, takePath, imageToken, simi, temperature);
                } else {
                    //按家长编号查老师
                    Teacher parentTeacher = database.queryTeacherByParentId(personId);
                    if (parentTeacher != null) {
                        roleTypeId = "1";
                        finalPersonId = parentTeacher.getTeacherId();
                        personName = parentTeacher.getTeacherName();
                        finalName.append(personName);
                        speckName.append(PolyPhone.getPoly(personName));
                        saveRecognizeRecord(finalName.toString(), finalPersonId, roleTypeId, imageUrl, libPath, takePath, imageToken, simi, temperature);
                    } else {
                        //确定家长看自己的学生姓名
                        List<StudentParent> parents = database.queryParentByPersonId(personId);

                        // Two children named A and B give the display name "A,B", while the spoken
                        // name joins each converted name and its relation without separators. With
                        // no children the name stays empty, but the record is still saved.
                        if (parents != null && parents.size() > 0) {
                            for (int i = 0; i < parents.size(); i++) {
                                StudentParent parent = parents.get(i);

                                personName = parent.getStudentName();
                                String parentRelation = parent.getSpeakRelation();
                                String className = parent.getClassName();

                                if (i == 0) {
                                    finalName.append(personName);
                                } else {
                                    finalName.append(",").append(personName);
                                    //多个小孩时：姓名以逗号分隔
                                }

                                if (speckEngine == 3) {
                                    speckName.append(className);
                                }
                                speckName.append(PolyPhone.getPoly(personName)).append(parentRelation);
                            }
                        }

                        // Parents are recorded under their own id and the role from their Person
                        // row.
                        finalPersonId = personId;
                        saveRecognizeRecord(finalName.toString(), finalPersonId, roleTypeId, imageUrl, libPath, takePath, imageToken, simi, temperature);
                    }
                }

                String speckSuccessTxt;// 语音播报内容
                String resultTxt;// 界面显示内容
                // The display text is the same for both roles; only the spoken suffix differs.
                if ("1".equals(roleTypeId)) {
                    //老师
                    resultTxt = finalName.toString();
                    speckSuccessTxt = speckName + signInTxt;
                } else {
                    resultTxt = finalName.toString();
                    speckSuccessTxt = speckName + helloTxt;
                }

                ResultView resultView = new ResultView(resultTxt, roleTypeId, imageToken, simi, true, libPath, takePath, temperature);
                // This drops pending result messages on this handler, keeping any door open or close
                // queued by an earlier controlDoor. It happens before the result is shown, so only
                // the newest result reaches the view.
                foregroundHandler.removeMessages(RECOGNIZE_FACE_SUCCESS);
                foregroundHandler.removeMessages(RECOGNISE_FACE_FAIL);
                foregroundHandler.obtainMessage(RECOGNIZE_FACE_SUCCESS, resultView).sendToTarget();

                //体温未超过异常值时 自动打开门禁
                if (temperature <= Constants.ERROR_TEMPERATURE) {
                    // Reached only when the temperature is at most Constants.ERROR_TEMPERATURE;
                    // above it the record and the green result are kept but there is no sound and
                    // no door.
                    if (speckEngine == 0) {
                        SoundManager.getInstance().play(0);
                    } else if (speckEngine == 1) {
                        // Clip 13 is used for teachers and 10 for others, and the TTS calls below
                        // pass the same numbers.
                        if (TextUtils.equals(roleTypeId, "1")) {
                            //老师
                            SoundManager.getInstance().play(13);
                        } else {
                            SoundManager.getInstance().play(10);
                        }
                    } else {
                        if ("1".equals(roleTypeId)) {
                            //老师
                            TtsUtil.getInstance().speak(speckSuccessTxt, 13);
                        } else {
                            TtsUtil.getInstance().speak(speckSuccessTxt, 10);
                        }
                    }
                    // Teachers open directly; everyone else goes through modeControlDoor with the
                    // person id.
                    if (TextUtils.equals(roleTypeId, "1")) {
                        LogUtil.d(TemperatureRecognizePresenter.class, "teacher controlDoor");
                        controlDoor();
                    } else {
                        //家长开门----根据开门模式
                        modeControlDoor(personId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(TemperatureRecognizePresenter.class, "识别成功异常：\n" + " exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * Clears queued results, uploads a snapshot for a known token with temperature 0, posts the
     * fail message and gives failure feedback.
     */
    @Override
    public void recognizeFail(Camera camera, byte[] data, String imageToken, float simi, Rect faceRect) {
        try {
            // This clears queued result messages, keeping any pending door open or close, before
            // the failure is shown.
            foregroundHandler.removeMessages(RECOGNIZE_FACE_SUCCESS);
            foregroundHandler.removeMessages(RECOGNISE_FACE_FAIL);
            String failBase64;
            if (openDetectFace) {
                failBase64 = Util.getBase64FromPreview(camera, data, faceRect, Constants.SAVE_IMAGE_ORIENTATION, needCompress);
            } else {
                failBase64 = Util.getBase64FromPreview(camera, data, Constants.SAVE_IMAGE_ORIENTATION, needCompress);
            }

            // For an unknown token nothing is uploaded, but the red fail message and sound still
            // follow.
            Person person = database.queryPersonByImageToken(imageToken);
            if (person != null) {
                String personId = person.getPersonId();
                String roleTypeId = person.getRoleTypeId();
                String imageUrl = person.getImageUrl();

                UploadDataUtils.getInstance().uploadFailRecord(personId, roleTypeId, imageUrl, simi, failBase64, person.getPersonName(), 0.0F);
            }

            foregroundHandler.obtainMessage(RECOGNISE_FACE_FAIL).sendToTarget();

            if (speckEngine != 0) {
                if (speckEngine == 1) {
                    SoundManager.getInstance().play(12);
                } else {
                    TtsUtil.getInstance().speak(authenticationNot, 12);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(TemperatureRecognizePresenter.class, "识别失败异常：\n" + " exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    @Override
    public void liveFail(Camera camera, byte[] data, float score, Rect faceRect) {
        try {
            // Always the full frame and never compressed, whatever the face-detection and
            // compression settings are.
            String failBase64 = Util.getBase64FromPreview(camera, data, Constants.SAVE_IMAGE_ORIENTATION, false);
            UploadDataUtils.getInstance().uploadLiveFail(score, failBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void speak(String speckTxt) {
        // Passes -1 where other calls pass a clip number.
        TtsUtil.getInstance().speak(speckTxt, -1);
    }

    /**
     * Returns false, so after this switch the Handler also calls its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case RECOGNISE_FACE_FAIL:
                DeviceUtil.getInstance().openRedColorLed();
                if (recognizeView != null) recognizeView.recognizeFail();
                break;
            case SEND_LOW_INFRARED:
                // A close is skipped while another open or close is still queued, so a newer
                // recognition extends the open time. With 5 s, recognitions at 0 s and 3 s leave
                // the close at 5 s skipped and the one at 8 s closing the door.
                if (!foregroundHandler.hasMessages(SEND_LOW_INFRARED) && !foregroundHandler.hasMessages(SEND_HIGH_INFRARED)) {
                    DeviceUtil.getInstance().closeDoor();
                }
                break;
            case SEND_HIGH_INFRARED:
                // Several queued opens fire openDoor only once, on the last of them.
                if (!foregroundHandler.hasMessages(SEND_HIGH_INFRARED)) {
                    DeviceUtil.getInstance().openDoor();
                }
                break;
            case RECOGNIZE_FACE_SUCCESS:
                //绿灯
                DeviceUtil.getInstance().openGreenColorLed();
                // The object is the ResultView posted by recognizeSuccess; only its name and
                // temperature are shown.
                ResultView resultView = (ResultView) msg.obj;
                String cameraRecognizeResult = resultView.getName();
                if (recognizeView != null)
                    recognizeView.recognizeSuccess(cameraRecognizeResult, resultView.getTemperature());
                break;
        }
        return false;
    }
    /*************************************************广播**************************************************/

    /**
     * 注册广播
     */
    public void registerReceiver() {
        try {
            LogUtil.d(TemperatureRecognizePresenter.class, "注册广播");
            IntentFilter intentFilter = new IntentFilter();
            // The same action string is checked again in onReceive.
            intentFilter.addAction("InfraredService");
            context.registerReceiver(infraredReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(TemperatureRecognizePresenter.class, "注册广播异常：\n" + " exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    /**
     * 注销广播
     */
    public void unregisterReceiver() {
        try {
            LogUtil.d(TemperatureRecognizePresenter.class, "注销广播");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so a second call is logged instead of crashing.
            if (infraredReceiver != null) context.unregisterReceiver(infraredReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(TemperatureRecognizePresenter.class, "注销广播异常：\n" + " exception:" + exception + "\n errorReason:" + errorReason);
        }
    }

    private class InfraredBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "InfraredService")) {
                // A missing extra gives 8, which matches neither case and is ignored. Because
                // triggered starts false, a 0 received first starts no countdown; one begins only
                // after a 1 and then a 0.
                int infraredValue = intent.getIntExtra("Infrared", 8);

                switch (infraredValue) {
                    case 0:
                        if (triggered) {
                            unTriggerInfrared();
                        }
                        break;
                    case 1:
                        if (!triggered) {
                            triggerInfrared();
                        }
                        break;
                }
            }
        }
    }

    /**
     * 保存、上传记录
     */
    private void saveRecognizeRecord(String personName, String personId, String roleTypeId, String imageUrl, String libPath,
                                     String takePath, String imageToken, float simi, float temperature) {
        //保存记录
        History historyItem = new History();
        // The record is stored locally with isUpdate 0 before uploadHistory is called with the
        // same object.
        historyItem.setDeviceId(Constants.CLIENT_ID);
        historyItem.setName(personName);
        historyItem.setPersonId(personId);
        historyItem.setRoleTypeId(roleTypeId);
        historyItem.setImageUrl(imageUrl);
        historyItem.setLibPath(libPath);
        historyItem.setTakePath(takePath);
        historyItem.setImageToken(imageToken);
        String curDate = DateUtils.getCurrentNetworkTime();
        // The network time string is converted into the stamp used for both timestamp and
        // uploadId.
        long recordTimestamp = DateUtils.dateToStamp(curDate);
        historyItem.setTime(curDate);
        historyItem.setTimestamp(recordTimestamp + "");
        historyItem.setSimilarity(String.valueOf(simi));
        historyItem.setIsUpdate(0);
        // Plain string concatenation: a client id of "ID" and a stamp of 1234 give "ID1234".
        historyItem.setUploadId(Constants.CLIENT_ID + recordTimestamp);
        historyItem.setTemperature(temperature);
        database.insertHistory(historyItem);

        //上传通行记录
        UploadDataUtils.getInstance().uploadHistory(historyItem);
    }

    private void modeControlDoor(String studentId) {
        String finalModeOpenDoor;
        // Any mode other than "0", "1" or "2" becomes "none", which matches no case below, so the
        // door stays closed.
        switch (modeOpenDoor) {
            case "0":
                finalModeOpenDoor = "0";
                break;
            case "1":
                finalModeOpenDoor = "1";
                break;
            case "2":
                finalModeOpenDoor = "2";
                break;
            default:
                finalModeOpenDoor = "none";
        }

        switch (finalModeOpenDoor) {
            case "0":
                controlDoor();
                LogUtil.d(TemperatureRecognizePresenter.class, "Default controlDoor");
                break;
            case "1":
                // Opens only when DateUtils places the current time within the send or pick
                // window.
                boolean isOpenDoor = DateUtils.isSendAndPickTime(sendTimeStart, sendTimeEnd, pickTimeStart, pickTimeEnd);
                if (isOpenDoor) {
                    LogUtil.d(TemperatureRecognizePresenter.class, "SendTime controlDoor");
                    controlDoor();
                } else {
                    LogUtil.d(TemperatureRecognizePresenter.class, "not SendTime");
                }
                break;
            case "2":
                // A person with no stored open time opens unconditionally; one with a value opens
                // only while now falls inside it.
                String openTime = database.queryOpenTimeByPersonId(studentId);
                if (!TextUtils.isEmpty(openTime)) {
                    //判断当前是否在openTime内
                    boolean isStudentPass = DateUtils.isNowInModeOpenDoor(openTime);
                    if (isStudentPass) {
                        LogUtil.d(TemperatureRecognizePresenter.class, "openTime:" + openTime + "--" + "openDoor");
                        controlDoor();
                    } else {
                        LogUtil.d(TemperatureRecognizePresenter.class, "openTime:" + openTime + "--" + "not in time");
                    }
                } else {
                    LogUtil.d(TemperatureRecognizePresenter.class, "openTime is null");
                    controlDoor();
                }
                break;
        }
    }

    private void controlDoor() {
        // Opens at once and queues the close openTimeValue seconds later: "5" gives 5000 ms.
        // recognizeSuccess and recognizeFail clear only result messages, so these still run.
        foregroundHandler.sendEmptyMessage(SEND_HIGH_INFRARED);
        foregroundHandler.sendEmptyMessageDelayed(SEND_LOW_INFRARED, openTimeValue * 1000);
    }

    /*********************************************inner**********************************/

    /**
     * 红外未触发 创建倒计时 以进入屏保
     */
    private void unTriggerInfrared() {
        // No new countdown starts while one is running or after one has finished, until
        // triggerInfrared clears cameraRelease.
        triggered = false;
        if (infraredTimer == null && !cameraRelease) {
            infraredTimer = new InfraredCountDownTimer(cameraIdleTime, 1000);
            infraredTimer.start();
        }
    }

    /**
     * 红外触发 恢复界面显示及摄像头识别
     */
    private void triggerInfrared() {
        // Clears cameraRelease so the next idle period can start a new countdown, restores the LED
        // if it is enabled, and stops any running countdown.
        triggered = true;
        cameraRelease = false;
        //恢复小灯
        boolean settingLed = (boolean) SpUtils.getKey("setting_led");
        if (settingLed) DeviceUtil.getInstance().openLed();
        //释放倒计时
        finishTimer();
        recognizeView.reBackRecognize();
    }

    private void finishTimer() {
        if (infraredTimer != null) {
            infraredTimer.cancel();
            // Nulling it lets unTriggerInfrared create a new countdown next time.
            infraredTimer = null;
        }
    }

    /**
     * 无人识别一段时间后关灯并进入屏保
     */
    private class InfraredCountDownTimer extends CountDownTimer {

        /**
         * Counts down from cameraIdleTime with one tick per second.
         */
        InfraredCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is cameraIdleTime minus time remaining, compared with "enterScreen"
            // seconds, which is read again on every tick. With 300000 ms and 30 s, the tick at
            // 270000 ms remaining first switches to the screen saver, and every later tick repeats
            // it.
            if (cameraIdleTime - millisUntilFinished >= 1000 * (int) SpUtils.getKey("enterScreen")) {
                DeviceUtil.getInstance().closeLed();//关灯
                recognizeView.backToScreenSaver();
            }
        }

        @Override
        public void onFinish() {
            LogUtil.d(TemperatureRecognizePresenter.class, "Infrared Timer Finish");
            DeviceUtil.getInstance().closeLed();//关灯
            finishTimer();

            if (recognizeView != null) {
                recognizeView.backToScreenSaver();
                recognizeView.noGpioResponse();
            }
            cameraRelease = true;
        }
    }
}
