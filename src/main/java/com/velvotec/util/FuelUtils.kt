/*
 * Downloads a license file from a fixed HTTPS endpoint and saves it at the path in FaceEngine's
 * commonConfig. getLicense sends one multipart POST holding the device info file, its md5, and the
 * code, identifier and company from LicenseInfo. It then reads the JSON reply, Base64-decodes
 * licFileBase64Str and writes the bytes with FileUtils.writeToFile. The callback receives 1 with
 * an empty message on success, or -1 with a message otherwise. FuelManager.instance is shared, so
 * the headers set here replace those from HttpUtils.initHttpFuel.
 */
package com.velvotec.util

import android.util.Base64
import com.velvotec.FaceEngine
import com.velvotec.entity.LicenseInfo
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.InlineDataPart
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.isSuccessful
import org.json.JSONObject
import java.io.File
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

class FuelUtils {
    val url: String = "https://license.example:8445/api/v2/getLicenseFile"

    fun getLicense(licenseInfo: LicenseInfo, callback: LicenseCallback) {
        val deviceInfo = FaceEngine.instance.getDeviceInfo()
        val file = File(deviceInfo.infoPath)
        val mFuel = FuelManager.instance.apply {
            this.baseHeaders = mapOf("Content-type" to "multipart/form-data;charset=utf-8")

            object : HostnameVerifier {
                override fun verify(hostname: String?, session: SSLSession?): Boolean {
                    return true
                }

            }
            // Clearing the interceptors also drops the EncryptRequestInterceptor that
            // HttpUtils.initHttpFuel adds. Later requests through this manager go without it until
            // initHttpFuel runs again.
            this.removeAllRequestInterceptors()
        }


        mFuel
            .upload(url, Method.POST)
            .request
            .add { FileDataPart(file, "authfile", file.name) }
            .add { InlineDataPart(deviceInfo.md5, "md5") }
            .add { InlineDataPart(licenseInfo.authCode, "authCode") }
            .add { InlineDataPart(licenseInfo.authSign, "identifier") }
            .add { InlineDataPart(licenseInfo.authCompany, "companyName") }
            .timeout(30000)
            .timeoutRead(30000)
            .responseString { _, response, result ->
                if (response.isSuccessful) {
                    val resultString = result.component1()
                    val jo = JSONObject(resultString)
                    // A missing errorCode reads as 0 and falls to the error branch, where a
                    // missing errorMessage gives an empty message.
                    if (jo.optInt("errorCode") == 1) {
                        val licFileBase64Str = jo.optString("licFileBase64Str")
                        if (!licFileBase64Str.isNullOrEmpty()) {
                            val decode = Base64.decode(licFileBase64Str, Base64.DEFAULT)
                            if (decode != null) {
                                val licencePath =
                                    FaceEngine.instance.commonConfig.licencePath
                                FileUtils.writeToFile(
                                    licencePath,
                                    decode
                                )
                                callback.onResult(1, "")
                            }
                        } else {
                            callback.onResult(-1, "请求授权文件内容有误")
                        }
                    } else {
                        val errorMessage = jo.optString("errorMessage")
                        callback.onResult(-1, errorMessage)
                    }
                } else {
                    callback.onResult(-1, "请求授权文件失败")
                }

            }

    }
}
