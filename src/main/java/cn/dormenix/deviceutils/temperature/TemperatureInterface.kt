package cn.dormenix.deviceutils.temperature

/**
 * Reports whether init or uninit finished; true means success.
 */
interface TemperatureInterface {
    /**
     * 初始化或反初始化完成回掉
     * @param success 成功失败
     */
    fun callback(success: Boolean)
}
