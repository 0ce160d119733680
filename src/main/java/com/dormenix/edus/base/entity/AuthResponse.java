/*
 * A plain getter/setter bean for a licence server reply: an error code, a message and the licence
 * file as Base64 text.
 */
package com.dormenix.edus.base.entity;

/**
 * Licence server reply: errorCode 1 carries the licence file as Base64.
 */
public class AuthResponse {
    private int errorCode;
    private String errorMessage;
    /**
     * Base64 text of the licence file.
     */
    private String licFileBase64Str;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getLicFileBase64Str() {
        return licFileBase64Str;
    }

    public void setLicFileBase64Str(String licFileBase64Str) {
        this.licFileBase64Str = licFileBase64Str;
    }

    @Override
    public String toString() {
        // Leaves out licFileBase64Str, so logging a reply does not print the licence file.
        return "AuthResponse{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
