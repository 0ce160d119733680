package cn.dormenix.deviceutils.infrared;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 红外注释
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Infrared {
    /**
     * 红外服务action
     */
    String INFRARED_ACTION = "InfraredService";
    /**
     * 红外传递key
     */
    String INFRARED_KEY = "Infrared";
}
