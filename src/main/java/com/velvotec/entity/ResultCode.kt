/*
 * Groups integer result codes with message strings for some of them: SUCCESS is 1, and failures
 * are the negatives from -1 to -12.
 */
package com.velvotec.entity

object ResultCode {
    const val SUCCESS = 1
    const val SUCCESS_MSG = "SUCCESS"

    const val FAIL = -1
    const val FAIL_MSG = "FAIL"

    const val UNSUPPORT = -2

    const val ACTIVE_FAIL = -3
    const val ACTIVE_FAIL_MSG = "ACTIVE_FAIL"

    const val VERSION_ERROR = -4
    const val VERSION_ERROR_MSG = "VERSION_ERROR"

    const val NETWORK_ERROR = -5
    const val NETWORK_ERROR_MSG = "NETWORK_ERROR"

    const val UNACTIVED = -6
    const val PARAMETER_ERROR = -7
    const val FEATURE_LIBRARY_EMPTY = -8
    const val SET_ARG_FAIL = -9
    const val NOT_INIT = -10
    const val FACE_RATE_DISCONTENT = -11
    const val FACE_QUALITY_DISCONTENT = -12


    /**
     * The face states use 0, 2 and 3, so none of them collides with SUCCESS or with a negative
     * error code.
     */
    const val NO_FACE = 0
    const val REAL_FACE = 2

    const val UNREAL_FACE = 3
}
