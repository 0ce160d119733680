/*
 * Holds a data-version check result for one record, school and device: a version string, success
 * and failure counts, a status code and a list of failed entries. No rule links these values; each
 * is set on its own through its setter.
 */
package com.dormenix.doorscontroller.mqtt.request;

import java.util.List;

public class CheckDataVersion {

    private String recordId;
    private String schoolId;
    private String deviceSn;
    private String dataVersion;
    /**
     * The three int counters default to 0 when never set, so an unset count cannot be told apart
     * from a real zero.
     */
    private int succeeded;
    private int failed;
    private int status;
    /**
     * The list is stored by reference as given. It may be null, and its size is never compared
     * with failed.
     */
    private List<String> failedList;

    public String getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setSucceeded(int succeeded) {
        this.succeeded = succeeded;
    }

    public int getSucceeded() {
        return succeeded;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public int getFailed() {
        return failed;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setFailedList(List<String> failedList) {
        this.failedList = failedList;
    }

    public List<String> getFailedList() {
        return failedList;
    }

}
