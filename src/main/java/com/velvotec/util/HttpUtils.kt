/*
 * Configures the shared Fuel manager for the JSON API and groups requests by tag so that a group
 * can be cancelled together. initHttpFuel must run before any request that uses a relative path,
 * since it sets the base path.
 */
package com.velvotec.util

import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.HashMap

object HttpUtils {
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()

    //用于请求取消管理
    private val httpMap = HashMap<String, MutableList<CancellableRequest>>()

    fun initHttpFuel(serverIp: String) {
        FuelManager.instance.apply {
            this.basePath = "http://$serverIp"
            this.baseHeaders = mapOf("Content-type" to "application/json;charset=utf-8")
            this.removeAllRequestInterceptors()
            // Because the interceptors are cleared first, repeated calls keep exactly one
            // EncryptRequestInterceptor instead of stacking them.
            this.addRequestInterceptor { EncryptRequestInterceptor.invoke(it) }
        }

    }

    /**
     * A missing tag gets a new list, so the first request under any tag is stored too.
     */
    fun putCancellableRequest(tag: String = "tag", cr: CancellableRequest) {
        if (httpMap[tag] == null) {
            httpMap[tag] = ArrayList()
        }
        httpMap[tag]?.add(cr)
    }

    fun cancelTag(tag: String) {
        if (httpMap[tag] != null) {
            httpMap[tag]?.forEach {
                it.cancel()
            }
            httpMap[tag] = ArrayList()
            System.gc()
        }
    }

    fun cancelDefault() {
        cancelTag("tag")
    }
}
