/*
 * Bundles an Android Context with the integer settings trackFace and detectFace.
 */
package com.velvotec.entity

import android.content.Context

data class InitData(
    var context: Context,
    var trackFace: Int,
    var detectFace: Int
)
