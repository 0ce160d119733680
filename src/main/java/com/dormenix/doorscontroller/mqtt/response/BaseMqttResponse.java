/*
 * Wraps an MQTT message in a common envelope: a direction code, a topic, a message id, a reply id
 * and a body of caller-chosen type T. The fields hold whatever the setters store.
 */
package com.dormenix.doorscontroller.mqtt.response;

/**
 * Desc：mqtt消息的基类
 */
public class BaseMqttResponse<T> {

    /*msgType*/
    public static final int FROMCLOUD = 1;
    /**
     * FROMCLOUD and FROMPAD are the two named values for msgType. The int field does not restrict
     * itself to them, and an unset msgType is 0, which matches neither.
     */
    public static final int FROMPAD = 2;

    private int msgType;
    private String msgTopic;
    private String respMsgId;
    private String msgId;
    private T msgBody;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgTopic() {
        return msgTopic;
    }

    public void setMsgTopic(String msgTopic) {
        this.msgTopic = msgTopic;
    }

    public String getRespMsgId() {
        return respMsgId;
    }

    public void setRespMsgId(String respMsgId) {
        this.respMsgId = respMsgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public T getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(T msgBody) {
        this.msgBody = msgBody;
    }

    @Override
    public String toString() {
        // msgBody is appended through its own toString, so a body class with a toString prints its
        // fields inline, and a null body prints as null.
        return "BaseMqttResponse{" +
                "msgType=" + msgType +
                ", msgTopic='" + msgTopic + '\'' +
                ", respMsgId='" + respMsgId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", msgBody=" + msgBody +
                '}';
    }
}
