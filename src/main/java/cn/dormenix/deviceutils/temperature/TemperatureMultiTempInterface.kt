package cn.dormenix.deviceutils.temperature

/**
 * 非接触测温回调。
 * data[0]:td
 * data[1]:ta
 * data[2]:hd,额头温度（如果无黑体，额头温度为0.1）
 * data[3]:bd,黑体温度（如果无黑体，黑体温度为0.1）
 * data[4]:目标体温
 * data[5]:颈部体温（如果没有配备颈部体温传感器，则与目标体温一致）
 * data[6]:此帧的帧率，单位ms.
 */
interface TemperatureMultiTempInterface {
    /**
     * Entries are read by index as listed above; sensors that are absent report 0.1.
     */
    fun onTemperatureData(data: FloatArray)
}
