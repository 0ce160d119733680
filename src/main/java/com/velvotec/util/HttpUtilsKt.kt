/*
 * Adds two Fuel Request extensions that read the body as a string, parse it with HttpUtils.gson
 * into a BaseResponse, pass its data field to EncryptUtils.decrypt and parse the returned string
 * into the caller's reified type. responseJson hands that object straight to back. responseData
 * expects a BaseData wrapper, routes it by resCode, and registers the request with HttpUtils under
 * a tag. In both, a transport failure reports "NET_ERROR", and any exception from parsing or from
 * a callback is logged and reported as its message.
 */
package com.velvotec.util

import android.util.Log
import com.velvotec.entity.BaseData
import com.velvotec.entity.BaseResponse
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.result.Result
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T> Request.responseJson(
    crossinline back: (result: T) -> Unit,
    crossinline error: (String) -> Unit
): CancellableRequest {
    return responseString { _, _, result ->
        try {
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    ex.printStackTrace()
                    error("NET_ERROR")
                }
                is Result.Success -> {
                    // The anonymous TypeToken subclass keeps T's full generic type at runtime,
                    // which works only because the function is inline and T is reified.
                    val returnType: Type = object : TypeToken<T>() {}.type
                    val returnObject: BaseResponse = HttpUtils.gson.fromJson(result.get(), BaseResponse::class.java)
                    val data = EncryptUtils.decrypt(returnObject.data, "YOUR_AES_KEY_16B", "b")
                    val obj: T = HttpUtils.gson.fromJson(data, returnType)
                    back(obj)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("Http", "Exception-->" + e.message)
            // A null exception message becomes an empty string, so error always gets a non-null
            // value.
            error(e.message ?: "")
        }
    }
}

inline fun <reified T> Request.responseData(
    tag: String = "tag",
    crossinline success: (returnData: BaseData<T>) -> Unit = {},
    crossinline error: (msg: String) -> Unit = {}
): CancellableRequest {
    val cancellableRequest = responseString { _, _, result ->
        try {
            when (result) {
                is Result.Failure -> {
                    val ex = result.getException()
                    ex.printStackTrace()
                    error("NET_ERROR")
                }
                is Result.Success -> {
                    val returnType: Type = object : TypeToken<BaseData<T>>() {}.type
                    val returnObject: BaseResponse = HttpUtils.gson.fromJson(result.get(), BaseResponse::class.java)
                    val data = EncryptUtils.decrypt(returnObject.data, "YOUR_AES_KEY_16B", "b")
                    val baseData: BaseData<T> = HttpUtils.gson.fromJson(data, returnType)
                    // Only resCode 1 counts as success. For example, resCode 0 with a non-empty
                    // resMsg reports the first entry's msgText, while a null or empty resMsg calls
                    // neither callback.
                    when (baseData.resCode) {
                        1 -> success(baseData)
                        else -> {
                            baseData.resMsg?.let {
                                if (it.isNotEmpty()) {
                                    error(it[0].msgText)
                                    it[0].msgCode
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i("Http", "Exception-->" + e.message)
            error(e.message ?: "")
        }
    }
    // Calls that omit tag all share the default key "tag".
    HttpUtils.putCancellableRequest(tag, cancellableRequest)
    return cancellableRequest
}
