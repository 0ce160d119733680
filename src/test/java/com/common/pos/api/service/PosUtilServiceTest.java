/*
 * Creates PosUtilService with Robolectric and drives it through IPosUtilService obtained from the
 * binder its onBind returns. Each call is checked against DeviceState: relay power, the WG34
 * output, the proximity input and the NFC read.
 */
package com.common.pos.api.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.common.pos.api.aidl.IPosUtilService;
import com.dormenix.edus.device.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PosUtilServiceTest {

    @Test
    public void boundClientDrivesTheBoard() throws Exception {
        DeviceState.clear();
        PosUtilService service = Robolectric.buildService(PosUtilService.class).create().get();
        // A binder from the same process comes back from asInterface as the local Stub, so the
        // calls run directly on the test thread.
        IPosUtilService api = IPosUtilService.Stub.asInterface(service.onBind(new Intent()));

        api.setRelayPower(1);
        assertEquals("1", DeviceState.read("relay"));
        // The number passed is written to wg34 as its decimal text.
        api.getWg34Status(305419896L);
        assertEquals("305419896", DeviceState.read("wg34"));
        DeviceState.write("proximity", "1");
        assertEquals(1, api.getPriximitySensorStatus());
        // With no card state written, readnfc returns 0.
        assertEquals(0, api.readnfc());
    }
}
