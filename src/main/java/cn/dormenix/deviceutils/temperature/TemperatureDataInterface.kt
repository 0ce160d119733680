/*
 * Callback that receives a single temperature reading as a float.
 */
package cn.dormenix.deviceutils.temperature

interface TemperatureDataInterface {
    /**
     * 返回温度数据
     * @param data
     */
    fun onTemperatureData(data: Float)
}
