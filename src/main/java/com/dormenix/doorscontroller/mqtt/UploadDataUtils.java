/*
 * Builds the messages this device sends to its server and hands them off: face, card and blacklist
 * recognition records, failure and liveness-failure records, sync results, configuration, version
 * and log reports, telemetry and attribute messages, and body-less queries. Most methods wrap a
 * payload in a BaseMqttRequest whose Data envelope carries topic, send time, message id and device
 * serial, put it on a packet head from PacketUtils, and pass it to push. push publishes only while
 * the MQTT server is connected and Constants.isOnline is set, and otherwise drops the packet
 * without queueing it. Log text and snapshot images go over HTTP through the Retrofit
 * ReportService instead, on an RxJava io thread with results delivered on the main thread. The
 * singleton holds a 30-second gap used both for duplicate detection and for throttling
 * liveness-failure reports.
 */
package com.dormenix.doorscontroller.mqtt;

import android.text.TextUtils;
import android.util.Log;

import com.dormenix.doorscontroller.MyApplication;
import com.dormenix.doorscontroller.dao.History;
import com.dormenix.doorscontroller.dao.dbmanager.DatabaseImpl;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.mqtt.request.AddSignIn;
import com.dormenix.doorscontroller.mqtt.request.AddSignInFail;
import com.dormenix.edus.mqtt.entity.BaseMqttRequest;
import com.dormenix.doorscontroller.mqtt.request.CheckDataVersion;
import com.dormenix.doorscontroller.mqtt.request.LiveFail;
import com.dormenix.doorscontroller.mqtt.request.LogMessage;
import com.dormenix.doorscontroller.mqtt.request.SyncInfoRequest;
import com.dormenix.doorscontroller.mqtt.request.UpgradeRequest;
import com.dormenix.doorscontroller.mqtt.request.VersionMessage;
import com.dormenix.doorscontroller.mqtt.response.FaceLogInfo;
import com.dormenix.doorscontroller.mqtt.response.PadConfig;
import com.dormenix.doorscontroller.mqtt.response.PadSyncInfo;
import com.dormenix.doorscontroller.ui.activity.presenter.SyncDataPresenter;
import com.dormenix.doorscontroller.utils.MyCounter;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.base.utils.PackageUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.edus.mqtt.protocol.Packet;
import com.dormenix.edus.mqtt.protocol.PacketUtils;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.update.ApkUpdateManager;
import com.dormenix.update.retrofit.RetrofitServiceManager;
import com.dormenix.update.service.ReportService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateful singleton: the only mutable per-instance data are gapTime and lastTime, so every caller
 * of getInstance shares the same liveness-failure throttle.
 */
public class UploadDataUtils {

    /**
     * Fixed message id given to every packet built by getUpdatePacket; uploadPadConfig writes the
     * same literal directly rather than through this constant.
     */
    public static final String UPDATE_MSGID = "123456";

    /**
     * Window of 30,000 units shared by both checkRepeatAccess overloads and uploadLiveFail;
     * uploadLiveFail measures it in milliseconds, and checkRepeatAccess compares it against
     * differences in whatever unit DateUtils.dateToStamp and the stored History timestamps use.
     */
    private long gapTime = 30 * 1000;

    /**
     * Wall-clock milliseconds of the last liveness-failure report; starting at 0 lets the first
     * call through, since the current time minus 0 is far above gapTime.
     */
    private long lastTime = 0;

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static UploadDataUtils instance;

