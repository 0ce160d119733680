/*
 * Copies six settings from a Builder whose fields callers assign directly. The constructor applies
 * no defaults or checks, so any field left unset stays null.
 */
package com.dormenix.parameter.collectlog;

/**
 * What LogCollector gathers and where it puts and sends it.
 */
public class Config {
    public String[] logType;
    public String deviceSn;
    public String fileServerUrl;
    public String logSavePath;
    public String logZipPath;
    public String databaseName;

    public Config(Builder builder) {
        // The array reference is taken from the builder as it is, so a later change to its
        // elements through the builder also shows here.
        logType = builder.logType;
        deviceSn = builder.deviceSn;
        fileServerUrl = builder.fileServerUrl;
        logSavePath = builder.logSavePath;
        logZipPath = builder.logZipPath;
        databaseName = builder.databaseName;
    }

    public static class Builder {
        public String[] logType;
        public String deviceSn;
        public String fileServerUrl;
        public String logSavePath;
        public String logZipPath;
        public String databaseName;
    }
}
