/*
 * Groups the authorization server prefix and two device endpoint paths as compile-time constants.
 */
package com.velvotec.entity

object AuthApi {
    /**
     * 服务器前缀
     */
    const val HTTP_AUTH_HEAD = "api.example/auth"

    /**
     * 上传设备在线状态地址
     */
    const val HTTP_SETAUTHSTATE = "/device/setAuthState"

    /**
     * 获取授权码
     */
    const val HTTP_GETAUTHSIGN = "/device/getAuthSign"

}
