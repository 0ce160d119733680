/*
 * Shows a camera preview on a surface and runs face recognition on its frames. When the surface
 * gets its size, the camera is opened in NV21 and each preview frame goes to a background
 * HandlerThread, one task at a time. The recognition task detects a face, checks quality and
 * liveness, extracts a feature and compares it with a blacklist and then a whitelist. A motion
 * task takes over after many empty periods. Success and failure results reach the
 * RecognizeListener from the background thread, while face, no-face and motion states are posted
 * back to the foreground handler. On one device model, a watchdog and a power-cycle sequence
 * reopen the camera when frames stop or the first frame is black.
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
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velvotec.FaceSdk;
import com.velvotec.entity.CameraType;
import com.velvotec.entity.CompareType;
import com.velvotec.entity.FaceData;
import com.velvotec.entity.LiveResult;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.doorscontroller.utils.TelpoTemperatureUtil;
import com.dormenix.edus.base.utils.BlackFeatureMap;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.RecognizeList;
import com.dormenix.edus.device.DeviceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as holder callback at construction; nothing starts until surfaceChanged, and
 * surfaceDestroyed tears everything down again. It is its own preview callback and the
 * Handler.Callback of foregroundHandler.
 */
public class RecognizeSurfaceView extends SurfaceView implements Camera.PreviewCallback, Handler.Callback, SurfaceHolder.Callback {

    private Context context;

    private static final String TAG = "Recognize";
    private Camera camera;
    /**
     * Last preview frame, stored after dispatch, so getImgData returns the most recent frame even
     * while recognition is stopped.
     */
    private byte[] imgData;

    private FaceSdk faceSdk;
    /**
     * Minimum similarity for a match, read from preferences; a score equal to it counts as a
     * match.
     */
    private float threshold;
    /**
     * Liveness minimum: a score must be strictly greater to pass. It is also handed to the SDK in
     * readConfigValue.
     */
    private float liveBody;
    // 白名单（人脸库）
    private Map<String, float[]> featureMap;

    /**
     * Blacklist features by key; scanned before the whitelist, and a hit at or above threshold
     * skips the whitelist.
     */
    private Map<String, float[]> blackFeatureMap;

    /**
     * Tokens already reported as recognized. A token found here suppresses a second success
     * callback until the list is cleared by a below-threshold comparison, a confirmed no-face or
     * stopping recognition.
     */
    private RecognizeList recognizeList;

    private boolean isOpenLive;

    //识别结果抓拍回调
    private RecognizeListener recognizeListener;

    /**
     * Handler on the recognition HandlerThread; every RecognizeTask and ForegroundDetectorTask
     * runs here, off the thread that delivers frames.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundHandlerThread;

    /**
     * Single reusable task instances whose setFrame overwrites the frame field, which is why
     * recognizeFace posts only while no task is marked running.
     */
    private RecognizeTask recognizeTask;
    private ForegroundDetectorTask foregroundDetectorTask;

    /**
     * Bound to the thread that calls startRecognizeThread, with this view as callback, so
     * handleMessage runs on that thread.
     */
    protected Handler foregroundHandler;

    //运动物体检测
    private static final int MaxMovingObjectCount = 20;
    /**
     * True selects face recognition for the next frame, false selects motion detection. It is set
     * false after more than MaxMovingObjectCount no-face messages and set again from each motion
     * result.
     */
    protected boolean movingObject = true;
    private int movingObjectCount = 0;
    /**
     * Static, so shared by every instance of this view; marks a motion task in progress and blocks
     * new frames.
     */
    protected static boolean mIsRunningMovingObject = false;

    private boolean isRunningRecognizeTask = false;
    /**
     * Cleared by stopRecognizedThread so onPreviewFrame stops handing frames to recognizeFace.
     */
    private boolean recognizeThreadIsRunning = true;

