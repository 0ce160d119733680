/*
 * Tests FaceSdk, and FaceEngine directly, on synthetic faces drawn by FacePictures as 640x480 NV21
 * frames or as bitmaps. setUp fetches the SDK instance, initialises it with the application, reads
 * the engine's CommonConfig paths and deletes the engine folder. Most tests then call
 * activatedEngine, which writes the licence file and the preference entries a successful
 * activation leaves, initialises the engine and lowers the RGB live threshold. Tests check
 * detection, tracking, quality, liveness, masks, feature comparison, the face library and motion.
 * One test runs the licence activation with unreachable hosts.
 */
package com.velvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;

import com.mv.nfe.CommonConfig;
import com.mv.nfe.DeviceInfo;
import com.velvotec.entity.AuthCallback;
import com.velvotec.entity.CameraType;
import com.velvotec.entity.CompareCallback;
import com.velvotec.entity.CompareType;
import com.velvotec.entity.FaceData;
import com.velvotec.entity.LiveResult;
import com.velvotec.util.FileUtils;
import com.dormenix.parameter.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** The face SDK over com.mv.nfe, and the library side of the licence activation. */
@RunWith(RobolectricTestRunner.class)
public class FaceSdkTest {
    /**
     * One NV21 frame at this size holds 640*480*3/2 = 460800 bytes.
     */
    private static final int W = 640, H = 480;
    /** The app's default recognition threshold (SpUtils "threshold"). */
    private static final float THRESHOLD = 82.6f;

    private Application app;
    private FaceSdk sdk;
    private CommonConfig config;
    /**
     * Captured when the test instance is built, before setUp runs initFaceSdk.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdk = FaceSdk.Companion.getInstance();
        sdk.initFaceSdk(app);
        config = FaceEngine.Companion.getInstance().getCommonConfig();
        FileUtils.deleteFolder(new File(config.getEngineDirPath()));   // the engine's path outlives a test's storage
    }

    @After
    public void restoreCrashHandler() {   // initFaceSdk installs the SDK's crash logger for the whole process
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The state a successful activation leaves, then the engine init as AuthPresenter runs it. */
    private void activatedEngine() throws Exception {
        File licence = new File(config.getLicencePath());
        licence.getParentFile().mkdirs();
        // Writes a one-byte licence file at the configured path, creating its folder first.
        Files.write(licence.toPath(), new byte[]{1});
        SharedPreferencesUtils.put(app, "face_sdk_version", "1.0.0_0.4.0.1_sn");
        SharedPreferencesUtils.put(app, "face_sdk_auth", true);
        // initFaceEngine must return 1 for an engine sized to W by H.
        assertEquals(1, sdk.initFaceEngine(64, W, H, 0));
        // The RGB live threshold is set to 2, so the colour face in the liveness test reports code
        // 2.
        sdk.setLiveThreshold(CameraType.RGB, 2f);
    }

    private static byte[] frame(int cx, int cy, int size, int kind) {
        return new FacePictures(W, H).face(cx, cy, size, kind).nv21();
    }

