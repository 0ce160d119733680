/*
 * Receives a comparison result as a token plus a similarity, or an error code with a message.
 */
package com.velvotec.entity

interface CompareCallback {

    //相似度
    fun onFinish(token: String, similar: Float)

    //错误回调
    fun onError(code: Int, msg: String)
}
