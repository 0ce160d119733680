/*
 * Serializable record of a data string, its sign string and a Long time.
 */
package com.velvotec.entity

import java.io.Serializable

data class BaseResponse(
    val data: String,
    val sign: String,
    val time: Long
):Serializable
