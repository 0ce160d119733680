/*
 * Generic envelope for a request to the platform. The outer object carries a type string and one
 * Data block, and Data holds the message metadata (id, topic, send time, device serial, topic
 * version) plus a payload of type T. There is no logic or validation, so callers fill each field
 * before sending.
 */
package com.dormenix.edus.mqtt.entity;

/**
 * Body of a request to the platform: type is the topic, data carries the message.
 */
public class BaseMqttRequest<T> {
    private String type;
    /**
     * The field is typed Data<T> with the outer T, so the payload type is fixed by the request's
     * own type argument.
     */
    private Data<T> data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Data<T> getData() {
        return data;
    }

    public void setData(Data<T> data) {
        this.data = data;
    }

    /**
     * It is a static nested class, so it can be built on its own before being set into a request.
     */
    public static class Data<T> {
        private String msgId;
        private String msgTopic;
        private String sendTime;
        private String deviceSN;
        private String topicVersion;
        /**
         * The payload is held as given, with no check; null is allowed.
         */
        private T msgBody;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getMsgTopic() {
            return msgTopic;
        }

        public void setMsgTopic(String msgTopic) {
            this.msgTopic = msgTopic;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public String getDeviceSN() {
            return deviceSN;
        }

        public void setDeviceSN(String deviceSN) {
            this.deviceSN = deviceSN;
        }

        public String getTopicVersion() {
            return topicVersion;
        }

        public void setTopicVersion(String topicVersion) {
            this.topicVersion = topicVersion;
        }

        public T getMsgBody() {
            return msgBody;
        }

        public void setMsgBody(T msgBody) {
            this.msgBody = msgBody;
        }
    }
}
