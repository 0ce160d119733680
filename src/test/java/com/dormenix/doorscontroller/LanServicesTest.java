package com.dormenix.doorscontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.blueToothHelper.BlueToothUtil;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.entity.PickupStudnetInfo;
import com.dormenix.doorscontroller.httpServer.HttpAndServer;
import com.dormenix.doorscontroller.sockethelper.ClientSocketHelper;
import com.dormenix.doorscontroller.sockethelper.SocketBase;
import com.dormenix.doorscontroller.ui.activity.AboutActivity;
import com.dormenix.doorscontroller.ui.activity.BlackListActivity;
import com.dormenix.doorscontroller.ui.activity.HistoryActivity;
import com.dormenix.doorscontroller.ui.activity.LogListActivity;
import com.dormenix.doorscontroller.ui.activity.NetActivity;
import com.dormenix.doorscontroller.ui.activity.PwdSettingActivity;
import com.dormenix.doorscontroller.ui.activity.SettingActivity;
import com.dormenix.doorscontroller.ui.activity.StudentListActivity;
import com.dormenix.doorscontroller.ui.activity.TeacherListActivity;
import com.dormenix.doorscontroller.ui.activity.ThresholdActivity;
import com.dormenix.doorscontroller.ui.activity.UserListActivity;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.device.DeviceState;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

