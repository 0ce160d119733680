package com.dormenix.tm

/**
 *
 * 格式化的版本信息
 */
data class VersionInfo(
    var mainVersion: Int,    // 主版本变更，代码格式或引擎框架或接口有不兼容变化
    var subVersion: Int,   // 子版本变更 代码有所增加或修改，但没造成现版本的不可用
    var modifyTimes: Int   // 微更改 修改提交（非SDK发布）
)
