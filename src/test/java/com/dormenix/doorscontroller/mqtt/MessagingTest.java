/*
 * Tests the pad's MQTT messaging end to end. A broker from LocalBroker runs on a free port, a Paho
 * client logged in as "platform" records everything the pad publishes and sends replies, and the
 * app's MqttServer singleton is pointed at the same port. A test goes online through online() or
 * connect(), sends platform messages built with send and reply, and then waits with await, which
 * runs the main looper and sleeps until a condition holds or 20 s pass. The pad's packets are read
 * back from inbox by body type through sent and awaitSent, and EventBus posts collect in events
 * for awaitEvent. setUp and tearDown reset static state that outlives a test: the Paho service
 * binding, saved keys, the alarm singleton, the MQTT connection and Constants.isOnline.
 */
package com.dormenix.doorscontroller.mqtt;

import com.dormenix.doorscontroller.host.LocalBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.Database;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.utils.AlarmUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.WhetherUtils;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.doorscontroller.entity.PadConfigChange;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.doorscontroller.dao.Person;
import com.dormenix.doorscontroller.ui.activity.DownLoadActivity;
import com.dormenix.doorscontroller.ui.activity.RecognizeActivity;
import com.dormenix.parameter.util.SharedPreferencesUtils;
import com.mv.nfe.CommonConfig;
import com.velvotec.FacePictures;
import com.velvotec.FaceSdk;

import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.dormenix.doorscontroller.utils.PadConfigUtil;
import com.dormenix.doorscontroller.utils.SystemInfo;
import com.dormenix.update.AppConfig;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import android.os.Environment;

import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.edus.device.util.AlarmDeviceUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.robolectric.android.controller.ActivityController;

