package com.dormenix.edus.mqtt.inter;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * description:MQTT服务器连接监听
 */
public interface IMqttCallBack {
    //连接成功
    void connectSuccess(IMqttToken asyncActionToken);
    //连接失败
    void connectFail(IMqttToken asyncActionToken, Throwable exception,String cause);
    //连接丢失,断开连接
    void connectionLost(Throwable cause);
    //发送消息成功
    void deliveryComplete(IMqttDeliveryToken token);
    //订阅消息成功
    void subscribeSuccess(IMqttToken iMqttToken);
    //订阅消息失败
    void subscribeFail(IMqttToken iMqttToken, Throwable throwable);
    //设备没有注册
    void deviceNotRegistered();
    //处理 Edus_MQTT 服务端，客户端发过来的消息
    void handleMessage(String json);
    //设备上线
    void onLine();
}
