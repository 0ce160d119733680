package com.velvotec.entity

/**
 * A 1:N match: the token found in the face library and its similarity (0 to 100).
 */
class CompareResult {
    var token: String? = null
    var similar: Float = 0f
}
