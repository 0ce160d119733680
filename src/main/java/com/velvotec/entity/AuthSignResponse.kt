/*
 * Carries device identity, network and location details for an authorization-sign exchange.
 * Callers build it only through create, which hands the eight given values to the private
 * constructor. The init block then fills in the serial number from DeviceUtils and a fixed device
 * type, so those two values never come from the caller.
 */
package com.velvotec.entity

import com.velvotec.util.DeviceUtils

class AuthSignResponse private constructor(
    customCode: String, longitude: String, latitude: String, address: String, mac: String,
    androidId: String, otherInfo: String, ip: String
) {
    /**
     * Declared var, unlike the other fields, so the serial read at construction can be overwritten
     * later.
     */
    var deviceSn: String //设备序列号
    val deviceType: String //设备类型
    val ip: String //ip
    val customCode: String //自定义编码
    val longitude: String //定位经度
    val latitude: String //定位纬度
    val address: String //定位地址
    val mac: String //mac地址
    val androidId: String //androidId
    val otherInfo: String //其他信息

    /**
     * Writes all ten fields, each value wrapped in single quotes.
     */
    override fun toString(): String {
        return "AuthSignResponse{" +
                "deviceSn='" + deviceSn + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", customCode='" + customCode + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", address='" + address + '\'' +
                ", mac='" + mac + '\'' +
                ", androidId='" + androidId + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", ip='" + ip + '\'' +
                '}'
    }

    companion object {
        fun create(
            customCode: String, longitude: String, latitude: String, address: String, mac: String,
            androidId: String, otherInfo: String, ip: String
        ): AuthSignResponse {
            return AuthSignResponse(
                customCode,
                longitude,
                latitude,
                address,
                mac,
                androidId,
                otherInfo,
                ip
            )
        }
    }

    init {
        deviceSn = DeviceUtils.getDeviceSn()
        // Constant for every instance; no argument can change it.
        deviceType = "pad"
        this.customCode = customCode
        this.longitude = longitude
        this.latitude = latitude
        this.address = address
        this.mac = mac
        this.androidId = androidId
        this.otherInfo = otherInfo
        this.ip = ip
    }
}
