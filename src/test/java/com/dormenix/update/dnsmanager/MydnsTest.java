/*
 * Initialises Mydns with the application and asks it to resolve localhost. It then idles the main
 * looper every 20 ms, for up to 10 seconds, until the handler has taken the "ip" string from the
 * message's data bundle, which must be 127.0.0.1.
 */
package com.dormenix.update.dnsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IoT host is resolved and the address handed to the caller's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class MydnsTest {

    @Test
    public void resolvesTheNameAndHandsTheAddressOn() throws Exception {
        // A one-element array lets the lambda store the result for the test thread.
        String[] ip = new String[1];
        Mydns.initHttpDns(RuntimeEnvironment.getApplication());
        Mydns.requestDns("localhost", new Handler(Looper.getMainLooper(), msg -> {
            ip[0] = msg.getData().getString("ip");
            return true;
        }));
        long end = System.currentTimeMillis() + 10000;
        while (ip[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", ip[0]);
    }
}
