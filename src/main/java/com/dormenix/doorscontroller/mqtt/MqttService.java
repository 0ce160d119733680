/*
 * Receives the MQTT client's callbacks for one device and turns them into local state changes,
 * toasts and EventBus events. The connection callbacks keep Constants.isOnline and the stored
 * "is_online" setting in step. onLine fires a series of start-up requests through UploadDataUtils.
 * handleMessage parses each JSON envelope, hands upgrade codes to ApkUpdateManager and dispatches
 * the rest by the body's "type" string to per-topic handlers that save settings through SpUtils,
 * start presenter downloads or post events. The "needSyncIng" setting links the two paths: a
 * deferred person sync sets it, and the next onLine requests the sync again.
 */
package com.dormenix.doorscontroller.mqtt;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.velvotec.FaceSdk;
import com.dormenix.doorscontroller.MyApplication;
import com.dormenix.doorscontroller.blueToothHelper.BtService;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.edus.base.entity.ConnectState;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.entity.DownLoadResponse;
import com.dormenix.doorscontroller.entity.FacelogEvent;
import com.dormenix.doorscontroller.entity.PadConfigChange;
import com.dormenix.doorscontroller.entity.SyncInfoEvent;
import com.dormenix.doorscontroller.entity.SyncResponsePost;
import com.dormenix.doorscontroller.mqtt.request.SyncInfoRequest;
import com.dormenix.doorscontroller.mqtt.response.AdvertPlanList;
import com.dormenix.doorscontroller.mqtt.response.BaseMqttResponse;
import com.dormenix.doorscontroller.mqtt.response.PadConfig;
import com.dormenix.doorscontroller.mqtt.response.SchoolConfig;
import com.dormenix.doorscontroller.mqtt.response.SubstituteData;
import com.dormenix.doorscontroller.mqtt.response.SyncData;
import com.dormenix.doorscontroller.mqtt.response.WhetherInfo;
import com.dormenix.doorscontroller.ui.activity.presenter.AdvertisementPresenter;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncClassTypePresenter;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncSubstitutePresenter;
import com.dormenix.doorscontroller.utils.AlarmUtils;
import com.dormenix.doorscontroller.utils.PadValidUtils;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.doorscontroller.utils.TxTManager;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.PackageUtils;
import com.dormenix.edus.base.utils.SpBaseUtils;
import com.dormenix.edus.base.utils.ToastUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.edus.device.util.SystemUtils;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.edus.mqtt.inter.IMqttCallBack;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.dnsmanager.Mydns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements both the MQTT callback interface and the server-address observer, so one instance
 * reacts to broker traffic and also reconnects when the configured address changes.
 */
public class MqttService implements IMqttCallBack, SpBaseUtils.ServerAddressObserver {

    /**
     * Kept for calls that need a Context: the upgrade manager, the advert presenter, reconnects,
     * APK downloads and the activity-launching wrapper in the transparent-command case.
     */
    private Context context;

    public MqttService(Context context) {
        this.context = context;
        // Registering here is what makes a later server address change reach
        // mqttServerAddressChange; nothing in the constructor connects to the broker.
        SpUtils.addServerAddressObserver(this);
    }

    /**
     * Nothing is done on connect; the online flags are set only in onLine.
     */
    @Override
    public void connectSuccess(IMqttToken iMqttToken) {

    }

