package com.velvotec.impl

import android.graphics.Bitmap
import android.util.Pair

import com.velvotec.entity.AuthCallback
import com.velvotec.entity.CameraType
import com.velvotec.entity.CompareCallback
import com.velvotec.entity.CompareType
import com.velvotec.entity.FaceData
import com.velvotec.entity.LiveResult
import com.velvotec.entity.MaskResult
import com.velvotec.entity.ModelOption

interface FaceSdkImpl {
    /**
     * The outcome is reported only through authCallback, because the call itself returns nothing.
     */
    fun authFaceEngine(authCode: String, authCallback: AuthCallback)

    /**
     *初始化算法
     *
     * @param detectFace 检测模型
     * @param recognizeOrientation 算法检测的角度
     * @return 返回初始化结果
     */
     fun initFaceEngine(
         detectFace: Int,
         cameraWidth: Int,
         cameraHeight: Int,
         recognizeOrientation :Int
     ): Int

     /**
      * Same as the overload above, with an extra ModelOption argument.
      */
     fun initFaceEngine(
         detectFace: Int,
         cameraWidth: Int,
         cameraHeight: Int,
         recognizeOrientation :Int, modelOption: ModelOption
     ): Int

    /**
     *检测人脸质量
     *
     * @param data 图片数据
     * @param faceData 人脸数据
     * @return 返回质量结果
     */
     fun detectFaceQuality(data: ByteArray, faceData: FaceData):  Pair<Int, Int>
     /**
     *检测图片人脸质量
     *
     * @param bitmap 图片
     * @param faceData 人脸数据
     * @return 返回质量结果
     */
    fun detectFaceQuality(bitmap: Bitmap, faceData: FaceData):  Pair<Int, Int>
    /**
     * Each check has a raw-frame overload and a Bitmap overload, both taking the face box from
     * detection.
     */
    fun detectMask(data: ByteArray, faceData: FaceData):  MaskResult
    fun detectMask(bitmap:  Bitmap, faceData: FaceData):  MaskResult
    /**
     * A threshold is set per camera type in setLiveThreshold.
     */
    fun detectLive(cameraType: CameraType, data: ByteArray, faceData: FaceData): LiveResult
    fun detectLive(cameraType: CameraType, bitmap: Bitmap, faceData: FaceData): LiveResult

    fun movingObject(data: ByteArray): Boolean
    /**
     * The returned list may be null, which is separate from an empty list.
     */
    fun detectFace(cameraType: CameraType,data: ByteArray): List<FaceData>?
    fun trackFace(data: ByteArray): List<FaceData>?
    fun detectFace(cameraType: CameraType,bitmap: Bitmap): List<FaceData>?
    /**
     *提取图片特征
     *
     * @param compareType 比对类型
     * @param data 图片数据
     * @param faceData 人脸坐标
     * @return 返回特征值
     */
    fun getFaceFeature(compareType:CompareType, data: ByteArray, faceData: FaceData): FloatArray?
    fun getFaceFeature(compareType:CompareType, bitmap: Bitmap, faceData: FaceData): FloatArray?
    fun addFaceToLib(feature:FloatArray,token: String):Boolean

    /**
     * Returns nothing, so a match is reported only through compareCallback.
     */
    fun compareToLib(featureData: FloatArray, compareCallback: CompareCallback)
    fun deleteFaceFromLib(token:String):Boolean
    fun clearFaceLib():Boolean
     /**
      * Scores two features under compareType.
      */
     fun compareFeature(compareType: CompareType, featureData1: FloatArray, featureData2: FloatArray): Float

    /**
     * 设置识别图片的尺寸大小
     * @param width 识别图片宽
     * @param height 识别图片高
     */
    fun setRecognizeSize(width: Int, height: Int)

    fun saveFrame(data: ByteArray, filePath: String, orientation: Int)
    /**
     * 摄像头流的方向和角度
     * @param orientation
     */
    fun setRecognizeOrientation(orientation: Int)

    /**
     * 设置检测的最小人脸
     * @param size 最小人脸尺寸
     */
    fun setDetectMiniFace(size: Int)
    fun setLiveThreshold(cameraType: CameraType,threshold: Float)
    /**
     * 反初始化销毁引擎
     */
    fun destroyFaceEngine()

}
