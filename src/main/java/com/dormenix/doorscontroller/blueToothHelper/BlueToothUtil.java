/*
 * Runs the device side of a Bluetooth link: a BLE peripheral that advertises, hosts one GATT
 * service and exchanges framed JSON commands with a connected client, plus an RFCOMM listener that
 * can be started separately. initBlueTooth must run first, because it stores the Context and
 * BluetoothManager and names the adapter. Once advertising starts, the advertise callback builds
 * the GATT server. Client writes arrive in gattServerCallback, which collects chunks between a
 * start frame of eight -1 bytes and an end frame of eight zeros in currentJobBuffer. dealTask then
 * decodes the UTF-16LE JSON and dispatches on its method field. Replies go out through sendMsg as
 * notifications on the read characteristic, queued on a single-thread executor.
 */
package com.dormenix.doorscontroller.blueToothHelper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.httpServer.HttpAndServer;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlueToothUtil {


    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * the same GATT server, buffers and flags.
     */
    private static final BlueToothUtil instance = new BlueToothUtil();
    /**
     * Null on hardware without Bluetooth; initBlueTooth checks this before touching the adapter.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set only after the reflective discoverability calls succeed, so a failed attempt is retried
     * on the next periodic initBlueTooth pass.
     */
    private boolean bluetoothDiscoverStatus = false;
    /**
     * True between the start frame and the end frame of an incoming command; the write callback
     * uses it to choose between appending a chunk and looking for a start frame.
     */
    private boolean jobRunning = false;
    private boolean sendDataDoing = false;
    private Context ctx;
    private String TAG = "bluetooth";
    private LinkedList<BluetoothSocket> mSocketList;
    private BluetoothServerSocket mServerSocket;
    private ExecutorService mExecutorService;
    /**
     * Bytes of the command being received; each start frame resets it to an empty array, and
     * dealTask sets it to null once the command is handled.
     */
    private byte[] currentJobBuffer;

    // 经典蓝牙RFCOMM服务的UUID
    private UUID BlueUUid = UUID.fromString("bcd627a5-09d6-4b93-beb4-133c3158b556");

    // 主服务
    private UUID BLEuuid = UUID.fromString("fa77e1e1-0c04-5a84-7257-0b3ce927e493");

    // 读特征UUID
    private UUID BLEuuid_read = UUID.fromString("fa77e1e2-0c04-5a84-7257-0b3ce927e493");

    //写特征UUID
    private UUID BLEuuid_write = UUID.fromString("fa77e1e3-0c04-5a84-7257-0b3ce927e493");

    // 描述UUID
    private UUID BLEuuid_descriptor = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");


    private BluetoothManager bluetoothManager;

    private BluetoothGattServer bluetoothGattServer;

    /**
     * Single slot holding the device from the latest connect event; any disconnect event clears
     * it, so with several clients it reflects whichever changed state last.
     */
    private BluetoothDevice currentConnectDevice;

    /**
     * One worker thread, so reply transmissions from sendMsg run one after another and their
     * frames never interleave.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Notify characteristic that carries every reply; assigned in addService and used by
     * onResponseToClient.
     */
    private BluetoothGattCharacteristic characteristicRead;

    private BluetoothGattCharacteristic characteristicWrite;


    // 广播回调
    private AdvertiseCallback advertiseCalback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            // The GATT service is registered only after advertising starts successfully; no
            // failure callback is overridden, so if advertising fails the server is never opened.
            Log.d(TAG, "服务开启成功:" + settingsInEffect.toString());
            // 广播启动成功后添加GATT服务
            addService();
        }
    };


    private BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
        // 连接状态变化回调
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            super.onConnectionStateChange(device, status, newState);
            String state = "";
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                state = "连接成功";
                // Remembered so later pushes (sendHttpServerData, and the getSN and
                // getLocalAttendanceLog replies) know which device to notify.
                currentConnectDevice = device;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                state = "连接断开";
                currentConnectDevice = null;
            }
            Log.d(TAG, "onConnectionStateChange device=" + device.toString() + " status=" + status + " newState=" + state);
        }

        // 客户端写回调
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device,
                                                 int requestId,
                                                 BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite,
                                                 boolean responseNeeded,
                                                 int offset,
                                                 byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            String data = null;
            try {
                // Decoded only for the log line; the framing below works on the raw bytes.
                data = new String(value, "utf-16le");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            Log.d(TAG, "收到了客户端发来的数据:" + data);
            Log.d(TAG, "value:" + value.length);
            // Every write is acknowledged with success before the framing logic runs, whatever
            // responseNeeded says.
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset, characteristic.getValue());

            if (jobRunning) {
                // 收到8字节全0的结束标识时，处理已接收的数据
                if (value.length == 8) {
                    // Any nonzero byte clears isEnd; for example, an 8-byte chunk of seven zeros
                    // and one 1 is treated as ordinary payload and appended.
                    boolean isEnd = true;
                    for (int i = 0; i < value.length; i++) {
                        if (value[i] != 0)
                            isEnd = false;
                    }
                    if (isEnd) {
                        jobRunning = false;
                        // jobRunning is cleared before dispatch, so the next start frame begins a
                        // new command even if dealTask fails.
                        dealTask(device, requestId, characteristic);
                        return;
                    }
                }
                // Each chunk copies the whole buffer into a new array; chunks of 20, 20 and 6
                // bytes grow it to 20, 40, then 46 bytes.
                byte[] result = addTwoArray(currentJobBuffer, value);
                currentJobBuffer = result;
            } else {
                // 收到8字节全-1的开始标识时，开始接收数据
                if (value.length == 8) {
                    boolean isFirst = true;
                    for (int i = 0; i < value.length; i++) {
                        if (value[i] != -1)
                            isFirst = false;
                    }
                    // Chunks that arrive while idle and are not a start frame are dropped without
                    // error.
                    if (isFirst) {
                        jobRunning = true;
                        currentJobBuffer = new byte[]{};
                    }
                }
            }
        }


        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            Log.d(TAG, "11111");
            // Answers with the descriptor's current stored value at the requested offset.
            bluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());

        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            Log.d(TAG, "2222" + value.toString());
            Log.e(TAG
                    , String.format("2.onDescriptorWriteRequest：device name = %s, address = %s", device.getName(), device.getAddress()));
            Log.e(TAG
                    , String.format("2.onDescriptorWriteRequest：requestId = %s, preparedWrite = %s, responseNeeded = %s, offset = %s, value = %s,"
                            , requestId, preparedWrite, responseNeeded, offset, value.toString()));
            // Status 0 is GATT_SUCCESS. The written bytes are echoed back but not stored on the
            // descriptor, and notifications are sent whatever the client writes here.
            bluetoothGattServer.sendResponse(device, requestId, 0, offset, value);
        }
    };


    private BlueToothUtil() {

    }

    public static BlueToothUtil getInstance() {
        return instance;
    }


    /**
     * Must be called before any client traffic, because it supplies ctx and bluetoothManager,
     * which addService and the command handlers depend on.
     */
    public void initBlueTooth(Context context) {
        // 检查是否支持BLE
        checkSupportBLE(context);

        // Only the first Context is kept; later calls reuse it for the GATT server and activity
        // launches.
        if (ctx == null) {
            ctx = context;
        }

        // 判断蓝牙是否存在
        if (bluetoothAdapter == null) {
            Log.d(TAG, "蓝牙不存在");
            return;
        }

        // 获取ble
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }


        // 判断是否支持蓝牙ble
        if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.d(TAG, "蓝牙ble存在");
            // If the adapter is off, enable() is requested and service setup waits for a later
            // pass of the 30-second check.
            if (bluetoothAdapter.isEnabled()) {
                // 开启状态下，将无服务状态就开开启服务端
                Log.d(TAG, "蓝牙已打开,name:" + getBtName());
                if (!bluetoothDiscoverStatus) {
                    setDiscoverableTimeout();
                }
                // mServerSocket is assigned only by createBlueToothService, so while the RFCOMM
                // listener is not running every pass calls createBLEService again.
                if (mServerSocket == null) {
                    // 开启监听服务
                    createBLEService();
                }
            } else {
                Log.d(TAG, "蓝牙没有打开");
                bluetoothAdapter.enable();
            }
            // 定时去检查蓝牙是否处于正常处于打开状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each run schedules the next, so one call starts a check that repeats every
                    // 30 seconds, and each extra outside call adds another chain. new Handler()
                    // binds to the calling thread's looper, so the first call must come from a
                    // thread that has one.
                    initBlueTooth(context);
                }
            }, 30000);
        } else {
            Log.d(TAG, "蓝牙ble不存在");
            // Without BLE the method returns before renaming and before scheduling, so no retry
            // happens.
            return;
        }
        // 设置蓝牙因名称
        String bluetoothName = DeviceUtil.getInstance().getDeviceMode() + "-" + Constants.CLIENT_ID.substring(Constants.CLIENT_ID.length() - 4);
        // The name is the getDeviceMode value, a dash and the last four characters of CLIENT_ID,
        // e.g. mode X with an id ending 9A3F gives X-9A3F. CLIENT_ID needs at least four
        // characters or substring throws.
        Log.d("蓝牙名称", bluetoothName);

        // Advertising includes the device name, so this is the name clients see when scanning.
        bluetoothAdapter.setName(bluetoothName);
    }

    public String getBtName() {
        String bn = bluetoothAdapter.getName();
        Log.d(TAG, "name:" + bn);
        return bn;
    }

    public boolean setName(String name) {
        return true;
    }

    // 设置蓝牙可见性
    public void setDiscoverableTimeout() {
        try {
            Log.d(TAG, "打开蓝牙可见性");
            // Both adapter methods are looked up by reflection and called with a timeout of 0,
            // with the scan mode set to connectable and discoverable; any lookup or invocation
            // failure is only logged.
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(bluetoothAdapter, 0);
            setScanMode.invoke(bluetoothAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 0);
            bluetoothDiscoverStatus = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "setDiscoverableTimeout failure:" + e.getMessage());
        }
    }


    // 创建蓝牙服务
    public void createBlueToothService() {
        try {
            // Each call replaces the socket list and thread pool and opens a new listening socket.
            mSocketList = new LinkedList<BluetoothSocket>();
            mExecutorService = Executors.newCachedThreadPool();
            // 创建服务端
            mServerSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord("bluetoothTool", BlueUUid);
            Log.d(TAG, "蓝牙服务端启动成功");
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        BluetoothSocket socket = null;
                        try {
                            Log.d(TAG, "我开始阻塞");
                            // BluetoothSocket 会阻塞
                            socket = mServerSocket.accept();
                            Log.d(TAG, "我结束阻塞");
                            mSocketList.add(socket);
                            mExecutorService.execute(new SocketThread(socket));
                        } catch (IOException e) {
                            // An accept failure, such as the server socket being closed, is
                            // rethrown and ends this accept thread.
                            throw new RuntimeException(e);
                        }
                    }
                }

            }.start();
        } catch (IOException e) {
            Log.d(TAG, "蓝牙服务端启动异常");
            throw new RuntimeException(e);
        }
    }

    public void createBLEService() {
        // getBluetoothLeAdvertiser returns null when the adapter is off or cannot advertise, which
        // ends setup here.
        BluetoothLeAdvertiser bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

        if (bluetoothLeAdvertiser == null) {
            LogUtil.d(TAG, "当前设备不支持ble广播能力");
            return;
        }

        // 设置广播
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                // 设置可连接
                .setConnectable(true)
                // 不限制广播时长
                .setTimeout(0)
                // 设置尽可能使用高的信号强度
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                // 设置尽快开启广播
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .build();
        AdvertiseData advertiseData = new AdvertiseData.Builder()
                // 是否广播设备名称
                .setIncludeDeviceName(true)
                // 是否广播设备信号强度
                .setIncludeTxPowerLevel(true)
                .build();
        // The result arrives in advertiseCalback, and only its success path goes on to addService.
        bluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertiseCalback);
    }

    /**
     * Relies on bluetoothManager and ctx having been set by initBlueTooth.
     */
    private void addService() {

        //绑定服务端主服务
        BluetoothGattService gattService = new BluetoothGattService(BLEuuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        //给主服务添加读特征
        characteristicRead = new BluetoothGattCharacteristic(BLEuuid_read,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);

        //给主服务添加写特征
        characteristicWrite = new BluetoothGattCharacteristic(BLEuuid_write,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);

        // 为读写特征添加描述
        BluetoothGattDescriptor clientConfigurationDescriptor = new BluetoothGattDescriptor(BLEuuid_descriptor, BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);

        characteristicRead.addDescriptor(clientConfigurationDescriptor);

        // Each characteristic gets its own instance of the standard 0x2902 client configuration
        // descriptor rather than sharing the one above.
        characteristicWrite.addDescriptor(new BluetoothGattDescriptor(BLEuuid_descriptor, BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));

        gattService.addCharacteristic(characteristicRead);
        gattService.addCharacteristic(characteristicWrite);

        // A previous GATT server is closed before a new one opens, so repeated successful
        // advertising starts do not leave several servers holding the same service.
        if (bluetoothGattServer != null) {
            bluetoothGattServer.close();
        }
        bluetoothGattServer = bluetoothManager.openGattServer(ctx, gattServerCallback);
        bluetoothGattServer.addService(gattService);
    }


    private void searchBtDevice() {
        //判断是否在搜索,如果在搜索，就直接返回
        if (bluetoothAdapter.isDiscovering()) {
            return;
        }
        //开始搜索
        bluetoothAdapter.startDiscovery();
    }


    public void getBlueToothAddress() {
        String macAddr = bluetoothAdapter.getAddress();
        Log.d("bluetooth", macAddr);
    }


    public void checkSupportBLE(Context context) {
        // 检测是否支持
        Boolean isSupportBle = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }


    public void closeBlueTooth() {
        bluetoothAdapter.disable();
    }


    /**
     * The value is set first because notifyCharacteristicChanged sends the characteristic's
     * current value. false requests a notification rather than an indication, and requestId is
     * only logged.
     */
    private void onResponseToClient(byte[] requestBytes, BluetoothDevice device, int requestId) {

        Log.e(TAG, String.format("4.onResponseToClient：device name = %s, address = %s", device.getName(), device.getAddress()));
        Log.e(TAG, String.format("4.onResponseToClient：requestId = %s", requestId));
        Log.e(TAG, "4.收到：");
        characteristicRead.setValue(requestBytes);
        bluetoothGattServer.notifyCharacteristicChanged(device, characteristicRead, false);
    }

    /**
     * Splits buffer into 20-byte notifications framed by start and end markers, with a 200 ms
     * pause after each frame except the last; type selects the end marker.
     */
    private void sendMsg(byte[] buffer, BluetoothDevice device, int requestId, String type) {
        // One-element arrays let the anonymous Runnable update these counters, because captured
        // locals must be effectively final.
        final int[] len = {buffer.length};
        final int[] offset = {20};
        final int[] pos = {0};
        final int[] delayTime = {200};
        // The same eight -1 bytes the client uses to start a command, so both directions share the
        // framing.
        byte[] firstBuffer = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};

        // "file" replies end with eight -2 bytes and all others with eight zeros, letting the
        // client tell a log file from a JSON reply.
        byte[] endBufferForFile = new byte[]{-2, -2, -2, -2, -2, -2, -2, -2};
        byte[] endBuffer = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        Runnable sendTask = new Runnable() {

            @Override
            public void run() {
                // 先发送消息头
                onResponseToClient(firstBuffer, device, requestId);
                // 沉睡200毫秒
                try {
                    Thread.sleep(delayTime[0]);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // 分批发送数据
                while (len[0] > 0) {
                    try {
                        // 计算需要截取的字节
                        int endPos;
                        // For a 45-byte buffer it copies bytes 0–19, 20–39, then 40–44, while len
                        // goes 45, 25, 5, -15 and ends the loop. An empty buffer sends only the
                        // start and end markers.
                        if (len[0] > offset[0]) {
                            endPos = pos[0] + offset[0];
                        } else {
                            endPos = pos[0] + len[0];
                        }
                        byte[] tmpBuffer = new byte[endPos - pos[0]];
                        System.arraycopy(buffer, pos[0], tmpBuffer, 0, endPos - pos[0]);
                        // pos and len always move by a full 20, so the last short chunk drives len
                        // to zero or below.
                        pos[0] = pos[0] + offset[0];
                        len[0] = len[0] - offset[0];
                        // 发送接下来的数据
                        onResponseToClient(tmpBuffer, device, requestId);
                        // 沉睡200毫秒
                        Thread.sleep(delayTime[0]);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // 发送结束标识

                if (type.equals("file")) {
                    onResponseToClient(endBufferForFile, device, requestId);
                } else {
                    onResponseToClient(endBuffer, device, requestId);
                }

            }
        };
        // Queued behind any earlier reply; the caller returns immediately.
        sendExecutor.execute(sendTask);
    }

    private void createWriteTask() {

    }


    /**
     * Runs inside the write callback once the end frame arrives, with the whole command in
     * currentJobBuffer.
     */
    private void dealTask(BluetoothDevice device, int requestId, BluetoothGattCharacteristic
            characteristic) {
        String r = null;
        try {
            r = new String(currentJobBuffer, "utf-16le");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        Log.d(TAG, "数据总：" + r);
        try {
            // Parse errors, or a missing method key that makes equals throw, fall into the catch
            // below and are only logged; no reply is sent then.
            JSONObject jsonObject = JSON.parseObject(r);
            if(jsonObject.getString("method").equals("openSetting")){
                BtService.getInstance().openSettingActivity(ctx);
            } else if(jsonObject.getString("method").equals("closePad")){
                BtService.getInstance().backWindow(ctx);
            } else if(jsonObject.getString("method").equals("checkPassword")){
                boolean b = BtService.getInstance().checkPassword(jsonObject);
                String jsonStr = null;
                if(b){
                     // The reply is a checkPassword object whose result is 1 when the check passes
                     // and 0 otherwise.
                     jsonStr = "{\"method\":\"checkPassword\",\"result\":1}";
                } else {
                     jsonStr = "{\"method\":\"checkPassword\",\"result\":0}";
                }
                JSONObject resp =  JSON.parseObject(jsonStr);
                byte[] bf = JSONObject.toJSONBytes(resp);
                sendMsg(bf, device, requestId, "json");
            } else if(jsonObject.getString("method").equals("getLog")){
                // The log bytes are sent raw as a "file" transfer.
                byte[] logBuffer = BtService.getInstance().getSystemLog();
                Log.d(TAG, "len:" + logBuffer.length);
                sendMsg(logBuffer, device, requestId, "file");
            } else if( jsonObject.getString("method").equals("openHttpServer")){
                HttpAndServer.getInstance().startServer();
            } else if( jsonObject.getString("method").equals("closeHttpServer")){
                HttpAndServer.getInstance().stopServer();
            } else if(jsonObject.getString("method").equals("getHttpServer")){
                String server = HttpAndServer.getInstance().getServerIpPort();
                // Reply shape: {"method":"getHttpServer","result":{"value":<address>}}, the same
                // one sendHttpServerData builds.
                JSONObject j = new JSONObject();
                JSONObject params = new JSONObject();
                params.put("value", server.toString());
                j.put("method","getHttpServer");
                j.put("result",params);
                byte[] bf = JSONObject.toJSONBytes(j);
                sendMsg(bf, device, requestId, "json");
            } else if(jsonObject.getString("method").equals("openTeacherList")){
                BtService.getInstance().openTeacherListActivity(ctx);
            } else if(jsonObject.getString("method").equals("openStudentList")){
                BtService.getInstance().openStudentListActivity(ctx);
            }else if(jsonObject.getString("method").equals("openParentList")){
                BtService.getInstance().openParentListActivity(ctx);
            }else if(jsonObject.getString("method").equals("openBlackList")){
                BtService.getInstance().openBlackListActivity(ctx);
            } else if(jsonObject.getString("method").equals("syncData")){
                BtService.getInstance().syncDataActivity(ctx);
            } else if(jsonObject.getString("method").equals("openNetSetting")){
                BtService.getInstance().openNetSetting(ctx);
            } else if(jsonObject.getString("method").equals("openSysSetting")){
                BtService.getInstance().openSysSetting(ctx);
            } else if(jsonObject.getString("method").equals("openSysLog")){
                BtService.getInstance().openSysLog(ctx);
            } else if(jsonObject.getString("method").equals("openHistory")){
                BtService.getInstance().openHistory(ctx);
            } else if(jsonObject.getString("method").equals("openPasswordManager")){
                BtService.getInstance().openPasswordManager(ctx);
            } else if(jsonObject.getString("method").equals("restartPad")){
                BtService.getInstance().restartPad(ctx);

            } else if(jsonObject.getString("method").equals("openAbout")){
                BtService.getInstance().openAbout(ctx);
            }else if(jsonObject.getString("method").equals("getLocalAttendanceLog")){
                 BtService.getInstance().getLocalAttendanceLog(ctx);
                 // The reply is an empty JSON object; like the getSN reply it goes to
                 // currentConnectDevice rather than to the device that wrote the command.
                 JSONObject data = new JSONObject();
                byte[] bf = JSONObject.toJSONBytes(data);
                sendMsg(bf, currentConnectDevice, requestId, "json");
            }   else if(jsonObject.getString("method").equals("getSN")){
                BtService.getInstance().getLocalAttendanceLog(ctx);
                JSONObject data = new JSONObject();
                data.put("method", "getSN");
                // The getSN reply carries CLIENT_ID under the SN key.
                data.put("SN",Constants.CLIENT_ID);
                byte[] bf = JSONObject.toJSONBytes(data);
                sendMsg(bf, currentConnectDevice, requestId, "json");
            } else if(jsonObject.getString("method").equals("openRecognize")){
                BtService.getInstance().openRecognize(ctx);
            }
        } catch (Exception e){
            Log.e(TAG, "dealTask failure:" + e.getMessage());
        }
        // Cleared after every command, whether handled or not; the next start frame allocates a
        // fresh buffer.
        currentJobBuffer = null;
    }

    /**
     * Lets other code push the HTTP server address without a request; nothing is sent when no
     * device is connected.
     */
    public void sendHttpServerData(String server){
        JSONObject j = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("value", server.toString());
        j.put("method","getHttpServer");
        j.put("result",params);
        byte[] bf = JSONObject.toJSONBytes(j);
        // Read once into a local so the null check and the send use the same device even if a
        // disconnect callback clears the field in between.
        BluetoothDevice currentConnectDevice = this.currentConnectDevice;
        if(currentConnectDevice != null) {
            // requestId 1 is used only for logging in onResponseToClient.
            sendMsg(bf, currentConnectDevice, 1, "json");
        }
    }

    /**
     * Returns a new array holding btX followed by btY, e.g. {1,2} and {3} give {1,2,3}; neither
     * input is changed, and both must be non-null.
     */
    public static byte[] addTwoArray(byte[] btX, byte[] btY) {
        byte[] btZ = new byte[btX.length + btY.length];
        System.arraycopy(btX, 0, btZ, 0, btX.length);
        System.arraycopy(btY, 0, btZ, btX.length, btY.length);
        return btZ;
    }
}
