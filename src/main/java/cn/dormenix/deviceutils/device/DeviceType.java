/*
 * Device-category string constants; each value equals its field name.
 */
package cn.dormenix.deviceutils.device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceType {
    //平板
    String PAD = "PAD";
    String VIS = "VIS";
}
