/*
 * Wraps one shared FaceEngine behind the FaceSdkImpl interface, adding stored authorization,
 * model-file cleanup and pre-checks before liveness. A caller first runs initFaceSdk to set the
 * context and engine, then authFaceEngine, which runs the version check and either reuses a stored
 * auth flag or asks the engine to authorize, then initFaceEngine with the camera geometry. Frames
 * or bitmaps then go through tracking or detection to produce FaceData, which the mask, quality,
 * liveness and feature methods take as input. Features can be compared pairwise or stored in the
 * engine's library by token and matched against it.
 */
package com.velvotec

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.util.Log
import android.util.Pair
import com.velvotec.entity.ActiveCallback
import com.velvotec.entity.AuthCallback
import com.velvotec.entity.CameraInfo
import com.velvotec.entity.CameraType
import com.velvotec.entity.CompareCallback
import com.velvotec.entity.CompareResult
import com.velvotec.entity.CompareType
import com.velvotec.entity.FaceData
import com.velvotec.entity.Feature
import com.velvotec.entity.InitData
import com.velvotec.entity.LiveResult
import com.velvotec.entity.MaskResult
import com.velvotec.entity.ModelOption
import com.velvotec.impl.FaceSdkImpl
import com.velvotec.util.CrashLogUtils
import com.velvotec.util.DeviceUtils
import com.velvotec.util.FileUtils
import com.velvotec.util.LogUtils
import com.dormenix.parameter.util.SharedPreferencesUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class FaceSdk : FaceSdkImpl {


    /**
     * Set only by initFaceSdk; this and faceEngine are lateinit, so any other method called before
     * initFaceSdk throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    private val TAG = "FaceSDK"

    private lateinit var faceEngine: FaceEngine


    companion object {


        /**
         * Minimum track-face size put into every InitData this class builds; only the detect size
         * differs between calls.
         */
        private const val DEFAULT_MINI_TRACK_FACE = 64

        /**
         * Read once when the companion object is first initialized; checkSdkUpdate deletes files
         * under its FaceSdk subfolder.
         */
        private val SD_PATH = Environment.getExternalStorageDirectory().path


        /**
         * Built lazily under a lock, so threads that race on first access all get the same object.
         */
        val instance: FaceSdk by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { FaceSdk() }

        /**
         * DEFAULT_FACE_QUALITY is the lowest second quality value the liveness pre-check accepts;
         * DEFAULT_FACE_RATE is the lowest folded width/height ratio it accepts.
         */
        private const val DEFAULT_FACE_QUALITY = 60
        private const val DEFAULT_FACE_RATE = 1f
    }

    fun initFaceSdk(context: Context) {
        this.context = context
        faceEngine = FaceEngine.instance
        CrashLogUtils.instance.init()
    }

    fun debugModel(debug: Boolean) {
        LogUtils.debugModel(debug)
    }


    /**
     * Compares the stored version string with the fixed one below. An empty stored value, as on
     * first run, counts as a mismatch, so the FaceSdk folder is cleared except for its auth files.
     * authFaceEngine stores the same string after success, so later calls find a match and keep
     * the files.
     */
    private fun checkSdkUpdate() {

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        Log.i(TAG, "系统时间 ${sdf.format(Date())}")

        Log.i(TAG, "安卓版本 ${Build.VERSION.SDK_INT} ${Build.VERSION.RELEASE}")

        Log.i(TAG, "设备SN ${DeviceUtils.getDeviceSn()}")


        Log.i(TAG, "检查SDK版本")


        //本地版本
        val localSdkVersion = SharedPreferencesUtils.get(context, "face_sdk_version", "") as String
        //最新算法模型版本
        val latestSdkVersion = "1.0.0_0.4.0.1_sn"

        Log.i(TAG, "本地算法模型版本：$localSdkVersion    最新算法模式版本：$latestSdkVersion")

        if (localSdkVersion.isNotEmpty() && localSdkVersion == latestSdkVersion) {
            Log.i(TAG, "算法模型不变")
        } else {
            Log.i(TAG, "算法模型升级")
            Log.i(TAG, "删除旧算法模型$SD_PATH/FaceSdk")
            FileUtils.deleteSdkFilesExceptAuth(File("$SD_PATH/FaceSdk"))
        }
    }


    /**
     * The version check runs first, so old model files are removed before any authorization. A
     * stored true flag skips the engine and reports code 1 "SUCCESS" at once on the calling
     * thread. Otherwise the result arrives through the ActiveCallback. Only success writes the
     * flag and version; failure leaves both unchanged, so the next call asks the engine again.
     */
    override fun authFaceEngine(licenseKey: String, authCallback: AuthCallback) {

        checkSdkUpdate()

        Log.i(TAG, "算法授权")
        val authSuccess =
            SharedPreferencesUtils.get(context, "face_sdk_auth", false) as Boolean
        if (authSuccess) {
            Log.i(TAG, "已授权成功")
            SharedPreferencesUtils.put(context, "face_sdk_version", "1.0.0_0.4.0.1_sn")
            SharedPreferencesUtils.put(context, "face_sdk_auth", true)
            authCallback.onSuccess(1, "SUCCESS")
        } else {

            faceEngine.auth(licenseKey, context, object : ActiveCallback {
                override fun onSuccess(code: Int, result: String) {
                    Log.i(TAG, "授权成功")
                    SharedPreferencesUtils.put(context, "face_sdk_version", "1.0.0_0.4.0.1_sn")
                    SharedPreferencesUtils.put(context, "face_sdk_auth", true)
                    authCallback.onSuccess(code, result)
                }

                override fun onFail(code: Int, result: String) {
                    Log.i(TAG, "授权失败：$result")
                    authCallback.onFail(code, result)
                }
            })

        }

    }

    /**
     * Builds InitData from the stored context, the fixed track size and detectFace; the engine's
     * return code is passed back unchanged.
     */
    override fun initFaceEngine(detectFace: Int, cameraWidth: Int, cameraHeight: Int, recognizeOrientation: Int): Int {
        val initData = InitData(context, DEFAULT_MINI_TRACK_FACE, detectFace)
        val cameraInfo = CameraInfo(cameraWidth, cameraHeight, recognizeOrientation)
        Log.i(TAG, "初始化算法引擎\ndetect_size=$detectFace\ncamera_width=$cameraWidth\ncamera_height=$cameraHeight\nrecognize_orientation=$recognizeOrientation")
        return faceEngine.init(initData, cameraInfo)
    }


    /**
     * Same setup as the overload above, with modelOption also forwarded to the engine.
     */
    override fun initFaceEngine(detectFace: Int, cameraWidth: Int, cameraHeight: Int, recognizeOrientation: Int, modelOption: ModelOption): Int {
        val initData = InitData(context, DEFAULT_MINI_TRACK_FACE, detectFace)
        val cameraInfo = CameraInfo(cameraWidth, cameraHeight, recognizeOrientation)
        Log.i(TAG, "初始化算法引擎\ndetect_size=$detectFace\ncamera_width=$cameraWidth\ncamera_height=$cameraHeight\nrecognize_orientation=$recognizeOrientation")
        return faceEngine.init(initData, cameraInfo, modelOption)
    }


    /**
     * A new list is filled by the engine on each call; the status code is only logged, so a
     * failure looks the same as finding no face, an empty list.
     */
    override fun trackFace(data: ByteArray): List<FaceData> {
        val detects = ArrayList<FaceData>()
        val code = faceEngine.trackFace(data, detects)
        LogUtils.d(TAG, "追踪人脸 code=$code")
        return detects
    }


    /**
     * The engine code is only logged; the caller sees an empty list when nothing is found or
     * detection fails.
     */
    override fun detectFace(cameraType: CameraType, bitmap: Bitmap): List<FaceData> {
        val detects = ArrayList<FaceData>()
        when (cameraType) {
            CameraType.RGB -> {
                val code = faceEngine.detectFace(bitmap, detects)
                LogUtils.d(TAG, "从图片中检测人脸 code=$code")
            }
        }
        return detects
    }


    override fun detectFace(cameraType: CameraType, data: ByteArray): List<FaceData> {
        val detects = ArrayList<FaceData>()
        when (cameraType) {
            CameraType.RGB -> {
                val code = faceEngine.detectFace(data, detects)
                LogUtils.d(TAG, "从相机数据流中检测人脸 code=$code")
            }
        }
        return detects
    }

    override fun detectMask(bitmap: Bitmap, faceData: FaceData): MaskResult {
        return faceEngine.detectMask(bitmap, faceData)
    }

    override fun detectMask(data: ByteArray, faceData: FaceData): MaskResult {
        return faceEngine.detectMask(data, faceData)
    }

    override fun detectFaceQuality(bitmap: Bitmap, faceData: FaceData): Pair<Int, Int> {
        return faceEngine.detectQuality(bitmap, faceData)
    }

    override fun detectFaceQuality(data: ByteArray, faceData: FaceData): Pair<Int, Int> {
        return faceEngine.detectQuality(data, faceData)
    }


    override fun detectLive(cameraType: CameraType, bitmap: Bitmap, faceData: FaceData): LiveResult {
        return when (cameraType) {
            CameraType.RGB -> detectLive(bitmap, faceData)
        }
    }


    override fun detectLive(cameraType: CameraType, data: ByteArray, faceData: FaceData): LiveResult {
        return when (cameraType) {
            CameraType.RGB -> detectLive(data, faceData)
        }
    }

    /**
     * Two gates run before the engine's liveness call, and each returns a failed LiveResult with
     * score 0. A box 100 wide and 120 tall gives 0.833; one 120 by 100 gives 1.2, folded to 0.833.
     * Since DEFAULT_FACE_RATE is 1, only a box with equal sides passes; others return -11. A
     * zero-height box divides to Infinity, folds to 0 and also returns -11. Quality (1, 75)
     * passes, while (1, 59) or (0, 90) returns -12. rect must be non-null.
     */
    private fun detectLive(bitmap: Bitmap, faceData: FaceData): LiveResult {
        // width/height ratio of the face box, folded into (0, 1]
        var wvhRate = (faceData.rect!!.right - faceData.rect!!.left).toFloat() / (faceData.rect!!.bottom - faceData.rect!!.top)
        if (wvhRate > 1) {
            wvhRate = 1f / wvhRate
        }
        LogUtils.d(TAG, "人脸宽高比 wvhRate=$wvhRate")
        if (wvhRate < DEFAULT_FACE_RATE) {
            return LiveResult(false, 0f, -11)
        }

        val quality = faceEngine.detectQuality(bitmap, faceData)
        LogUtils.d(TAG, "检测人脸质量 角度=${quality.first},清晰度=${quality.second}")
        if (quality.first == null || quality.first != 1 || quality.second < DEFAULT_FACE_QUALITY) {
            return LiveResult(false, 0f, -12)
        }

        return faceEngine.detectLive(bitmap, faceData)
    }

    /**
     * Applies the same ratio and quality gates as the bitmap version, passing the raw frame to the
     * quality and liveness calls.
     */
    private fun detectLive(data: ByteArray, faceData: FaceData): LiveResult {
        // width/height ratio of the face box, folded into (0, 1]
        var wvhRate = (faceData.rect!!.right - faceData.rect!!.left).toFloat() / (faceData.rect!!.bottom - faceData.rect!!.top)
        if (wvhRate > 1) {
            wvhRate = 1f / wvhRate
        }
        LogUtils.d(TAG, "人脸宽高比 wvhRate=$wvhRate")
        if (wvhRate < DEFAULT_FACE_RATE) {
            return LiveResult(false, 0f, -11)
        }

        val quality = faceEngine.detectQuality(data, faceData)
        LogUtils.d(TAG, "检测人脸质量 角度=${quality.first},清晰度=${quality.second}")
        if (quality.first == null || quality.first != 1 || quality.second < DEFAULT_FACE_QUALITY) {
            return LiveResult(false, 0f, -12)
        }

        return faceEngine.detectLive(data, faceData)
    }


    private fun detectIrLive(bitmap: Bitmap, faceData: FaceData): LiveResult {
        return faceEngine.detectIrLive(bitmap, faceData)
    }

    private fun detectIrLive(irData: ByteArray, faceData: FaceData): LiveResult {
        return faceEngine.detectIrLive(irData, faceData)
    }


    /**
     * The extraction code is only logged; feature.data!! throws NullPointerException if the engine
     * left the data unset.
     */
    override fun getFaceFeature(compareType: CompareType, bitmap: Bitmap, faceData: FaceData): FloatArray {
        val feature = Feature()
        when (compareType) {
            CompareType._1VN -> {
                val code = faceEngine.extractFeature(bitmap, faceData, feature)
                LogUtils.d(TAG, "从图片中提取特征值 code=$code")
            }
        }
        return feature.data!!
    }


    override fun getFaceFeature(compareType: CompareType, data: ByteArray, faceData: FaceData): FloatArray {
        val feature = Feature()
        when (compareType) {
            CompareType._1VN -> {
                val code = faceEngine.extractFeature(data, faceData, feature)
                LogUtils.d(TAG, "从相机数据流中提取特征值 code=$code")
            }
        }
        return feature.data!!
    }


    /**
     * Rebuilds InitData with the same fixed track size, so only the detect size changes.
     */
    override fun setDetectMiniFace(size: Int) {
        val initData = InitData(context, DEFAULT_MINI_TRACK_FACE, size)
        faceEngine.setMiniFace(initData)
    }


    /**
     * Wraps both arrays in Feature objects without a token and returns the engine's similarity
     * score as is.
     */
    override fun compareFeature(compareType: CompareType, featureData1: FloatArray, featureData2: FloatArray): Float {
        val feature = Feature()
        feature.data = featureData1
        val feature2 = Feature()
        feature2.data = featureData2
        return when (compareType) {
            CompareType._1VN -> faceEngine.compareFeature(feature, feature2)
        }
    }

    override fun movingObject(data: ByteArray): Boolean {
        return faceEngine.detectObject(data)
    }

    override fun setLiveThreshold(cameraType: CameraType, threshold: Float) {
        when (cameraType) {
            CameraType.RGB -> {
                faceEngine.setLiveThreshold(threshold)
            }
        }
    }

    /**
     * The token is the key that deleteFaceFromLib later uses to remove this entry.
     */
    override fun addFaceToLib(feature: FloatArray, token: String): Boolean {
        val f = Feature(token, feature)
        return faceEngine.addFaceFeature(f)
    }

    override fun deleteFaceFromLib(token: String): Boolean {
        // Data is null because removal needs only the token.
        val f = Feature(token, null)
        return faceEngine.deleteFaceFromLib(f)
    }

    /**
     * Returns true whatever the engine does.
     */
    override fun clearFaceLib(): Boolean {
        faceEngine.clearFeatureLib()
        return true
    }


    /**
     * The engine fills result in place. Code 1 passes the matched token and similarity to
     * onFinish, and token!! throws if the engine left it null. Codes -1 and -7 go to onError with
     * the same code.
     */
    override fun compareToLib(featureData: FloatArray, compareCallback: CompareCallback) {
        val feature = Feature(null, featureData)
        val result = CompareResult()
        when (faceEngine.compareForResult(feature, result)) {
            1 -> {
                compareCallback.onFinish(result.token!!, result.similar)
            }
            -1 -> compareCallback.onError(-1, "对比失败或底库为空")
            -7 -> compareCallback.onError(-7, "参数错误")
        }
    }

    override fun saveFrame(data: ByteArray, filePath: String, orientation: Int) {
        faceEngine.saveFrame(data, filePath, orientation)
    }

    override fun destroyFaceEngine() {
        faceEngine.destroyEngine()
    }

    override fun setRecognizeOrientation(orientation: Int) {
        faceEngine.setDetectOrientation(orientation)
    }


    override fun setRecognizeSize(width: Int, height: Int) {
        faceEngine.setDetectSize(width, height)
    }


}
