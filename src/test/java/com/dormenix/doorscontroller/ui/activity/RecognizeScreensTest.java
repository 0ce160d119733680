/*
 * Runs the recognition screens under Robolectric on synthetic input. The inputs are NV21 frames
 * from FacePictures pushed through the shadow camera's preview callback, NFC tag intents, infrared
 * broadcasts to HomeActivity, ad rows in the database, a serial-port file for the temperature
 * module and a MockWebServer for sync photos. setUp resets device state, fakes the F2 model with a
 * camera and initialises the face engine, then clears the process-wide feature maps so each test
 * enrols its own faces. Tests that need the platform call platformOnline, which starts one broker
 * and connects the pad once for the whole class. published finds messages by topic text, and
 * DeviceState.read("relay") shows whether the door was opened.
 */
package com.dormenix.doorscontroller.ui.activity;

import com.dormenix.doorscontroller.host.LocalBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.media.SoundPool;

import com.alibaba.fastjson.JSON;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.AdPlan;
import com.dormenix.doorscontroller.dao.Advertisement;
import com.dormenix.doorscontroller.dao.BlackPerson;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.dao.Teacher;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.SyncData;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.ui.widget.ArcProgress;
import com.dormenix.doorscontroller.ui.widget.Banner;
import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.SpBaseUtils;
import com.dormenix.edus.device.DeviceState;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.temperature.TemperatureUtils;
import com.dormenix.edus.base.tts.SoundManager;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.SharedPreferencesUtils;
import com.mv.nfe.CommonConfig;
import com.velvotec.FaceEngine;
import com.velvotec.FacePictures;
import com.velvotec.FaceSdk;
import com.velvotec.entity.CameraType;
import com.velvotec.entity.CompareType;

