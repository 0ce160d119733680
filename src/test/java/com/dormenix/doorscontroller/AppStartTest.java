/*
 * Launches the app through its launcher intent in Robolectric and follows start-up against a local
 * MQTT broker. A Paho client publishes and subscribes as the platform. setUp starts the broker and
 * client once and points the app at them before every test. launch() opens AuthActivity, await()
 * drives the main looper and real time until a condition holds, and licencePopup() picks out the
 * refusal popup. Tests run in name order, so the a1 start runs before the a2 cases.
 */
package com.dormenix.doorscontroller;

import com.dormenix.doorscontroller.host.LocalBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.httpServer.HttpAndServer;
import com.dormenix.doorscontroller.mqtt.response.SyncData;
import com.dormenix.doorscontroller.ui.activity.AuthActivity;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.edus.base.R;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.utils.PopupDialog;
import com.dormenix.edus.base.utils.ProgressDialogUtils;

import io.moquette.broker.Server;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start as the launcher starts it, against a broker on 127.0.0.1 with a
 * Paho client as the platform; the licence check is refused (no licence server here).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppStartTest {
    /**
     * One broker and platform for the class, as the MQTT client is made once per process (on a
     * device every start is a new process).
     */
    private static Server broker;
    /**
     * Connected client that publishes the platform's replies and, through its subscription, fills
     * platformInbox.
     */
    private static MqttClient platform;
    /**
     * Static like the client; payloads are added from the client's callback thread while the test
     * thread polls them.
     */
    private static final BlockingQueue<String> platformInbox = new LinkedBlockingQueue<>();
    private Application app;
    /**
     * Controller of the launched activity, taken through pause, stop and destroy in tearDown.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Only the first setUp creates these; later tests reuse the same broker and client.
        if (broker == null) {
            int port = LocalBroker.freePort();
            broker = LocalBroker.start(port);
            // Connects to the broker on the free port found above. MemoryPersistence keeps the
            // client's state in memory only.
            platform = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
            platform.connect();
            platform.subscribe("/s/pad", (topic, message) -> platformInbox.add(new String(message.getPayload())));
        }
        StartProgram.prepareDevice(app, "127.0.0.1", platform.getServerURI().replaceAll(".*:", ""));
    }

    @After
    public void tearDown() {
        // Hides any progress dialog a test left up before the activity is torn down.
        ProgressDialogUtils.hideProgress();
        if (controller != null) controller.pause().stop().destroy();
    }

    private Activity launch() {
        // Checks that the launcher entry is AuthActivity, then builds that activity with the same
        // intent. setup() takes it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AuthActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(AuthActivity.class, launch).setup();
        return controller.get();
    }

    @Test
    public void a1_start_showsModelVersionSn_startsBleHttpMqtt_reachesLicenceCheck() throws Exception {
        Activity activity = launch();
        StartProgram.allowPermissions(activity);

        TextView version = activity.findViewById(com.dormenix.doorscontroller.R.id.tvVersion);
        await(() -> version.getText().length() > 0);
        // The expected text joins model, version and serial with no-break spaces (U+00A0), which a
        // plain space would not match.
        assertEquals("A8(V3.2.0)\u00A0SN:\u00A0" + Constants.CLIENT_ID, version.getText().toString());
        // Advertising must have started during launch; the shadow keeps the last advertising data.
        assertNotNull(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData());

        await(() -> !platformInbox.isEmpty());
        // The first payload published on /s/pad must carry head code 0 and type 1.
        JSONObject online = JSON.parseObject(platformInbox.poll());
        assertEquals(0, (int) online.getJSONObject("head").getInteger("code"));
        assertEquals(1, (int) online.getJSONObject("head").getInteger("type"));

        OkHttpClient http = new OkHttpClient();
        // The HTTP server started at launch answers on the fixed port 8080. It is stopped in
        // finally so the port is free for the next test.
        try (Response response = http.newCall(new Request.Builder().url("http://127.0.0.1:8080/user/info").build()).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("德玛西亚"));
        } finally {
            HttpAndServer.getInstance().stopServer();
        }

        // the platform's answer: online → the licence check, refused here
        platform.publish("/d/pad/" + Constants.CLIENT_ID, "{\"head\":{\"id\":1,\"code\":0,\"type\":2}}".getBytes(), 1, false);
        // The reply above goes to /d/pad/ followed by the client id, at QoS 1 and not retained.
        // The test then waits for the licence check's refusal popup.
        await(() -> licencePopup() != null);
    }

    @Test
    public void a2_licenceRefused_popupRetriesTheCheck() throws Exception {
        launch();
        // Posts a connected ConnectState on the default EventBus instead of a broker reply, then
        // waits for the refusal popup.
        EventBus.getDefault().post(new ConnectState(true));
        await(() -> licencePopup() != null);
        Dialog first = licencePopup();
        assertEquals("重试", ((TextView) first.findViewById(R.id.popup_positive)).getText().toString());

        // The retry button must dismiss this popup. A later popup that is a different instance
        // shows the check was run again.
        first.findViewById(R.id.popup_positive).performClick();
        assertFalse(first.isShowing());
        await(() -> licencePopup() != null && licencePopup() != first);
    }

    @Test
    public void a2_noNetwork_wifiPopupAndPollEvery3s() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later in the test.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = launch();
        StartProgram.allowPermissions(activity);

        await(() -> StartProgram.visibleTexts().contains("WIFI设置"));
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.dormenix.doorscontroller.R.string.network_error),
                ((TextView) wifi.findViewById(R.id.popup_content)).getText().toString());

        // Advances the main looper's clock three seconds with no network; the Wi-Fi popup must
        // still be up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(wifi.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, one more three-second step lets the next poll find it and
        // move on to the licence check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> licencePopup() != null);

        // offline again: the licence popup's retry brings the Wi-Fi popup back, and its poll
        shadowOf(connectivity).setActiveNetworkInfo(null);
        licencePopup().findViewById(R.id.popup_positive).performClick();
        await(() -> StartProgram.visibleTexts().contains("WIFI设置"));
    }

    @Test
    public void everyManifestActivityOpensWithItsLayout() throws Exception {
        // DownLoadActivity is opened with a sync under way: the sync reply's data is set
        SyncDataPresenter.getInstance().setSyncData(new SyncData());
        // GET_ACTIVITIES lists the activities the manifest declares. Each is built without an
        // intent and set up.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            ActivityController<? extends Activity> opened =
                    Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            ViewGroup content = opened.get().findViewById(android.R.id.content);
            // The content frame must have a child, meaning a layout was set. The class name labels
            // a failure.
            assertTrue(info.name, content.getChildCount() > 0);
            // Hides any progress dialog and destroys the activity before the next one is opened.
            ProgressDialogUtils.hideProgress();
            opened.pause().stop().destroy();
        }
    }

    /** The licence failure popup, showing the refusal: the licence server can't be reached. */
    private static Dialog licencePopup() {
        // Only the most recent dialog is checked. It counts only if it is a PopupDialog that is
        // still showing with content exactly NET_ERROR; otherwise the result is null, and await()
        // keeps polling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof PopupDialog && dialog.isShowing()
                && "NET_ERROR".contentEquals(((TextView) dialog.findViewById(R.id.popup_content)).getText()) ? dialog : null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows thirty seconds of real time. Each round advances the main looper's clock 50 ms
        // and sleeps 50 ms so the broker, HTTP and client threads can run. A timeout reports the
        // visible texts.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; screen: " + StartProgram.visibleTexts(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
