/*
 * Reports the installed app's version and package name together with the algorithm model and data
 * versions. All four are strings set and read as given, with no parsing or comparison here, so any
 * ordering of versions is up to the caller and an unset one stays null.
 */
package com.dormenix.doorscontroller.mqtt.request;

/**
 * Function：版本上报
 */
public class VersionMessage {

    /** 应用版本 */
    private String version;
    /** 包名 */
    private String packageName;
    /** 算法模型版本 */
    private String algorithmVersion;
    /** 数据版本 */
    private String databaseVersion;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAlgorithmVersion() {
        return algorithmVersion;
    }

    public void setAlgorithmVersion(String algorithmVersion) {
        this.algorithmVersion = algorithmVersion;
    }

    public String getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(String databaseVersion) {
        this.databaseVersion = databaseVersion;
    }
}
