/*
 * Card-reading capability tags as string constants; with SOURCE retention the annotation is
 * discarded, and only the constants, inlined by the compiler, remain.
 */
package cn.dormenix.deviceutils.device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceFunction {
    // 仅支持身份证识别
    String ID = "ID";
    // 仅支持IC卡识别
    String IC = "IC";
    String ICD = "ICD";
    // 无身份证和IC卡识别功能
    String NO = "NO";

}
