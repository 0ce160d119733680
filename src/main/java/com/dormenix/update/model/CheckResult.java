/*
 * Parsed reply of the update check, filled from JSON by the Gson converter of the Retrofit
 * services. The fields have only getters, so Gson sets them by name through reflection. resData
 * carries a type flag and the offered versions; resMsg carries the message entries.
 */
package com.dormenix.update.model;

import java.util.List;

/**
 * Reply of the update check: resCode 1 is success; resData lists the versions on offer and
 * resMsg says whether to upgrade (msgCode 400001..400004).
 */
public class CheckResult {
    private int resCode;
    private DataInfo resData;
    private List<ResMsgInfo> resMsg;

    public int getResCode() {
        return resCode;
    }

    public DataInfo getResData() {
        return resData;
    }

    public List<ResMsgInfo> getResMsg() {
        return resMsg;
    }

    @Override
    public String toString() {
        // Prints only the code and the version list; a missing resData, or a missing list, prints
        // as null.
        return "CheckResult{resCode=" + resCode + ", list=" + (resData == null ? null : resData.list) + "}";
    }

    /**
     * Adds no members; all its fields come from IotResult.ResMsgInfo.
     */
    public static class ResMsgInfo extends IotResult.ResMsgInfo {
    }

    public static class DataInfo {
        /**
         * 1 is a forced update.
         */
        private int type;
        /**
         * Stays null when the JSON has no list, so callers must check it before iterating.
         */
        private List<VersionInfo> list;

        public int getType() {
            return type;
        }

        public List<VersionInfo> getList() {
            return list;
        }

        public static class VersionInfo {
            private String url;
            private String version;
            /**
             * Kept as text as it arrives; a numeric comparison needs parsing first, because as
             * text "10" sorts before "9".
             */
            private String versionCode;
            private String taskId;
            private String versionDesc;

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public String getVersionCode() {
                return versionCode;
            }

            public String getTaskId() {
                return taskId;
            }

            public String getVersionDesc() {
                return versionDesc;
            }

            @Override
            public String toString() {
                // Leaves out versionCode, taskId and the description.
                return "VersionInfo{version='" + version + "', url='" + url + "'}";
            }
        }
    }
}
