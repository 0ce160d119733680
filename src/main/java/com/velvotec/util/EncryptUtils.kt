/*
 * Signs request bodies and AES-GCM encrypts or decrypts strings. getSign joins a fixed prefix, the
 * timestamp, a fixed separator and the body, passes the result to MD5.encode and uppercases it.
 * encrypt and decrypt follow the same steps: they reject a key that is null or not 16 characters
 * long, build an AES key and a GCM spec with a 128-bit tag, and run the cipher. Each failure is
 * logged and returned as null instead of thrown.
 */
package com.velvotec.util

import android.util.Log
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {
    const val KEY = "KEY_PLACEHOLDER_"
    const val IV = "b"
    private const val SPEC_LEN = 128
    private const val ENCRYPT_LEN = 16

    private const val APP_SECRET = "b"

    fun getSign(timestamp: Long, data: String?): String {
        // A null data is concatenated as the text "null", so a null body and a "null" body get the
        // same sign.
        return MD5.encode("secretbtimestamp" + timestamp + "body" + data).uppercase()
    }

    fun encrypt(sSrc: String, sKey: String?, iv: String): String? {
        try {
            if (sKey == null) {
                Log.i("EncryptUtils", "encrypt Key为空null")
                return null
            }
            // 判断Key是否为16位
            if (sKey.length != ENCRYPT_LEN) {
                Log.i("EncryptUtils", "encrypt Key长度不是16位")
                return null
            }
            val raw = sKey.toByteArray(StandardCharsets.UTF_8)
            val skeySpec = SecretKeySpec(raw, "AES")
            val ivspec = GCMParameterSpec(SPEC_LEN, iv.toByteArray())
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec)
            val encrypted = cipher.doFinal(sSrc.toByteArray(StandardCharsets.UTF_8))
            // GCM output is the ciphertext followed by the 16-byte tag, so the encoded data is the
            // input length plus 16 bytes.
            return Base64.getEncoder().encodeToString(encrypted)

        } catch (ex: Exception) {
            Log.i("EncryptUtils", ex.message!!)
        }
        return null
    }

    fun decrypt(sSrc: String, sKey: String?, iv: String): String? {
        try {
            // 判断Key是否为空
            if (sKey == null) {
                Log.i("EncryptUtils", "decrypt Key为空null")
                return null
            }
            // 判断Key是否为16位
            if (sKey.length != ENCRYPT_LEN) {
                Log.i("EncryptUtils", "decrypt Key长度不是16位")
                return null
            }
            val raw = sKey.toByteArray(StandardCharsets.UTF_8)
            val skeySpec = SecretKeySpec(raw, "AES")
            val ivspec = GCMParameterSpec(SPEC_LEN, iv.toByteArray())
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec)
            val encrypted1: ByteArray = Base64.getDecoder().decode(sSrc) //先用base64解密
            // doFinal checks the GCM tag, so a wrong key, a wrong IV or altered input throws here
            // and the method returns null.
            val original = cipher.doFinal(encrypted1)
            return String(original, StandardCharsets.UTF_8)
        } catch (ex: Exception) {
            Log.i("EncryptUtils", ex.message!!)
            ex.printStackTrace()
        }
        return null
    }

}
