/*
 * Like ActiveCallback, reports success or failure with a code, but the result text may be null.
 */
package com.velvotec.entity

interface AuthCallback {
    fun onSuccess(code: Int, result: String?)

    fun onFail(code: Int, result: String?)
}
