package cn.dormenix.deviceutils.scan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.pos.api.util.PosUtil;
import com.telpo.tps550.api.serial.Serial;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 定星眸的扫码器工具类，使用Service的方式来接发广播的方式，传输扫码数据
 * 使用方式：
 * 1.复制本类到你的APP当中（下面的 ScanInfo 和 ScanService）
 * 2.在你的 Activity 中的onCreate中初始化扫码： ScanManager.getInstance().initSerial(MainActivity.this, AppUtils.getDeviceModel());
 * 3.在你的 Activity 中的onDestroy中回收扫码： ScanManager.getInstance().release();
 * 4.需要接收扫码都广播，也需要使用动态广播的方式。在你的 Activity 中使用如下配置：
 *      mReceiver = new DeviceScanReceiver();
 *      IntentFilter intentFilter = new IntentFilter();
 *      intentFilter.addAction(ScanInfo.SCAN_ACTION);
 *      registerReceiver(mReceiver, intentFilter);
 *      private class DeviceScanReceiver extends BroadcastReceiver {
 *          @Override
 *          public void onReceive(Context context, Intent intent) {
 *              if (ScanInfo.SCAN_ACTION.equals(intent.getAction())) {
 *                  String scan = intent.getStringExtra(ScanInfo.SCAN_INFO_KEY);
 *              }
 *          }
 *      }
 *
 * 注意：
 * ScanService.java是一个Service，需要到 AndroidManifest.xml 中注册
 *          <service
 *               android:name=".scan.ScanService"
 *               android:enabled="true"
 *               android:exported="true" />
 * */
public class ScanManager {
    /**
     * Double-checked lazy singleton behind a volatile field.
     */
    private static volatile ScanManager scanManager = null;
    /** 串口数据流 */
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private Serial mSerial;

    public static ScanManager getInstance() {
        if (scanManager == null) {
            synchronized (ScanManager.class) {
                if (scanManager == null) {
                    scanManager = new ScanManager();
                }
            }
        }
        return scanManager;
    }

    private Context context;

    /**
     * 打开扫码串口并启动扫码服务。TPS980P使用/dev/ttyS4，其它型号使用/dev/ttyS1
     */
    public void initSerial(Context context, String deviceModel) {
        // The context is kept so release can stop ScanService. The RS485 line is set to receive
        // before the port opens. The port and streams are opened only once. Each call still starts
        // ScanService, which schedules its reader only once. Failures are swallowed, and the fields
        // keep their prior values.
        this.context = context;
        try {
            PosUtil.setRs485Status(0);//Rx
            if (mSerial == null) {
                if (TextUtils.equals(deviceModel, "TPS980P")) {
                    mSerial = new Serial("/dev/ttyS4", 115200, 0);//扫码
                } else {
                    mSerial = new Serial("/dev/ttyS1", 115200, 0);//扫码
                }
            }
            if (mOutputStream == null) {
                mOutputStream = mSerial.getOutputStream();
            }
            if (mInputStream == null) {
                mInputStream = mSerial.getInputStream();
            }
            Intent intent = new Intent(context, ScanService.class);
            context.startService(intent);
        } catch (Exception ignore) {

        }
    }

    /**
     * Puts the RS485 line back into receive mode so scanner data can be read again after a
     * command.
     */
    private final Runnable mEditRunnable = new Runnable() {
        @Override
        public void run() {
            PosUtil.setRs485Status(0);//Rx
        }
    };

    /**
     * Streams close before the serial port, then ScanService stops. Each close error is ignored so
     * the remaining steps still run. A second call only stops the service again.
     */
    public void release() {
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (Exception ignore) {

            }
            mOutputStream = null;
        }
        if (mInputStream != null) {
            try {
                mInputStream.close();
            } catch (Exception ignore) {

            }
            mInputStream = null;
        }
        if (mSerial != null) {
            try {
                mSerial.close();
            } catch (Exception ignore) {

            }
            mSerial = null;
        }
        if (context != null) {
            Intent intent = new Intent(context, ScanService.class);
            context.stopService(intent);
        }
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Does nothing before initSerial opens the port. The line switches to transmit for the write.
     * The last byte is the XOR of the six before it, so changing any byte means recomputing it.
     */
    public void lightOn() {
        if (mSerial != null) {
            PosUtil.setRs485Status(1);//TX
            byte[] buffer = new byte[1024];
            int i = 0;
            buffer[i++] = (byte) 0x55;
            buffer[i++] = (byte) 0xAA;
            buffer[i++] = (byte) 0x24;
            buffer[i++] = (byte) 0x01;
            buffer[i++] = (byte) 0x00;
            buffer[i++] = (byte) 0x01; //数据域，0x01表示打开补光灯
            buffer[i] = (byte) 0xDB; //校验位，前面各字节的异或

            try {

                if (mOutputStream != null) {
                    mOutputStream.write(buffer, 0, i + 1);
                }
            } catch (Exception ignore) {

            }
            // Switches the line back to receive 50 ms after the write.
            ThreadUtils.runOnUiThread(mEditRunnable, 50);
        }
    }

    /**
     * Same frame as lightOn except for the data byte. Flipping its lowest bit turns the checksum
     * from 0xDB into 0xDA.
     */
    public void lightOff() {
        if (mSerial != null) {
            PosUtil.setRs485Status(1);//TX
            byte[] buffer = new byte[1024];
            int i = 0;
            buffer[i++] = (byte) 0x55;
            buffer[i++] = (byte) 0xAA;
            buffer[i++] = (byte) 0x24;
            buffer[i++] = (byte) 0x01;
            buffer[i++] = (byte) 0x00;
            buffer[i++] = (byte) 0x00; //数据域，0x00表示关闭补光灯
            buffer[i] = (byte) 0xDA; //校验位，前面各字节的异或
            try {

                if (mOutputStream != null) {
                    mOutputStream.write(buffer, 0, i + 1);
                }
            } catch (Exception ignore) {

            }
            ThreadUtils.runOnUiThread(mEditRunnable, 50);
        }
    }


}
