/*
 * Runs the pad's MqttServer singleton against a Moquette broker on a free local port, with a Paho
 * MqttClient playing the platform. setUp binds Paho's Android MqttService into Robolectric, starts
 * the broker, connects the platform and subscribes it to /s/pad, then stores the broker address in
 * the prefs the pad reads. Pad callbacks become strings in events, and platform messages land in
 * platformInbox. await polls events while idling the main looper, where the service's callbacks
 * run.
 */
package com.dormenix.edus.mqtt;

import com.dormenix.doorscontroller.host.LocalBroker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.utils.SpBaseUtils;
import com.dormenix.edus.mqtt.inter.IMqttCallBack;

import io.moquette.broker.Server;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The MQTT client side: the pad against a real broker on 127.0.0.1, with a Paho client as the platform.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttServerTest {
    /**
     * Blocking queues are safe to fill from the Paho and broker threads while the test thread
     * polls them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> platformInbox = new LinkedBlockingQueue<>();
    private Server broker;
    private MqttClient platform;
    private Application app;
    /**
     * Read through the supplier given to LocalBroker.startChecking from another thread, hence
     * volatile; set to false to have the pad's login refused.
     */
    private volatile boolean acceptPad = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        // Makes the pad's bindService return this service's binder, since Robolectric starts no
        // service for a bind on its own.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
        int port = LocalBroker.freePort();
        broker = LocalBroker.startChecking(port, () -> acceptPad);
        platform = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
        options.setUserName("platform");
        options.setPassword("platform".toCharArray());
        platform.connect(options);
        // Subscribed before the pad connects, so the pad's online announcement is not missed.
        platform.subscribe("/s/pad", (topic, message) -> platformInbox.add(new String(message.getPayload())));

        SpBaseUtils.init(app, false);
        SpBaseUtils.saveKey("iotIp", "127.0.0.1");
        SpBaseUtils.saveKey("iotPort", String.valueOf(port));
        MqttServer.getInstance().setIMqttCallback(new Recorder());
    }

    @After
    public void tearDown() throws Exception {
        // The pad and the platform disconnect while the broker is still up; the broker stops last.
        MqttServer.getInstance().disconnect();
        platform.disconnect();
        broker.stopServer();
    }

    /**
     * What AuthActivity does: the broker URL from the IoT address prefs, then init and connect. The
     * client is a process-wide singleton made by the first init, so the address of this test's
     * broker goes through reConnect, as an address change from the network screen does.
     */
    private void connectAsTheAppDoes() {
        String url = SpBaseUtils.getMqttServerAddressByIp((String) SpBaseUtils.getKey("iotIp"));
        MqttServer.getInstance().init(new MqttServer.Builder().serverUrl(url).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", (String) SpBaseUtils.getKey("iotPort"));
        MqttServer.getInstance().connect();
    }

    @Test
    public void connectsSubscribesAnnouncesOnlineAndHandsOnMessages() throws Exception {
        connectAsTheAppDoes();
        await(() -> events.contains("subscribeSuccess"));
        // The first message on /s/pad is the online announcement, with head code 0 and type 1.
        JSONObject online = JSON.parseObject(platformInbox.poll(10, TimeUnit.SECONDS));
        assertEquals(0, (int) online.getJSONObject("head").getInteger("code"));
        assertEquals(1, (int) online.getJSONObject("head").getInteger("type"));

        String reply = "{\"head\":{\"id\":5,\"code\":0,\"type\":2}}";
        // QoS 1, not retained, on the pad's own topic for its client id.
        platform.publish("/d/pad/" + Constants.CLIENT_ID, reply.getBytes(), 1, false);
        await(() -> events.contains("onLine") && events.contains("message:" + reply));
    }

    @Test
    public void refusedLoginIsNotRegistered() throws Exception {
        acceptPad = false;
        connectAsTheAppDoes();
        await(() -> events.contains("deviceNotRegistered"));
        // A refused login must not also count as a connection.
        assertTrue(!events.contains("connectSuccess"));
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Fails after 15000 ms, with the recorded events in the message.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Records each callback as a string; deliveryComplete is ignored.
     */
    private class Recorder implements IMqttCallBack {
        @Override public void connectSuccess(IMqttToken token) { events.add("connectSuccess"); }
        @Override public void connectFail(IMqttToken token, Throwable e, String cause) { events.add("connectFail:" + e); }
        @Override public void connectionLost(Throwable cause) { events.add("connectionLost"); }
        @Override public void deliveryComplete(IMqttDeliveryToken token) { }
        @Override public void subscribeSuccess(IMqttToken token) { events.add("subscribeSuccess"); }
        @Override public void subscribeFail(IMqttToken token, Throwable e) { events.add("subscribeFail"); }
        @Override public void deviceNotRegistered() { events.add("deviceNotRegistered"); }
        @Override public void handleMessage(String json) { events.add("message:" + json); }
        @Override public void onLine() { events.add("onLine"); }
    }
}