    /**
     * Lazy creation: the first null test skips the lock once the instance exists, and the second
     * test inside the class lock stops two threads that both saw null from each constructing one.
     */
    public static UploadDataUtils getInstance() {
        if (instance == null) {
            synchronized (UploadDataUtils.class) {
                if (instance == null) {
                    instance = new UploadDataUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Private so the instance from getInstance is the only one, keeping lastTime shared.
     */
    private UploadDataUtils() {
    }

    /**
     * Sends a recognition History as a JSON log entry over HTTP, gated by the stored "logTye"
     * setting equal to "0". The setting check sits outside the try, so a missing or non-String
     * value throws to the caller; both callers, uploadHistory and uploadICCardHistory, call this
     * inside their own try blocks.
     */
    private void uploadLog(History history) {
        if (((String) SpUtils.getKey("logTye")).equals("0")) {
            JSONObject params = new JSONObject();
            try {
                // Time comes from DateUtils' network time rather than the device clock, matching
                // the sendTime the MQTT packets carry.
                String crtTime = DateUtils.getCurrentNetworkTime();
                params.put("sn", Constants.CLIENT_ID);
                params.put("time", crtTime);
                params.put("text", history.toString());
                Log.d("上传日志到服务器", crtTime +" , " + history.toString());
                // Fire-and-forget: the request runs on the io scheduler and this method returns at
                // once, so the catch below only sees errors raised while building the JSON or the
                // request, never network failures.
                RetrofitServiceManager.getInstance()
                        .create(ReportService.class)
                        .uploadLog(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) {
                                Log.d("上传日志到服务器成功", responseBody.toString());
                            }
                        }, new Consumer<Throwable>() {
                            // An error consumer is supplied, even though it does nothing, so
                            // RxJava does not treat a failed request as an unhandled error;
                            // failures are dropped without logging.
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
            } catch (Exception e) {
                // String.valueOf keeps Log.e from receiving a null message when the exception has
                // none.
                Log.e("上传日志", String.valueOf(e.getMessage()));
            }
        }
    }



    /**
     * Same flow as uploadLog but for free-form failure text, sent to the separate uploadFailLog
     * endpoint and gated by the "loseLogTye" setting equal to int 0.
     */
    private void uploadFailLog(String failMsg) {
        // The (int) cast unboxes the stored value, so a missing setting or one stored as another
        // type throws here, before the try, to the caller.
        int loseLogType =  (int) SpUtils.getKey("loseLogTye");
        if (loseLogType == 0) {
            JSONObject params = new JSONObject();
            try {
                String crtTime = DateUtils.getCurrentNetworkTime();
                params.put("sn", Constants.CLIENT_ID);
                params.put("time", crtTime);
                params.put("text", failMsg);
                Log.d("上传失败日志到服务器", crtTime +" , "+ failMsg);
                RetrofitServiceManager.getInstance()
                        .create(ReportService.class)
                        .uploadFailLog(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) {
                                Log.d("上传失败日志到服务器 success", responseBody.toString());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                            }
                        });
            } catch (Exception e) {
                Log.e("上传失败日志出错", String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * 判断重复打卡
     */
    public boolean checkRepeatAccess(String parentId, String uploadId) {
        //判断是否重复打卡,如果是重复打卡丢弃次信息
        List<History> histories = DatabaseImpl.getInstance().queryHistoryByParentId(parentId);
        // Duplicate test against stored history: any record for parentId, other than the one with
        // uploadId, stamped less than gapTime before now counts as a repeat. Example: now
        // 1,000,050,000 and a record at 1,000,030,000 differ by 20,000, which is below 30,000, so
        // true is returned; an empty list returns false.
        String strTime = DateUtils.getCurrentNetworkTime();
        long crtTime = DateUtils.dateToStamp(strTime);
        for (int i = 0; i < histories.size(); i++) {
            History hi = histories.get(i);
            // The record whose uploadId matches is skipped, so a history already stored can be
            // checked without matching itself; a null uploadId throws here.
            if (!uploadId.equals(hi.getUploadId())) {
                // Stored timestamps must be numeric strings; any other value throws
                // NumberFormatException to the caller.
                long timeStamp = Long.parseLong(hi.getTimestamp());
                // A record stamped later than now gives a negative difference and so also counts
                // as a repeat.
                if (crtTime - timeStamp < gapTime) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断重复打卡
     */
    public boolean checkRepeatAccess(String parentId) {
        //判断是否重复打卡,如果是重复打卡丢弃次信息
        List<History> histories = DatabaseImpl.getInstance().queryHistoryByParentId(parentId);
        // Overload with no exclusion: any stored record for this id inside the window counts. The
        // two failure-record uploads pass a personId here, so a failure within gapTime of any
        // history for that id is suppressed.
        String strTime = DateUtils.getCurrentNetworkTime();
        long crtTime = DateUtils.dateToStamp(strTime);
        for (int i = 0; i < histories.size(); i++) {
            History hi = histories.get(i);
            long timeStamp = Long.parseLong(hi.getTimestamp());
            // Returns at the first match; records are not required to be in time order.
            if (crtTime - timeStamp < gapTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes a successful face recognition on the faceSign topic, then sends the same History
     * as an HTTP log. Any exception, including a bad setting cast or an image read error, is
     * caught and logged, so nothing is published for that record.
     */
    public void uploadHistory(History history) {

        LogUtil.d(UploadDataUtils.class, "[HISTORY]: history:" + history.toString());
        try {
            // Read before the packet is built; a missing or non-Boolean setting fails the cast and
            // ends the upload through the catch below.
            boolean needCompress = (boolean) SpUtils.getKey("openCompressPic");
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<AddSignIn>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<AddSignIn> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/signIn/faceSign";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<AddSignIn> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            data.setSendTime(DateUtils.getCurrentNetworkTime());
            // The History's own uploadId is the message id, unlike the failure reports, which all
            // send the fixed "1234".
            data.setMsgId(history.getUploadId());
            data.setDeviceSN(Constants.CLIENT_ID);
            AddSignIn signIn = new AddSignIn();
            signIn.setSignInTime(history.getTime());
            signIn.setSignInType("1");
            signIn.setPersonId(history.getPersonId());
            signIn.setRoleTypeId(history.getRoleTypeId());
            signIn.setImageUrl(history.getImageUrl());
            signIn.setScore(history.getSimilarity());
            float temp = history.getTemperature();
            // A temperature of exactly 0 is sent as null, any other value boxed as a Float; for
            // example 36.5f is sent and 0.0f is omitted.
            signIn.setTemperature(temp == 0 ? null : temp);
           // Only when "iotUploadSwitch" is 0 is the base64 snapshot embedded; otherwise snapshot
           // stays unset and only imageUrl describes the picture.
           int imgOpen = (int) SpUtils.getKey("iotUploadSwitch");
            if (imgOpen == 0) {
                String img = Util.getBase64FromPath(history.getTakePath(), needCompress);
                signIn.setSnapshot(img);
            }
            data.setMsgBody(signIn);
            databaseRequest.setData(data);
            packet.setBody(databaseRequest);
            String name = history.getName();
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传识别成功记录: name:" + name + "=" + history.toString());
            // push runs first and may drop the packet when offline, while uploadLog still attempts
            // its HTTP request independently.
            push(packet);
            uploadLog(history);
        } catch (Exception e) {

            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传识别记录异常  exception:" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Blacklist variant of uploadHistory on its own topic: it omits roleTypeId, always embeds the
     * snapshot regardless of "iotUploadSwitch", and sends no HTTP log.
     */
    public void uploadBlackListHistory(History history) {
        try {
            boolean needCompress = (boolean) SpUtils.getKey("openCompressPic");
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<AddSignIn>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<AddSignIn> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/blacklist/faceSign";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<AddSignIn> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            data.setSendTime(DateUtils.getCurrentNetworkTime());
            data.setMsgId(history.getUploadId());
            data.setDeviceSN(Constants.CLIENT_ID);
            AddSignIn signIn = new AddSignIn();
            signIn.setSignInTime(history.getTime());
            signIn.setSignInType("1");
            signIn.setPersonId(history.getPersonId());
            signIn.setImageUrl(history.getImageUrl());
            signIn.setScore(history.getSimilarity());
            float temp = history.getTemperature();
            signIn.setTemperature(temp == 0 ? null : temp);
            // takePath is read without an emptiness check here, unlike uploadICCardHistory; an
            // unreadable path ends the upload through the catch.
            String img = Util.getBase64FromPath(history.getTakePath(), needCompress);
            signIn.setSnapshot(img);

            data.setMsgBody(signIn);
            databaseRequest.setData(data);
            packet.setBody(databaseRequest);
            String name = history.getName();
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传黑名单识别成功记录: name:" + name + "=" + history.toString());
            push(packet);
        } catch (Exception e) {

            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传黑名单识别记录异常  exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Card-swipe variant of uploadHistory on the cardSign topic, adding the card number and still
     * sending the HTTP log afterwards.
     */
    public void uploadICCardHistory(History history) {
        try {
            boolean needCompress = (boolean) SpUtils.getKey("openCompressPic");
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<AddSignIn>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<AddSignIn> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/signIn/cardSign";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<AddSignIn> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            data.setSendTime(DateUtils.getCurrentNetworkTime());
            data.setMsgId(history.getUploadId());
            data.setDeviceSN(Constants.CLIENT_ID);
            AddSignIn signIn = new AddSignIn();
            signIn.setSignInTime(history.getTime());
            signIn.setSignInType("1");
            signIn.setPersonId(history.getPersonId());
            signIn.setRoleTypeId(history.getRoleTypeId());
            signIn.setImageUrl(history.getImageUrl());
            signIn.setScore(history.getSimilarity());
            // Starts as an empty string, so a record with no snapshot path is sent with "" rather
            // than an unset snapshot.
            String img = "";
            if (!TextUtils.isEmpty(history.getTakePath())) {
                img = Util.getBase64FromPath(history.getTakePath(), needCompress);
            }

            signIn.setSnapshot(img);
            // Temperature is set after the snapshot here, but with the same 0-to-null rule as the
            // face record.
            signIn.setCardNumber(history.getCardNumber());
            float temp = history.getTemperature();
            signIn.setTemperature(temp == 0 ? null : temp);
            data.setMsgBody(signIn);
            databaseRequest.setData(data);

            packet.setBody(databaseRequest);
            String name = history.getName();
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传识别IC卡成功记录: name:" + name + " ," + history.toString());
            push(packet);
            uploadLog(history);
        } catch (Exception e) {
            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传识别IC卡记录异常  exception:" + e.toString());
            e.printStackTrace();
        }

    }


    /**
     * Publishes a failed card swipe unless checkRepeatAccess finds any history for personId inside
     * the window; a repeat sends neither the packet nor the failure log. There is no try here, so
     * exceptions from settings, time or packet building reach the caller.
     */
    public void uploadICCardFailRecord(String personId, String roleId, String imgUrl, String base64, String cardNumber,String personName,float temperature) {
        // The personId is used as the parentId key for the history lookup.
        boolean isRepeat = checkRepeatAccess(personId);
        if (!isRepeat) {
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<AddSignInFail>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<AddSignInFail> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/signIn/card/fail";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<AddSignInFail> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            String crtTime = DateUtils.getCurrentNetworkTime();
            data.setSendTime(crtTime);
            // Every failure report uses this fixed id, so message ids do not distinguish failure
            // records from each other.
            data.setMsgId("1234");
            data.setDeviceSN(Constants.CLIENT_ID);
            AddSignInFail failRecordBody = new AddSignInFail();
            // Sign-in time and send time are the same network-time string taken once above.
            failRecordBody.setSignInTime(crtTime);
            failRecordBody.setPersonId(personId);
            failRecordBody.setRoleTypeId(roleId);
            // Unlike the success records, the temperature is passed through as given, so 0 is sent
            // as 0 rather than null.
            failRecordBody.setTemperature(temperature);
            failRecordBody.setImageUrl(imgUrl);
            failRecordBody.setSnapshot(base64);
            failRecordBody.setCardNumber(cardNumber);
            data.setMsgBody(failRecordBody);
            databaseRequest.setData(data);

            packet.setBody(databaseRequest);
            String failMsg = "FailHistory{" +
                    "name='" + personName + '\'' +
                    ", personId='" + personId + '\'' +
                    ", roleTypeId='" + roleId + '\'' +
                    ", imageUrScorel='" + imgUrl + '\'' +
                    ", cardNumber='" + cardNumber + '\'' +
                    ",temperature='" + temperature + '\'' +
                    '}';
            // For card failures the HTTP failure log is sent before the packet is pushed.
            uploadFailLog(failMsg);
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传IC卡刷卡失败记录");
            push(packet);
        }
    }

    /**
     * Face-match failure counterpart of uploadICCardFailRecord, with the same repeat check on
     * personId and fixed message id, carrying the match score instead of a card number.
     */
    public void uploadFailRecord(String personId, String roleId, String imgUrl, float score, String base64,String personName,float temperature) {
        boolean isRepeat = checkRepeatAccess(personId);
        if (!isRepeat) {
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<AddSignInFail>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<AddSignInFail> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/signIn/fail";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<AddSignInFail> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            String crtTime = DateUtils.getCurrentNetworkTime();
            data.setSendTime(crtTime);
            data.setMsgId("1234");
            data.setDeviceSN(Constants.CLIENT_ID);
            AddSignInFail failRecordBody = new AddSignInFail();
            failRecordBody.setSignInTime(crtTime);
            failRecordBody.setPersonId(personId);
            failRecordBody.setRoleTypeId(roleId);
            failRecordBody.setImageUrl(imgUrl);
            // String.valueOf on a float gives its shortest form, so 0.85f becomes "0.85".
            failRecordBody.setScore(String.valueOf(score));
            failRecordBody.setSnapshot(base64);
            failRecordBody.setTemperature(temperature);
            data.setMsgBody(failRecordBody);
            databaseRequest.setData(data);

            packet.setBody(databaseRequest);
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传失败记录");
            // Here the packet is pushed before the HTTP failure log, the reverse of the
            // card-failure order.
            push(packet);
            String failMsg = "FailHistory{" +
                    "name='" + personName + '\'' +
                    ", personId='" + personId + '\'' +
                    ", roleTypeId='" + roleId + '\'' +
                    ", imageUrScorel='" + imgUrl + '\'' +
                    ", score='" + score + '\'' +
                    ",temperature='" + temperature + '\'' +
                    '}';
            uploadFailLog(failMsg);

        }
    }

    /**
     * Throttled report of a liveness-check failure: at most one per gapTime of wall-clock
     * milliseconds for the whole process, no matter whose face failed.
     */
    public void uploadLiveFail(float score, String base64) {
        // With lastTime at 100,000, a call at 120,000 (difference 20,000) is dropped and one at
        // 130,000 (difference 30,000) is sent.
        if (System.currentTimeMillis() - lastTime >= gapTime) {
            // lastTime is updated before the packet is built, so even if a later step throws,
            // calls within the next 30 seconds are still suppressed.
            lastTime = System.currentTimeMillis();
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<LiveFail>> packet = packetUtils.buildRequestHead();

            BaseMqttRequest<LiveFail> databaseRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/padLivingLog/fail";
            databaseRequest.setType(msgTopic);

            BaseMqttRequest.Data<LiveFail> data = new BaseMqttRequest.Data<>();
            data.setMsgTopic(msgTopic);
            String crtTime = DateUtils.getCurrentNetworkTime();
            data.setSendTime(crtTime);
            data.setMsgId("1234");
            data.setDeviceSN(Constants.CLIENT_ID);
            LiveFail liveFail = new LiveFail();
            liveFail.setSignInTime(crtTime);
            // %f gives six decimals in the default locale, so 0.85f becomes "0.850000", with the
            // decimal separator following the device locale.
            liveFail.setScore(String.format("%f", score));
            liveFail.setSnapshot(base64);
            data.setMsgBody(liveFail);
            databaseRequest.setData(data);
            packet.setBody(databaseRequest);

            // The failure log text includes the full base64 snapshot, so its size grows with the
            // image.
            String failMsg = "LiveFail{" +
                    "score='" + score + '\'' +
                    ",snapShot='" + base64 + '\'' +
                    '}';
            uploadFailLog(failMsg);
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传活体失败记录" + liveFail.toString());
            push(packet);
        }
    }

    /**
     * Publishes the result of a local person-data sync, copying record id and creator from the
     * request and attaching the per-person list. Errors are caught and logged, so nothing is
     * published on failure.
     */
    public void uploadSyncInfo(SyncInfoRequest data, List<PadSyncInfo.PersonBean> personList) {
        try {
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<PadSyncInfo>> packet = packetUtils.buildRequestHead();
            BaseMqttRequest<PadSyncInfo> syncInfoRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/device/realTimeSyncInfo";
            syncInfoRequest.setType(msgTopic);

            BaseMqttRequest.Data<PadSyncInfo> dataBody = new BaseMqttRequest.Data<>();
            dataBody.setMsgTopic(msgTopic);
            dataBody.setSendTime(DateUtils.getCurrentNetworkTime());

            // Network time is read a second time here, so the message id stamp can differ slightly
            // from the sendTime set just above.
            String crtTime = DateUtils.getCurrentNetworkTime();
            long crtStamp = DateUtils.dateToStamp(crtTime);
            // The id is the client id followed directly by the stamp, with no separator; for
            // example "A1" and 5000 give "A15000".
            dataBody.setMsgId(Constants.CLIENT_ID + crtStamp);
            dataBody.setDeviceSN(Constants.CLIENT_ID);
            PadSyncInfo syncInfo = new PadSyncInfo();
            syncInfo.setRecordId(data.getRecordId());
            syncInfo.setCreatorId(data.getCreatorId());
            syncInfo.setCreatorName(data.getCreatorName());
            syncInfo.setDeviceSn(Constants.CLIENT_ID);
            syncInfo.setList(personList);
            dataBody.setMsgBody(syncInfo);

            syncInfoRequest.setData(dataBody);
            packet.setBody(syncInfoRequest);
            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传本地同步的人员记录: " + packet.toString());
            push(packet);
        } catch (Exception e) {

            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传本地同步的人员记录异常  exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same envelope and message id scheme as uploadSyncInfo, but for face log entries on the
     * realTimeFaceLogInfo topic.
     */
    public void uploadFaceLog(SyncInfoRequest data,List<FaceLogInfo.FaceLogBean> personList) {
        try {
            PacketUtils packetUtils = new PacketUtils();
            Packet<BaseMqttRequest<FaceLogInfo>> packet = packetUtils.buildRequestHead();
            BaseMqttRequest<FaceLogInfo> syncInfoRequest = new BaseMqttRequest<>();
            String msgTopic = "/edus/client/device/realTimeFaceLogInfo";
            syncInfoRequest.setType(msgTopic);

            BaseMqttRequest.Data<FaceLogInfo> dataBody = new BaseMqttRequest.Data<>();
            dataBody.setMsgTopic(msgTopic);
            dataBody.setSendTime(DateUtils.getCurrentNetworkTime());

            String crtTime = DateUtils.getCurrentNetworkTime();
            long crtStamp = DateUtils.dateToStamp(crtTime);
            // Same concatenated client-id-plus-stamp id as uploadSyncInfo.
            dataBody.setMsgId(Constants.CLIENT_ID + crtStamp);
            dataBody.setDeviceSN(Constants.CLIENT_ID);
            FaceLogInfo syncInfo = new FaceLogInfo();
            syncInfo.setRecordId(data.getRecordId());
            syncInfo.setCreatorId(data.getCreatorId());
            syncInfo.setCreatorName(data.getCreatorName());
            syncInfo.setDeviceSn(Constants.CLIENT_ID);
            syncInfo.setList(personList);
            dataBody.setMsgBody(syncInfo);

            syncInfoRequest.setData(dataBody);
            packet.setBody(syncInfoRequest);

            LogUtil.d(UploadDataUtils.class, "[Mqtt]: 上传本地刷脸记录: " + packet.toString());
            push(packet);
        } catch (Exception e) {

            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传本地刷脸记录异常  exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sends an upgrade request as a bare Packet whose head is built from the
     * ApkUpdateManager.UPGRADE code, without the BaseMqttRequest envelope the topic-based messages
     * use.
     */
    public void requestUpgrade() {
        Packet<Object> packet = new Packet<>();
        PacketUtils packetUtils = new PacketUtils();
        Packet.Head head = packetUtils.buildRequestHead(ApkUpdateManager.UPGRADE);
        packet.setHead(head);
        UpgradeRequest upgradeRequest = new UpgradeRequest();
        // The version reported here is a fixed literal, not the installed package version that
        // uploadVersionMessage reports.
        upgradeRequest.setBoxVersion("3.2.0");
        upgradeRequest.setOsType("android");
        upgradeRequest.setSn(Constants.CLIENT_ID);
        // Timestamp is device-clock milliseconds, not the network time used elsewhere.
        upgradeRequest.setTimestamp(String.valueOf(System.currentTimeMillis()));
        upgradeRequest.setEnableCheckPoint(true);
        packet.setBody(upgradeRequest);

        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 请求版本更新:" + upgradeRequest.toString());
        push(packet);
    }

    /**
     * Asks the server for person data, but only after face initialisation has succeeded; before
     * that the call does nothing.
     */
    public void requestSyncData() {

        // Flag checked on each call; there is no retry, so a caller must call again once
        // initialisation has finished.
        if (Constants.faceInitSuccess) {
            Packet<BaseMqttRequest<Object>> syncDataPacket = getUpdatePacket("/edus/client/student/syncPersonData");
            push(syncDataPacket);
            LogUtil.i(UploadDataUtils.class, "[Mqtt]: 请求同步数据");
        }

    }

    /**
     * Builds a query packet with no payload for the given topic, using UPDATE_MSGID as the message
     * id.
     */
    private Packet<BaseMqttRequest<Object>> getUpdatePacket(String msgTopic) {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<Object>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<Object> dataBody = new BaseMqttRequest<>();
        BaseMqttRequest.Data<Object> data = new BaseMqttRequest.Data<>();

        dataBody.setType(msgTopic);

        data.setMsgTopic(msgTopic);
        data.setSendTime(DateUtils.getCurrentNetworkTime());
        // Every query built here carries the same id, so replies cannot be matched to requests by
        // id alone.
        data.setMsgId(UPDATE_MSGID);
        data.setDeviceSN(Constants.CLIENT_ID);
        // Only the school-config query gets a body, an empty array; every other topic leaves
        // msgBody unset.
        if (msgTopic.equals("/edus/client/config/querySchoolConfig")) {
            data.setMsgBody(new String[]{});
        }


        dataBody.setData(data);
        packet.setBody(dataBody);
        return packet;
    }

    /**
     * 查询学校级配置
     */
    public void querySchoolConfig() {
        // Logged after push whether or not push actually published.
        Packet<BaseMqttRequest<Object>> query = getUpdatePacket("/edus/client/config/querySchoolConfig");
        push(query);

        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 查询学校级配置：" + query.toString());
    }

    /**
     * 请求心跳
     */
    public void requestAlive() {
        // Heartbeat query; like every push, it is silently dropped when the connection or online
        // flag is down.
        Packet<BaseMqttRequest<Object>> query = getUpdatePacket("/edus/client/device/aliveStatus");
        push(query);
        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 定时心跳");
    }

    public void queryWhether() {
        // Weather query, built as a body-less packet on its own topic.
        Packet<BaseMqttRequest<Object>> query = getUpdatePacket("/edus/client/bigdata/weather/query");
        push(query);
        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 查询天气");
    }

    /**
     * 查询代接人
     */
    public void querySubstitute() {
        // Substitute-pickup query, built as a body-less packet on its own topic.
        Packet<BaseMqttRequest<Object>> query = getUpdatePacket("/edus/client/student/syncSubstituteData");
        push(query);
        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 查询代接人");
    }

    public void queryAd() {
        // Screen-plan query, built as a body-less packet on its own topic.
        Packet<BaseMqttRequest<Object>> query = getUpdatePacket("/edus/client/poster/screen/queryPadScreenPlan");
        push(query);
        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 查询广告");
    }

    /**
     * Reports the installed app version and package name plus the algorithm and database versions
     * kept in settings, as a bare Packet with head code 203.
     */
    public void uploadVersionMessage() {
        Packet<Object> packet = new Packet<>();
        PacketUtils packetUtils = new PacketUtils();
        Packet.Head head = packetUtils.buildRequestHead(203);
        packet.setHead(head);
        VersionMessage message = new VersionMessage();
        message.setVersion(PackageUtils.getVersionName(MyApplication.getApp()));
        message.setPackageName(PackageUtils.getPackageName(MyApplication.getApp()));
        // Both settings are cast to String, so a stored value of another type throws to the
        // caller, since there is no try.
        message.setAlgorithmVersion((String) SpUtils.getKey("model_version"));
        message.setDatabaseVersion((String) SpUtils.getKey("db_version"));
        packet.setBody(message);

        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传版本信息:" + message.toString());
        push(packet);
    }

    /**
     * Forwards one log record as a bare Packet with head code 204; recordTime is passed both to
     * the head builder and into the body.
     */
    public void uploadLogMessage(String clazz, int level, String recordTime, String msg) {
        Packet<Object> packet = new Packet<>();
        PacketUtils packetUtils = new PacketUtils();
        Packet.Head head = packetUtils.buildRequestHead(204, recordTime);
        packet.setHead(head);
        LogMessage message = new LogMessage();
        message.setClassName(clazz);
        message.setLevel(level);
        // Thread name is always sent empty.
        message.setThreadName("");
        message.setLogRecordTime(recordTime);
        message.setMessage(msg);
        packet.setBody(message);
        push(packet);
    }

    /**
     * 上传同步记录
     */
    public void uploadDataVersion(String recordId, String schoolId, int status, int succeeded, int failed, List<String> failedList) {
        // Full sync-status report: the stored "data_version" serves as both message id and
        // dataVersion, alongside record and school ids, status, and success and failure counts
        // with the failed list.
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<CheckDataVersion>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<CheckDataVersion> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("/edus/client/device/checkDataVersion");

        BaseMqttRequest.Data<CheckDataVersion> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("/edus/client/device/checkDataVersion");
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        // If the setting is absent the cast succeeds with null, and both the id and dataVersion
        // are then null.
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        // Only this overload sets topicVersion; the no-argument uploadDataVersion leaves it unset.
        versionData.setTopicVersion("v1");
        CheckDataVersion checkDataVersion = new CheckDataVersion();
        checkDataVersion.setDataVersion(dataVersion);
        checkDataVersion.setDeviceSn(Constants.CLIENT_ID);
        checkDataVersion.setRecordId(recordId);
        checkDataVersion.setSchoolId(schoolId);
        checkDataVersion.setStatus(status);
        checkDataVersion.setSucceeded(succeeded);
        checkDataVersion.setFailed(failed);
        checkDataVersion.setFailedList(failedList);
        versionData.setMsgBody(checkDataVersion);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);



        // Logged under the SyncDataPresenter tag, not this class.
        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 上传同步记录:" + packet.toString());

    }

    /**
     * Short form of uploadDataVersion: sends only the stored data version, with no record, school
     * or count fields and no topicVersion.
     */
    public void uploadDataVersion() {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<CheckDataVersion>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<CheckDataVersion> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("/edus/client/device/checkDataVersion");

        BaseMqttRequest.Data<CheckDataVersion> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("/edus/client/device/checkDataVersion");
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        // deviceSn is not set in this body, though the envelope still carries the device serial.
        CheckDataVersion checkDataVersion = new CheckDataVersion();
        checkDataVersion.setDataVersion(dataVersion);
        versionData.setMsgBody(checkDataVersion);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);
        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 上传同步记录");
    }

    /**
     * Publishes client attributes, app name and version name, on the v1 attributes topic as a
     * fastjson object, reusing the stored data version as message id.
     */
    public void uploadAttrubutes() {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<com.alibaba.fastjson.JSONObject>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<com.alibaba.fastjson.JSONObject> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("v1/devices/me/attributes");

        BaseMqttRequest.Data<com.alibaba.fastjson.JSONObject> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("v1/devices/me/attributes");
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        // fastjson's JSONObject is used here, while uploadSearchChunkData uses org.json's; the two
        // are different types.
        com.alibaba.fastjson.JSONObject clientJSON = new com.alibaba.fastjson.JSONObject();
        clientJSON.put("clientName", PackageUtils.getAppName(MyApplication.getApp()));
        clientJSON.put("appVersion", PackageUtils.getVersionName(MyApplication.getApp()));
        versionData.setMsgBody(clientJSON);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);

        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 上传客户端属性");
    }

    /**
     * Publishes arbitrary key/value telemetry built from the varargs pairs. With no arguments an
     * empty object is still sent; passing a null array itself throws in the loop.
     */
    public void uploadCommonTelemetry(String[]... relations) {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<com.alibaba.fastjson.JSONObject>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<com.alibaba.fastjson.JSONObject> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("v1/devices/me/telemetry");

        BaseMqttRequest.Data<com.alibaba.fastjson.JSONObject> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("v1/devices/me/telemetry");
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        com.alibaba.fastjson.JSONObject jpayload = new com.alibaba.fastjson.JSONObject();
        // each entry is a {key, value} pair
        for (String[] r : relations) {
            // Null or malformed entries are skipped without error: {"temp","36.5"} is kept, while
            // {"fan"} and {"a","b","c"} are ignored.
            if (r == null || r.length != 2) {
                continue;
            }
            // Later pairs overwrite earlier ones with the same key, so {"temp","36.5"} then
            // {"temp","37"} sends {"temp":"37"}.
            jpayload.put(r[0], r[1]);
        }
        versionData.setMsgBody(jpayload);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);

        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 上传遥测数据");
    }

    /**
     * Requests a set of shared and client attribute keys on a request topic whose id is fixed at
     * 1, so a reply cannot tell repeated requests apart.
     */
    public void uploadSearchOTAmessage() {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<com.alibaba.fastjson.JSONObject>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<com.alibaba.fastjson.JSONObject> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("v1/devices/me/attributes/request/1");

        BaseMqttRequest.Data<com.alibaba.fastjson.JSONObject> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("v1/devices/me/attributes/request/1");
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        com.alibaba.fastjson.JSONObject jpayload = new com.alibaba.fastjson.JSONObject();
        // Keys are one comma-separated string, not an array.
        jpayload.put("sharedKeys", "sw_version,sw_size,sw_title,sw_checksum,sw_checksum_algorithm,sw_url");
        jpayload.put("clientKeys", "clientName");
        versionData.setMsgBody(jpayload);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);

        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 查询ota相关属性");
    }

    /**
     * Requests one chunk of a software package; requestId and chunkId are written into both type
     * and topic, so requestId 7 and chunkId 0 give "v2/sw/request/7/chunk/0".
     */
    public void uploadSearchChunkData(int requestId, int chunkId) {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<JSONObject>> packet = packetUtils.buildRequestHead();
        BaseMqttRequest<JSONObject> baseMqttRequest = new BaseMqttRequest<>();
        baseMqttRequest.setType("v2/sw/request/" + requestId + "/chunk/" + chunkId);

        BaseMqttRequest.Data<JSONObject> versionData = new BaseMqttRequest.Data<>();
        versionData.setMsgTopic("v2/sw/request/" + requestId + "/chunk/" + chunkId);
        versionData.setSendTime(DateUtils.getCurrentNetworkTime());
        String dataVersion = (String) SpUtils.getKey("data_version");
        versionData.setMsgId(dataVersion);
        versionData.setDeviceSN(Constants.CLIENT_ID);
        JSONObject jpayload = new JSONObject();
        // org.json's put declares a checked JSONException, hence the try, which a fixed key and
        // value do not trigger in practice.
        try {
            jpayload.put("test", "test");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        versionData.setMsgBody(jpayload);
        baseMqttRequest.setData(versionData);
        packet.setBody(baseMqttRequest);
        push(packet);

        LogUtil.i(SyncDataPresenter.class, "[Mqtt]: 查询ota chunk 资源");

    }

    /**
     * Single exit for every MQTT message: publishes only when the server reports connected and
     * Constants.isOnline is true, and otherwise drops the packet with no queue or retry.
     */
    private void push(Packet packet) {
        try {
            // Both conditions are re-read on every call, so a packet built while online can still
            // be dropped if the connection falls in between.
            if (MqttServer.getInstance().isConnected() && Constants.isOnline) {
                MqttServer.getInstance().publish(packet);
            }
        } catch (Exception e) {
            // Publish failures are logged here and never reach callers, so their own catch blocks
            // cannot see a failed send.
            e.printStackTrace();
            Log.e("publish出错", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Reports the device's recognition settings, each read from settings with a cast; there is no
     * try, so a missing or wrongly typed setting throws to the caller before anything is pushed.
     */
    public void uploadPadConfig() {
        PacketUtils packetUtils = new PacketUtils();
        Packet<BaseMqttRequest<PadConfig>> packet = packetUtils.buildRequestHead();

        BaseMqttRequest<PadConfig> databaseRequest = new BaseMqttRequest<>();
        String msgTopic = "/edus/client/device/syncPadConfig";
        databaseRequest.setType(msgTopic);

        BaseMqttRequest.Data<PadConfig> data = new BaseMqttRequest.Data<>();
        data.setMsgTopic(msgTopic);
        data.setSendTime(DateUtils.getCurrentNetworkTime());
        // Same value as UPDATE_MSGID, written as a literal.
        data.setMsgId("123456");
        data.setDeviceSN(Constants.CLIENT_ID);
        PadConfig configBody = new PadConfig();

        // Thresholds are stored as floats and sent as text, so a stored 0.8f becomes "0.8".
        configBody.setFaceComparisonThreshold(String.valueOf((float) SpUtils.getKey("threshold")));
        // Each Boolean switch is sent as "1" when on and "0" when off.
        configBody.setSilentLiveSwitch((boolean) SpUtils.getKey("openLive") ? "1" : "0");
        configBody.setSilentLiveThreshold(String.valueOf((float) SpUtils.getKey("livebody")));
        configBody.setMinFace(String.valueOf((int) SpUtils.getKey("minimumFace")));
        configBody.setPictureCompressionSwitch((boolean) SpUtils.getKey("openCompressPic") ? "1" : "0");
        configBody.setDetectFaceSwitch((boolean) SpUtils.getKey("openDetectFace") ? "1" : "0");
        configBody.setSetStudentRecognize((boolean) SpUtils.getKey("setStudentRecognize") ? "1" : "0");
        configBody.setSetParentRecognize((boolean) SpUtils.getKey("setParentRecognize") ? "1" : "0");
        configBody.setScreenSaverSwitch((boolean) SpUtils.getKey("setting_screen_saver_switch") ? "1" : "0");

        data.setMsgBody(configBody);
        databaseRequest.setData(data);

        packet.setBody(databaseRequest);
        // The upload URL is read only for logging here; the packet is pushed without it.
        String value = (String) SpUtils.getKey("httpuploadimg");
        Log.d("upload", value);



        LogUtil.i(UploadDataUtils.class, "[Mqtt]: 上传PAD配置:" + packet.toString());
        push(packet);

    }

    /**
     * Uploads one History's snapshot as a multipart form to the URL stored in "httpuploadimg".
     * Callers in a batch share one MyCounter and pass the batch size, so
     * Constants.isDoingUploadTakeIng clears once size callbacks, successes or failures, have
     * arrived.
     */
    public void uploadTakeImg( History history, int size, MyCounter myCount) {


        LogUtil.d(UploadDataUtils.class, "[HISTORY]: history222:" + history.toString());
        Log.d("upload", "takePath: " + history.getTakePath());
        // Compression is decided per call from settings, so a batch can mix compressed and
        // uncompressed images if the setting changes partway.
        boolean needCompress = (boolean) SpUtils.getKey("openCompressPic");

        JSONObject params = new JSONObject();
        try {
            params.put("deviceSn", history.getDeviceId());
            params.put("clientMessageId", history.getUploadId());

            // The whole image is read into memory before the request is built; a read error ends
            // in the catch below.
            byte[] pictureBytes = Util.getBytesFromPath(history.getTakePath(), needCompress);
            MediaType mediaType = MediaType.parse("image/png");// 这里只上传一张图片，所以不定义数组
            RequestBody fileBody = RequestBody.create(mediaType, pictureBytes);
            // Form fields are file (filename "file"), deviceSn and clientMessageId; the params
            // object above is not included in this body.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "file", fileBody)
                    .addFormDataPart("deviceSn", history.getDeviceId())
                    .addFormDataPart("clientMessageId", history.getUploadId())
                    .build();
            // The URL is passed per call, so changing the setting affects the next upload without
            // rebuilding the service.
            RetrofitServiceManager.getInstance()
                    .create(ReportService.class)
                    .uploadTakeImg( (String) SpUtils.getKey("httpuploadimg"), requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResponseBody>() {
                        @Override
                        public void accept(ResponseBody responseBody) throws Exception {
                            // string() consumes the body, so the response can be read only once.
                            String response = responseBody.string();
                            Log.d("upload", "上传刷脸图片成功");
                            LogUtil.d("upload", "接口成功:" + response);
                            JSONObject object = new JSONObject(response);
                            // Only a JSON reply with success true marks the record uploaded. A
                            // reply without "success" or not valid JSON throws here, and RxJava
                            // routes that to the error consumer, which still advances the count
                            // once.
                            if(object.getBoolean("success")){
                                history.setIsImgUpload(1);
                                DatabaseImpl.getInstance().updateHistory(history);
                                LogUtil.d("http upload","抓拍图片上传成功并修改数据库值为1,"+history.getName());
                            }

                            // The count advances on any reply, and because callbacks are observed
                            // on the main thread, increments from one batch do not interleave.
                            myCount.currentCount++;
                            Log.d("upload", "当前count:为"+myCount.currentCount);
                            // For a batch of 3, the counts reach 1, 2, 3, and the flag clears on
                            // the third callback; >= also clears it if the count was already past
                            // size.
                            if(myCount.currentCount >= size){
                                Constants.isDoingUploadTakeIng = false;
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failure path: the record keeps its previous upload state, so only
                            // the counter and the flag change.
                            LogUtil.d("upload", "上传刷脸图片失败" + SpUtils.getKey("httpuploadimg")+"err:"+throwable.toString());
                            Log.e("upload", throwable.toString());
                            // Counting failures too means the flag clears even when every upload
                            // in the batch fails.
                            myCount.currentCount++;
                            Log.d("upload", "当前count:为"+myCount.currentCount);
                            if(myCount.currentCount >= size){
                                Constants.isDoingUploadTakeIng = false;
                            }

                        }
                    }, new Action() {
                        // Completion only logs; the count is advanced in the success and error
                        // consumers, since an error ends the stream without completion.
                        @Override
                        public void run() throws Exception {
                            Log.d("upload", "上传刷脸图片动作complete");
                        }
                    });

        } catch (Exception e) {

            // Synchronous failures, such as reading the image or building the form, never reach
            // the counter.
            LogUtil.i(UploadDataUtils.class, "[HTTP]: 上传抓拍图片异常  exception:" + e.toString());
            // The flag is cleared immediately without advancing the count, even while other
            // uploads of the same batch may still be in flight.
            Constants.isDoingUploadTakeIng = false;
            e.printStackTrace();
        }
    }
}
