/*
 * Runs camera-based face recognition in a SurfaceView: when the surface changes it opens camera 0
 * and streams NV21 preview frames, each handed to a background HandlerThread unless a task is
 * already busy. Each frame goes one of two ways: while movingObject is false,
 * ForegroundDetectorTask looks for motion; once it is true, RecognizeTask tracks and detects a
 * face, optionally checks liveness, extracts a feature and compares it against every entry of the
 * shared feature map. Success, failure and liveness-failure results go straight to the
 * RecognizeListener from the background thread. Has-face, no-face and motion results are posted to
 * foregroundHandler and handled in handleMessage, which calls the listener or broadcasts an
 * infrared intent. surfaceChanged drives init, startCamera and startPreview in that order;
 * surfaceDestroyed calls release.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.thermalimage2.HotImageCallback2;
import com.common.thermalimage2.TemperatureData2;
import com.common.thermalimage2.ThermalImageUtil2;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.utils.FaceEngine;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.RecognizeList;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.tm.TMModuleUtil;
import com.mv.nfe.Face;
import com.mv.nfe.FaceDetector;
import com.mv.nfe.FaceTracker;
import com.mv.nfe.FeatureExtractor;
import com.mv.nfe.ForegroundDetector;
import com.mv.nfe.Live;
import com.mv.temperature.TemperatureUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Deprecation warnings are suppressed because the view is built on the android.hardware.Camera API
 * throughout.
 */
@SuppressWarnings("deprecation")
public class RecognizeSurfaceView_back extends SurfaceView implements Camera.PreviewCallback, Handler.Callback, SurfaceHolder.Callback {
    private static final String TAG = "Recognize";
    private Camera camera;
    private Context context;

    private FaceDetector faceDetector;
    private FaceTracker faceTracker;
    private Live live;
    private ForegroundDetector foregroundDetector;

    private FeatureExtractor extractor;
    /**
     * Maps a token to its stored feature vector; recogniseFace scans every entry on each attempt,
     * so its size sets how long a comparison takes.
     */
    private Map<String, float[]> featureMap;
    /**
     * Holds tokens already reported as successes; a token in it is not reported again until
     * noFace, a below-threshold match or stopRecognizedThread clears the list.
     */
    private RecognizeList recognizeList;
    /**
     * A match succeeds only when the best score is at or above this value; it is loaded by
     * readConfigValue.
     */
    private float threshold;

    private boolean isOpenLive ;
    /**
     * Liveness passes only when the confidence is strictly greater than this value.
     */
    private float liveBody;

    private static final int MAX_LIVE_COUNT = 3; // 活体失败次数上限(达到后进行抓拍)
    /**
     * Counts failures across consecutive frames; it resets on a pass, on a capture, on a success,
     * or when no face is tracked.
     */
    private int liveCount;                       // 活体失败计数

    private static final int        MAX_RECOGNISE_COUNT = 5;            // 识别次数（达到此此数后，标记本次识别为识别失败）
    private int recognizeCount;                     //当前识别次数
    private boolean isTrackIdChange;                //当trackId 改变后， 该字段设为true,表示已经开始重新识别
                                                    // （用此标记重新获取数据）

    private Handler backgroundHandler;
    private RecognizeTask recognizeTask;
    /**
     * Holds the latest trace result only briefly: detectFace reads the first face and clears the
     * list right away.
     */
    private volatile ArrayList<Face> faces;

    /**
     * Checked by onPreviewFrame before any frame is queued; stopRecognizedThread sets it false and
     * startRecognizeThread sets it back to true.
     */
    private boolean recognizeThreadIsRunning = true;

    /**
     * The latest preview frame, kept even while recognition is stopped so getImgData can return
     * it.
     */
    private byte[] imgData;
    //用于保存上次跟踪的人脸信息
    private int previousTraceId = -2;

    private HandlerThread backgroundHandlerThread;
    private static final String RECOGNIZE_THREAD_NAME = "RECOGNIZE";

    /**
     * Set while RecognizeTask runs, so recognizeFace drops new frames; the comparison loop also
     * checks it, so release() cuts a scan short.
     */
    private boolean isRunningRecognizeTask = false;

