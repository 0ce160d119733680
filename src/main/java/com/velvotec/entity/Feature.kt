/*
 * Pairs an optional token string, empty by default, with an optional float array.
 */
package com.velvotec.entity

class Feature(var token: String? = "", var data: FloatArray? = null)
