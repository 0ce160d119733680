/*
 * Turns raw thermopile readings into an estimated body temperature. Every method first averages
 * the non-zero object (to) and ambient (ta) samples. predictIndoor and predictOutdoor then
 * evaluate fitted surfaces on z-scored inputs. predictOutdoor picks one of four fits by ambient
 * band. When to falls outside two ta-dependent thresholds, which senRes widens or narrows, both
 * switch to extrapolation. The _dcc variants pass the two averages to TemperatureUtil instead.
 */
package cn.dormenix.temperaturetestkit.utils

import com.mv.temperature.TemperatureUtil

class ComputeTb {
    /**
     * Stateless helpers. The scalar overloads wrap their arguments in one-element arrays, so a
     * reading of exactly 0f is filtered out, leaves an empty list, and yields NaN.
     */
    companion object {
        /**
         *  预测体温，室内预测
         *  resTo 红外热电堆温度传感器 回调的 Tobj
         *  resTa 红外热电堆温度传感器 回调的 Ta
         */
        fun predictIndoor(resTo: Float, resTa: Float, senRes: Int) = predictIndoor(floatArrayOf(resTo), floatArrayOf(resTa), senRes)

        /**
         *  预测体温，室外预测
         *  resTo 红外热电堆温度传感器 回调的 Tobj
         *  resTa 红外热电堆温度传感器 回调的 Ta
         */
        fun predictOutdoor(resTo: Float, resTa: Float, senRes: Int) = predictOutdoor(floatArrayOf(resTo), floatArrayOf(resTa), senRes)

        /**
         *  预测体温，室内预测
         *  resTo 红外热电堆温度传感器 回调的 Tobj 列表
         *  resTa 红外热电堆温度传感器 回调的 Ta 列表
         */
        fun predictIndoor(resTo: FloatArray, resTa: FloatArray, senRes: Int): Float {
            // Linear surface on z-scored inputs. At to=31.19 and ta=21.16 both norms are 0, so the
            // result is exactly p00, 36.61.
            fun calc(to: Double, ta: Double): Double {
                val to_mean = 31.19
                val to_std = 1.77
                val ta_mean = 21.16
                val ta_std = 1.023
                val to_norm = (to - to_mean) / to_std
                val ta_norm = (ta - ta_mean) / ta_std
                val p00 = 36.61
                val p10 = 0.2335
                val p01 = -0.04761
                return p00 + p10 * to_norm + p01 * ta_norm
            }

            // Zero samples are dropped before averaging. If none remain, average() gives NaN,
            // every threshold test fails, and calc returns NaN.
            val to = resTo.filterNot { it == 0f }.average()
            val ta = resTa.filterNot { it == 0f }.average()
            // senRes is divided by 10.0, not 10, so senRes 5 gives sen 0.5. A positive sen moves
            // both thresholds outward, 10 leaves them unmoved, and values above 10 pull them
            // inward.
            val sen = (1 - senRes / 10.0)
            val to_max_thresh = 0.09874 * ta + 32.06 + sen
            val to_min_thresh = 0.07974 * ta + 24.3 - sen
            return when {
                // Above the band the fit is frozen at the upper threshold and the excess is added
                // one-for-one. With ta=21.16 and senRes=10, to_max≈34.15, so to=35 gives about
                // 37.00+0.85≈37.85.
                to >= to_max_thresh -> calc(to_max_thresh, ta) + to - to_max_thresh
                // Below the band the threshold prediction is scaled by to/to_min_thresh. Same ta:
                // to_min≈25.99, so to=20 gives about 35.92×0.770≈27.65.
                to <= to_min_thresh -> calc(to_min_thresh, ta) * to / to_min_thresh
                else -> calc(to, ta)
            }.toFloat()
        }


        /**
         *  预测体温，室外预测（按环境温度分段）
         *  resTo 红外热电堆温度传感器 回调的 Tobj 列表
         *  resTa 红外热电堆温度传感器 回调的 Ta 列表
         */
        fun predictOutdoor(resTo: FloatArray, resTa: FloatArray, senRes: Int): Float {

            val to = resTo.filterNot { it == 0f }.average()
            val ta = resTa.filterNot { it == 0f }.average()
            // Same senRes scaling as predictIndoor, shared by all four ambient bands.
            val sen = (1 - senRes / 10.0)

            // Branches are tested in order, so each band is half-open. ta=15 falls into the second
            // band and ta=30 into the last. A NaN ta, from no non-zero samples, fails every test
            // and lands in the last band.
            return when {
                ta < 15 -> {
                    // Second-order surface in the z-scored inputs. The last band uses a
                    // first-order one.
                    fun calc(to: Double, ta: Double): Double {
                        val to_norm = (to - 26.68) / 1.966
                        val ta_norm = (ta - 13.28) / 1.277
                        val p00 = 36.49
                        val p10 = 0.2309
                        val p01 = -0.01315
                        val p20 = -0.004158
                        val p11 = 0.001152
                        val p02 = 0.01279
                        return p00 + p10 * to_norm + p01 * ta_norm +
                                p20 * to_norm * to_norm + p11 * to_norm * ta_norm +
                                p02 * ta_norm * ta_norm
                    }

                    // Each band has its own threshold lines, but handling above, below and inside
                    // them matches predictIndoor.
                    val to_max_thresh = 0.5117 * ta + 24.94 + sen
                    val to_min_thresh = 0.3473 * ta + 17.39 - sen
                    when {
                        to >= to_max_thresh -> calc(to_max_thresh, ta) + to - to_max_thresh
                        to <= to_min_thresh -> calc(to_min_thresh, ta) * to / to_min_thresh
                        else -> calc(to, ta)
                    }
                }
                // With ta=20 and senRes=10: to_max=34.34 and to_min≈24.22, so to=33 stays inside
                // and goes through this quadratic fit.
                ta < 25 -> {
                    fun calc(to: Double, ta: Double): Double {
                        val to_norm = (to - 28.84) / 2.547
                        val ta_norm = (ta - 19.35) / 2.976
                        val p00 = 36.51
                        val p10 = 0.2853
                        val p01 = -0.1598
                        val p20 = -0.001701
                        val p11 = 0.005177
                        val p02 = 0.003338
                        return p00 + p10 * to_norm + p01 * ta_norm +
                                p20 * to_norm * to_norm + p11 * to_norm * ta_norm +
                                p02 * ta_norm * ta_norm
                    }

                    val to_max_thresh = 0.4255 * ta + 25.83 + sen
                    val to_min_thresh = 0.4061 * ta + 16.1 - sen
                    when {
                        to >= to_max_thresh -> calc(to_max_thresh, ta) + to - to_max_thresh
                        to <= to_min_thresh -> calc(to_min_thresh, ta) * to / to_min_thresh
                        else -> calc(to, ta)
                    }
                }
                ta < 30 -> {
                    fun calc(to: Double, ta: Double): Double {
                        val to_norm = (to - 31.64) / 1.926
                        val ta_norm = (ta - 27.25) / 1.303
                        val p00 = 36.39
                        val p10 = 0.232
                        val p01 = -0.04451
                        val p20 = -0.0005162
                        val p11 = 0.002657
                        val p02 = -0.0047
                        return p00 + p10 * to_norm + p01 * ta_norm +
                                p20 * to_norm * to_norm + p11 * to_norm * ta_norm +
                                p02 * ta_norm * ta_norm
                    }

                    val to_max_thresh = 0.2845 * ta + 29.55 + sen
                    val to_min_thresh = 0.4601 * ta + 15 - sen
                    when {
                        to >= to_max_thresh -> calc(to_max_thresh, ta) + to - to_max_thresh
                        to <= to_min_thresh -> calc(to_min_thresh, ta) * to / to_min_thresh
                        else -> calc(to, ta)
                    }
                }
                else -> {
                    // Reached for ta of 30 or more, or NaN.
                    fun calc(to: Double, ta: Double): Double {
                        val to_norm = (to - 33.48) / 1.923
                        val ta_norm = (ta - 31.74) / 1.261
                        val p00 = 36.37
                        val p10 = 0.198
                        val p01 = -0.06698
                        return p00 + p10 * to_norm + p01 * ta_norm
                    }

                    val to_max_thresh = 0.4 * ta + 26.73 + sen
                    val to_min_thresh = 0.1963 * ta + 23.44 - sen
                    when {
                        to >= to_max_thresh -> calc(to_max_thresh, ta) + to - to_max_thresh
                        to <= to_min_thresh -> calc(to_min_thresh, ta) * to / to_min_thresh
                        else -> calc(to, ta)
                    }
                }
            }.toFloat()
        }


        /**
         *  预测体温，室外预测(动态温升补偿)
         *  resTo 红外热电堆温度传感器 回调的 Tobj 列表
         *  resTa 红外热电堆温度传感器 回调的 Ta 列表
         */
        fun predictOutdoor_dcc(resTo: FloatArray, resTa: FloatArray): Float {
            // Same zero filtering and averaging as above. The means are narrowed to Float for
            // TemperatureUtil, and no senRes is applied.
            val to = resTo.filterNot { it == 0f }.average()
            val ta = resTa.filterNot { it == 0f }.average()
            return TemperatureUtil.dccOutdoor(to.toFloat(), ta.toFloat());
        }

        /**
         *  预测体温，室内预测(动态温升补偿)
         *  resTo 红外热电堆温度传感器 回调的 Tobj 列表
         *  resTa 红外热电堆温度传感器 回调的 Ta 列表
         */
        fun predictIndoor_dcc(resTo: FloatArray, resTa: FloatArray): Float {
            // Indoor counterpart of predictOutdoor_dcc, with identical averaging.
            val to = resTo.filterNot { it == 0f }.average()
            val ta = resTa.filterNot { it == 0f }.average()
            return TemperatureUtil.dccIndoor(to.toFloat(), ta.toFloat())
        }
    }
}
