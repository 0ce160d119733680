/*
 * Holds three mutable license strings: the code, the company and the sign.
 */
package com.velvotec.entity

data class LicenseInfo(
    var authCode: String,

    var authCompany: String,

    var authSign: String
)