    private String previousToken = "";
    /**
     * Last matched face id; -2 after a reset or a confirmed no-face, -1 after a reported
     * recognition failure.
     */
    private int previousTraceId = -2;

    private static final int START_RECOGNISE_FACE = 102;

    //有人脸
    private static final int RECOGNISE_HAS_FACE = 100;

    //没有人脸
    private static final int RECOGNISE_NO_FACE = 101;

    //运动物体检测
    private static final int RECOGNISE_HAS_OBJECT = 103;
    private static final int RECOGNISE_NO_OBJECT = 104;

    /**
     * Comparison attempts since the last success, failure report or no-face; MAX_RECOGNISE_COUNT
     * attempts below threshold raise one failure.
     */
    private int recognizeCount = 0;
    /**
     * Consecutive liveness failures; MAX_LIVE_COUNT of them raise one liveFail and restart the
     * count.
     */
    private int liveCount;

    private static final int MAX_LIVE_COUNT = 3;
    private static final int MAX_RECOGNISE_COUNT = 5;
    /**
     * Start of the current no-face window; noFace reports only once 300 ms have passed since it.
     */
    private long noFaceFirstTime;

    /**
     * Set when a face is detected and cleared on success, on a duplicate or on a failure report;
     * if still set after comparison, hasFace is posted.
     */
    private boolean isTrackIdChange = false;

    private static final String RECOGNIZE_THREAD_NAME = "RECOGNIZE";

    /**
     * Face list from the last detection; only its first entry is used, and the list is cleared
     * right after.
     */
    private volatile List<FaceData> faces;

    /**
     * True when the next noFace call should open a new 300 ms window.
     */
    private boolean firstNoFace = true;

    public RecognizeSurfaceView(Context context) {
        this(context, null);
    }

