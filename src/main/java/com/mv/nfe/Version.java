/*
 * Collects version strings for the library and each model as public static constants, read
 * directly by callers.
 */
package com.mv.nfe;

/**
 * Final and holding only static constants, so nothing needs an instance.
 */
public final class Version {
    // nfe版本
    public final static String version = "0.4.0.1";

    // 人脸检测模型版本
    public final static String detectionModelVersion = "2020-06-17";

    // 人脸特征提取模型版本
    public final static String featureModelVersion = "2020-05-11-09-56-25_D2Mask_M2_NCNN_d1024";

    // 人脸图片质量评估版本
    public final static String faceQualitymodelVersion = "2019-9-24_caffe_model_MobileNet_v2_0.35_96_96";

    // 活体检测器当前版本。
    public final static String liveModelVersion = "A0.9731_BestCom_2020-05-18-21-31-41_live-200518_M3_pad_0_0.004";

    // 证件照特征模型版本。
    public final static String certFeatureModelVersion = "2018-12-10_O2O_Pad";
}
