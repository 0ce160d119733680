/*
 * Carries one log entry for upload: source class, level, thread name, time and text, each set and
 * read without checks.
 */
package com.dormenix.doorscontroller.mqtt.request;

/**
 * Function：日志上报
 */
public class LogMessage {

    /** 类名 */
    private String className;
    /** 日志级别 */
    private int level;
    /** 线程名 */
    private String threadName;
    /** 记录时间 */
    private String logRecordTime;
    /** 日志内容 */
    private String message;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Level is a primitive int, so an entry never given one reports 0 rather than null.
     */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    /**
     * The time is stored as text; its format is whatever the caller wrote.
     */
    public String getLogRecordTime() {
        return logRecordTime;
    }

    public void setLogRecordTime(String logRecordTime) {
        this.logRecordTime = logRecordTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
