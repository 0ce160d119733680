/*
 * A Fuel request interceptor that replaces each outgoing body with an encrypted, signed JSON
 * envelope before passing the request to the next handler. The original body is read as a string,
 * encrypted with EncryptUtils, and signed together with a timestamp.
 */
package com.velvotec.util

import android.os.SystemClock

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.extensions.jsonBody

import org.json.JSONObject

object EncryptRequestInterceptor : ((Request) -> Request) -> ((Request) -> Request) {
    override fun invoke(next: (Request) -> Request): (Request) -> Request {

        return { request ->
            val req_data = request.body.asString("application/json")
            val data = EncryptUtils.encrypt(req_data, "YOUR_ENCRYPT_KEY", "b")
            // Milliseconds since boot, not wall-clock time. The same value is signed and also sent
            // as "time", so the two must match.
            val time = SystemClock.elapsedRealtime()
            val sign = EncryptUtils.getSign(time, data)
            val post_data = JSONObject()
            post_data.put("data", data)
            post_data.put("sign", sign)
            post_data.put("time", time)
            val post_data_json = post_data.toString()
            next(request.jsonBody(post_data_json))
        }
    }
}