    @Override
    public void connectFail(IMqttToken iMqttToken, Throwable throwable, String serverUrl) {
        // Cleared before the diagnosis starts, so other code sees the device as offline even while
        // the probes below are still running.
        Constants.isOnline = false;

        Log.d("mqtt dddddddddd", serverUrl);
        // Message codes for the three possible diagnoses; the handler below maps each code to one
        // toast.
        final int url_error = 0;
        final int port_error = 1;
        final int connect_error = 2;
        // The Handler binds to the looper of the thread that calls connectFail, so the worker
        // thread below hands its result back to that thread for the toast.
        Handler toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case url_error:
                        ToastUtils.showLongToast("服务器域名不可访问");
                        break;
                    case port_error:
                        ToastUtils.showLongToast("服务器端口不可访问");
                        break;
                    case connect_error:
                        ToastUtils.showLongToast("服务器连接失败");
                        break;
                }
            }
        };

        // Both probes block, for up to 1.5 s on the socket and 5 s on the ping, so they run on a
        // new thread started for each failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // IP+PORT
                String[] ipport = extractIpAndPort(serverUrl);

                // The host counts as usable if the port accepts a TCP connection or the host
                // answers isReachable. Example: an open port gives true at once. A closed port on
                // a host that answers also gives true, and the second check below then reports a
                // port error. If both fail, the domain error is shown.
                boolean isIpUse = isDomainPortReachable(ipport[0], Integer.parseInt(ipport[1])) || isIpReachable(ipport[0]);
                Log.d("mqtt", "ip结果:" + isIpUse);
                // A single Message is filled in and sent exactly once on whichever branch applies.
                Message msg = new Message();

                Log.d("mqtt", ipport[0]);
                Log.d("mqtt 开始校验ipport:", ipport[0] + "--" + ipport[1]);
                if (!isIpUse) {  // 主机名域名不可用
                    msg.what = url_error;
                    toastHandler.sendMessage(msg);
                } else {
                    // Repeats the port probe to tell a closed port apart from a host that accepts
                    // connections but still failed MQTT; a reachable port leads to the generic
                    // connection-failed toast.
                    boolean isPortUse = isDomainPortReachable(ipport[0], Integer.parseInt(ipport[1]));
                    if (!isPortUse) {  // 端口不可用
                        msg.what = port_error;
                    } else {
                        msg.what = connect_error;
                    }
                    toastHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * Resolves the name first; a lookup failure is an IOException and yields false. It then uses
     * InetAddress.isReachable, which tries ICMP echo or a TCP echo-port connection and blocks for
     * up to the timeout, so it must be called off the main thread.
     */
    public boolean isIpReachable(String ipAddr) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddr);
            return inetAddress.isReachable(5000);  // 5000 = 连接超时时间，单位毫秒
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only if a TCP connection to domainName:port completes within the timeout.
     * Resolution failures, refused connections and timeouts all return false. The socket is closed
     * right after connecting, so nothing is sent.
     */
    public boolean isDomainPortReachable(String domainName, int port) {
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(domainName, port), 1500);  // 超时时间1.5秒
            socket.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Only a toast is shown here; the online flags are set in onLine.
     */
    @Override
    public void subscribeSuccess(IMqttToken iMqttToken) {
        ToastUtils.showLongToast("设备已上线");
    }

    @Override
    public void subscribeFail(IMqttToken iMqttToken, Throwable throwable) {

    }

    /**
     * Only the in-memory flag is cleared. Unlike deviceNotRegistered, this leaves the stored
     * "is_online" value as it was and posts no ConnectState event.
     */
    @Override
    public void connectionLost(Throwable throwable) {
        Constants.isOnline = false;
        ToastUtils.showLongToast("设备断开连接");
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }


    /**
     * Marks the device offline in memory, in stored settings and for ConnectState subscribers on
     * EventBus, the same three places that onLine sets to true.
     */
    @Override
    public void deviceNotRegistered() {
        // 消息通知到页面上
        ToastUtils.showLongToast("设备未注册");
        SpUtils.saveKey("is_online", false);
        Constants.isOnline = false;

        ConnectState state = new ConnectState(false);
        EventBus.getDefault().post(state);
    }

    /**
     * 连接服务器成功
     */
    @Override
    public void onLine() {
        // Online state is published before the start-up requests, so subscribers and later message
        // handling already see the device as online.
        Constants.isOnline = true;
        SpUtils.saveKey("is_online", true);

        ConnectState state = new ConnectState(true);
        EventBus.getDefault().post(state);

        try {
            // needSync and needSyncIng are read as ints. handleMessage sets needSyncIng to 1 when
            // a person sync had to be deferred, so reconnecting retries it. If getKey returns null
            // or a non-Integer, the cast throws and every request below is skipped; the catch only
            // logs it.
            int isOwnSchool = (int) SpUtils.getKey("needSync");
            int isOwnSchool2 = (int) SpUtils.getKey("needSyncIng");
            if (isOwnSchool == 1 || isOwnSchool2 == 1) {
                // 需要同步数据 = 主动请求数据同步
                UploadDataUtils.getInstance().requestSyncData();
            }

            // 2.重新上传系统参数
            UploadDataUtils.getInstance().uploadAttrubutes();
            // 3.查询学校配置
            UploadDataUtils.getInstance().querySchoolConfig();
            // 4.查询天气信息
            UploadDataUtils.getInstance().queryWhether();
            // 5.查询广告配置
            UploadDataUtils.getInstance().queryAd();
            // 6.查询OTA信息
            UploadDataUtils.getInstance().uploadSearchOTAmessage();

        } catch (Exception e) {
            e.printStackTrace();
            String content = e.toString();
            LogUtil.i(MqttService.class, "[Mqtt]: IOT连接设备初始化失败：\n exception:" + content);
        }

    }

    /**
     * Expects a JSON envelope with a "head" object (code, id, version) and a "body" object with
     * "type" and "data", where data is itself a JSON string parsed per type. Any failure,
     * including a missing head or body, ends in the catch at the bottom and is only logged.
     */
    @Override
    public void handleMessage(String message) {

            try {
                JSONObject jsonObject = new JSONObject(message);
                Log.d("收到message", message);
                JSONObject head = jsonObject.optJSONObject("head");
                int code = head.optInt("code");
                long id = head.optLong("id");
                int version = head.optInt("version");
                // Only three head codes go further: the background code, the upgrade code and 203.
                // Every other code is dropped without a log entry.
                if (code != ApkUpdateManager.BACK_GROUND && code != ApkUpdateManager.UPGRADE && code != 203) return;
                JSONObject body = jsonObject.optJSONObject("body");
                // Every accepted code except the background one, that is the upgrade code and 203,
                // is handed to ApkUpdateManager as the whole envelope.
                if (code != ApkUpdateManager.BACK_GROUND) {
                    ApkUpdateManager.handleIotMessage(context, jsonObject);
                    return;
                }
                String type = body.optString("type");
                String data = body.optString("data");
                // type is matched exactly against topic strings. A return inside a case leaves the
                // whole method, while break goes on to the final return.
                switch (type) {
                    // mqtt定制平台 校验的topic
                    case "/edus/client/signIn/faceSign":
                        // The three upload acknowledgements follow one pattern. The reply's
                        // msgTopic must repeat the type, and respMsgId finds the local History row
                        // that was uploaded under that id. That row is then marked uploaded with
                        // isUpdate = 1. A reply with no matching row changes nothing, and a reply
                        // without msgTopic throws and is logged.
                        BaseMqttResponse mqttResponse = JSON.parseObject(data, BaseMqttResponse.class);
                        if (mqttResponse.getMsgTopic().equals("/edus/client/signIn/faceSign")) {
                            String RespMsgId = mqttResponse.getRespMsgId();
                            History history = DatabaseImpl.getInstance().queryHistoryByUploadId(RespMsgId);
                            if (null != history) {
                                history.setIsUpdate(1);
                                DatabaseImpl.getInstance().updateHistory(history);
                                String name = history.getName();
                                LogUtil.d(MqttService.class, "响应上传识别成功记录并删除历史图片，name=" + name);
                            }
                        }
                        break;
                    case "/edus/client/blacklist/faceSign":
                        // Same acknowledgement handling for blacklist recognition records; this
                        // case reuses the mqttResponse variable declared in the first case.
                        mqttResponse = JSON.parseObject(data, BaseMqttResponse.class);
                        if (mqttResponse.getMsgTopic().equals("/edus/client/blacklist/faceSign")) {
                            String RespMsgId = mqttResponse.getRespMsgId();
                            History history = DatabaseImpl.getInstance().queryHistoryByUploadId(RespMsgId);
                            if (null != history) {
                                history.setIsUpdate(1);
                                DatabaseImpl.getInstance().updateHistory(history);
                                String name = history.getName();
                                LogUtil.d(MqttService.class, "响应上传黑名单识别成功记录并删除历史图片，name=" + name);
                            }
                        }
                        break;
                    case "/edus/client/signIn/cardSign":
                        // Same acknowledgement handling for card-swipe records.
                        mqttResponse = JSON.parseObject(data, BaseMqttResponse.class);
                        if (mqttResponse.getMsgTopic().equals("/edus/client/signIn/cardSign")) {
                            String RespMsgId = mqttResponse.getRespMsgId();
                            History history = DatabaseImpl.getInstance().queryHistoryByUploadId(RespMsgId);
                            if (null != history) {
                                history.setIsUpdate(1);
                                DatabaseImpl.getInstance().updateHistory(history);
                                String name = history.getName();
                                LogUtil.d(MqttService.class, "响应上传刷卡成功并重置状态为已上传，name=" + name);
                            }
                        }
                        break;
                    case "/edus/client/student/syncPersonData":      // 开关打开后才能处理同步信息
                        // Dropped until the face engine reports that it is initialised.
                        // needSyncIng is not set on this path, so this sync is not retried on
                        // reconnect.
                        if (!Constants.faceInitSuccess) {
                            return;
                        }
                        // While an app install is in progress the sync is refused and the UI is
                        // told through a SyncResponsePost. needSyncIng is not set here either.
                        if(ApkUpdateManager.getIsInStallApp()){
                            SyncResponsePost syncResponsePost = new SyncResponsePost("程序正在升级中,请稍后！");
                            EventBus.getDefault().post(syncResponsePost);

                            LogUtil.i(MqttService.class,"程序正在升级中，暂不处理同步");
                            return;

                        }

                        LogUtil.i(MqttService.class, "收到同步消息");
                        // 接送时间内不处理同步
                        String sendTimeStart = (String) SpUtils.getKey("sendTimeStart");
                        String sendTimeEnd = (String) SpUtils.getKey("sendTimeEnd");
                        String pickTimeStart = (String) SpUtils.getKey("pickTimeStart");
                        String pickTimeEnd = (String) SpUtils.getKey("pickTimeEnd");
                        // Inside the configured drop-off or pick-up windows the sync is deferred.
                        // needSyncIng = 1 makes onLine request it again on the next connection.
                        // The four window bounds are the values saved by the querySchoolConfig
                        // case below.
                        if (DateUtils.isSendAndPickTime(sendTimeStart, sendTimeEnd, pickTimeStart, pickTimeEnd)) {
                            SpUtils.saveKey("needSyncIng", 1);
                            LogUtil.i(MqttService.class, "接送时间收到同步消息，暂不处理");

                            SyncResponsePost syncResponsePost = new SyncResponsePost("接送时间收到同步消息,暂不处理！");
                            EventBus.getDefault().post(syncResponsePost);
                            return;
                        }

                        // The anonymous TypeReference keeps the generic SyncData type, so fastjson
                        // fills msgBody as a SyncData rather than as a plain map.
                        BaseMqttResponse<SyncData> response = JSON.parseObject(data, new TypeReference<BaseMqttResponse<SyncData>>() {
                        });
                        if (isValidData(response)) {
                            SyncData syncData = response.getMsgBody();
                            if (syncData == null) {
                                SyncResponsePost syncResponsePost = new SyncResponsePost("同步数据为空！");
                                EventBus.getDefault().post(syncResponsePost);
                                return;
                            }
                            // The payload is handed to the presenter only when no person sync is
                            // running and the download screen is gone, and DownLoadResponse is
                            // then posted to its subscribers. Otherwise needSyncIng = 1 keeps the
                            // request for the next onLine.
                            if (!SyncDataPresenter.getInstance().isSyncDataRunning() && Constants.isDownloadActivityDestroy) {
                                SyncDataPresenter.getInstance().setSyncData(syncData);
                                DownLoadResponse downLoadResponse = new DownLoadResponse();
                                EventBus.getDefault().post(downLoadResponse);
                            } else {
                                SpUtils.saveKey("needSyncIng", 1);
                            }
                        }
                        break;
                    case "/edus/client/config/querySchoolConfig":

                        BaseMqttResponse<SchoolConfig> schoolConfytResponse = JSON.parseObject(data, new TypeReference<BaseMqttResponse<SchoolConfig>>() {
                        });
                        SchoolConfig schoolConfig = schoolConfytResponse.getMsgBody();
                        // A null body ends the method before any setting is touched.
                        if (schoolConfig == null) {
                            return;
                        }

                        // 判断schoolId是否变化，变化则写入txt
                        String preSchoolId = TxTManager.readFromTxt(Constants.MINI_PATH + "/schoolId.txt");
                        Util.stringToMD5(schoolConfig.getSchoolShortName());
                        // The schoolId is compared as an MD5 string against the value read from
                        // the text file. An empty file or a different hash causes the new hash to
                        // be written.
                        String currentSchoolId = Util.stringToMD5(schoolConfig.getSchoolId());
                        if (TextUtils.isEmpty(preSchoolId) || !preSchoolId.equals(currentSchoolId)) {
                            // 写入pad属性txt文件中
                            LogUtil.i(MqttService.class, "学校配置下 schoolId发生变化，准备写入txt存储,并清空数据库");

                            TxTManager.writeToTxt("schoolId", currentSchoolId);
                        } else {
                            Log.d("file文件中的学校名", preSchoolId);
                        }


                        LogUtil.i(MqttService.class, "[Mqtt]: 更新学校配置：" + data);
                        String schoolconfig = schoolConfig.toString();
                        LogUtil.i(MqttService.class, "[Mqtt]: 更新学校配置222：" + schoolconfig);

                        // Each time field is stored only when it is non-empty and accepted by
                        // DateUtils.isValidDate. A blank or malformed value therefore keeps the
                        // previous setting instead of clearing it.
                        if (!TextUtils.isEmpty(schoolConfig.getPadOnTime()) && DateUtils.isValidDate(schoolConfig.getPadOnTime())) {
                            SpUtils.saveKey("padOnTime", schoolConfig.getPadOnTime());
                        }
                        if (!TextUtils.isEmpty(schoolConfig.getPadOffTime()) && DateUtils.isValidDate(schoolConfig.getPadOffTime())) {
                            SpUtils.saveKey("padOffTime", schoolConfig.getPadOffTime());
                        }
                        if (!TextUtils.isEmpty(schoolConfig.getPadSyncTime()) && DateUtils.isValidDate(schoolConfig.getPadSyncTime())) {
                            SpUtils.saveKey("padSyncTime", schoolConfig.getPadSyncTime());
                        }
                        // 接送时间
                        if (!TextUtils.isEmpty(schoolConfig.getSendTimeStart()) && DateUtils.isValidDate(schoolConfig.getSendTimeStart())) {
                            SpUtils.saveKey("sendTimeStart", schoolConfig.getSendTimeStart());
                        }
                        if (!TextUtils.isEmpty(schoolConfig.getSendTimeEnd()) && DateUtils.isValidDate(schoolConfig.getSendTimeEnd())) {
                            SpUtils.saveKey("sendTimeEnd", schoolConfig.getSendTimeEnd());
                        }
                        if (!TextUtils.isEmpty(schoolConfig.getPickTimeStart()) && DateUtils.isValidDate(schoolConfig.getPickTimeStart())) {
                            SpUtils.saveKey("pickTimeStart", schoolConfig.getPickTimeStart());
                        }
                        if (!TextUtils.isEmpty(schoolConfig.getPickTimeEnd()) && DateUtils.isValidDate(schoolConfig.getPickTimeEnd())) {
                            SpUtils.saveKey("pickTimeEnd", schoolConfig.getPickTimeEnd());
                        }
                        //语音识别引擎
                        String voiceModel = schoolConfig.getVoiceModel();
                        // voiceModel must be a decimal integer string. Otherwise Integer.valueOf
                        // throws NumberFormatException, and the outer catch skips every later step
                        // of this case, including the door-mode save and the class-type download.
                        if (!TextUtils.isEmpty(voiceModel)) {
                            Integer openSpeckEngine = Integer.valueOf(voiceModel);
                            SpUtils.saveKey("openSpeckEngine", openSpeckEngine);
                        }

                        // The newer engine setting follows the same parsing rule and the same
                        // failure path.
                        String voiceNewModel = schoolConfig.getVoiceNewModel();
                        if (!TextUtils.isEmpty(voiceNewModel)){
                            Integer openSpeckEngineNew = Integer.valueOf(voiceNewModel);
                            SpUtils.saveKey("openSpeckEngineNew",openSpeckEngineNew);
                        }

                        String voiceTemplate = schoolConfig.getVoiceTemplate();
                        if (!TextUtils.isEmpty(voiceTemplate)){
                            SpUtils.saveKey("voice_templagte",voiceTemplate);
                        }

                        // The short name and the voice suffix are saved whenever they are
                        // non-null, so an empty string does overwrite the stored value, unlike the
                        // fields above.
                        if (schoolConfig.getSchoolShortName() != null){
                            SpUtils.saveKey("school_short_name",schoolConfig.getSchoolShortName());
                        }
                        if (schoolConfig.getVoiceSuffix() != null){
                            SpUtils.saveKey("voice_suffix",schoolConfig.getVoiceSuffix());
                        }
                        //开门方式
                        SpUtils.saveKey("mode_open_door", schoolConfig.getGateOpeningModel());
                        Log.d("开门方式", schoolConfig.getGateOpeningModel() + "" );
                        // The class-type download starts only if none is running. Otherwise this
                        // config is not queued for it, although the settings above are already
                        // saved.
                        if (!SyncClassTypePresenter.getInstance().isSyncDataRunning()) {
                            SyncClassTypePresenter.getInstance().init();
                            SyncClassTypePresenter.getInstance().setSyncData(schoolConfig);
                            SyncClassTypePresenter.getInstance().startDownload();
                        }
                        // Subscribers receive the full SchoolConfig only after every setting is
                        // saved, so they read settings that match it.
                        EventBus.getDefault().post(schoolConfig);

                        // 手动设置schoolConfig移除告警
                        AlarmUtils.getInstance().updateSchoolConfig();
                        break;
                    case "/edus/client/bigdata/weather/query":
                        BaseMqttResponse<WhetherInfo> whether = JSON.parseObject(data, new TypeReference<BaseMqttResponse<WhetherInfo>>() {
                        });
                        WhetherInfo whetherInfo = whether.getMsgBody();
                        if (whetherInfo == null || whetherInfo.getTmp_min() == null || whetherInfo.getTmp_max() == null) {  //天气信息为空或者温度最高/低为空
                            // Reports the failure to AlarmUtils. The stored "whether" bean keeps
                            // the last complete reply.
                            AlarmUtils.getInstance().updateWhether(false);
                        } else {
                            EventBus.getDefault().post(whetherInfo);
                            SpUtils.putBean("whether", whetherInfo);
                            // 手动设置whether, 移除whether告警
                            AlarmUtils.getInstance().updateWhether(true);
                        }
                        LogUtil.i(MqttService.class, String.valueOf(whetherInfo));
                        break;
                    case "/edus/client/student/syncSubstituteData":
                        if (!Constants.faceInitSuccess) {
                            return;
                        }
                        BaseMqttResponse<SubstituteData> substituteResponse = com.alibaba.fastjson.JSON.parseObject(data, new TypeReference<BaseMqttResponse<SubstituteData>>() {
                        });
                        SubstituteData substituteData = substituteResponse.getMsgBody();
                        LogUtil.i(MqttService.class, "[Mqtt]: 开始处理代接人信息");
                        // A reply that arrives while a substitute sync is running is dropped, not
                        // queued; only AlarmUtils is updated on that path.
                        if (!SyncSubstitutePresenter.getInstance().isSyncDataRunning()) {
                            SyncSubstitutePresenter.getInstance().init();
                            SyncSubstitutePresenter.getInstance().setSyncData(substituteData);
                            SyncSubstitutePresenter.getInstance().startDownload();
                        } else {
                            LogUtil.i(MqttService.class, "[Mqtt]: 正在处理代接人信息,请稍后");
                            // 移除substitute告警
                            AlarmUtils.getInstance().updateSubstitute();
                        }
                        break;
                    case "/edus/client/poster/screen/queryPadScreenPlan":   // 广告
                        BaseMqttResponse<AdvertPlanList> advertPlanListBaseMqttResponse = com.alibaba.fastjson.JSON.parseObject(data, new TypeReference<BaseMqttResponse<AdvertPlanList>>() {
                        });
                        AdvertPlanList advertPlanList = advertPlanListBaseMqttResponse.getMsgBody();
                        // toString runs on the body before any check, so a reply without msgBody
                        // throws and is only logged by the outer catch.
                        String content = advertPlanList.toString();
                        LogUtil.i(MqttService.class, "[Mqtt]:收到广告 advertPlanList" + content);
                        // 处理数据
                        if (!AdvertisementPresenter.getInstance().isSyncDataRunning()) {
                            LogUtil.i(MqttService.class, "[Mqtt]: 开始处理广告消息");
                            AdvertisementPresenter.getInstance().init(context);
                            AdvertisementPresenter.getInstance().setSyncData(advertPlanList);
                            AdvertisementPresenter.getInstance().startDownload();

                        }
                        break;
                    // 更新PAD、sdk配置参数
                    case "/edus/client/device/syncPadConfig":
                        Log.e("err:", "获取到了pad配置");
                        BaseMqttResponse<PadConfig> padConfigResponse = com.alibaba.fastjson.JSON.parseObject(data, new TypeReference<BaseMqttResponse<PadConfig>>() {
                        });
                        // msgType 2 is ignored entirely. msgType 1 is applied and then reported
                        // back (see below), and any other type is applied without notice.
                        if (padConfigResponse.getMsgType() == 2) {
                            return;
                        }

                        PadConfig padConfig = padConfigResponse.getMsgBody();
                        if (padConfig != null) {
                            LogUtil.i(MqttService.class, "[Mqtt]: 更新PAD配置：" + data);
                            //人脸对比阈值
                            if (PadValidUtils.checkFaceComparisonThreshold(padConfig.getFaceComparisonThreshold())) {
                                SpUtils.saveKey("threshold", Float.valueOf(padConfig.getFaceComparisonThreshold()));
                            }
                            //静默活体阈值
                            if (PadValidUtils.checkSilentLiveThreshold(padConfig.getSilentLiveThreshold())) {
                                SpUtils.saveKey("livebody", Float.valueOf(padConfig.getSilentLiveThreshold()));
                            }
                            //最小人脸配置
                            if (PadValidUtils.checkMiniFace(padConfig.getMinFace())) {
                                // The minimum face size is both stored and applied to the running
                                // face SDK instance at once, not just saved.
                                Integer minFace = Integer.valueOf(padConfig.getMinFace());    //最小人脸尺寸
                                SpUtils.saveKey("minimumFace", minFace);
                                FaceSdk.Companion.getInstance().setDetectMiniFace(minFace);
                            }
                            //静默活体开关
                            String silentLiveSwitch = padConfig.getSilentLiveSwitch();
                            // Each switch accepts only "0" or "1"; null or any other value leaves
                            // the stored flag as it was. The switches below follow the same rule.
                            if (TextUtils.equals(silentLiveSwitch, "0")) {
                                SpUtils.saveKey("openLive", false);
                            } else if (TextUtils.equals(silentLiveSwitch, "1")) {
                                SpUtils.saveKey("openLive", true);
                            }
                            //图片压缩开关
                            String pictureCompressionSwitch = padConfig.getPictureCompressionSwitch();
                            if (TextUtils.equals(pictureCompressionSwitch, "0")) {
                                SpUtils.saveKey("openCompressPic", false);
                            } else if (TextUtils.equals(pictureCompressionSwitch, "1")) {
                                SpUtils.saveKey("openCompressPic", true);
                            }
                            //只检测人脸开关
                            String detectFaceSwitch = padConfig.getDetectFaceSwitch();
                            if (TextUtils.equals(detectFaceSwitch, "0")) {
                                SpUtils.saveKey("openDetectFace", false);
                            } else if (TextUtils.equals(detectFaceSwitch, "1")) {
                                SpUtils.saveKey("openDetectFace", true);
                            }
                            //学生识别开关
                            String setStudentRecognize = padConfig.getSetStudentRecognize();
                            if (TextUtils.equals(setStudentRecognize, "0")) {
                                SpUtils.saveKey("setStudentRecognize", false);
                            } else if (TextUtils.equals(setStudentRecognize, "1")) {
                                SpUtils.saveKey("setStudentRecognize", true);
                            }
                            //家长识别开关
                            String setParentRecognize = padConfig.getSetParentRecognize();
                            if (TextUtils.equals(setParentRecognize, "0")) {
                                SpUtils.saveKey("setParentRecognize", false);
                            } else if (TextUtils.equals(setParentRecognize, "1")) {
                                SpUtils.saveKey("setParentRecognize", true);
                            }
                            //屏保开关
                            String screenSaverSwitch = padConfig.getScreenSaverSwitch();
                            if (TextUtils.equals(screenSaverSwitch, "0")) {
                                SpUtils.saveKey("setting_screen_saver_switch", false);
                            } else if (TextUtils.equals(screenSaverSwitch, "1")) {
                                SpUtils.saveKey("setting_screen_saver_switch", true);
                            }

                            // 通知配置变化
                            if (padConfigResponse.getMsgType() == 1) {
                                PadConfigChange padConfigChange = new PadConfigChange();
                                EventBus.getDefault().post(padConfigChange);
                                UploadDataUtils.getInstance().uploadPadConfig();    // 上传至云平台
                            }
                        }
                        break;
                    case "/edus/client/device/refreshRealTimeSyncInfo":
                        // The server asks for the device's sync data. This class only forwards the
                        // request as a SyncInfoEvent and does not answer it itself.
                        BaseMqttResponse<SyncInfoRequest> syncInfoRequestResponse = com.alibaba.fastjson.JSON.parseObject(data, new TypeReference<BaseMqttResponse<SyncInfoRequest>>() {
                        });
                        SyncInfoRequest syncInfoRequest = syncInfoRequestResponse.getMsgBody();
                        if (syncInfoRequest != null) {
                            LogUtil.i(MqttService.class, "[Mqtt]: 请求PAD中的同步数据：" + data);
                            //同步数据
                            SyncInfoEvent syncInfoEvent = new SyncInfoEvent(syncInfoRequest);
                            EventBus.getDefault().post(syncInfoEvent);
                        }
                        break;
                    case "/edus/client/device/refreshRealTimeFaceLogInfo":
                        // Same forwarding for face-log data, through a FacelogEvent.
                        BaseMqttResponse<SyncInfoRequest> faceLogInfoRequestResponse = JSON.parseObject(data, new TypeReference<BaseMqttResponse<SyncInfoRequest>>() {
                        });
                        SyncInfoRequest facelogRequest = faceLogInfoRequestResponse.getMsgBody();
                        if (facelogRequest != null) {
                            LogUtil.i(MqttService.class, "[Mqtt]: 请求PAD中的刷脸数据：" + data);
                            //刷脸数据
                            FacelogEvent facelogEvent = new FacelogEvent(facelogRequest);
                            EventBus.getDefault().post(facelogEvent);
                        }
                        break;
                    case "v1/devices/me/telemetry":
                        // Telemetry acknowledgements are only logged.
                        LogUtil.d(MqttService.class, "收到了遥测返回?");
                        break;
                    case "v1/devices/me/attributes":
                        // An attributes push counts as an OTA notice only when it has sw_version
                        // plus sw_url or sw_checksum; other attribute updates are ignored.
                        JSONObject dataresp = new JSONObject(data);
                        if (dataresp.has("sw_version")) {
                            if (dataresp.has("sw_checksum") || dataresp.has("sw_url")) {
                                handleSWupdate(dataresp);
                            }
                        }
                        break;
                    case "/edus/client/cmd/restart":
                        // The restart is triggered through SystemUtils without looking at the
                        // payload.
                        SystemUtils.restart();
                        break;
                    case "/edus/client/transparent/transmission":
                        mqttResponse = JSON.parseObject(data, BaseMqttResponse.class);
                        // data must contain a "cmd" string; getString throws if it is absent, and
                        // the outer catch logs that.
                        String strdata = new JSONObject(data).getString("cmd");
                        // screens are started from the application context, so in a task of their own
                        Context context = new ContextWrapper(this.context) {
                            @Override
                            public void startActivity(Intent intent) {
                                // Without this flag, calling startActivity from a non-Activity
                                // context throws AndroidRuntimeException.
                                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        };
                        // Each command is checked with its own if, so a known name matches exactly
                        // one BtService call and an unknown cmd does nothing. The wrapped context,
                        // not the field, is passed, so every screen opens with the new-task flag.
                        if (strdata.equals("openAbout")) {  // 关于
                            BtService.getInstance().openAbout(context);
                        }
                        if (strdata.equals("openRecognize")) {
                            BtService.getInstance().openRecognize(context);
                        }
                        if (strdata.equals("restartPad")) { //重启
                            BtService.getInstance().restartPad(context);
                        }
                        if (strdata.equals("openPasswordManager")) { // 修改密码
                            BtService.getInstance().openPasswordManager(context);
                        }
                        if (strdata.equals("openHistory")) {
                            BtService.getInstance().openHistory(context);
                        }
                        if (strdata.equals("openSysLog")) {
                            BtService.getInstance().openSysLog(context);
                        }
                        if (strdata.equals("openSysSetting")) {
                            BtService.getInstance().openSysSetting(context);
                        }
                        if (strdata.equals("openNetSetting")) {
                            BtService.getInstance().openNetSetting(context);
                        }

                        if (strdata.equals("syncData")) {
                            BtService.getInstance().syncDataActivity(context);
                        }
                        if (strdata.equals("openBlackList")) {
                            BtService.getInstance().openBlackListActivity(context);
                        }
                        if (strdata.equals("openParentList")) {
                            BtService.getInstance().openParentListActivity(context);
                        }
                        if (strdata.equals("openStudentList")) {
                            BtService.getInstance().openStudentListActivity(context);
                        }
                        if (strdata.equals("openTeacherList")) {
                            BtService.getInstance().openTeacherListActivity(context);
                        }

                        if (strdata.equals("closePad")) {  // 退出系统
                            BtService.getInstance().backWindow(context);
                        }
                        if (strdata.equals("openSetting")) {  // 控制面板
                            BtService.getInstance().openSettingActivity(context);
                        }
                        break;
                    default:
                        LogUtil.d("mqtt","default iot 处理handle");
                        // Attribute-request replies carry extra text after this prefix, so they
                        // are matched with contains instead of a case label.
                        if(type.contains("v1/devices/me/attributes/response/")){
                            LogUtil.d(MqttService.class, "收到了属性返回");
                            JSONObject attributesResp = new JSONObject(data);
                            if(attributesResp.has("client")){
                                JSONObject client = attributesResp.getJSONObject("client");
                                Log.d("mqtt","client:"+client.toString());
                            }

                            // Only the shared section is acted on. It goes to handleSWupdate
                            // without the sw_url or sw_checksum check made in the attributes case.
                            // If the version differs and both keys are absent, handleSWupdate
                            // throws and logs it itself.
                            if(attributesResp.has("shared")) {
                                JSONObject shared = attributesResp.getJSONObject("shared");
                                Log.d("mqtt","shared:"+shared.toString());
                                handleSWupdate(shared);
                            }
                        }
                        break;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                String content = e.toString();
                LogUtil.i(MqttService.class, "[Mqtt]: IOT接受消息失败：\n exception:" + content);
            }
    }

    /**
     * 校验数据是否有效
     */
    private boolean isValidData(BaseMqttResponse response) {
        // A null response or a missing msgBody counts as invalid; the body's own fields are not
        // checked.
        return response != null && response.getMsgBody() != null;
    }

    /**
     * ip may be a host name, so it is first resolved through Mydns. Only a reply with what == 0
     * triggers a reconnect, which uses the resolved address from the "ip" bundle entry and the
     * unchanged port. Any other reply leaves the current connection as it is.
     */
    @Override
    public void mqttServerAddressChange(String ip, String port) {
        // Created on the caller's thread, so the reconnect runs on that thread when the DNS result
        // arrives.
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    Log.d("dns", "解析到1:;" + msg.getData().getString("ip"));
                    MqttServer.getInstance().reConnect(context, msg.getData().getString("ip"), port);
                }

            }
        };
        Mydns.requestDns(ip, myHandler);
    }

    private String[] extractIpAndPort(String url) {
        String[] ipAndPort = new String[2];
        String extractPart = url.split("//")[1];
        String[] urlAndPort = extractPart.split(":");//分割冒号和端口号
        ipAndPort[0] = urlAndPort[0];
        ipAndPort[1] = urlAndPort[1];
        return ipAndPort;
    }

    //get新版OTA信息，从attr使用
    public void handleSWupdate(JSONObject dataresp) {
        // Compares the running version name with sw_version as plain strings, so any difference,
        // including an older target, starts an update. With sw_url the APK is downloaded through
        // ApkUpdateManager. Otherwise sw_checksum marks a chunked package, and only a telemetry
        // report of state and 0% progress is sent. A missing sw_version, or a version change with
        // neither key, throws JSONException and is logged by the catch.
        try {
            String versionName = PackageUtils.getVersionName(MyApplication.getApp());
            Log.d("mqtt","版本号？:"+versionName);

            String upsw_version = dataresp.getString("sw_version");
            String versionC = versionName;
            // Example: a running "2.1.0" with sw_version "2.1.0" needs no action, while "2.1"
            // against "2.1.0" counts as a change because the comparison is textual.
            boolean conflag = versionName.equals(upsw_version);
            if (conflag) {
                LogUtil.i(MqttService.class, "[Mqtt]: 版本号相同，无需处理ota升级");
            }else{
                LogUtil.i(MqttService.class, "[Mqtt]: 版本号变化，需ota升级，目标版本号："+upsw_version+"；当前版本号: "+versionC);
                if (dataresp.has("sw_url")) {
                    String packurl = dataresp.getString("sw_url");
                    LogUtil.i("mqtt", "这是一个url包:" + packurl + ",准备开始下载");

                    ApkUpdateManager.downLoadApkFileForTb(context, packurl, Constants.APP_NAME, upsw_version, versionC);
                } else {
                    String sw_checksum = dataresp.getString("sw_checksum");
                    LogUtil.i("mqtt", "这是一个chunk包,校验码:" + sw_checksum + ",准备开始下载");
                    // Each array is one telemetry key and its value: here the download state and a
                    // progress of 0%.
                    UploadDataUtils.getInstance().uploadCommonTelemetry(new String[]{"sw_state", "开始下载"},
                            new String[]{"sw_download_progress", "0%"});
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            String content = e.toString();
            LogUtil.i(MqttService.class, "[Mqtt]: IOT处理消息失败：\n exception:" + content);
        }
    }

}
