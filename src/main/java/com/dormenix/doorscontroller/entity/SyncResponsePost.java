package com.dormenix.doorscontroller.entity;

/**
 * EventBus event: a sync request was not carried out; msg tells why.
 */
public class SyncResponsePost {
    private String msg;

    public SyncResponsePost(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
