/*
 * Holds a state code and message together with the device serial. Instances can be built only
 * through create, and the init block reads Build.SERIAL at construction.
 */
package com.velvotec.entity

import android.os.Build

class AuthStateResponse private constructor(
    val state: Int, val message: String
) {

    val deviceSn: String//设备序列号

    override fun toString(): String {
        return "AuthStateResponse{" +
                "deviceSn='" + deviceSn + '\'' +
                ", state='" + state + '\'' +
                ", message='" + message + '\'' +
                '}'
    }

    companion object {
        fun create(state: Int, message: String): AuthStateResponse {
            return AuthStateResponse(state, message)
        }
    }

    init {
        deviceSn = Build.SERIAL
    }
}
