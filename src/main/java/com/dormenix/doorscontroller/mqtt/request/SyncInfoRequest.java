/*
 * Names a sync request by record, creator and device. The same four fields open FaceLogInfo and
 * PadSyncInfo, which add a list to them.
 */
package com.dormenix.doorscontroller.mqtt.request;

public class SyncInfoRequest {

    /** 记录编号 */
    private String recordId;
    /** 创建人名称 */
    private String creatorName;
    /** 创建人ID */
    private String creatorId;
    /** 设备编号 */
    private String deviceSn;

    @Override
    public String toString() {
        // Builds the debug text by string concatenation, so an unset field prints as null rather
        // than throwing.
        return "SyncInfoRequest{" +
                "recordId='" + recordId + '\'' +
                ", creatorName='" + creatorName + '\'' +
                ", creatorId='" + creatorId + '\'' +
                ", deviceSn='" + deviceSn + '\'' +
                '}';
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceSn() {
        return deviceSn;
    }
}
