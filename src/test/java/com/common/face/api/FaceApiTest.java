/*
 * Tests the Wiegand reader, the external-input utility and the relay utility against a board held
 * in DeviceState. setUp clears the state and wraps the application in a ContextWrapper. For the
 * two service names the utilities look up, it returns a fresh WiegandRdManager or ExtInputManager;
 * all other names go to the application. Inputs are fed with DeviceState.write, and relay outputs
 * are read back with DeviceState.read.
 */
package com.common.face.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.ExtInputManager;
import android.os.WiegandRdManager;

import com.dormenix.edus.device.DeviceState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FaceApiTest {

    /** The board's firmware services, as the TPS970 system offers them. */
    private Context board;

    @Before
    public void setUp() {
        // Cleared before the managers are created, so they start from empty state.
        DeviceState.clear();
        WiegandRdManager wiegand = new WiegandRdManager();
        ExtInputManager inputs = new ExtInputManager();
        // The utilities are given this board instead of the application, so their getSystemService
        // lookups return these managers.
        board = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Object getSystemService(String name) {
                if (WiegandRd_Utils.WIEGANDRD_SERVICE.equals(name)) {
                    return wiegand;
                }
                return InputUtils.EXTINPUT_SERVICE.equals(name) ? inputs : super.getSystemService(name);
            }
        };
    }

    @Test
    public void wiegandReaderHandsTheCardNumberToTheListener() throws Exception {
        WiegandRd_Utils reader = new WiegandRd_Utils(board);
        // 0 from open() is the success result this test expects.
        assertEquals(0, reader.open());
        assertTrue(reader.isOpen());
        List<String> cards = new CopyOnWriteArrayList<>();
        reader.addListener(cards::add);

        // The listener receives only the part before the semicolon, 1052951365.
        DeviceState.write("wiegand_in", "1052951365;26");
        // The card arrives asynchronously, so the test polls for up to 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (cards.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("[1052951365]", cards.toString());
        reader.removeListeners();
        reader.close();
    }

    @Test
    public void extInputStateAndChangeBroadcasts() {
        // Written before InputUtils is created. getState("SenProximity") reads this value, while
        // SenHall was never written and reads as 0.
        DeviceState.write("ext_SenProximity", "1");
        InputUtils inputs = new InputUtils(board);
        assertEquals(1, inputs.getState("SenProximity"));
        assertEquals(0, inputs.getState("SenHall"));

        List<String> changes = new CopyOnWriteArrayList<>();
        inputs.registerBroastCast_onResume((name, state) -> changes.add(name + "=" + state));
        // Only the SENOR_CHANGE_ACTION broadcast, which carries name and state, reaches the
        // listener as "SenHall=1". The EXTINPUT_BROADCASE_ACTION broadcast with only a name adds
        // nothing.
        board.sendBroadcast(new Intent(InputUtils.SENOR_CHANGE_ACTION).putExtra("name", "SenHall").putExtra("state", 1));
        board.sendBroadcast(new Intent(InputUtils.EXTINPUT_BROADCASE_ACTION).putExtra("name", "SenLight"));
        // Idling the main looper delivers the queued broadcasts to receivers before the assertion
        // runs.
        ShadowLooper.idleMainLooper();
        assertEquals("[SenHall=1]", changes.toString());
        inputs.unregisterBroadCast_onPause();
    }

    @Test
    public void relaysAreCountedAndSwitched() {
        RelayUtils relays = new RelayUtils();
        // There are two relays. Relay 2's state is the "relay2" value, "1" when open and "0" when
        // closed. Relay 3 is beyond the count and gives a negative result.
        assertEquals(2, relays.getNum());
        assertEquals(0, relays.setRelayOpen(2));
        assertEquals("1", DeviceState.read("relay2"));
        relays.setRelayClose(2);
        assertEquals("0", DeviceState.read("relay2"));
        assertTrue(relays.setRelayOpen(3) < 0);
    }
}
