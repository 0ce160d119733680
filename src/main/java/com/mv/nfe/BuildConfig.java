package com.mv.nfe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mv.nfe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 126;
  public static final String VERSION_NAME = "0.4.0.1";
  public static final String certFeatureModelVersion = "2018-12-10_O2O_Pad";
  public static final String detectionModelVersion = "2020-06-17";
  public static final String faceQualityModelVersion = "2019-9-24_caffe_model_MobileNet_v2_0.35_96_96";
  public static final String featureModelVersion = "2020-05-11-09-56-25_D2Mask_M2_NCNN_d1024";
  public static final String infraredDetectionModelVersion = "20200409";
  public static final String infraredLiveModelVersion = "A0.9720_BestCom_2020-06-12-09-43-04_live-IR-c1-200611-mask_M3_pad_0_0.0005";
  public static final String liveModelVersion = "A0.9731_BestCom_2020-05-18-21-31-41_live-200518_M3_pad_0_0.004";
}
