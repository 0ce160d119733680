/*
 * Builds a JSON object from the device model, Build.SERIAL and the Android ID from
 * Settings.Secure, and returns its text.
 */
package crypto;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's identity as JSON, the text that RsaPrivateEncryptor signs.
 */
public class DeviceInfoProvider {

    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("serial", Build.SERIAL);
            // org.json removes a key put with a null value, so a null Android ID leaves androidId
            // out of the text.
            info.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            // The JSON built before the failure is still returned.
            e.printStackTrace();
        }
        return info.toString();
    }
}
