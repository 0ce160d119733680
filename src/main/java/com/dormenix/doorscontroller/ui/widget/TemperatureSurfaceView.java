/*
 * Shows the camera preview on this surface and runs a face tracking, temperature and face matching
 * pipeline on its frames. A surface change loads the face engines and settings, opens the camera
 * and starts the preview. One preview frame in four is posted to a tracking thread, which checks
 * face distance, requests a body temperature and hands frames to a separate recognition thread.
 * The recognition thread can run a liveness check, compares the face's feature with every stored
 * feature, and then waits for a valid temperature before reporting a match. The threads share
 * volatile flags, the stored temperature and the previous track id, and face or no-face changes go
 * through a handler to the listener.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.utils.FaceDistanceUtils;
import com.dormenix.doorscontroller.utils.FaceEngine;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.tts.SoundManager;
import com.dormenix.edus.base.utils.FeatureMap;
import com.dormenix.edus.base.utils.RecognizeList;
import com.dormenix.edus.device.temperature.TemperatureUtils;
import com.dormenix.parameter.util.LogUtil;
import com.mv.nfe.Face;
import com.mv.nfe.FaceDetector;
import com.mv.nfe.FaceTracker;
import com.mv.nfe.FeatureExtractor;
import com.mv.nfe.Live;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own surface callback, camera preview callback and handler callback, so the camera's
 * life follows the surface and queued face-state messages come back to handleMessage.
 */
