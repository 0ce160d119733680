/*
 * Pairs a class type's id and name with its door opening time, kept as text for the caller to
 * parse.
 */
package com.dormenix.doorscontroller.mqtt.response;

/**
 * Function：班型与开门时间
 */
public class ClassTypeBean {

    /** 班型ID */
    private String classTypeId;
    /** 班型名称 */
    private String classTypeName;
    /** 开门时间 */
    private String openTime;

    public String getClassTypeId() {
        return classTypeId;
    }

    public void setClassTypeId(String classTypeId) {
        this.classTypeId = classTypeId;
    }

    public String getClassTypeName() {
        return classTypeName;
    }

    public void setClassTypeName(String classTypeName) {
        this.classTypeName = classTypeName;
    }

    /**
     * Not parsed or validated here, so an unset value comes back as null rather than a default
     * time.
     */
    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }
}
