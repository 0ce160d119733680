/*
 * Holds one blacklist entry: a name and sex, a face image token, a remote face url and a local
 * image path, create and update times, a reason and a download status. It also carries the SQL
 * pieces the database layer needs. The raw SELECTs read ids alone, or ids paired with their
 * download status. The where fragments match one entry by id or by image token. The full
 * constructor sets all ten fields. The empty one leaves the Strings null and both ints at 0.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.BlackPersonDao;

/**
 * A person on the school's blacklist, keyed by the server's id.
 */
public class BlackPerson {

    /**
     * Returns two columns per row, id first and download status second. That is the same id and
     * status pair a PersonStatus holds. Both column names come from the generated BlackPersonDao.
     */
    public static final String SQL_QUERY_ALL_PERSONS =
            "SELECT " + BlackPersonDao.Properties.Id.columnName + "," + BlackPersonDao.Properties.DownloadStatus.columnName + " FROM BLACK_PERSON";
    public static final String SQL_QUERY_ALL_ID = "SELECT " + BlackPersonDao.Properties.Id.columnName + " FROM BLACK_PERSON";
    /**
     * This and the next constant are where conditions, not statements, and each has one ?. This
     * one matches the server id.
     */
    public static final String SQL_QUERY_BY_PERSONID = BlackPersonDao.Properties.Id.columnName + " = ? ";
    /**
     * Matches the image token, the same kind of key that Feature rows are stored under.
     */
    public static final String SQL_QUERY_BY_IMAGETOKEN = BlackPersonDao.Properties.ImageToken.columnName + " = ? ";

    private String id;

    private String name;

    private int sex;

    private String imageToken;

    private String faceUrl;

    private String imagePath;

    private String createTime;

    private String updateTime;

    private String reason;

    /**
     * The download state is a plain int code. It is 0 after the empty constructor.
     */
    private int downloadStatus;

    public BlackPerson(String id, String name, int sex, String imageToken, String faceUrl, String imagePath, String createTime, String updateTime, String reason, int downloadStatus) {
        this.id = id;
        this.name = name;
        this.sex = sex;
        this.imageToken = imageToken;
        this.faceUrl = faceUrl;
        this.imagePath = imagePath;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.reason = reason;
        this.downloadStatus = downloadStatus;
    }

    public BlackPerson() {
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

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getImageToken() {
        return imageToken;
    }

    public void setImageToken(String imageToken) {
        this.imageToken = imageToken;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
