package com.dormenix.edus.mqtt.protocol;

import com.alibaba.fastjson.JSON;

/**
 * One MQTT message: a head naming it and a body. toString() is the JSON that is published.
 */
public class Packet<T> {
    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    /**
     * id of the message (or of the request answered), code of the command, type: 0 notify,
     * 1 request, 2 response; targetId where a command names one.
     */
    public static class Head {
        private long id;
        private int code;
        private int type;
        private String targetId;

        public Head(long id, int code, int type) {
            this.id = id;
            this.code = code;
            this.type = type;
        }

        public Head(long id, int code, int type, String targetId) {
            this(id, code, type);
            this.targetId = targetId;
        }

        public Head(long id, int type) {
            this.id = id;
            this.type = type;
        }

        public long getId() {
            return id;
        }

        public int getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public String getTargetId() {
            return targetId;
        }
    }
}
