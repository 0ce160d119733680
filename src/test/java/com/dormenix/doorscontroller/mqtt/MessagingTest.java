package com.dormenix.doorscontroller.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.utils.AlarmUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.SecurityUtil;
import com.dormenix.edus.base.utils.WhetherUtils;
import com.dormenix.edus.mqtt.MqttServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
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
import org.robolectric.shadows.ShadowToast;

/**
 * B1–B10: the pad's messaging against a real broker on 127.0.0.1, with a Paho client acting as the
 * school platform (publishing on /d/pad/SN, reading /s/pad), as MqttServerTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final List<JSONObject> inbox = new CopyOnWriteArrayList<>();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private Server broker;
    private MqttClient platform;
    private Application app;
    private int port;
    private volatile boolean acceptPad = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        org.eclipse.paho.android.service.MqttService service =
                Robolectric.buildService(org.eclipse.paho.android.service.MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, org.eclipse.paho.android.service.MqttService.class), service.onBind(new Intent()));
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("allow_anonymous", "false");
        properties.setProperty("persistence_enabled", "false");
        String padPassword = new SecurityUtil().encode("pad::" + Constants.CLIENT_ID);
        broker = new Server();
        broker.startServer(new MemoryConfig(properties), Collections.emptyList(), null,
                (clientId, user, password) -> "platform".equals(user)
                        || acceptPad && Constants.CLIENT_ID.equals(user) && padPassword.equals(new String(password)), null);
        platform = new MqttClient("tcp://127.0.0.1:" + port, "platform", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName("platform");
        options.setPassword("platform".toCharArray());
        platform.connect(options);
        platform.subscribe("/s/pad", (topic, message) -> {
            JSONObject packet = JSON.parseObject(new String(message.getPayload()));
            inbox.add(packet);
            JSONObject head = packet.getJSONObject("head");
            if (head.getIntValue("code") == 0 && head.getIntValue("type") == 1) {   // the pad's online announce
                publish("{\"head\":{\"id\":1,\"code\":0,\"type\":2}}");
            }
        });
        SpUtils.saveKey("iotIp", "127.0.0.1");
        SpUtils.saveKey("iotPort", String.valueOf(port));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        MqttServer.getInstance().disconnect();
        Constants.isOnline = false;
        if (broker != null) {
            platform.disconnect();
            broker.stopServer();
        }
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** What AuthActivity does with the IoT address (the singleton client follows it through reConnect). */
    private void connect() {
        MqttServer.getInstance().init(new MqttServer.Builder()
                .serverUrl(SpUtils.getMqttServerAddressByIp("127.0.0.1")).context(app));
        MqttServer.getInstance().reConnect(app, "127.0.0.1", String.valueOf(port));
        MqttServer.getInstance().connect();
    }

    private void online() throws Exception {
        connect();
        await(() -> Constants.isOnline && MqttServer.getInstance().isConnected());
    }

    private void publish(String json) {
        try {
            platform.publish("/d/pad/" + Constants.CLIENT_ID, json.getBytes("UTF-8"), 1, false);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A platform message of this type; data is the BaseMqttResponse as JSON. */
    private void send(String type, String data) {
        publish("{\"head\":{\"id\":7,\"code\":999},\"body\":{\"type\":\"" + type + "\",\"data\":" + data + "}}");
    }

    private static String reply(String type, int msgType, String msgBody) {
        return "{\"msgType\":" + msgType + ",\"msgTopic\":\"" + type + "\",\"respMsgId\":\"r1\",\"msgId\":\"m1\",\"msgBody\":" + msgBody + "}";
    }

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
        return sent(type).get(0);
    }

    private <T> T awaitEvent(Class<T> type) throws Exception {
        await(() -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    private void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; sent: " + inbox, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // B1 -------------------------------------------------------------------------------------------

    @Test
    public void b1_onlineAnnouncedThenOnLineQueries() throws Exception {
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
        assertEquals("123456", sent("/edus/client/bigdata/weather/query").get(0).getString("msgId"));

        broker.stopServer();   // the broker goes away: the connection is lost
        broker = null;
        await(() -> !Constants.isOnline && "设备断开连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void b1_brokerRefusalCode4_notRegistered() throws Exception {
        acceptPad = false;
        connect();
        await(() -> "设备未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, SpUtils.getKey("is_online"));
        assertFalse(Constants.isOnline);
        assertFalse(awaitEvent(com.dormenix.edus.base.entity.ConnectState.class).getConnected());
    }
}
