package com.dormenix.tm

/**
 *
 *             视频美妆结构体
 */
data class TmMatrix(
    val toNum: Int, /**<人脸个数*/
    val ta: Float, /**< 人脸置信度*/
    val toArray: FloatArray/**<变形矩阵数组*/
)
