/*
 * Computes the folder and file paths the face engine uses under external storage and exposes them
 * through getters. Every path is fixed in the constructor from one engine folder name and never
 * changes afterward. Nothing here creates or checks the folders; that is left to callers such as
 * FaceDetector, which creates the detection folder.
 */
package com.mv.nfe;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Builds every engine path once in the constructor from the external storage root. For example,
 * with root /storage/emulated/0 and the default name, the licence path is
 * /storage/emulated/0/Dormenix/Auth/minilcs.
 */
public final class CommonConfig {

  /**
   * Used by the no-argument constructor and whenever the given name is null or empty.
   */
  private static final String DEFAULT_ENGINE_DIR_NAME = "Dormenix";
  private static final String AUTH_DIR_NAME = "Auth";
  private static final String FEATURE_DIR_NAME = "Feature";
  private static final String ONE_VS_ONE_DIR_NAME = "Compare";
  private static final String QUALITY_DIR_NAME = "Quality";
  private static final String LIVE_DIR_NAME = "Live";
  private static final String DETECTION_DIR_NAME = "Detection";
  private static final String SSD_DIR_NAME = "Ssd";
  private static final String LIB_DETECTION_DIR_NAME = "LibDetection";
  private static final String LIB_DETECTION2_DIR_NAME = "LibDetection2";
  private static final String INFRARED_DETECTION_DIR_NAME = "InfraredDetection";
  /**
   * The licence file and the device-info file sit inside the Auth folder, not directly in the
   * engine folder.
   */
  private static final String LICENCE_FILE_NAME = "minilcs";
  private static final String DEVICE_INFO_FILE_NAME = "device.txt";
  private static final String MASK_DETECTION_DIR_NAME = "Mask";
  private static final String FOREHEAD_DIR_NAME = "Forehead";
  private static final String INFRARED_LIVE_DIR_NAME = "InfraredLive";

  /**
   * Assigned only in the constructor; the getters return these strings unchanged.
   */
  private String engineDirPath;    // 引擎文件夹路径
  private String authDirPath;      // 授权文件夹路径
  private String featureDir;       // 特征提取文件夹路径
  private String oneVsOneDir;      // 1v1比对文件夹路径
  private String liveDir;          // 活体文件夹路径
  private String qualityDir;       // 质量评估文件夹路径
  private String detectionDirPath; // 人脸检测模型文件夹路径
  private String ssdDirPath; // SSD人脸模型文件夹路径
  private String libDetectionDirPath; // LibDetection人脸检测模型文件夹路径
  private String libDetection2DirPath; // LibDetection2人脸检测模型文件夹路径
  private String infraredDetectionDirPath; // 红外人脸检测模型文件夹路径
  private String licencePath;  // 授权文件路径
  private String deviceInfoPath;  // 设备码路径
  private String maskDetectionDirPath; // 口罩检测模型文件夹路径
  private String foreheadDirPath; // 额头模型文件夹路径
  private String infraredLiveDir; //红外活体模型路径


  /**
   * Delegates with the default name, which gives the same paths as passing null or an empty
   * string.
   */
  public CommonConfig() {
    this(DEFAULT_ENGINE_DIR_NAME);
  }

  public CommonConfig(String engineDirName) {

    // A null or empty name falls back to "Dormenix", so both constructors always produce a
    // non-empty engine directory.
    if (TextUtils.isEmpty(engineDirName)) {
      engineDirName = DEFAULT_ENGINE_DIR_NAME;
    }

    // Root plus separator plus name: with the name "Engine" and root /storage/emulated/0 this
    // gives /storage/emulated/0/Engine, and the live folder becomes
    // /storage/emulated/0/Engine/Live.
    engineDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + engineDirName;
    // authDirPath must be set before licencePath and deviceInfoPath, which are built from it; if
    // the order were reversed, string concatenation would produce paths starting with "null".
    authDirPath = engineDirPath + File.separator + AUTH_DIR_NAME;
    featureDir = engineDirPath + File.separator + FEATURE_DIR_NAME;
    oneVsOneDir = engineDirPath + File.separator + ONE_VS_ONE_DIR_NAME;
    liveDir = engineDirPath + File.separator + LIVE_DIR_NAME;
    infraredLiveDir = engineDirPath + File.separator + INFRARED_LIVE_DIR_NAME;
    qualityDir = engineDirPath + File.separator + QUALITY_DIR_NAME;
    detectionDirPath = engineDirPath + File.separator + DETECTION_DIR_NAME;
    ssdDirPath = engineDirPath + File.separator + SSD_DIR_NAME;
    libDetectionDirPath = engineDirPath + File.separator + LIB_DETECTION_DIR_NAME;
    libDetection2DirPath = engineDirPath + File.separator + LIB_DETECTION2_DIR_NAME;
    infraredDetectionDirPath = engineDirPath + File.separator + INFRARED_DETECTION_DIR_NAME;
    // With the name above this is /storage/emulated/0/Engine/Auth/minilcs; FaceDetector.init
    // throws unless this file exists.
    licencePath = authDirPath + File.separator + LICENCE_FILE_NAME;
    deviceInfoPath = authDirPath + File.separator + DEVICE_INFO_FILE_NAME;
    maskDetectionDirPath = engineDirPath + File.separator + MASK_DETECTION_DIR_NAME;
    foreheadDirPath = engineDirPath + File.separator + FOREHEAD_DIR_NAME;
  }

  /**
   * Returns the Mask folder path; the getter name differs from the field name
   * maskDetectionDirPath.
   */
  public String getMaskDirPath() {
    return maskDetectionDirPath;
  }

  public String getForeheadDirPath() {
    return foreheadDirPath;
  }

  public String getSsdDirPath() {
    return ssdDirPath;
  }

  /**
   * FaceDetector creates this folder and uses it as the destination for model files copied from
   * the detection assets.
   */
  public String getDetectionDirPath() {
    return detectionDirPath;
  }

  public String getLibDetection2DirPath() {
    return libDetection2DirPath;
  }

  public String getLibDetectionDirPath() {
    return libDetectionDirPath;
  }

  public String getInfraredDetectionDirPath() {
    return infraredDetectionDirPath;
  }

  public String getAuthDirPath() {
    return authDirPath;
  }


  public String getEngineDirPath() {
    return engineDirPath;
  }


  public String getLiveDir() {
    return liveDir;
  }

  public String getInfraredLiveDir() {
    return infraredLiveDir;
  }

  public String getLicencePath() {
    return licencePath;
  }


  public String getDeviceInfoPath() {
    return deviceInfoPath;
  }


  public String getFeatureDir() {
    return featureDir;
  }


  public String getOneVsOneDir() {
    return oneVsOneDir;
  }


  public String getQualityDir() {
    return qualityDir;
  }
}
