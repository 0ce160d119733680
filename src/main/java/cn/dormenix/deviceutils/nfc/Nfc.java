/*
 * Broadcast action and extra key that Wsj2NfcService uses to deliver each NFC id.
 */
package cn.dormenix.deviceutils.nfc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Nfc {
    /** 广播的key */
    String NFC_KEY = "Nfc";
    /** 广播的action */
    String NFC_ACTION = "cn.dormenix.device.NFC";

}
