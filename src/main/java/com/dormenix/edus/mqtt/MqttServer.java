/*
 * Keeps one process-wide MQTT connection on Paho's MqttAndroidClient. init builds the connect
 * options and client from a Builder, and connect starts an asynchronous connect. On success the
 * device subscribes to its inbound topic and then publishes an online packet. Each arriving
 * message goes to a thread pool, which reads head.code and passes the message to IMqttCallBack. A
 * failed connect, a lost connection or an address change each clears any pending retry and
 * schedules one connect 10 s later through MyHandler, so at most one such retry is queued. init
 * must run before connect or reConnect, because it creates both the handler and the client that
 * the callbacks use.
 */
package com.dormenix.edus.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dormenix.edus.base.utils.DateUtils;
import com.dormenix.edus.mqtt.entity.BaseMqttRequest;
import com.dormenix.edus.mqtt.inter.IMqttCallBack;
import com.dormenix.edus.mqtt.protocol.Packet;
import com.dormenix.edus.mqtt.protocol.PacketUtils;
import com.dormenix.edus.mqtt.util.Client;
import com.dormenix.edus.mqtt.util.SecurityUtil;
import com.dormenix.parameter.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mqtt长连接，用于接收服务端下发的消息并发布客户端消息
 */
public class MqttServer {
  /**
   * The singleton; it is created lazily in getInstance.
   */
  private static MqttServer mqttConnection;
  private String serverUrl, clientId, userName, passWord;
  private MqttAndroidClient mqttAndroidClient;
  private MqttConnectOptions mqttConnectOptions;
  private IMqttCallBack iMqttCallBack;
  private Context context;
  /**
   * Created together with the singleton. Each arriving message runs on a pool thread, so
   * IMqttCallBack.handleMessage may run concurrently and off the main thread.
   */
  private static ExecutorService executorService;
  private static final int KEEP_ALIVE_INTERVAL = 30;
  private static final int CONNECT_TIMEOUT = 10;
  /**
   * Delay in milliseconds (10 * 1000 = 10000) before MyHandler retries connect.
   */
  private static final int MESSAGE_DELAY_TIME = 10 * 1000;

  private static final String CLIENT_ID = Client.CLIENT_ID;
  private static final String USERNAME = CLIENT_ID;
  /**
   * Plain default password; init encodes it with SecurityUtil before the broker sees it.
   */
  private static final String PASSWORD = "pad::" + USERNAME;
  /**
   * Topic subscribed after every successful connect; its last level is the client id.
   */
  private static final String ARRIVED_TOPIC = "/d/pad/" + CLIENT_ID;
  private MyHandler handler;
  private static final int DEFAULT_QOS = 1;//服务质量
  /**
   * The what codes for MyHandler. SUCCESS is not sent in this class and MyHandler ignores it; the
   * other three all lead to a reconnect.
   */
  public static final int MQTT_CONNECT_SUCCESS = 0;
  public static final int MQTT_CONNECT_FAIL = 1;
  public static final int MQTT_CONNECT_LOST = 2;
  public static final int MQTT_CONNECT_CHANGE = 3;

  //tb的topic主题定义
  public static final String attributes_topic = "v1/devices/me/attributes";//tb 属性上传topic
  /**
   * The trailing "+" is the MQTT single-level wildcard, so one subscription matches any single
   * level in that position.
   */
  public static final String attributes_topic_response = "v1/devices/me/attributes/response/+";//tb属性响应订阅通道
  public static final String tb_telemetry = "v1/devices/me/telemetry";//tb遥测
  public static final String TB_PUB_RPCCLIENT_REQ = "v1/devices/me/rpc/request/";//发布客户端rpc消息地址
  public static final String TB_SUB_RPCCLIENT_RESP = "v1/devices/me/rpc/response/+";//订阅客户端rpc消息返回地址

  public static final String TB_SUB_RPCSERVER = "v1/devices/me/rpc/request/+";//订阅服务端rpc消息的地址
  public static final String TB_PUB_RPCSERVER_RESP = "v1/devices/me/rpc/response/";//发布服务端rpc消息的返回地址

  public static final String sw_chunk_topic = "v2/sw/response/+/chunk/+";//tb固件升级

  /**
   * publish sends every packet here. The topic given to commonPublish only goes into the packet
   * body.
   */
  private static final String SEND_TOPIC = "/s/pad";//从客户端发送信息的通道