import io.moquette.broker.Server;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The recognition screens on camera frames, NFC cards, ads, temperature, presence and sync. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeScreensTest {
    /**
     * The preview size the screens expect; both the fed frames and the surface size given in
     * startCamera use it, so they match.
     */
    private static final int W = Constants.CAMERA_PREVIEW_WIDTH, H = Constants.CAMERA_PREVIEW_HEIGHT;
    /**
     * Static because the broker connection lives for the whole class; a copy-on-write list lets
     * the Paho thread append while the test thread streams over it.
     */
    private static final List<String> platformInbox = new CopyOnWriteArrayList<>();
    /**
     * Stays null until the first platformOnline call; it also serves as the "already connected"
     * flag there and in stopBroker.
     */
    private static Server broker;
    private static MqttClient platform;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Drops device readings left by the previous test, such as the relay state that later
        // asserts read.
        DeviceState.clear();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Registers one camera at id 0; together with the camera feature above, this gives the
        // screens a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowBuild.setModel("M1Pro_Plus");   // F2: relay door and NFC reader
        DeviceUtil.getInstance().init(app);
        DeviceUtil.getInstance().setModel();
        Constants.MODEL = "F2";
        // the state a successful activation leaves, then the engine init as AuthPresenter runs it
        FaceSdk sdk = FaceSdk.Companion.getInstance();
        // (the SDK keeps the storage path of the first test in this JVM; the temperature screen's engine takes this one's)
        for (String path : new String[]{FaceEngine.Companion.getInstance().getCommonConfig().getLicencePath(),
                new CommonConfig(Constants.FACE_SDK_NAME).getLicencePath()}) {
            File licence = new File(path);
            licence.getParentFile().mkdirs();
            Files.write(licence.toPath(), new byte[]{1});
        }
        SharedPreferencesUtils.put(app, "face_sdk_version", "1.0.0_0.4.0.1_sn");
        SharedPreferencesUtils.put(app, "face_sdk_auth", true);
        // setUp requires 1 as the engine's init result; any other value fails every test before it
        // starts.
        assertEquals(1, sdk.initFaceEngine(64, W, H, 0));
        // Static flag set here just as the app sets it after a successful init.
        Constants.faceInitSuccess = true;
        FeatureMap.instance().clear();   // the maps are process-wide, like the engine
        BlackFeatureMap.instance().clear();
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        // A null broker means no test called platformOnline, so there is nothing to disconnect or
        // stop.
        if (broker != null) {
            MqttServer.getInstance().disconnect();
            platform.disconnect();
            broker.stopServer();
        }
    }

    /**
     * A broker on 127.0.0.1 with the platform listening on /s/pad, and the pad connected as
     * AuthActivity does: once for the class, as the client and its service are process-wide.
     */
    private void platformOnline() throws Exception {
        // Cleared before the early return, so each test sees only its own messages even while it
        // reuses the class-wide connection.
        platformInbox.clear();
        if (broker != null) {
            return;
        }
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));
        int port = LocalBroker.freePort();
        broker = LocalBroker.start(port);
        platform = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        platform.connect(new MqttConnectOptions());
        platform.subscribe("/s/pad", (topic, message) -> platformInbox.add(new String(message.getPayload())));
        SpBaseUtils.saveKey("iotIp", "127.0.0.1");
        SpBaseUtils.saveKey("iotPort", String.valueOf(port));
        MqttServer.getInstance().init(new MqttServer.Builder().serverUrl(SpBaseUtils.getMqttServerAddressByIp("127.0.0.1")).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", String.valueOf(port));
        MqttServer.getInstance().connect();
        // Connecting is asynchronous; the pad is marked online below only once the client reports
        // it is connected.
        await(() -> MqttServer.getInstance().isConnected());
        // Set directly; no acknowledgement is exchanged with the platform in this class.
        Constants.isOnline = true;
    }

    /**
     * Waits until some message contains the topic text anywhere in its string, then returns the
     * earliest such message. A second message with the same topic in one test is never returned.
     */
    private String published(String topic) {
        await(() -> platformInbox.stream().anyMatch(m -> m.contains(topic)));
        return platformInbox.stream().filter(m -> m.contains(topic)).findFirst().get();
    }

    /** The face feature of a photo of person kind, as the person sync stores it. */
    private static float[] enrolledFeature(int kind) {
        // Draws a face of the given kind, centred on a 400×400 picture, and takes the feature of
        // the first detected face for 1:N comparison. get(0) throws if no face is detected. A
        // camera frame drawn with the same kind matches this feature; a different kind does not.
        FaceSdk sdk = FaceSdk.Companion.getInstance();
        Bitmap photo = new FacePictures(400, 400).face(200, 200, 300, kind).bitmap();
        return sdk.getFaceFeature(CompareType._1VN, photo, sdk.detectFace(CameraType.RGB, photo).get(0));
    }

    private static void enrolTeacher(String id, String name, String token, String card, int kind) {
        // Each person gets a phone number built from the id and is stored as already downloaded;
        // the teacher row repeats the name and card.
        DatabaseImpl.getInstance().insertPerson(new Person(id, name, "1", token, "", null, card, 0, "1390000" + id, Person.DOWNLOAD_SUCCESS));
        DatabaseImpl.getInstance().insertTeacher(new Teacher(id, name, card, 0, "1390000" + id, ""));
        // A negative kind enrols no face, for people who only sign in by card (a4 passes -1).
        if (kind >= 0) FeatureMap.instance().add(token, enrolledFeature(kind));
    }

    /** The screen's surface gets its size and the camera starts, as on a device. */
    private static Camera startCamera(Activity activity) {
        // The screen starts its camera when the surface reports a size. So every callback of the
        // fake holder gets surfaceChanged with the preview size, and the camera is then read from
        // the view's private field.
        SurfaceView view = activity.findViewById(R.id.surface);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 17, W, H);
        }
        return ReflectionHelpers.getField(view, "camera");
    }

    /**
     * Delivers the same frame every 30 ms, idling the main looper after each, until the condition
     * holds; it fails after 20 seconds.
     */
    private static void feed(Camera camera, byte[] frame, BooleanSupplier until) {
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(camera).invokePreviewCallback(frame);
            ShadowLooper.idleMainLooper();
            sleep(30);
        }
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            // Wraps the interruption in an unchecked exception so feed and await need no throws
            // clause and can be called from anywhere.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the person has exactly one history row, so each test checks that one event
     * wrote one record.
     */
    private static History onlyHistory(String personId) {
        List<History> all = DatabaseImpl.getInstance().queryHistoryByParentId(personId);
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * One screen sees three people in turn: a stranger whose face is near an enrolled teacher's,
     * the same stranger once blacklisted, and the teacher. Only the teacher opens the door, and
     * the door closes on time even though a failure follows.
     */
    @Test
    public void a3_faceRecognition_enrolledFaceSignsInAndOpensTheDoor_strangerFailsAfterFiveTries_blacklistWarns() throws Exception {
        platformOnline();
        enrolTeacher("t1", "Wang Fang", "tok1", null, 0);
        // Read as seconds: the end of this test checks the door stays open for at least 2000 ms.
        SpBaseUtils.saveKey("opentime", "2");
        ActivityController<RecognizeActivity> controller = Robolectric.buildActivity(RecognizeActivity.class).setup();
        RecognizeActivity activity = controller.get();
        Camera camera = startCamera(activity);

        // a stranger comes nearest the teacher but stays below the threshold: a failure record for the
        // nearest person after five tries
        byte[] stranger = new FacePictures(W, H).face(320, 240, 220, 1).nv21();
        // Feeds the stranger until the screen shows the "sorry" name.
        feed(camera, stranger, () -> activity.getString(R.string.sorry).equals(text(activity, R.id.tv_recognize_name)));
        assertTrue(published("/edus/client/signIn/fail").contains("t1"));
        assertEquals(activity.getString(R.string.recognize_fail_help), text(activity, R.id.tv_recognize_status_help));

        // Advances the looper clock 3 seconds; by then the result name must be hidden again.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_recognize_name).getVisibility());

        // the stranger on the blacklist: a warning record, the warning shown, no door
        BlackFeatureMap.instance().add("black1", enrolledFeature(1));
        DatabaseImpl.getInstance().insertBlackPerson(new BlackPerson("b1", "Zhao", 0, "black1", "", null, "", "", "", 1));
        feed(camera, stranger, () -> activity.findViewById(R.id.tv_recognize_name).getVisibility() == View.VISIBLE);
        assertTrue(published("/edus/client/blacklist/faceSign").contains("b1"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_recognize_name).getVisibility());
        assertEquals(activity.getString(R.string.sorry), text(activity, R.id.tv_recognize_name));
        // No relay reading was ever written, so the door was never touched.
        assertEquals(null, DeviceState.read("relay"));

        // the teacher: name, help text, a history row, sign-in sent, the door opened for opentime
        long start = SystemClock.uptimeMillis();
        feed(camera, new FacePictures(W, H).face(320, 240, 220, 0).nv21(), () -> "1".equals(DeviceState.read("relay")));
        assertTrue(text(activity, R.id.tv_recognize_name).startsWith("Wang Fang"));
        assertEquals(activity.getString(R.string.recognize_success_help), text(activity, R.id.tv_recognize_status_help));
        History history = onlyHistory("t1");
        assertTrue(history.getIsSuccess());
        assertTrue(published("/edus/client/signIn/faceSign").contains("t1"));
        // a stranger fails while the door is open: the door still closes after the open time
        feed(camera, stranger, () -> activity.getString(R.string.sorry).equals(text(activity, R.id.tv_recognize_name)));
        // Advances the clock past the 2-second open time; the uptime read next follows the same
        // looper clock.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        DeviceState.await("relay", "0");
        assertTrue("closed after the open time", SystemClock.uptimeMillis() - start >= 2000);

        // Runs the rest of the activity lifecycle so this screen is torn down before the next test
        // builds another.
        controller.pause().stop().destroy();
    }

    /** The intent the NFC dispatch delivers for a card with this tag id. */
    private static Intent tagIntent(byte... id) {
        // Tag.createMockTag is not public API, so it is called by reflection with the given id,
        // one tech entry, one empty extras bundle and a zero service handle.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag", ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[]{1}), ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}), ClassParameter.from(long.class, 0L));
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void a4_cardSignIn_knownCardSignsInAndOpensTheDoor_unknownAndBlockedCardsFail() throws Exception {
        platformOnline();
        // -1 enrols no face, so only the card can identify this teacher.
        enrolTeacher("t2", "Li Lei", "tok2", "1052951365", -1);
        // The last argument is 0 here and 1 for t6 below, the blocked card.
        DatabaseImpl.getInstance().insertCard(new com.dormenix.doorscontroller.dao.Card("t2", "1052951365", 0));
        ActivityController<RecognizeActivity> controller = Robolectric.buildActivity(RecognizeActivity.class).setup();
        RecognizeActivity activity = controller.get();
        Camera camera = startCamera(activity);
        // One frame with no face reaches the screen before any card is read.
        shadowOf(camera).invokePreviewCallback(new FacePictures(W, H).nv21());

        // newIntent hands the tag to the running activity as if the NFC dispatch had delivered it.
        controller.newIntent(tagIntent((byte) 0x45, (byte) 0xC3, (byte) 0xC2, (byte) 0x3E));
        await(() -> "1".equals(DeviceState.read("relay")));
        assertTrue(text(activity, R.id.tv_recognize_name).startsWith("Li Lei"));
        History history = onlyHistory("t2");
        assertEquals("1052951365", history.getCardNumber());
        // Card sign-ins are recorded with recognize type 1.
        assertEquals(1, history.getRecognizeType());

        // A tag whose number no enrolled card holds yet.
        controller.newIntent(tagIntent((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        await(() -> activity.getString(R.string.sorry).equals(text(activity, R.id.tv_recognize_name)));
        assertEquals(activity.getString(R.string.recognize_fail_help), text(activity, R.id.tv_recognize_status_help));

        // a blocked card of a known person: a failure row, and the failure record carries the snapshot itself
        enrolTeacher("t6", "Sun Li", "tok6", "0067305985", -1);
        DatabaseImpl.getInstance().insertCard(new com.dormenix.doorscontroller.dao.Card("t6", "0067305985", 1));
        // The same tag as the unknown card above; t6 now holds that card number with state 1, so
        // the scan resolves to t6 and records a failure.
        controller.newIntent(tagIntent((byte) 1, (byte) 2, (byte) 3, (byte) 4));
        String record = published("/edus/client/signIn/card/fail");
        History failure = onlyHistory("t6");
        assertTrue(!failure.getIsSuccess());
        byte[] snapshot = Files.readAllBytes(new File(failure.getTakePath()).toPath());
        // The snapshot file named in the history row must match, byte for byte, the Base64 text
        // (no line breaks) in the published msgBody.
        assertEquals(android.util.Base64.encodeToString(snapshot, android.util.Base64.NO_WRAP),
                JSON.parseObject(record).getJSONObject("body").getJSONObject("data").getJSONObject("msgBody").getString("snapshot"));
        controller.pause().stop().destroy();
    }

    /**
     * Without any ad rows the ad screen finishes and hands over to recognition, and
     * Constants.adExist stays false. With an ad planned for today only, the banner shows its
     * picture, and the screen still recognises faces and opens the door.
     */
    @Test
    public void a5_adScreen_showsTodaysAdInTheBanner_noAdGoesBackToRecognition() throws Exception {
        ActivityController<RecognizeAdActivity> none = Robolectric.buildActivity(RecognizeAdActivity.class).setup();
        await(() -> none.get().isFinishing());
        assertEquals(RecognizeActivity.class.getName(), shadowOf(none.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!Constants.adExist);

        File picture = new File(app.getFilesDir(), "ad1.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            new FacePictures(64, 48).bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Locale.US keeps the date digits ASCII whatever the default locale is, so the plan dates
        // compare as stored.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        DatabaseImpl.getInstance().insertAd(new Advertisement("a1", "Open day", "", picture.getPath()));
        // The plan's start and end are both today, so it is active only on the day the test runs.
        DatabaseImpl.getInstance().insertAdPlan(new AdPlan("pl1", "a1", today, today));
        RecognizeAdActivity activity = Robolectric.buildActivity(RecognizeAdActivity.class).setup().get();
        Banner banner = activity.findViewById(R.id.banner);
        // The banner loads its picture asynchronously, so the test waits for a drawable.
        await(() -> banner.getDrawable() != null);
        assertTrue(!activity.isFinishing());

        // recognises as the recognition screen does: the door, the person's name and the success help text
        enrolTeacher("t5", "Xu Hui", "tok5", null, 0);
        feed(startCamera(activity), new FacePictures(W, H).face(320, 240, 220, 0).nv21(), () -> "1".equals(DeviceState.read("relay")));
        ShadowLooper.idleMainLooper();
        assertTrue(text(activity, R.id.tv_recognize_name).startsWith("Xu Hui"));
        assertEquals(activity.getString(R.string.recognize_success_help), text(activity, R.id.tv_recognize_status_help));
    }

    /**
     * An A8 model with a temperature module enabled: a presence broadcast to HomeActivity must
     * open the temperature screen rather than plain recognition. There an enrolled face is named,
     * the icon turns red and the warning sound plays.
     */
    @Test
    public void a6_temperatureScreen_fromTheTemperatureSetting_warmReadingTurnsTheIconRedAndSoundsTheWarning() throws Exception {
        // an A8 whose TM module reports 36.00 degrees on its serial port, started as AuthPresenter does
        ShadowBuild.setModel("TPS469");
        DeviceUtil.getInstance().init(app);
        DeviceUtil.getInstance().setModel();
        Constants.MODEL = "A8";
        // The serial port is a plain file under DeviceState's folder, so the module's reply is
        // written there before init reads it.
        File port = DeviceState.file("dev/ttyS3");
        Files.write(port.toPath(), new byte[]{(byte) 0xAA, 0x55, 1, 40, 0x09, 0x60, 0x0E, 0x10, 0, 1, 2, 3, (byte) 0xB5});
        // A one-element array lets the init callback write a result the test thread can poll.
        boolean[] tm = new boolean[1];
        TemperatureUtils.Tm.init(success -> tm[0] = success);
        await(() -> tm[0]);
        // With this setting on, the presence wake-up below goes to the temperature screen, as the
        // started component shows.
        SpBaseUtils.saveKey("setting_temperature", true);
        enrolTeacher("t3", "Chen Jing", "tok3", null, 0);

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent("InfraredService").putExtra("Infrared", 1));
        await(() -> home.get().isFinishing());
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(RecognizeTemperatureActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent HomeActivity started, so the screen gets the same extras it would
        // on a device.
        RecognizeTemperatureActivity activity = Robolectric.buildActivity(RecognizeTemperatureActivity.class, next).setup().get();
        Camera camera = startCamera(activity);
        ImageView icon = activity.findViewById(R.id.iv_temp);
        feed(camera, new FacePictures(W, H).face(320, 240, 215, 0).nv21(),   // 40 cm away
                () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.temp_icon_red);
        assertTrue(text(activity, R.id.tv_recognize_name).startsWith("Chen Jing"));
        // SoundManager keeps its SoundPool in a private field; the shadow of that pool records
        // which resources were played.
        SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.warning));
    }

    /**
     * An absent reading (0) leaves the home screen alone. Two presence readings in a row start
     * recognition exactly once: the second getNextStartedActivity finds nothing.
     */
    @Test
    public void a7_presenceWakeUp_firstInfraredPresenceOpensRecognitionOnce() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.sendBroadcast(new Intent("InfraredService").putExtra("Infrared", 0));
        ShadowLooper.idleMainLooper();
        assertTrue(!home.get().isFinishing());
        app.sendBroadcast(new Intent("InfraredService").putExtra("Infrared", 1));
        app.sendBroadcast(new Intent("InfraredService").putExtra("Infrared", 1));
        await(() -> home.get().isFinishing());
        assertEquals(RecognizeActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(home.get()).getNextStartedActivity());
    }

    /** A person sync as the platform sends it, with the photo at this URL. */
    private static SyncData personSync(String token, String photoUrl) {
        return JSON.parseObject("{\"dataVersion\":\"7\",\"personList\":[{\"personId\":\"t4\",\"personName\":\"Zhou Min\","
                + "\"roleTypeId\":\"1\",\"imageToken\":\"" + token + "\",\"imageUrl\":\"" + photoUrl + "\"}]}", SyncData.class);
    }

    @Test
    public void a8_syncScreen_showsProgressThenTheResultAndGoesBackToRecognition() throws Exception {
        // The photo is a PNG of an enrolled-style face, so the sync can extract a feature from it
        // and add tok4 to the feature map.
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        new FacePictures(400, 400).face(200, 200, 300, 0).bitmap().compress(Bitmap.CompressFormat.PNG, 100, photo);
        MockWebServer server = new MockWebServer();
        // MockWebServer serves queued responses in request order whatever the path, so the first
        // fetch gets the photo and later fetches get 404.
        server.enqueue(new MockResponse().setBody(new Buffer().write(photo.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            SyncDataPresenter.getInstance().setSyncData(personSync("tok4", server.url("/t4.png").toString()));
            DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
            ArcProgress progress = activity.findViewById(R.id.pb_download);
            await(() -> "同步成功".equals(text(activity, R.id.tv_state)));
            // The arc's private fields show one person to download and one downloaded.
            assertEquals(1, (int) ReflectionHelpers.getField(progress, "max"));
            assertEquals(1, (int) ReflectionHelpers.getField(progress, "progress"));
            assertTrue(FeatureMap.instance().contains("tok4"));
            // One second on the looper clock is enough for the screen to finish and start
            // recognition.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertTrue(activity.isFinishing());
            assertEquals(RecognizeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

            // the photo cannot be fetched: the failure text, and still back to recognition
            SyncDataPresenter.getInstance().setSyncData(personSync("tok5", server.url("/t5.png").toString()));
            DownLoadActivity failed = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
            await(() -> "同步失败".equals(text(failed, R.id.tv_state)));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(RecognizeActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());

            // a known blacklist entry that comes back without an image token: the sync still ends
            DatabaseImpl.getInstance().insertBlackPerson(new BlackPerson("b2", "Zhao", 0, "black2", "", null, "", "", "", 1));
            SyncDataPresenter.getInstance().setSyncData(JSON.parseObject("{\"dataVersion\":\"8\",\"blacklistList\":[{\"id\":\"b2\",\"name\":\"Zhao\"}]}", SyncData.class));
            DownLoadActivity blacklist = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
            await(() -> "同步成功".equals(text(blacklist, R.id.tv_state)));
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.shutdown();
        }
    }
}
