/*
 * Holds a numeric result code, a DataInfo payload of switches, intervals, retry counts and storage
 * periods, and a list of code/text message pairs. Every class here is a plain bean with no logic,
 * so any field never set keeps its Java default: 0, false or null.
 */
package com.dormenix.update.model;

import java.util.List;

public class IotResult {

    /**
     * Plain int with no range check; its meaning is left to the caller.
     */
    private int resCode;
    /**
     * Null until setResData is called.
     */
    private DataInfo resData;
    /**
     * May be null or hold several entries; the list is stored and returned as given, not copied.
     */
    private List<ResMsgInfo> resMsg;

    public DataInfo getResData() {
        return resData;
    }

    public void setResData(DataInfo resData) {
        this.resData = resData;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public int getResCode() {
        return resCode;
    }

    public List<ResMsgInfo> getResMsg() {
        return resMsg;
    }

    public void setResMsg(List<ResMsgInfo> resMsg) {
        this.resMsg = resMsg;
    }

    /**
     * Settings payload; the two switches differ in type, sendSystemInfoSwitch being a boolean
     * while iotUploadSwitch is an int that callers compare numerically.
     */
    public static class DataInfo {

        /**
         * 是否发送系统信息
         */
        private boolean sendSystemInfoSwitch;

        /**
         * 上传记录开关
         */

        private int iotUploadSwitch;
        /**
         * 上传间隔时间
         */
        private int iotUploadInterval;
        /**
         * 上传logCount数
         */

        private int iotUploadCount;

        /**
         * 上传服务器地址
         */
        private String iotUploadApiBase;

        /**
         * Kept as a String with no format check.
         */
        private String iotAddress;

        /**
         * A String, not a number, so callers must parse it before using it as a port.
         */
        private String iotMqttPort;


        /**
         * mqtt重连次数
         */
        private int retryCountMax;
        /**
         * mqtt 重置重试次数
         */
        private int resetRetryCount;

        /**
         * 日志级别
         */
        private String logType;
        /**
         * 文件日志保存天数
         */
        private int fileLogType;
        /**
         * 考勤记录保存天数
         */
        private int loseLogType;

        /**
         * 人脸照片保存天数
         */
        private int liveFailLogType;

        
        /**
        * 考勤日期
        */
        
        private long attendanceDate;

        /**
         * False when never set.
         */
        public boolean isSendSystemInfoSwitch() {
            return sendSystemInfoSwitch;
        }

        public void setSendSystemInfoSwitch(boolean sendSystemInfoSwitch) {
            this.sendSystemInfoSwitch = sendSystemInfoSwitch;
        }

        /**
         * Prints every one of the fourteen fields; string fields are quoted, so an unset one
         * appears as 'null'.
         */
        @Override
        public String toString() {
            return "DataInfo{" +
                    "iotAddress='" + iotAddress + '\'' +
                    ", iotMqttPort='" + iotMqttPort + '\'' +
                    ", logType='" + logType + '\'' +
                    ", retryCountMax=" + retryCountMax +
                    ", resetRetryCount=" + resetRetryCount +
                    ", fileLogType=" + fileLogType +
                    ", loseLogType=" + loseLogType +
                    ", liveFailLogType=" + liveFailLogType +
                    ", attendanceDate=" + attendanceDate +
                    ", iotUploadSwitch=" + iotUploadSwitch +
                    ", iotUploadInterval=" + iotUploadInterval +
                    ", iotUploadCount=" + iotUploadCount +
                    ", sendSystemInfoSwitch=" + sendSystemInfoSwitch +
                    ", iotUploadApiBase='" + iotUploadApiBase + '\'' +
                    '}';
        }

        /**
         * Returns the raw int; this class gives no meaning to particular values.
         */
        public int getIotUploadSwitch() {
            return iotUploadSwitch;
        }

        public void setIotUploadSwitch(int iotUploadSwitch) {
            this.iotUploadSwitch = iotUploadSwitch;
        }

        /**
         * Unit of the interval is not fixed by this class.
         */
        public int getIotUploadInterval() {
            return iotUploadInterval;
        }

        public void setIotUploadInterval(int iotUploadInterval) {
            this.iotUploadInterval = iotUploadInterval;
        }

        public int getIotUploadCount() {
            return iotUploadCount;
        }

        public void setIotUploadCount(int iotUploadCount) {
            this.iotUploadCount = iotUploadCount;
        }

        public String getIotUploadApiBase() {
            return iotUploadApiBase;
        }

        public void setIotUploadApiBase(String iotUploadApiBase) {
            this.iotUploadApiBase = iotUploadApiBase;
        }

        public void setIotMqttPort(String iotMqttPort) {
            this.iotMqttPort = iotMqttPort;
        }

        /**
         * Returned as stored; this class enforces no lower or upper bound.
         */
        public int getRetryCountMax() {
            return retryCountMax;
        }

        public void setRetryCountMax(int retryCountMax) {
            this.retryCountMax = retryCountMax;
        }

        public int getResetRetryCount() {
            return resetRetryCount;
        }

        public void setResetRetryCount(int resetRetryCount) {
            this.resetRetryCount = resetRetryCount;
        }

        public void setLogType(String logType) {
            this.logType = logType;
        }

        public String getLogType() {
            return logType;
        }


        public void setIotAddress(String iotAddress) {
            this.iotAddress = iotAddress;
        }

        public String getIotAddress() {
            return iotAddress;
        }

        /**
         * Returns the raw string, possibly null.
         */
        public String getIotMqttPort(){
            return iotMqttPort;
        }

        public void setFileLogType(int fileLogType) {
            this.fileLogType = fileLogType;
        }

        public int getFileLogType() {
            return fileLogType;
        }

        public void setAttendanceDate(long attendanceDate) {
            this.attendanceDate = attendanceDate;
        }

        /**
         * Returned as a long with no unit or time zone applied here.
         */
        public long getAttendanceDate(){
            return attendanceDate;
        }

        public void setLoseLogType(int loseLogType){
            this.loseLogType = loseLogType;
        }

        public int getLoseLogType(){
            return loseLogType;
        }

        public void setLiveFailLogType(int liveFailLogType) {
            this.liveFailLogType = liveFailLogType;
        }

        public int getLiveFailLogType() {
            return liveFailLogType;
        }
    }

    /**
     * One code/text pair from resMsg; both fields are plain strings that may be null.
     */
    public static class ResMsgInfo {
        private String msgCode;
        private String msgText;

        public void setMsgText(String msgText) {
            this.msgText = msgText;
        }

        public String getMsgText() {
            return msgText;
        }

        public String getMsgCode() {
            return msgCode;
        }

        public void setMsgCode(String msgCode) {
            this.msgCode = msgCode;
        }
    }
}
