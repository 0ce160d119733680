/*
 * Owns one shared set of face-analysis components from the com.mv.nfe SDK (detector, tracker,
 * liveness checker, feature extractor and foreground detector), all built over a single
 * CommonConfig. init creates and initialises them in that order and stops at the first whose init
 * does not return 1. Each getter hands out its component only when that component's own init
 * returned 1, so callers must run init first and check for null. releaseEngine closes the
 * components and clears their fields but keeps the config.
 */
package com.dormenix.doorscontroller.utils;

import android.content.Context;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.parameter.util.LogUtil;
import com.mv.nfe.CommonConfig;
import com.mv.nfe.DeviceInfo;
import com.mv.nfe.FaceDetector;
import com.mv.nfe.FaceTracker;
import com.mv.nfe.FeatureExtractor;
import com.mv.nfe.ForegroundDetector;
import com.mv.nfe.Licensor;
import com.mv.nfe.Live;

public class FaceEngine {

    public static FaceEngine faceEngine;

    /**
     * Init results per component: -1 means not yet initialised and 1 means success, so on a first
     * run a component after an earlier failure stays at -1.
     */
    private int detectorRet = -1;
    private int trackerRet = -1;
    private int liveRet = -1;
    private int extractorRet = -1;

    private FaceDetector faceDetector;

    private FaceTracker faceTracker;

    private ForegroundDetector foregroundDetector;

    private FeatureExtractor extractor;

    private Live live;

    private CommonConfig commonConfig;

    private boolean initRet = false;

    /**
     * Worker thread count applied to the detector, tracker and liveness checker.
     */
    private int threadCount=2;

    private FaceEngine() {
    }

    public static FaceEngine getInstance() {
        if (faceEngine == null) {
            synchronized (FaceEngine.class) {
                if (faceEngine == null) {
                    faceEngine = new FaceEngine();
                }
            }
        }

        return faceEngine;
    }

    public boolean init(Context context) {
        try {
            // The config outlives releaseEngine and is reused by later init calls and by
            // getLicensor.
            if (commonConfig == null) {
                commonConfig = new CommonConfig(Constants.FACE_SDK_NAME);
            }
            // face_detector
            faceDetector = new FaceDetector(commonConfig);
            Thread.sleep(50);
            detectorRet = faceDetector.init(context);
            LogUtil.i(FaceEngine.class, "detectorRet :" + detectorRet);
            if (detectorRet != 1) {
                return false;
            }
            // The minimum face size from SpUtils is applied to both the detector and the tracker,
            // so they share the same smallest-face limit.
            faceDetector.setMinFaceSize((Integer) SpUtils.getKey("minimumFace"));
            faceDetector.setThreadCount(threadCount);
            Thread.sleep(50);
            //FaceTracker
            faceTracker = new FaceTracker(commonConfig);
            trackerRet = faceTracker.init(context);
            LogUtil.i(FaceEngine.class, "trackerRet :" + trackerRet);
            if (trackerRet != 1) {
                return false;
            }
            faceTracker.setMinTargetSize((Integer) SpUtils.getKey("minimumFace"));
            faceTracker.setDetectionFrequency(4);
            // Built with the same 1000 and 80 * 80 = 6400 area values that getForegroundDetector
            // uses, so both paths produce an equal detector.
            foregroundDetector = new ForegroundDetector(1000);
            foregroundDetector.setAreaSize(80 * 80);

            faceTracker.setThreadCount(threadCount);
            Thread.sleep(50);
            //Live
            live = new Live(commonConfig);
            liveRet = live.init(context);
            LogUtil.i(FaceEngine.class, "liveRet :" + liveRet);
            if (liveRet != 1) {
                return false;
            }
            live.setThreadCount(threadCount);

            //FeatureExtractor
            extractor = new FeatureExtractor(commonConfig);
            extractorRet = extractor.init(context);
            LogUtil.i(FaceEngine.class, "extractorRet :" + extractorRet);
            // The extractor is initialised last, so true here means all four inits returned 1.
            return extractorRet == 1;
        }catch (Exception e){
            e.printStackTrace();
            String deviceSn = Constants.CLIENT_ID;
            String exception = e.toString();
            // Any exception from SDK construction or init is logged with the device's client id
            // and turns into a false result.
            LogUtil.i(FaceEngine.class, "算法初始化失败 :\n deviceSn:" + deviceSn + "\n exception:" + exception);
        }

        return false;
    }

    public FaceDetector getFaceDetector() {
        // Returns null after an init failure, and also after releaseEngine, since the field is
        // cleared then.
        if (detectorRet == 1) {
            return faceDetector;
        } else {
            return null;
        }
    }

    public FaceTracker getFaceTracker() {
        if (trackerRet == 1) {
            return faceTracker;
        } else {
            return null;
        }
    }

    public Live getLive() {
        if (liveRet == 1) {
            return live;
        } else {
            return null;
        }
    }


    public FeatureExtractor getFeatureExtractor() {
        if (extractorRet == 1) {
            return extractor;
        } else {
            return null;
        }
    }


    /**
     * Unlike the other components, this one needs no init and is created on demand, including
     * after releaseEngine.
     */
    public ForegroundDetector getForegroundDetector() {
        if (foregroundDetector == null) {
            foregroundDetector = new ForegroundDetector(1000);
            foregroundDetector.setAreaSize(80 * 80);
        }
        return foregroundDetector;
    }

    public CommonConfig getCommonConfig() {
        if (commonConfig == null) {
            commonConfig = new CommonConfig(Constants.FACE_SDK_NAME);
        }
        return commonConfig;
    }


    public DeviceInfo getLicensor(){
        if (commonConfig == null) {
            commonConfig = new CommonConfig(Constants.FACE_SDK_NAME);
        }
        // A new Licensor is built over the shared config on each call, and its DeviceInfo is
        // returned.
        Licensor lic = new Licensor(commonConfig);
        return lic.getInfo();
    }

    public void releaseEngine() {
        // Each component is closed and then nulled, so a repeated call skips it; an exception from
        // one close skips the components after it.
        try {
            if (faceDetector != null) {
                faceDetector.close();
                faceDetector = null;
            }
            if (faceTracker != null) {
                faceTracker.close();
                faceTracker = null;
            }
            if (foregroundDetector != null) {
                foregroundDetector.release();
                foregroundDetector = null;
            }
            if (live != null) {
                live.close();
                live = null;
            }
            if (extractor != null) {
                extractor.close();
                extractor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