  private MqttCallback mqttCallback = new MqttCallback() {
    @Override public void connectionLost(Throwable cause) {
      if (iMqttCallBack != null) {
        iMqttCallBack.connectionLost(cause);
      }
      LogUtil.i(MqttServer.class, "[Mqtt]: connectionLost ");
      if (cause != null) {
        String _cause = cause.toString();
        LogUtil.i(MqttServer.class, "[Mqtt]: connectionLost :" + _cause);
      }
      //移除旧消息，并延时发送连接丢失的handler消息
      handler.removeMessages(MQTT_CONNECT_CHANGE);
      handler.removeMessages(MQTT_CONNECT_FAIL);
      handler.removeMessages(MQTT_CONNECT_LOST);
      handler.sendEmptyMessageDelayed(MQTT_CONNECT_LOST, MESSAGE_DELAY_TIME);
    }

    @Override public void messageArrived(String topic, MqttMessage message) throws Exception {
      // The payload is decoded with the platform default charset.
      String msgContent = new String(message.getPayload());
      int qos = message.getQos();
      String info = topic + ";qos:" + qos + ";retained:" + message.isRetained();
      LogUtil.d(MqttServer.class, "[Mqtt]: messageArrived:" + msgContent);

      // Parsing and callback work run on the pool, so this Paho callback returns without waiting
      // for them.
      executorService.execute(new MessageRunnable(msgContent, topic, qos));
    }

    @Override public void deliveryComplete(IMqttDeliveryToken token) {
      if (iMqttCallBack != null) {
        iMqttCallBack.deliveryComplete(token);
      }
    }
  };

