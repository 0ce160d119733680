package cn.dormenix.deviceutils.led;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 定星眸-led灯，这里只有三种颜色。对应了分包中的值:62.绿色， 61.红色， 60.白色 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TbLedColor {
    /** 绿色 */
    int GREEN = 62;
    /** 红色 */
    int RED = 61;
    /** 白色 */
    int WIHTE = 60;
}
