/*
 * Holds one ad schedule row: the ad it belongs to, a first and last day, and the SQL pieces the
 * database layer uses to list every plan id and to match one plan.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.AdPlanDao;

/**
 * When an ad plays: beginTime and endTime are days as yyyy-MM-dd, both included.
 */
public class AdPlan {

    /**
     * A complete raw SELECT that returns only the id column of AD_PLAN. The column name comes from
     * the generated AdPlanDao properties, so the query follows that schema.
     */
    public static final String SQL_QUERY_ALL_ID = "SELECT " + AdPlanDao.Properties.Id.columnName + " FROM AD_PLAN";
    /**
     * This is a where condition, not a statement. Its single ? takes the plan id as the argument.
     */
    public static final String SQL_QUERY_BY_ID = AdPlanDao.Properties.Id.columnName + " = ? ";

    private String id;

    private String adId;

    private String beginTime;

    private String endTime;

    public AdPlan(String id, String adId, String beginTime, String endTime) {
        this.id = id;
        this.adId = adId;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public AdPlan() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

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
