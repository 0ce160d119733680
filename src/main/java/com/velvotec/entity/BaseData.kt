/*
 * Generic serializable envelope with an optional payload, an integer code defaulting to 0, and
 * optional messages.
 */
package com.velvotec.entity

import java.io.Serializable

data class BaseData<T>(
    var resData: T? = null,

    var resCode: Int=0,

    val resMsg: List<ResMsg>?=null

):Serializable
