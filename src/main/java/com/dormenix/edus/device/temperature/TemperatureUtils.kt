/*
 * Wraps the TMModuleUtil thermometer module behind callbacks. Init, unInit and each reading run as
 * tasks on a shared four-thread pool and report back on that pool thread. The companion keeps an
 * initialized flag set from the init and unInit results. getVersionInfo and initialized() run on
 * the caller's thread.
 */
package com.dormenix.edus.device.temperature

import cn.dormenix.deviceutils.temperature.TemperatureDataInterface
import cn.dormenix.deviceutils.temperature.TemperatureInterface
import cn.dormenix.deviceutils.temperature.TemperatureTOTBInterface

import com.dormenix.edus.device.DeviceUtil
import com.dormenix.edus.device.entity.DeviceEnum
import com.dormenix.tm.TMModuleUtil
import com.dormenix.tm.VersionInfo

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TemperatureUtils {
    companion object Tm {
        /**
         * Tasks submitted back to back can run at the same time, so wait for the init callback
         * before requesting readings.
         */
        private val fixedExecutors: ExecutorService = Executors.newFixedThreadPool(4)
        private var initialized = false

        fun init(temperatureInterface: TemperatureInterface) {
            fixedExecutors.execute({
                // A return of zero means success. Emissivity is set to 0.95 whether or not init
                // succeeded.
                val init = TMModuleUtil.init(translateModelType(DeviceUtil.getInstance().deviceModel))
                TMModuleUtil.setEmiss(0.95f)
                // The callback fires before the flag is stored, so initialized() called inside it
                // still returns the previous value.
                temperatureInterface.callback(init == 0)
                initialized = init == 0
            })
        }

        fun unInit(temperatureInterface: TemperatureInterface) {
            fixedExecutors.execute({
                val unInit = TMModuleUtil.unInit()
                temperatureInterface.callback(unInit == 0)
                // The flag is cleared whatever unInit returned.
                initialized = false
            })
        }

        fun getRawTemp(temperatureInterface: TemperatureDataInterface) {
            fixedExecutors.execute({
                val rawTO = TMModuleUtil.getRawTO()
                temperatureInterface.onTemperatureData(rawTO)
            })
        }

        fun getRawEnv(temperatureInterface: TemperatureDataInterface) {
            fixedExecutors.execute({
                val rawTA = TMModuleUtil.getRawTA()
                temperatureInterface.onTemperatureData(rawTA)
            })
        }

        fun getBodyTemp(distance: Int, temperatureInterface: TemperatureDataInterface) {
            fixedExecutors.execute({
                val rawTO = TMModuleUtil.getRawTO()
                // Each call takes a fresh raw reading and converts it with the caller's distance,
                // which is passed through unchanged.
                val bodyTemp = TMModuleUtil.getBodyTemp(rawTO, distance)

                temperatureInterface.onTemperatureData(bodyTemp)
            })
        }

        fun getBodyTemp2(distance: Int, temperatureInterface: TemperatureTOTBInterface) {
            fixedExecutors.execute({
                val rawTO = TMModuleUtil.getRawTO()
                val bodyTemp = TMModuleUtil.getBodyTemp(rawTO, distance)

                // Same conversion as getBodyTemp, but the raw reading is delivered alongside the
                // body value.
                temperatureInterface.onTemperatureData(rawTO,bodyTemp)
            })
        }

        fun getVersionInfo(): VersionInfo {
            val version = TMModuleUtil.getVersion()

            return version
        }

        fun initialized(): Boolean {
            return initialized
        }

        private fun translateModelType(deviceModel: DeviceEnum?): Int {
            // Unlisted models and a null model map to -1.
            return when (deviceModel) {
                DeviceEnum.C8 -> 2
                DeviceEnum.A8, DeviceEnum.A8_7 -> 1
                else -> -1
            }
        }

    }

}
