/*
 * Holds the screen advert schedule as a list of plans, each naming one advert, its image address
 * and a begin and end date. The outer class only wraps the list; each AdvertPlan is a flat holder
 * of strings.
 */
package com.dormenix.doorscontroller.mqtt.response;

import java.util.List;

/**
 * Function：屏幕广告播放计划
 */
public class AdvertPlanList {

    /** 播放计划 */
    private List<AdvertPlan> advertPlanList;

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object; it
     * is null until set.
     */
    public List<AdvertPlan> getAdvertPlanList() {
        return advertPlanList;
    }

    public void setAdvertPlanList(List<AdvertPlan> advertPlanList) {
        this.advertPlanList = advertPlanList;
    }

    /** 一条播放计划 */
    public static class AdvertPlan {

        /** 计划ID */
        private String id;
        /** 广告ID */
        private String advertId;
        /** 广告名称 */
        private String advertName;
        /** 广告图片地址 */
        private String advertMediaUrl;
        /** 开始日期 yyyy-MM-dd */
        private String beginTime;
        /** 结束日期 yyyy-MM-dd */
        private String endTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAdvertId() {
            return advertId;
        }

        public void setAdvertId(String advertId) {
            this.advertId = advertId;
        }

        public String getAdvertName() {
            return advertName;
        }

        public void setAdvertName(String advertName) {
            this.advertName = advertName;
        }

        public String getAdvertMediaUrl() {
            return advertMediaUrl;
        }

        public void setAdvertMediaUrl(String advertMediaUrl) {
            this.advertMediaUrl = advertMediaUrl;
        }

        /**
         * Dates stay as yyyy-MM-dd text; because that format is fixed-width and zero-padded,
         * String.compareTo orders two such dates as the calendar does, which any other format
         * would break.
         */
        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
    }
}
