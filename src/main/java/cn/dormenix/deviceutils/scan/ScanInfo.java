/*
 * Broadcast action and extra key that both scanner services use for each scan result string.
 */
package cn.dormenix.deviceutils.scan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 广播使用的常量 */
@Retention(RetentionPolicy.SOURCE)
public @interface ScanInfo {
    String SCAN_ACTION = "com.dormenix.ScanService";
    String SCAN_INFO_KEY = "ScanInfo";
}
