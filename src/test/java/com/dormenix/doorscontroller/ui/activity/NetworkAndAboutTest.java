/*
 * Drives the network-settings and about screens under Robolectric against a Moquette broker on a
 * free local port and a MockWebServer for the platform's HTTP API. A Paho client subscribed to
 * /s/pad acts as the platform and queues each pad message as JSON. The mock server answers the
 * device-info poll with that broker's address and port, and answers the update check with an empty
 * list. setUp must run first: it binds MqttService into the shadow application and points
 * AppConfig.http_server at the mock server. The tests advance the main looper by hand, through
 * awaitMessage and await, while broker and HTTP callbacks arrive on their own threads.
 */
package com.dormenix.doorscontroller.ui.activity;

import com.dormenix.doorscontroller.host.LocalBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.Student;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.update.AppConfig;

import io.moquette.broker.Server;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Network settings and about: the pad against a real MQTT broker on 127.0.0.1 (a Paho
 * client acts as the platform) and the platform's HTTP API on MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndAboutTest {
    /**
     * Filled by the subscription callback on Paho's thread, so it is a thread-safe blocking queue;
     * awaitMessage drains it.
     */
    private final BlockingQueue<JSONObject> platformInbox = new LinkedBlockingQueue<>();
    /**
     * Holds the raw body of each checkUpdate request, so a15 can check the appVersion the pad
     * sent.
     */
    private final BlockingQueue<String> updateChecks = new LinkedBlockingQueue<>();
    private final MockWebServer http = new MockWebServer();
    private Application app;
    private Server broker;
    private MqttClient platform;
    /**
     * A fresh free port for each test, also written into the queryDeviceInfo response so the pad's
     * poll leads back to this broker.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SettingsScreensTest.rearmTaps();
        // Robolectric does not bind real services, so the service is built here and its binder
        // registered under MqttService's component name; the pad's MQTT client gets this binder
        // when it binds.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
        port = LocalBroker.freePort();
        broker = LocalBroker.startChecking(port, () -> true);
        platform = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("platform");
        options.setPassword("platform".toCharArray());
        platform.connect(options);
        // Parses every payload on /s/pad with fastjson and queues it; the callback runs on the
        // Paho thread, not the test thread.
        platform.subscribe("/s/pad", (topic, message) -> platformInbox.add(JSON.parseObject(new String(message.getPayload()))));

        // the platform's HTTP API: the IoT poll names this broker, the update check finds nothing new
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matches on the end of the path, so any base path in front of the endpoint name
                // still hits this branch.
                if (request.getPath().endsWith("queryDeviceInfo")) {
                    return new MockResponse().setBody("{\"resCode\":1,\"resData\":{\"iotAddress\":\"127.0.0.1\","
                            + "\"iotMqttPort\":\"" + port + "\",\"iotUploadSwitch\":1}}");
                }
                if (request.getPath().endsWith("v/checkUpdate")) {
                    // The request body can only be read here, so it is copied into the queue for
                    // the test thread to inspect.
                    updateChecks.add(request.getBody().readUtf8());
                    return new MockResponse().setBody("{\"resCode\":1,\"resData\":{\"list\":[]}}");
                }
                // Any other endpoint gets a 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system choose a free port; http.url then reports the one actually bound.
        http.start(InetAddress.getByName("127.0.0.1"), 0);
        // AppConfig.http_server is static, so from here on every HTTP call of the app under test
        // goes to the mock server.
        AppConfig.http_server = http.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        // The pad's client and the platform disconnect while the broker is still up; the broker
        // stops only after both.
        MqttServer.getInstance().disconnect();
        platform.disconnect();
        broker.stopServer();
        http.shutdown();
    }

    /**
     * The pad first points at a port where nothing listens, with a student and a library picture
     * as the old platform's data. Then NetActivity is used to save the broker's real port, and the
     * test checks that the data is cleared and the pad comes online there.
     */
    @Test
    public void a14_networkSettings_newIotAddressIsSavedDataClearedAndMqttReconnectsThere() throws Exception {
        // the pad runs against an address where no broker listens
        int deadPort = LocalBroker.freePort();
        // deadPort is free but no server is started on it, so the connect below cannot succeed.
        SpUtils.saveKey("iotIp", "127.0.0.1");
        SpUtils.saveKey("iotPort", String.valueOf(deadPort));
        MqttServer.getInstance().init(new MqttServer.Builder()
                .serverUrl(SpUtils.getMqttServerAddressByIp("127.0.0.1")).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", String.valueOf(deadPort));
        MqttServer.getInstance().connect();
        DatabaseImpl.getInstance().insertStudent(new Student("s1", "Li Ming", "k1", "Class 1", "", "", "", "", 0));
        File library = new File(Constants.LIBRARY_PIC);
        library.mkdirs();
        new File(library, "tok.jpg").createNewFile();

        NetActivity screen = Robolectric.buildActivity(NetActivity.class).setup().get();
        EditText ip = screen.findViewById(R.id.et_ipIot);
        EditText iotPort = screen.findViewById(R.id.et_iotPort);
        assertEquals("127.0.0.1", ip.getText().toString());
        assertEquals(String.valueOf(deadPort), iotPort.getText().toString());
        // the presets fill in the address
        screen.findViewById(R.id.rbNet).performClick();
        assertEquals(SpUtils.IOT_ADDRESS[0], ip.getText().toString());
        screen.findViewById(R.id.rbCom).performClick();
        assertEquals(SpUtils.IOT_ADDRESS[1], ip.getText().toString());
        // an empty port saves nothing
        iotPort.setText("");
        screen.findViewById(R.id.but_submit).performClick();
        // Runs everything posted so far, so the two asserts below show that the empty port caused
        // nothing, not merely that nothing has run yet.
        ShadowLooper.idleMainLooper();
        assertEquals(String.valueOf(deadPort), SpUtils.getKey("iotPort"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // A non-empty port that matches the running broker; the second submit must succeed.
        iotPort.setText(String.valueOf(port));
        screen.findViewById(R.id.but_submit).performClick();

        assertEquals(app.getString(R.string.save_network_success), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(port), SpUtils.getKey("iotPort"));
        // the old platform's data goes, a sync is due, back to the menu
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the start it returns, unlike the peek in the await above.
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, DatabaseImpl.getInstance().queryStudentCount());
        assertEquals(1, (int) SpUtils.getKey("needSync"));
        assertFalse(library.exists());

        // the client is rebuilt for the new address; the IoT poll (every minute) finds it offline and connects
        ShadowLooper.idleMainLooper();
        // Moves the main looper's clock 61 seconds forward, past the one-minute poll, so the poll
        // runs without real waiting.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        JSONObject online = awaitMessage(0);
        // The first message on the new broker must carry head.type 1.
        assertEquals(1, (int) online.getJSONObject("head").getInteger("type"));
    }

    /**
     * Gives the pad a connected WiFi network at a known address and makes it online through a real
     * acknowledgement. The about screen must then show the version, serial number and IP. Its
     * check button must post an update check, and a long press must publish the upgrade request.
     */
    @Test
    public void a15_about_showsVersionSnAndIp_checksForUpdates_longPressRequestsUpgrade() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.0.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SpUtils.saveKey("iotIp", "127.0.0.1");
        SpUtils.saveKey("iotPort", String.valueOf(port));
        MqttServer.getInstance().init(new MqttServer.Builder()
                .serverUrl(SpUtils.getMqttServerAddressByIp("127.0.0.1")).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", String.valueOf(port));
        MqttServer.getInstance().connect();
        // The pad's online message (code 0) must arrive before the platform replies, or the reply
        // could come before the pad is listening.
        awaitMessage(0);
        // the platform acknowledges: the pad is online
        platform.publish("/d/pad/" + Constants.CLIENT_ID, "{\"head\":{\"id\":5,\"code\":0,\"type\":2}}".getBytes(), 1, false);
        await(() -> Constants.isOnline);

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("3.2.0", ((TextView) about.findViewById(R.id.tv_versionName)).getText().toString());
        assertEquals(Constants.CLIENT_ID, ((TextView) about.findViewById(R.id.tv_sn)).getText().toString());
        assertEquals("192.168.0.23", ((TextView) about.findViewById(R.id.tv_ip)).getText().toString());

        about.findViewById(R.id.ll_check_version).performClick();
        // Waits up to 15 seconds for the check request recorded by the dispatcher.
        JSONObject check = JSON.parseObject(updateChecks.poll(15, TimeUnit.SECONDS));
        assertEquals("3.2.0", check.getString("appVersion"));
        // The toast appears only after the empty list comes back, so this waits rather than
        // asserting at once.
        await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        about.findViewById(R.id.ll_about_version).performLongClick();
        // A long press sends command code 118 with the serial number and version in its body.
        JSONObject upgrade = awaitMessage(118);
        assertEquals(Constants.CLIENT_ID, upgrade.getJSONObject("body").getString("sn"));
        assertEquals("3.2.0", upgrade.getJSONObject("body").getString("boxVersion"));
    }

    /** The next message the pad sends on /s/pad with this command code (0: the pad is online). */
    private JSONObject awaitMessage(int code) throws InterruptedException {
        // Each pass idles the main looper so posted publishes can run, then waits up to 50 ms for
        // a message. Messages with another code are taken off the queue and dropped, so a later
        // call cannot find them.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject message = platformInbox.poll(50, TimeUnit.MILLISECONDS);
            if (message != null && message.getJSONObject("head") != null
                    && message.getJSONObject("head").getIntValue("code") == code) {
                return message;
            }
        }
        // Reached only when 20 seconds pass with no message carrying this code.
        throw new AssertionError("no message with code " + code);
    }

    /**
     * Re-checks the condition, idling the main looper and sleeping 20 ms between checks; it fails
     * the test once 15 seconds have passed.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

}
