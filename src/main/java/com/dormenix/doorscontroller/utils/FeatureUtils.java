package com.dormenix.doorscontroller.utils;

import com.dormenix.edus.base.utils.FeatureBaseUtils;

/**
 * 特征文件相关操作
 */

public class FeatureUtils extends FeatureBaseUtils {
}