import io.moquette.broker.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The pad's messaging against a real broker on 127.0.0.1, with a Paho client acting as the
 * school platform (publishing on /d/pad/SN, reading /s/pad), as MqttServerTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * Holds every packet the pad publishes on /s/pad, parsed. It is filled on Paho's callback
     * thread and read on the test thread, hence the copy-on-write list.
     */
    private final List<JSONObject> inbox = new CopyOnWriteArrayList<>();
    /**
     * Holds every event posted on the default bus during the test, in posting order, possibly from
     * other threads.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Set to null when a test stops the broker itself, so tearDown does not stop it again.
     */
    private Server broker;
    private MqttClient platform;
    private Application app;
    private int port;
    /**
     * The broker's authenticator reads this on each connect from another thread, hence volatile.
     * False makes the broker refuse the pad.
     */
    private volatile boolean acceptPad = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app binds to Paho's MqttService. Robolectric hands out the binder of this created
        // service for that component.
        org.eclipse.paho.android.service.MqttService service =
                Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, org.eclipse.paho.android.service.MqttService.class), service.onBind(new Intent()));
        // Chosen once per test and reused when the broker restarts, so the address the pad has
        // saved stays valid.
        port = LocalBroker.freePort();
        startBroker();
        for (String key : new String[]{"sendTimeStart", "pickTimeStart"}) {   // a school config's times, now outside them
            SpUtils.saveKey(key, "23:59");
        }
        SpUtils.saveKey("sendTimeEnd", "00:00");
        SpUtils.saveKey("pickTimeEnd", "00:00");
        // The broker address the pad reads is this test's local broker.
        SpUtils.saveKey("iotIp", "127.0.0.1");
        SpUtils.saveKey("iotPort", String.valueOf(port));
        // Registered after the keys are saved. onEvent then records every posted event until
        // tearDown unregisters.
        EventBus.getDefault().register(this);
        java.lang.reflect.Field alarms = AlarmUtils.class.getDeclaredField("mAlarm");   // a singleton of an earlier test's app
        alarms.setAccessible(true);
        alarms.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering first keeps events after the test out of its list. The singleton client
        // and isOnline are static, so both are reset for the next test.
        EventBus.getDefault().unregister(this);
        MqttServer.getInstance().disconnect();
        Constants.isOnline = false;
        // broker is null only when a test stopped it, in which case there is nothing left to stop.
        if (broker != null) {
            platform.disconnect();
            broker.stopServer();
        }
    }

    /**
     * Subscribing to Object makes EventBus deliver every posted event type here.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** What AuthActivity does with the IoT address (the singleton client follows it through reConnect). */
    private void connect() {
        // init configures the singleton that reConnect and connect then use, so it must come
        // first. reConnect is given this test's port.
        MqttServer.getInstance().init(new MqttServer.Builder()
                .serverUrl(SpUtils.getMqttServerAddressByIp("127.0.0.1")).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", String.valueOf(port));
        MqttServer.getInstance().connect();
    }

    private void startBroker() throws Exception {
        // The broker checks credentials on every connect, and the lambda reads acceptPad each
        // time.
        broker = LocalBroker.startChecking(port, () -> acceptPad);
        // The client id includes the port, so each test's platform client has its own id.
        platform = new MqttClient("tcp://127.0.0.1:" + port, "platform-" + port, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("platform");
        options.setPassword("platform".toCharArray());
        platform.connect(options);
        platform.subscribe("/s/pad", (topic, message) -> {
            JSONObject packet = JSON.parseObject(new String(message.getPayload()));
            inbox.add(packet);
            JSONObject head = packet.getJSONObject("head");
            // A head with code 0 and type 1 is the pad's online announcement. The platform answers
            // with a head of code 0 and type 2 on the pad's topic.
            if (head.getIntValue("code") == 0 && head.getIntValue("type") == 1) {   // the pad's online announce
                publish("{\"head\":{\"id\":1,\"code\":0,\"type\":2}}");
            }
        });
    }

    private void online() throws Exception {
        connect();
        // Both must hold: isOnline set by the pad's handling, and the client actually connected.
        await(() -> Constants.isOnline && MqttServer.getInstance().isConnected());
    }

    private void publish(String json) {
        try {
            // QoS 1 and not retained, so the broker keeps nothing for a pad that subscribes later.
            platform.publish("/d/pad/" + Constants.CLIENT_ID, json.getBytes("UTF-8"), 1, false);
        } catch (Exception e) {
            // Wrapped unchecked so the subscribe lambda in startBroker can call publish.
            throw new AssertionError(e);
        }
    }

    /** A platform message of this type; data is the BaseMqttResponse as JSON. */
    private void send(String type, String data) {
        // Every platform message uses head id 7 and code 999. The body's type and data are the
        // same fields sent() reads from the pad's own packets.
        publish("{\"head\":{\"id\":7,\"code\":999},\"body\":{\"type\":\"" + type + "\",\"data\":" + data + "}}");
    }

    private static String reply(String type, int msgType, String msgBody) {
        // Builds the data part of a reply. respMsgId r1 is replaced with the upload id when a
        // sign-in is acknowledged.
        return "{\"msgType\":" + msgType + ",\"msgTopic\":\"" + type + "\",\"respMsgId\":\"r1\",\"msgId\":\"m1\",\"msgBody\":" + msgBody + "}";
    }

    /**
     * Collects the data of each packet whose body type matches, in arrival order. Packets without
     * a body, such as the online announcement, are skipped.
     */
    private List<JSONObject> sent(String type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject packet : inbox) {
            JSONObject body = packet.getJSONObject("body");
            if (body != null && type.equals(body.getString("type"))) {
                found.add(body.getJSONObject("data"));
            }
        }
        return found;
    }

    private JSONObject awaitSent(String type) throws Exception {
        await(() -> !sent(type).isEmpty());
        // Takes the first match, so later resends of the same type do not change the result.
        return sent(type).get(0);
    }

    private <T> T awaitEvent(Class<T> type) throws Exception {
        await(() -> events.stream().anyMatch(type::isInstance));
        // Takes the first event of that class, so an event from an earlier step of the same test
        // wins.
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    private void await(BooleanSupplier condition) throws Exception {
        // The deadline is 20 s. Each round idles the main looper so posted callbacks run, then
        // sleeps 20 ms so network threads can work.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // On timeout the message lists everything the pad sent.
            assertTrue("timed out; sent: " + inbox, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }


    @Test
    public void b1_onlineAnnouncedThenOnLineQueries() throws Exception {
        // Set before going online, because the person sync query is expected among the messages
        // sent after the announcement.
        SpUtils.saveKey("needSync", 1);
        Constants.faceInitSuccess = true;
        online();
        for (String type : new String[]{"/edus/client/student/syncPersonData", "v1/devices/me/attributes",
                "/edus/client/config/querySchoolConfig", "/edus/client/bigdata/weather/query",
                "/edus/client/poster/screen/queryPadScreenPlan", "v1/devices/me/attributes/request/1"}) {
            JSONObject data = awaitSent(type);
            assertEquals(Constants.CLIENT_ID, data.getString("deviceSN"));
        }
        assertEquals(true, SpUtils.getKey("is_online"));
        // The weather query is expected to go out with msgId 123456.
        assertEquals("123456", sent("/edus/client/bigdata/weather/query").get(0).getString("msgId"));

        broker.stopServer();   // the broker goes away: the connection is lost
        broker = null;
        // Losing the broker must clear isOnline and show the expected toast text.
        await(() -> !Constants.isOnline && "设备断开连接".equals(ShadowToast.getTextOfLatestToast()));

        startBroker();   // back again: the pad reconnects by itself after its delay
        // Moves the looper's clock forward 11 s in one step, so the delayed reconnect runs without
        // waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        await(() -> Constants.isOnline && MqttServer.getInstance().isConnected());
    }

    @Test
    public void b1_brokerRefusalCode4_notRegistered() throws Exception {
        // The authenticator now refuses the pad; the test's name expects connect return code 4.
        acceptPad = false;
        connect();
        await(() -> "设备未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal must leave is_online saved as false and post a ConnectState that reports not
        // connected.
        assertEquals(false, SpUtils.getKey("is_online"));
        assertFalse(Constants.isOnline);
        assertFalse(awaitEvent(com.dormenix.edus.base.entity.ConnectState.class).getConnected());
    }


    /** The state a successful activation leaves (as FaceSdkTest sets it up), then the engine init. */
    private void behindTheLicence() throws Exception {
        FaceSdk sdk = FaceSdk.Companion.getInstance();
        CommonConfig config = com.velvotec.FaceEngine.Companion.getInstance().getCommonConfig();
        File licence = new File(config.getLicencePath());
        licence.getParentFile().mkdirs();
        // A one-byte file at the engine's licence path, together with the saved version and auth
        // keys, precedes the engine init.
        Files.write(licence.toPath(), new byte[]{1});
        SharedPreferencesUtils.put(app, "face_sdk_version", "1.0.0_0.4.0.1_sn");
        SharedPreferencesUtils.put(app, "face_sdk_auth", true);
        // The test stops here unless the engine init reports 1.
        assertEquals(1, sdk.initFaceEngine(64, 640, 480, 0));
        Constants.faceInitSuccess = true;
    }

    private static Buffer photo(int kind) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Draws a 640×480 picture with a face of the given kind and returns it as PNG bytes in a
        // Buffer for MockWebServer.
        new FacePictures(640, 480).face(320, 240, 240, kind).bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        return new Buffer().write(png.toByteArray());
    }

    private static String person(String id, String role, String token, String url, String extra) {
        // extra is appended raw before the closing brace, so when it is not empty it must start
        // with a comma. The name is N followed by the id.
        return "{\"personId\":\"" + id + "\",\"personName\":\"N" + id + "\",\"roleTypeId\":\"" + role
                + "\",\"imageToken\":\"" + token + "\",\"imageUrl\":\"" + url + "\"" + extra + "}";
    }

    @Test
    public void b2_syncPersonData_databasePhotosFeaturesProgressAndReport() throws Exception {
        behindTheLicence();
        MockWebServer photos = new MockWebServer();
        // MockWebServer answers in arrival order, so each of the two queued photos goes to
        // whichever download comes first.
        photos.enqueue(new MockResponse().setBody(photo(0)));
        photos.enqueue(new MockResponse().setBody(photo(1)));
        photos.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            online();
            // A unique suffix on the image tokens means the FeatureMap check below cannot pass on
            // a token left by another test.
            String tag = String.valueOf(System.nanoTime());
            // t1 has role 1 and card C100 with card status 1. s1 has role 3, class c1 and one
            // parent p1.
            send("/edus/client/student/syncPersonData", reply("/edus/client/student/syncPersonData", 0,
                    "{\"dataVersion\":\"v7\",\"recordId\":\"rec1\",\"schoolId\":\"sch1\",\"personList\":["
                            + person("t1", "1", "tt" + tag, photos.url("/t1.png").toString(), ",\"accessCardNumber\":\"C100\",\"accessCardStatus\":1")
                            + "," + person("s1", "3", "ts" + tag, photos.url("/s1.png").toString(),
                            ",\"classId\":\"c1\",\"parentList\":[{\"parentId\":\"p1\",\"relationType\":1}]") + "]}"));
            awaitEvent(DownLoadResponse.class);
            // RecognizeActivity opens the sync screen on that event
            ActivityController<DownLoadActivity> screen = Robolectric.buildActivity(DownLoadActivity.class).setup();

            // The report for rec1 must have status 1, 2 succeeded and 0 failed, after exactly two
            // photo requests.
            JSONObject report = awaitSent("/edus/client/device/checkDataVersion").getJSONObject("msgBody");
            assertEquals("rec1", report.getString("recordId"));
            assertEquals(1, report.getIntValue("status"));
            assertEquals(2, report.getIntValue("succeeded"));
            assertEquals(0, report.getIntValue("failed"));
            assertEquals(2, photos.getRequestCount());
            Database db = DatabaseImpl.getInstance();
            // Expected afterwards: t1 with download status 1, the student s1, card C100 under
            // parent id t1, two type-0 features and t1's token in FeatureMap.
            assertEquals(1, db.queryPersonByPersonId("t1").getDownloadStatus());
            assertNotNull(db.queryStudentById("s1"));
            assertEquals("C100", db.queryCardByParentId("t1").getCardNumber());
            assertEquals(2, db.queryAllFeature(0).size());
            assertTrue(FeatureMap.instance().contains("tt" + tag));
            // The reply's data version is saved, and needSync ends at −1 after a successful sync.
            assertEquals("v7", SpUtils.getKey("data_version"));
            assertEquals(-1, SpUtils.getKey("needSync"));
            TextView state = screen.get().findViewById(R.id.tv_state);
            await(() -> "同步成功".equals(state.getText().toString()));
            // The progress field shows 2, one for each person.
            assertEquals("2", ((TextView) screen.get().findViewById(R.id.tv_progress)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the screen goes back to recognition
            assertTrue(screen.get().isFinishing());
            // Takes the screen through the rest of its lifecycle inside the test.
            screen.pause().stop().destroy();
        } finally {
            photos.shutdown();
        }
    }

    @Test
    public void b2_malformedReplyIgnored_photoMissingReportsFailure() throws Exception {
        behindTheLicence();
        MockWebServer photos = new MockWebServer();
        // Every photo request gets a 404.
        photos.enqueue(new MockResponse().setResponseCode(404));
        photos.enqueue(new MockResponse().setResponseCode(404));
        photos.enqueue(new MockResponse().setResponseCode(404));
        photos.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            online();
            // A string body and a null body go first. The count below expects only the valid third
            // message to produce a DownLoadResponse.
            send("/edus/client/student/syncPersonData", reply("/edus/client/student/syncPersonData", 0, "\"not a sync\""));
            send("/edus/client/student/syncPersonData", reply("/edus/client/student/syncPersonData", 0, "null"));
            String tag = String.valueOf(System.nanoTime());
            send("/edus/client/student/syncPersonData", reply("/edus/client/student/syncPersonData", 0,
                    "{\"dataVersion\":\"v8\",\"recordId\":\"rec2\",\"personList\":["
                            + person("t2", "2", "tx" + tag, photos.url("/gone.png").toString(), "") + "]}"));
            awaitEvent(DownLoadResponse.class);
            assertEquals(1, events.stream().filter(DownLoadResponse.class::isInstance).count());
            ActivityController<DownLoadActivity> screen = Robolectric.buildActivity(DownLoadActivity.class).setup();
            JSONObject report = awaitSent("/edus/client/device/checkDataVersion").getJSONObject("msgBody");
            assertEquals("rec2", report.getString("recordId"));
            // Status 2 with t2 in failedList. t2 is still stored with download status 0, version
            // v8 is saved, and needSync ends at 0 rather than the −1 seen after success.
            assertEquals(2, report.getIntValue("status"));
            assertEquals(Collections.singletonList("t2"), report.getJSONArray("failedList").toJavaList(String.class));
            assertEquals(0, DatabaseImpl.getInstance().queryPersonByPersonId("t2").getDownloadStatus());
            assertEquals("v8", SpUtils.getKey("data_version"));
            assertEquals(0, SpUtils.getKey("needSync"));
            await(() -> "同步失败".equals(((TextView) screen.get().findViewById(R.id.tv_state)).getText().toString()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.pause().stop().destroy();
        } finally {
            photos.shutdown();
        }
    }


    @Test
    public void b3_substitutesClassTypesAndAdPlansStored() throws Exception {
        Constants.faceInitSuccess = true;
        MockWebServer ads = new MockWebServer();
        ads.enqueue(new MockResponse().setBody(photo(0)));
        ads.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            online();
            // A substitute with role 0, tied to student s9.
            send("/edus/client/student/syncSubstituteData", reply("/edus/client/student/syncSubstituteData", 0,
                    "{\"personList\":[{\"personId\":\"sub1\",\"personName\":\"Aunt\",\"roleTypeId\":\"0\","
                            + "\"studentId\":\"s9\",\"studentName\":\"Kid\",\"classId\":\"c1\"}]}"));
            send("/edus/client/config/querySchoolConfig", reply("/edus/client/config/querySchoolConfig", 0,
                    "{\"schoolId\":\"sch1\",\"schoolShortName\":\"Elm\",\"classTypeOpenTime\":[{\"classTypeId\":\"ct1\",\"classTypeName\":\"Day\",\"openTime\":\"07:30\"}]}"));
            // Today is both the begin and the end date, so the plan covers today.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            send("/edus/client/poster/screen/queryPadScreenPlan", reply("/edus/client/poster/screen/queryPadScreenPlan", 0,
                    "{\"advertPlanList\":[{\"id\":\"plan1\",\"advertId\":\"ad1\",\"advertName\":\"Open day\",\"advertMediaUrl\":\""
                            + ads.url("/ad1.png") + "\",\"beginTime\":\"" + today + "\",\"endTime\":\"" + today + "\"}]}"));
            Database db = DatabaseImpl.getInstance();
            await(() -> db.queryAllSubstituteId().contains("sub1"));
            await(() -> db.queryAllClassTypeId().contains("ct1"));
            // Each message is handled off the test thread, hence the awaits. Given queryTodayAd's
            // rule on empty paths, the ad only appears once its image has a local path.
            await(() -> db.queryTodayAd().size() == 1);
            // The saved image has content, and exactly one download was made.
            assertTrue(new File(db.queryTodayAd().get(0).getPath()).length() > 0);
            assertEquals(1, ads.getRequestCount());
        } finally {
            ads.shutdown();
        }
    }


    @Test
    public void b4_schoolConfigIntoPrefsAndAlarms_padConfigAppliedAndSentBack() throws Exception {
        online();
        send("/edus/client/config/querySchoolConfig", reply("/edus/client/config/querySchoolConfig", 0,
                "{\"schoolId\":\"sch1\",\"padOnTime\":\"06:30\",\"padOffTime\":\"22:00\",\"padSyncTime\":\"02:10\","
                        + "\"sendTimeStart\":\"07:00\",\"sendTimeEnd\":\"07:40\",\"voiceModel\":\"1\",\"voiceTemplate\":\"hello {name}\","
                        + "\"schoolShortName\":\"Elm\",\"schoolPadName\":\"Elm gate 2\",\"voiceSuffix\":\"welcome\",\"gateOpeningModel\":\"2\"}"));
        awaitEvent(SchoolConfig.class);
        // Each field of the school config is expected under its own saved key, with voiceModel "1"
        // stored as the integer 1 under openSpeckEngine.
        assertEquals("06:30", SpUtils.getKey("padOnTime"));
        assertEquals("02:10", SpUtils.getKey("padSyncTime"));
        assertEquals("07:40", SpUtils.getKey("sendTimeEnd"));
        assertEquals(1, SpUtils.getKey("openSpeckEngine"));
        assertEquals("hello {name}", SpUtils.getKey("voice_templagte"));
        assertEquals("Elm", SpUtils.getKey("school_short_name"));
        assertEquals("welcome", SpUtils.getKey("voice_suffix"));
        assertEquals("2", SpUtils.getKey("mode_open_door"));
        // The update alarm fires at AlarmUtils' schedule time for padSyncTime 02:10 and repeats
        // every 86,400,000 ms (one day). The alive alarm repeats every 900,000 ms (15 minutes).
        ShadowAlarmManager.ScheduledAlarm update = alarm(AlarmUtils.RECEIVE_ACTION_REQUEST_UPDATE);
        assertEquals(AlarmUtils.getInstance().getScheduleTime("02:10"), update.getTriggerAtMs());
        assertEquals(86400000L, update.getIntervalMs());
        assertEquals(900000L, alarm(AlarmUtils.RECEIVE_ACTION_REQUEST_ALIVE).getIntervalMs());
        assertNotNull(alarm(AlarmUtils.RECEIVE_ACTION_REQUEST_UPGRADE));

        // msgType 2 with threshold 70 goes first. The checks below expect only the msgType 1
        // message to take effect: the threshold ends at 90, and only one syncPadConfig packet goes
        // back.
        send("/edus/client/device/syncPadConfig", reply("/edus/client/device/syncPadConfig", 2, "{\"faceComparisonThreshold\":\"70\"}"));
        send("/edus/client/device/syncPadConfig", reply("/edus/client/device/syncPadConfig", 1,
                "{\"faceComparisonThreshold\":\"90\",\"silentLiveThreshold\":\"1.5\",\"minFace\":\"100\",\"silentLiveSwitch\":\"1\","
                        + "\"pictureCompressionSwitch\":\"1\",\"detectFaceSwitch\":\"0\",\"setStudentRecognize\":\"1\","
                        + "\"setParentRecognize\":\"0\",\"screenSaverSwitch\":\"1\"}"));
        awaitEvent(PadConfigChange.class);
        // Threshold "90" becomes the float 90, minFace "100" the int 100, silentLiveSwitch "1"
        // true, and detectFaceSwitch "0" false.
        assertEquals(90f, (float) SpUtils.getKey("threshold"), 0f);
        assertEquals(100, SpUtils.getKey("minimumFace"));
        assertEquals(true, SpUtils.getKey("openLive"));
        assertEquals(false, SpUtils.getKey("openDetectFace"));
        JSONObject back = awaitSent("/edus/client/device/syncPadConfig").getJSONObject("msgBody");
        // Values go back as strings. The threshold returns as "90.0", having passed through a
        // float.
        assertEquals("90.0", back.getString("faceComparisonThreshold"));
        assertEquals("1.5", back.getString("silentLiveThreshold"));
        assertEquals("100", back.getString("minFace"));
        assertEquals("1", back.getString("silentLiveSwitch"));
        assertEquals("0", back.getString("detectFaceSwitch"));
        assertEquals("1", back.getString("screenSaverSwitch"));
        assertEquals(1, sent("/edus/client/device/syncPadConfig").size());
    }

    /** The alarm set for this action (the handlers set theirs after posting their events). */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // A one-element array lets the lambda pass the matching alarm out.
        ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
        // Waits for a scheduled alarm whose PendingIntent holds this action. The assignment inside
        // anyMatch stores the match, and the != null test only keeps the expression true.
        await(() -> shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation != null
                && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction()) && (found[0] = alarm) != null));
        Intent intent = shadowOf(found[0].operation).getSavedIntent();   // explicit, for this app's receivers, and immutable
        assertEquals(app.getPackageName(), intent.getPackage());
        assertTrue((shadowOf(found[0].operation).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        return found[0];
    }


    @Test
    public void b5_weatherQueryOut_replyToWhetherInfoAndIcon() throws Exception {
        online();
        // Waits for the pad's own weather query before replying, so the reply answers a request
        // that was sent.
        awaitSent("/edus/client/bigdata/weather/query");
        send("/edus/client/bigdata/weather/query", reply("/edus/client/bigdata/weather/query", 0,
                "{\"tmp_min\":\"12\",\"tmp_max\":\"21\",\"weather_day\":\"小雨\",\"weather_day_code\":\"21\"}"));
        WhetherInfo info = awaitEvent(WhetherInfo.class);
        assertEquals("21", info.getTmp_max());
        WhetherInfo[] stored = new WhetherInfo[1];   // stored after the event is posted, on the MQTT thread
        await(() -> (stored[0] = (WhetherInfo) SpUtils.getBean("whether")) != null);
        // Weather code 21 must map to the small-rain icon.
        assertEquals(R.mipmap.w_small_rain, WhetherUtils.getWeatherImgIdByType(stored[0].getWeather_day_code()));
        // The weather alarm repeats every 3,600,000 ms, one hour.
        assertEquals(3600000L, alarm(AlarmUtils.RECEIVE_ACTION_QUERY_WHETHER).getIntervalMs());
    }


    private static History signIn(String uploadId, int sendCount) {
        // Builds an unsent sign-in row. personId p-<uploadId> lets the tests see which row went
        // out.
        History history = new History();
        history.setUploadId(uploadId);
        history.setPersonId("p-" + uploadId);
        history.setName("Li");
        history.setRoleTypeId("2");
        history.setTimestamp(String.valueOf(System.currentTimeMillis()));
        history.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        history.setSimilarity("91.5");
        history.setSendCount(sendCount);
        history.setIsUpdate(History.READY_UPDATE);
        return history;
    }

    @Test
    public void b6_signInSent_ackMarksRowSent_alarmResendsUpToRetryLimit() throws Exception {
        online();
        Database db = DatabaseImpl.getInstance();
        History fresh = signIn("u1", 0);
        db.insertHistory(fresh);
        // u2 starts at the retry limit, so it must never go out.
        db.insertHistory(signIn("u2", Constants.RETRY_COUNT_MAX));
        UploadDataUtils.getInstance().uploadHistory(fresh);
        JSONObject data = awaitSent("/edus/client/signIn/faceSign");
        assertEquals("u1", data.getString("msgId"));
        assertEquals("p-u1", data.getJSONObject("msgBody").getString("personId"));
        assertFalse("a temperature of 0 goes out as null", data.getJSONObject("msgBody").containsKey("temperature"));

        // Sent as an explicit broadcast to this package, in the same form as the alarm intents
        // checked in alarm().
        Intent upload = new Intent(AlarmUtils.RECEIVE_ACTION_REQUEST_UPLOADDATA).setPackage(app.getPackageName());
        app.sendBroadcast(upload);   // the upload alarm: u1 is pending and under the limit, u2 is at it
        await(() -> sent("/edus/client/signIn/faceSign").size() == 2);
        // After the alarm there are two faceSign packets, both for u1. u1's send count has risen
        // to 1, and u2 stays at the limit.
        assertEquals(1, db.queryHistoryByUploadId("u1").getSendCount());
        assertEquals(Constants.RETRY_COUNT_MAX, db.queryHistoryByUploadId("u2").getSendCount());

        // The acknowledgement's respMsgId is u1 in place of r1. It must mark u1 as sent.
        send("/edus/client/signIn/faceSign", reply("/edus/client/signIn/faceSign", 0, "null").replace("r1", "u1"));
        await(() -> db.queryHistoryByUploadId("u1").getIsUpdate() == History.IS_UPDATE);
        // A second alarm finds nothing pending, since u1 is sent and u2 is at its limit, so the
        // count stays at 2. The sleep and idle give the alarm time to act before counting.
        app.sendBroadcast(upload);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent("/edus/client/signIn/faceSign").size());
        for (JSONObject sentSignIn : sent("/edus/client/signIn/faceSign")) {
            assertEquals("u1", sentSignIn.getString("msgId"));
        }
    }

    @Test
    public void b6_liveFailScoreAsFormatted() throws Exception {
        online();
        UploadDataUtils.getInstance().uploadLiveFail(0.85f, "");
        // 0.85f must go out as "0.850000", with six decimals.
        assertEquals("0.850000", awaitSent("/edus/client/padLivingLog/fail").getJSONObject("msgBody").getString("score"));

    }

    @Test
    public void b6_separateImageUpload_marksTheRowUploaded() throws Exception {
        MockWebServer images = new MockWebServer();
        // One success response is queued for the one upload expected.
        images.enqueue(new MockResponse().setBody("{\"success\":true}"));
        images.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            File take = new File(app.getFilesDir(), "take.png");
            Files.write(take.toPath(), photo(0).readByteArray());
            History history = signIn("u3", 0);
            history.setTakePath(take.getPath());
            history.setDeviceId(Constants.CLIENT_ID);
            DatabaseImpl.getInstance().insertHistory(history);
            SpUtils.saveKey("iotUploadSwitch", 1);   // as the IoT poll leaves them
            SpUtils.saveKey("iotUploadCount", 10);
            // With an empty upload address, the first alarm must send nothing.
            SpUtils.saveKey("httpuploadimg", "");
            Intent alarm = new Intent(AlarmUtils.RECEIVE_ACTION_REQUEST_UPLOADTAKEIMG).setPackage(app.getPackageName());
            app.sendBroadcast(alarm);
            // Thirty rounds of 50 ms, about 1.5 s, because there is no condition to await when
            // nothing should happen.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("no upload address: nothing sent", 0, images.getRequestCount());

            // With the address set, the same alarm must upload. The row gets isImgUpload 1, and
            // the multipart body names clientMessageId and carries u3.
            SpUtils.saveKey("httpuploadimg", images.url("/img").toString());
            app.sendBroadcast(alarm);
            await(() -> DatabaseImpl.getInstance().queryHistoryByUploadId("u3").getIsImgUpload() == 1);
            String body = images.takeRequest().getBody().readUtf8();
            assertTrue(body.contains("name=\"clientMessageId\"") && body.contains("u3"));
        } finally {
            images.shutdown();
        }
    }


    @Test
    public void b7_eachAlarmReachesTimeAndAlarmReceiver() throws Exception {
        Constants.faceInitSuccess = true;
        SpUtils.saveKey("needSync", 1);
        Files.write(new File(Environment.getExternalStorageDirectory(), "PAD.xml").toPath(),   // an A8 pad: it reboots at the off time
                "<PADS><PAD><TAG>A8</TAG><DEVICE>SCHOOL-X1</DEVICE></PAD></PADS>".getBytes(StandardCharsets.UTF_8));
        // The model set here is the same string as DEVICE in the PAD.xml just written, and the
        // DeviceUtil init that follows must return true.
        ShadowBuild.setModel("SCHOOL-X1");
        assertTrue(DeviceUtil.getInstance().init(app));
        DeviceUtil.getInstance().setModel();
        SpUtils.saveKey("padOffTime", "22:00");
        online();
        // Cleared after going online, so the awaits below see only what the fired alarms cause.
        inbox.clear();
        AlarmUtils alarms = AlarmUtils.getInstance();   // as AuthPresenter schedules them once the engine is up
        alarms.updateSchoolConfig();
        alarms.updateWhether(false);
        alarms.updateSubstitute();
        alarms.updateAdvertisement();
        AlarmManager manager = (AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE);
        // Pairs each alarm action with a message it must cause. awaitSent searches the whole
        // inbox, so the second REQUEST_UPDATE firing passes even if the first already sent the
        // school config query.
        String[][] expected = {
                {AlarmUtils.RECEIVE_ACTION_REQUEST_UPDATE, "/edus/client/student/syncPersonData"},
                {AlarmUtils.RECEIVE_ACTION_REQUEST_UPDATE, "/edus/client/config/querySchoolConfig"},
                {AlarmUtils.RECEIVE_ACTION_REQUEST_ALIVE, "/edus/client/device/aliveStatus"},
                {AlarmUtils.RECEIVE_ACTION_QUERY_WHETHER, "/edus/client/bigdata/weather/query"},
                {AlarmUtils.RECEIVE_ACTION_REQUEST_SUBSTITUTE, "/edus/client/student/syncSubstituteData"}};
        for (String[] pair : expected) {
            shadowOf(manager).fireAlarm(alarm(pair[0]));
            awaitSent(pair[1]);
        }
        shadowOf(manager).fireAlarm(alarm(AlarmUtils.RECEIVE_ACTION_REQUEST_UPGRADE));
        // The upgrade check is recognised by head code 118 and osType android in the body, not by
        // a body type.
        await(() -> inbox.stream().anyMatch(p -> p.getJSONObject("head").getIntValue("code") == 118
                && "android".equals(p.getJSONObject("body").getString("osType"))));
        // Setting adExist to true first means its return to false shows the ad alarm ran. An
        // ArrayList event is expected with it.
        Constants.adExist = true;
        shadowOf(manager).fireAlarm(alarm(AlarmUtils.RECEIVE_ACTION_UPDATE_ADVERTISEMENT));
        await(() -> !Constants.adExist && events.stream().anyMatch(ArrayList.class::isInstance));

        // The reboot marker lives under stubs.device.dir, by default target/device. It is deleted
        // first, so only a new request can create it.
        File reboot = new File(System.getProperty("stubs.device.dir", "target/device"), "reboot");
        reboot.delete();
        ShadowAlarmManager.ScheduledAlarm rebootAlarm = alarm(AlarmDeviceUtils.RECEIVE_ACTION_REBOOT);
        // The reboot alarm is scheduled for padOffTime 22:00, saved earlier.
        assertEquals(AlarmDeviceUtils.getInstance().getScheduleTime("22:00"), rebootAlarm.getTriggerAtMs());
        shadowOf(manager).fireAlarm(rebootAlarm);
        await(reboot::exists);   // the stand-in reboot only records the request

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));   // the clock changed: the schedule is set again
        shadowOf(Looper.getMainLooper()).idle();
        // After the time change, the update alarm must again be at the schedule time for the saved
        // padSyncTime.
        assertEquals(alarms.getScheduleTime((String) SpUtils.getKey("padSyncTime")),
                alarm(AlarmUtils.RECEIVE_ACTION_REQUEST_UPDATE).getTriggerAtMs());
    }


    @Test
    public void b8_remoteCommands() throws Exception {
        Constants.faceInitSuccess = true;
        online();
        // Each remote command is paired with the activity class it must start.
        String[][] screens = {{"openAbout", "AboutActivity"}, {"openRecognize", "RecognizeActivity"},
                {"openPasswordManager", "PwdSettingActivity"}, {"openHistory", "HistoryActivity"},
                {"openSysLog", "LogListActivity"}, {"openSysSetting", "ThresholdActivity"},
                {"openNetSetting", "NetActivity"}, {"openBlackList", "BlackListActivity"},
                {"openParentList", "UserListActivity"}, {"openStudentList", "StudentListActivity"},
                {"openTeacherList", "TeacherListActivity"}, {"openSetting", "SettingActivity"}};
        for (String[] screen : screens) {
            send("/edus/client/transparent/transmission", "{\"cmd\":\"" + screen[0] + "\"}");
            Intent started = awaitStarted();
            assertEquals(screen[0], "com.dormenix.doorscontroller.ui.activity." + screen[1], started.getComponent().getClassName());
            // Every started screen needs FLAG_ACTIVITY_NEW_TASK. The command in the assertion
            // message shows which one failed.
            assertTrue(screen[0], (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        send("/edus/client/transparent/transmission", "{\"cmd\":\"closePad\"}");
        // closePad must start an intent with the home category.
        assertTrue(awaitStarted().hasCategory(Intent.CATEGORY_HOME));

        send("/edus/client/transparent/transmission", "{\"cmd\":\"syncData\"}");
        awaitSent("/edus/client/student/syncPersonData");

        File reboot = new File(System.getProperty("stubs.device.dir", "target/device"), "reboot");
        reboot.delete();
        send("/edus/client/transparent/transmission", "{\"cmd\":\"restartPad\"}");
        await(reboot::exists);   // the stand-in reboot only records the request
        reboot.delete();
        // The restart topic with an empty body must also request a reboot.
        send("/edus/client/cmd/restart", "{}");
        await(reboot::exists);

        // A person pp1 and a sign-in row u8 exist, so each of the two real-time reports has one
        // row to list.
        Person person = new Person();
        person.setPersonId("pp1");
        person.setPersonName("Wang");
        person.setRoleTypeId("2");
        DatabaseImpl.getInstance().insertPerson(person);
        DatabaseImpl.getInstance().insertHistory(signIn("u8", 0));
        behindTheLicence();
        ActivityController<RecognizeActivity> screen = Robolectric.buildActivity(RecognizeActivity.class).setup();   // it answers both
        send("/edus/client/device/refreshRealTimeSyncInfo", reply("/edus/client/device/refreshRealTimeSyncInfo", 0,
                "{\"recordId\":\"rq1\",\"creatorName\":\"admin\"}"));
        JSONObject syncInfo = awaitSent("/edus/client/device/realTimeSyncInfo").getJSONObject("msgBody");
        assertEquals("rq1", syncInfo.getString("recordId"));
        // The sync report lists pp1, and the face-log report below lists p-u8 from signIn.
        assertEquals("pp1", syncInfo.getJSONArray("list").getJSONObject(0).getString("personId"));
        send("/edus/client/device/refreshRealTimeFaceLogInfo", reply("/edus/client/device/refreshRealTimeFaceLogInfo", 0,
                "{\"recordId\":\"rq2\"}"));
        JSONObject faceLog = awaitSent("/edus/client/device/realTimeFaceLogInfo").getJSONObject("msgBody");
        assertEquals("rq2", faceLog.getString("recordId"));
        assertEquals("p-u8", faceLog.getJSONArray("list").getJSONObject(0).getString("personId"));
        screen.pause().stop().destroy();   // it leaves EventBus, which outlives the test
    }

    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // start.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }


    @Test
    public void b9_otaAttributeStartsTheDownload() throws Exception {
        MockWebServer files = new MockWebServer();
        // The body is not an APK; only the request path is checked.
        files.enqueue(new MockResponse().setBody("not really an apk"));
        files.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            online();
            for (Class<? extends FileDownloadService> downloader : Arrays.asList(FileDownloadService.SeparateProcessService.class,
                    FileDownloadService.SharedMainProcessService.class)) {   // the downloader's services, as ApkUpdateManagerTest binds them
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, downloader),
                        Robolectric.buildService(downloader).create().get().onBind(new Intent(app, downloader)));
            }
            // The downloader is set up only after its services can be bound.
            FileDownloader.setupOnApplicationOnCreate(app).commit();
            // Two attributes arrive: plain ones with version 3.2.0, then the response to request 1
            // with 9.9.9 under shared.
            send("v1/devices/me/attributes", "{\"sw_version\":\"3.2.0\",\"sw_url\":\"" + files.url("/same.apk") + "\"}");
            send("v1/devices/me/attributes/response/1", "{\"shared\":{\"sw_version\":\"9.9.9\",\"sw_url\":\""
                    + files.url("/gate.apk") + "\"}}");
            await(() -> files.getRequestCount() > 0);
            // Every request received is taken and checked, so any fetch of /same.apk fails the
            // test.
            for (int i = files.getRequestCount(); i > 0; i--) {
                assertEquals("/gate.apk", files.takeRequest().getPath());   // the other is the running version
            }
        } finally {
            files.shutdown();
        }
    }


    @Test
    public void b10_iotConfigPollUpdatesPrefsAndAddress_thenTelemetry() throws Exception {
        MockWebServer platformHttp = new MockWebServer();
        String config = "{\"resCode\":1,\"resData\":{\"iotUploadCount\":7,\"iotUploadInterval\":120,\"sendSystemInfoSwitch\":true,"
                + "\"iotUploadSwitch\":1,\"loseLogType\":1,\"iotUploadApiBase\":\"http://127.0.0.1:9/img\",\"retryCountMax\":5,\"resetRetryCount\":0,"
                + "\"iotAddress\":\"127.0.0.1\",\"iotMqttPort\":\"" + port + "\",\"logType\":\"2\"}}";
        platformHttp.enqueue(new MockResponse().setBody(config));
        // Queued twice, once for each of the two polls.
        platformHttp.enqueue(new MockResponse().setBody(config));
        platformHttp.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // Points the HTTP platform address at the mock server. It is static, like the other
            // globals this test sets.
            AppConfig.http_server = platformHttp.url("/").toString();
            // One unsent row from the current day; the first poll must report failCount 1.
            DatabaseImpl.getInstance().insertHistory(signIn("u9", 0));
            SpUtils.saveKey("iotPort", "1");   // the pad still has an old broker address
            // The client starts on port 1, not on this test's broker.
            MqttServer.getInstance().init(new MqttServer.Builder().serverUrl("tcp://127.0.0.1:1").context(app));
            MqttServer.getInstance().reConnect(app, "127.0.0.1", "1");
            PadConfigUtil.getInstance().getIotConfig();
            JSONObject request = JSON.parseObject(platformHttp.takeRequest().getBody().readUtf8());
            assertEquals(Constants.CLIENT_ID, request.getString("deviceSn"));
            assertEquals(1, request.getIntValue("failCount"));
            // The new port is saved once the poll reply has been handled.
            await(() -> String.valueOf(port).equals(SpUtils.getKey("iotPort")));
            assertEquals(7, SpUtils.getKey("iotUploadCount"));
            assertEquals(1, SpUtils.getKey("iotUploadSwitch"));
            assertEquals(120, SpUtils.getKey("iotUploadInterval"));
            assertEquals(true, SpUtils.getKey("sendSystemInfoSwitch"));
            assertEquals("http://127.0.0.1:9/img", SpUtils.getKey("httpuploadimg"));
            assertEquals("2", SpUtils.getKey("logTye"));
            assertEquals(5, Constants.RETRY_COUNT_MAX);
            // Put back to 3, because RETRY_COUNT_MAX is static and the poll set it to 5.
            Constants.RETRY_COUNT_MAX = 3;

            Constants.TIME_DIFFERENCE = 86400000L;   // the next poll falls on the next day
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));   // the next poll: same address, offline → connect
            await(() -> Constants.isOnline);
            assertEquals("yesterday's row is not today's", 0,
                    JSON.parseObject(platformHttp.takeRequest().getBody().readUtf8()).getIntValue("failCount"));

            SystemInfo.getInstance().getAndSendMessage();   // the minute's telemetry run
            JSONObject telemetry = awaitSent("v1/devices/me/telemetry").getJSONObject("msgBody");
            assertTrue(telemetry.toString(), telemetry.containsKey("cpu"));
        } finally {
            // Runs even on failure: resets the static time difference and releases the
            // PadConfigUtil singleton, so later tests do not inherit them.
            Constants.TIME_DIFFERENCE = 0;
            PadConfigUtil.getInstance().release();
            platformHttp.shutdown();
        }
    }
}
