package cn.dormenix.deviceutils.temperature

import com.dormenix.tm.TmMatrix

/**
 * 点的定义
 * ----------------------------------
 * | 0  1  2  3  4  5  6  7  8  9  |
 * | 10 11 12 13 14 15 16 17 18 19 |
 * | 20 21 22 23 24 25 26 27 28 29 |
 * | 30 31 32 33 34 35 36 37 38 39 |
 * | 40 41 42 43 44 45 46 47 48 49 |
 * | 50 51 52 53 54 55 56 57 58 59 |
 * | 60 61 62 63 64 65 66 67 68 69 |
 * | 70 71 72 73 74 75 76 77 78 79 |
 * ----------------------------------
 */
interface TemperatureMatrixInterface {
    /**
     * data[0]:点坐标(每个点由x和y组成)
     * data[1]:体温值矩阵
     * data[2]:环境温度矩阵
     * data[3]:黑体/额头温度 此值暂时只支持第一套IS额温枪设备
     */
    fun onTemperatureData(data: TmMatrix)
}
