/*
 * Callback that receives one object and ambient temperature pair per call.
 */
package cn.dormenix.deviceutils.temperature

/**
 * 传统IS28额温
 * 点获取的体温数据
 */
interface TemperatureTOTAInterface {
    fun onTemperatureData(to : Float, ta : Float)
}
