/*
 * Starts each model's infrared service the way DeviceUtil asks for it, then checks the broadcasts
 * it sends for the "InfraredService" action. The TPS469 service follows the proximity file, the
 * ZK-R322A one follows the xh_gpio0 file, and the BKS908M one parses frames appended to dev/ttyS2,
 * which boardSends ends with a CRC. Each service built is kept in services, so tearDown destroys
 * it after the test.
 */
package com.dormenix.edus.device.infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.common.bket.api.resources.Resources;
import com.common.bket.api.util.CRC16Util;
import com.common.pos.api.util.Utils;
import com.dormenix.edus.device.DeviceState;
import com.dormenix.edus.device.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfraredServiceTest {

    private Application app;

    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void tearDown() {
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the device folder before anything reads it.
        DeviceState.clear();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /** Starts the device's infrared service the way the app does, and runs the service it asked for. */
    private void startFor(String model, Class<? extends android.app.Service> expected) {
        ShadowBuild.setModel(model);
        DeviceUtil.getInstance().init(app);
        DeviceUtil.getInstance().startInfraredService();
        // Takes the intent that DeviceUtil started; a failed class check means the model chose
        // another service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // Builds the service from that same intent and runs create, then one start command.
        services.add(Robolectric.buildService(expected, started).create().startCommand(0, 1));
    }

    private static boolean infrared(Intent intent, int value) {
        // With -1 as the default, an intent without the extra matches neither 0 nor 1.
        return intent.getIntExtra("Infrared", -1) == value;
    }

    @Test
    public void c3_presenceSensor_broadcastsInfraredFromTheProximityInput() throws Exception {
        // Captured before the service starts, so its first broadcast is not missed.
        List<Intent> got = DeviceState.capture(app, "InfraredService");
        startFor("TPS469", TbInfraredService.class);

        DeviceState.write("proximity", "1");
        DeviceState.awaitIntent(got, i -> infrared(i, 1));
        // Cleared so the next wait needs a new broadcast rather than the earlier one for 1.
        got.clear();
        DeviceState.write("proximity", "0");
        DeviceState.awaitIntent(got, i -> infrared(i, 0));

        // stopped: the service goes and sends no more
        DeviceUtil.getInstance().stopInfraredService();
        assertEquals(TbInfraredService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Removed from the list so tearDown does not destroy it a second time.
        services.remove(0).destroy();
        ShadowLooper.idleMainLooper();
        got.clear();
        // Leaves time for further broadcasts if the stopped service were still running; idling
        // then delivers any that came.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertTrue(got.isEmpty());
    }

    @Test
    public void wsjServiceReadsTheXhGpio0() {
        List<Intent> got = DeviceState.capture(app, "InfraredService");
        startFor("ZK-R322A", WsjInfraredService.class);

        DeviceState.write("xh_gpio0", "1");
        DeviceState.awaitIntent(got, i -> infrared(i, 1));
    }

    private static void boardSends(String hexWithoutCrc) {
        // Appends rather than truncates, so frames queue up on the port as a stream.
        DeviceState.append("dev/ttyS2", CRC16Util.serialdata(Utils.toBytes(hexWithoutCrc)), true);
    }

    @Test
    public void bjServiceParsesDriveBoardFrames() {
        List<Intent> got = DeviceState.capture(app, "InfraredService",
                Resources.action_drive_to_system_sendVersion, Resources.action_drive_to_system_sendNfcId);
        startFor("BKS908M", BjInfraredService.class);

        // cmd 07, peripheral status: proximity on
        boardSends("424B0602000701");
        DeviceState.awaitIntent(got, i -> infrared(i, 1));

        // cmd 01, version: 12 bytes of text, then 4 more
        boardSends("424B15020001" + Utils.toHexString("BJ-V1.02.003".getBytes()) + "00000000");
        Intent version = DeviceState.awaitIntent(got,
                i -> Resources.action_drive_to_system_sendVersion.equals(i.getAction()));
        assertEquals("BJ-V1.02.003", version.getStringExtra("driverVersion"));

        // cmd 03, card read (length 0C): type and id
        boardSends("424B10020003010C0000000004" + "12345678");
        Intent card = DeviceState.awaitIntent(got,
                i -> Resources.action_drive_to_system_sendNfcId.equals(i.getAction()));
        assertEquals("00", card.getStringExtra("status"));
        assertEquals("0004", card.getStringExtra("NfcType"));
        assertEquals("12345678", card.getStringExtra("NfcId"));

        // a frame whose CRC does not match changes nothing
        got.clear();
        DeviceState.append("dev/ttyS2", Utils.toBytes("424B0602000700FFFF"), true);
        DeviceState.awaitIntent(got, i -> infrared(i, 1));
    }
}
