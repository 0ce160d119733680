/*
 * Serializable holder for two token strings, created empty or with both.
 */
package com.dormenix.edus.base.entity;

import java.io.Serializable;

public class DownLoadResponse implements Serializable {

    private String facesetToken;
    private String downLoadToken;

    public DownLoadResponse() {
    }

    public DownLoadResponse(String facesetToken, String downLoadToken) {
        this.facesetToken = facesetToken;
        this.downLoadToken = downLoadToken;
    }

    public String getfacesetToken() {
        return facesetToken;
    }

    /**
     * Writes facesetToken, the field getfacesetToken returns, although the two method names
     * differ.
     */
    public void setSetFaceToken(String setFaceToken) {
        this.facesetToken = setFaceToken;
    }

    public String getDownLoadToken() {
        return downLoadToken;
    }

    public void setDownLoadToken(String downLoadToken) {
        this.downLoadToken = downLoadToken;
    }
}
