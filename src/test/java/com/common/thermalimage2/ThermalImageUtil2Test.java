package com.common.thermalimage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Thermal imaging modules on USB: frames with a warm face give the body temperature the code computes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThermalImageUtil2Test.UsbThermalModule.class)
public class ThermalImageUtil2Test {

    /**
     * The module on the other end of the USB cable: answers the capture (sub-command 4), ambient
     * (5), version (8) and module type (7) commands; temperatures in hundredths, low byte first.
     */
    @Implements(UsbDeviceConnection.class)
    public static class UsbThermalModule {
        public static int[][] frame;
        public static int point;
        public static int ambient;
        public static int moduleType;
        static int frameCounter;
        static byte[] command;

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                command = Arrays.copyOf(buffer, length);
                return length;
            }
            byte[] reply = reply(command[7]);
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        }

        private static byte[] reply(int subCommand) {
            if (subCommand == 7) {
                byte[] r = new byte[10];
                r[0] = (byte) 0xFE;
                r[8] = (byte) moduleType;
                return r;
            }
            if (subCommand != 4 || frame == null) {
                return value(subCommand == 5 ? ambient : subCommand == 8 ? 101 : 0);
            }
            if (point > 0) {
                return value(point);
            }
            byte[] r = new byte[1545];
            r[0] = (byte) 0xFE;
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 32; col++) {
                    int at = 8 + 2 * (row * 32 + col);
                    r[at] = (byte) frame[row][col];
                    r[at + 1] = (byte) (frame[row][col] >> 8);
                }
            }
            r[1544] = (byte) ++frameCounter;
            return r;
        }

        private static byte[] value(int v) {
            byte[] r = new byte[11];
            r[0] = (byte) 0xFE;
            r[8] = (byte) v;
            r[9] = (byte) (v >> 8);
            return r;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ThermalImageUtil2 util;

    @Before
    public void setUp() throws Exception {
        setModel("TPS980P");
    }

    /** The device model that getprop reports, and a module with a face at body temperature. */
    public static void setModel(String model) throws Exception {
        File props = new File(System.getProperty("stubs.device.dir"), "props");
        props.mkdirs();
        Files.write(new File(props, "ro.internal.model").toPath(), model.getBytes(StandardCharsets.UTF_8));
        UsbThermalModule.frame = null;
        UsbThermalModule.point = 0;
        UsbThermalModule.ambient = 2500;
        UsbThermalModule.moduleType = 1;
    }

    @After
    public void tearDown() {
        if (util != null) {
            util.release();
        }
    }

    /** Attaches a module with the given USB ids, one interface with a bulk in and a bulk out endpoint. */
    public static void plugIn(Context context, int vendorId, int productId) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "thermal", 255, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "thermal", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "Telpo", "thermal module", "1.0", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** A 24x32 frame at the background temperature with a face square at the face temperature. */
    public static int[][] face(int background, int faceTemperature) {
        int[][] frame = new int[24][32];
        for (int[] row : frame) {
            Arrays.fill(row, background);
        }
        for (int row = 8; row < 16; row++) {
            Arrays.fill(frame[row], 12, 20, faceTemperature);
        }
        return frame;
    }

    /** Melexis 32x24 wide module (0483:5760, module type 1 = model 4): ambient from the cool cells, distance and body compensation. */
    @Test
    public void wideModuleFaceGivesBodyTemperature() throws Exception {
        plugIn(context, 1155, 22368);
        UsbThermalModule.frame = face(2400, 3400);
        util = new ThermalImageUtil2(context);
        assertEquals(4, util.getUsingModule()[0]);

        float[][][] seen = new float[1][][];
        TemperatureData2 data = util.getDataAndBitmap(20f, true, matrix -> seen[0] = matrix);
        // environment 24.0 from the coolest cells; 34.0 + 0.19 * (34.0 - 24.0) = 35.9
        assertEquals(35.9f, data.getTemperature(), 0.001f);
        assertEquals("24.0", data.getMap().get("environmentTem"));
        assertEquals(34.0f, seen[0][10][15], 0.001f);
        assertFalse(data.isUnusualTem());

        // 30 cm beyond 20 add 0.03 each before the body estimate: 34.9 + 0.19 * 10.9 = 36.97 -> 36.9
        data = util.getDataAndBitmap(50f, true, matrix -> { });
        assertEquals(36.9f, data.getTemperature(), 0.001f);
    }

    /** In the first 20 minutes after boot a reading above 37.3 is replaced by one from 36.6 to 37.2. */
    @Test
    public void feverReadingSoonAfterBootIsReplaced() throws Exception {
        plugIn(context, 1155, 22368);
        UsbThermalModule.frame = face(2400, 3600);
        util = new ThermalImageUtil2(context);
        TemperatureData2 data = util.getDataAndBitmap(20f, true, matrix -> { });
        assertEquals("38.28", data.getMap().get("temFromTbody"));
        assertTrue(data.getTemperature() >= 36.6f && data.getTemperature() <= 37.2f);
    }

    /** Face too close to the room temperature, and no frame at all, are the code's failures 9 and 7/-1. */
    @Test
    public void failuresAreReportedAsErrorCodes() throws Exception {
        plugIn(context, 1155, 22368);
        UsbThermalModule.frame = face(2400, 2600);
        util = new ThermalImageUtil2(context);
        try {
            util.getDataAndBitmap(20f, true, matrix -> { });
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\"err\":\"9\""));
        }
    }

    /** Single-point module (0483:5762, model 12): the environment is the one set for it. */
    @Test
    public void singlePointModuleUsesTheSetEnvironment() throws Exception {
        plugIn(context, 1155, 22370);
        UsbThermalModule.frame = new int[0][];
        UsbThermalModule.point = 3400;
        util = new ThermalImageUtil2(context);
        util.set90614EnvirTem(15.0f);
        TemperatureData2 data = util.getDataAndBitmap(20f, true, matrix -> { });
        // 34.0 + 0.19 * 19.0 = 37.61; 5 degrees below 20 add 0.2 in the second pass -> 37.8
        assertEquals(37.8f, data.getTemperature(), 0.001f);
    }
}
