/*
 * Polls the RS485 scanner stream opened by ScanManager and broadcasts each decoded scan as a
 * string inside this app's package. ScanManager.initSerial starts the service and release stops
 * it. The first start command schedules one ReadRunnable every 50 ms on a single thread, and
 * onDestroy shuts that thread down. Each run reads the available bytes and takes the payload of a
 * 55 AA frame. For reads over 100 bytes this happens at once; for shorter reads the bytes are
 * gathered in receiveData and checked with a checksum first.
 */
package cn.dormenix.deviceutils.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定星眸的扫码器的服务类（485方式）。请参考 ScanManager 类进行扫码服务开发
 */
public class ScanService extends Service {
    private final String TAG = ScanService.class.getSimpleName();
    /** 每隔多少毫秒读取一次数据 */
    private static final int PERIOD = 50;
    /** 开启多少毫秒后开始读取 */
    private static final int INITIAL_DELAY = 0;
    /** 串口读取的对象，是一个单线程池 */
    private ScheduledExecutorService executorService;
    /** 读取任务是否已开始 */
    private boolean reading;

    @Override
    public void onCreate() {
        super.onCreate();
        // The executor is made on creation; onStartCommand builds one only if it is null.
        executorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
        }
        // Only the first start command adds a reader, which runs every 50 ms.
        // START_STICKY asks the system to recreate the service after it is killed.
        if (!reading) {
            executorService.scheduleAtFixedRate(new ReadRunnable(), INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
            reading = true;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    private class ReadRunnable implements Runnable {
        /**
         * Bytes kept between runs by the one reader thread. Short reads pile up here until
         * parseSerialData finds a whole frame.
         */
        private byte[] receiveData;

        @Override
        public void run() {
            // Every exception is swallowed, because a task that throws gets no further runs from
            // scheduleAtFixedRate.
            try {
                // A new 1024-byte buffer each run. size stays 0 when ScanManager has no open
                // stream, so the run then does nothing.
                byte[] buffer = new byte[1024];
                int size = 0;
                if (ScanManager.getInstance().getInputStream() != null) {
                    size = ScanManager.getInstance().getInputStream().read(buffer);
                }
                if (size > 0) {
                    byte[] sendBuffers = null;
                    // Reads over 100 bytes are taken as one frame starting at offset 0, with no
                    // checksum check. For example, length bytes 0C 00 send bytes 6 to 17. A length
                    // reaching past the bytes read keeps them in receiveData until the rest arrives.
                    if (size > 100) { //数据较长时直接按帧解析：55 AA 命令 00 内容长度(低位在前) 内容
                        if (buffer[0] == 0x55 && buffer[1] == (byte) 0xAA && buffer[3] == (byte) 0x00) {
                            // Little-endian length: 2C 01 gives 44 + 256 = 300.
                            int codeLength = ((buffer[4] & 0xff) + ((buffer[5] & 0xff) << 8));
                            if (codeLength > 0 && 6 + codeLength <= size) {
                                sendBuffers = new byte[codeLength];
                                System.arraycopy(buffer, 6, sendBuffers, 0, codeLength);
                            } else if (codeLength > 0) {
                                receiveData = merge(receiveData, Arrays.copyOfRange(buffer, 0, size));
                            }
                        }
                    } else {
                        // Trimmed to the bytes read, so merge does not copy the unused zero tail.
                        buffer = Arrays.copyOfRange(buffer, 0, size);
                        receiveData = merge(receiveData, buffer);
                        sendBuffers = parseSerialData(receiveData);
                    }
                    if (sendBuffers != null) {
                        // Decoded with the platform default charset; an empty payload sends
                        // nothing.
                        String scanResult = new String(sendBuffers);
                        if (!TextUtils.isEmpty(scanResult)) {
                            Intent intent = new Intent(ScanInfo.SCAN_ACTION);
                            intent.setPackage(getPackageName());
                            intent.putExtra(ScanInfo.SCAN_INFO_KEY, scanResult);
                            sendBroadcast(intent);
                        }
                    }
                }
            } catch (Exception ignore) {

            }
        }

        /**
         * Returns tail itself when head is null; otherwise returns a new joined array.
         */
        private byte[] merge(byte[] head, byte[] tail) {
            if (head == null) {
                return tail;
            }
            byte[] merged = new byte[head.length + tail.length];
            System.arraycopy(head, 0, merged, 0, head.length);
            System.arraycopy(tail, 0, merged, head.length, tail.length);
            return merged;
        }

        /**
         * Searches the collected bytes for a frame of 55 AA, any byte, 00, length low, length
         * high, payload, then a checksum equal to the XOR of every byte before it. The search
         * starts at the last 55 AA pair with at least one byte after it, or at 0 if there is none.
         * For 55 AA 30 00 02 00 41 42 CE, the length is 2, the XOR of the first eight bytes is CE,
         * and 41 42 is returned.
         */
        private byte[] parseSerialData(byte[] serialResponseData) {
            byte[] sendBuffers = null;
            if (serialResponseData != null) {
                int len = serialResponseData.length;
                int formatCount = 0;
                if (len > 2) {
                    for (int i = len - 1; i > 1; i--) {
                        if (serialResponseData[i - 2] == 0x55 && serialResponseData[i - 1] == (byte) 0xAA) {
                            formatCount = i - 2;
                            break;
                        }
                    }
                    // Stops at len - 6, the last start whose length bytes at i + 4 and i + 5
                    // exist.
                    for (int i = formatCount; i < len - 5; i++) {
                        if (serialResponseData[i] == 0x55 && serialResponseData[i + 1] == (byte) 0xAA && serialResponseData[i + 3] == (byte) 0x00) {
                            // toHexString gets the high byte first, so 02 00 at i + 4 and i + 5
                            // becomes "0002", which is 2.
                            int codeLength = Integer.valueOf(toHexString(new byte[]{serialResponseData[i + 5], serialResponseData[i + 4]}), 16);
                            // Stops when the checksum byte at i + 6 + length lies past the data.
                            // receiveData is left whole for the next read to extend.
                            if (i + 5 + codeLength + 1 >= len) {
                                break;
                            }
                            byte checksum = serialResponseData[i];
                            for (int j = i + 1; j < i + 6 + codeLength; j++) {
                                checksum ^= serialResponseData[j];
                            }
                            if (checksum == serialResponseData[i + 6 + codeLength]) { //计算异或，判断校验位
                                sendBuffers = Arrays.copyOfRange(serialResponseData, i + 6, i + 6 + codeLength);
                                // receiveData restarts at the checksum byte, dropping the header
                                // and payload. A later match in this loop replaces both results
                                // again.
                                receiveData = Arrays.copyOfRange(serialResponseData, i + 6 + codeLength, len);
                            }

                        }
                    }
                }
            }
            return sendBuffers;
        }

        /**
         * Two uppercase hex digits per byte, zero-padded, so 0x0C gives "0C"; null gives an empty
         * string.
         */
        private String toHexString(byte[] bytes) {
            if (bytes == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xFF);
                if (temp.length() == 1) {
                    sb.append("0");
                }
                sb.append(temp.toUpperCase());
            }
            return sb.toString();
        }
    }
}
