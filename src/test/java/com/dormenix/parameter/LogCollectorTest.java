/*
 * Runs the CPU monitor task until it writes a line, then asks LogCollector to zip the cpu&memory
 * log and post it to a MockWebServer, and unpacks the zip from the request body. A second test
 * uploads to a port with nothing listening and expects the failure message through the completion
 * listener. tearDown stops the monitor task and shuts the server down.
 */
package com.dormenix.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dormenix.parameter.collectlog.LogCollector;
import com.dormenix.parameter.task.CpuMonitorTask;
import com.dormenix.parameter.util.LogUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** CpuMonitorTask writes its line; LogCollector zips the chosen logs and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        CpuMonitorTask.getInstance().stop();
        server.shutdown();
    }

    @Test
    public void cpuLineIsWrittenThenCollectedZippedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogUtil.startCollectCpuTask(app);
        File cpuFile = new File(CpuMonitorTask.getCpuLogPath());
        long deadline = System.currentTimeMillis() + 10000;
        // The task writes from another thread, so the file is polled every 50 ms for up to 10000
        // ms.
        while (cpuFile.length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        String cpuLine = new String(Files.readAllBytes(cpuFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(cpuLine, cpuLine.contains("CPU使用情况") && cpuLine.contains("TotalRAM="));

        // One queued reply with the body ok, which the listener is expected to pass back as its
        // message.
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        AtomicReference<String> result = new AtomicReference<>();
        // upLoadZipLogFiles starts the upload, and its id comes back as the listener's third
        // argument.
        LogCollector.getInstance(app)
                .setLogType(new String[]{"cpu&memory"})
                .setFileServerUrl(server.url("/upload").toString())
                .setUpCompleteListener((success, msg, requestId) -> result.set(success + " " + msg + " " + requestId))
                .upLoadZipLogFiles("req-1");

        RecordedRequest request = null;
        deadline = System.currentTimeMillis() + 10000;
        while (request == null && System.currentTimeMillis() < deadline) {
            // Idles the main looper in 100 ms steps so work posted there moves on, while
            // takeRequest waits up to 100 ms each round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            request = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull("zip uploaded", request);
        assertEquals("gme", request.getHeader("mvUserName"));
        assertEquals("deviceResponse", request.getHeader("sysName"));
        byte[] body = request.getBody().readByteArray();
        String multipart = new String(body, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so the index of the zip's PK signature is also
        // its byte offset in the multipart body.
        int zipStart = multipart.indexOf("PK");
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, zipStart, body.length - zipStart));
        ZipEntry entry = zip.getNextEntry();
        assertEquals("log_Cpu&MemoryInfo.txt", entry.getName());
        assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains("CPU使用情况"));

        deadline = System.currentTimeMillis() + 5000;
        // The listener can fire after the request has been served, so its result is polled.
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("true ok req-1", result.get());
    }

    @Test
    public void unreachableServerReportsFailure() throws Exception {
        server.start();
        // Started only to get a URL, then shut down so that nothing answers there.
        String url = server.url("/upload").toString();
        server.shutdown();
        AtomicReference<String> result = new AtomicReference<>();
        LogCollector.getInstance(RuntimeEnvironment.getApplication())
                .setLogType(new String[]{"anrtrace"})
                .setFileServerUrl(url)
                .setUpCompleteListener((success, msg, requestId) -> result.set(success + " " + msg))
                .upLoadZipLogFiles("req-2");
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("false 上传日志文件失败", result.get());
        assertFalse(result.get().startsWith("true"));
    }
}
