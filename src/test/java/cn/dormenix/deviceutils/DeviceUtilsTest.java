/*
 * Robolectric tests that drive DeviceUtils and its services, with device inputs written through
 * DeviceState and broadcasts captured by action. Robolectric only records startService, so tests
 * build each requested service from the recorded intent and run it. They then feed bytes or values
 * in and assert on the intents broadcast or the bytes and values written back. Each test starts
 * with cleared DeviceState and no DeviceUtils singleton, and every built service is destroyed
 * afterwards.
 */
package cn.dormenix.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.common.bket.api.resources.Resources;
import com.common.bket.api.service.SerialPortServiceQDB;
import com.common.bket.api.util.CRC16Util;
import com.common.pos.api.util.Utils;
import com.dormenix.edus.device.DeviceState;
import com.telpo.tps550.api.idcard.IdentityMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dormenix.deviceutils.camera.CameraUtils;
import cn.dormenix.deviceutils.idcard.IdCardInfo;
import cn.dormenix.deviceutils.idcard.TbIdCardService;
import cn.dormenix.deviceutils.idcard.TbSerialIdService;
import cn.dormenix.deviceutils.led.TbLedColor;
import cn.dormenix.deviceutils.nfc.Wsj2NfcService;
import cn.dormenix.deviceutils.scan.ScanInfo;
import cn.dormenix.deviceutils.scan.ScanManager;
import cn.dormenix.deviceutils.scan.ScanService;
import cn.dormenix.deviceutils.scan.ScanServiceUsb;
import cn.dormenix.deviceutils.scan.ScanType;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private Application app;

    /**
     * Each service a test builds goes here so tearDown destroys it after the test.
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
        // Clears the static instance so a DeviceUtils from an earlier test's init does not carry
        // over.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "instance", null);
    }

    @Test
    public void c2_idCardService_broadcastsTheCardOnTheSerialReader() {
        DeviceState.write("idcard_reader", "1");
        // Number and name on two lines; the test expects them split into getNo and getName.
        DeviceState.write("idcard", "440101200001011234\n张三");
        List<Intent> got = DeviceState.capture(app, IdCardInfo.ID_CARD_ACTION);

        DeviceUtils device = DeviceUtils.init(app, "TPS469", "PAD", "ICD");
        device.startIdCardService();
        // The recorded start intent is used to build the service and run onStartCommand by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TbSerialIdService.class.getName(), started.getComponent().getClassName());
        services.add(Robolectric.buildService(TbSerialIdService.class, started).create().startCommand(0, 1));

        Intent card = DeviceState.awaitIntent(got, i -> true);
        IdentityMsg msg = (IdentityMsg) card.getSerializableExtra(IdCardInfo.ID_CARD_INFO_KEY);
        assertEquals("440101200001011234", msg.getNo());
        assertEquals("张三", msg.getName());

        device.stopIdCardService();
        assertEquals(TbSerialIdService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void idCardServiceNeedsAReader_andIdModeStopReleasesWhatStartBound() {
        // With no reader value written, mode "ID" on TPS469 starts nothing.
        DeviceUtils.init(app, "TPS469", "PAD", "ID").startIdCardService();
        assertNull(shadowOf(app).getNextStartedService());

        // On model TB the ID service is both bound and started; stop must unbind that one
        // connection and stop TbIdCardService.
        DeviceUtils tb = new DeviceUtils(app, "TB", "PAD", "ID");
        tb.startIdCardService();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        tb.stopIdCardService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(TbIdCardService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nfcListenerAndCardIdFromTheTag() {
        // The hardware flag and the system feature are both needed for
        // NfcAdapter.getDefaultAdapter to return an adapter.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtils device = new DeviceUtils(app, "TPS980", "PAD", "IC");
        device.startNfcService();
        device.startNfcListener(activity);
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());

        // A Tag with id bytes 45 C3 C2 3E, made through the hidden createMockTag. Read low byte
        // first they give 0x3EC2C345, which is 1052951365.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{0x45, (byte) 0xC3, (byte) 0xC2, 0x3E}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[0]),
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[0]),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        assertEquals("1052951365", device.getNfcId(intent));
        device.stopNfcListener(activity);
    }

    @Test
    public void wsj2SerialNfcCardIsBroadcastWhileListening() throws Exception {
        // The node file must exist before the service opens it; the card text is appended later.
        DeviceState.file("dev/ttyS4").createNewFile();
        List<Intent> got = DeviceState.capture(app, "cn.dormenix.device.NFC");
        ServiceController<Wsj2NfcService> nfc = Robolectric.buildService(Wsj2NfcService.class).create();
        services.add(nfc);
        // Makes bindService to Wsj2NfcService deliver the binder of the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, Wsj2NfcService.class), nfc.get().onBind(new Intent()));

        DeviceUtils device = new DeviceUtils(app, "WSJ2", "PAD", "IC");
        device.startNfcService();
        device.startNfcListener(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs pending main-looper tasks so the service connection is delivered before card bytes
        // arrive.
        ShadowLooper.idleMainLooper();
        DeviceState.append("dev/ttyS4", "1052951365".getBytes(), true);
        Intent card = DeviceState.awaitIntent(got, i -> true);
        assertEquals("1052951365", device.getNfcId(card));

        // A null activity still unbinds the NFC service.
        device.stopNfcListener(null);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void scannerFrameOnTheSerialPortIsBroadcast() throws Exception {
        DeviceState.file("dev/ttyS1").createNewFile();
        List<Intent> got = DeviceState.capture(app, ScanInfo.SCAN_ACTION);
        ScanManager.getInstance().initSerial(app, "TPS469");
        Intent started = shadowOf(app).getNextStartedService();
        services.add(Robolectric.buildService(ScanService.class, started).create().startCommand(0, 1));

        // Frame 55 AA, then 24 00, a payload length 3 low byte first, "ABC", and a check byte. The
        // check byte starts at 0 so the loop leaves in it the XOR of the nine bytes before it.
        byte[] frame = {0x55, (byte) 0xAA, 0x24, 0x00, 0x03, 0x00, 'A', 'B', 'C', 0};
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        DeviceState.append("dev/ttyS1", frame, true);
        Intent scan = DeviceState.awaitIntent(got, i -> true);
        assertEquals("ABC", scan.getStringExtra(ScanInfo.SCAN_INFO_KEY));
    }

    @Test
    public void usbScannerFrameIsBroadcast_andItsLightSwitched() throws Exception {
        // The USB scanner service is started asynchronously, so the loop below polls up to 10
        // seconds for the recorded start.
        DeviceState.write("vbar", "");
        List<Intent> got = DeviceState.capture(app, ScanInfo.SCAN_ACTION);
        DeviceUtils device = DeviceUtils.init(app, "TPS469", "PAD", "IC");
        device.startScanService(ScanType.SCAN_USB);
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while ((started = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(ScanServiceUsb.class.getName(), started.getComponent().getClassName());
        services.add(Robolectric.buildService(ScanServiceUsb.class, started).create().startCommand(0, 1));

        // This frame carries no trailing check byte.
        DeviceState.append("vbar", new byte[]{0x55, (byte) 0xAA, 0x00, 0x00, 0x03, 0x00, 'X', 'Y', 'Z'}, false);
        Intent scan = DeviceState.awaitIntent(got, i -> true);
        assertEquals("XYZ", scan.getStringExtra(ScanInfo.SCAN_INFO_KEY));

        device.scannerLightOff();
        File sent = DeviceState.file("vbar.out");
        end = System.currentTimeMillis() + 10000;
        // Waits for at least 64 written bytes, then checks the first seven as the light-off
        // command. DA is the XOR of 55 AA 24 01 00 00: 55^AA is FF, ^24 is DB, ^01 is DA.
        while (sent.length() < 64 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("55AA24010000DA", Utils.toHexString(Arrays.copyOf(Files.readAllBytes(sent.toPath()), 7)));
        device.releaseScanManager();
    }

    @Test
    public void cameraFramesReachTheCallback_andResetCyclesItsPower() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        DeviceUtils device = new DeviceUtils(app, "TPS469", "PAD", "ICD");
        List<byte[]> frames = new ArrayList<>();
        // Camera 0 at 640x480, rotation 90, with a callback that collects frames; the camera is
        // read from CameraUtils' static field to fire one preview frame by hand.
        assertTrue(device.openCameraWithResult(0, 640, 480, 90, new SurfaceTexture(0), (data, cam) -> frames.add(data)));
        Camera camera = ReflectionHelpers.getStaticField(CameraUtils.class, "camera");
        shadowOf(camera).invokePreviewCallback(new byte[]{1, 2, 3});
        assertEquals(1, frames.size());

        // Reset must write "1" to camera_power and release the camera.
        device.resetCamera(0);
        assertEquals("1", DeviceState.read("camera_power"));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void lanZhengCodeFromTheSigningLibrary_emptyWhenItFails() {
        DeviceUtils device = new DeviceUtils(app, "TPS469", "PAD", "ICD");
        // With no lz_sn value the code is the empty string.
        assertEquals("", device.getLZSnCode());
        DeviceState.write("lz_sn", "LZ20230469001");
        assertEquals("LZ20230469001", device.getLZSnCode());
    }

    @Test
    public void doorLightsAndWiegandReachEachBoard() {
        DeviceUtils tps469 = new DeviceUtils(app, "TPS469", "PAD", "ICD");
        tps469.openDoor();
        // await waits for writes that land after the call returns; read checks a value already
        // written.
        DeviceState.await("relay", "1");
        tps469.openColorLed(TbLedColor.GREEN);
        DeviceState.await("color_led62", "1");
        tps469.sendWg26Gpio(1052951365L);
        // The Wiegand number is written as decimal text.
        assertEquals("1052951365", DeviceState.read("wg26"));

        DeviceUtils wsj2 = new DeviceUtils(app, "WSJ2", "PAD", "IC");
        wsj2.openDoor();
        assertEquals("1", DeviceState.read("xh_gpio2"));
        wsj2.openLed("");
        DeviceState.await("xh_gpio3", "1");

        DeviceUtils tps950 = new DeviceUtils(app, "TPS950", "PAD", "IC");
        tps950.sendWg26Gpio(12345678L);
        assertEquals("12345678", DeviceState.read("wg26"));
        tps950.sendWg34Gpio(87654321L);
        assertEquals("87654321", DeviceState.read("wg34"));
    }

    @Test
    public void bjDriveBoardTakesFramedCommandsAndAnswers() throws Exception {
        DeviceState.file("dev/ttyS2").createNewFile();
        DeviceState.file("dev/bjpinctrl").createNewFile();
        File sent = DeviceState.file("dev/ttyS2.out");
        // One capture list serves the proximity, NFC and driver version broadcasts, told apart by
        // the filters below.
        List<Intent> got = DeviceState.capture(app, "InfraredService", "cn.dormenix.device.NFC",
                Resources.action_drive_to_system_sendVersion);

        DeviceUtils bj = new DeviceUtils(app, "BJ", "PAD", "IC");
        // Constructing a BJ DeviceUtils starts SerialPortServiceQDB at once.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SerialPortServiceQDB.class.getName(), start.getComponent().getClassName());
        ServiceController<SerialPortServiceQDB> controller = Robolectric.buildService(SerialPortServiceQDB.class, start).create();
        services.add(controller);
        SerialPortServiceQDB qdb = controller.get();

        bj.openDoor();
        // openDoor sends a start intent, which the test hands to the built service. The frame
        // written is 42 4B, a length byte, then 02 00 05 01 and a CRC16. The length byte counts
        // what follows including the two CRC bytes: 4 plus 2 is 06.
        qdb.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        String door = Utils.toHexString(Files.readAllBytes(sent.toPath()));
        assertEquals("424B0602000501", door.substring(0, 14));
        assertTrue(CRC16Util.isverify(door));

        bj.sendWg34Gpio(305419896L);
        assertEquals("305419896", DeviceState.read("wg34"));

        // Camera power comes as an intent with extra powerStatus, which the service writes to
        // gpio1.
        qdb.onStartCommand(new Intent(Resources.action_system_to_drive_setCameraPower).putExtra("powerStatus", 1), 0, 3);
        assertEquals("1", DeviceState.read("gpio1"));

        // replies: proximity (cmd 07), an MF card (cmd 03, id bytes reversed to decimal), version (cmd 01)
        boardSends("424B0602000701");
        // A proximity reply must broadcast Infrared 1.
        DeviceState.awaitIntent(got, i -> i.getIntExtra("Infrared", -1) == 1);
        // Length 0x10 is 16: the 14 bytes after it plus 2 CRC bytes. The id 45 C3 C2 3E reversed
        // gives 0x3EC2C345, which is 1052951365.
        boardSends("424B10020003010C0000000004" + "45C3C23E");
        Intent nfc = DeviceState.awaitIntent(got, i -> "cn.dormenix.device.NFC".equals(i.getAction()));
        assertEquals("1052951365", nfc.getStringExtra("Nfc"));
        // Length 0x15 is 21: 02 00 01, the 12 version bytes and four zeros make 19, plus the 2 CRC
        // bytes.
        boardSends("424B15020001" + Utils.toHexString("BJ-V1.02.003".getBytes()) + "00000000");
        Intent version = DeviceState.awaitIntent(got,
                i -> Resources.action_drive_to_system_sendVersion.equals(i.getAction()));
        assertEquals("BJ-V1.02.003", version.getStringExtra("driverVersion"));
    }

    private static void boardSends(String hexWithoutCrc) {
        // CRC16Util.serialdata appends the CRC to the frame bytes before they reach the board's
        // serial input.
        DeviceState.append("dev/ttyS2", CRC16Util.serialdata(Utils.toBytes(hexWithoutCrc)), true);
    }
}
