/*
 * Callback that receives a pair of float temperature values in one call.
 */
package cn.dormenix.deviceutils.temperature

interface TemperatureTOTBInterface {
    /**
     * 返回温度数据
     */
    fun onTemperatureData(to: Float, tb: Float)
}
