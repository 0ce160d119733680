/*
 * Wraps a group of native face-analysis components in one process-wide object. It covers licensing
 * over HTTP, loading models, and per-frame face tracking and detection, mask, quality and liveness
 * checks, feature extraction and 1:N search. auth posts device data, decrypts the reply, reports
 * the outcome and then hands the license to active. init builds each component in a fixed order
 * and leaves any it could not build as null, which the per-frame methods report as -10. The camera
 * field holds the width, height and orientation that every raw-byte overload passes to the native
 * calls, so it must match the frames being fed in.
 */
package com.velvotec

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.Pair
import com.velvotec.entity.ActiveCallback
import com.velvotec.entity.AuthSignResponse
import com.velvotec.entity.AuthStateResponse
import com.velvotec.entity.BaseData
import com.velvotec.entity.BaseResponse
import com.velvotec.entity.CameraInfo
import com.velvotec.entity.Compare
import com.velvotec.entity.CompareResult
import com.velvotec.entity.FaceData
import com.velvotec.entity.Feature
import com.velvotec.entity.InitData
import com.velvotec.entity.LicenseInfo
import com.velvotec.entity.LiveResult
import com.velvotec.entity.MaskResult
import com.velvotec.entity.ModelOption
import com.velvotec.util.DeviceUtils
import com.velvotec.util.EncryptUtils
import com.velvotec.util.FuelUtils
import com.velvotec.util.HttpUtils
import com.velvotec.util.LicenseCallback
import com.velvotec.util.LogUtils
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.reflect.TypeToken
import com.mv.nfe.CommonConfig
import com.mv.nfe.DeviceInfo
import com.mv.nfe.FaceDetector
import com.mv.nfe.FaceQuality
import com.mv.nfe.FaceTracker
import com.mv.nfe.FeatureEntity
import com.mv.nfe.FeatureExtractor
import com.mv.nfe.FeatureLib
import com.mv.nfe.ForegroundDetector
import com.mv.nfe.Licensor
import com.mv.nfe.Live
import com.mv.nfe.MaskDetector
import java.io.IOException

/**
 * Status codes used across the methods: 1 means success, 0 means a detector found no face, -10
 * means the needed component is not loaded, and -1 means another failure; compareForResult also
 * returns -7 for an empty query feature.
 */
class FaceEngine {

    private val TAG = "FaceSDK"
    /**
     * Each component stays null until an init call creates it, and every public method checks its
     * component for null before use.
     */
    private var faceTracker: FaceTracker? = null
    private var faceDetector: FaceDetector? = null
    private var maskDetector: MaskDetector? = null
    private var faceQuality: FaceQuality? = null
    private var live: Live? = null
    private var featureExtractor: FeatureExtractor? = null
    /**
     * Created only after featureExtractor.init returns 1, so compareForResult needs both this and
     * featureLib.
     */
    private var compare: Compare? = null
    private var foregroundDetector: ForegroundDetector? = null
    private var featureLib: FeatureLib? = null
    /**
     * Default frame geometry of 640x480. Every ByteArray overload passes camera.width,
     * camera.height and camera.getOrientation() to the native call, so a mismatch with the real
     * frames misreads the buffer.
     */
    private var camera = CameraInfo(640, 480, 0)

    /**
     * A mask score at or above this counts as masked: 0.5 gives true, while 0.49 gives false.
     */
    private val maskThreshold = 0.5f
    /**
     * Liveness needs a score strictly above this value; with the default, a score of exactly 2.0
     * is judged not live. setLiveThreshold changes it.
     */
    private var liveThreshold = 2.0f
    private var irLiveThreshold = 2.45f
    /**
     * These location fields are sent in the auth-sign request body; nothing in this class changes
     * them.
     */
    private var longitudeStr = "0.0"
    private var latitudeStr = "0.0"
    private var addressStr = "中国"

    /**
     * Passed to the Licensor and to every component constructor that takes a config, at the time
     * that component is built.
     */
    var commonConfig = CommonConfig("FaceSdk")

    companion object {
        // The instance is created lazily on first access, with creation synchronized; the engine's
        // methods themselves take no lock.
        val instance: FaceEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED)
        {
            FaceEngine()
        }

