package com.dormenix.doorscontroller.entity;

import com.dormenix.doorscontroller.mqtt.request.SyncInfoRequest;

/**
 * EventBus event: the server asked for the recognition log (refreshRealTimeFaceLogInfo).
 */
public class FacelogEvent {
    private SyncInfoRequest syncInfoRequest;

    public FacelogEvent(SyncInfoRequest syncInfoRequest) {
        this.syncInfoRequest = syncInfoRequest;
    }

    public SyncInfoRequest getSyncInfoRequest() {
        return syncInfoRequest;
    }
}
