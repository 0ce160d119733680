/*
 * Calls AuthManager's licence and IoT-address requests against a local MockWebServer whose address
 * reaches the code through the edus.auth.url system property, then checks the recorded request and
 * the prefs written. The listener pushes each outcome onto a queue, and next() pumps the main
 * looper until an outcome arrives or ten seconds pass. setUp starts the server on a free port and
 * sets up the prefs; tearDown removes the property and stops the server.
 */
package com.dormenix.edus.base.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormenix.edus.base.entity.Constants;
import com.dormenix.edus.base.utils.SpBaseUtils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AuthManager's routes against a server on 127.0.0.1 (system property edus.auth.url).
 */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final AuthListener listener = new AuthListener() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onError(String message) { results.add("error:" + message); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL is read back from the server.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("edus.auth.url", server.url("/").toString());
        SpBaseUtils.init(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("edus.auth.url");
        server.shutdown();
    }

    @Test
    public void refusedLicenceGivesOnErrorAndWritesNothing() throws Exception {
        // A reply with errorCode 0 counts as a refusal: its message goes to onError, no licence
        // file is written and authCode becomes "-1".
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"errorMessage\":\"licence refused\"}"));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File info = new File(dir, "device.info");
        // The device file must exist to be uploaded; it is sent as the multipart part "authfile".
        assertTrue(info.createNewFile());
        File licence = new File(dir, "licence.lic");

        AuthManager.getInstance().getFaceLicence(info, "1", "md5", "school", "0",
                licence.getPath(), "2.0", listener);

        assertEquals("error:licence refused", next());
        RecordedRequest request = server.takeRequest();
        assertEquals("/auth/licence", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("name=\"authfile\"; filename=\"device.info\""));
        assertFalse(licence.exists());
        assertEquals("-1", SpBaseUtils.getKey("authCode"));
    }

    @Test
    public void iotAddressIsStoredAsIpAndPort() throws Exception {
        // The tcp URL in the reply is split into host and port and stored as two strings.
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"data\":{\"iotUrl\":\"tcp://127.0.0.1:1884\"}}"));

        AuthManager.getInstance().getIotAddress(listener);

        assertEquals("success", next());
        RecordedRequest request = server.takeRequest();
        // Only the prefix up to sign is checked; the signature value itself is not compared.
        assertTrue(request.getPath().startsWith("/iot/address?clientId=" + Constants.CLIENT_ID + "&sign="));
        assertEquals("127.0.0.1", SpBaseUtils.getKey("iotIp"));
        assertEquals("1884", SpBaseUtils.getKey("iotPort"));
    }

    private String next() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Callbacks may be posted to the main looper, so it is idled while the short sleeps give
        // the network threads time to finish.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns null after the ten-second limit, so a missing callback fails the equality check.
        return results.poll();
    }
}
