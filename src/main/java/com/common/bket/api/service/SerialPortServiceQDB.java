/*
 * Runs an Android service that owns one serial port to a device board, sends it commands picked by
 * the action of each start intent, and turns its replies into broadcasts. A reader thread polls
 * the input stream every 10 ms and posts each chunk it reads to qdbHandler, which passes it to
 * parseUpdateData while isMdbUpdate is set and to parsedata_xh otherwise. A firmware update is a
 * state machine shared by three threads: handler fills the queues, a 200 ms timer sends the jump
 * command, the boot request and then numbered packets, and parseUpdateData moves the flags on as
 * replies arrive. onCreate must open the port first, because the open posts message 1, which
 * starts the reader, and only then does it start the timer.
 */
package com.common.bket.api.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import braridex.GpioControl;

import android_serialport_api.SerialPort;

import cn.dormenix.deviceutils.nfc.TbNfcUtils;

import com.common.bket.api.resources.Resources;
import com.common.bket.api.util.CRC16Util;
import com.common.bket.api.util.HexUtil;
import com.common.bket.api.util.XHCommand;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPortServiceQDB extends Service {

    /**
     * Created and started only by handler message 1 after the port opens, and interrupted by
     * qdb_closeSerial.
     */
    protected QDBReadThread qdbReadThread;
    protected SerialPort qdbSerialPort;    //QDB驱动通信串口
    protected OutputStream qdbOutputStream;
    protected InputStream qdbInputStream;
    /**
     * Set once the SerialPort constructor returns; the reader loop runs only while it is true, and
     * qdb_closeSerial clears it before anything else.
     */
    protected boolean hasOpenFlag = false; //串口是否打开成功的标志

    /**
     * Update chunks waiting to be sent; the timer polls one per acknowledged packet.
     */
    private final LinkedBlockingQueue<String> mdbSoftwareQueue = new LinkedBlockingQueue<>();// 存放MDB升级数据的队列      升级MDB
    /**
     * Start steps in order: "MDB_JumpOrder" makes the timer send the jump command, and
     * "MDB_BootVersion" only sets mdbUpdateStartlocked so no further steps are taken.
     */
    private final LinkedBlockingQueue<String> mdbUpdateStartQueue = new LinkedBlockingQueue<>();// 用于判断和开始升级    升级MDB
    /**
     * A second copy of the same chunks in the same order, consumed by the 0xB1 echo comparison so
     * that each echo is checked against the chunk sent at that position.
     */
    private final LinkedBlockingQueue<String> mdbUpdateRecvQueue = new LinkedBlockingQueue<>();// 从MDB接受升级参数    升级MDB
    /**
     * Once true, the timer stops polling mdbUpdateStartQueue.
     */
    private volatile boolean mdbUpdateStartlocked = false;//升级开始标志锁
    /**
     * True while a packet waits for its 0xB3 acknowledgement; no new chunk is sent until a 0xB3
     * with status 0 or the 0xBF boot reply clears it.
     */
    private volatile boolean mdbUpdateSendlocked = false;//升级QDB发送标志锁    升级MDB
    /**
     * Switches the reader to raw byte framing and the handler to parseUpdateData; the timer does
     * no update work while it is false.
     */
    private volatile boolean isMdbUpdate = false;
    /**
     * Set by the 0xBF boot reply; until then every timer tick resends the boot request.
     */
    private volatile boolean isMdbUpdateSendOK = false;
    /**
     * Packet sequence number, written little endian into bytes 3 to 6 of each data packet and
     * incremented after each new chunk.
     */
    private int mdbAddr = 0;
    /**
     * Resends of the current packet; it is reset to 0 when a new chunk goes out.
     */
    private int mdbSendCount = 0;
    /**
     * Chunk the next echo is compared with; it is kept after a failed comparison, so the following
     * echo is checked against the same chunk.
     */
    private String mdbCmpData;
    private boolean isMdbCmp = true;
    /**
     * Set when a 0xB3 reply carries a nonzero status; while it stays set the timer resends the
     * stored packet on every tick.
     */
    private boolean isMdbUpdateSendAngin = false;
    /**
     * Last data packet as ints, kept so that a resend writes exactly the same bytes.
     */
    private int[] sendMdbUpdataStrInt = null;
    private int sendMdbUpdateDataLen = 0;
    private boolean isGetMdbVersion = false;
    /**
     * True when the next read starts a new frame, whose length byte is then taken from it.
     */
    private boolean isFirstPackage = true;
    /**
     * Bytes gathered so far for the current update frame.
     */
    private int curUartDataSize;
    /**
     * Length byte of the current frame; the frame is complete at this value plus 4 bytes.
     */
    private int useUartdataLen;
    /**
     * Assembly buffer for one update frame, one char per received byte.
     */
    private final char[] connectUartData = new char[256];
    private String boardType;
    /**
     * Set to the service itself in onCreate; hander_xh sends its broadcasts through it.
     */
    public Context context;

    @Override
    public void onCreate()
    {
        context = this;
        LogUtil.i("SerialPortServiceQDB", "创建了QDB通信服务");
        try {
            // qdb_openSerial catches its own failures, so the timer below still starts when the
            // port cannot be opened, and it then writes nothing useful.
            qdb_openSerial();         //打开串口
            timer_startpoll();
            try {
                // If this throws, gpioControl stays null, and a setCameraPower intent then throws
                // inside handler, where onStartCommand catches it and only logs it.
                gpioControl = new GpioControl(new File("/dev/bjpinctrl"));
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            LogUtil.i("SerialPortServiceQDB", "打开QDB串口失败了：" + e.getMessage());
            e.printStackTrace();
        }
        super.onCreate();
    }

    /**
     * Timer ticks spent in the current update. At 200 ms per tick, the check for more than 1200
     * fails an update after about 1201 × 0.2 s ≈ 240 s.
     */
    private int updateTime = 0;
    private Timer pollTimer;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i("SerialPortServiceQDB", "启动QDB服务");
        try {
            // Any exception from dispatching the intent is logged here, so the service keeps
            // running.
            handler(intent);
        }catch (Exception e){
            LogUtil.i("SerialPortServiceQDB", "启动QDB服务失败：" + e.getMessage());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Dispatches on the intent action; each branch either sends one framed command through
     * poll_sendData, answers from cached state, or sets up an update.
     */
    public void handler(Intent intent) {
        if(TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_updateSoftware)){
            LogUtil.i("SerialPortServiceQDB", "开始升级：");
            updateTime = 0;
            boardType = "MDB";
            String path = intent.getStringExtra("filePath");
            try {
                // One char per file byte, values 0 to 255, so each chunk can later be written back
                // as raw bytes.
                String softWareData = readFileSdcardFile(path);    //读取升级文件

                // 按128个字符分包，剩余部分作为最后一包
                isMdbUpdate = false;
                int dataLen = softWareData.length();
                int subStrLen = 128;
                mdbSoftwareQueue.clear();
                mdbUpdateStartQueue.clear();
                mdbUpdateRecvQueue.clear();
                // Splits into 128-char chunks. For example, 300 chars give 2 full chunks plus a
                // 44-char tail, while 256 chars give 2 chunks and an empty tail, which is still
                // queued and later sent as a 13-byte final packet.
                int fullChunks = dataLen / subStrLen;
                int tailLength = dataLen % subStrLen;
                for (int i = 0; i < fullChunks; i++) {
                    String chunk = softWareData.substring(i * subStrLen, (i + 1) * subStrLen);
                    mdbSoftwareQueue.add(chunk);
                    mdbUpdateRecvQueue.add(chunk);
                }
                // The same tail goes into both queues so that the send order and the compare order
                // stay aligned.
                mdbSoftwareQueue.add(softWareData.substring(fullChunks * subStrLen, fullChunks * subStrLen + tailLength));
                mdbUpdateRecvQueue.add(softWareData.substring(fullChunks * subStrLen, fullChunks * subStrLen + tailLength));
                // The jump goes out on the first tick that polls this queue, and the boot step
                // locks the queue on the next one.
                mdbUpdateStartQueue.add("MDB_JumpOrder");
                mdbUpdateStartQueue.add("MDB_BootVersion");
                isMdbUpdate = true;
                mdbUpdateStartlocked = false;
                // Holds back data packets until the 0xBF boot reply unlocks sending.
                mdbUpdateSendlocked = true;
                isMdbCmp = true;
                sendMdbUpdataStrInt =  null;
                sendMdbUpdateDataLen = 0;
                isMdbUpdateSendAngin = false;
                mdbAddr = 0;
                curUartDataSize = 0;
                isFirstPackage = true;
                isMdbUpdateSendOK = false;
            } catch (IOException e) {
                e.printStackTrace();
                Intent mIntent = new Intent(Resources.action_drive_to_system_updateFail);
                getApplicationContext().sendBroadcast(mIntent);
            }
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_getVersion)){
            LogUtil.i("SerialPortServiceQDB", "version：");
            // The reply arrives as command 01 and is broadcast by hander_xh.
            poll_sendData(new XHCommand().getVersion(0, 2));
            isGetMdbVersion = true;
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_getPriximitySensorStatus)){
            Intent mIntent = new Intent(Resources.action_drive_to_system_sendPriximitySensorStatus);
            // Reports the value cached from the last command 07 frame, or 0 if none has arrived
            // yet.
            mIntent.putExtra("priximitySensorStatus", priximitySensorStatus);
            getApplicationContext().sendBroadcast(mIntent);
            LogUtil.i("SerialPortServiceQDB", "service 红外==" + priximitySensorStatus);
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_openLed)){
            poll_sendData(new XHCommand().openLed(0, 2));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_closeLed)){
            poll_sendData(new XHCommand().closeLed(0, 2));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_setRelayPower)){
            int intpowerStatus =  intent.getIntExtra("intpowerStatus", 0);
            // The extra is passed as a single-element payload.
            int[] sendData = {intpowerStatus};
            poll_sendData(new XHCommand().operateDoor(0, 2, sendData));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_initNFC)){
            // Fixed payload, passed through unchanged.
            int[] sendData = {0x55, 0x08, 0xF0, 0x20, 0x00, 0x00, 0x00, 0x72};
            poll_sendData(new XHCommand().operateNfc(0, 2, sendData));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_enableNFC)){
            int[] sendData = {1};
            poll_sendData(new XHCommand().enableNfc(0, 2, sendData));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_getNfcId)){
            // The last element becomes the XOR of the first sendData[1] - 1 = 7 elements:
            // 1^0x08^0xA1^0x20^0^0x01^0 = 0x89.
            int[] sendData = {1, 0x08, 0xA1, 0x20, 0, 0x01, 0x00, 0x00};
            for (int i = 0; i < sendData[1] -1; i++){
                sendData[7] = sendData[7]^sendData[i];
            }
            poll_sendData(new XHCommand().operateNfc(0, 2, sendData));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_stopNFC)){
            int[] sendData = {0};
            poll_sendData(new XHCommand().enableNfc(0, 2, sendData));
        }else if (TextUtils.equals(intent.getAction(), Resources.action_system_to_drive_setCameraPower)){
            int powerStatus = intent.getIntExtra("powerStatus", 0);
            // Drives a GPIO line directly instead of sending anything over the serial port.
            gpioControl.setGpio1Status(powerStatus);
        }
    }

    /**
     * Uses available() as the file size and reads once, so a read that returns fewer bytes leaves
     * zeros in the tail. Any failure, including a missing file, is rethrown as an IOException,
     * which handler turns into an updateFail broadcast.
     */
    private String readFileSdcardFile(String fileName) throws IOException {
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(fileName);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            char[] buffer1 = new char[length+1];
            for (int i = 0; i<length; i++){
                buffer1[i] = (char) ((buffer[i])  & 0xff);
            }
            String s = new String(buffer1, 0, length);
            res = s;
            fin.close();
        } catch (Exception e) {
            throw new IOException(e);
        }
        return res;
    }

    /**
     * Writes nothing when the port is not open, and only logs write errors, so the caller cannot
     * tell whether a command was sent.
     */
    private void poll_sendData(byte[] serialdata) {   // POLL包发送函数
        try {
            if (qdbOutputStream != null) {
                qdbOutputStream.write( serialdata);
                qdbOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void timer_startpoll() {
        try {
            // A daemon timer, so it does not keep the process alive; onDestroy cancels it.
            Timer timer = new Timer(true);
            pollTimer = timer;
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        // Update timeout: it broadcasts the failure, stops the update and resets
                        // the counter.
                        if(updateTime > 1200){
                            Intent mIntent = new Intent(Resources.action_drive_to_system_updateFail);
                            getApplicationContext().sendBroadcast(mIntent);
                            isMdbUpdate = false;
                            updateTime = 0;
                        }
                        if (isMdbUpdate){
                            updateTime ++;
                            // Polls one start step per tick: first the jump command, then, on a
                            // later tick, the lock that ends the start phase.
                            if(!mdbUpdateStartlocked && mdbUpdateStartQueue.size() > 0){
                                String command = mdbUpdateStartQueue.poll();
                                if(command.equals("MDB_JumpOrder")){
                                    LogUtil.i("SerialPortServiceQDB", "QDB_JumpOrder");
                                    poll_sendData(new XHCommand().updateJump(0, 2));
                                }else if(command.equals("MDB_BootVersion")){
                                    mdbUpdateStartlocked = true;
                                }
                            }
                            // Before the boot reply, the else branch sends the boot request on
                            // every tick, even during the start phase.
                            if(isMdbUpdateSendOK){
                                if(!mdbUpdateSendlocked){
                                    if(mdbSoftwareQueue.size() > 0) {
                                        String command = mdbSoftwareQueue.poll();
                                        char[] strChar = command.toCharArray();
                                        // The chunk length plus 13 bytes gives the packet size.
                                        // For a 128-char chunk this is 141 bytes, and the length
                                        // byte at index 2 is 137: 0x43, 0xB0, length, 4 address
                                        // bytes, end flag, data, 4 checksum bytes, 0x55.
                                        sendMdbUpdateDataLen = command.length() + 9 + 4;
                                        char[] strCharSend = new char[sendMdbUpdateDataLen];
                                        strCharSend[0] = 0x43;
                                        strCharSend[1] = 0xB0;
                                        strCharSend[2] = (char) (command.length() + 9);
                                        strCharSend[3] = (char) mdbAddr;
                                        strCharSend[4] = (char) (mdbAddr >> 8);
                                        strCharSend[5] = (char) (mdbAddr >> 16);
                                        strCharSend[6] = (char) (mdbAddr >> 24);
                                        int isEnd = 0;
                                        int checkSum = 0;
                                        // The chunk was already polled, so an empty queue means
                                        // this is the last packet and the end flag becomes 1.
                                        if(mdbSoftwareQueue.size() == 0){
                                            isEnd = 1;
                                        }
                                        strCharSend[7] = (char)isEnd;
                                        for(int index = 0; index < command.length(); index++){
                                            strCharSend[index + 8] = strChar[index];
                                            // The checksum is the plain sum of the data bytes: at
                                            // most 128 × 255 = 32640, so only the low two of its
                                            // four bytes are ever nonzero.
                                            checkSum += (strChar[index] & 0xFF);
                                        }
                                        strCharSend[sendMdbUpdateDataLen - 5] = (char) checkSum;
                                        strCharSend[sendMdbUpdateDataLen - 4] = (char) (checkSum >> 8);
                                        strCharSend[sendMdbUpdateDataLen - 3] = (char) (checkSum >> 16);
                                        strCharSend[sendMdbUpdateDataLen - 2] = (char) (checkSum >> 24);
                                        strCharSend[sendMdbUpdateDataLen - 1] = (char) 0x55;
                                        // uartWrite takes ints, and the copy stays in a field for
                                        // resends.
                                        sendMdbUpdataStrInt = new int[sendMdbUpdateDataLen];
                                        for(int index = 0; index < sendMdbUpdateDataLen; index++){
                                            sendMdbUpdataStrInt[index] = strCharSend[index];
                                        }
                                        mdbAddr ++;
                                        // Locked before the write so that no second chunk goes out
                                        // before the 0xB3 reply.
                                        mdbUpdateSendlocked = true;
                                        isMdbUpdateSendAngin = false;
                                        // Update packets go through uartWrite on fd485 and not
                                        // through qdbOutputStream.
                                        qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendMdbUpdataStrInt, sendMdbUpdateDataLen);
                                        mdbSendCount = 0;
                                    }
                                }else if(isMdbUpdateSendAngin && sendMdbUpdateDataLen > 0){
                                    qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendMdbUpdataStrInt, sendMdbUpdateDataLen);
                                    mdbSendCount++;
                                    if(mdbSendCount > 3){
                                        isMdbUpdate = false;
                                        Intent mIntent = new Intent(Resources.action_drive_to_system_updateFail);
                                        getApplicationContext().sendBroadcast(mIntent);
                                    }
                                }
                            }else {
                                LogUtil.i("SerialPortServiceQDB", "QDB_BootVersion");
                                // Boot request with an empty payload, whose length byte is 0; the
                                // device answers with a 0xBF frame.
                                int[] sendBackData = new int[]{0x43, 0xBF, 0x00, 0x55};
                                qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendBackData, 4);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0, 200);
        } catch (Exception e) {
            LogUtil.i("SerialPortServiceQDB", "升级出错:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("SerialPortServiceQDB", "QDB服务开启");
        return null;
    }

    @Override
    public void onLowMemory() {
        LogUtil.i("SerialPortServiceQDB", "QDB服务由于内存不足即将关闭");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.i("SerialPortServiceQDB", "QDB服务:" + level);
        super.onTrimMemory(level);
    }

    @Override
    public void onDestroy() {
        LogUtil.i("SerialPortServiceQDB", "QDB服务销毁");
        // The timer is stopped before the port closes, so that no tick writes through a closed
        // port.
        if (pollTimer != null) pollTimer.cancel();
        qdb_closeSerial();
        super.onDestroy();
    }

    private int priximitySensorStatus = 0;
    /**
     * Polls every 10 ms. During an update it assembles whole frames from raw bytes; otherwise it
     * forwards each read as hex text. It stops when hasOpenFlag is cleared, the stream is nulled
     * or an IOException occurs.
     */
    public class QDBReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            LogUtil.i("SerialPortServiceQDB", "QDB收信线程开启");
            while(!isInterrupted() && hasOpenFlag) {
                int size;
                try {
                    Thread.sleep(10);
                    // qdb_closeSerial nulls the stream, which ends the thread here.
                    if (qdbInputStream == null) return;
                    size = qdbInputStream.available();
                    if (size > 0)
                    {
                        byte[] buffer = new byte[size];
                        size = qdbInputStream.read(buffer);
                        if(isMdbUpdate){
                            // The first read of a frame scans for the 0x43 start byte and takes
                            // the length two bytes later. If no 0x43 is found, the previous length
                            // is used.
                            if(size > 4 && isFirstPackage){
                                for(int i = 0; i < size - 2; i ++){
                                    if(buffer[i] == 0x43){
                                        useUartdataLen = ((int)buffer[i + 2]) & 0xFF;
                                        isFirstPackage = false;
                                        break;
                                    }
                                }
                            }
                            for(int i = 0; i < size; i ++){
                                // Bytes beyond the expected frame length plus 10 are dropped from
                                // the buffer but still counted in curUartDataSize.
                                if((i + curUartDataSize) < (useUartdataLen + 10)) {
                                    connectUartData[i + curUartDataSize] = (char) (buffer[i] & 0xFF);
                                }
                            }
                            curUartDataSize += size;
                            // A frame is complete at its length byte plus 4 bytes; for example,
                            // the echo of a 128-byte chunk has a length byte of 137 and is
                            // complete at 141 bytes.
                            if(curUartDataSize >= useUartdataLen + 4){
                                // One char per byte, so parseUpdateData compares the raw byte
                                // values.
                                String calldata = new String(connectUartData, 0, curUartDataSize);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = calldata;
                                // Handled on the thread that created qdbHandler, not on this
                                // reader thread.
                                qdbHandler.sendMessage(msg);
                                curUartDataSize = 0;
                                isFirstPackage = true;
                            }
                        }else {
                            // Outside an update, each read is forwarded as it arrives;
                            // parsedata_xh rebuilds frames that are split across reads.
                            StringBuffer data = new StringBuffer();
                            data.append(HexUtil.bytesToHexString(buffer).trim());
                            if (data.toString().length() > 0) {
                                String calldata = data.toString();
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = calldata;
                                qdbHandler.sendMessage(msg);
                            }
                        }
                    }
                } catch (IOException e) {
                    LogUtil.i("SerialPortServiceQDB", "qdb收信线程出错了:" + e.toString());
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void qdb_openSerial() {
        try {
            // Parity comes from the first character of the configured setting, and the baud rate
            // is parsed from text, so a non-numeric value throws and ends up in the catch below.
            char nEvent = Resources.qdb_serivalEvent.charAt(0);
            qdbSerialPort = new SerialPort(new File(Resources.qdb_serivalPort), Integer.parseInt(Resources.qdb_serivalBaud), nEvent);

            if (qdbSerialPort != null) {
                hasOpenFlag = true;
                LogUtil.i("SerialPortServiceQDB", "qdb打开: 打开串口串口:" + Resources.qdb_serivalPort + " 波特率:" + Resources.qdb_serivalBaud
                        + "奇偶校验：" + Resources.qdb_serivalEvent + "成功." );
                qdbOutputStream = qdbSerialPort.getOutputStream1();
                qdbInputStream = qdbSerialPort.getInputStream1();
                // The reader starts through the handler only after both streams are assigned.
                qdbHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("SerialPortServiceQDB", "qdb打开:" + e.getMessage() + " 打开串口串口:" + Resources.qdb_serivalPort
                    + " 波特率:" + Resources.qdb_serivalBaud + "奇偶校验：" + Resources.qdb_serivalEvent + "失败.\n" );
            // Releases a port that was created before a later step failed.
            if (qdbSerialPort != null) {
                qdbSerialPort.close(qdbSerialPort.fd485);
                qdbSerialPort = null;
            }
        }
    }

    /**
     * Clears the flag first so that the reader loop stops, then closes and nulls both streams,
     * interrupts the reader and closes the port. Each stream error is only logged, so the later
     * steps still run.
     */
    public void qdb_closeSerial() {
        hasOpenFlag = false;
        if (qdbSerialPort != null){
            // 先把输入输出流关闭，然后把中断线程，再关闭串口
            if (qdbInputStream != null) {
                try {
                    qdbInputStream.close();       //把输入输出流关闭
                } catch (IOException e) {
                    LogUtil.i("SerialPortServiceQDB", "关闭qdb通信qdbInputStream出错" + e.toString());
                }
                qdbInputStream = null;
            }
            if (qdbOutputStream != null) {
                try {
                    qdbOutputStream.close();
                } catch (IOException e) {
                    LogUtil.i("SerialPortServiceQDB", "关闭qdb通信qdbOutputStream出错" + e.toString());
                }
                qdbOutputStream = null;
            }
            if (qdbReadThread != null)
                qdbReadThread.interrupt();              // 中断串口消息接收线程
            if (qdbSerialPort != null)
                qdbSerialPort.close(qdbSerialPort.fd485);  // 关闭串口
            qdbSerialPort = null;
            LogUtil.i("SerialPortServiceQDB", "关闭MDB通信串口");
        }
    }

    /**
     * CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001, the Modbus form, using
     * only the low 8 bits of each char; the result is a 16-bit int.
     */
    public static int getCrc16(char[] arr_buff, int buflen) {
        int len = buflen;
        int crc = 0xFFFF;
        int i, j;
        for (i = 0; i < len; i++) {
            crc = (crc & 0xff00) | ((crc & 0x00ff) ^ (arr_buff[i] & 0x00ff));
            for (j = 0; j < 8; j++) {
                if ((crc & 0x01) > 0) {
                    crc = (crc >> 1) ^ 0xa001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return crc;
    }

    /**
     * Scans the assembled chars for frames that start with 'C' (0x43) and end with 'U' (0x55) at
     * the start index plus length byte plus 3. It then acts on the command byte: 0xBF starts
     * sending, 0xB3 acknowledges or rejects a packet, and 0xB1 echoes a packet back for
     * comparison.
     */
    public void parseUpdateData(String uartString){
        int len = uartString.length();
        int cmdLen = 1;
        char[] uartData = new char[len + 10];
        for(int i = 0; i < len; i ++){
            if((uartString.charAt(i) == 'C') && (i < len - 2)) {
                int dataLen = uartString.charAt(i + 2);
                // The frame must fit in the string and end with 'U'; otherwise the 'C' is not
                // treated as a frame start.
                if ((i + dataLen + 3 < len) && (uartString.charAt(i + dataLen + 3) == 'U') && (dataLen < len)) { //是升级包
                    cmdLen = uartString.charAt(i + 2) + 4;
                    for (int j = 0; j < cmdLen; j++) {
                        uartData[j] = uartString.charAt(i + j);
                    }
                    if((uartData[1] & 0xFF) == 0xBF){
                        LogUtil.i("SerialPortServiceQDB", "返回boot版本号");
                        LogUtil.i("SerialPortServiceQDB", "开始发送数据");
                        isMdbUpdateSendOK = true;
                        mdbUpdateSendlocked = false;
                    }else if((uartData[1] & 0xFF) == 0xB3){
                        // Status 0 unlocks the next chunk on the next tick; any other status keeps
                        // sending locked and makes the timer resend.
                        if(uartData[3] == 0x00){
                            mdbUpdateSendlocked = false;
                            isMdbUpdateSendAngin = false;
                        }else {
                            mdbUpdateSendlocked = true;
                            isMdbUpdateSendAngin = true;
                            LogUtil.i("SerialPortServiceQDB", "等待串口返回检验包false");
                            Intent mIntent = new Intent(Resources.update_info);
                            mIntent.putExtra("updateInfo", "等待串口返回检验包false");
                            getApplicationContext().sendBroadcast(mIntent);
                        }
                    }else if((uartData[1] & 0xFF) == 0xB1){
                        // Sized for the 128-char chunk length; unfilled slots stay 0 for a shorter
                        // final chunk.
                        char[] cmpData = new char[128];
                        // A new expected chunk is taken only after a successful comparison, so a
                        // mismatch makes the next echo compare against the same chunk again.
                        if(isMdbCmp && mdbUpdateRecvQueue.size() > 0){
                            mdbCmpData = mdbUpdateRecvQueue.poll();
                        }
                        if(mdbCmpData != null){
                            for(int j = 0; j < mdbCmpData.length(); j ++){
                                cmpData[j] = mdbCmpData.charAt(j);
                            }
                        }
                        // Reply frame 0x43, 0xB4, length 1, status, 0x55: status 0 means the echo
                        // matched and 1 means it did not.
                        int[] sendBackData = new int[]{0x43, 0xB4, 0x01, 0x00, 0x55};
                        boolean isEquals = true;
                        // cmdLen - 13 is the data length. For example, a length byte of 137 gives
                        // a cmdLen of 141, and 128 data bytes are compared starting at offset 8.
                        for(int j = 0; j < cmdLen - 9 - 4; j ++){
                            if(cmpData[j] != uartData[j + 8]){
                                isEquals = false;
                            }
                        }
                        if(isEquals) {
                            LogUtil.i("SerialPortServiceQDB", "对比成功");
                            qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendBackData, 5);
                            isMdbCmp = true;
                            // A match with no chunks left finishes the update: it sends the 0xB2
                            // frame with an empty payload, stops the update mode and broadcasts
                            // success.
                            if(mdbUpdateRecvQueue.size() == 0){
                                sendBackData[0] = 0x43;
                                sendBackData[1] = 0xB2;
                                sendBackData[2] = 0x00;
                                sendBackData[3] = 0x55;
                                qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendBackData, 4);
                                isMdbUpdate = false;
                                Intent mIntent = new Intent(Resources.action_drive_to_system_updateOk);
                                getApplicationContext().sendBroadcast(mIntent);
                                LogUtil.i("SerialPortServiceQDB", "升级成功");
                                LogUtil.i("SerialPortServiceQDB", String.valueOf(updateTime));
                            }
                        }else {
                            LogUtil.i("SerialPortServiceQDB", "对比失败");
                            sendBackData[3] = 0x01;
                            qdbSerialPort.uartWrite(qdbSerialPort.fd485, sendBackData, 5);
                            isMdbCmp = false;
                        }
                    }
                }
                // Skips past the frame. cmdLen keeps the length of the last valid frame, or 1
                // before any, so an unmatched 'C' may skip by that older length.
                i += (cmdLen - 1);
            }
        }
    }

    /**
     * Handles a chunk at once when its CRC checks out. Otherwise the chunk is added to waitdata,
     * and the joined data is handled as soon as its CRC checks out.
     */
    public void parsedata_xh(String calldata) {

        if (CRC16Util.isverify(calldata)) {
            hander_xh(calldata);
        } else {
            // A chunk that starts with the frame header begins a new frame and drops older data.
            waitdata = calldata.startsWith("424B") ? calldata : waitdata + calldata;
            if (CRC16Util.isverify(waitdata)) {
                hander_xh(waitdata);
            }
        }
    }

    /**
     * Partial frame text, reset whenever any frame is handled.
     */
    private String waitdata = "";

    /**
     * Reads fixed hex-text offsets: chars 0 to 3 are the "424B" header, chars 10 to 11 are the
     * command, and the payload starts at char 12. The command picks which broadcast goes out.
     */
    public void hander_xh(String calldata) {
        LogUtil.i("SerialPortServiceQDB", calldata);
        waitdata = "";
        String cmdHead0 = calldata.substring(0, 2);
        String cmdHead1 = calldata.substring(2, 4);
        String cmdComm = calldata.substring(10, 12);
        if (TextUtils.equals(cmdHead0, "42") && TextUtils.equals(cmdHead1, "4B")) {

            if (TextUtils.equals(cmdComm, "01")) {   //读版本号
                // 24 hex chars decode to 12 bytes of version text.
                String driverVersion = HexUtil.hexStr2Str(calldata.substring(12, 36));
                Intent mIntent = new Intent(Resources.action_drive_to_system_sendVersion);
                mIntent.putExtra("boxNum", 0);
                mIntent.putExtra("driverVersion", driverVersion);
                context.sendBroadcast(mIntent);

            } else if (TextUtils.equals(cmdComm, "03")) {    //读nfc  03
                LogUtil.i(SerialPortServiceQDB.class, "刷卡器返回包 ： " + calldata);
                String nfcRecvComm = calldata.substring(12, 14);
                if(TextUtils.equals(nfcRecvComm, "01") || TextUtils.equals(nfcRecvComm, "04")){
                    if(TextUtils.equals(calldata.substring(14,16), "0C")){  //判断是否MF卡
                        // Takes four card bytes and reverses their byte order, so "A1B2C3D4"
                        // becomes "D4C3B2A1" before it is converted.
                        String icCard = calldata.substring(26, 34);
                        char[] numbs = icCard.toCharArray();//把字符串转换为字符数组
                        String icCardNew = "";
                        icCardNew = icCardNew + numbs[6] + numbs[7] + numbs[4] + numbs[5] + numbs[2] + numbs[3] + numbs[0] + numbs[1];
                        String  nfcKey  = TbNfcUtils.hexToLongStringAddTenZero(icCardNew);
                        LogUtil.i(SerialPortServiceQDB.class, "nfcKey : " + nfcKey);
                        Intent mIntent = new Intent("cn.dormenix.device.NFC");
                        mIntent.putExtra("Nfc", nfcKey);
                        context.sendBroadcast(mIntent);
                    }else {
                        LogUtil.i(SerialPortServiceQDB.class, "无效IC卡");
                        Intent mIntent = new Intent(Resources.action_drive_to_system_sendNfcId);
                        mIntent.putExtra("status", "01");
                        mIntent.putExtra("NfcType", "00");
                        mIntent.putExtra("NfcId", "00");
                        context.sendBroadcast(mIntent);
                    }
                }
            } else if (TextUtils.equals(cmdComm, "07")) {    //读 红外  07 01
                String status = calldata.substring(12,14);
                // Reset first, so any status other than "01" is cached as 0.
                priximitySensorStatus = 0;
                if(TextUtils.equals(status, "01")){
                    priximitySensorStatus = 1;
                }

                Log.i(SerialPortServiceQDB.class.getSimpleName(), "service2 红外==" + priximitySensorStatus);
                Intent intent = new Intent("InfraredService");
                intent.putExtra("Infrared", priximitySensorStatus);
                sendBroadcast(intent);

            }
        }
    }

    /**
     * Null if its construction in onCreate failed.
     */
    private GpioControl gpioControl;
    //串口消息处理程序
    public Handler qdbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:   //1: qdb开启后开启收信线程
                    qdbReadThread = new QDBReadThread();
                    qdbReadThread.start();
                    break;
                case 2:   //2: 收到qdb通信串口发送来的消息
                    String mdbCalldata = (String) msg.obj;
                    // The parser is chosen from isMdbUpdate when the message is handled, not when
                    // the data was read.
                    if(isMdbUpdate) {
                        parseUpdateData(mdbCalldata);
                    }else {
                        parsedata_xh(mdbCalldata);
                    }
                    break;

            }
        }
    };
}
