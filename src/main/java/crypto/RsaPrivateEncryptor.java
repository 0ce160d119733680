/*
 * Encrypts the device description from DeviceInfoProvider with an RSA private key supplied as
 * Base64 PKCS#8 text, and returns the ciphertext as Base64 with the whitespace removed.
 */
package crypto;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

public class RsaPrivateEncryptor {

    public static String encryptWithPrivateKey(Context context, String key) throws Exception {
        new JSONObject();
        String params = DeviceInfoProvider.getDeviceInfo(context);
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(key.getBytes(), Base64.DEFAULT));
        KeyFactory keyf = KeyFactory.getInstance("RSA");
        PrivateKey privateKey2 = keyf.generatePrivate(spec);
        // PKCS#1 v1.5 padding limits the input to the key length minus 11 bytes, for example 245
        // bytes for a 2048-bit key; longer device info makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey2);
        return Base64.encodeToString(cipher.doFinal(params.getBytes()), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", "");
    }
}