        // Length handed to FeatureLib when the 1:N feature library is built.
        private const val FEATURE_LEN = 1024
        const val FACE_SDK_NAME = "FaceSdk"
        const val AUTH_FOLDER = "Auth"
    }

    /**
     * Builds a fresh Licensor from commonConfig on every call and returns its info; this needs no
     * prior init.
     */
    fun getDeviceInfo(): DeviceInfo {

        val licensor = Licensor(commonConfig)

        return licensor.info
    }

    /**
     * The call is asynchronous: it returns at once, and the outcome arrives later through
     * activeCallback. On a network failure it reports state 2 and calls onFail(-1, "NET_ERROR").
     * On resCode 1 it reports state 1 and continues into active, and on any other code it reports
     * and fails with the server's first message.
     */
    fun auth(licenseKey: String, context: Context, activeCallback: ActiveCallback) {
        val macAddress = DeviceUtils.getLocalMac(context)
        val id = DeviceUtils.getAndroidID(context)
        val otherInfo = DeviceUtils.getOthersInfo()
        val ipAddress = DeviceUtils.getIpAddress(context)
        // Configures HttpUtils before the relative "/device/getAuthSign" path below is posted.
        HttpUtils.initHttpFuel("api.example/auth")
        "/device/getAuthSign".httpPost().jsonBody(
                HttpUtils.gson.toJson(
                        AuthSignResponse.create(
                                licenseKey, longitudeStr, latitudeStr,
                                addressStr, macAddress, id,
                                otherInfo, ipAddress
                        )
                )
        ).responseString { request, response, result ->
            try {
                // Result is Fuel's success-or-failure wrapper; only transport-level errors land in
                // Failure, so a server-side refusal arrives as Success and is decided by resCode.
                when (result) {
                    is Result.Failure<FuelError> -> {
                        val ex = result.getException()
                        ex.printStackTrace()
                        val errorMsg = "NET_ERROR"
                        // report is itself an async post, so onFail below does not wait for the
                        // state report to finish.
                        report(AuthStateResponse.create(2, "授权失败：${errorMsg}"))
                        activeCallback.onFail(-1, errorMsg)
                    }
                    is Result.Success -> {
                        // The anonymous TypeToken keeps the generic argument LicenseInfo, which a
                        // plain class literal would lose to erasure, so Gson can build resData
                        // with the right type.
                        val returnType = object : TypeToken<BaseData<LicenseInfo>>() {}.type
                        // Parsing happens in two stages: the outer BaseResponse envelope carries
                        // an encrypted data string, which is decrypted and then parsed as
                        // BaseData<LicenseInfo>.
                        val returnObject = HttpUtils.gson.fromJson(result.get(), BaseResponse::class.java)
                        val inportData = EncryptUtils.decrypt(returnObject.data, "YOUR_DECRYPT_KEY", "b")
                        val returnData: BaseData<LicenseInfo> = HttpUtils.gson.fromJson(inportData, returnType)
                        // A resCode of 1 is the only success value; any other code goes to the
                        // failure branch.
                        if (returnData.resCode == 1) {
                            report(AuthStateResponse.create(1, "授权成功"))
                            active(returnData.resData, activeCallback)
                        } else {
                            // If resMsg is null or empty, no state is reported and activeCallback
                            // receives neither onSuccess nor onFail.
                            if (returnData.resMsg != null && returnData.resMsg.isNotEmpty()) {
                                val resMsgList = returnData.resMsg
                                // Only the first message in the list is used for both the report
                                // and the callback.
                                val resMsgs = resMsgList[0]
                                val errorMsg = resMsgs.msgText
                                report(AuthStateResponse.create(2, "授权失败：${errorMsg}"))
                                activeCallback.onFail(-1, errorMsg)
                                val errorCode = resMsgs.msgCode
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown while parsing, decrypting or in active (for example a null
                // resData hitting the !! there) is only logged; activeCallback is not called in
                // that case.
                e.printStackTrace()
                Log.i("Http", "Exception-->${e.message}")
            }
        }.also {
            // The request is registered under the key "tag"; report uses the same key, so both
            // requests share one cancellation handle.
            HttpUtils.putCancellableRequest("tag", it)
        }

    }

    /**
     * Posts the auth outcome to "/device/setAuthState" as fire-and-forget. The reply is decoded
     * the same way as in auth, but nothing from it reaches a caller or changes state here.
     */
    private fun report(authStateResponse: AuthStateResponse) {
        HttpUtils.initHttpFuel("api.example/auth")
        "/device/setAuthState".httpPost().jsonBody(
                HttpUtils.gson.toJson(
                        authStateResponse
                )
        ).responseString { _, _, result ->
            try {
                when (result) {
                    is Result.Failure<FuelError> -> {
                        val ex = result.getException()
                        ex.printStackTrace()
                    }
                    is Result.Success -> {
                        val returnType = object : TypeToken<BaseData<LicenseInfo>>() {}.type
                        val returnObject = HttpUtils.gson.fromJson(result.get(), BaseResponse::class.java)
                        val inportData = EncryptUtils.decrypt(returnObject.data, "YOUR_DECRYPT_KEY", "b")
                        val returnData: BaseData<LicenseInfo> = HttpUtils.gson.fromJson(inportData, returnType)
                        if (returnData.resCode == 1) {
                        } else {
                            if (returnData.resMsg != null && returnData.resMsg.isNotEmpty()) {
                                val resMsgList = returnData.resMsg
                                val resMsgs = resMsgList[0]
                                val errorMsg = resMsgs.msgText
                                val errorCode = resMsgs.msgCode
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("Http", "Exception-->${e.message}")
            }
        }.also {
            //这样一来请求就可以手动停止了
            HttpUtils.putCancellableRequest("tag", it)
        }
    }

    /**
     * Passes the license to FuelUtils.getLicense and maps the callback code: 1 becomes
     * onSuccess(1, "SUCCESS"), and anything else becomes onFail(-1, message). The returned value
     * is whatever resultCode holds when getLicense returns, starting from -1.
     */
    fun active(licenseInfo: LicenseInfo?, activeCallback: ActiveCallback): Int {
        var resultCode = -1
        val utils = FuelUtils()
        // A null licenseInfo throws a NullPointerException here before getLicense is called.
        utils.getLicense(licenseInfo!!, object : LicenseCallback{
            override fun onResult(code: Int, message: String) {
                if (code != 1) {
                    resultCode = -1
                    activeCallback.onFail(-1, message)
                } else {
                    resultCode = 1
                    activeCallback.onSuccess(1, "SUCCESS")
                }
            }

        })

        return resultCode
    }

    /**
     * Loads every component in a fixed order: tracker, detector, mask, quality, live, extractor
     * plus Compare, foreground detector, then the feature library. An init result other than 1 is
     * returned at once, and later components are not built. An IOException or NoClassDefFoundError
     * is only logged, and loading continues, leaving that component null so its methods return
     * -10.
     */
    fun init(initData: InitData, cameraInfo: CameraInfo): Int {
        val context = initData.context
        val trackFace = initData.trackFace
        val detectFace = initData.detectFace
        // Keeps the caller's CameraInfo object itself, so setDetectSize and setDetectOrientation
        // later change that same object.
        this.camera = cameraInfo

        try {
            faceTracker = FaceTracker(commonConfig)
            if (faceTracker == null) {
                Log.i(TAG, "FaceTracker 初始化失败： NULL")
                return -1
            }
            // A successful init returns 1. Any other value goes back to the caller unchanged, and
            // components built earlier in this call stay assigned.
            val ret = faceTracker!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "FaceTracker 初始化失败：$ret")
                return ret
            }
            faceTracker!!.setTrackerArgs(5, 0.1f, 0.1f)
            // The minimum target size comes from initData.trackFace; setMiniFace does not change
            // it later.
            faceTracker!!.setMinTargetSize(trackFace)
            faceTracker!!.setDetectionFrequency(4)
            Log.i(TAG, "FaceTracker 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "FaceTracker 初始化失败：ERROR")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "FaceTracker 初始化失败：不支持此功能")
        }


        try {
            // There is a 40 ms pause between component loads; full init sleeps six times, so about
            // 240 ms is added before it returns.
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            faceDetector = FaceDetector(commonConfig)

            if (faceDetector == null) {
                Log.i(TAG, "FaceDetector 初始化失败：NULL")
                return -1
            }
            val ret = faceDetector!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "FaceDetector 初始化失败：$ret")
                return ret
            }
            // The minimum face size comes from initData.detectFace and can be changed later
            // through setMiniFace.
            faceDetector!!.setMinFaceSize(detectFace)
            Log.i(TAG, "FaceDetector 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "FaceDetector 初始化失败：ERROR")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "FaceDetector 初始化失败：不支持此功能")
        }

        try {
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            maskDetector = MaskDetector(commonConfig)
            if (maskDetector == null) {
                Log.i(TAG, "MaskDetector 初始化失败：NULL")
                return -1
            }
            val ret = maskDetector!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "MaskDetector 初始化失败：$ret")
                return ret
            }
            Log.i(TAG, "MaskDetector 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "MaskDetector 初始化失败：ERROR")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "MaskDetector 初始化失败：不支持此功能")
        }
        try {
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        try {
            faceQuality = FaceQuality(commonConfig)
            if (faceQuality == null) {
                Log.i(TAG, "FaceQuality 初始化失败：NULL")
                return -1
            }
            val ret = faceQuality!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "FaceQuality 初始化失败：$ret")
                return ret
            }
            Log.i(TAG, "FaceQuality 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "FaceQuality 初始化失败：ERROR")
        } catch (e: java.lang.NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "FaceQuality 初始化失败：不支持此功能")
        }


        try {
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            live = Live(commonConfig)
            if (live == null) {
                Log.i(TAG, "Live 初始化失败：NULL")
                return -1
            }
            val ret = live!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "Live 初始化失败：$ret")
                return ret
            }
            Log.i(TAG, "Live 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "Live 初始化失败：ERROR")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "Live 初始化失败：不支持此功能")
        }


        try {
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            featureExtractor = FeatureExtractor(commonConfig)
            if (featureExtractor == null) {
                Log.i(TAG, "FeatureExtractor 初始化失败：NULL")
                Log.i(TAG, "Compare 未初始化")
                return -1
            }
            val ret = featureExtractor!!.init(context)
            if (ret != 1) {
                Log.i(TAG, "FeatureExtractor 初始化失败：$ret")
                return ret
            }
            Log.i(TAG, "FeatureExtractor 初始化完成")
            // Compare wraps the extractor and is only created after the extractor's init returns
            // 1; if that init fails or throws, compare keeps its earlier value.
            compare = Compare(featureExtractor!!)
            Log.i(TAG, "Compare 初始化完成")
        } catch (e: IOException) {
            e.printStackTrace()
            Log.i(TAG, "FeatureExtractor 初始化失败：ERROR")
            Log.i(TAG, "Compare 未初始化")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "FeatureExtractor 初始化失败：不支持此功能")
            Log.i(TAG, "Compare 未初始化")
        }


        try {
            Thread.sleep(40)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            // Unlike the other components, this one takes no context and has no init step; only
            // NoClassDefFoundError is caught around it.
            foregroundDetector = ForegroundDetector(1000)
            if (foregroundDetector == null) {
                Log.i(TAG, "ForegroundDetector 初始化失败：NULL")
                return -1
            }
            foregroundDetector!!.setAreaSize(6400)
            Log.i(TAG, "ForegroundDetector 初始化完成")
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
            Log.i(TAG, "ForegroundDetector 初始化失败：不支持此功能")
        }

        // This line is reached only if no component init returned a non-1 code, and the feature
        // library is built without a try, so this call returns 1 from here.
        featureLib = FeatureLib(FEATURE_LEN)
        if (featureLib != null) {
            Log.i(TAG, "FeatureLib 初始化完成")
            return 1
        } else {
            Log.i(TAG, "FeatureLib 初始化失败：NULL")
            return -1
        }
    }

    /**
     * Works like the full init, but each component is gated by a ModelOption flag, and skipped
     * ones are only logged. The fields are not reset, so a component left by an earlier init call
     * stays in use even when its flag is now off. Returns 1 unless a component's init returns
     * another code.
     */
    fun init(initData: InitData, cameraInfo: CameraInfo, modelOption: ModelOption): Int {
        val context = initData.context
        val trackFace = initData.trackFace
        val detectFace = initData.detectFace
        this.camera = cameraInfo

        if (modelOption.faceTracker) {
            try {
                faceTracker = FaceTracker(commonConfig)
                if (faceTracker == null) {
                    Log.i(TAG, "FaceTracker 初始化失败： NULL")
                    return -1
                }
                val ret = faceTracker!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "FaceTracker 初始化失败：$ret")
                    return ret
                }
                faceTracker!!.setTrackerArgs(5, 0.1f, 0.1f)
                faceTracker!!.setMinTargetSize(trackFace)
                faceTracker!!.setDetectionFrequency(4)
                Log.i(TAG, "FaceTracker 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "FaceTracker 初始化失败：ERROR")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "FaceTracker 初始化失败：不支持此功能")
            }

            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "FaceTracker 不加载")
        }

        if (modelOption.rgbFaceDetector) {
            try {
                faceDetector = FaceDetector(commonConfig)

                if (faceDetector == null) {
                    Log.i(TAG, "FaceDetector 初始化失败：NULL")
                    return -1
                }
                val ret = faceDetector!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "FaceDetector 初始化失败：$ret")
                    return ret
                }
                faceDetector!!.setMinFaceSize(detectFace)
                Log.i(TAG, "FaceDetector 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "FaceDetector 初始化失败：ERROR")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "FaceDetector 初始化失败：不支持此功能")
            }

            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "FaceDetector 不加载")
        }

        if (modelOption.maskDetector) {
            try {
                maskDetector = MaskDetector(commonConfig)
                if (maskDetector == null) {
                    Log.i(TAG, "MaskDetector 初始化失败：NULL")
                    return -1
                }
                val ret = maskDetector!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "MaskDetector 初始化失败：$ret")
                    return ret
                }
                Log.i(TAG, "MaskDetector 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "MaskDetector 初始化失败：ERROR")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "MaskDetector 初始化失败：不支持此功能")
            }
            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "MaskDetector 不加载")
        }

        // FaceQuality is also loaded when only rgbLive is set, so enabling liveness alone brings
        // the quality model in too.
        if (modelOption.faceQuality || modelOption.rgbLive) {
            try {
                faceQuality = FaceQuality(commonConfig)
                if (faceQuality == null) {
                    Log.i(TAG, "FaceQuality 初始化失败：NULL")
                    return -1
                }
                val ret = faceQuality!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "FaceQuality 初始化失败：$ret")
                    return ret
                }
                Log.i(TAG, "FaceQuality 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "FaceQuality 初始化失败：ERROR")
            } catch (e: java.lang.NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "FaceQuality 初始化失败：不支持此功能")
            }


            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "FaceQuality 不加载")
        }

        if (modelOption.rgbLive) {
            try {
                live = Live(commonConfig)
                if (live == null) {
                    Log.i(TAG, "Live 初始化失败：NULL")
                    return -1
                }
                val ret = live!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "Live 初始化失败：$ret")
                    return ret
                }
                Log.i(TAG, "Live 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "Live 初始化失败：ERROR")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "Live 初始化失败：不支持此功能")
            }

            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "Live 不加载")
        }

        // This flag gates both the extractor and Compare, and so also gates extractFeature,
        // compareFeature and compareForResult.
        if (modelOption.featureExtractorFor1vsN) {
            try {
                featureExtractor = FeatureExtractor(commonConfig)
                if (featureExtractor == null) {
                    Log.i(TAG, "FeatureExtractor 初始化失败：NULL")
                    Log.i(TAG, "Compare 未初始化")
                    return -1
                }
                val ret = featureExtractor!!.init(context)
                if (ret != 1) {
                    Log.i(TAG, "FeatureExtractor 初始化失败：$ret")
                    return ret
                }
                Log.i(TAG, "FeatureExtractor 初始化完成")
                compare = Compare(featureExtractor!!)
                Log.i(TAG, "Compare 初始化完成")
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i(TAG, "FeatureExtractor 初始化失败：ERROR")
                Log.i(TAG, "Compare 未初始化")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "FeatureExtractor 初始化失败：不支持此功能")
                Log.i(TAG, "Compare 未初始化")
            }


            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "FeatureExtractor 不加载")
        }

        // The movingObject flag gates the foreground detector used by detectObject.
        if (modelOption.movingObject) {
            try {
                foregroundDetector = ForegroundDetector(1000)
                if (foregroundDetector == null) {
                    Log.i(TAG, "ForegroundDetector 初始化失败：NULL")
                    return -1
                }
                foregroundDetector!!.setAreaSize(6400)
                Log.i(TAG, "ForegroundDetector 初始化完成")
            } catch (e: NoClassDefFoundError) {
                e.printStackTrace()
                Log.i(TAG, "ForegroundDetector 初始化失败：不支持此功能")
            }

            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "ForegroundDetector 不加载")
        }

        // featureBasement gates the 1:N library that addFaceFeature, deleteFaceFromLib and
        // compareForResult need.
        if (modelOption.featureBasement) {
            featureLib = FeatureLib(FEATURE_LEN)
            if (featureLib == null) {
                Log.i(TAG, "FeatureLib 初始化失败：NULL")
                return -1
            }
            Log.i(TAG, "FeatureLib 初始化完成")
            try {
                Thread.sleep(40)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        } else {
            Log.i(TAG, "FeatureLib 不加载")
        }

        return 1
    }

    /**
     * Tracks faces in a raw frame using the shared camera geometry. It appends one FaceData per
     * face to faceDataList without clearing it first; for example, two faces grow the list by two
     * and return 1.
     */
    fun trackFace(data: ByteArray, faceDataList: MutableList<FaceData>): Int {
        if (null != faceTracker) {
            val faces = faceTracker!!.trace(
                    data, camera.width, camera.height, camera.getOrientation()
            )
            LogUtils.d(
                    TAG, "追踪人脸:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )

            // A null or empty result returns 0 and leaves faceDataList unchanged.
            if (faces == null || faces.isEmpty()) return 0

            for (face in faces) {
                val faceData = FaceData()
                faceData.landmark = face.landmark
                faceData.faceId = face.id
                faceData.rect = face.faceRect
                faceDataList.add(faceData)
            }
            return 1
        } else {
            return -10
        }

    }

    /**
     * The Bitmap overload carries its own size, so camera width, height and orientation are not
     * used here.
     */
    fun detectFace(bitmap: Bitmap, faceDataList: MutableList<FaceData>): Int {
        if (null != faceDetector) {
            val faces = faceDetector!!.detect(bitmap)

            if (faces == null || faces.isEmpty()) return 0

            for (face in faces) {
                val faceData = FaceData()
                faceData.landmark = face.landmark
                faceData.faceId = face.id
                faceData.rect = face.faceRect
                faceDataList.add(faceData)
            }
            return 1
        } else {
            return -10
        }

    }

    /**
     * Same as the Bitmap overload, except the raw buffer is read with the shared camera width,
     * height and orientation.
     */
    fun detectFace(data: ByteArray, faceDataList: MutableList<FaceData>): Int {
        if (null != faceDetector) {
            val faces = faceDetector!!.detect(
                    data, camera.width, camera.height, camera.getOrientation()
            )
            LogUtils.d(
                    TAG, "检测人脸:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )

            if (faces == null || faces.isEmpty()) return 0

            for (face in faces) {
                val faceData = FaceData()
                faceData.landmark = face.landmark
                faceData.faceId = face.id
                faceData.rect = face.faceRect
                faceDataList.add(faceData)
            }
            return 1
        } else {
            return -10
        }

    }

    /**
     * Both IR detection overloads return -10 unconditionally and leave faceDataList unchanged.
     */
    fun detectIrFace(bitmap: Bitmap, faceDataList: MutableList<FaceData>): Int {
        return -10

    }

    fun detectIrFace(data: ByteArray, faceDataList: MutableList<FaceData>): Int {
        return -10
    }

    /**
     * Scores the face rectangle for a mask. For example, a score of 0.73 yields MaskResult(true,
     * 0.73, 1). Without a mask detector it yields (false, -1, -10).
     */
    fun detectMask(bitmap: Bitmap, faceData: FaceData): MaskResult {
        if (null != maskDetector) {
            val score = maskDetector!!.detectMask(
                    bitmap, faceData.rect
            )
            return if (score >= maskThreshold) {
                MaskResult(true, score, 1)
            } else {
                MaskResult(false, score, 1)
            }
        } else {
            return MaskResult(false, -1f, -10)
        }
    }

    /**
     * Raw-frame variant using the camera geometry; the threshold and result codes match the Bitmap
     * overload.
     */
    fun detectMask(data: ByteArray, faceData: FaceData): MaskResult {
        if (null != maskDetector) {
            val score = maskDetector!!.detectMask(
                    data, camera.width, camera.height, camera.getOrientation(), faceData.rect
            )
            LogUtils.d(
                    TAG, "检测口罩:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )
            return if (score >= maskThreshold) {
                MaskResult(true, score, 1)
            } else {
                MaskResult(false, score, 1)
            }
        } else {
            return MaskResult(false, -1f, -10)
        }

    }

    /**
     * Returns the Pair from FaceQuality as given. Both a null result and a missing component
     * become (-1, -1), so the caller cannot tell those two cases apart.
     */
    fun detectQuality(bitmap: Bitmap, faceData: FaceData): Pair<Int, Int> {
        if (null != faceQuality) {
            val quality = faceQuality!!.detect(
                    bitmap, faceData.rect
            )
            return quality ?: Pair(-1, -1)
        } else {
            return Pair(-1, -1)
        }

    }

    fun detectQuality(data: ByteArray, faceData: FaceData): Pair<Int, Int> {
        if (null != faceQuality) {
            val quality = faceQuality!!.detect(
                    data, camera.width, camera.height, camera.getOrientation(), faceData.rect
            )
            LogUtils.d(
                    TAG, "人脸质量检测:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )
            return quality ?: Pair(-1, -1)
        } else {
            return Pair(-1, -1)
        }

    }

    /**
     * Liveness is scored from the landmarks rather than the rectangle. With the default threshold
     * of 2.0, a score of 2.3 gives (true, 2.3, 2), 2.0 gives (false, 2.0, 3), and a missing
     * component gives (false, -1, -10).
     */
    fun detectLive(bitmap: Bitmap, faceData: FaceData): LiveResult {
        if (null != live) {
            val score = live!!.detect(
                    bitmap, faceData.landmark
            )
            return if (liveThreshold < score) {
                LiveResult(true, score,2)
            } else {
                LiveResult(false, score, 3)
            }
        } else {
            return LiveResult(false, -1f, -10)
        }

    }

    /**
     * Raw-frame variant using the camera geometry; it has the same threshold rule and codes 2, 3
     * and -10.
     */
    fun detectLive(data: ByteArray, faceData: FaceData): LiveResult {
        if (null != live) {
            val score = live!!.detect(
                    data, camera.width, camera.height, camera.getOrientation(), faceData.landmark
            )
            LogUtils.d(
                    TAG, "检测活体:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )
            return if (liveThreshold < score) {
                LiveResult(true, score,2)
            } else {
                LiveResult(false, score,3)
            }
        } else {
            return LiveResult(false, -1f, -10)
        }

    }

    /**
     * Both IR liveness overloads return a fixed (false, -1, -10) and never read irLiveThreshold.
     */
    fun detectIrLive(bitmap: Bitmap, faceData: FaceData): LiveResult {
        return LiveResult(false, -1f, -10)
    }

    fun detectIrLive(data: ByteArray, faceData: FaceData): LiveResult {
        return LiveResult(false, -1f, -10)
    }

    /**
     * Extracts features from the landmarks. On success it stores the array in feature.data and
     * returns 1; a null or empty array returns -1 and leaves feature unchanged.
     */
    fun extractFeature(bitmap: Bitmap, faceData: FaceData, feature: Feature): Int {
        if (null != featureExtractor) {
            val data = featureExtractor!!.extract(
                bitmap, faceData.landmark, 2
            )

            if (data == null || data.isEmpty()) return -1
            feature.data = data
            return 1
        } else {
            return -10
        }

    }

    /**
     * Raw-frame variant using the camera geometry; it writes feature.data and uses the same return
     * codes as the Bitmap overload.
     */
    fun extractFeature(data: ByteArray, faceData: FaceData, feature: Feature): Int {
        if (null != featureExtractor) {
            val faces = featureExtractor!!.extract(
                    data, camera.width, camera.height, camera.getOrientation(), faceData.landmark, 2
            )
            LogUtils.d(
                    TAG, "提取特征值:w=" + camera.width + ",h="
                    + camera.height + ",o=" + camera.getOrientation()
            )

            if (faces == null || faces.isEmpty()) return -1

            feature.data = faces
            return 1
        } else {
            return -10
        }

    }

    /**
     * The similarity comes from the extractor; -1f is returned only when the extractor is not
     * loaded.
     */
    fun compareFeature(feature1: Feature, feature2: Feature): Float {
        if (null != featureExtractor) {
            return featureExtractor!!.compareFeature(
                    feature1.data, feature2.data
            )
        } else {
            return -1f
        }

    }

    /**
     * The 1v1 extract overloads always return -10, and compareFeatureFor1v1 always returns -1f.
     */
    fun extractFeatureFor1v1(bitmap: Bitmap, faceData: FaceData, feature: Feature): Int {
        return -10
    }

    fun extractFeatureFor1v1(data: ByteArray, faceData: FaceData, feature: Feature): Int {
        return -10
    }

    fun compareFeatureFor1v1(feature1: Feature, feature2: Feature): Float {
        return -1f
    }

    /**
     * Updates only the detector's minimum face size, and does nothing if the detector is not
     * loaded.
     */
    fun setMiniFace(initData: InitData) {
        if (null != faceDetector) {
            faceDetector!!.setMinFaceSize(initData.detectFace)
        }
    }

    /**
     * Runs foreground detection on a raw frame with the camera geometry. It also returns false
     * when the detector is missing, so false does not by itself mean nothing was seen.
     */
    fun detectObject(data: ByteArray): Boolean {
        return if (null != foregroundDetector) {
            foregroundDetector!!.detect(
                data, camera.width, camera.height, camera.getOrientation(), false, 1f
            )
        } else {
            false
        }

    }

    /**
     * No range check is made; the new value applies from the next detectLive call.
     */
    fun setLiveThreshold(threshold: Float) {
        this.liveThreshold = threshold
    }

    fun setIrLiveThreshold(threshold: Float) {
        this.irLiveThreshold = threshold
    }

    /**
     * Adds a token and feature pair to the 1:N library; it returns false when the library is
     * missing or the token or data is empty.
     */
    fun addFaceFeature(feature: Feature): Boolean {
        if (null != featureLib) {
            // The token is checked first. A valid token with null data throws a
            // NullPointerException from the data!! check instead of returning false.
            if (feature.token == null || feature.token!!.isEmpty() || feature.data!!.isEmpty()) return false

            featureLib!!.add(
                    FeatureEntity(feature.token, feature.data!!)
            )
            return true
        } else {
            return false
        }

    }

    /**
     * Returns true whenever the library exists, whether or not the token was in it.
     */
    fun deleteFaceFromLib(feature: Feature): Boolean {
        if (null != featureLib) {
            featureLib!!.remove(feature.token)
            return true
        } else {
            return false
        }

    }

    fun clearFeatureLib() {
        if (null != featureLib) {
            featureLib!!.clear()
        }

    }

    /**
     * Searches the library with the query feature. The distance of the returned entry is turned
     * into a score by Compare and scaled by 100; for example, a getScore of 0.87 stores a similar
     * value of 87.0 along with that entry's token. A null result returns -1, and a missing library
     * or Compare returns -10.
     */
    fun compareForResult(feature: Feature, result: CompareResult): Int {
        if (null != featureLib && null != compare) {
            // Null data throws a NullPointerException here, while empty data returns -7.
            if (feature.data!!.isEmpty()) return -7
            val compareResult = featureLib!!.compare(feature.data!!)
            if (null != compareResult) {
                val distance = compareResult.distance

                val similar = compare!!.getScore(distance) * 100

                result.similar = similar
                result.token = compareResult.token
                return 1
            } else {
                return -1
            }
        } else {
            return -10
        }

    }

    /**
     * Saves a raw frame through the detector, using the explicit rotate argument instead of the
     * camera orientation, and does nothing without a detector.
     */
    fun saveFrame(data: ByteArray, filePath: String, rotate: Int) {
        if (null != faceDetector) {
            faceDetector!!.saveFrame(
                data, camera.width, camera.height, rotate, filePath
            )
        }
    }

    /**
     * All closes share one try block, so an exception from one close skips the ones after it. The
     * fields keep their references afterwards, so the null checks in other methods still pass.
     */
    fun destroyEngine() {
        try {
            faceTracker?.close()
            faceDetector?.close()
            maskDetector?.close()
            live?.close()
            featureExtractor?.close()
            foregroundDetector?.release()
            featureLib?.release()
            faceQuality?.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the shared CameraInfo object, which is the caller's instance passed to init, and
     * affects every later raw-byte call.
     */
    fun setDetectOrientation(orientation: Int) {
        this.camera.setOrientation(orientation)
    }

    /**
     * Sets the frame size that every raw-byte overload passes to the native calls; it must match
     * the buffers passed in afterwards.
     */
    fun setDetectSize(width: Int, height: Int) {
        this.camera.width = width
        this.camera.height = height
    }
}
