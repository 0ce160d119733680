/*
 * Drives the DeviceUtil singleton through the board branch chosen from each Build model,
 * re-initialising it per model. Each test checks the effect in the device folder: relay, LED and
 * GPIO files, bytes written to a serial port, alarms and saved preferences. Door calls are
 * awaited, while light and colour values are read back at once. setUp clears the folder, registers
 * camera 0 and removes PAD.xml, so unless a test writes one the model comes from Build alone.
 */
package com.dormenix.edus.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;

import com.dormenix.edus.device.entity.DeviceConstants;
import com.dormenix.edus.device.entity.DeviceEnum;
import com.dormenix.edus.device.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.dormenix.deviceutils.led.TbLedColor;
import com.common.bket.api.util.CRC16Util;
import com.common.pos.api.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    private Application app;
    private DeviceUtil device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceState.clear();
        device = DeviceUtil.getInstance();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        new File(Environment.getExternalStorageDirectory(), "PAD.xml").delete();
    }

    /**
     * Sets the model that Build reports, then runs init, whose result tells whether that model is
     * supported.
     */
    private boolean initAs(String model) {
        ShadowBuild.setModel(model);
        return device.init(app);
    }

    @Test
    public void c1_deviceControl_modelFromPadXml_doorLightsAndCameraReachTheBoard() throws Exception {
        // A PAD.xml whose DEVICE matches the reported model and whose TAG is A8; setModel then
        // resolves the model from it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "PAD.xml").toPath(),
                ("<PADS><PAD><TAG>A8</TAG><DEVICE>SCHOOL-X1</DEVICE></PAD></PADS>").getBytes(StandardCharsets.UTF_8));

        assertTrue(initAs("SCHOOL-X1"));
        device.setModel();
        assertEquals(DeviceEnum.A8, device.getDeviceModel());
        assertEquals("A8", DeviceConstants.MODEL);

        device.openDoor();
        // Door changes are awaited because the relay file is written off the calling thread.
        DeviceState.await("relay", "1");
        device.closeDoor();
        DeviceState.await("relay", "0");

        device.openLed();
        // Read at once, so openLed must have written the value before it returned.
        assertEquals("31", DeviceState.read("led"));
        device.closeLed();
        assertEquals("0", DeviceState.read("led"));

        // Red is expected as 1 on channel 61, with 60 and 62 at 0.
        device.openColorLed(TbLedColor.RED);
        assertEquals("1", DeviceState.read("color_led61"));
        assertEquals("0", DeviceState.read("color_led60"));
        assertEquals("0", DeviceState.read("color_led62"));

        assertEquals(0, device.doCameraPower(0, 0));
        assertEquals("0", DeviceState.read("camera_power"));
    }

    @Test
    public void eachModelBranchDrivesItsOwnDoorAndLight() throws Exception {
        // F2 reports itself as M1Pro_Plus: relay, and the work light on indicator channel 3
        assertTrue(initAs("M1Pro_Plus"));
        assertEquals(DeviceEnum.F2, device.getDeviceModel());
        device.openDoor();
        DeviceState.await("relay", "1");
        device.openLed();
        assertEquals("255", DeviceState.read("led_ctrl3"));
        device.closeLed();
        assertEquals("0", DeviceState.read("led_ctrl3"));

        // T8: the second relay
        assertTrue(initAs("TPS467"));
        device.openDoor();
        DeviceState.await("relay2", "1");
        device.closeLed();
        assertEquals("0", DeviceState.read("led"));

        // A8_2: the light switched at level 1
        assertTrue(initAs("TPS980P"));
        device.openLed();
        assertEquals("1", DeviceState.read("led"));

        // D8: the XH service, GPIO 2 the door, GPIO 3 the light, and its own status bar call
        assertTrue(initAs("ZK-R322A"));
        device.openDoor();
        DeviceState.await("xh_gpio2", "1");
        device.openLed();
        assertEquals("1", DeviceState.read("xh_gpio3"));
        device.setStatusBar(0);
        assertEquals("0", DeviceState.read("xh_statusbar"));

        // the drive board on its serial port gets the door frame (cmd 05, data 01, CRC)
        File port = DeviceState.file("dev/ttyS2");
        // The port file has to exist before init opens the drive board's port.
        port.createNewFile();
        File sent = DeviceState.file("dev/ttyS2.out");
        // Remembers how much the capture file already holds, so only this door frame is decoded.
        long before = sent.length();
        assertTrue(initAs("BKS908M"));
        device.openDoor();
        long end = System.currentTimeMillis() + 10000;
        // Waits for nine new bytes: the seven compared below plus the rest of the frame that
        // CRC16Util.isverify checks.
        while (sent.length() < before + 9 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        byte[] all = Files.readAllBytes(sent.toPath());
        // Hex of everything written after the remembered length; its first 14 hex digits are the
        // seven frame bytes.
        String frame = Utils.toHexString(java.util.Arrays.copyOfRange(all, (int) before, all.length));
        assertEquals("424B0602000501", frame.substring(0, 14));
        assertTrue(CRC16Util.isverify(frame));

        // TV has no door; an unknown model is refused
        DeviceState.clear();
        assertTrue(initAs("MiTV-ANTL0"));
        device.openDoor();
        // A short pause, long enough for a door command on a worker thread to have written.
        Thread.sleep(200);
        assertNull(DeviceState.read("relay"));
        // Drops the singleton so that getInstance builds a fresh one for the unknown model.
        ReflectionHelpers.setStaticField(DeviceUtil.class, "ourInstance", null);
        ShadowBuild.setModel("Pixel 9");
        assertFalse(DeviceUtil.getInstance().init(app));
    }

    @Test
    public void blackFrameCheckTellsAUniformFrameFromAColouredOne() {
        initAs("TPS469");
        // 640 × 480 × 3 / 2 = 460800 bytes, all set to 128 at first.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        assertTrue(device.isBlack(frame, 640, 480));
        // Only bytes from 307200 onward, past the first width × height, become 250, and that alone
        // makes isBlack false.
        java.util.Arrays.fill(frame, 640 * 480, frame.length, (byte) 250);
        assertFalse(device.isBlack(frame, 640, 480));
    }

    @Test
    public void scheduledPower_rebootAlarmOrXhPowerTimes() {
        assertTrue(initAs("TPS469"));
        device.setShutDownTime("07:00", "22:30");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reboot = alarms.getNextScheduledAlarm();
        // Repeats every 86400000 ms, once a day.
        assertEquals(24 * 60 * 60 * 1000L, reboot.getIntervalMs());
        assertEquals("action.request.reboot", shadowOf(reboot.operation).getSavedIntent().getAction());
        // Read in GMT+8, so the trigger's hour and minute are those of the off time 22:30.
        java.util.Calendar at = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(reboot.getTriggerAtMs());
        assertEquals(22, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));
        assertEquals("22:30", PreferenceUtil.getPadOffTime(app));

        assertTrue(initAs("ZK-R322A"));
        device.setShutDownTime("07:00", "22:30");
        // Space-separated: the off time, the on time, then a flag of 1.
        String[] times = DeviceState.read("xh_power_time").split(" ");
        assertTrue(times[0], times[0].endsWith("-22-30"));
        assertTrue(times[1], times[1].endsWith("-07-00"));
        assertEquals("1", times[2]);
    }
}
