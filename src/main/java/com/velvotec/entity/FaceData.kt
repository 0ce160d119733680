/*
 * Mutable holder for one face: an id, an optional Rect and optional landmark integers.
 */
package com.velvotec.entity

import android.graphics.Rect

class FaceData {
    var faceId: Int = 0
    var rect: Rect? = null
    var landmark: IntArray? = null
}
