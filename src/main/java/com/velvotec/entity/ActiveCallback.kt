/*
 * Receives a success or failure outcome, each with an integer code and non-null text.
 */
package com.velvotec.entity

interface ActiveCallback {
    fun onSuccess(code: Int, result: String)

    fun onFail(code: Int, result: String)
}
