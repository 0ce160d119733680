/*
 * Locates a matching USB device, obtains permission, claims its interface and exchanges commands
 * and replies over 32-byte bulk endpoints. searchDevices registers usbReceiver and either opens
 * the device at once or requests permission, whose reply reaches the receiver and then openDevice;
 * a detach broadcast leads to close. writeReadCommand sets expectedLength and raises readRequested
 * before sending through writeData. A running ReaderThread then collects the reply from the IN
 * endpoint and passes it to callback, so these fields are shared by the caller, the receiver and
 * the reader thread.
 */
package com.common.thermalimage2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class UsbSerialDriver {

    final int maxBufferSize = 64*1024;

    /**
     * Timeout in milliseconds for each 32-byte bulk write, set to 1000 by the constructor.
     */
    public int writeTimeout;
    public int readTimeout;

    char deviceIndex = 1;

    private int delayMs = 500;

    private char directionFlag = 0x80;

    private UsbDevice device;
    private UsbInterface usbInterface;
    UsbDeviceConnection connection;
    private UsbManager usbManager;
    private Context context;
    String permissionAction;

    private char[] charBuffer = new char[]{};

    private byte[] readBuffer = new byte[maxBufferSize];
    private byte[] smallBuffer = new byte[1024];
    private int readOffset = 0;
    private int writeOffset = 0;

    private boolean receiverRegistered = false;

    private PendingIntent permissionIntent;

    public boolean opened = false;

    private UsbEndpoint controlEndpoint;
    UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private int packetSize;

    /**
     * Size of the reply the reader thread waits for. writeReadCommand sets it, and the reader
     * resets it to 0 after each reply.
     */
    int expectedLength = 0;

    private int filterCount;

    /**
     * onDataReceived gets exactly expectedLength bytes. onReadFailed is called when a transfer
     * error cut the reply short.
     */
    public interface DataCallback {
        void onDataReceived(byte[] data);

        void onReadFailed();
    }

    DataCallback callback;

    /**
     * Set by a detach broadcast and cleared by an attach broadcast.
     */
    boolean detached = false;
    int dwMarkChar = 0;
    /**
     * reading keeps the reader loop alive. readRequested tells the reader a reply is due, and the
     * reader clears it when the reply ends, whether or not it was complete.
     */
    boolean reading = false;
    boolean readRequested = false;

    private ArrayList<String> filters = new ArrayList<String>();

    /**
     * Polls readRequested without sleeping for as long as reading is true.
     */
    final class ReaderThread extends Thread {
        @Override
        public final void run() {
            Log.d("123456789", "");
            while (reading) {
                if (readRequested) {
                    // Collect expectedLength bytes from the bulk IN endpoint
                    int length = expectedLength;
                    Log.d("123456789", "");
                    byte[] buffer3 = new byte[length];
                    byte[] buffer = new byte[32];
                    int position1 = 0;
                    while (reading && position1 < length) {
                        Arrays.fill(buffer, (byte) 0);
                        int n = connection.bulkTransfer(inEndpoint, buffer, 32, 10000);
                        // A result of 0 neither advances nor ends the loop, so the read is simply
                        // retried.
                        if (n > 0) {
                            // Only the bytes still needed are kept. For 525 bytes, sixteen packets
                            // fill 512, the seventeenth adds 13, and the rest of that packet is
                            // dropped.
                            n = Math.min(n, length - position1);
                            System.arraycopy(buffer, 0, buffer3, position1, n);
                            position1 += n;
                            Log.d("123456789", "" + n);
                        } else if (n < 0) {
                            // timed out or unplugged: the frame is incomplete
                            break;
                        }
                    }
                    Log.d("123456789", "");
                    readRequested = false;
                    if (callback != null) {
                        if (position1 == expectedLength) {
                            callback.onDataReceived(buffer3);
                        } else {
                            callback.onReadFailed();
                        }
                    }
                    expectedLength = 0;
                }
            }
            Log.d("123456789", "");
        }
    }

    /**
     * Synchronizing on this receiver object matches the block around requestPermission in
     * searchDevices, so a permission reply is not handled while a request is being issued.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(str)) {
                detached = false;
                return;
            } else {
                Log.d("123456789", "BroadcastReceiver");
                if (permissionAction.equals(str)) {
                    synchronized (this) {
                        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // "permission" is the extra that UsbManager uses for the grant result; the
                        // device is opened only when it is true.
                        if (intent.getBooleanExtra("permission", false)) {
                            openDevice(usbDevice);
                        }else{
                            Log.d("123456789", "permission denied");
                        }
                        return;
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(str)) {
                    // close also unregisters this receiver.
                    detached = true;
                    close();
                    return;
                } else {
                    Log.d("123456789","......");
                    return;
                }
            }
        }
    };

    /**
     * Stores the manager, context and permission action name and seeds the filter list; no device
     * is touched until searchDevices runs.
     */
    public UsbSerialDriver(UsbManager usbManager, Context context, String ACTION_USB_PERMISSION) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = ACTION_USB_PERMISSION;
        writeTimeout = 1000;
        readTimeout = 10000;
        addFilter("");
        addFilter("");
    }

    private void addFilter(String Filter) {
        filters.add(Filter);
        // filterCount bounds the match loop in searchDevices.
        filterCount = filters.size();
    }

    /**
     * Releases any previous connection, then claims the first interface whose class, subclass and
     * protocol are 255, 1 and 2. The claim uses force, so Android may disconnect a kernel driver.
     * Fields are set only after the claim succeeds, and opened then becomes true. The method
     * returns silently on null, on a device with no such interface, or on a failed open or claim.
     */
    public final synchronized void openDevice(UsbDevice usbDevice) {
        int i = 0;
        if (usbDevice == null) {
            return;
        }
        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            device = null;
            usbInterface = null;
        }
        boolean ret;
        UsbInterface usbInterface = null;
        if (usbDevice != null) {
            for (i = 0; i < usbDevice.getInterfaceCount(); i++) {
                UsbInterface tempInterface = usbDevice.getInterface(i);
                if ((tempInterface.getInterfaceClass() == 255) && (tempInterface.getInterfaceSubclass() == 1) && (tempInterface.getInterfaceProtocol() == 2)) {
                    usbInterface = tempInterface;
                    break;
                }
            }
        }
        if (usbDevice == null || usbInterface == null) {
            return;
        }
        UsbDeviceConnection tempConnection = usbManager.openDevice(usbDevice);
        if (tempConnection != null && tempConnection.claimInterface(usbInterface, true)) {
            this.device = usbDevice;
            connection = tempConnection;
            this.usbInterface = usbInterface;
            if (usbInterface != null) {
                for (i = 0; i < usbInterface.getEndpointCount(); i++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                    // Types 2 and 0 are the bulk and control transfer types, and direction 128 is
                    // IN. Only 32-byte bulk endpoints are kept, and a bulk endpoint that is not IN
                    // becomes the OUT endpoint.
                    if ((endpoint.getType() == 2) && (endpoint.getMaxPacketSize() == 32)) {
                        if (endpoint.getDirection() == 128) {
                            inEndpoint = endpoint;
                        } else {
                            outEndpoint = endpoint;
                        }
                        packetSize = endpoint.getMaxPacketSize();
                    } else if (endpoint.getType() == 0) {
                        controlEndpoint = endpoint;
                    }
                }
                ret = true;
            } else {
                ret = false;
            }
            if (!ret) {
                return;
            }
            if (!opened) {
                opened = true;
            }
        }
    }

    /**
     * Nulling usbManager means searchDevices, which fetches it again, must run before the next
     * open. connection still holds the closed object, so isConnected turns false only because
     * device is null.
     */
    public final synchronized void close() {
        try { Thread.sleep(10); } catch (Exception e) {}

        if (connection != null) {
            if (usbInterface != null) {
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
        }
        if (device != null) {
            device = null;
        }
        if (usbManager != null) {
            usbManager = null;
        }
        if (opened) {
            opened = false;
        }
        if (receiverRegistered) {
            context.unregisterReceiver(usbReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Returns 2 when no USB device is attached and 0 otherwise, even if nothing matched. Each
     * device's formatted vendor and product IDs are compared case-insensitively with every filter
     * entry. Each match registers the receiver for permission and detach, then opens the device if
     * permission is already held, or requests it and leaves the open to usbReceiver.
     */
    public final int searchDevices() {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction), 0);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            return 2;
        } else {
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                int vendorId = 0;
                int productId = 0;
                String match = "";
                vendorId = usbDevice.getVendorId();
                productId = usbDevice.getProductId();
                for (int i = 0; i < filterCount; i++) {
                    match = String.format("", new Object[]{Integer.valueOf(vendorId), Integer.valueOf(productId)});
                    if (match.equalsIgnoreCase(filters.get(i))) {
                        IntentFilter localIntentFilter = new IntentFilter(permissionAction);
                        localIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                        context.registerReceiver(usbReceiver, localIntentFilter);
                        receiverRegistered = true;

                        if (usbManager.hasPermission(usbDevice)) {
                            Log.d("123456789", "hasPermission");
                            openDevice(usbDevice);
                        } else {
                            synchronized (usbReceiver) {
                                usbManager.requestPermission(usbDevice, permissionIntent);
                            }
                        }
                    } else {
                        Log.d("123456789", "String.format not match");
                    }
                }
            }
            return 0;
        }
    }

    /**
     * True only while device, interface and connection are all set.
     */
    public final boolean isConnected() {
        if ((device != null) && (usbInterface != null) && (connection != null)) {
            return true;
        } else {
            return false;
        }
    }

    protected final Object readLock = new Object();
    protected final Object writeLock = new Object();

    /**
     * paramLong counts 8 trailing chars that are checked but not sent. For 20, chars 12 and 16
     * (the latter by its low byte) must be non-zero, and chars 0 to 11 are written. Returns -6 for
     * a length outside 8..4096, -3 when a checked char is zero, -4 when the write fails, and
     * otherwise the number of bytes written.
     */
    final long writeReadCommand(long paramLong, char[] paramArrayOfChar) {
        Log.d("123456789", "CH34xWriteRead start length-->" + paramLong);
        if ((paramLong < 8L) || (paramLong > 4096L)){
            Log.d("123456789", "The Length Input Error");
            return -6L;
        }
        int i = (int)paramLong - 8;
        int k = (int)(i + 4);

        long l2 = paramArrayOfChar[i];

        long l1 = paramArrayOfChar[k] & 0xFF;

        Log.d("123456789", "CH34xWriteRead caculate times readTimes-->" + l1);
        if (l2 * l1 == 0) {
            return -3L;
        }

        // The reply size is fixed at 525 whatever the command.
        expectedLength =525;

        try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
        // The flag is raised before writing, and the 50 ms pause gives the reader thread time to
        // start reading the IN endpoint before the device answers.
        readRequested = true;
        try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); }

        Log.d("123456789", "CH34xWriteRead writestart");
        long l3 = writeData(paramArrayOfChar, i);

        Log.d("123456789", "CH34xWriteRead write result" + l3);
        if (l3 < 0L) {
            return -4L;
        }
        return l3;
    }

    /**
     * Sends the low 8 bits of the first paramLong chars in 32-byte bulk transfers. Returns the
     * total, or -1 when the total differs from paramLong.
     */
    public final long writeData(char[] paramArrayOfChar, long paramLong)
    {
        Log.d("123456789", "Write Data start length: " + paramLong);
        byte[] arrayOfByte = new byte[(int)paramLong];
        for (int i = 0; i < paramLong; i++)
        {
            arrayOfByte[i] = (byte)paramArrayOfChar[i];
        }
        Log.d("123456789", "Write Data start mWrbuf: " + arrayOfByte.length);
        Log.d("123456789", "Write Data mWrbuf : " + MyOperator.bytesToHexString(arrayOfByte, arrayOfByte.length));

        // Sent in 32-byte chunks; j totals the bytes written
        int j = 0;
        int k = 32;
        // Passes are length/32 + 1, so 40 bytes go as 32 then 8. When the length is a multiple of
        // 32, such as 64, the last pass sends zero bytes.
        int m = (int)paramLong / k + 1;
        int n = 0;

        byte[] arrayOfByte1 = new byte[k];
        for (int i1 = 0; i1 < m; i1++)
        {
            Arrays.fill(arrayOfByte1, (byte)0);
            n = i1 * k;
            int i2 = Math.min(k, (int)paramLong - n);
            System.arraycopy(arrayOfByte, n, arrayOfByte1, 0, i2);
            Log.d("123456789", "Write Data length: " + i2);
            Log.d("123456789", "Write Data : " + MyOperator.bytesToHexString(arrayOfByte1, i2));
            int i3 = this.connection.bulkTransfer(this.outEndpoint, arrayOfByte1, i2, this.writeTimeout);

            Log.d("123456789", "Write Data result: " + i3);
            if (i3 < 0) {
                Log.d("123456789", "Write Data Error");
            }
            // A failed transfer adds its negative result, so the total cannot match and -1 is
            // returned.
            j += i3;
        }
        if (j != paramLong) {
            return -1L;
        } else {
            return j;
        }

    }
}
