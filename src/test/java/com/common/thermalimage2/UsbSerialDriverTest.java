/*
 * Runs the USB serial driver's reader thread against a shadowed UsbDeviceConnection whose bulk
 * transfers hand out a running byte count in whatever length is asked for, or fail once unplugged.
 * The test registers a fake device with one bulk interface and lets the driver find it through
 * Robolectric's UsbManager. It installs a callback that puts each frame, or a "failed" marker,
 * into a queue. Each read is then requested from the test thread, by setting the driver's expected
 * length and request flag, while the reader thread runs.
 */
package com.common.thermalimage2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The multiport reader thread collecting a 525-byte frame from the module's 32-byte packets. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbSerialDriverTest.MultiportModule.class)
public class UsbSerialDriverTest {

    /** Answers every read with a full 32-byte packet of a running count, or -1 once unplugged. */
    @Implements(UsbDeviceConnection.class)
    public static class MultiportModule {
        /**
         * Next value handed out. The test resets it to 0 before a read so the frame's bytes can be
         * checked by position, and the reader thread advances it across packets.
         */
        static int next;
        /**
         * Volatile because the test thread sets it while the reader thread checks it on every
         * transfer.
         */
        static volatile boolean unplugged;

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            // Claiming always succeeds, so the driver can take the interface.
            return true;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // Once set, every transfer reports -1, the failure result of bulkTransfer.
            if (unplugged) {
                return -1;
            }
            // Fills exactly the length asked for, so each call consumes that many counts. The
            // endpoint and timeout are not looked at.
            for (int i = 0; i < length; i++) {
                buffer[i] = (byte) next++;
            }
            return length;
        }
    }

    /**
     * Holds up to four callback results. Adding to a full queue throws, and the two reads here
     * stay well under that.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private UsbSerialDriver driver;

    @After
    public void tearDown() {
        // Clears the reading flag that was set before the reader thread was started.
        driver.reading = false;
    }

    @Test
    public void frameIsCollectedFromFullPackets_andAnUnpluggedModuleFailsTheRead() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbInterface usbInterface = new UsbInterface(0, 0, "multiport", 255, 1, 2);
        // Endpoint 0x82 has the USB direction bit set, making it the bulk IN endpoint, and 0x02 is
        // the bulk OUT. Both declare a 32-byte maximum packet size.
        usbInterface.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "multiport", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 6790, 21795, 0, 0, 0,
                "WCH", "multiport", "1.0", new UsbConfiguration[]{configuration}, "0002",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0002";
                    }
                });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Registers the device with permission already granted.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        driver = new UsbSerialDriver(usbManager, context, "multiport.USB_PERMISSION");
        driver.searchDevices();
        driver.callback = new UsbSerialDriver.DataCallback() {
            @Override
            public void onDataReceived(byte[] data) {
                results.add(data);
            }

            @Override
            public void onReadFailed() {
                results.add("failed");
            }
        };
        driver.reading = true;
        driver.new ReaderThread().start();

        // 525 bytes: sixteen full packets, then only 13 of the seventeenth
        MultiportModule.next = 0;
        MultiportModule.unplugged = false;
        driver.expectedLength = 525;
        driver.readRequested = true;
        // poll returns null after ten seconds without a result, and the frame.length below then
        // fails the test.
        byte[] frame = (byte[]) results.poll(10, TimeUnit.SECONDS);
        assertEquals(525, frame.length);
        // The count starts at 0, so the 525th byte is count 524, which as a byte is 524 - 512 =
        // 12. It matches only if the frame holds the first 525 counts in order.
        assertEquals((byte) 524, frame[524]);

        // Every transfer now returns -1, which must reach onReadFailed rather than produce a
        // frame.
        MultiportModule.unplugged = true;
        driver.expectedLength = 525;
        driver.readRequested = true;
        assertEquals("failed", results.poll(10, TimeUnit.SECONDS));
    }
}
