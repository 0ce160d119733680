/*
 * Constants that tell a 485 scanner (1) from a USB one (2).
 */
package cn.dormenix.deviceutils.scan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanType {
    /** 485的扫码器 */
    int SCAN_485 = 1;
    /** USB的扫码器 */
    int SCAN_USB = 2;
}
