/*
 * Callback through which a temperature image arrives as an Android Bitmap.
 */
package cn.dormenix.deviceutils.temperature

import android.graphics.Bitmap

/**
 * @see android.graphics.Bitmap.Config
 */
interface TemperatureBitmapInterface {
    fun onTemperatureBitmap(bitmap: Bitmap)
}