    private boolean firstNoFace = true;
    /**
     * Start of the no-face window; noFace only reports absence after 300 ms have passed since this
     * time.
     */
    private long noFaceFirstTime ;
    /**
     * What values are used as message.what between the background tasks and handleMessage.
     */
    private static final int RECOGNISE_HAS_FACE = 100;
    private static final int RECOGNISE_NO_FACE = 101;
    private static final int START_RECOGNISE_FACE = 102;
    private static final int RECOGNISE_HAS_OBJECT = 103;
    private static final int RECOGNISE_NO_OBJECT = 104;

    /**
     * Created with this view as its callback, so every message it receives is handled by
     * handleMessage on the thread that called startRecognizeThread.
     */
    protected Handler foregroundHandler;
    //移动检测线程
    private ForegroundDetectorTask foregroundDetectorTask;
    //检测是否有移动物体
    protected boolean movingObject = true;
    /**
     * Static, so the busy flag is shared by every instance of this view.
     */
    protected static boolean mIsRunningMovingObject ;
    //检测是否有移动物体计数
    private int movingObjectCount = 0;
    //连续超过该次数无人脸时，重新开始检测移动物体
    private static final int MaxMovingObjectCount = 20;

    //追踪开始时间与检测完成时间
    private long trackTime = 0;
    /**
     * Set after detection and used only to log how long tracking plus detection took.
     */
    private long detectTime= 0;

    /**
     * Token of the last match, set on success and cleared on a below-threshold result.
     */
    private String previousToken = "";

    /**
     * Receives all outcomes; each call site checks it for null, except that onSuccess needs
     * foregroundHandler to exist.
     */
    private RecognizeListener recognizeListener;
    /**
     * Created in init and released in stopRecognizedThread; all creation, release and reads lock
     * on this view so a reading never sees a released instance.
     */
    ThermalImageUtil2 temperatureUtil;
    TemperatureData2 temperatureData2;

    public RecognizeSurfaceView_back(Context context) {
        this(context, null);
    }

