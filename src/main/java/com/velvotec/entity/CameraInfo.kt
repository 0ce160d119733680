package com.velvotec.entity

/**
 * Size and orientation of the camera frames that the ByteArray calls of FaceEngine receive.
 */
class CameraInfo(var width: Int, var height: Int, private var orientation: Int) {
    fun getOrientation(): Int = orientation

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
    }
}
