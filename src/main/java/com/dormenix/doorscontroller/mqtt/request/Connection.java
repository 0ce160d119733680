package com.dormenix.doorscontroller.mqtt.request;

/**
 * Desc：MQTT连接的请求实体
 */
public class Connection {

}
