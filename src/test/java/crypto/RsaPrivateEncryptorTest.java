/*
 * Seals the device info with a fresh 2048-bit RSA private key and opens it with the public key to
 * check the model field; a key string the encryptor cannot use must throw.
 */
package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

/** The device info is encrypted with the given private key and opens with its public key. */
@RunWith(RobolectricTestRunner.class)
public class RsaPrivateEncryptorTest {

    @Test
    public void encryptsDeviceInfoWithPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Base64.DEFAULT wraps long output into lines, so the encryptor must accept a key string
        // that contains newlines.
        String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);

        String sealed = RsaPrivateEncryptor.encryptWithPrivateKey(RuntimeEnvironment.getApplication(), key);

        // The pattern admits no newline, so the sealed result must be Base64 on a single line.
        assertTrue(sealed.matches("[A-Za-z0-9+/=]+"));
        // One doFinal opens one 2048-bit block, so the JSON must fit in 245 bytes: 256 bytes less
        // the 11 that PKCS#1 padding takes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPublic());
        JSONObject info = new JSONObject(new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT))));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
    }

    @Test(expected = Exception.class)
    public void badKeyThrows() throws Exception {
        RsaPrivateEncryptor.encryptWithPrivateKey(RuntimeEnvironment.getApplication(), "bm90IGEga2V5");
    }
}
