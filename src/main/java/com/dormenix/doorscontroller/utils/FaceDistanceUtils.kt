/*
 * Estimates the distance of a face from the camera, in centimetres, from the pixel width of its
 * detected rectangle. The width is matched against descending width bands, and each band maps to
 * one distance constant. Only the lower edge of the 40 cm band depends on the device model from
 * DeviceUtil. The getters expose the raw width and distance constants.
 */
package com.dormenix.doorscontroller.utils

import android.graphics.Rect

import com.dormenix.edus.device.DeviceUtil
import com.dormenix.edus.device.entity.DeviceEnum
import com.mv.nfe.Face

object FaceDistanceUtils {
    private var W300 = 300
    private var W280 = 280
    private var W240 = 240
    private var W250 = 250
    private var W220 = 220
    private var W200 = 200
    private var W190 = 190
    private var W160 = 160
    private var W170 = 170
    private var W145 = 145
    private var W130 = 130
    private var W115 = 115
    private var W100 = 100
    private var W400 = 400

    /**
     * Distance results returned by getFaceDistance, in centimetres.
     */
    private var CM30 = 30
    private var CM35 = 35
    private var CM40 = 40
    private var CM50 = 50
    private var CM60 = 60
    private var CM70 = 70
    private var CM80 = 80
    private var CM90 = 90

    fun getW300(): Int {
        return W300
    }

    fun getW280(): Int {
        return W280
    }

    fun getW240(): Int {
        return W240
    }

    fun getW250(): Int {
        return W250
    }

    fun getW220(): Int {
        return W220
    }

    fun getW200(): Int {
        return W200
    }

    fun getW190(): Int {
        return W190
    }

    fun getW160(): Int {
        return W160
    }

    fun getW170(): Int {
        return W170
    }

    fun getW145(): Int {
        return W145
    }

    fun getW130(): Int {
        return W130
    }

    fun getW115(): Int {
        return W115
    }

    fun getW100(): Int {
        return W100
    }

    fun getW400(): Int {
        return W400
    }

    fun getCM0(): Int {
        return CM0
    }

    fun getCM30(): Int {
        return CM30
    }

    fun getCM35(): Int {
        return CM35
    }

    fun getCM40(): Int {
        return CM40
    }

    fun getCM50(): Int {
        return CM50
    }

    fun getCM60(): Int {
        return CM60
    }

    fun getCM70(): Int {
        return CM70
    }

    fun getCM80(): Int {
        return CM80
    }

    fun getCM90(): Int {
        return CM90
    }

    fun getCM100(): Int {
        return CM100
    }

    private var CM100 = 100
    private val CM0 = 0

    /**
     * 根据人脸的宽度判断人脸距离
     */
    fun getFaceDistance(face: Face): Int {
        // Stays CM0 only when no band matches.
        var distance = CM0
        val rect: Rect = face.getFaceRect()
        // The width is right minus left in pixels. A reversed or empty rectangle gives zero or
        // less and lands in the 100 cm band.
        val faceW = rect.right - rect.left
        val deviceModel = DeviceUtil.getInstance().deviceModel
        // A8 and other models use 190 as the lower edge of the 40 cm band, and C8 uses 170. The
        // same value is the upper edge of the 50 cm band, so the two bands stay contiguous.
        val min40: Int
        when (deviceModel) {
            DeviceEnum.A8 -> min40 = W190
            DeviceEnum.C8 -> min40 = W170
            else -> min40 = W190
        }
        // For example, a 180-pixel face is 50 cm on A8 (160 to 189) but 40 cm on C8 (170 to 239).
        // A face 240 pixels or wider is 30 cm on every model.
        if (faceW >= W240) {
            distance = CM30
        } else if (min40 <= faceW && W240 > faceW) {
            distance = CM40
        } else if (W160 <= faceW && min40 > faceW) {
            distance = CM50
        } else if (W145 <= faceW && W160 > faceW) {
            distance = CM60
        } else if (W130 <= faceW && W145 > faceW) {
            distance = CM70
        } else if (W115 <= faceW && W130 > faceW) {
            distance = CM80
        } else if (W100 <= faceW && W115 > faceW) {
            distance = CM90
        } else if (faceW < W100) {
            distance = CM100
        }
        return distance
    }
}
