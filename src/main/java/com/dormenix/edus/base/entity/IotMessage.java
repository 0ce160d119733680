package com.dormenix.edus.base.entity;

/**
 * The IoT broker address from the auth server, as scheme://host:port.
 */
public class IotMessage {
    private String iotUrl;

    public String getIotUrl() {
        return iotUrl;
    }

    public void setIotUrl(String iotUrl) {
        this.iotUrl = iotUrl;
    }

    @Override
    public String toString() {
        return "IotMessage{iotUrl='" + iotUrl + "'}";
    }
}