/**
 * The LAN HTTP server, the Bluetooth LE remote control and the pick-up display client, each on
 * 127.0.0.1 or Robolectric's Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LanServicesTest.RecordingGattServer.class, LanServicesTest.AcceptingAdvertiser.class})
public class LanServicesTest {
    // The pad's GATT service and the characteristic the phone writes commands to, both looked up
    // on the opened server.
    private static final UUID SERVICE = UUID.fromString("fa77e1e1-0c04-5a84-7257-0b3ce927e493");
    private static final UUID WRITE = UUID.fromString("fa77e1e3-0c04-5a84-7257-0b3ce927e493");
    private Application app;

    /** Records what the pad notifies on its read characteristic: the reply frames. */
    @Implements(BluetoothGattServer.class)
    public static class RecordingGattServer extends ShadowBluetoothGattServer {
        /**
         * Static and shared by every test in the class; next() takes frames from it in the order
         * they were notified.
         */
        static final BlockingQueue<byte[]> NOTIFIED = new LinkedBlockingQueue<>();

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                      boolean confirm) {
            // Stores a clone so each recorded frame keeps the bytes it had when notified.
            NOTIFIED.add(characteristic.getValue().clone());
            // Reports the notification as sent.
            return true;
        }
    }

    /** The host's Bluetooth stack accepts the advertising, as a device's does (Robolectric only records it). */
    @Implements(BluetoothLeAdvertiser.class)
    public static class AcceptingAdvertiser extends ShadowBluetoothLeAdvertiser {
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            // Keeps Robolectric's recording of the advertising, then posts success to the main
            // looper. The callback runs only when the test idles the looper.
            super.startAdvertising(settings, data, callback);
            new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceState.clear();
    }

    // Each endpoint is reached over real HTTP with OkHttp on the fixed port 8080, and the server
    // is stopped in finally whatever the outcome.
    @Test
    public void c8_lanHttpServerAnswersUserInfoLogDownloadHistoryListingAndImage() throws Exception {
        File logs = LogListActivity.FILE;
        // A log file for one day and a small image in Constants.TAKE_PIC are written so both can
        // be fetched below.
        logs.mkdirs();
        File log = new File(logs, "2026-12-01.log");
        Files.write(log.toPath(), "door opened".getBytes());
        new File(Constants.TAKE_PIC).mkdirs();
        File image = File.createTempFile("snap", ".jpg", new File(Constants.TAKE_PIC));
        // These bytes are compared byte for byte with the download.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(image.toPath(), jpeg);
        // One history row, role type 3, which the history query below must find from the first
        // part of its name.
        History history = new History();
        history.setName("Li Ming");
        history.setRoleTypeId("3");
        history.setTimestamp(String.valueOf(System.currentTimeMillis()));
        history.setTime("2026-12-01 08:00:00");
        DatabaseImpl.getInstance().insertHistory(history);

        // as AuthActivity starts it
        awaitFree(8080);
        // getServerIpPort() becomes non-empty once the server runs, and the test waits for that
        // before sending any request.
        HttpAndServer.getInstance().initServer(app);
        HttpAndServer.getInstance().startServer();
        await(() -> !HttpAndServer.getInstance().getServerIpPort().isEmpty());
        OkHttpClient client = new OkHttpClient();
        String base = "http://127.0.0.1:8080";
        try {
            try (Response r = client.newCall(new Request.Builder().url(base + "/user/info").build()).execute()) {
                assertEquals(200, r.code());
                assertEquals("德玛西亚", r.body().string());
            }
            // The download is named with the pad's client id in front of the date, and the body is
            // the log file's text.
            try (Response r = client.newCall(new Request.Builder().url(base + "/file/download/log?date=2026-12-01").build()).execute()) {
                assertEquals(200, r.code());
                assertEquals("attachment;filename=" + Constants.CLIENT_ID + "-2026-12-01.log", r.header("Content-Disposition"));
                assertEquals("door opened", r.body().string());
            }
            // a day with no log file is answered, and the server goes on serving
            try (Response r = client.newCall(new Request.Builder().url(base + "/file/download/log?date=1999-01-01").build()).execute()) {
                assertEquals(404, r.code());
            }
            // Searched by name prefix, role type 3 and first page; the answer must have resCode 1
            // and the inserted row first in resultList.
            try (Response r = client.newCall(new Request.Builder().url(base + "/history/getHistory?name=Li&roleType=3&pageNum=1").build()).execute()) {
                JSONObject answer = JSON.parseObject(r.body().string());
                assertEquals(1, (int) answer.getInteger("resCode"));
                assertEquals("Li Ming", answer.getJSONObject("resData").getJSONArray("resultList").getJSONObject(0).getString("name"));
            }
            // The image path is passed as stored, and the bytes served must equal the bytes
            // written.
            try (Response r = client.newCall(new Request.Builder().url(base + "/history/getImageByPath?path=" + image.getPath()).build()).execute()) {
                assertArrayEquals(jpeg, r.body().bytes());
            }
            // a file outside the app's data folder is not served
            try (Response r = client.newCall(new Request.Builder().url(base + "/history/getImageByPath?path=" + log.getPath()).build()).execute()) {
                assertEquals(404, r.code());
            }
        } finally {
            // Removes the files and stops the server, then waits until getServerIpPort() is empty
            // so port 8080 is free for the next test.
            log.delete();
            image.delete();
            HttpAndServer.getInstance().stopServer();
            await(() -> HttpAndServer.getInstance().getServerIpPort().isEmpty());
        }
    }

    @Test
    public void c10_bluetoothLeCommandsAreAnsweredInTheirFrames() throws Exception {
        // Reports BLE support and an enabled adapter before Bluetooth is set up.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The stored password that the checkPassword commands below are compared against. The text
        // file written next is what getLog must return.
        SpUtils.saveKey("pwd", "13572468");
        File nothing = new File(LogListActivity.FILE, "nothing.txt");
        LogListActivity.FILE.mkdirs();
        Files.write(nothing.toPath(), "debug log".getBytes());

        // as AuthActivity starts it, with itself as the context: advertising, then the GATT service
        BlueToothUtil.getInstance().initBlueTooth(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs the advertiser's posted success callback, after which the GATT server field is
        // expected to be set.
        shadowOf(Looper.getMainLooper()).idle();
        // The server sits in a private field, read here by reflection to reach its shadow.
        Field field = BlueToothUtil.class.getDeclaredField("bluetoothGattServer");
        field.setAccessible(true);
        BluetoothGattServer server = (BluetoothGattServer) field.get(BlueToothUtil.getInstance());
        assertNotNull("GATT server opened after advertising started", server);
        RecordingGattServer gatt = (RecordingGattServer) org.robolectric.shadow.api.Shadow.extract(server);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Status 0 with STATE_CONNECTED, delivered through the recorded callback, marks the phone
        // as connected before any write.
        gatt.getGattServerCallback().onConnectionStateChange(phone, 0, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        BluetoothGattCharacteristic write = server.getService(SERVICE).getCharacteristic(WRITE);

        // The saved password must answer result 1 and a wrong one 0.
        assertEquals(1, command(gatt, phone, write, "{\"method\":\"checkPassword\",\"params\":{\"password\":\"13572468\"}}")
                .getIntValue("result"));
        assertEquals(0, command(gatt, phone, write, "{\"method\":\"checkPassword\",\"params\":{\"password\":\"00000000\"}}")
                .getIntValue("result"));
        // a command without a method, then one that is not JSON: neither stops the next command
        send(gatt, phone, write, "{\"params\":{}}");
        send(gatt, phone, write, "getSN");
        // getSN answers with the pad's client id in the SN field.
        assertEquals(Constants.CLIENT_ID, command(gatt, phone, write, "{\"method\":\"getSN\"}").getString("SN"));
        // the LAN server, as AuthActivity sets it up after Bluetooth; the phone starts and stops it
        awaitFree(8080);
        HttpAndServer.getInstance().initServer(app);
        // Before openHttpServer the address value is empty; after it, both the open reply and
        // getHttpServer end with :8080.
        assertEquals("", command(gatt, phone, write, "{\"method\":\"getHttpServer\"}").getJSONObject("result").getString("value"));
        // once it runs, the pad pushes its address to the phone
        assertTrue(command(gatt, phone, write, "{\"method\":\"openHttpServer\"}").getJSONObject("result").getString("value")
                .endsWith(":8080"));
        assertTrue(command(gatt, phone, write, "{\"method\":\"getHttpServer\"}").getJSONObject("result").getString("value")
                .endsWith(":8080"));
        // Its reply is not read; the stop is observed through getServerIpPort() turning empty.
        send(gatt, phone, write, "{\"method\":\"closeHttpServer\"}");
        await(() -> HttpAndServer.getInstance().getServerIpPort().isEmpty());

        send(gatt, phone, write, "{\"method\":\"getLog\"}");
        // The log reply ends with eight 0xFE bytes instead of eight zeros, and its body is the
        // file's UTF-8 text rather than UTF-16LE JSON.
        assertEquals("debug log", new String(reply(new byte[]{-2, -2, -2, -2, -2, -2, -2, -2}), StandardCharsets.UTF_8));
        nothing.delete();

        // LinkedHashMap keeps insertion order, so the commands are sent in turn. Each must start
        // exactly its screen, and getNextStartedActivity() takes the started intents in order.
        Map<String, Class<?>> screens = new LinkedHashMap<>();
        screens.put("openSetting", SettingActivity.class);
        screens.put("openTeacherList", TeacherListActivity.class);
        screens.put("openStudentList", StudentListActivity.class);
        screens.put("openParentList", UserListActivity.class);
        screens.put("openBlackList", BlackListActivity.class);
        screens.put("openNetSetting", NetActivity.class);
        screens.put("openSysSetting", ThresholdActivity.class);
        screens.put("openSysLog", LogListActivity.class);
        screens.put("openHistory", HistoryActivity.class);
        screens.put("openPasswordManager", PwdSettingActivity.class);
        screens.put("openAbout", AboutActivity.class);
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            send(gatt, phone, write, "{\"method\":\"" + screen.getKey() + "\"}");
            assertEquals(screen.getKey(), screen.getValue().getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        send(gatt, phone, write, "{\"method\":\"restartPad\"}");
        // restartPad must leave a file named reboot in DeviceState.DIR whose text contains reboot.
        assertTrue(new String(Files.readAllBytes(new File(DeviceState.DIR, "reboot").toPath())).contains("reboot"));
    }

    @Test
    public void c11_pickupClientConnectsSendsTheListReceivesTextAndReconnects() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        awaitFree(SocketBase.SERVER_PORT);
        // Listens as the display on the client's fixed port, bound to loopback with a backlog of
        // 5. accept waits at most 20 seconds.
        try (ServerSocket display = new ServerSocket(SocketBase.SERVER_PORT, 5, InetAddress.getByName("127.0.0.1"))) {
            display.setSoTimeout(20000);
            ClientSocketHelper helper = new ClientSocketHelper(app, received::add);
            helper.postConnectToServer("127.0.0.1");
            Socket first = display.accept();
            // The client's first message is a type -1 connect notice, read up to its closing
            // brace.
            assertTrue(readUntil(first, "}").startsWith("{type:-1,msgData:连接到服务端="));

            // what RecognizeActivity sends after a pick-up sign-in
            PickupStudnetInfo info = new PickupStudnetInfo();
            info.studentName = "Li Ming";
            info.parentName = "Li Lei";
            // Type 1 carries the pick-up list as Gson JSON, so the read runs until the list's
            // closing ]}.
            String body = "{type:1,msgData:" + new Gson().toJson(Collections.singletonList(info)) + "}";
            helper.send(body);
            assertTrue(readUntil(first, "]}").contains("\"studentName\":\"Li Ming\""));
            // Text the display sends must reach the helper's callback, which adds it to received.
            first.getOutputStream().write("接送提示".getBytes(StandardCharsets.UTF_8));
            await(() -> received.contains("接送提示"));

            // the display goes away; the client notices on its heartbeat and connects again
            first.setSoLinger(true, 0);
            first.close();
            long end = System.currentTimeMillis() + 30000;
            // Each round waits 200 ms for a connection and advances the main looper one second of
            // clock. The loop gives up after 30 seconds of real time.
            display.setSoTimeout(200);
            Socket second = null;
            while (second == null) {
                assertTrue("no reconnect", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                try {
                    second = display.accept();
                } catch (java.net.SocketTimeoutException e) {
                    // not yet
                }
            }
            // The reconnection must again open with a type -1 notice, and text sent on it must
            // reach the callback.
            assertTrue(readUntil(second, "}").startsWith("{type:-1"));
            second.getOutputStream().write("再次连接".getBytes(StandardCharsets.UTF_8));
            await(() -> received.contains("再次连接"));

            // a new pick-up address: RecognizeActivity clears the helper and connects it again
            helper.clear();
            // After clear, connecting again must give a fresh connection within 15 seconds that
            // also opens with the type -1 notice.
            helper.postConnectToServer("127.0.0.1");
            display.setSoTimeout(15000);
            Socket third = display.accept();
            assertTrue(readUntil(third, "}").startsWith("{type:-1"));
            third.getOutputStream().write("新地址".getBytes(StandardCharsets.UTF_8));
            await(() -> received.contains("新地址"));
            // Clears the helper before closing its sockets; the display's server socket is closed
            // by the try block.
            helper.clear();
            second.close();
            third.close();
        }
    }

    // Sends one command and parses its reply, which ends with eight zero bytes, as UTF-8 JSON.
    private JSONObject command(RecordingGattServer gatt, BluetoothDevice phone, BluetoothGattCharacteristic write, String json)
            throws Exception {
        send(gatt, phone, write, json);
        return JSON.parseObject(new String(reply(new byte[8]), StandardCharsets.UTF_8));
    }

    /** A command as the phone app frames it: 8 x 0xFF, the UTF-16LE JSON in 20-byte writes, 8 x 0. */
    private static void send(RecordingGattServer gatt, BluetoothDevice phone, BluetoothGattCharacteristic write, String json) {
        // UTF-16LE takes two bytes per character, so each 20-byte write holds ten.
        // {"method":"getSN"} is 18 characters, or 36 bytes, sent as writes of 20 and 16.
        byte[] data = json.getBytes(StandardCharsets.UTF_16LE);
        // Request ids rise from 1 through the start frame, each chunk and the end frame; in the
        // 36-byte example the end frame gets id 4.
        int id = 1;
        byte[] start = new byte[8];
        Arrays.fill(start, (byte) -1);
        // Each write is a non-prepared write at offset 0 that asks for a response.
        gatt.notifyOnCharacteristicWriteRequest(phone, id++, write, false, true, 0, start);
        for (int i = 0; i < data.length; i += 20) {
            gatt.notifyOnCharacteristicWriteRequest(phone, id++, write, false, true, 0,
                    Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }
        gatt.notifyOnCharacteristicWriteRequest(phone, id, write, false, true, 0, new byte[8]);
    }

    /** The notified reply: 8 x 0xFF, the chunks, then the given end frame. */
    private static byte[] reply(byte[] endFrame) throws InterruptedException {
        // The reply must open with eight 0xFF bytes, like the command does.
        byte[] first = next();
        assertArrayEquals(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1}, first);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            byte[] frame = next();
            // Frames are collected until one equals the end frame exactly, and every other frame
            // must fit the 20-byte chunk size.
            if (Arrays.equals(endFrame, frame)) {
                return body.toByteArray();
            }
            assertTrue(frame.length <= 20);
            body.write(frame, 0, frame.length);
        }
    }

    private static byte[] next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        byte[] frame;
        // Polls 20 ms at a time and idles the main looper between polls so the pad's posted
        // replies can run. Ten seconds without a frame fails.
        while ((frame = RecordingGattServer.NOTIFIED.poll(20, TimeUnit.MILLISECONDS)) == null) {
            assertTrue("no reply frame", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return frame;
    }

    private static String readUntil(Socket socket, String end) throws Exception {
        // Each read may block up to 15 seconds before timing out.
        socket.setSoTimeout(15000);
        InputStream in = socket.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Reads one byte at a time and decodes the whole buffer after each, so the marker is
        // matched as soon as its last byte arrives and nothing past it is consumed.
        while (!new String(got.toByteArray(), StandardCharsets.UTF_8).endsWith(end)) {
            int b = in.read();
            // -1 means the peer closed before the marker arrived.
            assertTrue("closed", b >= 0);
            got.write(b);
        }
        return new String(got.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The LAN server's port is fixed; other test runs on this machine may hold it for a while. */
    private static void awaitFree(int port) {
        await(() -> {
            // Binding the port on all addresses succeeds only if nothing holds it, and
            // try-with-resources closes the probe at once.
            try (ServerSocket probe = new ServerSocket(port)) {
                return true;
            } catch (java.io.IOException busy) {
                return false;
            }
        });
    }

    private static void await(BooleanSupplier condition) {
        // Allows fifteen seconds of real time. Each round runs all due main-looper tasks, then
        // sleeps 20 ms for background threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as an AssertionError so callers need not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
    }
}
