/*
 * Pushes a firmware image from external storage to a USB-attached module over bulk transfers.
 * openReader can copy bundled assets to /sdcard, picks the module's update PID/VID and checks that
 * a matching device is attached. usbModuleUpdate then requires both /sdcard/project.bin and that
 * device before running getUpdate. getUpdate sends a header frame carrying the image length and
 * CRC, then makes up to five downloadFile tries that stream the image in chunks, with check frames
 * between failed tries. Every transfer goes through requestUpdateDataBtn, which talks to the
 * device held in updater (chosen by connectUsb) and records the reply in readData and overall
 * success in finalRet.
 */
package com.common.otherutils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.util.Log;

import com.telpo.tps550.api.util.ShellUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class UsbUpdateFirmware {
    public final int UPDATE_PID_SMALL = 0x5760;//升级PID 固定
    public final int UPDATE_VID_SMALL = 0x0483;//升级VID 固定
    public final int UPDATE_PID_BIG = 0x5761; //升级PID 固定
    public final int UPDATE_VID_BIG = 0x0483; //升级VID  固定

    /**
     * Module-specific update id pair. It stays 0 until setModule_pid_vid or hasUsbModule sets it,
     * and openReader and connectUsb match it alongside the fixed pairs.
     */
    public int UPDATE_MODEL_PID = 0; //按模块设置的升级PID
    public int UPDATE_MODEL_VID = 0; //按模块设置的升级VID
    public final int UPDATE_PID_WINDOWS=0x0289;  //windows 扫描工具 升级PID
    public final int UPDATE_VID_WINDOWS=0x28E9; //windows 扫描工具 升级VID

    /***********************************MODULE*******************************************************************************************/
    public static final int MODULE_MELEXIS90640_WIDE = 4;
    public static final int MODULE_MELEXIS90640_NARROW = 9;
    public static final int MODULE_MELEXIS90641_WIDE = 10;
    public static final int MODULE_MELEXIS90641_NARROW = 8;
    public static final int MODULE_TP23_1 = 19;//tp23
    public static final int MODULE_TP23_2 = 20;//tp23
    public static final int MODULE_TP24 = 21;//tp24
    public static final int MODULE_TP53 = 25;//tp53
    public static final int MODULE_TP13 = 26;//tp13
    public static final int MODULE_Z1A = 30;//z1a
    /**
     * Module code given to openReader, -1 until then; usbModuleUpdate and downloadFile branch on
     * the Z1A code.
     */
    private int module = -1;
    /***********************************************************************************************************************************/

    private final int REQUEST = 0;//请求与更新版本同一pid,vid
    private final int CHECK = 1;//check状态是用windows pid,vid:649,10473
    private final int DOWNLOAD_1 = 2;
    private final int DOWNLOAD_FINISH = 3;//下载更新包

    /**
     * Counts failed download tries in getUpdate and is reset to 0 at the start of each getUpdate.
     */
    private int checkCount = 0;

    /**
     * Set only when a DOWNLOAD_FINISH reply reports success; getUpdate resets it at the start and
     * returns it at the end.
     */
    private boolean finalRet = false;

    private Context mContext = null;
    /**
     * Device found by openReader. usbModuleUpdate refuses to run while it is null, and closeReader
     * clears it so the next openReader scans again.
     */
    private UsbDevice usbReader = null;
    private UsbManager mUsbManager = null;

    /**
     * Device chosen by the latest connectUsb call; requestUpdateDataBtn sends to it and returns
     * false at once while it is null.
     */
    private UsbDevice updater = null;
    /**
     * Same values as the Windows-tool pair; connectUsb is given them to find the device during
     * check and download.
     */
    private final int NEW_PID = 0x0289;
    private final int NEW_VID = 0x28E9;

    /**
     * Bytes of the latest reply in requestUpdateDataBtn, or null when that read returned -1.
     */
    private byte[] readData = null;

    public UsbUpdateFirmware() {}

    /**
     * Scans the attached devices and, if one has product id 0x0290 with NEW_VID, replaces the
     * module update pair with it; otherwise the pair is left as it was. Any exception is printed
     * and ignored.
     */
    public void hasUsbModule(Context context) {
        final int newScanPID = 0x0290;
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice usbDevice = iterator.next();
                int pid = usbDevice.getProductId();
                int vid = usbDevice.getVendorId();
                if (pid == newScanPID && vid == NEW_VID) {
                    UPDATE_MODEL_PID = newScanPID;
                    UPDATE_MODEL_VID = NEW_VID;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a module code to its update PID/VID. Codes 4 and 9 share the small pair, and 10 and 8
     * the big pair. The TP23 and TP24 codes set a pair, then let hasUsbModule override it from
     * mContext. -1 selects the Windows-tool pair, and any other code leaves the previous values
     * untouched.
     */
    private void setModule_pid_vid(int MODULE) {
        switch (MODULE) {
            case MODULE_MELEXIS90640_WIDE:
            case MODULE_MELEXIS90640_NARROW:
                UPDATE_MODEL_PID = UPDATE_PID_SMALL;
                UPDATE_MODEL_VID = UPDATE_VID_SMALL;
                break;
            case MODULE_MELEXIS90641_WIDE:
            case MODULE_MELEXIS90641_NARROW:
                UPDATE_MODEL_PID = UPDATE_PID_BIG;
                UPDATE_MODEL_VID = UPDATE_VID_BIG;
                break;
            case MODULE_TP23_1:
            case MODULE_TP23_2:
            case MODULE_TP24:
                UPDATE_MODEL_PID = 0x5766;
                UPDATE_MODEL_VID = 0x0483;
                hasUsbModule(mContext);
                break;
            case MODULE_TP53:
                UPDATE_MODEL_PID = 0x5768;
                UPDATE_MODEL_VID = 0x0483;
                break;
            case MODULE_TP13:
                UPDATE_MODEL_PID = 0x5770;
                UPDATE_MODEL_VID = 0x0483;
                break;
            case MODULE_Z1A:
                UPDATE_MODEL_PID = 0x5776;
                UPDATE_MODEL_VID = 0x0483;
                break;
            case -1:
                UPDATE_MODEL_PID = UPDATE_PID_WINDOWS;
                UPDATE_MODEL_VID = UPDATE_VID_WINDOWS;
                break;
            default:
                break;
        }
    }

    /**
     * 要升级的模块是否存在(打印日志)
     */
    public boolean openReader(Context context, int module) {
        return openReader(context, module, true);
    }

    /**
     * Returns true at once when usbReader is already set, after still refreshing module and the
     * update pair. Otherwise it scans for a device matching the big, small, module or Windows
     * pairs, skipping a small-pair device whose product name contains SCANNER.
     */
    public boolean openReader(Context context, int module, boolean copyUpdateFile) {
        try {
            // mContext must be set before setModule_pid_vid, because the TP23/TP24 branch passes
            // it to hasUsbModule.
            mContext = context;
            if (copyUpdateFile) {
                // Copies every asset under updateFile into /sdcard, which is where usbModuleUpdate
                // looks for project.bin.
                CopyAssetsDir(mContext, "updateFile", "/sdcard");
            }
            this.module = module;
            setModule_pid_vid(module);
            if (usbReader == null) {
                // The intent is only handed to requestPermission; nothing in this class listens
                // for it.
                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(
                        "com.android.example.USB_PERMISSION"), 0);
                // 得到USB管理器
                mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
                // 通过USB设备管理器获得USB设备列表
                HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                boolean found = false;
                while (deviceIterator.hasNext())
                {
                    UsbDevice device = deviceIterator.next();
                    int pid = device.getProductId();
                    int vid = device.getVendorId();
                    setLog("usb device pid:" + pid + "/vid:" + vid);
                    if ((pid == UPDATE_PID_BIG && vid == UPDATE_VID_BIG)
                            || (pid == UPDATE_PID_SMALL && vid == UPDATE_VID_SMALL
                            && !device.getProductName().contains("SCANNER"))
                            || (pid == UPDATE_MODEL_PID && vid == UPDATE_MODEL_VID)
                            || (pid == UPDATE_PID_WINDOWS && vid == UPDATE_VID_WINDOWS)) {
                        usbReader = device;
                        found = true;
                        // requestPermission returns at once and the user's answer arrives later by
                        // broadcast. So a device without permission is kept in usbReader and the
                        // scan continues, and a later match replaces it.
                        if (!mUsbManager.hasPermission(usbReader)) {
                            mUsbManager.requestPermission(usbReader, mPermissionIntent);
                            continue;
                        }
                        // A matching device that already has permission ends the scan with true.
                        return true;
                    }
                }
                // True when some device matched, even if its permission is still pending.
                return found;
            }
            return true;
        } catch (Exception e) {
            // Any exception during the scan yields false, leaving usbReader as it stood at that
            // point.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only references are dropped; no connection is held between calls, since requestUpdateDataBtn
     * opens and closes its own.
     */
    public void closeReader() {
        try {
            if (usbReader != null || mUsbManager != null) {
                usbReader = null;
                mUsbManager = null;
            }

            // Removing the copied image makes a later usbModuleUpdate fail with "not found update
            // file" until the image is copied again.
            File file = new File("/sdcard/project.bin");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs openReader to have found a device and the image to be on /sdcard. Returns true only
     * when the final download chunk is acknowledged.
     */
    public boolean usbModuleUpdate(Context context) {
        File file = new File("/sdcard/project.bin");
        if (!file.exists()) {
            setLog("not found update file");
            return false;
        }

        if (usbReader == null) {
            setLog("not found module");
            return false;
        }

        // For the Z1A module a fixed frame is sent first with command -1, so its reply is logged
        // but not judged. After a 2 s wait, the lsusb output is logged to show which devices are
        // attached then.
        if (module == MODULE_Z1A){
            connectUsb(context);
            byte[] data = {(byte)0xFE,(byte)0xFE,(byte)0xFE,(byte)0x88,0x02,0x00,(byte)0x80,0x00,(byte)0x82};
            requestUpdateDataBtn(data,-1);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ShellUtils.CommandResult  commandResult = ShellUtils.execCommand("lsusb", true);
            setLog("z1a lsusb[" + commandResult.successMsg + "]");
        }

        // connectUsb runs again here, so updater is taken from the devices present now; a false
        // result skips the update.
        if (connectUsb(context)) {
            if (getUpdate(context)) {
                setLog("update success");
                return true;
            } else {
                setLog("update failed");
            }
        }
        return false;
    }

    private boolean connectUsb(Context context) {
        return connectUsb(context, -1, -1);
    }

    /**
     * Picks updater among devices matching the big, small, module or NEW pairs, or the given
     * special pair. A match with permission stops the scan; one without gets a permission request
     * and the scan goes on, so updater ends as the last such match. Returns true when any device
     * matched, granted or not. The -1 defaults add no match, because USB ids are never negative.
     */
    private boolean connectUsb(Context context, int specialPid, int specialVid) {
        setLog("update-connectUSB");
        boolean updateResult = false;
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                "com.android.example.USB_PERMISSION"), 0);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // 通过USB设备管理器获得USB设备列表
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            int pid = device.getProductId();
            int vid = device.getVendorId();
            if ((pid == UPDATE_PID_BIG && vid == UPDATE_VID_BIG)
                    || (pid == UPDATE_PID_SMALL && vid == UPDATE_VID_SMALL)
                    || (pid == UPDATE_MODEL_PID && vid == UPDATE_MODEL_VID)
                    || (pid == NEW_PID && vid == NEW_VID)
                    || (pid == specialPid && vid == specialVid)) {
                updater = device;
                setLog("updater init success");
                updateResult = true;
                if (!mUsbManager.hasPermission(updater)) {
                    updateResult = true;
                    mUsbManager.requestPermission(updater, mPermissionIntent);
                } else {
                    updateResult = true;
                    break;
                }
            }
        }
        return updateResult;
    }

    /**
     * Sends a REQUEST frame on the module's own ids and pauses 3 s, then makes up to five
     * downloadFile tries. After each failed try it waits 3 s, sends a CHECK frame whose answer is
     * not used, and waits another 3 s; a success breaks out without the trailing wait. Five
     * failures cost at least 3 + 5 × 6 = 33 s of sleeps plus transfer timeouts. The result is
     * finalRet.
     */
    private boolean getUpdate(Context context) {
        checkCount = 0;
        finalRet = false;
        requestOrCheck(context, 0);
        sleepThread(3000);

        while (checkCount < 5) {
            if (downloadFile(context)) {
                break;
            } else {
                sleepThread(3000);
                requestOrCheck(context, 1);
                checkCount++;
            }
            sleepThread(3000);
        }
        if (finalRet) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reconnects on the NEW pair, rereads the whole image and sends it in chunks of at most
     * data_maxlen bytes. Every chunk but the last goes as DOWNLOAD_1, whose reply is ignored; the
     * last goes as DOWNLOAD_FINISH, whose reply decides the result.
     */
    private boolean downloadFile(Context context) {
        if (connectUsb(context, NEW_PID, NEW_VID)) {
            try {
                byte[] project_bin_all = getBytes4File(Environment
                        .getExternalStorageDirectory().getAbsolutePath() + "/project.bin");
                int project_bin_all_length = project_bin_all.length;
                setLog("project_bin_all length[" + project_bin_all_length + "]");
                int count1 = 0;
                int count2 = 0;

                int data_maxlen = 1000*7;
                // 30 is MODULE_Z1A, which gets 1024-byte chunks instead of 7000.
                if (module == 30){
                    data_maxlen = 1024;
                }

                // An image that fits in one chunk, including an empty one, is sent whole as the
                // final chunk.
                if (project_bin_all_length <= data_maxlen) {
                    byte[] downloadData = Arrays.copyOfRange(
                            project_bin_all, 0, project_bin_all_length);
                    boolean b = requestUpdateDataBtn(downloadData, DOWNLOAD_FINISH);
                    return b;
                } else {
                    int k;
                    // The loop runs only while more than data_maxlen bytes remain, so the final
                    // chunk holds 1 to data_maxlen bytes. With 15000 bytes and 7000 per chunk,
                    // [0,7000) and [7000,14000) go here and [14000,15000) is final. With exactly
                    // 14000, the loop sends only [0,7000) and the final chunk is [7000,14000).
                    for (k = 0; project_bin_all_length - k > data_maxlen; k = k + data_maxlen) {
                        count1 = k;
                        count2 = k + data_maxlen;
                        byte[] downloadData = Arrays.copyOfRange(
                                project_bin_all, k, k + data_maxlen);
                        requestUpdateDataBtn(downloadData, DOWNLOAD_1);
                        setLog("count1[" + count1 + "] count2[" + count2 + "]");
                    }
                    // 最后一包从循环结束位置开始
                    count1 = k;
                    setLog("count1[" + count1 + "] count2[" + project_bin_all_length + "]");
                    byte[] downloadData = Arrays.copyOfRange(project_bin_all,
                            count1, project_bin_all_length);
                    boolean b = requestUpdateDataBtn(downloadData, DOWNLOAD_FINISH);
                    return b;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the header frame: fixed prefix, image length as 4 little-endian bytes, the low 16
     * bits of the CRC little-endian, then an XOR check byte. REQUEST connects on the module ids
     * and CHECK on the NEW pair; other cmd values skip connecting and reuse the current updater.
     * Returns false if the image cannot be read.
     */
    private boolean requestOrCheck(Context context, int cmd) {
        byte[] content = null;
        byte[] sendData = null;
        if (cmd == REQUEST) {
            connectUsb(context);
        } else if (cmd == CHECK) {
            connectUsb(context, NEW_PID, NEW_VID);
        }

        try {
            content = getBytes4File(Environment
                    .getExternalStorageDirectory().getAbsolutePath() + "/project.bin");
        } catch (IOException e3) {
            e3.printStackTrace();
            return false;
        }
        // The length is zero-padded to 8 hex digits, then its byte pairs are reversed: 15000 is
        // 0x3A98, which gives 00003A98 and then 983A0000.
        String lengthStr = Integer.toHexString(content.length);
        while (lengthStr.length() < 8) {
            lengthStr = "0" + lengthStr;
        }
        String fileLength = lengthStr.substring(
                lengthStr.length() - 2, lengthStr.length())
                + lengthStr.substring(lengthStr.length() - 4,
                lengthStr.length() - 2)
                + lengthStr.substring(lengthStr.length() - 6,
                lengthStr.length() - 4)
                + lengthStr.substring(0, lengthStr.length() - 6);

        // Only the last four hex digits of the CRC are used, swapped by byte: a CRC ending in 1234
        // contributes 3412.
        long crc1 = getCRC(content, content.length);
        String crc1_str = Long.toHexString(crc1);
        String crc = crc1_str.substring(crc1_str.length() - 2, crc1_str.length())
                + crc1_str.substring(crc1_str.length() - 4,
                crc1_str.length() - 2);

        // The check byte is the XOR of these 10 bytes (4 fixed, 4 length, 2 CRC); the leading
        // prefix is not included in it.
        byte[] test1 = toBytes("00078020" + fileLength + crc);
        byte[] test2 = new byte[1];
        test2[0] = getXor(test1);// 获取数据域和crc字段异或后的效验位
        String testStr2 = toHexString(test2);
        sendData = toBytes("AAAAAA966900078020" + fileLength + crc
                + testStr2);

        return requestUpdateDataBtn(sendData, cmd);
    }

    /**
     * Opens a fresh connection per call, claims interface 0 and writes sendData to endpoint 1 with
     * a 2.5 s timeout. It then reads up to 5 KiB from endpoint 0 with a 0.5 s timeout and closes.
     * REQUEST is true once the device opened. CHECK is true when the reply is over 10 bytes and
     * byte 9 is 1. DOWNLOAD_FINISH is true, and sets finalRet, when byte 9 is 0. Every other cmd,
     * including DOWNLOAD_1 and -1, gives false.
     */
    private boolean requestUpdateDataBtn(byte[] sendData, int cmd) {
        if (null == updater) {
            return false;
        }

        UsbInterface intf = updater.getInterface(0);
        UsbEndpoint ep = intf.getEndpoint(0);
        UsbEndpoint epIN = intf.getEndpoint(1);
        UsbDeviceConnection conn;
        try {
            // mUsbManager comes from the last connectUsb; any failure to open, including a null
            // manager, returns false.
            conn = mUsbManager.openDevice(updater);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (conn == null) {
            return false;
        }

        conn.claimInterface(intf, true);
        conn.bulkTransfer(epIN, sendData, sendData.length, 2500);
        setLog("send >> " + "length[" + sendData.length + "] " + toHexString(sendData));
        byte[] buffer = new byte[5*1024];
        int length = conn.bulkTransfer(ep, buffer, buffer.length, 500);
        conn.close();

        // A 30 ms pause follows each exchange before the caller sends its next frame.
        sleepThread(30);

        // readData is cleared first, so a failed read never leaves an older reply in place for the
        // checks below.
        if (readData !=null){
            readData = null;
        }

        if (-1 != length) {
            readData = Arrays.copyOfRange(buffer, 0, length);
            setLog("receive >> " + toHexString(readData));
        }else {
            setLog("receive >> " + -1);
        }

        if (cmd == REQUEST) {
            return true;
        }else if(cmd == CHECK &&  readData!=null && readData.length > 10){
            return (-1 != length) && (readData [9] == 1);
        }else if(cmd == DOWNLOAD_FINISH && readData!=null && readData.length > 10){
            if(null != buffer && -1 != length && readData[9] == 0){
                finalRet = true;
                return true;
            }
        }
        return false;
    }

    private void setLog(String str) {
        Log.d("update", str);
    }

    /**
     * 线程睡眠
     */
    private void sleepThread(int sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * XOR of all bytes, so {0x01, 0x02, 0x04} gives 0x07. The array must hold at least one byte.
     */
    private static byte getXor(byte[] datas) {
        byte temp = datas[0];
        for (int i = 1; i < datas.length; i++) {
            temp ^= datas[i];
        }
        return temp;
    }

    /**
     * Lookup table for getCRC, indexed by a value from 0 to 255.
     */
    private long crc_16tab[] = {/* CRC polynomial 0x1021 */
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
            0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef,
            0x1231, 0x0210, 0x3273, 0x2252, 0x52b5, 0x4294, 0x72f7, 0x62d6,
            0x9339, 0x8318, 0xb37b, 0xa35a, 0xd3bd, 0xc39c, 0xf3ff, 0xe3de,
            0x2462, 0x3443, 0x0420, 0x1401, 0x64e6, 0x74c7, 0x44a4, 0x5485,
            0xa56a, 0xb54b, 0x8528, 0x9509, 0xe5ee, 0xf5cf, 0xc5ac, 0xd58d,
            0x3653, 0x2672, 0x1611, 0x0630, 0x76d7, 0x66f6, 0x5695, 0x46b4,
            0xb75b, 0xa77a, 0x9719, 0x8738, 0xf7df, 0xe7fe, 0xd79d, 0xc7bc,
            0x48c4, 0x58e5, 0x6886, 0x78a7, 0x0840, 0x1861, 0x2802, 0x3823,
            0xc9cc, 0xd9ed, 0xe98e, 0xf9af, 0x8948, 0x9969, 0xa90a, 0xb92b,
            0x5af5, 0x4ad4, 0x7ab7, 0x6a96, 0x1a71, 0x0a50, 0x3a33, 0x2a12,
            0xdbfd, 0xcbdc, 0xfbbf, 0xeb9e, 0x9b79, 0x8b58, 0xbb3b, 0xab1a,
            0x6ca6, 0x7c87, 0x4ce4, 0x5cc5, 0x2c22, 0x3c03, 0x0c60, 0x1c41,
            0xedae, 0xfd8f, 0xcdec, 0xddcd, 0xad2a, 0xbd0b, 0x8d68, 0x9d49,
            0x7e97, 0x6eb6, 0x5ed5, 0x4ef4, 0x3e13, 0x2e32, 0x1e51, 0x0e70,
            0xff9f, 0xefbe, 0xdfdd, 0xcffc, 0xbf1b, 0xaf3a, 0x9f59, 0x8f78,
            0x9188, 0x81a9, 0xb1ca, 0xa1eb, 0xd10c, 0xc12d, 0xf14e, 0xe16f,
            0x1080, 0x00a1, 0x30c2, 0x20e3, 0x5004, 0x4025, 0x7046, 0x6067,
            0x83b9, 0x9398, 0xa3fb, 0xb3da, 0xc33d, 0xd31c, 0xe37f, 0xf35e,
            0x02b1, 0x1290, 0x22f3, 0x32d2, 0x4235, 0x5214, 0x6277, 0x7256,
            0xb5ea, 0xa5cb, 0x95a8, 0x8589, 0xf56e, 0xe54f, 0xd52c, 0xc50d,
            0x34e2, 0x24c3, 0x14a0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,
            0xa7db, 0xb7fa, 0x8799, 0x97b8, 0xe75f, 0xf77e, 0xc71d, 0xd73c,
            0x26d3, 0x36f2, 0x0691, 0x16b0, 0x6657, 0x7676, 0x4615, 0x5634,
            0xd94c, 0xc96d, 0xf90e, 0xe92f, 0x99c8, 0x89e9, 0xb98a, 0xa9ab,
            0x5844, 0x4865, 0x7806, 0x6827, 0x18c0, 0x08e1, 0x3882, 0x28a3,
            0xcb7d, 0xdb5c, 0xeb3f, 0xfb1e, 0x8bf9, 0x9bd8, 0xabbb, 0xbb9a,
            0x4a75, 0x5a54, 0x6a37, 0x7a16, 0x0af1, 0x1ad0, 0x2ab3, 0x3a92,
            0xfd2e, 0xed0f, 0xdd6c, 0xcd4d, 0xbdaa, 0xad8b, 0x9de8, 0x8dc9,
            0x7c26, 0x6c07, 0x5c64, 0x4c45, 0x3ca2, 0x2c83, 0x1ce0, 0x0cc1,
            0xef1f, 0xff3e, 0xcf5d, 0xdf7c, 0xaf9b, 0xbfba, 0x8fd9, 0x9ff8,
            0x6e17, 0x7e36, 0x4e55, 0x5e74, 0x2e93, 0x3eb2, 0x0ed1, 0x1ef0};

    // crc方法
    private long getCRC(byte[] ptr, int len) {
        long crc;
        int i;

        // Table-driven CRC over the first len bytes, starting from 0. Each byte is XORed with bits
        // 8–15 of crc to pick a table entry, which is XORed into crc shifted left by 8. crc is
        // never masked to 16 bits, so higher bits pile up in the long. Only bits 0–15 feed the
        // index, and requestOrCheck keeps only those.
        crc = 0;
        i = 0;
        while (len-- != 0x0) {
            int index = (int) (((crc >> 8) ^ (ptr[i++])) & 0x00ff);
            crc = ((crc << 8) ^ (crc_16tab[index]));
        }
        return (crc);
    }

    /**
     * Reads the whole file into memory in 1 KiB reads. Any failure is printed and rethrown as an
     * IOException wrapping the cause, and the opened streams are closed in finally.
     */
    private static byte[] getBytes4File(String fileName) throws IOException {
        FileInputStream fi = null;
        BufferedInputStream bf = null;
        DataInputStream dataInput = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {
            fi = new FileInputStream(fileName);
            bf = new BufferedInputStream(fi);
            dataInput = new DataInputStream(bf);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            byte[] temp = new byte[1024];
            int size = 0;
            while ((size = dataInput.read(temp)) >= 0) {
                dos.write(temp, 0, size);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (fi != null) {
                fi.close();
            }

            if (dataInput != null) {
                dataInput.close();
            }

            if (bf != null) {
                bf.close();
            }

            if (baos != null) {
                baos.close();
            }

            if (dos != null) {
                dos.close();
            }
        }

    }

    /**
     * Lists the assets under oldPath and copies each one into newPath, returning the listed names,
     * or null if listing failed. The result of each single copy is not checked here.
     */
    private String[] CopyAssetsDir(Context context, String oldPath, String newPath) {
        String[] fileNames = null;
        try {
            fileNames = context.getResources().getAssets().list(oldPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileNames != null) {
            String[] request1 = new String[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                request1[i] = fileNames[i];
                CopyAssetsFile(context, oldPath + "/" + fileNames[i], newPath);
            }

            return request1;
        }
        return null;
    }

    /**
     * Copies one asset to newPath under the part of oldPath after its first '/', so
     * updateFile/a.bin lands at /sdcard/a.bin. Returns false if any step throws; the finally block
     * closes whichever streams were opened.
     */
    private Boolean CopyAssetsFile(Context context, String oldPath, String newPath) {
        Boolean isCopyFileOk = true;
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        OutputStream fileOutputStream = null;
        try {
            inputStream = assetManager.open(oldPath);

            File file = new File(newPath + "/" + oldPath.substring(oldPath.indexOf('/') + 1, oldPath.length()));
            fileOutputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }

            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            isCopyFileOk = false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return isCopyFileOk;
    }

    /**
     * Writes two uppercase hex digits per byte with no separators: {0x0A, (byte) 0xFF} gives 0AFF,
     * and null gives an empty string.
     */
    public static String toHexString(byte[] b) {
        if (b == null) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                stringBuilder.append("0");
            }

            stringBuilder.append(hex.toUpperCase());
        }
        return stringBuilder.toString();
    }

    /**
     * Parses hex text two digits per byte, ignoring case. An odd-length string gets a trailing 0,
     * so ABC gives {0xAB, 0xC0}.
     */
    public static byte[] toBytes(String str) {
        String string = str.toUpperCase();
        int len = string.length();

        byte[] test;

        if (len % 2 == 1) {
            string += "0";
            test = new byte[((len + 1) >> 1)];
            len += 1;
        } else {
            test = new byte[(len >> 1)];
        }

        // j advances twice per byte, once in the body and once in the update, so it always points
        // at the high digit of pair i.
        for (int i = 0, j = 0; i < (len >> 1); i++, j++) {
            test[i] = (byte) ((byte) "0123456789ABCDEF".indexOf(string.charAt(j)) << 4
                    | (byte) "0123456789ABCDEF".indexOf(string.charAt(j + 1)));
            j++;
        }

        return test;
    }
}