    public RecognizeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. Only the holder callback is registered; camera work waits for
     * surfaceChanged.
     */
    public RecognizeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initHolder();
    }

    private void initHolder() {
        SurfaceHolder videoSurfaceHolder = getHolder();
        videoSurfaceHolder.addCallback(this);
        Log.d(TAG, "initHolder");
    }

    /**
     * Returns false without touching the SDK when the device reports no camera feature. It also
     * rearms the black-frame check and clears the reset guard, so a fresh surface can start a new
     * reset.
     */
    private boolean init() {
        if (!checkCameraHardware(context)) {
            return false;
        }
        mLostFirstCamrea = true;
        mIsResettingCamera = false;
        faceSdk = FaceSdk.Companion.getInstance();

        initFaceEngine();

        // Needs faceSdk from the previous lines, since readConfigValue passes the liveness
        // threshold to it.
        readConfigValue();

        TelpoTemperatureUtil.getInstance().init(context);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.d(TAG, "surfaceChanged");
        // Runs on every size change: reloads maps and settings, clears the reported tokens, then
        // reopens the camera from scratch.
        init();
        boolean isOpenSuccess = startCamera();
        if (isOpenSuccess) {
            // Only this model gets the frame watchdog; it first fires 10 s after the camera opens.
            if (Constants.MODEL.equals("T8")) {
                checkHandler.removeCallbacks(checkRunnable);
                checkHandler.postDelayed(checkRunnable,  10 * 1000);
            }
            // Preview starts only after the camera opened; on failure the listener has already
            // received openCameraError.
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceDestroyed");
        // Stops recognition, closes the camera and cancels the watchdog and any pending start of a
        // reset.
        release();
    }

    private void initFaceEngine() {
        featureMap = FeatureMap.instance().getMap();
        blackFeatureMap = BlackFeatureMap.instance().getMap();
        recognizeList = RecognizeList.instance();
        // Clearing the reported tokens means a person reported before the surface changed is
        // reported again on the next match.
        recognizeList.removeAll();
        Constants.previousPhoneNumber = null;
    }

    public void readConfigValue() {
        // Each key must hold a value of the cast type; a null would throw on unboxing.
        isOpenLive = (Boolean) SpUtils.getKey("openLive");
        threshold = (Float) SpUtils.getKey("threshold");
        liveBody = (Float) SpUtils.getKey("livebody");
        faceSdk.setLiveThreshold(CameraType.RGB, liveBody);
    }

    public void startRecognizeThread() {
        recognizeThreadIsRunning = true;
        // Handler(this) binds to the calling thread's looper, which must exist; from
        // surfaceChanged that is the UI thread.
        foregroundHandler = new Handler(this);
        if (backgroundHandlerThread != null) {
            // An older recognition thread is quit before a new one replaces it, so repeated starts
            // do not leave threads running.
            backgroundHandlerThread.quitSafely();
        }
        backgroundHandlerThread = new HandlerThread(RECOGNIZE_THREAD_NAME);
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());
        recognizeTask = new RecognizeTask();
        foregroundDetectorTask = new ForegroundDetectorTask();
    }

    public void stopRecognizedThread() {
        // Resets all match state so the next face is treated as new, then quits the thread and
        // drops queued tasks and messages.
        previousTraceId = -2;
        previousToken = "";
        Constants.previousPhoneNumber = null;
        if (recognizeList != null) {
            recognizeList.removeAll();
        }
        recognizeThreadIsRunning = false;
        if (backgroundHandlerThread != null) {
            backgroundHandlerThread.quitSafely();
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if (foregroundHandler != null) {
            foregroundHandler.removeCallbacksAndMessages(null);
        }
    }

    private void release() {
        // Clearing this flag first ends a blacklist or whitelist scan in progress at its next
        // entry, since both loops test it.
        isRunningRecognizeTask = false;
        stopRecognizedThread();
        stopPreview();
        // Cancels a pending start of the power-cycle sequence as well as the frame watchdog below.
        cameraHandler.removeCallbacks(cameraRunnable);

        checkHandler.removeCallbacks(checkRunnable);
    }

    public void releaseAll() {
        // Same as release, and also releases the temperature reader that init sets up.
        release();
        TelpoTemperatureUtil.getInstance().release();
    }

    public boolean startCamera() {
        boolean openSuccess = false;
        // Closing any open camera first means camera is null below, so each call opens a new
        // instance.
        stopPreview();
        if (camera == null) {
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount != 0) {
                try {
                    // Camera.open takes a camera id; CAMERA_FACING_BACK is 0, so this opens the
                    // camera with id 0.
                    camera = android.hardware.Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    parameters.setRotation(Constants.CAMERA_DISPLAY_ORIENTATION);
                    parameters.setPictureSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    // NV21 is the layout the frame handlers receive in onPreviewFrame and pass to
                    // the SDK.
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(parameters);

                    camera.setDisplayOrientation(Constants.CAMERA_DISPLAY_ORIENTATION);

                    LogUtil.i(TAG, "CAMERA_PREVIEW_WIDTH:" + Constants.CAMERA_PREVIEW_WIDTH + " CAMERA_PREVIEW_HEIGHT:" + Constants.CAMERA_PREVIEW_HEIGHT + " CAMERA_DISPLAY_ORIENTATION:" + Constants.CAMERA_DISPLAY_ORIENTATION
                            + " RECOGNIZE_ORIENTATION:" + Constants.RECOGNIZE_ORIENTATION);
                    openSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "startCamera Exception:" + e.toString());
                }
            }
        }
        // Also reached when no camera is reported, so the listener hears about both cases.
        if (!openSuccess) {
            if (recognizeListener != null) {
                recognizeListener.openCameraError();
            }
        }
        return openSuccess;
    }

    public void startPreview(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                LogUtil.i(TAG, "startPreview");
                // The recognition thread starts before preview so backgroundHandler exists when
                // the first frame arrives; recognizeFace drops frames while it is null.
                startRecognizeThread();
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                // Frames go to onPreviewFrame on the looper of the thread that opened the camera.
                camera.setPreviewCallback(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (camera != null) {
            LogUtil.i(TAG, "stopPreview");
            camera.stopPreview();
            // The callback is cleared before release so no frame reaches a released camera; camera
            // is nulled so startCamera opens a fresh one.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on foregroundHandler's thread. Returning false lets Handler's own handleMessage run
        // too, which does nothing for a plain Handler.
        switch (msg.what) {
            case RECOGNISE_HAS_FACE:
                if (recognizeListener != null) {
                    recognizeListener.recognizeHasFace();
                }
                Log.d("触发红外", "RECOGNISE_HAS_FACE  有人脸。。。。。。。。。。");
                break;
            case RECOGNISE_NO_FACE:
                if (recognizeListener != null) {
                    recognizeListener.recognizeNoFace();
                }

                // Counts reported no-face events; the 21st since the last switch turns motion mode
                // on. Because noFace reports at most once per 300 ms window, this takes at least
                // about 6.3 s of empty frames.
                movingObjectCount++;
                if (movingObjectCount > MaxMovingObjectCount) {
                    movingObject = false;
                    movingObjectCount = 0;
                }
                break;
            case RECOGNISE_HAS_OBJECT:
                Log.d("触发红外", "有移动物体");
                // Broadcasts status 2 for motion and 3 for none; motion also left movingObject
                // true, so the next frame goes to face recognition.
                sendInfrared(2);
                break;
            case RECOGNISE_NO_OBJECT:
                sendInfrared(3);

                break;

            default:
                break;
        }
        return false;
    }

    private void sendInfrared(int status) {
        // Broadcast with action InfraredService and an int extra named Infrared, sent through the
        // view's context.
        Intent i = new Intent();
        i.putExtra("Infrared", status);
        i.setAction("InfraredService");
        context.sendBroadcast(i);
    }

    public byte[] getImgData() {
        return imgData;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Updated on each frame on the checked model; checkRunnable compares it with the clock.
     */
    private volatile long mLastPreviewTime;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //T8首帧为黑屏时复位相机
        if ( Constants.MODEL.equals("T8")) {
            mLastPreviewTime = System.currentTimeMillis();
            // Only the first frame after init or a reset is tested, since mLostFirstCamrea is
            // cleared right away.
            if (mLostFirstCamrea) {
                mLostFirstCamrea = false;
                //判断为黑屏，重启
                boolean isBlack = DeviceUtil.getInstance().isBlack(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                if (isBlack) {
                    // The black frame is neither recognized nor stored in imgData.
                    resetCamera();
                    return;
                }
            }
        }
        //图像识别
        if (recognizeThreadIsRunning) {
            recognizeFace(data);
        }
        // Stored after dispatch, so imgData also holds the frame just handed to a task.
        imgData = data;
    }

    /**
     * Both handlers use the looper of the thread that builds the view, so the watchdog and
     * power-cycle steps run there.
     */
    Handler checkHandler = new Handler();
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkHandler.removeCallbacks(this);
            // Example: last frame at 0 s and a check at 10 s gives 10000 > 3000, so the camera is
            // reset; otherwise it checks again in 10 s.
            if (System.currentTimeMillis() - mLastPreviewTime > 3000) {
                resetCamera();
            } else {
                checkHandler.postDelayed(checkRunnable, 10 * 1000);
            }
        }
    };

    //防止重复复位相机
    private void resetCamera() {
        // mIsResettingCamera stays set until two cameras are seen again, or until init() runs. A black
        // frame and the watchdog can therefore not start overlapping power cycles.
        if (mIsResettingCamera) {
            Log.d(TAG, "resetCamera is doing");
            return;
        }
        LogUtil.d(TAG, "复位相机服务");
        mIsResettingCamera = true;
        mLostFirstCamrea = true;
        // release closes the camera and cancels the watchdog, so checkRunnable cannot trigger
        // again during the power cycle.
        release();
        cameraHandler.removeCallbacks(cameraRunnable);
        // Starts the sequence 200 ms later. Relative to its start: both cameras power off at 0 ms,
        // camera 0 on at 400 ms, camera 1 on at 700 ms, camera service reset at 1000 ms, first
        // count check at 2000 ms.
        cameraHandler.postDelayed(cameraRunnable,200);
    }
    boolean mIsResettingCamera = false;

    Handler cameraHandler = new Handler();
    long cameraCheckStartTime;
    Runnable cameraRunnable = new Runnable() {
        @Override
        public void run() {
            cameraHandler.removeCallbacks(cameraRunnable);
            int ret0 = DeviceUtil.getInstance().doCameraPower(0,0);
            int ret1 = DeviceUtil.getInstance().doCameraPower(1,0);
            Log.d(TAG, "setCameraPower 0 下电:"+ret0 + " ， setCameraPower 1 下电:"+ret1);
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraHandler.removeCallbacks(this);
                    int ret = DeviceUtil.getInstance().doCameraPower(0,1);
                    Log.d(TAG, "setCameraPower 0 上电:"+ret);
                }
            },400);

            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraHandler.removeCallbacks(this);
                    int ret = DeviceUtil.getInstance().doCameraPower(1,1);
                    Log.d(TAG, "setCameraPower 1 上电:"+ret);
                }
            },700);

            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cameraHandler.removeCallbacks(this);
                    DeviceUtil.getInstance().resetCameraServer();
                }
            },1000);
            //延时2秒检测两个摄像头,若摄像头数量不为2则连续重试
            cameraCheckStartTime = System.currentTimeMillis()+2000;
            cameraHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "复位相机服务 摄像头数量: "+Camera.getNumberOfCameras());
                    // Exactly two cameras must be reported; only then is the reset guard cleared.
                    if (Camera.getNumberOfCameras()==2) {
                        cameraHandler.removeCallbacks(this);
                        mIsResettingCamera = false;
                        // After surfaceDestroyed, the next surfaceChanged reopens the camera.
                        if (!getHolder().getSurface().isValid()) {
                            return;
                        }
                        // On success the watchdog is rearmed whatever the model, and preview
                        // restarts on the current holder.
                        boolean isOpenSuccess =startCamera();
                        if (isOpenSuccess) {
                            checkHandler.removeCallbacks(checkRunnable);
                            checkHandler.postDelayed(checkRunnable,  10 * 1000);
                            startPreview(getHolder());
                        }
                    } else {
                        Log.d(TAG, "执行 else");
                        // cameraCheckStartTime starts at the time of the first check, so polling runs every 1 s.
                        // About 6 s after that first check, the camera service is reset again, cameraCheckStartTime
                        // restarts and the next check follows 2 s later. This repeats until two
                        // cameras appear.
                        if (System.currentTimeMillis()-cameraCheckStartTime>5000) {
                            Log.d(TAG, "检测不到两个摄像头继续复位 > 5000");
                            DeviceUtil.getInstance().resetCameraServer();
                            cameraHandler.postDelayed(this,2000);
                            cameraCheckStartTime = System.currentTimeMillis();
                        } else {
                            Log.d(TAG, "检测不到两个摄像头继续复位 else");
                            cameraHandler.postDelayed(this,1000);
                        }

                    }
                }
            },2000);


        }
    };

    boolean mLostFirstCamrea = true;

    private long trackTime = 0l;
    private long detectTime = 0l;

    public void recognizeFace(byte[] data) {
        // Frames arriving while a task of either kind is marked running, before the thread exists,
        // or without data are dropped rather than queued.
        if (!isRunningRecognizeTask && !mIsRunningMovingObject && backgroundHandler != null && data != null) {
            if (movingObject) {
                // The single task instance is reused; setFrame overwrites its frame field.
                recognizeTask.setFrame(data);
                backgroundHandler.post(recognizeTask);
            } else {
                // Width, height and orientation are stored, but ForegroundDetectorTask.run passes
                // only the frame to the SDK.
                foregroundDetectorTask.setFrame(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION);
                backgroundHandler.post(foregroundDetectorTask);
            }
        }
    }


    private class RecognizeTask implements Runnable {
        private byte[] data;

        public void setFrame(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            if (data != null) {
                // The flag brackets the whole detection, so recognizeFace skips frames meanwhile
                // and the comparison loops keep running; release clearing it mid-run stops the
                // loops.
                isRunningRecognizeTask = true;
                detectFace(data);
                isRunningRecognizeTask = false;
            }
        }

        public void detectFace(byte[] data) {
            faces = faceSdk.detectFace(CameraType.RGB, data);
            if (!faces.isEmpty()) {
                // Only the first detected face is handled per frame.
                FaceData faceDataTrack = faces.get(0);
                int traceId = faceDataTrack.getFaceId();

                faces.clear();
                // Marks that hasFace should be posted unless comparison ends in success, a
                // duplicate or a failure report.
                isTrackIdChange = true;
                Rect faceRect = faceDataTrack.getRect();
                Pair<Integer, Integer> pair = faceSdk.detectFaceQuality(data, faceDataTrack);
                float angle = pair.first;
                // The first quality value must be 1 to 5; being an integer widened to float, 0 and
                // below or 6 and above are rejected. A rejected face leaves counters and the
                // no-face window unchanged.
                if (angle >= 1&&angle<6) {
                    if (isOpenLive) {
                        long liveTime = System.currentTimeMillis();
                        LiveResult cameraLive = faceSdk.detectLive(CameraType.RGB, data, faceDataTrack);
                        float live = cameraLive.getScore();
                        LogUtil.d(TAG, "活体检测时间=" + (System.currentTimeMillis() - liveTime) + " ,活体阈值==" + live);
                        LogUtil.d(TAG, "活体阈值==" + live);

                        // Example: with liveBody 0.8, a score of 0.8 fails; three failing frames
                        // without a passing frame or a no-face frame between them give one
                        // liveFail call.
                        if (live > liveBody) {
                            liveCount = 0;
                            recogniseFace(traceId, faceRect, faceDataTrack);
                        } else {
                            liveCount++;
                            if (liveCount >= MAX_LIVE_COUNT) {
                                liveCount = 0;
                                onLiveFail(data, live, faceRect);
                                LogUtil.i(TAG, "活体失败抓拍");
                            }
                        }
                    } else {
                        recogniseFace(traceId, faceRect, faceDataTrack);
                    }
                    // A usable face ends any no-face window, so the 300 ms delay starts again from
                    // the next empty frame.
                    noFaceFirstTime = 0l;
                    firstNoFace = true;
                } else {
                    Log.d("人脸不合格", "角度："+String.valueOf(pair.first)+" , 清晰度："+String.valueOf(pair.second));
                }
            } else {
                // No face: the liveness streak restarts and noFace decides whether enough empty
                // time has passed.
                liveCount = 0;
                noFace();
            }
        }

        /**
         * Runs on the recognition thread, so the listener's success and fail callbacks are called
         * there, not on the UI thread.
         */
        private void recogniseFace(int traceId, Rect faceRect, FaceData faceDataTrack) {
            float maxSimilar = 0;
            String token = "";
            // Counts this attempt before comparing, so the fifth attempt below threshold is the
            // one that reports failure.
            recognizeCount++;
                long extraTime = System.currentTimeMillis();
                // Uses the task's frame field, the same array that was passed to detectFace.
                float[] featureWithCapture = faceSdk.getFaceFeature(CompareType._1VN, data, faceDataTrack);
                LogUtil.d(TAG, "提取特征时间=" + (System.currentTimeMillis() - extraTime));

                Iterator<Map.Entry<String, float[]>> black = blackFeatureMap.entrySet().iterator();
                boolean match = false;
                Iterator<Map.Entry<String, float[]>> white = featureMap.entrySet().iterator();
                long compareTime = System.currentTimeMillis();
                //比较黑名单
                if (black != null) {
                    // Keeps the highest score and its key; a tie keeps the earlier entry, since
                    // only a strictly higher score replaces it.
                    while (black.hasNext() && isRunningRecognizeTask) {
                        Map.Entry<String, float[]> entry = black.next();
                        float score = faceSdk.compareFeature(CompareType._1VN, entry.getValue(), featureWithCapture);
                        if (score > maxSimilar) {
                            maxSimilar = score;
                            token = entry.getKey();
                            Log.d("识别到黑名单人脸", "token = " + token+"  , " + score);
                        }
                    }
                }

                // Example: with threshold 0.7 and a best blacklist score of 0.75, match is set,
                // the whitelist is not scanned, and the blacklist key goes on as the token through
                // the same success path.
                if (maxSimilar >= threshold) {
                    match = true;
                }

                if (!match) {
                    //比较白名单
                    while (white.hasNext() && isRunningRecognizeTask) {
                        Map.Entry<String, float[]> entry = white.next();
                        float score = faceSdk.compareFeature(CompareType._1VN, entry.getValue(), featureWithCapture);
                        if (score > maxSimilar) {
                            maxSimilar = score;
                            token = entry.getKey();
                            Log.d("识别到人脸", "token = " + token+"  , " + score);
                        }
                    }
                }

                LogUtil.d(TAG, "对比特征时间=" + (System.currentTimeMillis() - compareTime) + " ,阈值 :  " + maxSimilar);

            // Read once per attempt and passed to both the success and the fail callback.
            float temperature = TelpoTemperatureUtil.getInstance().getTemperature();

                if (maxSimilar >= threshold) {
                    previousTraceId = traceId;
                    previousToken = token;
                    Log.d("识别到人脸成功", "token222 = " + previousToken + " , previousTraceId = " + previousTraceId);
                    // A token already reported is not reported again; counters reset and no
                    // hasFace is posted for this frame.
                    if (recognizeList.contain(previousToken)) {
                        isTrackIdChange = false;
                        recognizeCount = 0;
                        Log.d("识别到人脸成功", "人脸已存在，token = " + token);
                        return;
                    }
                    LogUtil.d(TAG, "识别到人脸成功 整个识别时间=" + (System.currentTimeMillis() - trackTime) + "  对比次数：" + recognizeCount);
                    // onSuccess clears pending foreground messages before calling the listener, so
                    // face, no-face or motion messages queued by earlier frames are dropped.
                    onSuccess(data, previousToken, maxSimilar, faceRect,temperature);
                    trackTime = System.currentTimeMillis();
                    // Added after the callback, so the next frame with the same token takes the
                    // duplicate branch above.
                    recognizeList.addToken(previousToken);
                    isTrackIdChange = false;
                    recognizeCount = 0;
                    liveCount = 0;
                } else {
                    if (!match) {
                        LogUtil.d(TAG, "阈值不够:  " + maxSimilar);
                        // A below-threshold result also clears the reported tokens, so an already
                        // reported person can be reported again on the next match.
                        isTrackIdChange = true;
                        previousToken = "";
                        recognizeList.removeAll();
                        // Example: five attempts below threshold with no success or no-face
                        // between them call onRecognizeFail once with the best token and score,
                        // then counting restarts.
                        if (recognizeCount >= MAX_RECOGNISE_COUNT) {
                            isTrackIdChange = false;
                            onRecognizeFail(data, token, maxSimilar, faceRect,temperature);
                            previousTraceId = -1;
                            recognizeCount = 0;
                        } else if (recognizeCount == 0) {
                            noFace();
                        }
                    }
                }
            // Still set only for a detection whose attempt stayed below threshold without reaching
            // the failure report.
            if (isTrackIdChange) {
                hasFace();
            }
        }
    }

    /**
     * Motion check used while movingObject is false; its result chooses the mode for the next
     * frame.
     */
    private class ForegroundDetectorTask implements Runnable {
        protected byte[] data;
        protected int width;
        protected int height;
        protected int orientation;

        public void setFrame(byte[] data, int width, int height, int orientation) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
        }

        @Override
        public void run() {
            // Static flag, so a motion task of any instance blocks this view's frames.
            mIsRunningMovingObject = true;
            if (foregroundHandler != null) {
                movingObject = faceSdk.movingObject(data);
                int what;
                if (movingObject) {
                    what = RECOGNISE_HAS_OBJECT;
                } else {
                    what = RECOGNISE_NO_OBJECT;
                }
                // Replaces a not yet handled message of the same kind, so at most one of each
                // waits in the queue.
                foregroundHandler.removeMessages(what);
                foregroundHandler.obtainMessage(what).sendToTarget();
            }
            mIsRunningMovingObject = false;
        }
    }

    public void onSuccess(byte[] data, String token, float similarity, Rect rect,float temperature) {
        // Drops every pending foreground message so none queued earlier is delivered after this
        // success.
        foregroundHandler.removeCallbacksAndMessages(null);
        if (recognizeListener != null) {
            recognizeListener.recognizeSuccess(camera, data, token, similarity, rect,temperature);
        }
    }

    public void onRecognizeFail(byte[] data, String token, float similarity, Rect rect,float temperature) {
        if (recognizeListener != null) {
            recognizeListener.recognizeFail(camera, data, token, similarity, rect,temperature);
        }
    }

    public void onLiveFail(byte[] data, float threshold, Rect rect) {
        if (recognizeListener != null) {
            recognizeListener.liveFail(camera, data, threshold, rect);
        }
    }

    /**
     * Debounces empty frames: the first call opens a 300 ms window, and only a call at least 300
     * ms later clears match state and posts RECOGNISE_NO_FACE. Example: empty frames at 0, 120 and
     * 310 ms post one message at 310 ms; the next window opens with the following empty frame.
     */
    public void noFace() {
        // Cleared on every call, even inside the window.
        recognizeCount = 0;
        if (firstNoFace){
            noFaceFirstTime = System.currentTimeMillis();
            firstNoFace=false;
        }
        if (System.currentTimeMillis()-noFaceFirstTime>=300) {
            firstNoFace = true;
            noFaceFirstTime = 0l;

            previousTraceId = -2;
            recognizeList.removeAll();
            Constants.previousPhoneNumber = null;
            isTrackIdChange = false;
            recognizeCount = 0;
            foregroundHandler.removeMessages(RECOGNISE_NO_FACE);
            foregroundHandler.obtainMessage(RECOGNISE_NO_FACE).sendToTarget();
        }
    }

    public void hasFace() {
        // Coalesces with a pending RECOGNISE_HAS_FACE, so a burst of frames leaves one queued
        // message.
        foregroundHandler.removeMessages(RECOGNISE_HAS_FACE);
        foregroundHandler.obtainMessage(RECOGNISE_HAS_FACE).sendToTarget();
    }

    public void setOnRecognizeListener(RecognizeListener listener) {
        this.recognizeListener = listener;
    }

    /**
     * Called on different threads: recognizeHasFace and recognizeNoFace from handleMessage on
     * foregroundHandler's thread, openCameraError from startCamera's caller, and the rest from the
     * recognition thread.
     */
    public interface RecognizeListener {

        void recognizeHasFace();

        void recognizeNoFace();

        void recognizeSuccess(Camera camera, byte[] data, String token, float threshold, Rect rect,float temperature);

        void recognizeFail(Camera camera, byte[] data, String token, float threshold, Rect rect,float temperature);

        void liveFail(Camera camera, byte[] data, float threshold, Rect rect);

        void openCameraError();
    }
}
