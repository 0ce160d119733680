/*
 * Wraps a single SyncInfoRequest so it can be handed on as one event object. The setter can
 * replace the request after construction.
 */
package com.dormenix.doorscontroller.entity;

import com.dormenix.doorscontroller.mqtt.request.SyncInfoRequest;

public class SyncInfoEvent {
    private SyncInfoRequest syncInfoRequest;

    public SyncInfoEvent(SyncInfoRequest syncInfoRequest) {
        this.syncInfoRequest = syncInfoRequest;
    }

    public void setSyncInfoRequest(SyncInfoRequest syncInfoRequest){
        this.syncInfoRequest = syncInfoRequest;
    }
    public SyncInfoRequest getSyncInfoRequest(){
        return syncInfoRequest;
    }
}
