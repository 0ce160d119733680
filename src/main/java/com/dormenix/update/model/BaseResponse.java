package com.dormenix.update.model;

/**
 * Reply of the platform's log routes; resCode 1 is success.
 */
public class BaseResponse {
    private int resCode;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }
}
