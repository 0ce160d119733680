/*
 * Turns face and card recognition events from the camera surface into local history rows, server
 * uploads, spoken prompts, view updates and door-relay pulses. Each recognition callback and
 * recognizeCard follows the same path. It looks the person up in the Database and settles a role:
 * student "3", teacher "1", parent, or teacher-who-is-also-a-parent. It then builds display and
 * speech text, saves History through the save helpers, and posts messages to foregroundHandler,
 * whose handleMessage changes LEDs, calls the view and opens or closes the door. An infrared
 * broadcast receiver and a countdown timer share the triggered, hasFace and cameraRelease flags to
 * switch between recognition and the screen saver. init must run first because it creates the
 * handler, the database reference and the receiver that the other methods use.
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
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.Card;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.StudentParent;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.entity.PickupStudnetInfo;
import com.dormenix.doorscontroller.entity.ResultView;
import com.dormenix.doorscontroller.mqtt.UploadDataUtils;
import com.dormenix.doorscontroller.ui.activity.view.RecognizeView;
import com.dormenix.doorscontroller.ui.widget.RecognizeSurfaceView;
import com.dormenix.doorscontroller.utils.PolyPhone;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.doorscontroller.utils.TelpoTemperatureUtil;
import com.dormenix.edus.base.tts.SoundManager;
import com.dormenix.edus.base.tts.TtsUtil;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RecognizePresenter implements Handler.Callback, RecognizeSurfaceView.RecognizeListener {

    /**
     * Used for string resources in the speech text and for registering and unregistering the
     * infrared receiver.
     */
    public Context context;
    private RecognizeView recognizeView;
    private RecognizeSurfaceView surfaceView;
    private Database database;

    /**
     * Number of seconds the door stays open, parsed from the "opentime" setting; controlDoor
     * multiplies it by 1000 to get the close delay.
     */
    private long openTimeValue;
    /**
     * Drop-off window bounds. modeControlDoor passes them to DateUtils; in mode "2" a time inside
     * this window opens the door without checking personal hours.
     */
    private String sendTimeStart, sendTimeEnd;
    /**
     * Pick-up window bounds. They decide whether matched parents get PickupStudnetInfo entries,
     * and they are part of the mode "1" opening rule.
     */
    private String pickTimeStart, pickTimeEnd;
    /**
     * Chooses the branch in modeControlDoor: "0" always opens, "1" follows the drop-off/pick-up
     * windows, "2" follows per-person hours; any other value leaves the door shut.
     */
    private String modeOpenDoor;
    private String authenticationNot;
    private String signInTxt;
    private String helloTxt;
    private String byeTxt;
    /**
     * Speech mode. 0 plays sound clip 0 on success and stays silent on failure. 1 plays fixed
     * clips chosen by role. 3 prefixes class names to the spoken children. 4 fills the JSON
     * template. Every other value speaks the built text through TTS.
     */
    private int speckEngine;
    /**
     * JSON holding "parent", "student" and "teacher" objects. Each object carries
     * "paramsCheckList", "amValue" and "pmValue", and these are read only when speckEngine is 4.
     */
    private String speakTemplate;
    /**
     * When true, saved snapshots and uploaded pictures are cropped to the face rectangle that the
     * recognizer passed in, instead of using the whole preview frame.
     */
    private boolean openDetectFace;
    /**
     * Passed to the base64 conversion of uploaded pictures. It is assigned only in
     * refreshPadConfig, so it stays false until that method has run once.
     */
    private boolean needCompress;

    /**
     * Created in init on the calling thread's looper. Result messages and door pulses all go
     * through it, so their side effects run in order on that thread.
     */
    private Handler foregroundHandler;
    /**
     * Codes 0 and 1 are door close and door open pulses. 105 to 107 are view results;
     * clearResultMessages removes only those three, so queued door pulses survive it.
     */
    private static final int SEND_LOW_INFRARED = 0;
    private static final int SEND_HIGH_INFRARED = 1;
    private static final int RECOGNISE_FACE_FAIL = 105;
    private static final int RECOGNIZE_FACE_SUCCESS = 106;
    private static final int SHOW_TEMPERATURE_INFO = 107;
    private int doorOpenCondition = 0;

    // 红外触发重启摄像头
    private boolean triggered = false;
    /**
     * Non-null only while an idle countdown is running. finishTimer cancels it and sets it back to
     * null, which is the test used to avoid starting a second timer.
     */
    private CountDownTimer infraredTimer;
    private InfraredBroadcastReceiver infraredReceiver;
    /**
     * Idle time in milliseconds before the screen saver appears, taken from the "cameratime"
     * setting in seconds. For example, 30 becomes 30000.
     */
    private int cameraIdleTime;
    /**
     * Set by the timer's onFinish. While it is true no new idle timer starts, until
     * triggerInfrared or an infrared type-2 event clears it.
     */
    private boolean cameraRelease;
    /**
     * Tracks infrared face-present (type 2) and face-gone (type 3) events, so that each event acts
     * only on a change of state.
     */
    private boolean hasFace = false;
    private boolean mReceiverTag = false;   // 广播接受者标识

    /**
     * Only stores the collaborators. Nothing is usable until init has created the handler and
     * receiver and loaded the settings.
     */
    public RecognizePresenter(Context context, RecognizeView recognizeView, RecognizeSurfaceView surfaceView) {
        this.context = context;
        this.recognizeView = recognizeView;
        this.surfaceView = surfaceView;
    }

    /**
     * Loads the prompt strings and settings, wires this presenter to the surface, uploads the pad
     * config and version, sets the LED and starts the temperature sensor. An exception is logged
     * and the remaining steps are skipped, but the method still returns true.
     */
    public boolean init() {
        try {
            LogUtil.i(RecognizePresenter.class, "RecognizePresenter init");
            authenticationNot = context.getString(R.string.authentication_not);
            signInTxt = context.getString(R.string.sign_in);
            helloTxt = context.getString(R.string.hello);
            byeTxt = context.getString(R.string.bye);

            // Handler(this) routes every message posted below into handleMessage on the looper of
            // the thread that called init.
            foregroundHandler = new Handler(this);
            database = DatabaseImpl.getInstance();
            surfaceView.setOnRecognizeListener(this);

            cameraIdleTime = ((int) SpUtils.getKey("cameratime")) * 1000;
            infraredReceiver = new InfraredBroadcastReceiver();
            String openTime = (String) SpUtils.getKey("opentime");
            // A non-numeric "opentime" throws here. The catch then skips the settings, LED and
            // sensor setup that follow.
            openTimeValue = Long.parseLong(openTime);

            openDetectFace = (boolean) SpUtils.getKey("openDetectFace");
            // Loads the speech mode, the time windows, the door mode and the voice template.
            // recognizeSuccess and createCustomVoice use speakTemplate without a null check, so it
            // must be loaded before recognition starts.
            refreshSchoolConfig();
            UploadDataUtils.getInstance().uploadPadConfig();
            UploadDataUtils.getInstance().uploadVersionMessage();

            if ((boolean) SpUtils.getKey("setting_led")) {
                DeviceUtil.getInstance().openLed();
            } else {
                DeviceUtil.getInstance().closeLed();
            }

            TelpoTemperatureUtil.getInstance().init(context);
        } catch (Exception e) {
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "识别初始化失败：\n exception:" + exception + "\n errorReason:" +errorReason);
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Re-reads the school-level settings into the fields. Call it after those settings change;
     * recognition paths read the fields, not the store, for these values.
     */
    public void refreshSchoolConfig() {
        speckEngine = (int) SpUtils.getKey("openSpeckEngineNew");
        sendTimeStart = (String) SpUtils.getKey("sendTimeStart");
        sendTimeEnd = (String) SpUtils.getKey("sendTimeEnd");
        pickTimeStart = (String) SpUtils.getKey("pickTimeStart");
        pickTimeEnd = (String) SpUtils.getKey("pickTimeEnd");

        modeOpenDoor = (String) SpUtils.getKey("mode_open_door");
        speakTemplate = (String) SpUtils.getKey("voice_templagte");
    }

    /**
     * Re-reads the face-crop and compression flags and asks the surface view to reload its own
     * configuration.
     */
    public void refreshPadConfig() {
        openDetectFace = (boolean) SpUtils.getKey("openDetectFace");
        needCompress = (boolean) SpUtils.getKey("openCompressPic");
        surfaceView.readConfigValue();
    }

    /**
     * Only cancels the idle timer. The receiver, the surface and any queued door pulses stay
     * active.
     */
    public void release() {
        LogUtil.i(RecognizePresenter.class, "RecognizePresenter release");
        finishTimer();
    }

    /**
     * Full teardown: unregister the receiver, cancel the timer, release the surface, then drop
     * every queued handler message, including any pending door-close pulse. Fields are set to null
     * afterwards, so the presenter cannot be reused without building a new one.
     */
    public void releaseAll() {
        LogUtil.i(RecognizePresenter.class, "RecognizePresenter releaseAll");
        unregisterReceiver();
        release();

        if (surfaceView != null) {
            surfaceView.releaseAll();
            surfaceView = null;
        }

        if (foregroundHandler != null) {
            foregroundHandler.removeCallbacksAndMessages(null);
            foregroundHandler = null;
        }

        database = null;
        finishTimer();
        TelpoTemperatureUtil.getInstance().release();
    }

    @Override
    public void openCameraError() {
        // Passes the surface's camera-open failure straight to the view.
        recognizeView.openCameraError();
    }

    // 未识别到人脸，开启白色补光灯
    @Override
    public void recognizeNoFace() {
        // Both face-present and no-face callbacks switch the white fill light on before notifying
        // the view, so the light does not depend on the result.
        DeviceUtil.getInstance().openWhiteColorLed();

        recognizeView.recognizeNoFace();
    }

    // 识别到人脸，开启白色补光灯
    @Override
    public void recognizeHasFace() {
        DeviceUtil.getInstance().openWhiteColorLed();

        recognizeView.recognizeHasFace();
    }

    /**
     * Handles a card swipe. A card that exists and has status 0 goes through the temperature gate
     * and then the success path. An unknown card or any other status goes to recognizeCardFail,
     * which applies the temperature gate itself. The temperature is read once and passed along.
     */
    public void recognizeCard(String cardNumber) {
        // 打开白色补光
        DeviceUtil.getInstance().openWhiteColorLed();

        Card card = database.queryCardByCardNumber(cardNumber);
        float temperature = TelpoTemperatureUtil.getInstance().getTemperature();

        // Example: status 0 leads to recognizeCardSuccess. A status of 1 or a missing row leads to
        // recognizeCardFail with the raw card number.
        if (card != null && card.getCardStatus() == 0) {
            boolean isError = checkTemperature(temperature);
            if (isError) return;

            recognizeCardSuccess(card, temperature);
        } else {
            recognizeCardFail(cardNumber, temperature);
        }
    }

    /**
     * Resolves the card holder in this order: student by card, teacher by phone, then parent rows
     * by card. It saves history, builds the display and speech text, speaks it, posts the success
     * result, then decides whether to pulse the door. Any exception is logged and stops the
     * remaining steps.
     */
    public void recognizeCardSuccess(Card card, float temperature) {
        byte[] data = surfaceView.getImgData();
        Camera camera = surfaceView.getCamera();

        try {
            long crtTime = System.currentTimeMillis();
            // The snapshot is written before the person lookup, so a card with no Person row still
            // leaves an image file but nothing else.
            String personImagePath = Util.getCameraPreviewPic(camera, data, crtTime, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);

            String cardNumber = card.getCardNumber();
            int cardStatus = card.getCardStatus();

            Person person = database.queryPersonByCardNumber(cardNumber);
            if (person == null) return;

            final StringBuilder name = new StringBuilder();
            final StringBuilder speakName = new StringBuilder();

            String personId = person.getPersonId();
            String personName = person.getPersonName();
            String personImageUrl = person.getImageUrl();
            String libPath = person.getImagePath();
            String roleType = person.getRoleTypeId();
            String imageToken = person.getImageToken();

            String phoneNumber;
            // A null phone becomes "", so the teacher lookup below always receives a non-null
            // argument.
            if (person.getPhoneNumber() == null) {
                phoneNumber = "";
            } else {
                phoneNumber = person.getPhoneNumber();
            }
            Student student = database.queryStudentByCardNumber(cardNumber);
            boolean sTeacherAndParents = false;
            if (student != null) {
                // A student match overrides the role stored on the Person and forces the student
                // speech branch below.
                roleType = "3";
                String studentId = student.getStudentId();
                String studentName = student.getStudentName();
                name.append(studentName);
                speakName.append(PolyPhone.getPoly(studentName));

                saveRecognizeCardRecord(name.toString(), studentId, roleType, personImageUrl, libPath,
                        personImagePath, imageToken, cardNumber, cardStatus, temperature, true);
            } else {
                Teacher teacher = database.queryTeacherByPhoneNumber(phoneNumber);
                if (teacher == null) {
                    // For a parent, name lists the children separated by commas, while speakName
                    // joins each child and relation with no separator. Example with children A and
                    // B: name "A,B", speakName "A"+relation+"B"+relation. The role stays as stored
                    // on the Person.
                    List<StudentParent> parentList = database.queryParentByCardNumber(cardNumber);
                    if (parentList != null && parentList.size() > 0) {
                        for (int i = 0; i < parentList.size(); i++) {
                            StudentParent parent = parentList.get(i);
                            String studentName = parent.getStudentName();
                            String relation = parent.getSpeakRelation();
                            String clazzName = parent.getClassName();

                            if (i == 0) {
                                name.append(studentName);
                            } else {
                                name.append(",");
                                name.append(studentName);
                            }

                            // Mode 3 puts each child's class name in front of that child's spoken
                            // name.
                            if (speckEngine == 3) {
                                speakName.append(clazzName);
                            }
                            speakName.append(PolyPhone.getPoly(studentName));
                            speakName.append(relation);
                        }
                        // One history row for the parent, however many children matched. If no
                        // parent rows exist, name stays empty and the method returns below without
                        // speaking or opening the door.
                        saveRecognizeCardRecord(personName, personId, roleType, personImageUrl, libPath,
                                personImagePath, imageToken, cardNumber, cardStatus, temperature, true);
                    }
                } else {
                    roleType = "1";
                    String teacherId = teacher.getTeacherId();
                    String teacherName = teacher.getTeacherName();
                    name.append(teacherName);
                    speakName.append(PolyPhone.getPoly(teacherName));

                    // A teacher whose phone also appears in parent rows is marked as a
                    // teacher-parent. This both adds a second history row and lets the door open
                    // without the mode check.
                    List<StudentParent> parentList = database.queryParentByPhoneNumber(phoneNumber);
                    if (parentList != null && parentList.size() > 0) {
                        sTeacherAndParents = true;
                    }
                    saveRecognizeCardRecord(name.toString(), teacherId, roleType, personImageUrl, libPath,
                            personImagePath, imageToken, cardNumber, cardStatus, temperature, true);
                    // 老师同时是家长时，追加学生信息并以家长身份再保存一条记录
                    if (sTeacherAndParents) {
                        roleType = "2";
                        for (int i = 0; i < parentList.size(); i++) {
                            StudentParent parent = parentList.get(i);
                            String studentName = parent.getStudentName();
                            String relation = parent.getSpeakRelation();
                            String clazzName = parent.getClassName();
                            // personName is overwritten by each parent row, so the second record
                            // takes the name from the last row in the list.
                            personName = parent.getPersonName();

                            // name already holds the teacher name unless that name was empty.
                            // Example: teacher "T" with children A and B gives
                            // "T\nA"+relation+",B"+relation.
                            if (TextUtils.isEmpty(name)) {
                                name.append(studentName);
                            } else {
                                if (i == 0) {
                                    name.append("\n");
                                    name.append(studentName);
                                    name.append(relation);
                                } else {
                                    name.append(",");
                                    name.append(studentName);
                                    name.append(relation);
                                }
                            }
                            if (speckEngine == 3) {
                                speakName.append(clazzName);
                            }
                            speakName.append(PolyPhone.getPoly(studentName));
                            speakName.append(relation);
                        }
                        // The parent-role copy is saved with allowUpload false, so it is stored
                        // with isUpdate 1 and not uploaded immediately.
                        saveRecognizeCardRecord(personName, personId, roleType, personImageUrl, libPath,
                                personImagePath, imageToken, cardNumber, cardStatus, temperature, false);
                    }
                }
            }

            // Empty when no student, teacher or parent rows matched. The card then gets no speech,
            // no result and no door pulse, only the snapshot.
            if (TextUtils.isEmpty(name)) {
                return;
            }

            String showNameTxt, speakNameTxt;
            // Role "1" adds the sign-in word. A teacher-parent has roleType "2" by now, so it
            // takes the hello/bye branch instead.
            if ("1".equals(roleType)) {
                showNameTxt = name.toString();
                speakNameTxt = speakName + signInTxt;
            } else if ("3".equals(roleType)) {
                showNameTxt = name.toString();

                String voiceSuffix = (String) SpUtils.getKey("voice_suffix");
                Log.d("voicesuffix", voiceSuffix);

                // A return value of 0 selects the welcome string; any other value selects the
                // goodbye string with the "voice_suffix" setting.
                if (DateUtils.getAmOrPm() == 0) {
                    speakNameTxt = context.getString(R.string.welcome_student, speakName.toString());
                } else {
                    speakNameTxt = context.getString(R.string.bye_student, speakName.toString(), voiceSuffix);
                }
            } else {
                showNameTxt = name.toString();
                if (DateUtils.getAmOrPm() == 0) {
                    speakNameTxt = speakName + helloTxt;
                } else {
                    speakNameTxt = speakName + byeTxt;
                }
            }

            // A temperature of 0 or below means there is no reading, so nothing is appended.
            // Readings above Constants.ERROR_TEMPERATURE are announced as abnormal, all others as
            // normal.
            if (temperature > 0) {
                if (temperature > Constants.ERROR_TEMPERATURE) {
                    speakNameTxt = speakNameTxt + "," + "体温" + temperature + "异常";
                } else {
                    speakNameTxt = speakNameTxt + "," + "体温" + temperature + "正常";
                }
            }

            Log.d("voice", "准备开始语音播报");
            // Mode 1 plays clip 13 for teachers and clip 10 for everyone else.
            if (speckEngine == 0) {
                SoundManager.getInstance().play(0);
            } else if (speckEngine == 1) {
                if (TextUtils.equals(roleType, "1")) {
                    SoundManager.getInstance().play(13);
                } else {
                    SoundManager.getInstance().play(10);
                }
            } else if (speckEngine == 4) {
                // Mode 4 on the card path rebuilds the template text from the Person's id and
                // phone instead of using speakName. An empty string comes back if template reading
                // throws.
                String finalSpeakTemplate = createCustomVoice(person);
                Log.d("voice", finalSpeakTemplate);

                TtsUtil.getInstance().speak(finalSpeakTemplate, 10);
            } else {
                if ("1".equals(roleType)) {
                    TtsUtil.getInstance().speak(speakNameTxt, 13);
                } else {
                    TtsUtil.getInstance().speak(speakNameTxt, 10);
                }
            }

            // A card has no similarity score, so the confidence is 0f. The view receives the bare
            // speakName, without greeting or temperature.
            ResultView resultView = new ResultView(showNameTxt, roleType, imageToken, 0f, true, libPath, personImagePath, temperature);
            resultView.setName(showNameTxt);

            resultView.setSpeachText(speakName.toString());
            // This clears queued result and prompt messages, so only the newest result reaches the
            // view. Pending door opens and closes stay queued.
            clearResultMessages();
            foregroundHandler.obtainMessage(RECOGNIZE_FACE_SUCCESS, resultView).sendToTarget();

            // Setting value 2 means only a normal temperature may open the door. The result has
            // already been posted, so the view still shows the person.
            int doorOpenType = (int) SpUtils.getKey("door_open_condition");

            // 体温过高时如果只允许正常体温才能开门,则不能开门
            if (temperature > Constants.ERROR_TEMPERATURE && doorOpenType == 2) {
                LogUtil.d(RecognizePresenter.class, "体温过高，不能开门");
                return;
            }

            // 老师及老师家长直接开门，其余按开门模式判断
            if (TextUtils.equals(roleType, "1") || sTeacherAndParents) {
                controlDoor();
            } else {
                modeControlDoor(personId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "识别成功异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * After the temperature gate, saves a snapshot. If the card number still maps to a Person, it
     * uploads a failure record with the base64 picture and stores a local failure row. The fail
     * message and prompt follow whether or not a Person was found.
     */
    public void recognizeCardFail(String cardNumber, float temperature) {
        boolean isError = checkTemperature(temperature);
        if (isError) return;


        byte[] data = surfaceView.getImgData();
        Camera camera = surfaceView.getCamera();

        try {
            // Stale result messages are removed here, before the snapshot, and the new fail
            // message is posted further down.
            clearResultMessages();
            long crtTime = System.currentTimeMillis();
            String path = Util.getCameraPreviewPic(camera, data, crtTime, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);

            Person person = database.queryPersonByCardNumber(cardNumber);
            if (person != null) {
                String studentId = person.getPersonId();
                String laberId = person.getRoleTypeId();
                String personImageUrl = person.getImageUrl();
                String libPath = person.getImagePath();

                UploadDataUtils.getInstance()
                        .uploadICCardFailRecord(studentId, laberId, personImageUrl, Util.getBase64FromPath(path, needCompress), cardNumber, person.getPersonName(), temperature);

                saveRecognizeCardFail(person.getPersonName(), studentId, laberId, personImageUrl, libPath, path,
                        person.getImageToken(), cardNumber, person.getAccessCardStatus());
            }


            foregroundHandler.obtainMessage(RECOGNISE_FACE_FAIL).sendToTarget();
            // Mode 1 plays clip 12 and mode 0 is silent. Any other mode speaks the
            // not-authenticated text, extended by a reason string for access-card status 1, 2 or 3
            // and by the temperature phrase.
            if (speckEngine == 1) {
                SoundManager.getInstance().play(12);
            } else if (speckEngine != 0) {
                String authenticationStr = authenticationNot;
                if (person != null) {
                    if (person.getAccessCardStatus() == 1) {
                        authenticationStr = authenticationNot + context.getString(R.string.card_result1);
                    } else if (person.getAccessCardStatus() == 2) {
                        authenticationStr = authenticationNot + context.getString(R.string.card_result2);
                    } else if (person.getAccessCardStatus() == 3) {
                        authenticationStr = authenticationNot + context.getString(R.string.card_result5);
                    }
                }
                if (temperature > 0) {
                    if (temperature > Constants.ERROR_TEMPERATURE) {
                        authenticationStr = authenticationStr + "," + "体温" + temperature + "异常";
                    } else {
                        authenticationStr = authenticationStr + "," + "体温" + temperature + "正常";
                    }
                }

                TtsUtil.getInstance().speak(authenticationStr, 12);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "识别失败异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * 检测体温
     */
    private boolean checkTemperature(float temperature) {
        // Blocks recognition only when the temperature setting is on, the model constant is "A8"
        // and the reading is below 35.5. Example: 0 (no reading) or 34.9 prompts the user, posts
        // the prompt to the view and returns true; 36.2 returns false. On other models it never
        // blocks.
        boolean settingTemperate = (boolean) SpUtils.getKey("setting_temperature");

        if (settingTemperate && Constants.MODEL.equals("A8") && temperature < 35.5f) {
            Log.d("请伸手测温", temperature+"");
            String monitorTemperature = "请伸手测温";
            TtsUtil.getInstance().speak(monitorTemperature, 14);

            clearResultMessages();
            foregroundHandler.obtainMessage(SHOW_TEMPERATURE_INFO, monitorTemperature).sendToTarget();

            return true;
        }
        return false;
    }

    /**
     * 识别成功回调
     * @param camera
     * @param data
     * @param similarRecordId 人脸库中相似图片的《人脸唯一id》
     * @param confidence 置信度
     * @param rec 人脸框坐标
     * @param temperature 体温
     */
    @Override
    public void recognizeSuccess(Camera camera, byte[] data, String similarRecordId, float confidence, Rect rec, float temperature) {
        // Face-match path. After the temperature gate and snapshot, a blacklist match gets a fail
        // prompt and an uploaded record. Otherwise it finds the Person by image token, skips a
        // repeat of the previous phone number, resolves the role (gated by the student and parent
        // switches), builds text and template speech, collects pick-up entries, posts the result
        // and pulses the door.
        try {
            boolean isError = checkTemperature(temperature);
            if (isError) return;

            long crtTime = System.currentTimeMillis();

            String takePath;
            if (openDetectFace) {
                takePath = Util.getCameraPreviewPic(camera, data, crtTime, rec, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);
            } else {
                takePath = Util.getCameraPreviewPic(camera, data, crtTime, Constants.TAKE_PIC, Constants.SAVE_IMAGE_ORIENTATION);
            }

            // 黑名单需要记录整条数据，并且要实时上传到服务器
            BlackPerson blackPerson = database.queryBlackPersonByImageToken(similarRecordId);
            if (blackPerson != null) {
                saveBlacklistRecognizeRecord(blackPerson.getName(), blackPerson.getId(), blackPerson.getFaceUrl(),
                        blackPerson.getImagePath(), takePath, similarRecordId, confidence, temperature);

                playFail(temperature);
                return;
            }

            final StringBuilder name = new StringBuilder();
            final StringBuilder speakName = new StringBuilder();

            String phoneNumber;

            ArrayList<PickupStudnetInfo> pickupStudnetInfoList = new ArrayList<>();
            Person person = database.queryPersonByImageToken(similarRecordId);
            // An image token with no Person row ends silently, after the snapshot has been
            // written.
            if (person == null) return;

            if (person.getPhoneNumber() == null) {
                phoneNumber = "";
            } else {
                phoneNumber = person.getPhoneNumber();
            }
            Log.d("previousPhoneNumber", Constants.previousPhoneNumber+" , ==" + phoneNumber + "==");
            // Consecutive matches of the same non-empty phone number are ignored entirely. The
            // number is kept in a static field and replaced by the next person who gets past this
            // check, even one with an empty or null phone. Example: parent P matched twice in a
            // row returns on the second match until someone else is matched.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(Constants.previousPhoneNumber)) {
                Log.d("previousPhoneNumber存在", Constants.previousPhoneNumber+" , " + phoneNumber);
                return;
            } else {
                Constants.previousPhoneNumber = person.getPhoneNumber();
            }

            StringBuilder createVoice = new StringBuilder();
            String personId = person.getPersonId();
            String personName = person.getPersonName();
            String personImageUrl = person.getImageUrl();
            String libPath = person.getImagePath();
            String roleType = person.getRoleTypeId();
            String templateVoice = "";
            Log.d("mytemplate", speakTemplate);
            JSONObject voiceTemplate = null;
            JSONObject msgParent = null;
            JSONObject msgStudent = null;
            JSONObject msgTeacher = null;
            // The template is parsed once per match. If it has no student, parent or teacher
            // object, the matching msg field is null and the template branch for that role throws,
            // which ends up in the catch.
            if (!speakTemplate.isEmpty()) {
                voiceTemplate = (JSONObject) JSONObject.parseObject(speakTemplate);
            }
            if (voiceTemplate != null) {
                msgParent = (JSONObject) voiceTemplate.getJSONObject("parent");
                msgStudent = (JSONObject) voiceTemplate.getJSONObject("student");
                msgTeacher = (JSONObject) voiceTemplate.getJSONObject("teacher");
                Log.d("mytemplate", voiceTemplate.toString());
            }

            // 查询人脸库中的人是否在学生表中，家长表中，老师表中
            Student student = database.queryStudentById(personId);
            boolean sTeacherAndParents = false;
            if (student != null) {
                // With the student switch off, a student match is handed to recognizeFail. That
                // uploads a failure and prompts, and since name stays empty the method then
                // returns below.
                boolean setStudentRecognizeSwitch = (boolean) SpUtils.getKey("setStudentRecognize");
                if (setStudentRecognizeSwitch) {
                    roleType = "3";
                    String studentId = student.getStudentId();
                    String studentName = student.getStudentName();
                    String clazzName = student.getClassName();
                    name.append(studentName);
                    speakName.append(PolyPhone.getPoly(studentName));

                    if (speckEngine == 4 && voiceTemplate != null) {
                        // Student templates recognise "clazzName" and "name". The parts are always
                        // added class first, then name, whatever order the list uses.
                        JSONArray params = msgStudent.getJSONArray("paramsCheckList");
                        String[] paramList = params.toArray(new String[0]);
                        String pm = msgStudent.getString("pmValue");
                        String am = msgStudent.getString("amValue");
                        boolean isClass = false;
                        boolean isName = false;
                        for (String param : paramList) {
                            if (param.equals("clazzName")) {
                                isClass = true;
                            } else if (param.equals("name")) {
                                isName = true;
                            }
                        }
                        if (isClass) {
                            createVoice.append(clazzName);
                        }
                        if (isName) {
                            createVoice.append(PolyPhone.getPoly(studentName));
                        }
                        if (DateUtils.getAmOrPm() == 0) {
                            templateVoice = am;
                        } else {
                            templateVoice = pm;
                        }
                    }

                    saveRecognizeRecord(name.toString(), studentId, roleType, personImageUrl, libPath,
                            takePath, similarRecordId, confidence, temperature, true);
                } else {
                    recognizeFail(camera, data, similarRecordId, confidence, rec, temperature);
                }
            } else {
                Teacher teacher = database.queryTeacherByPhoneNumber(phoneNumber);
                if (teacher == null) {
                    // With the parent switch off, a parent match is handled as a failure in the
                    // same way as a student with the student switch off.
                    boolean setParentRecognizeSwitch = (boolean) SpUtils.getKey("setParentRecognize");
                    if (setParentRecognizeSwitch) {
                        List<StudentParent> parentList = database.queryParentByPersonId(personId);
                        if (parentList != null && parentList.size() > 0) {
                            for (int i = 0; i < parentList.size(); i++) {
                                StudentParent parent = parentList.get(i);
                                String studentName = parent.getStudentName();
                                String relation = parent.getSpeakRelation();
                                String clazzName = parent.getClassName();

                                if (i == 0) {
                                    name.append(studentName);
                                } else {
                                    name.append(",");
                                    name.append(studentName);
                                }

                                if (speckEngine == 3) {
                                    speakName.append(clazzName);
                                }
                                speakName.append(PolyPhone.getPoly(studentName));
                                speakName.append(relation);

                                // Parent templates use "stuName" instead of "name". Each child
                                // appends its own part, so two children give class/name/relation
                                // twice. The am/pm text is reassigned on every iteration to the
                                // same value.
                                if (speckEngine == 4 && voiceTemplate != null) {
                                    JSONArray params = msgParent.getJSONArray("paramsCheckList");
                                    String[] paramList = params.toArray(new String[0]);
                                    String pm = msgParent.getString("pmValue");
                                    String am = msgParent.getString("amValue");
                                    boolean isClass = false;
                                    boolean isName = false;
                                    for (String param : paramList) {
                                        if (param.equals("clazzName")) {
                                            isClass = true;
                                        } else if (param.equals("stuName")) {
                                            isName = true;
                                        }
                                    }
                                    if (isClass) {
                                        createVoice.append(clazzName);
                                    }
                                    if (isName) {
                                        createVoice.append(PolyPhone.getPoly(studentName));
                                        createVoice.append(relation);
                                    }
                                    if (DateUtils.getAmOrPm() == 0) {
                                        templateVoice = am;
                                    } else {
                                        templateVoice = pm;
                                    }
                                }

                                // Each child is added to the pick-up list only while
                                // DateUtils.compareDate accepts the pick-up window. Here the
                                // parent id and name come from the matched Person.
                                if (DateUtils.compareDate(pickTimeStart, pickTimeEnd)) {
                                    PickupStudnetInfo pickupStudnetInfo = new PickupStudnetInfo();
                                    pickupStudnetInfo.classId = parent.getClassId();
                                    pickupStudnetInfo.className = parent.getClassName();
                                    pickupStudnetInfo.studentId = parent.getStudentId();
                                    pickupStudnetInfo.studentName = parent.getStudentName();
                                    pickupStudnetInfo.parentId = personId;
                                    pickupStudnetInfo.parentName = personName;
                                    pickupStudnetInfoList.add(pickupStudnetInfo);
                                }
                            }
                            saveRecognizeRecord(personName, personId, roleType, personImageUrl, libPath,
                                    takePath, similarRecordId, confidence, temperature, true);
                        }
                    } else {
                        recognizeFail(camera, data, similarRecordId, confidence, rec, temperature);
                    }
                } else {
                    roleType = "1";
                    String teacherId = teacher.getTeacherId();
                    String teacherName = teacher.getTeacherName();
                    name.append(teacherName);
                    // The teacher suffix goes into both the display name and the spoken name; the
                    // card path adds no such suffix.
                    name.append(context.getString(R.string.teacher));
                    speakName.append(PolyPhone.getPoly(teacherName));
                    speakName.append(context.getString(R.string.teacher));

                    if (speckEngine == 4 && voiceTemplate != null) {
                        // Teacher templates honour only "name". The am/pm text is picked after the
                        // parent loop, so a teacher-parent can switch to the parent template.
                        JSONArray params = msgTeacher.getJSONArray("paramsCheckList");
                        String[] paramList = params.toArray(new String[0]);
                        String pm = msgTeacher.getString("pmValue");
                        String am = msgTeacher.getString("amValue");
                        boolean isName = false;
                        for (String param : paramList) {
                            if (param.equals("name")) {
                                isName = true;
                            }
                        }
                        if (isName) {
                            createVoice.append(PolyPhone.getPoly(teacherName));
                        }
                    }

                    List<StudentParent> parentList = database.queryParentByPhoneNumber(phoneNumber);
                    if (parentList != null && parentList.size() > 0) {
                        sTeacherAndParents = true;
                    }
                    saveRecognizeRecord(name.toString(), teacherId, roleType, personImageUrl, libPath,
                            takePath, similarRecordId, confidence, temperature, true);
                    // 老师同时是家长时，追加学生信息并以家长身份再保存一条记录
                    if (sTeacherAndParents) {
                        roleType = "2";
                        for (int i = 0; i < parentList.size(); i++) {
                            StudentParent parent = parentList.get(i);
                            String studentName = parent.getStudentName();
                            String relation = parent.getSpeakRelation();
                            String clazzName = parent.getClassName();
                            personName = parent.getPersonName();

                            if (TextUtils.isEmpty(name)) {
                                name.append(studentName);
                            } else {
                                if (i == 0) {
                                    name.append("\n");
                                    name.append(studentName);
                                    name.append(relation);
                                } else {
                                    name.append(",");
                                    name.append(studentName);
                                    name.append(relation);
                                }
                            }

                            // In this loop the class name and template parts are added before the
                            // child's spoken name, and the pick-up entry takes its parent id and
                            // name from the StudentParent row.
                            if (speckEngine == 3) {
                                speakName.append(clazzName);
                            }
                            if (speckEngine == 4 && voiceTemplate != null) {
                                JSONArray params = msgParent.getJSONArray("paramsCheckList");
                                String[] paramList = params.toArray(new String[0]);
                                boolean isClass = false;
                                boolean isName = false;
                                for (String param : paramList) {
                                    if (param.equals("clazzName")) {
                                        isClass = true;
                                    } else if (param.equals("stuName")) {
                                        isName = true;
                                    }
                                }
                                if (isClass) {
                                    createVoice.append(clazzName);
                                }
                                if (isName) {
                                    createVoice.append(PolyPhone.getPoly(studentName));
                                    createVoice.append(relation);
                                }
                            }

                            speakName.append(PolyPhone.getPoly(studentName));
                            speakName.append(relation);

                            if (DateUtils.compareDate(pickTimeStart, pickTimeEnd)) {
                                PickupStudnetInfo pickupStudnetInfo = new PickupStudnetInfo();
                                pickupStudnetInfo.classId = parent.getClassId();
                                pickupStudnetInfo.className = parent.getClassName();
                                pickupStudnetInfo.studentId = parent.getStudentId();
                                pickupStudnetInfo.studentName = parent.getStudentName();
                                pickupStudnetInfo.parentId = parent.getParentId();
                                pickupStudnetInfo.parentName = parent.getPersonName();
                                pickupStudnetInfoList.add(pickupStudnetInfo);
                            }

                        }

                        // The parent-role copy keeps the Person's id but the name from the last
                        // parent row, and it is not uploaded now.
                        saveRecognizeRecord(personName, personId, roleType, personImageUrl, libPath,
                                takePath, similarRecordId, confidence, temperature, false);
                    }

                    // A teacher-parent speaks the parent template's am/pm text, filled with the
                    // teacher name followed by the children's parts.
                    if (speckEngine == 4 && voiceTemplate != null) {
                        String am = msgTeacher.getString("amValue");
                        String pm = msgTeacher.getString("pmValue");
                        if (sTeacherAndParents) {
                            am = msgParent.getString("amValue");
                            pm = msgParent.getString("pmValue");
                        }
                        if (DateUtils.getAmOrPm() == 0) {
                            templateVoice = am;
                        } else {
                            templateVoice = pm;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(name)) {
                return;
            }

            String showNameTxt, speakNameTxt;
            if ("1".equals(roleType)) {
                showNameTxt = name.toString();
                speakNameTxt = speakName + signInTxt;
            } else if ("3".equals(roleType)) {
                // Only the face path appends the child suffix to a student's display name.
                showNameTxt = name.toString() + context.getString(R.string.child);

                String voiceSuffix = (String) SpUtils.getKey("voice_suffix");

                if (DateUtils.getAmOrPm() == 0) {
                    speakNameTxt = context.getString(R.string.welcome_student, speakName.toString());
                } else {
                    speakNameTxt = context.getString(R.string.bye_student, speakName.toString(), voiceSuffix);
                }
            } else {
                showNameTxt = name.toString();
                if (DateUtils.getAmOrPm() == 0) {
                    speakNameTxt = speakName + helloTxt;
                } else {
                    speakNameTxt = speakName + byeTxt;
                }
            }

            if (temperature > 0) {
                if (temperature > Constants.ERROR_TEMPERATURE) {
                    speakNameTxt = speakNameTxt + "," + "体温" + temperature + "异常";
                } else {
                    speakNameTxt = speakNameTxt + "," + "体温" + temperature + "正常";
                }
            }

            if (speckEngine == 0) {
                SoundManager.getInstance().play(0);
            } else if (speckEngine == 1) {
                if (TextUtils.equals(roleType, "1")) {
                    SoundManager.getInstance().play(13);
                } else {
                    SoundManager.getInstance().play(10);
                }
            } else if (speckEngine == 4 && voiceTemplate != null) {
                // Every "%" in the chosen template is replaced by the collected parts. Example: a
                // template "Hi %" with parts "C1Ann" becomes "Hi C1Ann". If the template is null,
                // contains throws and the method stops in the catch.
                if(templateVoice.contains("%")){
                    templateVoice = templateVoice.replace("%", createVoice.toString());
                }
                Log.d("voicetemplate", templateVoice);

                TtsUtil.getInstance().speak(templateVoice, 10);
            } else {
                if ("1".equals(roleType)) {
                    TtsUtil.getInstance().speak(speakNameTxt, 13);
                } else {
                    TtsUtil.getInstance().speak(speakNameTxt, 10);
                }
            }

            ResultView resultView = new ResultView(showNameTxt, roleType, similarRecordId, confidence,
                    true, libPath, takePath, temperature);
            resultView.setSpeachText(speakName.toString());
            // The pick-up list is attached only when at least one child fell inside the pick-up
            // window.
            if (pickupStudnetInfoList.size() > 0) {
                resultView.setPickupStudnetInfo(pickupStudnetInfoList);
            }
            // This clears queued result and prompt messages, so only the newest result reaches the
            // view. Pending door opens and closes stay queued.
            clearResultMessages();
            foregroundHandler.obtainMessage(RECOGNIZE_FACE_SUCCESS, resultView).sendToTarget();

            // The door rules below are the same as on the card path: the temperature block for
            // setting 2, direct opening for teachers and teacher-parents, and modeControlDoor for
            // everyone else.
            int doorOpenType = (int) SpUtils.getKey("door_open_condition");

            // 体温过高时如果只允许正常体温才能开门,则不能开门
            if (temperature > Constants.ERROR_TEMPERATURE && doorOpenType == 2) {
                LogUtil.d(RecognizePresenter.class, "体温过高，不能开门");
                return;
            }

            // 老师及老师家长直接开门，其余按开门模式判断
            if (TextUtils.equals(roleType, "1") || sTeacherAndParents) {
                controlDoor();
            } else {
                modeControlDoor(personId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "识别成功异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * Rebuilds the mode-4 template sentence for a Person, with the same role order as
     * recognizeSuccess: student by id, teacher by phone (with parent rows by phone), then parents
     * by id. It ignores the student and parent switches. Any exception returns "", and a Person
     * matching no role returns "" as well.
     */
    public String createCustomVoice(Person person){
        try {
            StringBuilder createVoice = new StringBuilder();
            String templateVoice = "";
            String phoneNumber;
            if (person.getPhoneNumber() == null) {
                phoneNumber = "";
            } else {
                phoneNumber = person.getPhoneNumber();
            }
            String personId = person.getPersonId();


            JSONObject voiceTemplate = null;
            JSONObject msgParent = null;
            JSONObject msgStudent = null;
            JSONObject msgTeacher = null;
            // Unlike recognizeSuccess, missing template objects are not checked here. Reading a
            // null section throws and the method returns "".
            if (!speakTemplate.isEmpty()) {
                voiceTemplate = (JSONObject) JSONObject.parseObject(speakTemplate);
            }
            if (voiceTemplate != null) {
                msgParent = (JSONObject) voiceTemplate.getJSONObject("parent");
                msgStudent = (JSONObject) voiceTemplate.getJSONObject("student");
                msgTeacher = (JSONObject) voiceTemplate.getJSONObject("teacher");
            }

            // 查询人脸库中的人是否在学生表中，家长表中，老师表中
            Student student = database.queryStudentById(personId);
            boolean sTeacherAndParents = false;
            if (student != null) {
                String studentName = student.getStudentName();
                String clazzName = student.getClassName();

                if (speckEngine == 4) {
                    JSONArray params = msgStudent.getJSONArray("paramsCheckList");
                    String[] paramList = params.toArray(new String[0]);
                    String pm = msgStudent.getString("pmValue");
                    String am = msgStudent.getString("amValue");
                    boolean isClass = false;
                    boolean isName = false;
                    for (String param : paramList) {
                        if (param.equals("clazzName")) {
                            isClass = true;
                        } else if (param.equals("name")) {
                            isName = true;
                        }
                    }
                    if (isClass) {
                        createVoice.append(clazzName);
                    }
                    if (isName) {
                        createVoice.append(PolyPhone.getPoly(studentName));
                    }
                    if (DateUtils.getAmOrPm() == 0) {
                        templateVoice = am;
                    } else {
                        templateVoice = pm;
                    }
                }
            } else {
                Teacher teacher = database.queryTeacherByPhoneNumber(phoneNumber);
                if (teacher != null) {
                    String teacherName = teacher.getTeacherName();

                    if (speckEngine == 4) {
                        JSONArray params = msgTeacher.getJSONArray("paramsCheckList");
                        String[] paramList = params.toArray(new String[0]);
                        String pm = msgTeacher.getString("pmValue");
                        String am = msgTeacher.getString("amValue");
                        boolean isName = false;
                        for (String param : paramList) {
                            if (param.equals("name")) {
                                isName = true;
                            }
                        }
                        if (isName) {
                            createVoice.append(PolyPhone.getPoly(teacherName));
                        }
                    }

                    List<StudentParent> parentList = database.queryParentByPhoneNumber(phoneNumber);
                    if (parentList != null && parentList.size() > 0) {
                        sTeacherAndParents = true;
                    }

                    if(sTeacherAndParents){
                        for (int i = 0; i < parentList.size(); i++) {
                            StudentParent parent = parentList.get(i);
                            String studentName = parent.getStudentName();
                            String relation = parent.getSpeakRelation();
                            String clazzName = parent.getClassName();

                            if (speckEngine == 4) {
                                JSONArray params = msgParent.getJSONArray("paramsCheckList");
                                String[] paramList = params.toArray(new String[0]);
                                boolean isClass = false;
                                boolean isName = false;
                                for (String param : paramList) {
                                    if (param.equals("clazzName")) {
                                        isClass = true;
                                    } else if (param.equals("stuName")) {
                                        isName = true;
                                    }
                                }
                                if (isClass) {
                                    createVoice.append(clazzName);
                                }
                                if (isName) {
                                    createVoice.append(PolyPhone.getPoly(studentName));
                                    createVoice.append(relation);
                                }
                            }
                        }
                    }

                    if (speckEngine == 4) {
                        String pm = msgTeacher.getString("pmValue");
                        String am = msgTeacher.getString("amValue");
                        if (sTeacherAndParents) {
                            am = msgParent.getString("amValue");
                            pm = msgParent.getString("pmValue");
                        }
                        if (DateUtils.getAmOrPm() == 0) {
                            templateVoice = am;
                        } else {
                            templateVoice = pm;
                        }
                    }
                } else {
                    List<StudentParent> parentList = database.queryParentByPersonId(personId);
                    if (parentList != null && parentList.size() > 0) {
                        for (int i = 0; i < parentList.size(); i++) {
                            StudentParent parent = parentList.get(i);
                            String studentName = parent.getStudentName();
                            String relation = parent.getSpeakRelation();
                            String clazzName = parent.getClassName();

                            if (speckEngine == 4) {
                                JSONArray params = msgParent.getJSONArray("paramsCheckList");
                                String[] paramList = params.toArray(new String[0]);
                                String pm = msgParent.getString("pmValue");
                                String am = msgParent.getString("amValue");
                                boolean isClass = false;
                                boolean isName = false;
                                for (String param : paramList) {
                                    if (param.equals("clazzName")) {
                                        isClass = true;
                                    } else if (param.equals("stuName")) {
                                        isName = true;
                                    }
                                }
                                if (isClass) {
                                    createVoice.append(clazzName);
                                }
                                if (isName) {
                                    createVoice.append(PolyPhone.getPoly(studentName));
                                    createVoice.append(relation);
                                }
                                if (DateUtils.getAmOrPm() == 0) {
                                    templateVoice = am;
                                } else {
                                    templateVoice = pm;
                                }
                            }
                        }
                    }
                }
            }

            // Worked case: a parent with two children and a template list holding only "stuName"
            // produces name1+relation1+name2+relation2 in place of "%".
            if(templateVoice.contains("%")){
                templateVoice = templateVoice.replace("%", createVoice.toString());
            }
            Log.d("voicetemplate", templateVoice);

            return templateVoice;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true when any history row found by this id has a timestamp less than 60 seconds
     * before the current network time. Example: now 10:00:30 and a row at 10:00:00 differ by 30000
     * ms, so the result is true.
     */
    private boolean checkRepeatAccess(String personId) {
        List<History> list = database.queryHistoryByParentId(personId);
        String strTime = DateUtils.getCurrentNetworkTime();
        long pickupTime = DateUtils.dateToStamp(strTime);
        for (int i = 0; i < list.size(); i++) {
            History history = list.get(i);
            long stamp = Long.parseLong(history.getTimestamp());
            if (pickupTime - stamp < 60 * 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the fail result when the handler still exists, then prompts. Mode 1 plays clip 12,
     * mode 0 is silent, and other modes speak the not-authenticated text with the temperature
     * phrase when a reading is present.
     */
    private void playFail(float temperature) {
        if (foregroundHandler != null) {
            clearResultMessages();
            foregroundHandler.obtainMessage(RECOGNISE_FACE_FAIL).sendToTarget();
        }

        if (speckEngine == 1) {
            SoundManager.getInstance().play(12);
        } else if (speckEngine != 0) {
            String authenticationStr = authenticationNot;
            if (temperature > 0) {
                if (temperature > Constants.ERROR_TEMPERATURE) {
                    authenticationStr = authenticationStr + "," + "体温" + temperature + "异常";
                } else {
                    authenticationStr = authenticationStr + "," + "体温" + temperature + "正常";
                }
            }

            TtsUtil.getInstance().speak(authenticationStr, 12);
        }
    }

    /**
     * Handles an unmatched face. After the temperature gate, it encodes the whole or face-cropped
     * frame and uploads a failure record when the image token still maps to a Person. The fail
     * prompt always follows, but no local history row is written.
     */
    @Override
    public void recognizeFail(Camera camera, byte[] data, String similarRecordId, float confidence, Rect rec, float temperature) {
        try {
            boolean isError = checkTemperature(temperature);
            if (isError) return;

            String base64Pic;
            if (!openDetectFace) {
                base64Pic = Util.getBase64FromPreview(camera, data, Constants.SAVE_IMAGE_ORIENTATION, needCompress);
            } else {
                base64Pic = Util.getBase64FromPreview(camera, data, rec, Constants.SAVE_IMAGE_ORIENTATION, needCompress);
            }

            Person person = database.queryPersonByImageToken(similarRecordId);

            if (person != null) {
                String studentId = person.getPersonId();
                String laberId = person.getRoleTypeId();
                String personImageUrl = person.getImageUrl();

                UploadDataUtils.getInstance().uploadFailRecord(studentId, laberId, personImageUrl, confidence, base64Pic, person.getPersonName(), temperature);
            }

            playFail(temperature);
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "识别失败异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * Uploads the liveness confidence and an uncompressed whole-frame picture. Any exception is
     * only printed, and nothing is shown or spoken.
     */
    @Override
    public void liveFail(Camera camera, byte[] data, float confidence, Rect rec) {
        try {
            String base64Pic = Util.getBase64FromPreview(camera, data, Constants.SAVE_IMAGE_ORIENTATION, false);
            UploadDataUtils.getInstance().uploadLiveFail(confidence, base64Pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's looper. Door pulses first check the queue so that overlapping openings
     * merge. The result cases set the LED colour before calling the view, which may be null.
     * Returning false lets the default handling run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // A close pulse acts only if no other open or close pulse is queued. Example: opens at
            // 0 s and 3 s with openTimeValue 5: the close due at 5 s finds the 8 s close still
            // queued and does nothing, so the door closes at 8 s.
            case SEND_LOW_INFRARED:
                if (!foregroundHandler.hasMessages(SEND_LOW_INFRARED)
                        && !foregroundHandler.hasMessages(SEND_HIGH_INFRARED)) {
                    DeviceUtil.getInstance().closeDoor();
                }
                break;
            case SEND_HIGH_INFRARED:
                // An open pulse acts only if no later open pulse is queued, so a burst of openings
                // drives the relay once.
                if (!foregroundHandler.hasMessages(SEND_HIGH_INFRARED)) {
                    DeviceUtil.getInstance().openDoor();
                }
                break;
            case RECOGNISE_FACE_FAIL:
                // 打开红色补光常亮
                DeviceUtil.getInstance().openRedColorLed();
                if (recognizeView != null) {
                    recognizeView.recognizeFail();
                }
                break;
            case RECOGNIZE_FACE_SUCCESS:
                // 打开绿色补光
                DeviceUtil.getInstance().openGreenColorLed();
                ResultView resultView = (ResultView) msg.obj;

                if (recognizeView != null) {
                    recognizeView.recognizeSuccess(resultView);
                }
                break;
            case SHOW_TEMPERATURE_INFO:
                // 打开红色补光常亮
                DeviceUtil.getInstance().openRedColorLed();
                if (recognizeView != null) {
                    recognizeView.showTemperatureView(msg.obj.toString());
                }
                break;
        }
        return false;
    }

    /**
     * 接收红外线讯号的广播
     */
    private class InfraredBroadcastReceiver extends BroadcastReceiver {

        /**
         * Listens for the "InfraredService" action and reads the "Infrared" extra; an intent
         * without the extra gives 8, which matches no case. Type 0 starts the idle timer after a
         * trigger, type 1 triggers, type 2 marks a face present and type 3 marks it gone.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "InfraredService")) {
                int type = intent.getIntExtra("Infrared", 8);
                switch (type) {
                    case 0:
                        if (triggered) {
                            Log.d("触发红外2", "......................红外未触发");
                            unTriggerInfrared();
                        }
                        break;
                    case 1:
                        if (!triggered) {
                            triggerInfrared();
                        }
                        break;
                    case 2:
                        // Type 2 clears triggered, so a later type 0 starts nothing, and only a
                        // type 3 event can start the idle timer again.
                        triggered = false;
                        Log.d("触发红外", "手动触发==triggerInfrared");

                        if (!hasFace) {
                            hasFace = true;
                            cameraRelease = false;
                            if ((boolean) SpUtils.getKey("setting_led")) {
                                DeviceUtil.getInstance().openLed();
                            }
                            finishTimer();
                            // On the first face-present event the LED setting is applied, any
                            // countdown is cancelled and the view returns to recognition.
                            recognizeView.reBackRecognize();
                        }
                        break;
                    case 3:
                        if (hasFace) {
                            Log.d("触发红外2", "......................没有人脸");
                            hasFace = false;
                            // 开始计时，不改变红外触发状态
                            if (null == infraredTimer && !cameraRelease) {
                                Log.d("触发红外2", "unTriggerInfrared..............." + cameraIdleTime + " , 1000");
                                infraredTimer = new InfraredCountDownTimer(cameraIdleTime, 1000);
                                infraredTimer.start();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Applies the configured door mode to a non-teacher. Mode "2" looks up personal hours by
     * person id, then by student id, and opens inside the drop-off window, inside those hours, or
     * whenever no hours are stored.
     */
    private void modeControlDoor(final String personId) {
        switch (modeOpenDoor) {
            case "0":   // 始终开门
                controlDoor();
                break;
            case "1":   // 按送放学时间
                // Opens only when DateUtils.isSendAndPickTime accepts one of the two windows;
                // otherwise the door stays shut and only a log line is written.
                if (DateUtils.isSendAndPickTime(sendTimeStart, sendTimeEnd, pickTimeStart, pickTimeEnd)) {
                    controlDoor();
                } else {
                    Log.d("RecognizePresenter", "不在开门时间段。。。");
                }
                break;
            case "2":   // 按个人设置的开门时间
                String dayTime = database.queryOpenTimeByPersonId(personId);
                if (TextUtils.isEmpty(dayTime)) {
                    dayTime = database.queryOpenTimeByStudentId(personId);
                }
                // 送学时间内直接开门，否则按个人开门时间段判断，未设置时间段则开门
                if (DateUtils.compareDate(sendTimeStart, sendTimeEnd)) {
                    controlDoor();
                } else if (!TextUtils.isEmpty(dayTime)) {
                    if (DateUtils.isNowInModeOpenDoor(dayTime)) {
                        controlDoor();
                    } else {
                        Log.d("RecognizePresenter", "不在开门时间段");
                    }
                } else {
                    controlDoor();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queues an immediate open pulse and a close pulse after openTimeValue seconds. Example: 5
     * gives a close at 5000 ms. handleMessage merges overlapping pairs.
     */
    private void controlDoor() {
        Log.d("RecognizePresenter", "门已开，请通行");
        foregroundHandler.sendEmptyMessage(SEND_HIGH_INFRARED);
        foregroundHandler.sendEmptyMessageDelayed(SEND_LOW_INFRARED, openTimeValue * 1000);

    }

    /**
     * Removes only the three result and prompt codes. Door pulses keep their schedule.
     */
    private void clearResultMessages() {
        foregroundHandler.removeMessages(RECOGNISE_FACE_FAIL);
        foregroundHandler.removeMessages(RECOGNIZE_FACE_SUCCESS);
        foregroundHandler.removeMessages(SHOW_TEMPERATURE_INFO);
    }

    /**
     * 只在全局注册广播一次
     */
    public void registerReceiver() {
        // Registers the receiver once. The flag stops double registration, and registration is
        // skipped when infraredReceiver is null, as it is before init or after unregisterReceiver.
        try {
            if (null != infraredReceiver) {   // 保证只注册一次
                if (!mReceiverTag) {
                    mReceiverTag = true;
                    IntentFilter infraredIntentFilter = new IntentFilter();
                    infraredIntentFilter.addAction("InfraredService");
                    context.registerReceiver(infraredReceiver, infraredIntentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "注册广播异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * 只在全局注销广播一次
     */
    public void unregisterReceiver() {
        // Unregisters at most once and then sets the receiver to null, so a later registerReceiver
        // does nothing unless init runs again. An IllegalArgumentException from the platform is
        // only logged.
        try {
            if (mReceiverTag) {
                mReceiverTag = false;
                if (null != infraredReceiver) {
                    context.unregisterReceiver(infraredReceiver);
                    infraredReceiver = null;
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            String exception = e.toString();
            String errorReason = LogExceptionUtils.getException(e);
            LogUtil.i(RecognizePresenter.class, "注销广播异常：\n exception:" + exception + "\n errorReason:" +errorReason);
        }
    }

    /**
     * Clears triggered and starts the idle countdown, unless one is already running or the camera
     * has already been released to the screen saver.
     */
    private void unTriggerInfrared() {
        triggered = false;
        // 红外未触发，开始计时，计时结束后切换到屏保
        if (null == infraredTimer && !cameraRelease) {
            Log.d("触发红外2", "unTriggerInfrared..............." + cameraIdleTime + " , 1000");
            infraredTimer = new InfraredCountDownTimer(cameraIdleTime, 1000);
            infraredTimer.start();
        }
    }

    /**
     * Marks a trigger, allows the idle timer again, applies the LED setting, cancels any countdown
     * and returns the view to recognition.
     */
    public void triggerInfrared() {
        Log.d("触发红外", "triggerInfrared");
        triggered = true;
        cameraRelease = false;
        if ((boolean) SpUtils.getKey("setting_led")) {
            DeviceUtil.getInstance().openLed();
        }
        finishTimer();
        recognizeView.reBackRecognize();
    }

    /**
     * Cancelling and then setting the field to null is what lets the next idle event start a fresh
     * timer.
     */
    private void finishTimer() {
        if (infraredTimer != null) {
            infraredTimer.cancel();
            infraredTimer = null;
        }
    }


    private class InfraredCountDownTimer extends CountDownTimer {

        InfraredCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * When the idle time expires, turns the LED off, shows the screen saver and reports that
         * there was no GPIO response. cameraRelease is set so that further idle events start no
         * timer until the next trigger.
         */
        @Override
        public void onFinish() {
            DeviceUtil.getInstance().closeLed();
            finishTimer();
            if (null != recognizeView) {
                recognizeView.backToScreenSaver();
                recognizeView.noGpioResponse();
            }
            cameraRelease = true;
        }
    }

    /**
     * Stores a face-recognition History row unless UploadDataUtils reports a repeat for this id,
     * in which case nothing is saved or uploaded. When allowUpload is true the row is uploaded now
     * and marked isUpdate 0; otherwise it is marked isUpdate 1. In both cases it is inserted
     * locally.
     */
    private void saveRecognizeRecord(String name, String libid, String labelid, String faceUrl, String faceImagePath,
                                     String takeImagePath, String token, float confidence, float temperature,
                                     boolean allowUpload) {
        Boolean isRepeat = UploadDataUtils.getInstance().checkRepeatAccess(libid);
        if (!isRepeat) {
            History history = new History();
            history.setDeviceId(Constants.CLIENT_ID);
            history.setName(name);
            history.setPersonId(libid);
            history.setRoleTypeId(labelid);
            history.setImageUrl(faceUrl);
            history.setLibPath(faceImagePath);
            history.setTakePath(takeImagePath);
            history.setImageToken(token);
            // The time string and the timestamp both come from the same network-time read, so the
            // two fields always describe the same moment.
            String strTime = DateUtils.getCurrentNetworkTime();
            long stamp = DateUtils.dateToStamp(strTime);
            history.setTime(strTime);
            history.setTimestamp(stamp + "");
            history.setSimilarity(String.valueOf(confidence));
            Log.d("检测到体温", "上传体温= " + temperature);
            history.setTemperature(temperature);
            history.setRecognizeType(0);
            history.setIsSuccess(true);

            // The upload id is the client id joined to a random UUID, so every saved row gets its
            // own id, including two rows saved for the same teacher-parent match.
            UUID uuid = UUID.randomUUID();
            history.setUploadId(Constants.CLIENT_ID + "-" + uuid.toString());

            Log.d("upload", uuid.toString());
            history.setIsImgUpload(0);
            if(allowUpload) {
                history.setIsUpdate(0);
                UploadDataUtils.getInstance().uploadHistory(history);
            } else {
                history.setIsUpdate(1);
            }
            database.insertHistory(history);
        }
    }

    /**
     * Blacklist rows use role "5", go through the same repeat check and are always uploaded at
     * once through the blacklist channel before being stored.
     */
    private void saveBlacklistRecognizeRecord(String name, String id, String faceUrl, String faceImagePath,
                                              String takeImagePath, String similarRecordId, float confidence, float temperature) {
        Boolean isRepeat = UploadDataUtils.getInstance().checkRepeatAccess(id);
        if (!isRepeat) {
            History history = new History();
            history.setDeviceId(Constants.CLIENT_ID);
            history.setName(name);
            history.setPersonId(id);
            history.setRoleTypeId("5");
            history.setImageUrl(faceUrl);
            history.setLibPath(faceImagePath);
            history.setTakePath(takeImagePath);
            history.setImageToken(similarRecordId);
            String strTime = DateUtils.getCurrentNetworkTime();
            long stamp = DateUtils.dateToStamp(strTime);
            history.setTime(strTime);
            history.setTimestamp(stamp + "");
            history.setSimilarity(String.valueOf(confidence));
            Log.d("检测到体温", "上传体温= " + temperature);
            history.setTemperature(temperature);
            history.setRecognizeType(0);
            history.setIsSuccess(true);

            UUID uuid = UUID.randomUUID();
            history.setUploadId(Constants.CLIENT_ID + "-" + uuid.toString());
            history.setIsUpdate(0);
            UploadDataUtils.getInstance().uploadBlackListHistory(history);
            database.insertHistory(history);
        }
    }

    /**
     * Card-success rows carry similarity "0", recognize type 1, the card number and status. The
     * repeat check and the upload rules are the same as in saveRecognizeRecord.
     */
    private void saveRecognizeCardRecord(String name, String libid, String labelid, String faceUrl, String faceImagePath,
                                         String takeImagePath, String token, String cardNumber, int cardStatus,
                                         float temperature, boolean allowUpload) {
        boolean isRepeat = UploadDataUtils.getInstance().checkRepeatAccess(libid);
        if (!isRepeat) {
            History history = new History();
            history.setDeviceId(Constants.CLIENT_ID);
            history.setName(name);
            history.setPersonId(libid);
            history.setRoleTypeId(labelid);
            history.setImageUrl(faceUrl);
            history.setLibPath(faceImagePath);
            history.setTakePath(takeImagePath);
            history.setImageToken(token);
            String strTime = DateUtils.getCurrentNetworkTime();
            long stamp = DateUtils.dateToStamp(strTime);
            history.setTime(strTime);
            history.setTimestamp(stamp + "");
            history.setSimilarity("0");
            history.setCardNumber(cardNumber);
            history.setCardStatus(cardStatus);
            Log.d("IC卡检测到体温", "上传体温= " + temperature);
            history.setTemperature(temperature);
            history.setRecognizeType(1);
            history.setIsSuccess(true);

            UUID uuid = UUID.randomUUID();
            history.setUploadId(Constants.CLIENT_ID + "-" + uuid.toString());

            if(allowUpload) {
                history.setIsUpdate(0);
                UploadDataUtils.getInstance().uploadICCardHistory(history);
            } else {
                history.setIsUpdate(1);
            }
            database.insertHistory(history);
        }
    }

    /**
     * Card-failure rows skip the repeat check and carry no temperature. They are stored with
     * isUpdate 1, because the failure was already uploaded separately in recognizeCardFail.
     */
    private void saveRecognizeCardFail(String name, String libid, String labelid, String faceUrl, String faceImagePath,
                                       String takeImagePath, String token, String cardNumber, int cardStatus) {
        History history = new History();
        history.setDeviceId(Constants.CLIENT_ID);
        history.setName(name);
        history.setPersonId(libid);
        history.setRoleTypeId(labelid);
        history.setImageUrl(faceUrl);
        history.setLibPath(faceImagePath);
        history.setTakePath(takeImagePath);
        history.setImageToken(token);
        String strTime = DateUtils.getCurrentNetworkTime();
        long stamp = DateUtils.dateToStamp(strTime);
        history.setTime(strTime);
        history.setTimestamp(stamp + "");
        history.setSimilarity("0");
        history.setIsUpdate(1);
        history.setCardNumber(cardNumber);
        history.setCardStatus(cardStatus);
        history.setRecognizeType(1);
        history.setIsSuccess(false);

        UUID uuid = UUID.randomUUID();
        history.setUploadId(Constants.CLIENT_ID + "-" + uuid.toString());

        database.insertHistory(history);
    }
}
