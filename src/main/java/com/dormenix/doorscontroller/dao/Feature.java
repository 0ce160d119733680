/*
 * Holds one stored face feature as raw bytes, keyed by an image token. A type value separates
 * enrolled faces from blacklist faces. Where fragments match rows by token, by token and type
 * together, or by type alone.
 */
package com.dormenix.doorscontroller.dao;

import com.dormenix.doorscontroller.dao.dao.FeatureDao;

/**
 * A face feature keyed by the image token, encoded by FeatureUtils.
 */
public class Feature {

    public static final String SQL_QUERY_BY_TOKEN = FeatureDao.Properties.Token.columnName + " = ? ";
    /**
     * Deleting by token reuses the query condition exactly. One token therefore removes rows of
     * both types; the next constant narrows the delete to a single type.
     */
    public static final String SQL_DELETE_BY_TOKEN = SQL_QUERY_BY_TOKEN;
    public static final String SQL_DELETE_BY_TOKEN_AND_TYPE = FeatureDao.Properties.Token.columnName + " = ? and " + FeatureDao.Properties.Type.columnName + " = ? ";
    public static final String SQL_QUERY_TYPE = FeatureDao.Properties.Type.columnName + " = ? ";
    
    /** type of an enrolled face */
    public static final int TYPE_NORMAL = 0;
    /** type of a blacklist face */
    public static final int TYPE_BLACKLIST = -1;

    private Long id;

    private String token;

    /**
     * Defaults to 0 after the empty constructor, which is TYPE_NORMAL, so an unset feature counts
     * as an enrolled face.
     */
    private int type;

    /**
     * The getter and setter hand over the very same array reference without copying. A change made
     * through one holder is seen by the other.
     */
    private byte[] feature;

    public Feature(Long id, String token, int type, byte[] feature) {
        this.id = id;
        this.token = token;
        this.type = type;
        this.feature = feature;
    }

    public Feature() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }
}