  private IMqttActionListener iMqttActionListener = new IMqttActionListener() {
    @Override public void onSuccess(IMqttToken asyncActionToken) {
      LogUtil.i(MqttServer.class, "[Mqtt]: connect success");
      if (iMqttCallBack != null) {
        iMqttCallBack.connectSuccess(asyncActionToken);
      }
      // Runs after each successful connect. With cleanSession true (the Builder default) the
      // broker keeps no subscriptions between sessions, so subscribing again here is required.
      subscribeToTopic(new String[] { ARRIVED_TOPIC }, new int[] { DEFAULT_QOS });
    }

    @Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
      if (exception instanceof MqttSecurityException) {
        MqttSecurityException error = ((MqttSecurityException) exception);
        // In Paho, reason code 4 is the failed-authentication code; here it is reported as
        // deviceNotRegistered instead of connectFail.
        if (error.getReasonCode() == 4) {//设备错误码
          LogUtil.i(MqttServer.class, "[Mqtt]: onFailure: 设备未注册！");
          if (iMqttCallBack != null) {
            iMqttCallBack.deviceNotRegistered();
          }
        } else {
          String ttt = exception.toString();
          LogUtil.i(MqttServer.class, "[Mqtt]: onFailure: " + ttt);
          if (iMqttCallBack != null) {
            iMqttCallBack.connectFail(asyncActionToken, exception, serverUrl);
          }
        }
      } else {
        String ttt = exception.toString();
        LogUtil.i(MqttServer.class, "[Mqtt]: onFailure: " + ttt);
        if (iMqttCallBack != null) {
          iMqttCallBack.connectFail(asyncActionToken, exception, serverUrl);
        }

      }
      exception.printStackTrace();
      handler.removeMessages(MQTT_CONNECT_CHANGE);
      handler.removeMessages(MQTT_CONNECT_FAIL);
      handler.removeMessages(MQTT_CONNECT_LOST);
      // A retry is scheduled after every failure, including the not-registered case.
      handler.sendEmptyMessageDelayed(MQTT_CONNECT_FAIL, MESSAGE_DELAY_TIME);
    }
  };

  public static MqttServer getInstance() {
    if (mqttConnection == null) {
      //双重校验锁
      synchronized (MqttServer.class) {
        if (mqttConnection == null) {
          mqttConnection = new MqttServer();
          // The pool is created only alongside the first instance, so messageArrived can rely on
          // it being non-null.
          executorService = Executors.newCachedThreadPool();
        }
      }
    }
    return mqttConnection;
  }

  private MqttServer() {
  }

  /**
   * Collects settings for init. Username, password and client id default to the constants, so only
   * context and serverUrl must be set before init.
   */
  public static final class Builder {
    private String serverUrl, clientId;
    private String userName, passWord;
    private Context context;
    //连接服务器的超时时长
    private int timeOut = CONNECT_TIMEOUT;
    private int keepAliveInterval = KEEP_ALIVE_INTERVAL;
    private boolean retained = false;//是否保留
    private boolean cleanSession = true;
    private boolean autoReconnect = false;

    public Builder() {
      this.userName = USERNAME;
      this.passWord = PASSWORD;
      this.clientId = CLIENT_ID;
    }

    public Builder serverUrl(String val) {
      serverUrl = val;
      return this;
    }

    public Builder userName(String val) {
      userName = val;
      return this;
    }

    public Builder passWord(String val) {
      passWord = val;
      return this;
    }

    public Builder clientId(String val) {
      clientId = val;
      return this;
    }

    public Builder timeOut(int val) {
      timeOut = val;
      return this;
    }

    public Builder keepAliveInterval(int val) {
      keepAliveInterval = val;
      return this;
    }

    public Builder retained(boolean val) {
      retained = val;
      return this;
    }

    public Builder autoReconnect(boolean val) {
      autoReconnect = val;
      return this;
    }

    public Builder cleanSession(boolean val) {
      cleanSession = val;
      return this;
    }

    public Builder context(Context mcontext) {
      context = mcontext;
      return this;
    }
  }

  /**
   * Options and fields are rebuilt on each call. The handler and client are made only on the first
   * call, so a later init changes options and credentials while the client keeps its first server
   * URL and client id.
   */
  public void init(Builder builder) {
    context = builder.context;
    serverUrl = builder.serverUrl;
    clientId = builder.clientId;
    userName = builder.userName;
    passWord = builder.passWord;
    mqttConnectOptions = new MqttConnectOptions();
    //设置连接超时
    mqttConnectOptions.setConnectionTimeout(builder.timeOut);
    //设置重新连接
    mqttConnectOptions.setAutomaticReconnect(builder.autoReconnect);
    //是否清空客户端的连接记录，若为true客户端只保持连接，不跟上次登录信息挂钩，否则上次登录服务器端可能还会缓存信息
    mqttConnectOptions.setCleanSession(builder.cleanSession);
    //心跳时间
    mqttConnectOptions.setKeepAliveInterval(builder.keepAliveInterval);
    mqttConnectOptions.setUserName(builder.userName);
    SecurityUtil securityUtil = new SecurityUtil();
    //加密
    mqttConnectOptions.setPassword(securityUtil.encode(builder.passWord).toCharArray());

    String _serverURI = builder.serverUrl;
    LogUtil.i(MqttServer.class, "[Mqtt] :init the serverURI is :" + _serverURI);
    if (handler == null) {
      // The no-argument Handler constructor binds to the calling thread's Looper, so init must be
      // called from a thread that has one, such as the main thread.
      handler = new MyHandler(builder.context);
    }
    if (mqttAndroidClient == null) {
      mqttAndroidClient = new MqttAndroidClient(context, builder.serverUrl, builder.clientId);
      mqttAndroidClient.setCallback(mqttCallback);
    }
  }

  public void connect() {
    try {
      // Skipped when already connected, which makes the delayed retries harmless once a connection
      // exists. The result arrives through iMqttActionListener.
      if (null != mqttAndroidClient && !mqttAndroidClient.isConnected()) {
        String u = serverUrl;
        LogUtil.i(MqttServer.class, "[Mqtt]: connect url:" + u);
        mqttAndroidClient.connect(mqttConnectOptions, null, iMqttActionListener);
      }
    } catch (MqttException e) {
      String s = String.valueOf(e);
      LogUtil.e(MqttServer.class, "[Mqtt]:  连接异常 ：" + s);
    }
  }

  public void publish(final Packet packet) {
    try {
      final String text = packet.toString();
      // The payload is Packet.toString encoded with the default charset, and the QoS is the
      // MqttMessage default.
      MqttMessage message = new MqttMessage(text.getBytes());
      if (mqttAndroidClient != null) {
        mqttAndroidClient.publish(SEND_TOPIC, message);
        // Messages over 1000 characters are logged as an empty string to keep the log short.
        LogUtil.d(MqttServer.class,
            "[Mqtt]:  SEND_TOPIC ——> " + SEND_TOPIC + " message---> " + (message.toString()
                .length() > 1000 ? "" : message.toString()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 发布请求信息
   * @param topic:
   * @param jsonOrg:
   * @return void
   */
  public void commonPublish(String topic, JSONObject jsonOrg) {
    // The org.json object goes through a string and is parsed again as a fastjson object, because
    // BaseMqttRequest holds a fastjson body.
    String jsonstr=jsonOrg.toString();
    Log.d("mqtt common",jsonstr);
    com.alibaba.fastjson.JSONObject json = JSON.parseObject(jsonstr);
    if (mqttAndroidClient != null) {

      PacketUtils packetUtils=new PacketUtils();

      // The topic is stored twice in the body, as type and as msgTopic, and the send time comes
      // from DateUtils.
      Packet packet = packetUtils.buildRequestHead();
      BaseMqttRequest<com.alibaba.fastjson.JSONObject> baesobj=new BaseMqttRequest<com.alibaba.fastjson.JSONObject>();
      baesobj.setType(topic);
      BaseMqttRequest.Data<com.alibaba.fastjson.JSONObject> dt=new BaseMqttRequest.Data<>();
      dt.setMsgTopic(topic);
      dt.setSendTime(DateUtils.getCurrentNetworkTime());
      dt.setMsgBody(json);
      baesobj.setData(dt);
      packet.setBody(baesobj);

      publish(packet);

    }
  }

  public void  sendTbTelemetry(String[]... keyAndVal){
    JSONObject jpayload=new JSONObject();
    try {
      // Only two-element arrays are used, and a repeated key keeps its last value. Example:
      // ({"a","1"}, {"b"}, {"a","2"}) gives {"a":"2"}. Values stay strings.
      for (String[] kVe:keyAndVal) {
          if(kVe!=null&&kVe.length==2){
            jpayload.put(kVe[0],kVe[1]);
          }
      }



    } catch (JSONException e) {
      e.printStackTrace();
    }
     MqttServer.getInstance().commonPublish(tb_telemetry,jpayload);

  }


  //下面是关于TB的设施函数
  public void searchOTAmessage(){
    Log.d("mqtt","查询一次tb属性");
    JSONObject jpayload=new JSONObject();

    try {
      String sharedKeys="sw_version,sw_size,sw_title,sw_checksum,sw_checksum_algorithm,sw_url";
      String clientKeys="clientName";

      jpayload.put("sharedKeys",sharedKeys);
      jpayload.put("clientKeys",clientKeys);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * 断开连接
   *
   */
  public void disconnect() {
    try {
      if (mqttAndroidClient != null) {
        LogUtil.i(MqttServer.class, mqttAndroidClient.toString());
        // Paho's disconnect is asynchronous; its failures surface here only when the call itself
        // throws.
        mqttAndroidClient.disconnect();
        LogUtil.i(MqttServer.class, "[Mqtt]： 主动断开连接");
      }
    } catch (Exception e) {
      LogUtil.i(MqttServer.class, "[Mqtt]： disconnect:" + e.toString());
    }
  }

  /**
   * Mqtt地址的重设
   *
   * @param context
   * @param lastip 服务器地址
   * @param port 端口
   */
  public void reConnect(Context context, String lastip, String port) {
    // The context is stored even when the method returns early on an empty ip or port.
    this.context = context;
    if (TextUtils.isEmpty(lastip) || TextUtils.isEmpty(port)) {
      return;
    }
    String uri = "tcp://" + lastip;
    if (!TextUtils.isEmpty(port)) {
      uri += ":" + port;
    }

    if (mqttAndroidClient != null) {
      // The old client lets go of its receiver and service binding once its disconnect is done,
      // so no callback of it is left pending.
      final MqttAndroidClient oldClient = mqttAndroidClient;
      // The old client is released whether its disconnect succeeds or fails, so it cannot call
      // back into this instance later.
      try {
        oldClient.disconnect(null, new IMqttActionListener() {
          @Override public void onSuccess(IMqttToken asyncActionToken) {
            oldClient.unregisterResources();
          }

          @Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            oldClient.unregisterResources();
          }
        });
      } catch (Exception e) {
        LogUtil.i(MqttServer.class, "[Mqtt]： disconnect:" + e);
      }
      serverUrl = uri;
      // The new client keeps the old client id, callback and options. It is not connected now;
      // MQTT_CONNECT_CHANGE makes MyHandler connect it after 10 s.
      mqttAndroidClient =
          new MqttAndroidClient(this.context, serverUrl, clientId);
      mqttAndroidClient.setCallback(mqttCallback);
      LogUtil.i("mqtt 查看client", mqttAndroidClient.toString());
      handler.removeMessages(MQTT_CONNECT_CHANGE);
      handler.removeMessages(MQTT_CONNECT_FAIL);
      handler.removeMessages(MQTT_CONNECT_LOST);
      handler.sendEmptyMessageDelayed(MQTT_CONNECT_CHANGE, MESSAGE_DELAY_TIME);
    } else {
      Log.d("mqtt", "当前mqtt" + "client" + "对象不存在,不做处理");
    }
  }

  /**
   * 订阅某个主题
   *
   * @param topic
   * @param qos
   */
  public void subscribeToTopic(final String[] topic, final int[] qos) {
    try {
      if (mqttAndroidClient != null) {
        // topic and qos are paired by index, so the two arrays must have the same length.
        mqttAndroidClient.subscribe(topic, qos, null, new IMqttActionListener() {
          @Override public void onSuccess(IMqttToken asyncActionToken) {
            String t = Arrays.toString(topic);
            String q = Arrays.toString(qos);
            LogUtil.i(MqttServer.class, "[Mqtt]:   订阅成功：" + t + ";" + q);

            Packet online = new Packet<>();
            PacketUtils packetUtils = new PacketUtils();
            // The head code 0 marks an online notice. Because subscribing follows every connect,
            // this notice is published on each reconnect.
            online.setHead(packetUtils.buildRequestHead(0)); //上线通知
            MqttServer.this.publish(online);

            LogUtil.i(MqttServer.class, "[Mqtt]:   上线");

            if (iMqttCallBack != null) {
              iMqttCallBack.subscribeSuccess(asyncActionToken);
            }
          }

          @Override public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // Failures are logged only when a callback is set.
            if (iMqttCallBack != null) {
              iMqttCallBack.subscribeFail(asyncActionToken, exception);
              LogUtil.i(MqttServer.class, "[Mqtt]:   订阅失败");
            }
          }
        });
      }
    } catch (MqttException e) {
      String s = String.valueOf(e);
      LogUtil.i(MqttServer.class, "[Mqtt]:   订阅异常" + s);
      e.printStackTrace();
    }
  }

  /**
   * 判断该mqtt是否成功连接
   *
   * @return true：已经连接
   */
  public boolean isConnected() {
    return null != mqttAndroidClient && mqttAndroidClient.isConnected();
  }

  /**
   * 设置MqttConn的接口实例
   *
   * @param state
   */
  public void setIMqttCallback(IMqttCallBack state) {
    this.iMqttCallBack = state;
  }

  /**
   * Static, so it holds no reference to the outer instance; it reaches the connection through
   * getInstance.
   */
  private static class MyHandler extends Handler {
    private final WeakReference<Context> contextWeakReference;

    public MyHandler(Context context) {
      contextWeakReference = new WeakReference<Context>(context);
    }

    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case MQTT_CONNECT_SUCCESS:
          break;
        case MQTT_CONNECT_FAIL:
        case MQTT_CONNECT_LOST:
        case MQTT_CONNECT_CHANGE:
          MqttServer.getInstance().connect();
          break;
        default:
          break;
      }
      // Retries are delegated to the base Handler after the switch.
      super.handleMessage(msg);
    }
  }

  /**
   * Runs on a pool thread. The message must be JSON with head.code, or it is logged and dropped
   * before handleMessage is called.
   */
  private class MessageRunnable implements Runnable {
    private String msg;
    private String topic;
    private int qos;

    public MessageRunnable(String message, String topic, int currentQos) {
      this.msg = message;
      this.topic = topic;
      this.qos = currentQos;
    }

    @Override public void run() {
      int type=0;
      //code为0时代表自身上线成功的消息
      try {
        com.alibaba.fastjson.JSONObject jobj = JSON.parseObject(msg);
        // A missing head makes getJSONObject return null and throw. A missing code makes unboxing
        // the null Integer throw. Both are caught below and the message is dropped.
        type = jobj.getJSONObject("head").getInteger("code");
      } catch (Exception e) {
        LogUtil.e(MqttServer.class, "[Mqtt]: message parse:" + e);
        return;
      }
      // A code-0 message fires onLine and then still reaches handleMessage like any other message.
      if(type==0){
        Log.d("收到上线信息",msg);
          if(iMqttCallBack!=null){
            iMqttCallBack.onLine();
          }
      }
        if (iMqttCallBack != null) {
          iMqttCallBack.handleMessage(msg);
        }
    }
  }
}
