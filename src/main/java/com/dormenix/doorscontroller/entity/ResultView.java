/*
 * Holds one result record as a serializable bean. It carries a name, role type id, token, score,
 * success flag, two picture paths, a temperature, speech text, an image URL and a list of pickup
 * student entries. Values arrive through the eight-argument constructor or the setters, and
 * nothing is checked or derived. speachText, imageUrl and the student list are reachable only
 * through their setters, so they stay null after either constructor until set.
 */
package com.dormenix.doorscontroller.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultView implements Serializable{

    private String name;
    private String roleTypeId;
    private String token;
    /**
     * Primitive fields default to 0.0f and false when the no-argument constructor is used.
     */
    private float score;
    private boolean isSuccess;
    private String takePicPath;
    private String libPath;
    private float temperature;
    private String speachText;
    private String imageUrl;

    public ResultView() {
    }

    /**
     * The parameter order puts libPath before takePicPath, the reverse of the field order above,
     * so callers passing two path strings must follow this order or the paths end up swapped.
     */
    public ResultView(String name, String roleTypeId, String token, float score, boolean isSuccess, String libPath, String takePicPath, float temperature) {
        this.name = name;
        this.roleTypeId = roleTypeId;
        this.token = token;
        this.score = score;
        this.isSuccess = isSuccess;
        this.libPath = libPath;
        this.takePicPath = takePicPath;
        this.temperature = temperature;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoleTypeId() {
        return roleTypeId;
    }

    public void setRoleTypeId(String roleTypeId) {
        this.roleTypeId = roleTypeId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getLibPath() {
        return libPath;
    }

    public void setLibPath(String libPath) {
        this.libPath = libPath;
    }

    public String getTakePicPath() {
        return takePicPath;
    }

    public void setTakePicPath(String takePicPath) {
        this.takePicPath = takePicPath;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getSpeachText() {
        return speachText;
    }

    public void setSpeachText(String speachText) {
        this.speachText = speachText;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The setter stores the given list reference as is, so later changes to the caller's list show
     * through this object.
     */
    private ArrayList<PickupStudnetInfo> pickupStudnetInfo;

    public void setPickupStudnetInfo(ArrayList<PickupStudnetInfo> studentInfos) {
        this.pickupStudnetInfo = studentInfos;
    }

    public ArrayList<PickupStudnetInfo> getPickupStudnetInfo() {
        return pickupStudnetInfo;
    }
}
