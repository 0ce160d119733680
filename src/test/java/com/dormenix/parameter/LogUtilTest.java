/*
 * Checks LogUtil against a MockWebServer whose address is handed over in the system property
 * edus.log.url. Each test installs a LogBuilder, logs a few lines, and then checks what was posted
 * to the server. The first test also checks the day's log file and the removal of old files: it
 * seeds one file dated ten days back and one dated two days back, then waits for the older one to
 * disappear while the newer one stays. tearDown undoes the logger, the property and the server, so
 * the next test starts with its own builder and URL.
 */
package com.dormenix.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dormenix.parameter.util.DateUtil;
import com.dormenix.parameter.util.FileUtils;
import com.dormenix.parameter.util.LogBuilder;
import com.dormenix.parameter.util.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** LogUtil writes the day's file, uploads error lines, and old logs are cleaned. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // The logger is released before the server shuts down and the URL property is removed.
        LogUtil.release();
        System.clearProperty("edus.log.url");
        server.shutdown();
    }

    @Test
    public void writesTheDaysFileUploadsErrorsAndCleansOldLogs() throws Exception {
        server.start();
        // The property is set before setLogBuilder, so the builder is installed with the mock
        // server's URL already in place.
        System.setProperty("edus.log.url", server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        File logDir = new File(FileUtils.getLogDir(app.getPackageName()));
        // Names follow logfile-yyyy-MM-dd.log, and 86400000 ms is one day: ten days back gives
        // 864,000,000 ms.
        File expired = new File(logDir, "logfile-" + DateUtil.format(new Date(System.currentTimeMillis() - 10 * 86400000L), "yyyy-MM-dd") + ".log");
        File recent = new File(logDir, "logfile-" + DateUtil.format(new Date(System.currentTimeMillis() - 2 * 86400000L), "yyyy-MM-dd") + ".log");
        // createNewFile returns false when a file from an earlier run is still there, so either
        // outcome passes.
        assertTrue(expired.createNewFile() || expired.exists());
        assertTrue(recent.createNewFile() || recent.exists());

        LogUtil.setLogBuilder(new LogBuilder().withContext(app).setTag("EDUS").setOnLine(true).setUploadErrorLog(true));
        LogUtil.i("Door", "opened");
        LogUtil.e("Door", "relay failed");
        // Flushing puts both lines on disk before the file is read back.
        LogUtil.flush();

        File today = new File(logDir, FileUtils.getLogFileName());
        String text = new String(Files.readAllBytes(today.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("I/Door: opened"));
        assertTrue(text, text.contains("E/Door: relay failed"));

        // takeRequest returns null after 10 seconds without a request, which the next assertion
        // reports.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("error line posted", upload);
        assertEquals("POST", upload.getMethod());
        String line = upload.getBody().readUtf8();
        // The body must name the level and the prefixed tag DORMENIX_EDUS, although the builder
        // was given EDUS, and it must end with the message.
        assertTrue(line, line.contains("Error [DORMENIX_EDUS]") && line.endsWith(": relay failed"));

        // Deletion is polled for up to 10 seconds in 50 ms steps, because it can finish after the
        // logging calls return.
        long deadline = System.currentTimeMillis() + 10000;
        while (expired.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse("7-day-old log deleted", expired.exists());
        assertTrue("recent log kept", recent.exists());
        // The two-day-old file is removed so it does not stay in the shared log folder.
        recent.delete();
    }

    @Test
    public void infoLinesAreNotUploaded() throws Exception {
        server.start();
        System.setProperty("edus.log.url", server.url("/").toString());
        // This builder sets neither setOnLine nor setUploadErrorLog.
        LogUtil.setLogBuilder(new LogBuilder().withContext(RuntimeEnvironment.getApplication()).setTag("EDUS"));
        LogUtil.i("Door", "only local");
        LogUtil.w("Door", "warned");
        // The first posted request must be the warn line; the count of 1 then shows the info line
        // posted nothing.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue(upload.getBody().readUtf8().contains("Warn [DORMENIX_EDUS]"));
        assertEquals(1, server.getRequestCount());
    }
}
