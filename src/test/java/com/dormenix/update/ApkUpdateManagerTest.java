/*
 * Drives ApkUpdateManager against a MockWebServer bound to 127.0.0.1. The server's dispatcher
 * answers /v/checkUpdate with checkReply, serves APK at /app.apk, and queues the status field of
 * each /v/report body. setUp reads the private download folder M_FILE by reflection and places
 * external storage at that folder's parent. It also grants storage permissions and binds
 * FileDownloader's two service classes to Robolectric-built instances, so downloads run inside the
 * test. Tests call the manager, then pump the main looper through await and idleFor until the
 * expected report status appears, and finally check the file in updateDir and the install intent.
 * The chunked test plays the platform side, announcing size, version and SHA-256, then feeding the
 * bytes in 10000-byte chunks.
 */
package com.dormenix.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Update check, download and install step against an HTTP server on 127.0.0.1; the MQTT
 * triggered download; the chunked download with its SHA-256 check.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateManagerTest {
    /**
     * These bytes are served at /app.apk and compared with each downloaded file.
     */
    private static final byte[] APK = "not really an apk, but bytes to download".getBytes();
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds report statuses in arrival order; a body that is not JSON with a status field adds
     * "bad report".
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final java.util.concurrent.atomic.AtomicInteger checks = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * The dispatcher reads this on the server's thread while tests set it on the test thread,
     * hence volatile.
     */
    private volatile String checkReply;
    private Application app;
    private Activity activity;
    private File updateDir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The download folder is fixed when ApkUpdateManager is loaded, in the first test's storage.
        java.lang.reflect.Field folder = ApkUpdateManager.class.getDeclaredField("M_FILE");
        // M_FILE is private, so it has to be made accessible before it is read.
        folder.setAccessible(true);
        updateDir = (File) folder.get(null);
        updateDir.mkdirs();
        // As on the device, the public folder lies inside external storage (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(updateDir.getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering each service's binder means FileDownloader's bindService calls, for both the
        // separate-process and the shared-main-process variants, reach real service instances.
        for (Class<? extends FileDownloadService> service : java.util.Arrays.asList(FileDownloadService.SeparateProcessService.class,
                FileDownloadService.SharedMainProcessService.class)) {
            FileDownloadService instance = Robolectric.buildService(service).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                    instance.onBind(new Intent(app, service)));
        }

        // FileDownloader is set up only after the bindings exist, so it finds them when it binds.
        FileDownloader.setupOnApplicationOnCreate(app).commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/v/checkUpdate":
                        checks.incrementAndGet();
                        return new MockResponse().setBody(checkReply);
                    case "/app.apk":
                        return new MockResponse().setBody(new Buffer().write(APK));
                    case "/v/report":
                        try {
                            // A parse failure is queued rather than thrown, so a waiting await
                            // fails with the bad report in its message.
                            reports.add(new JSONObject(request.getBody().readUtf8()).getString("status"));
                        } catch (Exception e) {
                            reports.add("bad report");
                        }
                        return new MockResponse().setBody("{}");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
        // Port 0 lets the system choose a free port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppConfig.http_server = server.url("/").toString();
        // A real activity is needed so that shadowOf(activity) can show the install intent started
        // from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** FileDownloader keeps its service across tests, so both downloading flows share one test. */
    @Test
    public void checkDownloadsTheUpdateAndInstallsItOnTheNextCheckAndMqttTriggerDownloadsAndInstalls() throws Exception {
        // The reply offers one package, version 3.3.0 with versionCode 110, against the installed
        // 3.2.0.
        checkReply = "{\"resCode\":1,\"resMsg\":[{\"msgCode\":\"400002\"}],\"resData\":{\"type\":0,"
                + "\"list\":[{\"url\":\"" + server.url("/app.apk") + "\",\"version\":\"3.3.0\","
                + "\"versionCode\":\"110\",\"taskId\":\"7\"}]}}";
        // Downloads land in updateDir as <name>_v<version>.apk.
        File apk = new File(updateDir, "edus_v3.3.0.apk");

        // The first check downloads the file; the test waits for report status "1" and then
        // compares the bytes.
        ApkUpdateManager.checkUpdate4App(activity, "project", "3.2.0", "SN1", "edus", false);
        await(() -> "1".equals(reports.peek()));
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        reports.clear();

        // The same reply again, with the file already in place, must lead to report status "5" and
        // an install intent for that file.
        ApkUpdateManager.checkUpdate4App(activity, "project", "3.2.0", "SN1", "edus", false);
        await(() -> "5".equals(reports.peek()));
        assertInstallIntentFor(shadowOf(activity).getNextStartedActivity(), apk);
        reports.clear();

        // The MQTT path receives the URL directly, without any check, and must still download,
        // report "5" and start the install.
        ApkUpdateManager.downLoadApkFileForTb(activity, server.url("/app.apk").toString(), "edus", "3.4.0", "3.2.0");
        File mqttApk = new File(updateDir, "edus_v3.4.0.apk");
        await(() -> "5".equals(reports.peek()));
        assertArrayEquals(APK, Files.readAllBytes(mqttApk.toPath()));
        assertInstallIntentFor(shadowOf(activity).getNextStartedActivity(), mqttApk);
    }

    @Test
    public void noUpdateStartsNoDownload() throws Exception {
        // With an empty list the manager must not request /app.apk or report anything.
        checkReply = "{\"resCode\":1,\"resMsg\":[{\"msgCode\":\"400000\"}],\"resData\":{\"list\":[]}}";
        ApkUpdateManager.checkUpdate4App(activity, "project", "3.2.0", "SN1", "edus", false);
        await(() -> checks.get() == 1);
        // After the one check, 300 ms of idling gives any follow-up work time to show itself
        // before the counts are checked.
        idleFor(300);
        assertEquals(1, checks.get());
        assertTrue(reports.isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void chunkedDownloadKeepsOnlyAFileWhoseSha256Matches() throws Exception {
        // The pattern i*31 wraps modulo 256, so the 25000 bytes are not uniform and the SHA-256
        // check has real content.
        byte[] image = new byte[25000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 31);
        }
        File good = new File(updateDir, "gate_v5.apk");
        // Request id 1 carries the checksum of the same bytes, so gate_v5.apk must hold them
        // exactly.
        receiveInChunks(image, "gate", "5", ApkUpdateManager.getSHA256Checksum(image), 1);
        assertArrayEquals(image, Files.readAllBytes(good.toPath()));

        File bad = new File(updateDir, "gate_v6.apk");
        // Request id 2 announces the checksum of other bytes, so no gate_v6.apk may be left
        // behind.
        receiveInChunks(image, "gate", "6", ApkUpdateManager.getSHA256Checksum(new byte[]{1}), 2);
        assertFalse(bad.exists());
    }

    /** The platform's side: announce the firmware, then answer each chunk request in turn. */
    private void receiveInChunks(byte[] image, String title, String version, String sha256, int requestId) throws Exception {
        JSONObject attributes = new JSONObject().put("sw_size", image.length)
                .put("sw_checksum_algorithm", "SHA256").put("sw_checksum", sha256)
                .put("sw_version", version).put("sw_title", title);
        ApkUpdateManager.downLoadApkFileByChunkOtaForTb(activity, "v1/devices/me/attributes", attributes);
        // For 25000 bytes, offsets 0, 10000 and 20000 give chunks 0, 1 and 2 of 10000, 10000 and
        // 5000 bytes.
        for (int i = 0, offset = 0; offset < image.length; i++, offset += 10000) {
            byte[] chunk = new byte[Math.min(10000, image.length - offset)];
            System.arraycopy(image, offset, chunk, 0, chunk.length);
            ApkUpdateManager.setChunkData(chunk, requestId, i);
        }
    }

    private void assertInstallIntentFor(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI uses the authority <package>.update.fileprovider and the path update_apk,
        // followed by the file name.
        assertEquals("content://" + app.getPackageName() + ".update.fileprovider/update_apk/" + apk.getName(),
                intent.getData().toString());
    }

    /**
     * Polls for up to 15 seconds, idling 20 ms between checks; a timeout fails with the reports
     * received so far.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; reports " + reports, System.currentTimeMillis() < end);
            idleFor(20);
        }
    }

    /** Runs the main looper's tasks, the delayed ones too (the downloader batches its callbacks). */
    private void idleFor(long millis) throws InterruptedException {
        // The looper runs both before and after the sleep, so tasks posted by other threads during
        // the sleep also run.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
