package com.dormenix.edus.device.entity;

/**
 * One PAD entry of /sdcard/PAD.xml: the DeviceEnum name (TAG) chosen for a Build.MODEL (DEVICE).
 */
public class DeviceBean {

    private String tag;
    private String device;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
