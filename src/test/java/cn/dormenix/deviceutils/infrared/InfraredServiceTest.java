/*
 * Checks that DeviceUtils starts the infrared service class that matches the device model, and
 * that the started service turns device-state values into INFRARED_ACTION broadcasts. Each test
 * first captures broadcasts. It then calls start(), which asserts which component the start intent
 * names and builds and starts that service from the same intent. Finally it writes a sensor value
 * and waits for a matching intent. setUp clears DeviceState and tearDown destroys every controller
 * collected in services, so no state or running service carries over between tests.
 */
package cn.dormenix.deviceutils.infrared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.dormenix.edus.device.DeviceState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.dormenix.deviceutils.DeviceUtils;
import cn.dormenix.deviceutils.R;

@RunWith(RobolectricTestRunner.class)
public class InfraredServiceTest {

    private Application app;

    /**
     * Holds each controller built by start(), so that tearDown can destroy every service a test
     * started.
     */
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
        DeviceState.clear();
    }

    /**
     * For example, model "TPS469" must make DeviceUtils start TbInfraredService. The service is
     * then built from that same intent, so it receives the same extras DeviceUtils put on it.
     * startCommand(0, 1) passes flags 0 and start id 1.
     */
    private void start(String model, Class<? extends Service> expected) {
        new DeviceUtils(app, model, "PAD", "IC").startInfraredService();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        services.add(Robolectric.buildService(expected, started).create().startCommand(0, 1));
    }

    @Test
    public void tbServiceBroadcastsTheProximityInput() {
        // Capture begins before the service starts, so no broadcast sent during startup is missed.
        List<Intent> got = DeviceState.capture(app, Infrared.INFRARED_ACTION);
        start("TPS469", TbInfraredService.class);
        DeviceState.write("proximity", "1");
        DeviceState.awaitIntent(got, i -> i.getIntExtra(Infrared.INFRARED_KEY, -1) == 1);
    }

    @Test
    public void wsjServiceReadsXhGpio0_andWarnsOnceOnAValueItDoesNotKnow() throws Exception {
        List<Intent> got = DeviceState.capture(app, Infrared.INFRARED_ACTION);
        // Written before the service starts, so its first read of xh_gpio0 already sees the
        // unrecognised value 7.
        DeviceState.write("xh_gpio0", "7");
        start("WSJ", WsjInfraredService.class);
        // Polls for up to 10 s, idling the main looper on each pass so a toast posted there gets
        // shown, and sleeping 20 ms between checks.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.infrared_not_support), ShadowToast.getTextOfLatestToast());
        // The unrecognised value produced a warning but no broadcast.
        assertTrue(got.isEmpty());

        DeviceState.write("xh_gpio0", "1");
        DeviceState.awaitIntent(got, i -> i.getIntExtra(Infrared.INFRARED_KEY, -1) == 1);
        // The count is still 1 after a valid value arrives, so the warning was not repeated.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