    @Test
    public void authFaceEngine_licenceHostsUnreachable_failsAndActivatesNothing() throws Exception {
        // A file in the detection folder must be gone after the failed activation.
        File oldModel = new File(config.getDetectionDirPath(), "old.bin");
        oldModel.getParentFile().mkdirs();
        Files.write(oldModel.toPath(), new byte[]{1});
        // the device's id, where Settings.System gives it on a device (Robolectric does not forward it to Secure)
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c0e1d2f3a4b6c7d");
        List<String> failures = new ArrayList<>();
        sdk.authFaceEngine("license-key", new AuthCallback() {
            @Override public void onSuccess(int code, String result) { failures.add("success " + code); }
            @Override public void onFail(int code, String result) { failures.add(code + " " + result); }
        });
        // Idles the main looper for up to 20 seconds until a callback arrives.
        for (long end = System.currentTimeMillis() + 20000; failures.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one onFail with -1 and NET_ERROR may arrive, and no onSuccess.
        assertEquals(List.of("-1 NET_ERROR"), failures);
        assertFalse((Boolean) SharedPreferencesUtils.get(app, "face_sdk_auth", false));
        assertFalse(new File(config.getLicencePath()).exists());
        assertFalse("models of another SDK version are cleared", oldModel.exists());
    }

    @Test
    public void getDeviceInfo_writesTheDeviceFileWithItsMd5() throws Exception {
        DeviceInfo info = FaceEngine.Companion.getInstance().getDeviceInfo();
        assertEquals(config.getDeviceInfoPath(), info.getInfoPath());
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(info.getInfoPath()).toPath()));
        // BigInteger(1, …) reads the digest as positive, and %032x pads it to 32 hex digits with
        // leading zeros.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, digest)), info.getMd5());
    }

    @Test
    public void engineCallsBeforeInit_giveNotLoadedCodes() {
        // A new FaceEngine that is never initialised, not the instance that setUp prepared.
        FaceEngine engine = new FaceEngine();
        FaceData face = new FaceData();
        assertEquals(-10, engine.detectFace(frame(320, 240, 200, 0), new ArrayList<>()));
        assertEquals(-10, engine.detectLive(frame(320, 240, 200, 0), face).getCode());
        assertEquals(-1f, engine.compareFeature(new com.velvotec.entity.Feature(), new com.velvotec.entity.Feature()), 0f);
        assertFalse(engine.detectObject(frame(320, 240, 200, 0)));
    }

    @Test
    public void detectFace_findsFacesInFrameAndBitmap_largestFirst() throws Exception {
        activatedEngine();
        // Two faces: a 120-high kind 1 face at (180,240) and a 240-high kind 0 face at (440,220);
        // the larger must come first.
        List<FaceData> faces = sdk.detectFace(CameraType.RGB,
                new FacePictures(W, H).face(180, 240, 120, 1).face(440, 220, 240, 0).nv21());
        assertEquals(2, faces.size());
        Rect big = faces.get(0).getRect(), small = faces.get(1).getRect();
        // The big face's skin ellipse has radii 100.8 and 120, covering x 339 to 540 and y 100 to
        // 340, so the rectangle must contain that box, be at most 244 wide and be square.
        assertTrue(big.contains(new Rect(340, 100, 541, 341)) && big.width() <= 244);
        assertEquals(big.width(), big.height());
        assertTrue(small.width() < big.width() && small.contains(180, 240));
        int[] landmark = faces.get(0).getLandmark();
        assertEquals(10, landmark.length);
        // Ten ints form five x,y points, each of which must lie inside the big face's rectangle.
        for (int i = 0; i < 10; i += 2) assertTrue(big.contains(landmark[i], landmark[i + 1]));

        List<FaceData> inBitmap = sdk.detectFace(CameraType.RGB, new FacePictures(400, 400).face(200, 200, 300, 0).bitmap());
        assertEquals(1, inBitmap.size());
        // A 300-high face at (200,200) spans y 50 to 350; Rect's right and bottom edges are
        // exclusive, hence 351.
        assertEquals(new Rect(50, 50, 351, 351), inBitmap.get(0).getRect());

        // With a minimum face size of 300, a 240-high face is no longer found.
        sdk.setDetectMiniFace(300);
        assertTrue(sdk.detectFace(CameraType.RGB, frame(320, 240, 240, 0)).isEmpty());
    }

    @Test
    public void trackFace_keepsTheIdOfAFaceThatMoves_andGivesANewFaceANewId() throws Exception {
        activatedEngine();
        // Moving the face by (20,10) between frames must keep its id.
        int id = sdk.trackFace(frame(300, 240, 200, 0)).get(0).getFaceId();
        assertEquals(id, sdk.trackFace(frame(320, 250, 200, 0)).get(0).getFaceId());
        List<FaceData> two = sdk.trackFace(new FacePictures(W, H).face(330, 250, 200, 0).face(100, 100, 120, 1).nv21());
        // The 200-high face is listed before the 120-high one and keeps its id, while the new face
        // gets another.
        assertEquals(id, two.get(0).getFaceId());
        assertNotEquals(id, two.get(1).getFaceId());
    }

    @Test
    public void detectFaceQuality_givesPoseAndClarityOfTheFace() throws Exception {
        activatedEngine();
        byte[] sharp = frame(320, 240, 240, 0);
        // The pair gives a pose value first, which must be 1 for a frontal face, and a clarity
        // value second, which must be at least 60.
        Pair<Integer, Integer> good = sdk.detectFaceQuality(sharp, sdk.detectFace(CameraType.RGB, sharp).get(0));
        assertEquals(1, (int) good.first);
        assertTrue(good.second >= 60);

        // A brown block over x 340 to 400 and y 150 to 330 covers the face's right side, and its
        // pose value must then exceed 1.
        FacePictures turned = new FacePictures(W, H).face(320, 240, 240, 0).rect(340, 150, 400, 330, 0xFF906050);
        byte[] side = turned.nv21();
        assertTrue(sdk.detectFaceQuality(side, sdk.detectFace(CameraType.RGB, side).get(0)).first > 1);

        // The box blur has radius 4, so each pixel becomes the mean of 9 pixels along x and then
        // along y, and clarity must drop below 60.
        byte[] blurred = new FacePictures(W, H).face(320, 240, 240, 0).blur(4).nv21();
        assertTrue(sdk.detectFaceQuality(blurred, sdk.detectFace(CameraType.RGB, blurred).get(0)).second < 60);
    }

    @Test
    public void detectLive_colourFaceIsLive_greyPrintIsNot() throws Exception {
        activatedEngine();
        byte[] colour = frame(320, 240, 240, 0);
        LiveResult live = sdk.detectLive(CameraType.RGB, colour, sdk.detectFace(CameraType.RGB, colour).get(0));
        assertTrue(live.isLive());
        assertEquals(2, live.getCode());

        // grey() replaces every pixel by its luma, which removes the colour.
        byte[] grey = new FacePictures(W, H).face(320, 240, 240, 0).grey().nv21();
        LiveResult print = sdk.detectLive(CameraType.RGB, grey, sdk.detectFace(CameraType.RGB, grey).get(0));
        assertFalse(print.isLive());
        assertEquals(3, print.getCode());
        assertTrue(print.getScore() < live.getScore());

        // Raising the threshold to the colour face's own score turns it into code 3, so a score
        // equal to the threshold is not live.
        sdk.setLiveThreshold(CameraType.RGB, live.getScore());
        assertEquals(3, sdk.detectLive(CameraType.RGB, colour, sdk.detectFace(CameraType.RGB, colour).get(0)).getCode());
    }

    @Test
    public void detectMask_seesACoveredMouth() throws Exception {
        activatedEngine();
        byte[] bare = frame(320, 240, 240, 0);
        assertFalse(sdk.detectMask(bare, sdk.detectFace(CameraType.RGB, bare).get(0)).getHasMask());
        // The mask block covers y 250 to 350, which includes the lips drawn at 240 + 0.28*240 =
        // 307.2.
        Bitmap masked = new FacePictures(W, H).face(320, 240, 240, 0).rect(230, 250, 410, 350, FacePictures.MASK).bitmap();
        assertTrue(sdk.detectMask(masked, sdk.detectFace(CameraType.RGB, masked).get(0)).getHasMask());
    }

    @Test
    public void compareFeature_samePersonAboveThreshold_otherPersonBelow() throws Exception {
        activatedEngine();
        Bitmap photo = new FacePictures(400, 400).face(200, 200, 300, 0).bitmap();
        // The feature is taken from a bitmap and compared below with features from frames at
        // another size and place.
        float[] enrolled = sdk.getFaceFeature(CompareType._1VN, photo, sdk.detectFace(CameraType.RGB, photo).get(0));
        assertEquals(1024, enrolled.length);
        byte[] same = frame(300, 260, 200, 0), other = frame(300, 260, 200, 1);
        float[] seen = sdk.getFaceFeature(CompareType._1VN, same, sdk.detectFace(CameraType.RGB, same).get(0));
        float[] stranger = sdk.getFaceFeature(CompareType._1VN, other, sdk.detectFace(CameraType.RGB, other).get(0));
        assertTrue(sdk.compareFeature(CompareType._1VN, enrolled, seen) > THRESHOLD);
        assertTrue(sdk.compareFeature(CompareType._1VN, enrolled, stranger) < THRESHOLD);
    }

    @Test
    public void faceLibrary_findsAnAddedFace_forgetsARemovedOne() throws Exception {
        activatedEngine();
        byte[] a = frame(320, 240, 220, 0), b = frame(320, 240, 220, 1);
        float[] fa = sdk.getFaceFeature(CompareType._1VN, a, sdk.detectFace(CameraType.RGB, a).get(0));
        float[] fb = sdk.getFaceFeature(CompareType._1VN, b, sdk.detectFace(CameraType.RGB, b).get(0));
        assertTrue(sdk.addFaceToLib(fa, "anna") && sdk.addFaceToLib(fb, "ben"));
        List<String> found = new ArrayList<>();
        CompareCallback callback = new CompareCallback() {
            @Override public void onFinish(String token, float similar) { found.add(token + (similar > THRESHOLD ? "+" : "-")); }
            @Override public void onError(int code, String msg) { found.add("error " + code); }
        };
        // The first search matches anna above THRESHOLD; after her removal the best match is ben,
        // below it; on the cleared library, onError gives -1.
        sdk.compareToLib(fa, callback);
        sdk.deleteFaceFromLib("anna");
        sdk.compareToLib(fa, callback);
        sdk.clearFaceLib();
        sdk.compareToLib(fa, callback);
        assertEquals(List.of("anna+", "ben-", "error -1"), found);
    }

    @Test
    public void movingObject_seesAChangedFrame() throws Exception {
        activatedEngine();
        byte[] empty = new FacePictures(W, H).nv21();
        // The first call only primes the comparison; the same empty frame again must then report
        // no motion.
        sdk.movingObject(empty);
        assertFalse(sdk.movingObject(empty));
        assertTrue(sdk.movingObject(frame(320, 240, 200, 0)));
    }

    @Test
    public void wrapperRejectsBadBitmapWrongFrameSizeAndClosedEngine() throws Exception {
        activatedEngine();
        Bitmap rgb565 = new FacePictures(400, 400).face(200, 200, 300, 0).bitmap().copy(Bitmap.Config.RGB_565, false);
        // An RGB_565 bitmap, a frame sized for 320x240, and any call after destroyFaceEngine must
        // each throw.
        assertThrows(IllegalArgumentException.class, () -> sdk.detectFace(CameraType.RGB, rgb565));
        assertThrows(IllegalArgumentException.class, () -> sdk.detectFace(CameraType.RGB, new byte[320 * 240 * 3 / 2]));
        sdk.destroyFaceEngine();
        assertThrows(RuntimeException.class, () -> sdk.detectFace(CameraType.RGB, frame(320, 240, 200, 0)));
    }
}
