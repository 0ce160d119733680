/*
 * Broadcast action and extra key that the card-reading services use to publish identity data, plus
 * a cloud_id key.
 */
package cn.dormenix.deviceutils.idcard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface IdCardInfo {
    String ID_CARD_ACTION = "com.dormenix.IdCardService";
    String ID_CARD_INFO_KEY = "IdCardInfo";

    String CLOUD_ID = "cloud_id";
}
