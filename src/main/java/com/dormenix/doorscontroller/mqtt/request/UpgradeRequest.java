/*
 * Describes a device's upgrade query: its current version, a timestamp, its serial number, its OS
 * type and a resume flag. Each is a plain property with a getter and setter, and toString renders
 * all five for logging.
 */
package com.dormenix.doorscontroller.mqtt.request;

public class UpgradeRequest {
    /** 版本 */
    private String boxVersion;
    /** 时间戳 */
    private String timestamp;
    /** 设备编号 */
    private String sn;
    /** 系统类型 */
    private String osType;
    /** 是否开启断点续传 */
    private boolean enableCheckPoint;

    public String getBoxVersion() {
        return boxVersion;
    }

    public void setBoxVersion(String boxVersion) {
        this.boxVersion = boxVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public boolean isEnableCheckPoint() {
        return enableCheckPoint;
    }

    public void setEnableCheckPoint(boolean enableCheckPoint) {
        this.enableCheckPoint = enableCheckPoint;
    }

    @Override
    public String toString() {
        // Unlike the four string fields, enableCheckPoint prints without quotes, as true or false.
        return "UpgradeRequest{" +
                "boxVersion='" + boxVersion + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sn='" + sn + '\'' +
                ", osType='" + osType + '\'' +
                ", enableCheckPoint=" + enableCheckPoint +
                '}';
    }
}
