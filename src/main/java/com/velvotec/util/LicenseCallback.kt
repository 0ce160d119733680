package com.velvotec.util

/**
 *activate result callback Listener
 * */
interface LicenseCallback {
    /**
    *activate result callback
    *@param code activate code
    *@param message activate message
    * */
    fun onResult(code: Int, message: String)
}