    public RecognizeSurfaceView_back(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognizeSurfaceView_back(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Only callbacks are registered here; camera and engine setup wait for surfaceChanged.
        initHolder();
    }

    private void initHolder() {
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }
    /**
     * Returns false and skips engine setup when the device reports no camera at all.
     */
    private boolean init(){
        //检查是否有摄像头
        boolean checkResult = checkCameraHardware(context);
        if(!checkResult){
            return  false;
        }
        //初始化FaceEngine
        initFaceEngine();
        //读取配置值
        readConfigValue();
        // The thermal imager is used only on these three models, and only when the temperature
        // setting is on; any existing instance is released first so repeated surface changes do
        // not keep two instances.
        if ((Constants.MODEL.equals("A8-D") || Constants.MODEL.equals("T8")|| Constants.MODEL.equals("F2") )
                && (boolean)  SpUtils.getKey("setting_temperature")) {
            // 初始化热成像
            synchronized (this) {
                if (null != temperatureUtil) {
                    temperatureUtil.release();
                }
                temperatureUtil = new ThermalImageUtil2(context);
            }
        }
        return true;
    }
    /**
     * Left empty because surfaceChanged always follows creation and does all the setup.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs on every surface change, so engines, settings and the thermal imager are reloaded
        // each time the size or format changes.
        init();
        boolean isOpenSuccess = startCamera();
        if (isOpenSuccess) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the tasks and releases the camera before the surface becomes invalid.
        release();
    }

    /**
     * 初始化识别引擎
     */
    private void initFaceEngine() {
        // Every engine comes from the FaceEngine singleton, so these are shared objects, not
        // copies owned by the view.
        faceDetector = FaceEngine.getInstance().getFaceDetector();
        faceTracker = FaceEngine.getInstance().getFaceTracker();
        live = FaceEngine.getInstance().getLive();
        extractor = FaceEngine.getInstance().getFeatureExtractor();
        foregroundDetector = FaceEngine.getInstance().getForegroundDetector();
        featureMap = FeatureMap.instance().getMap();
        recognizeList = RecognizeList.instance();
        // Clears previously reported tokens so a new session can report the same people again.
        recognizeList.removeAll();
    }

    /**
     * 读取配置项
     */
    public void readConfigValue(){
        // The casts unbox the stored values, so each key must hold a boolean or a float.
        isOpenLive = (boolean)SpUtils.getKey("openLive");
        threshold = (float)SpUtils.getKey("threshold");
        liveBody = (float)SpUtils.getKey("livebody");
    }
    /**
     * Called from startPreview, before the first frame arrives, so backgroundHandler and both
     * tasks exist when onPreviewFrame starts posting.
     */
    public void startRecognizeThread(){
        recognizeThreadIsRunning = true;
        foregroundHandler = new Handler(this);
        // Quits an earlier background thread before a new one replaces it, so repeated starts do
        // not leave old threads running.
        if (null != backgroundHandlerThread) {
            backgroundHandlerThread.quitSafely();
        }
        backgroundHandlerThread = new HandlerThread(RECOGNIZE_THREAD_NAME);
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
        recognizeTask = new RecognizeTask();
        foregroundDetectorTask = new ForegroundDetectorTask();
    }
    /**
     * Resets tracking to the same state as a fresh start (trace id -2, empty token and list), so
     * the next face is treated as new.
     */
    public void stopRecognizedThread(){
        previousTraceId  = -2;
        previousToken = "";
        if (recognizeList != null) {
            recognizeList.removeAll();
        }
        recognizeThreadIsRunning = false;
        if (null !=  backgroundHandlerThread) {
            backgroundHandlerThread.quitSafely();
        }
        if (backgroundHandler != null) {
            // Drops queued frame tasks and pending messages, so no stale result reaches the
            // listener after stopping.
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if (foregroundHandler != null) {
            foregroundHandler.removeCallbacksAndMessages(null);
        }
        synchronized (this) {
            if (null != temperatureUtil) {
                temperatureUtil.release();
                temperatureUtil = null;
            }
        }
        temperatureData2 = null;
    }
    /**
     * The busy flag is cleared first, so a comparison loop still running on the background thread
     * exits early.
     */
    public void release(){
        isRunningRecognizeTask = false;
        stopRecognizedThread();
        stopPreview();
    }
    /**
     * 开启相机摄像头
     * @return
     */
    public boolean startCamera(){
        boolean isCameraOpen = false;
        stopPreview();
        if(camera == null) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if(numberOfCameras != 0) {
                try {
                    camera = Camera.open(0);

                    Camera.Parameters parameters = camera.getParameters();
                    parameters.getSupportedPreviewSizes();

                    parameters.setPreviewSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    parameters.setRotation(Constants.CAMERA_DISPLAY_ORIENTATION);
                    parameters.setPictureSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(parameters);
                    camera.setDisplayOrientation(Constants.CAMERA_DISPLAY_ORIENTATION);
                    LogUtil.i(TAG,"CAMERA_PREVIEW_WIDTH:"+Constants.CAMERA_PREVIEW_WIDTH
                            +" CAMERA_PREVIEW_HEIGHT:"+Constants.CAMERA_PREVIEW_HEIGHT
                            +" CAMERA_DISPLAY_ORIENTATION:"+Constants.CAMERA_DISPLAY_ORIENTATION
                            +" RECOGNIZE_ORIENTATION:"+Constants.RECOGNIZE_ORIENTATION
                            );
                    isCameraOpen = true;
                } catch(Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG,"startCamera Exception:"+e.toString());
                }
            }
        }
        // Also reached when the device has no cameras, because isCameraOpen stays false.
        if(!isCameraOpen && null != recognizeListener){
            recognizeListener.openCameraError();
        }
        return  isCameraOpen;
    }
    /**
     * 开启预览
     * @param holder
     */
    public void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            try {
                LogUtil.i(TAG,"startPreview");
                startRecognizeThread();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                camera.setPreviewCallback(this);
            } catch (IOException e) {
                e.printStackTrace();
                if (null != recognizeListener) {
                    recognizeListener.openCameraError();
                }
            }
        }
    }
    /**
     * 关闭预览并释放
     */
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }
    /**
     * 判断是否有摄像头硬件
     * @param context
     * @return
     */
    private boolean checkCameraHardware(Context context) {
        //如果存在摄像头。
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_ANY)){
            return true;
        } else {
            // 没有摄像头
            return false;
        }
    }

    /**
     * 处理识别Handle
     * @param message
     * @return
     */
    @Override
    public boolean handleMessage(Message message) {
        // Returning false in every case means the Handler's default message handling is not
        // skipped.
        switch (message.what){
            case RECOGNISE_HAS_FACE:
                if (null != recognizeListener) {
                    recognizeListener.recognizeHasFace();
                }
                Log.d("触发红外","RECOGNISE_HAS_FACE  有人脸。。。。。。。。。。");
                break;
            case RECOGNISE_HAS_OBJECT://有移动物体，开始直接检测人脸
                Log.d("触发红外","有移动物体");
                // Motion was found: broadcasts infrared code 2; the next frames go to face
                // recognition because the task already set movingObject true.
                sendInfrared(2);
                break;
            case RECOGNISE_NO_FACE:
                //识别为无人脸
                if (null != recognizeListener) {
                    recognizeListener.recognizeNoFace();
                }
                // Each debounced no-face report counts once; on the 21st, frames go back to motion
                // detection and the count restarts.
                movingObjectCount ++;
                if(movingObjectCount > MaxMovingObjectCount){
                    //开始重新检测移动物体
                    movingObject = false;
                    movingObjectCount = 0;
                }
                break;
            case RECOGNISE_NO_OBJECT:
                // No motion: broadcasts infrared code 3 and keeps using motion detection.
                sendInfrared(3);
                break;
        }
        return false;
    }

    /**
     * Sends an app-wide broadcast with action InfraredService and the code as the int extra
     * Infrared.
     */
    private void sendInfrared(int userInfo) {
        Intent intent = new Intent();
        intent.putExtra("Infrared",userInfo);
        intent.setAction("InfraredService");
        context.sendBroadcast(intent);
    }

    /*----------------Getter------------------*/
    public byte[] getImgData() {
        return imgData;
    }

    public Camera getCamera() {
        return camera;
    }

    /*----------------CanmeraCallBack------------------*/
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        if (recognizeThreadIsRunning) {
            recognizeFace(bytes);
        }
        //把数据缓存。
        imgData = bytes;
    }
    /**
     * 人脸识别
     * @param bytes
     */
    public void recognizeFace(byte[] bytes){
        // Frames that arrive while either task runs are dropped, not queued, so work never piles
        // up behind a slow engine call.
        if (isRunningRecognizeTask || mIsRunningMovingObject) {
            return ;
        }
        if (backgroundHandler != null && bytes != null) {
            // movingObject starts true, so the first frames go straight to recognition;
            // handleMessage turns it false after repeated no-face reports.
            if (movingObject) {
                recognizeTask.setFrame(bytes);
                backgroundHandler.post(recognizeTask);
            } else {
                foregroundDetectorTask.setFrame(bytes , Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION);
                backgroundHandler.post(foregroundDetectorTask);
            }
        }
    }

    /**
     * 获取体温
     * @return
     */
    private float getTemperature(){
        float t = 0;
        if ((boolean)SpUtils.getKey("setting_temperature")){
            try {
                if (Constants.MODEL.equals("A8")) {
                    t = TemperatureUtil.dccIndoor(TMModuleUtil.getRawTO(), TMModuleUtil.getRawTA());
                }else if (Constants.MODEL.equals("A8-D")|| Constants.MODEL.equals("T8") || Constants.MODEL.equals("F2")) {
                    synchronized (this) {
                    if (temperatureUtil != null) {
                        // Runs inside the lock so release cannot happen mid-read; only the
                        // returned data is used, and the image callback is left empty.
                        temperatureData2 = temperatureUtil.getDataAndBitmap(null, 5, 1, new HotImageCallback2() {
                            @Override
                            public void thermalImage(float[][] temperature) {

                            }
                        });
                        if (temperatureData2 != null) {
                            t = temperatureData2.getTemperature();
                        }
                    }
                    }
                }
            }catch (Exception e){
                t = 0;
                Log.e("体温异常", String.valueOf(e.getMessage()));
                SpUtils.saveKey("temperature",t);
                e.printStackTrace();

            }

            // Locale.US fixes the decimal point as a dot, which Float.parseFloat needs; a
            // comma-decimal locale would make parsing throw.
            String strTemp = String.format(Locale.US, "%.1f",
                    t);
            t = Float.parseFloat(strTemp);
            if(t > 0 ) {
                Log.d("检测到体温", "" + t);
            }
        }
            SpUtils.saveKey("temperature",t);
       return t ;
    }

    /**
     * 识别成功通知
     * @param faceImg
     * @param token
     * @param score
     * @param faceRect
     * @param temperature
     */
    public void onSuccess(byte[] faceImg, String token, float score, Rect faceRect, float temperature){
        foregroundHandler.removeCallbacksAndMessages(null);
        if (null != recognizeListener) {
            recognizeListener.recognizeSuccess(camera, faceImg,token,score,faceRect,temperature);
        }
    }
    /**
     * 识别失败通知
     * @param faceImg
     * @param token
     * @param score
     * @param faceRect
     * @param temperature
     */
    public void onRecognizeFail(byte[] faceImg, String token, float score, Rect faceRect, float temperature) {
        if (null != recognizeListener) {
            recognizeListener.recognizeFail(camera, faceImg,token,score,faceRect,temperature);
        }
    }

    public void onLiveFail(byte[] data, float score, Rect faceRect) {
        if (null != recognizeListener) {
            recognizeListener.liveFail(camera, data, score, faceRect);
        }
    }

    /**
     * 识别为无人脸
     */
    public void noFace(){
        // Debounces absence: the first call records the time and returns, and later calls return
        // until 300 ms have passed. For example, calls at 0, 150 and 320 ms report only on the
        // third, which also resets tracking state.
        recognizeCount = 0;
        long currentTime = 0;
        if(firstNoFace){
            firstNoFace = false;
            noFaceFirstTime = System.currentTimeMillis();
        }
        currentTime = System.currentTimeMillis();
        if(currentTime - noFaceFirstTime < 300){
            return;
        }else{
            firstNoFace = true;
            noFaceFirstTime = 0;
            //识别失败通知
            previousTraceId = -2;
            recognizeList.removeAll();
            isTrackIdChange = false;
            recognizeCount = 0;
            // Removing the old message first keeps at most one no-face report pending.
            foregroundHandler.removeMessages(RECOGNISE_NO_FACE);
            foregroundHandler.obtainMessage(RECOGNISE_NO_FACE).sendToTarget();
        }
    }

    public void  hasFace(){
        // Replaces any pending has-face message, so a burst of retries produces one pending
        // notification.
        foregroundHandler.removeMessages(RECOGNISE_HAS_FACE);
        foregroundHandler.obtainMessage(RECOGNISE_HAS_FACE).sendToTarget();
    }
    /**
     * One instance is reused for every frame; setFrame overwrites data, which is safe only because
     * recognizeFace drops frames while this runs.
     */
    private class RecognizeTask implements Runnable{
        private byte[] data;

        public void setFrame(byte[] bytes){
            data = bytes;
        }
        @Override
        public void run() {
            isRunningRecognizeTask = true;
            detectFace(data);
            isRunningRecognizeTask = false;
        }

        /**
         * Works only on the first tracked face; a frame whose trace id equals previousTraceId is
         * skipped, so a face already matched, or given up on after repeated failures, is not
         * processed again until the tracker gives it a new id.
         */
        public void detectFace(byte[] bytes){
            if(faceTracker == null){
                LogUtil.i(TAG,"RecognizeTask run but faceTracker is null!!");
                return;
            }
            trackTime = System.currentTimeMillis();
            //人脸追踪
            faces = faceTracker.trace(bytes,Constants.CAMERA_PREVIEW_WIDTH,
                    Constants.CAMERA_PREVIEW_HEIGHT,Constants.RECOGNIZE_ORIENTATION);

            int currTraceId;
            if(faces != null && faces.size() > 0){
                Face trackedFace = faces.get(0);
                currTraceId = trackedFace.getId();
                // The tracker's list is cleared once the first face's id is read, so faces never
                // keeps stale results.
                faces.clear();
                //如果跟踪的ID相同，则不在进行识别
                if(currTraceId == previousTraceId){
                    return;
                }
                isTrackIdChange = true;
            }else{
                //未跟踪到脸
                liveCount = 0;
                noFace();
                return;
            }
            //进行人脸检测
            ArrayList<Face> faceDetects = faceDetector.detect(bytes , Constants.CAMERA_PREVIEW_WIDTH
                    , Constants.CAMERA_PREVIEW_HEIGHT,  Constants.RECOGNIZE_ORIENTATION);
            detectTime = System.currentTimeMillis();
            LogUtil.d(TAG,"追踪加检查人脸时间="+(detectTime-trackTime));
            // A tracked face that detection misses ends the frame without touching the no-face
            // window or any counter.
            if (faceDetects == null || faceDetects.size() <= 0) {
                return;
            }
            Rect faceRect = faceDetects.get(0).getFaceRect();
            //获取关键点
            int[] points = faceDetects.get(0).getLandmark();
            if(isOpenLive){
                //活体检测
                long liveStartTime = System.currentTimeMillis();
                float confidence = live.detect(bytes,Constants.CAMERA_PREVIEW_WIDTH,
                        Constants.CAMERA_PREVIEW_HEIGHT,Constants.RECOGNIZE_ORIENTATION,
                        points);
                LogUtil.d(TAG,"活体检测时间="+(System.currentTimeMillis()-liveStartTime)+" ,活体阈值=="+confidence);
                // Liveness failures do not call recogniseFace; only the third failure in a row
                // reports liveFail with this frame.
                if(confidence > liveBody){
                    //活体成功
                    liveCount = 0;
                    recogniseFace(currTraceId, points, faceRect);
                }else{
                    liveCount ++;
                    if(liveCount >= MAX_LIVE_COUNT) {
                        //连续检测到活体失败时, 认为人脸识别失败, 并进行抓拍.
                        liveCount = 0;
                        onLiveFail(bytes, confidence, faceRect);
                        LogUtil.i(TAG, "活体失败抓拍");
                    }
                }
            }else{
                //进行人脸特征提取
                recogniseFace(currTraceId, points, faceRect);
            }
            // A detected face closes any open no-face window, so absence must last a full 300 ms
            // again before it is reported.
            noFaceFirstTime = 0;
            firstNoFace = true;
        }

        /**
         * 人脸特征提取
         * @param currTraceId
         * @param points
         * @param faceRect
         */
        private void recogniseFace(int currTraceId, int[] points, Rect faceRect) {
            // bestScore starts at 0 and only a strictly higher score replaces it, so with an empty
            // map or all scores at or below 0 the token stays empty.
            String bestToken = "";

            float bestScore = 0.0f;
            recognizeCount ++;
            long extraTime = System.currentTimeMillis();
            float[] feature = extractor.extract(data
                    , Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT
                    , Constants.RECOGNIZE_ORIENTATION, points, 2);
            LogUtil.d(TAG,"提取特征时间="+(System.currentTimeMillis()-extraTime)) ;
            Set<Map.Entry<String, float[]>> entries = featureMap.entrySet();
            Iterator<Map.Entry<String, float[]>> iterator = entries.iterator();
            //人脸特征识别
            long compareTime = System.currentTimeMillis();
            // Stops early when release() clears the busy flag, leaving the best match found so
            // far.
            while (iterator.hasNext() && isRunningRecognizeTask) {
                Map.Entry<String, float[]> next = iterator.next();
                float[] feature1 = next.getValue();
                float score = extractor.compareFeature(feature, feature1);
                if (score > bestScore) {
                    bestScore = score;
                    bestToken = next.getKey();
                    Log.d("识别到人脸","token = "+bestToken+"  , "+next.getValue());
                }
            }
            LogUtil.d(TAG,"对比特征时间="+(System.currentTimeMillis()-compareTime) +" ,阈值 :  "+bestScore);

            // Temperature is read once per attempt, whether or not the match passes, so both
            // success and failure callbacks carry it.
            float temperature = getTemperature();


            // With a threshold of 0.8, a best score of 0.82 succeeds and 0.79 fails.
            if (bestScore >= threshold) {
                //识别成功
                Log.d("识别到人脸成功","token = "+bestToken);
                // Saving the trace id makes detectFace skip this same track on later frames.
                previousTraceId = currTraceId;
                previousToken = bestToken;
                // A token already reported is not reported again, and its attempt counter is
                // reset.
                if (recognizeList.contain(previousToken)) {
                    isTrackIdChange = false;
                    recognizeCount = 0;
                    //已经存在了不再记录
                    return;
                }
                LogUtil.d(TAG,"整个识别时间="+(System.currentTimeMillis()-trackTime)+"  对比次数："+recognizeCount);
                onSuccess(data, previousToken, bestScore,faceRect, temperature);
                recognizeList.addToken(previousToken);
                isTrackIdChange = false;
                recognizeCount = 0;
                liveCount = 0;
            } else {
                //识别失败

                LogUtil.d(TAG,"阈值不够:  "+bestScore);
                isTrackIdChange = true;
                previousToken = "";
                // A failed match clears the reported list, so any person can succeed again
                // afterward.
                recognizeList.removeAll();

                // previousTraceId is not updated on a failure, so the same track retries each
                // frame. Attempts 1 to 4 each post has-face; the fifth reports failure, sets the
                // id to -1, resets the count and posts nothing more.
                if(recognizeCount >= MAX_RECOGNISE_COUNT){
                    isTrackIdChange = false;
                    //识别失败通知
                    onRecognizeFail(data, bestToken, bestScore,faceRect, temperature);
                    previousTraceId = -1;
                    recognizeCount = 0;
                }else if(recognizeCount == 0){
                    //之前一直没人脸，本次只有一次识别
                    noFace();
                }
            }
            // True only after a below-limit failure, since success, a duplicate token and the
            // fifth failure all clear or skip it.
            if (isTrackIdChange) {
                hasFace();
            }
        }
    }
    public void setOnRecognizeListener(RecognizeListener listener) {
        recognizeListener = listener;
    }

    /**
     * Its result is written into movingObject, which decides the route of later frames; it then
     * posts a has-object or no-object message.
     */
    private class ForegroundDetectorTask implements  Runnable{
        protected byte[] data;
        protected int width;
        protected int height;
        protected int orientation;

        public ForegroundDetectorTask() {
        }

        public void setFrame(byte[] bytes , int width , int height , int orientation){
            data = bytes;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }

        @Override
        public void run() {
            // The static busy flag makes recognizeFace drop frames while motion detection runs.
            mIsRunningMovingObject = true;

            if (foregroundDetector != null) {
                movingObject = foregroundDetector.detect(data, width, height, orientation, false, 1.0f);
                int recogniseObjectType = RECOGNISE_NO_OBJECT;
                if (movingObject) {
                    recogniseObjectType = RECOGNISE_HAS_OBJECT;
                }
                // Replacing the pending message of the same type keeps one pending motion report
                // per type.
                foregroundHandler.removeMessages(recogniseObjectType);
                foregroundHandler.obtainMessage(recogniseObjectType).sendToTarget();
            }
            mIsRunningMovingObject = false;
        }
    }

    /**
     * Callbacks arrive on different threads: liveFail, recognizeSuccess and recognizeFail come
     * from the background thread; recognizeNoFace and recognizeHasFace come through handleMessage;
     * openCameraError comes from whoever called startCamera or startPreview.
     */
    public interface RecognizeListener{

        /**
         * 连续活体检测失败时调用
         *
         * @param data
         * @param faceRect
         */
        void liveFail(Camera mCamera, final byte[] data, float score, Rect faceRect);

        void openCameraError();

        /**
         * 识别成功时调用,token 返回成功的token
         *
         * @param data
         * @param token
         * @param bestScore
         * @param faceRect
         * @param temperature
         */
        void recognizeSuccess(Camera mCamera, byte[] data, String token, float bestScore, Rect faceRect, float temperature);

        /**
         * 识别失败时调用
         *
         * @param data
         * @param toke
         * @param bestScore
         * @param faceRect
         * @param temperature
         */
        void recognizeFail(Camera mCamera, byte[] data, String toke, float bestScore, Rect faceRect, float temperature);

        /**
         * 识别为无人脸
         */
        void recognizeNoFace();

        /**
         * 识别为有人脸
         */
        void recognizeHasFace();
    }

}