public class TemperatureSurfaceView extends SurfaceView implements Camera.PreviewCallback, Handler.Callback,
        SurfaceHolder.Callback {

    /**
     * Callbacks come from several threads: recognizeHasFace and recognizeNoFace come through
     * foregroundHandler, match, fail and liveness results come from the recognition thread, and
     * speak comes from the tracking thread or from the temperature callback.
     */
    public interface RecognizeListener {

        void openCameraError();

        /**
         * Called only after onSuccess's wait loop has seen a stored temperature of at least 35.5,
         * and that value is passed in.
         */
        void recognizeSuccess(Camera camera, byte[] data, String token, float confidence, Rect rc, float temperature);

        /**
         * Called after MAX_RECOGNISE_COUNT below-threshold attempts; the token is the best key
         * found and stays empty if no comparison scored above zero.
         */
        void recognizeFail(Camera camera, byte[] data, String token, float confidence, Rect rc);

        /**
         * Called when MAX_LIVE_COUNT liveness scores in a row fail to exceed the configured
         * liveBody value.
         */
        void liveFail(Camera camera, byte[] data, float liveBodyScore, Rect rc);

        void recognizeHasFace();

        void recognizeNoFace();

        /**
         * Receives the too-far, too-near and please-not-move prompt texts from TrackTask.
         */
        void speak(String text);
    }

    private static final String TAG = "Recognize ";
    /**
     * After the third failing liveness score in a row onLiveFail fires and the counter goes back
     * to 0, so a face that keeps failing reports on every third attempt.
     */
    private static final int MAX_LIVE_COUNT = 3;
    /**
     * Below-threshold attempts allowed before onRecognizeFail; the counter is reset on a match, on
     * a report and in noFace.
     */
    private static final int MAX_RECOGNISE_COUNT = 5;
    private static final String RECOGNIZE_THREAD_NAME = "RECOGNIZE";
    private static final String TRACK_THRAD_NAME = "TRACK_TEMPERATURE";

    /**
     * Message what codes posted to foregroundHandler and dispatched in handleMessage.
     */
    private static final int RECOGNISE_HAS_FACE = 100;
    private static final int RECOGNISE_NO_FACE = 101;
    private static final int START_RECOGNISE_FACE = 102;

    private Context mContext;

    /**
     * Zero means no reading is stored. TrackTask and the temperature callback write it, and
     * onSuccess polls it from the recognition thread.
     */
    protected volatile float temperature = 0;

    protected Handler foregroundHandler; // 前台线程,用于切换界面信息
    private Handler backgroundHandler; // 默认后台线程,用于识别比对信息
    private HandlerThread backgroundHandlerThread;

    private Handler trackHandler; //人脸跟踪线程
    private HandlerThread trackThread;

    private RecognizeListener recognizeListener;

    protected RecognizeNewTask recognizeNewTask; //识别的线程
    private FaceDetector faceDetector;
    private FaceTracker faceTracker;

    private Live live;
    private FeatureExtractor extractor;
    private boolean isOpenLive;
    private int liveCount;

    private Camera camera;

    private Map<String, float[]> featureMap;
    private float threshold;
    private float liveBody;

    /**
     * Set by onSuccess; cleared on a track id change, when no face is tracked, and on stop, which
     * also makes a waiting onSuccess return.
     */
    private volatile boolean isRecognizeSuccess;
    /**
     * Set at the start of RecognizeNewTask.run and cleared at its end; recognizeFace drops frames
     * while it is set, and clearing it stops the comparison loop early.
     */
    private boolean isRunningRecognizeTask = false; //识别任务是否正在运行
    private volatile boolean recognizeThreadIsRunning = true; //识别线程是否正在运行

    private String previousToken = "";
    /**
     * Any value that differs from the next tracked id makes TrackTask treat that face as a new
     * person.
     */
    private int previousTraceId = -1;
    private int recognizeCount = 0; // 识别次数
    private boolean firstNoFace = true; //是否是第一次没检测到人脸
    private long noFaceFirstTime; // 没有人脸的第一时间
    /**
     * Counts 0, 1, 2, 3 and sends a frame to tracking when it reaches 3, so one frame in four is
     * tracked.
     */
    protected int byteCunt = 0; //每4帧处理一帧

    private RecognizeList recognizeList; // 存储最近识别人员的ID

    /**
     * Latest result from the tracker, written on the tracking thread.
     */
    private volatile ArrayList<Face> faces;

    /**
     * Set by TrackTask when the track id changes and read by onSuccess to abandon its wait;
     * cleared when each recognition task starts and in noFace.
     */
    private boolean isTrackIdChange = false;//默认不是切换了Id
    /**
     * Time of the last voice prompt. It starts at 0, so the first distance check is already past
     * its 3 second wait.
     */
    private long isFirstTime;

    public TemperatureSurfaceView(Context context) {
        this(context, null);
    }

    public TemperatureSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemperatureSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initHolder();
    }

    /**
     * Registers this view for surface callbacks, so surfaceChanged, not the constructor, starts
     * the camera.
     */
    private void initHolder() {
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * surfaceChanged ignores the result. Without a camera, startCamera then finds none and reports
     * openCameraError.
     */
    private boolean init() {
        if (!checkCameraHardware(mContext)) {
            return false;
        }
        initFaceEngine();
        readConfigValue();
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.d(TAG, "surfaceChanged");
        // Runs on every surface change; each run reloads settings, clears the recent-ID list and,
        // through startCamera, releases and reopens the camera.
        init();
        boolean isOpenSuccess = startCamera();
        if (isOpenSuccess) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, "surfaceDestroyed");
        // Stops both worker threads and frees the camera when the surface goes away.
        release();
    }


    //  初始化人脸引擎
    private void initFaceEngine() {
        // Engines and the feature map come from shared singletons; the recognition thread iterates
        // this map during matching.
        faceDetector = FaceEngine.getInstance().getFaceDetector();
        faceTracker = FaceEngine.getInstance().getFaceTracker();
        live = FaceEngine.getInstance().getLive();
        extractor = FaceEngine.getInstance().getFeatureExtractor();
        featureMap = FeatureMap.instance().getMap();

        recognizeList = RecognizeList.instance();
        // Starts each session with no recently matched IDs.
        recognizeList.removeAll();
    }

    /**
     * The casts need the stored values to be a Boolean and two Floats; any other type makes the
     * cast throw.
     */
    public void readConfigValue() {
        isOpenLive = (boolean) SpUtils.getKey("openLive");
        threshold = (float) SpUtils.getKey("threshold");
        liveBody = (float) SpUtils.getKey("livebody");
    }

    /**
     * Quits any earlier threads before making new ones, so repeated starts do not leave old
     * loopers running. foregroundHandler is bound to the caller's looper, so this must run on a
     * thread with a Looper.
     */
    public void startRecognizeThread() {
        recognizeThreadIsRunning = true;
        foregroundHandler = new Handler(this);
        if (backgroundHandlerThread != null) {
            backgroundHandlerThread.quitSafely();
        }
        if (trackThread != null) {
            trackThread.quitSafely();
        }
        backgroundHandlerThread = new HandlerThread(RECOGNIZE_THREAD_NAME);
        backgroundHandlerThread.start();
        backgroundHandler = new Handler(backgroundHandlerThread.getLooper());

        trackThread = new HandlerThread(TRACK_THRAD_NAME);
        trackThread.start();
        trackHandler = new Handler(trackThread.getLooper());
    }

    /**
     * Resets the previous token and track id so the first face after a restart counts as new.
     * Clearing recognizeThreadIsRunning stops frame dispatch and makes a waiting onSuccess return.
     */
    public void stopRecognizedThread() {
        previousTraceId = -1;
        previousToken = "";
        recognizeList.removeAll();
        recognizeThreadIsRunning = false;
        isRecognizeSuccess = false;
        if (backgroundHandlerThread != null) {
            backgroundHandlerThread.quitSafely();
        }
        if (backgroundHandler != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        if (trackThread != null) {
            trackThread.quitSafely();
        }

        if (trackHandler != null) {
            // Pending face and no-face messages are dropped here as well, so none reach the
            // listener after a stop.
            foregroundHandler.removeCallbacksAndMessages(null);
            trackHandler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * Clearing the running flag first ends an ongoing comparison loop before the threads and
     * camera are shut down.
     */
    public void release() {
        isRunningRecognizeTask = false;
        stopRecognizedThread();
        stopPreview();
    }

    /**
     * stopPreview runs first and releases any open camera, so the null check below always opens a
     * fresh one. The facing constant is passed as the camera id, which opens camera 0.
     */
    public boolean startCamera() {
        boolean openSuccess = false;
        stopPreview();
        if (camera == null) {
            int cameraCount = Camera.getNumberOfCameras();
            if (cameraCount != 0) {
                try {
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    Camera.Parameters params = camera.getParameters();
                    params.setPreviewSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    params.setRotation(Constants.CAMERA_DISPLAY_ORIENTATION);
                    params.setPictureSize(Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT);
                    // NV21 at the configured preview size is the layout the detector, tracker,
                    // liveness and extractor are given.
                    params.setPreviewFormat(ImageFormat.NV21);
                    camera.setParameters(params);
                    camera.setDisplayOrientation(Constants.CAMERA_DISPLAY_ORIENTATION);
                    LogUtil.i(TAG, "CAMERA_PREVIEW_WIDTH:" + Constants.CAMERA_PREVIEW_WIDTH + " " +
                            "CAMERA_PREVIEW_HEIGHT:" + Constants.CAMERA_PREVIEW_HEIGHT + " " +
                            "CAMERA_DISPLAY_ORIENTATION:" + Constants.CAMERA_DISPLAY_ORIENTATION + " " +
                            "RECOGNIZE_ORIENTATION:" + Constants.RECOGNIZE_ORIENTATION);
                    openSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.i(TAG, "startCamera Exception:" + e.toString());
                }
            }

        }

        // The listener hears about every failed open, including the case where the device reports
        // no cameras.
        if (!openSuccess && recognizeListener != null) {
            recognizeListener.openCameraError();
        }

        return openSuccess;
    }

    /**
     * The worker threads start before the frame callback is registered, so trackHandler exists
     * when the first frame arrives.
     */
    public void startPreview(SurfaceHolder holder) {
        if (camera != null) {
            try {
                LogUtil.i(TAG, "startPreview");
                startRecognizeThread();
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                camera.setPreviewCallback(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The frame callback is removed before release, and the field is nulled so startCamera knows
     * to open a new camera.
     */
    public void stopPreview() {
        if (camera != null) {
            LogUtil.i(TAG, "stopPreview");
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }


    /**
     * Runs on foregroundHandler's thread. Both face-state changes stop the warning sound started
     * in onSuccess. Returning false lets Handler also run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case RECOGNISE_HAS_FACE:
                SoundManager.getInstance().stopWarning();
                if (recognizeListener != null) {
                    recognizeListener.recognizeHasFace();
                }
                break;
            case RECOGNISE_NO_FACE:
                SoundManager.getInstance().stopWarning();
                if (recognizeListener != null) {
                    recognizeListener.recognizeNoFace();
                }
                break;
        }
        return false;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        //bytes: 安卓框架自动处理方向参数后的图像数据，NV21格式
        if (recognizeThreadIsRunning) {

            // One frame in four goes to tracking: counts 0 to 2 only increment, and count 3
            // dispatches and resets.
            if (byteCunt >= 3) {
                trackFace(bytes);
                byteCunt = 0;
            } else {
                byteCunt++;
            }

        }

    }

    /**
     * Each sampled frame becomes its own queued task, so frames wait in order if tracking is
     * slower than sampling.
     */
    public void trackFace(byte[] framez) {
        TrackTask trackTask = new TrackTask();
        trackTask.setFrame(framez);
        trackHandler.post(trackTask);
    }

    /**
     * Frames are dropped while a recognition task is running; the flag is set only when the queued
     * task starts to run.
     */
    public void recognizeFace(byte[] framez, ArrayList<Face> faces) {
        if (isRunningRecognizeTask) {
            return;
        }
        recognizeNewTask = new RecognizeNewTask();
        recognizeNewTask.setFrame(framez, faces);
        backgroundHandler.post(recognizeNewTask);
    }

    /**
     * Runs on the recognition thread and blocks, polling every 200 ms, until the tracking side
     * stores a temperature of at least 35.5. While it waits, isRunningRecognizeTask stays set, so
     * no other recognition task is queued.
     */
    public void onSuccess(byte[] nv21, String token, float confidence, Rect rc) {
        // Drops queued face-state messages so a stale no-face message does not follow the match.
        foregroundHandler.removeCallbacksAndMessages(null);
        isRecognizeSuccess = true;

        while (temperature < 35.5f) {
            //阻塞不通知测温成功
            try {
                Thread.sleep(200);
                // A track id change during the wait ends it without reporting, because the match
                // belongs to the earlier person.
                if (isTrackIdChange) {
                    LogUtil.d(TAG, "onSuccess" + "  isTrackIdChange1 bodyTemp" + temperature);
                    return;
                }
                if (!isRecognizeSuccess || !recognizeThreadIsRunning) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status before leaving.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Checked again because the track can change during the last sleep, just before the loop
        // exits.
        if (isTrackIdChange) {
            LogUtil.d(TAG, "onSuccess" + "  isTrackIdChange2 bodyTemp=" + temperature);
            return;
        }

        //如果超过警告温度，喇叭发出警告
        if (temperature > Constants.ERROR_TEMPERATURE) {
            SoundManager.getInstance().playWarning();
        }

        LogUtil.d(TAG, "onSuccess" + "  bodyTemp=" + temperature);
        if (recognizeListener != null) {
            recognizeListener.recognizeSuccess(camera, nv21, token, confidence, rc, temperature);
            LogUtil.d(TAG, "recognizeSuccess" + "  bodyTemp=" + temperature);
        }
    }

    /**
     * Stops any warning still playing from an earlier match before reporting the failure.
     */
    public void onRecognizeFail(byte[] nv21, String token, float confidence, Rect rc) {
        SoundManager.getInstance().stopWarning();
        if (recognizeListener != null) {
            recognizeListener.recognizeFail(camera, nv21, token, confidence, rc);
        }
    }

    public void onLiveFail(byte[] nv21, float liveBodyScore, Rect rc) {
        if (recognizeListener != null) {
            recognizeListener.liveFail(camera, nv21, liveBodyScore, rc);
        }
    }

    // 没有检测到人脸
    public void noFace() {
        recognizeCount = 0;
        if (firstNoFace) {
            noFaceFirstTime = System.currentTimeMillis();
            firstNoFace = false;
        }

        // 从第一次没检测到人脸开始计算
        if (System.currentTimeMillis() - noFaceFirstTime >= 300) {
            firstNoFace = true;
            noFaceFirstTime = 0;
            // Makes TrackTask treat the next tracked face as new unless its id is -2.
            previousTraceId = -2;
            recognizeList.removeAll();
            isTrackIdChange = false;
            recognizeCount = 0;
            // Removing before posting keeps at most one no-face message queued; hasFace does the
            // same for its message.
            foregroundHandler.removeMessages(RECOGNISE_NO_FACE);
            foregroundHandler.obtainMessage(RECOGNISE_NO_FACE).sendToTarget();
        }
    }

    // 已经检测到人脸
    public void hasFace() {
        foregroundHandler.removeMessages(RECOGNISE_HAS_FACE);
        foregroundHandler.obtainMessage(RECOGNISE_HAS_FACE).sendToTarget();
    }

    public void setOnRecognizeListener(RecognizeListener listener) {
        recognizeListener = listener;
    }

    /**
     * Runs on the recognition thread. It runs its own detection on the frame and uses the first
     * detected face, not the tracked list it is given.
     */
    public class RecognizeNewTask implements Runnable {

        private byte[] data;
        private ArrayList<Face> faces;

        public void setFrame(byte[] data, ArrayList<Face> faces) {
            this.data = data;
            this.faces = faces;
        }

        @Override
        public void run() {
            isRunningRecognizeTask = true;
            isTrackIdChange = false;//默认人员不是切换了的
            ArrayList<Face> detect = faceDetector.detect(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION);
            // When no face is detected nothing is reported, and only the running flag is cleared.
            if (detect != null && detect.size() > 0) {
                Rect rect = detect.get(0).getFaceRect();
                int[] ld = detect.get(0).getLandmark();
                if (isOpenLive) {
                    LogUtil.d(TAG, "进入活体检测模式");
                    /**
                     * 活体检测
                     * */
                    long t = System.currentTimeMillis();
                    float result = live.detect(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION, ld);
                    LogUtil.d(TAG, "活体检测时间=" + (System.currentTimeMillis() - t));
                    LogUtil.d(TAG, "活体阈值==" + result);
                    // A score must be strictly above liveBody to go on to matching, and a pass
                    // also resets the failure counter.
                    if (result > liveBody) {
                        liveCount = 0;
                        recogniseFace(ld, rect);
                    } else {
                        liveCount++;
                        if (liveCount >= MAX_LIVE_COUNT) {
                            liveCount = 0;
                            TemperatureSurfaceView.this.onLiveFail(data, result, rect);
                            LogUtil.i(TAG, "活体失败抓拍");
                        }
                    }
                } else {
                    recogniseFace(ld, rect);
                }
                // A detected face restarts noFace's 300 ms timer.
                noFaceFirstTime = 0; //复位
                firstNoFace = true;
            }
            isRunningRecognizeTask = false;
        }

        /**
         * Does a linear search over every stored feature and keeps the highest score. With entries
         * scoring 0.62 and 0.81 and a threshold of 0.75, the 0.81 key wins and goes to onSuccess.
         * The best score starts at 0, so scores at or below zero are never chosen.
         */
        private void recogniseFace(int[] ld, Rect rect) {
            float mConfidence = 0.0f;
            String mToken = "";

            recognizeCount++;
            long t = System.currentTimeMillis();
            float[] feature = extractor.extract(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION,
                    ld, 2);

            LogUtil.d(TAG, "提取特征时间=" + (System.currentTimeMillis() - t));
            // 遍历特征值进行对比获取比对结果,取得最大特征值
            Iterator<Map.Entry<String, float[]>> iterator = featureMap.entrySet().iterator();
            final long t1 = System.currentTimeMillis();
            // If release clears the running flag, the loop stops and the best score found so far
            // is used.
            while (iterator.hasNext() && isRunningRecognizeTask) {
                Map.Entry<String, float[]> maps = iterator.next();
                float confidence = extractor.compareFeature(feature, maps.getValue());
                if (confidence > mConfidence) {
                    mConfidence = confidence;
                    mToken = maps.getKey();
                }
            }
            LogUtil.d(TAG, "对比特征时间=" + (System.currentTimeMillis() - t1));
            LogUtil.d(TAG, " 阈值 :  " + mConfidence);

            // 过滤阈值
            if (mConfidence >= threshold) {
                previousToken = mToken;
                LogUtil.d(TAG, "  对比次数：" + recognizeCount);
                // onSuccess blocks until a temperature arrives; the token is added to the recent
                // list after it returns, even when it returned without reporting.
                TemperatureSurfaceView.this.onSuccess(data, mToken, mConfidence, rect);
                recognizeList.addToken(previousToken);
                recognizeCount = 0;
                liveCount = 0;
            } else {
                LogUtil.d(TAG, "阈值不够:  " + mConfidence);
                previousToken = "";
                recognizeList.removeAll();
                /**需要一直识别否则一直不识别*/
                if (recognizeCount >= MAX_RECOGNISE_COUNT) {
                    TemperatureSurfaceView.this.onRecognizeFail(data, mToken, mConfidence, rect);

                    previousTraceId = -1;
                    recognizeCount = 0;
                } else if (recognizeCount == 0) { // 未检查到，只显示未检测到后，不显示对比失败
                    noFace();
                }
            }
        }
    }

    /**
     * Runs on the tracking thread once for each sampled frame and decides whether to prompt,
     * measure temperature or start recognition.
     */
    public class TrackTask implements Runnable {

        private byte[] data;

        public void setFrame(byte[] data) {
            this.data = data;
        }

        @Override
        public void run() {
            if (faceTracker == null) {
                LogUtil.i(TAG, "RecognizeTask run but faceTracker is null!!");
                return;
            }

            // Overwrites the shared faces field with each result.
            faces = faceTracker.trace(data, Constants.CAMERA_PREVIEW_WIDTH, Constants.CAMERA_PREVIEW_HEIGHT, Constants.RECOGNIZE_ORIENTATION);
            if (faces != null && faces.size() > 0) {
                Face face = faces.get(0);
                int traceId = face.getId();
                LogUtil.d(TAG, "当前trackId : " + traceId + "前一个trackId: " + previousTraceId);
                // A new track id discards the earlier success and temperature. It also makes a waiting onSuccess
                // return, and the screen is shown the no-face state until this person is matched.
                if (traceId != previousTraceId) {
                    LogUtil.d(TAG, "人员切换中，重新识别...");
                    previousTraceId = traceId;
                    isTrackIdChange = true; //人员有切换
                    isRecognizeSuccess = false;
                    temperature = 0;
                    foregroundHandler.removeMessages(RECOGNISE_NO_FACE);
                    foregroundHandler.obtainMessage(RECOGNISE_NO_FACE).sendToTarget();
                }

                //如果该trackId已经成功获取到温度，则不再进行后续操作
                if (isRecognizeSuccess && temperature > 0) {
                    LogUtil.d(TAG, "测温成功,temperature==" + temperature);
                    return;
                }
                //1. 判断人脸距离，判断是否等于40，不等于40则提示
                float distance = FaceDistanceUtils.INSTANCE.getFaceDistance(face);

                // Prompts are limited to one every 3 seconds. After a prompt at 10000 ms, a wrong
                // distance at 11000 ms falls to the else branch and returns, and one at 13001 ms
                // prompts again.
                if (System.currentTimeMillis() - isFirstTime > 3000 && distance != FaceDistanceUtils.INSTANCE.getCM40()) {
                    LogUtil.d(TAG, "3秒后，不等于40CM,提示对准人脸区域");
                    isFirstTime = System.currentTimeMillis();

                    if (distance > FaceDistanceUtils.INSTANCE.getCM40()) {
                        if (recognizeListener != null) {
                            recognizeListener.speak(mContext.getResources().getString(R.string.forehead_tip_too_far));
                        }
                    } else {
                        if (recognizeListener != null) {
                            recognizeListener.speak(mContext.getResources().getString(R.string.forehead_tip_too_near));
                        }
                    }

                } else {
                    if (distance != FaceDistanceUtils.INSTANCE.getCM40()) {
                        LogUtil.i(TAG, "不等于40CM,未超过3秒，不处理");
                        return;
                    }
                    // Temperature is requested only while none is stored. The stored value is
                    // cleared when no face is tracked or the track id changes.
                    if (temperature <= 0) {
                        // The face width is used only in the log line.
                        int faceWidth = face.getFaceRect().right - face.getFaceRect().left;
                        // While no temperature is stored, every frame at the 40 cm distance issues
                        // another request; the reading comes back through the callback.
                        TemperatureUtils.Tm.getBodyTemp2(40, (tempObject, bodyTemp) -> {
                            LogUtil.d(TAG, "<<" + "当前距离：" + distance + "CM >>" + "<<" + "人脸大小：" + faceWidth + ">>" + " 获取温度：" + "<<" + bodyTemp + ">>");
                            // Adds the stored compensation from settings. A raw 35.1 plus 0.5
                            // gives 35.6, which is stored; plus 0.3 gives 35.4, which is
                            // discarded.
                            float temperature2 = (float) SpUtils.getKey("temperature_recompense") + bodyTemp;
                            LogUtil.d(TAG, "<<" + "增加补偿后温度：" + temperature2 + ">>");
                            //先判断当前体温是否合法，不合法不执行后续分析
                            LogUtil.d(TAG, "<<" + "isRecognizeSuccess：" + isRecognizeSuccess + ">>");
                            // Readings below 35.5 are not stored, which matches the bound
                            // onSuccess waits for, so a matched person keeps waiting and is asked
                            // not to move.
                            if (temperature2 < 35.5f) {
                                //如果识别成功，显示请勿移动提示
                                if (isRecognizeSuccess
                                        && (System.currentTimeMillis() - isFirstTime) > 3000) {
                                    isFirstTime = System.currentTimeMillis();
                                    LogUtil.d(TAG, "获取的体温过低，正在重新获取");
                                    if (recognizeListener != null) {
                                        recognizeListener.speak(mContext.getResources().getString(R.string.please_not_move));
                                    }

                                }
                            } else {
                                temperature = temperature2;
                            }
                        });

                    }

                    // Matching starts from the same frame as the temperature request, but only
                    // before a match, so both can proceed at once.
                    if (!isRecognizeSuccess) {
                        recognizeFace(data, faces);
                    }
                }
            } else {
                // An empty tracking result posts no-face at once, with no 300 ms delay, and clears
                // the match and temperature; previousTraceId is left unchanged.
                foregroundHandler.removeMessages(RECOGNISE_NO_FACE);
                foregroundHandler.obtainMessage(RECOGNISE_NO_FACE).sendToTarget();
                isRecognizeSuccess = false;
                temperature = 0;
            }
        }
    }

}
