/*
 * Singleton GeneralDeviceControl that forwards bar visibility requests to its XHApiManager,
 * inverting each hide flag into a show flag.
 */
package cn.dormenix.deviceutils.hardware

import android.content.Context
import com.android.xhapimanager.XHApiManager

class DeviceWsjControl private constructor() :
    GeneralDeviceControl {

    private val apiManager = XHApiManager()


    override fun reStart() {
    }

    override fun hideNavigationBar(context: Context, hide: Boolean) {
        apiManager.XHShowOrHideStatusBar(!hide)
    }

    override fun hideStatusBar(context: Context, hide: Boolean) {
        apiManager.XHShowOrHideStatusBar(!hide)
    }

    companion object {
        /**
         * Because the constructor is private, this shared object is the only instance.
         */
        val instance = DeviceWsjControl()
    }
}
