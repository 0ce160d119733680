/*
 * Puts two thermal sensor backends behind one static facade, chosen by an integer type: XS calls
 * go to the static TMModuleUtil and TB calls to a ThermalImageUtil2 instance. init records the
 * type in the shared localType and then starts the matching backend on a background thread. Every
 * later call switches on localType, so init or unInit must run first, and TB calls also need the
 * instance that init creates. Most measurement methods do their work on a sub-thread through
 * ThreadUtils and report through callback interfaces, with TB failures reported as 0.0f. When
 * localType matches neither constant, or a branch is empty, nothing runs and no callback fires.
 */
package cn.dormenix.deviceutils.temperature

import android.content.Context
import android.graphics.Rect
import cn.dormenix.deviceutils.DeviceUtils
import cn.dormenix.deviceutils.R
import cn.dormenix.deviceutils.scan.ThreadUtils
import com.common.thermalimage2.HotImageCallback2
import com.common.thermalimage2.ThermalImageUtil2
import com.dormenix.parameter.util.LogUtil
import com.dormenix.tm.TMModuleUtil
import com.dormenix.tm.VersionInfo

class TemperatureUtils {

    /**
     * All state and entry points live in this companion, so callers use the class name directly,
     * as in TemperatureUtils.init(...), and never create an instance.
     */
    companion object Tm {

        /**
         * Backend selectors that callers pass as the type argument and that every method compares
         * against localType.
         */
        const val TB = 2
        const val XS = 1
        /**
         * The default 0 matches neither XS nor TB, so before init every switch falls through and
         * the getters return their defaults.
         */
        var localType: Int = 0
        /**
         * Set only by init in the TB case. If a TB branch reads it before that, Kotlin throws
         * UninitializedPropertyAccessException; the try blocks around those reads catch it and
         * report it like any other failure.
         */
        private lateinit var temperatureUtil: ThermalImageUtil2

        /**
         * localType is assigned on the caller's thread before the backend starts, so later calls
         * are routed right away even while startup is still running. The callback then fires on
         * the background thread.
         */
        fun init(temperatureInterface: TemperatureInterface, context: Context, type: Int) {
            localType = type

            ThreadUtils.runOnSubThread(Runnable {

                when (localType) {
                    XS -> {
                        // The device model string is mapped to a module code first. An unknown
                        // model passes -1 to TMModuleUtil.init, and only a return value of 0
                        // counts as success.
                        val result =
                            TMModuleUtil.init(translateModelType(DeviceUtils.getInstance().deviceModel))
                        // Emissivity is set whatever init returned, and before the result is
                        // reported.
                        TMModuleUtil.setEmiss(0.95f)
                        temperatureInterface.callback(result == 0)
                    }
                    TB -> {
                        // Each TB init creates a new instance and replaces any earlier one.
                        temperatureUtil = ThermalImageUtil2(context)
                        // Success means the first element of usingModule is not -1.
                        temperatureInterface.callback((temperatureUtil.usingModule.get(0) != -1))
                    }
                }
            })
        }

        /**
         * unInit also overwrites localType with the given type. XS shuts the module down on a
         * sub-thread, while TB releases nothing, keeps temperatureUtil and reports true at once on
         * the caller's thread.
         */
        fun unInit(temperatureInterface: TemperatureInterface, type: Int) {
            localType = type

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val result = TMModuleUtil.unInit()
                        temperatureInterface.callback(result == 0)
                    })
                }
                TB -> {
                    temperatureInterface.callback(true)
                }
            }
        }

        /**
         * XS passes the raw object reading through unchanged. TB takes a full measurement with the
         * boolean flag set to true and an image callback that does nothing.
         */
        fun getRawTemp(temperatureInterface: TemperatureDataInterface) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val data = TMModuleUtil.getRawTO()
                        temperatureInterface.onTemperatureData(data)
                    })

                }
                TB -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        try {
                            val temperatureData = temperatureUtil.getDataAndBitmap(
                                true, HotImageCallback2 { }
                            )
                            if (temperatureData != null) {
                                // A null result and a thrown exception are both reported as 0.0f.
                                temperatureInterface.onTemperatureData(temperatureData.temperature.toFloat())
                            } else {
                                temperatureInterface.onTemperatureData(0.0f)
                            }
                        } catch (e: Exception) {
                            temperatureInterface.onTemperatureData(0.0f)
                        }
                    })

                }
            }
        }

        /**
         * Only XS reads the ambient value. With TB the callback is never invoked.
         */
        fun getRawEnv(temperatureInterface: TemperatureDataInterface) {
            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val data = TMModuleUtil.getRawTA()
                        temperatureInterface.onTemperatureData(data)
                    })
                }
                TB -> {

                }
            }
        }

        /**
         * XS reads the raw object value and converts it with the distance inside the same
         * runnable. TB passes the distance as a Float together with the compensation flag.
         */
        fun getBodyTemp(distance: Int, temperatureInterface: TemperatureDataInterface) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val data = TMModuleUtil.getBodyTemp(TMModuleUtil.getRawTO(), distance)
                        temperatureInterface.onTemperatureData(data)
                    })
                }
                TB -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        try {
                            //调用温度测量的接口，传入参数为距离和是否进行补偿，返回一个temperatureData数据包
                            val temperatureData = temperatureUtil.getDataAndBitmap(
                                distance.toFloat(), true
                            ) { }
                            if (temperatureData != null) {
                                //如果获取温度失败 temperatureData 返回值是null
                                LogUtil.i(
                                    "TemperatureUtils",
                                    "[device]：获取校准人体温度成功《${temperatureData.temperature}》 环境温度 《${temperatureData.map?.get("environmentTem")}》"
                                )
                                // The temperature is logged together with the "environmentTem"
                                // entry of the result map, which may be null, and only temperature
                                // is forwarded.
                                temperatureInterface.onTemperatureData(temperatureData.temperature.toFloat())
                            } else {
                                LogUtil.i(
                                    "TemperatureUtils",
                                    "[device]：获取校准人体温度异常（temperatureData is NULL）《0.0》"
                                )
                                temperatureInterface.onTemperatureData(0.0f)
                            }
                        } catch (e: Exception) {
                            LogUtil.i(
                                "TemperatureUtils",
                                "[device]：获取校准人体温度异常(Exception)${e.message}"
                            )
                            temperatureInterface.onTemperatureData(0.0f)
                        }
                    })
                }
            }
        }

        /**
         * XS ignores rect, frame and the bitmap listener and behaves like the two-argument
         * overload. TB measures inside rect and can also deliver an image.
         */
        fun getBodyTemp(distance: Int, rect: Rect, frame: Int, temperatureInterface: TemperatureDataInterface, temperatureBitmapInterface: TemperatureBitmapInterface?) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val data = TMModuleUtil.getBodyTemp(TMModuleUtil.getRawTO(), distance)
                        temperatureInterface.onTemperatureData(data)
                    })
                }
                TB -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        try {
                            // 测量区域内的温度，回调一张温度图片，同时返回一个temperatureData数据包
                            val temperatureData = temperatureUtil.getDataAndBitmap(
                                rect, distance.toFloat(), frame
                            ) { image ->
                                if (temperatureBitmapInterface != null) {
                                    // The image is rendered only when a bitmap listener was given,
                                    // using rect and the drawable image4v. Inside this lambda the
                                    // bitmap listener is called from getDataAndBitmap's image
                                    // callback.
                                    val createTemBitmap = temperatureUtil.createTemBitmap(rect, image, R.drawable.image4v)
                                    temperatureBitmapInterface.onTemperatureBitmap(createTemBitmap)
                                }
                            }
                            if (temperatureData != null) {
                                //如果获取温度失败 temperatureData 返回值是null
                                LogUtil.i(
                                    "TemperatureUtils",
                                    "[device]：获取校准人体温度成功《${temperatureData.temperature}》 环境温度 《${temperatureData.map?.get("environmentTem")}》"
                                )
                                temperatureInterface.onTemperatureData(temperatureData.temperature.toFloat())
                            } else {
                                LogUtil.i(
                                    "TemperatureUtils",
                                    "[device]：获取校准人体温度异常（temperatureData is NULL）《0.0》"
                                )
                                // The same 0.0f stands for both a null result and the exception
                                // path below.
                                temperatureInterface.onTemperatureData(0.0f)
                            }
                        } catch (e: Exception) {
                            LogUtil.i(
                                "TemperatureUtils",
                                "[device]：获取校准人体温度异常(Exception)${e.message}"
                            )
                            temperatureInterface.onTemperatureData(0.0f)
                        }
                    })
                }
            }
        }

        /**
         * Same logic as the rect overload above, but without ThreadUtils: the measurement blocks
         * the calling thread, and the callbacks run on it before this method returns.
         */
        fun getBodyTemp2(distance: Int, rect: Rect, frame: Int, temperatureInterface: TemperatureDataInterface, temperatureBitmapInterface: TemperatureBitmapInterface?) {

            when (localType) {
                XS -> {
                    val data = TMModuleUtil.getBodyTemp(TMModuleUtil.getRawTO(), distance)
                    temperatureInterface.onTemperatureData(data)
                }
                TB -> {
                    try {
                        // 测量区域内的温度，回调一张温度图片，同时返回一个temperatureData数据包
                        val temperatureData = temperatureUtil.getDataAndBitmap(
                            rect, distance.toFloat(), frame
                        ) { image ->
                            if (temperatureBitmapInterface != null) {
                                val createTemBitmap = temperatureUtil.createTemBitmap(rect, image, R.drawable.image4v)
                                temperatureBitmapInterface.onTemperatureBitmap(createTemBitmap)
                            }
                        }
                        if (temperatureData != null) {
                            //如果获取温度失败 temperatureData 返回值是null
                            LogUtil.i(
                                "TemperatureUtils",
                                "[device]：获取校准人体温度成功《${temperatureData.temperature}》 环境温度 《${temperatureData.map?.get("environmentTem")}》"
                            )
                            temperatureInterface.onTemperatureData(temperatureData.temperature.toFloat())
                        } else {
                            LogUtil.i(
                                "TemperatureUtils",
                                "[device]：获取校准人体温度异常（temperatureData is NULL）《0.0》"
                            )
                            temperatureInterface.onTemperatureData(0.0f)
                        }
                    } catch (e: Exception) {
                        LogUtil.i(
                            "TemperatureUtils",
                            "[device]：获取校准人体温度异常(Exception)${e.message}"
                        )
                        temperatureInterface.onTemperatureData(0.0f)
                    }
                }
            }
        }

        /**
         * TB only; XS does nothing. floatArray is created on each call and filled inside the
         * runnable, so calls do not share results.
         */
        fun getMultiTemp(rects: Array<Rect>, temperatureMultiTempInterface: TemperatureMultiTempInterface?, temperatureBitmapInterface: TemperatureBitmapInterface?) {
            val floatArray = ArrayList<Float>()
            when (localType) {
                XS -> {
                }
                TB -> {
                    ThreadUtils.runOnSubThread(Runnable {

                        try {
                            // If the distance map has no "distance" entry, the runnable returns
                            // early and neither listener is called.
                            val distanceInfo = temperatureUtil.distanceInfo
                            val distance = distanceInfo["distance"]?.toInt()
                                ?: return@Runnable
                            // 测量多个区域内的温度
                            val temperatureData =
                                temperatureUtil.TP53getData(rects, distance)
                            // The cast throws ClassCastException if originData is not a ByteArray,
                            // which the catch below logs.
                            val originData = temperatureData.originData as ByteArray
                            val temInfoList = temperatureData.temInfoList
                            val envirTem = temperatureData.envirTem
                            // Index 3 of each region entry is collected in region order. For
                            // example, two rects give two entries, and the listener receives a
                            // FloatArray of size 2 holding each entry's element 3.
                            for (f in temInfoList) {
                                floatArray.add(f[3])
                            }
                            if (temperatureMultiTempInterface != null) {
                                temperatureMultiTempInterface.onTemperatureData(floatArray.toFloatArray())
                            }

                            if (temperatureBitmapInterface != null) {
                                // The bitmap is drawn from the same rects, region info and origin
                                // bytes that produced the numbers.
                                val createTemBitmap = temperatureUtil.TP53createBitmap(rects, temInfoList, originData, R.drawable.image4v)
                                temperatureBitmapInterface.onTemperatureBitmap(createTemBitmap)
                            }
                        } catch (e: Exception) {
                            LogUtil.i(
                                "TemperatureUtils",
                                "[device]：获取校准人体温度异常(Exception)${e.message}"
                            )
                        }
                    })
                }
            }
        }

        /**
         * XS returns the raw object reading together with the body temperature derived from that
         * same reading. TB never calls back.
         */
        fun getBodyTemp2(distance: Int, temperatureInterface: TemperatureTOTBInterface) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val tO = TMModuleUtil.getRawTO()
                        val data = TMModuleUtil.getBodyTemp(tO, distance)
                        temperatureInterface.onTemperatureData(tO, data)
                    })
                }
                TB -> {

                }
            }
        }

        /**
         * Both raw readings are taken in one runnable and delivered in one callback. XS only.
         */
        fun getTempTOTA(temperatureInterface: TemperatureTOTAInterface) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val tO = TMModuleUtil.getRawTO()
                        val tA = TMModuleUtil.getRawTA()
                        temperatureInterface.onTemperatureData(tO, tA)
                    })
                }
                TB -> {

                }
            }
        }

        /**
         * The matrix array comes from TMModuleUtil unchanged. XS only.
         */
        fun getMatrixData(temperatureInterface: TemperatureMatrixInterface) {

            when (localType) {
                XS -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        val data = TMModuleUtil.getMatrixData()
                        temperatureInterface.onTemperatureData(data)
                    })
                }
                TB -> {

                }
            }
        }

        /**
         * Synchronous. Any type other than XS yields VersionInfo(0, 0, 0).
         */
        fun getVersionInfo(): VersionInfo {
            when (localType) {
                XS -> {
                    return TMModuleUtil.getVersion()
                }
            }
            return VersionInfo(0, 0, 0)
        }

        /**
         * Synchronous. Returns 0 unless XS is active.
         */
        fun getSensorType(): Int {
            when (localType) {
                XS -> {
                    return TMModuleUtil.getSensorType()
                }
            }
            return 0
        }

        /**
         * Returns an empty string unless XS is active, or when the code is not one that
         * getTmTypeName knows.
         */
        fun getSensorTypeName(): String {
            when (localType) {
                XS -> {
                    return getTmTypeName(TMModuleUtil.getSensorType())
                }
            }
            return ""
        }

        /**
         * Maps a sensor code to its label, for example 4 → "614_dcc". Codes outside 1..5 give "".
         */
        fun getTmTypeName(type: Int): String = when (type) {
            1 -> "614"
            2 -> "640"
            3 -> "621"
            4 -> "614_dcc"
            5 -> "614_dcc_d"
            else -> ""
        }

        /**
         * Only XS reports a distance. TB and an unmatched type both return -1.
         */
        fun getDistance(): Int {
            when (localType) {
                XS -> {
                    return TMModuleUtil.getDistance()
                }
                TB -> {
                    return -1
                }
            }
            return -1
        }

        /**
         * Forwards the flag to the XS module. For TB it has no effect.
         */
        fun setTempMeasureStatus(isMeasuring: Boolean) {
            when (localType) {
                XS -> {
                    TMModuleUtil.setTempMeasureStatus(isMeasuring)
                }
                TB -> {
                }
            }
        }

        /**
         * Several model strings can share a code: the first two both map to 1. Any model not
         * listed maps to -1, which init passes straight to TMModuleUtil.init.
         */
        private fun translateModelType(deviceModel: String): Int {
            return when (deviceModel) {
                "A8" -> 1
                "TPS469" -> 1
                "BJ" -> 2
                "TPS980P" -> 3
                "TPS950" -> 4
                else -> -1
            }
        }

        /**
         * TB only; for XS the callback is never invoked. true means calibrationTem_DAT returned
         * without throwing, and false means it threw, including when temperatureUtil was never
         * initialised.
         */
        fun calibration(temperatureInterface: TemperatureInterface) {
            when (localType) {
                XS -> {
                }
                TB -> {
                    ThreadUtils.runOnSubThread(Runnable {
                        try {
                            //执行校准
                            temperatureUtil.calibrationTem_DAT()
                            temperatureInterface.callback(true)
                        } catch (e: Exception) {
                            temperatureInterface.callback(false)
                        }
                    })
                }
            }
        }
    }
}
