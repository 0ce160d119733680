/*
 * Describes one ad image row, with two day bounds that are not its own columns, and exposes SQL
 * pieces for listing every ad id and matching one. The four-argument constructor sets only the
 * stored fields. beginTime and endTime stay null until a query copies them in from a plan.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.AdvertisementDao;

/**
 * An ad image: url is where it is downloaded from, path the local file. beginTime and endTime are
 * not stored here; queryTodayAd fills them from the plan.
 */
public class Advertisement {

    /**
     * A full raw SELECT that returns only the id column of ADVERTISEMENT. The column name is taken
     * from AdvertisementDao, so it stays in step with the generated schema.
     */
    public static final String SQL_QUERY_ALL_ID = "SELECT " + AdvertisementDao.Properties.Id.columnName + " FROM ADVERTISEMENT";
    /**
     * A where condition with one ? for the ad id. It is meant for a query builder rather than for
     * a raw query.
     */
    public static final String SQL_QUERY_BY_ID = AdvertisementDao.Properties.Id.columnName + " = ? ";

    private String id;

    private String name;

    private String url;

    private String path;

    /**
     * These day bounds are null after either constructor. They only hold a value once something
     * calls the setters.
     */
    private String beginTime;

    private String endTime;

    public Advertisement(String id, String name, String url, String path) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public Advertisement() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    @Override
    public String toString() {
        // url is left out of this text, so two ads that differ only in url print the same.
        return "Advertisement{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
