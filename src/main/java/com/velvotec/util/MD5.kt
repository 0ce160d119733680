/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if
 * MessageDigest has no MD5.
 */
package com.velvotec.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {

    fun encode(str: String): String {
        try {
            val md: MessageDigest = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes as UTF-8, so non-ASCII text is hashed by its UTF-8
            // bytes.
            md.update(str.toByteArray())
            val byteDigest: ByteArray = md.digest()
            var i: Int
            val buf = StringBuffer("")
            for (offset in byteDigest.indices) {
                i = byteDigest[offset].toInt()
                // Bytes are signed, so -1 becomes 255 ("ff"). Values below 16 are zero-padded, so
                // 10 becomes "0a", which keeps two characters per byte.
                if (i < 0) {
                    i += 256
                }
                if (i < 16) {
                    buf.append("0")
                }
                buf.append(Integer.toHexString(i))
            }
            return buf.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

}
