/*
 * Singleton that speaks text through either Android's TextToSpeech or the iFlytek
 * SpeechSynthesizer, falling back to a SoundManager clip when the chosen engine is not ready. Each
 * init method saves the context and an optional TtsCallback, starts one engine and reinitializes
 * SoundManager. The engine's init listener later sets the shared static initSuccess and calls the
 * callback. speak picks the engine from the debug flag, which init sets from isApkInDebug, and
 * release shuts down TextToSpeech and the sound pool.
 */
package com.dormenix.edus.base.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.util.ResourceUtil;
import com.dormenix.parameter.util.LogUtil;

import java.util.Locale;

public class TtsUtil {
    private static TtsUtil instance;
    /**
     * Chooses speak's engine: true means TextToSpeech, false the iFlytek synthesizer; only init
     * changes it.
     */
    private static boolean debug = true;
    private static SpeechSynthesizer mTts;
    private TextToSpeech textToSpeech;
    private Context context;
    /**
     * Shared by both engines: whichever init listener runs last decides it, and setInitSuccess
     * overwrites it for every caller.
     */
    public static boolean initSuccess;

    public interface TtsCallback {
        void initSuccess();
        void initFail();
    }

    private TtsCallback ttsCallback;

    private TtsUtil() {

    }

    public static TtsUtil getInstance() {
        if (instance == null) {
            synchronized (TtsUtil.class) {
                if (instance == null) {
                    instance = new TtsUtil();
                }
            }
        }

        return instance;
    }

    /**
     * TextToSpeech is built only on the first call; later calls just swap the context and
     * callback, and since onInit does not run again the new callback hears nothing.
     */
    public void initTextToSpeech(Context context, TtsCallback ttsCallback) {
        this.context = context;
        this.ttsCallback = ttsCallback;
        if (textToSpeech == null) {
            textToSpeech = new TextToSpeech(this.context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // A non-success status calls neither callback and leaves initSuccess
                    // unchanged.
                    if (status == TextToSpeech.SUCCESS) {
                        int result = textToSpeech.setLanguage(Locale.CHINA);
                        // Only missing data or an unsupported locale count as failure; any other
                        // setLanguage result is treated as ready.
                        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            if (TtsUtil.this.ttsCallback != null) {
                                TtsUtil.this.ttsCallback.initFail();
                            }
                            initSuccess = false;
                            LogUtil.e(TtsUtil.class,"TextToSpeech初始化失败");
                        } else {
                            textToSpeech.setSpeechRate(1);
                            if (TtsUtil.this.ttsCallback != null) {
                                TtsUtil.this.ttsCallback.initSuccess();
                            }
                            initSuccess = true;
                            LogUtil.i(TtsUtil.class,"TextToSpeech初始化成功");
                        }
                    }
                }
            });
        }
        // Runs on every call and reloads all sound clips, because SoundManager.init releases the
        // existing pool first.
        SoundManager.getInstance().init(this.context);
    }

    public void init(Context context, TtsCallback ttsCallback) {
        this.context = context;
        this.ttsCallback = ttsCallback;
        // true selects TextToSpeech and sets debug, false selects the iFlytek engine; SoundManager
        // is reinitialized either way.
        if(isApkInDebug(context)){
            debug = true;

            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(this.context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            int result = textToSpeech.setLanguage(Locale.CHINA);
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                if (TtsUtil.this.ttsCallback != null) {
                                    TtsUtil.this.ttsCallback.initFail();
                                }
                                initSuccess = false;
                                LogUtil.e(TtsUtil.class,"TextToSpeech初始化失败");
                            } else {
                                textToSpeech.setSpeechRate(1);
                                if (TtsUtil.this.ttsCallback != null) {
                                    TtsUtil.this.ttsCallback.initSuccess();
                                }
                                initSuccess = true;
                                LogUtil.i(TtsUtil.class,"TextToSpeech初始化成功");
                            }
                        }
                    }
                });
            }
        }else{
            debug = false;

            // 设置你申请的应用appid
            final StringBuffer param = new StringBuffer();
            // Builds the comma-separated key=value string that SpeechUtility.createUtility reads;
            // the utility is created before the synthesizer.
            param.append("appid=YOUR_APP_ID");
            param.append(",");
            param.append("engine_mode=msc");
            param.append(",");
            param.append("force_login=true");
            SpeechUtility.createUtility(context, param.toString());
            // The synthesizer reports readiness through mTtsInitListener, which sets initSuccess
            // and the engine parameters.
            mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
        }

        SoundManager.getInstance().init(this.context);
    }

    /**
     * Starts the iFlytek engine regardless of isApkInDebug but leaves debug as it is, so speak
     * keeps its previous routing; speakOfSpeech uses this engine directly.
     */
    public void initOfSpeech(Context context,  TtsCallback ttsCallback){
        this.context = context;
        this.ttsCallback = ttsCallback;

        // 设置你申请的应用appid
        final StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",");
        param.append("engine_mode=msc");
        param.append(",");
        param.append("force_login=true");
        SpeechUtility.createUtility(context, param.toString());
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);

        SoundManager.getInstance().init(this.context);
    }

    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {

            LogUtil.i(TtsUtil.class,"SpeechSynthesizer init() code = " + code);
            // Any non-zero code is a failure; on success initSuccess is set before the parameters
            // and the callback.
            if (code != 0) {
                initSuccess = false;
                LogUtil.e(TtsUtil.class,"SpeechSynthesizer初始化失败,错误码：" + code);
                if(ttsCallback != null){
                    ttsCallback.initFail();
                }
            } else {
                initSuccess = true;
                //初始化引擎参数
                mTts.setParameter("engine_type", "local");
                // Local synthesis reads its voice data from the asset paths getResourcePath
                // builds, using the context saved by the last init call.
                mTts.setParameter("tts_res_path", getResourcePath(context));
                // 设置发音人
                mTts.setParameter("voice_name","xiaoyan");
                //设置合成语速
                mTts.setParameter("speed", "50");
                //设置合成音调
                mTts.setParameter("pitch", "50");
                //设置合成音量
                mTts.setParameter("volume", "100");
                //设置播放器音频流类型
                mTts.setParameter("stream_type", "3");
                // 设置播放合成音频打断音乐播放
                mTts.setParameter("request_audio_focus", "true");
                // 设置音频保存格式和路径
                mTts.setParameter("audio_format","wav");
                // Audio plays on stream 3, AudioManager.STREAM_MUSIC, and each synthesis is also
                // saved as WAV at msc/tts.wav under external storage.
                mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory()+"/msc/tts.wav");

                if(ttsCallback != null){
                    ttsCallback.initSuccess();
                }
            }
        }
    };

    //合成回调
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

        }

        // Only completion is handled: a non-null error is logged with its code and description,
        // and nothing is retried.
        @Override
        public void onCompleted(SpeechError error) {
            if (error != null) {
                int code = error.getErrorCode();
                String desc = error.getErrorDescription();
                LogUtil.e(TtsUtil.class,"SynthesizerListener:" + code + ":" + desc);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    // 拼接本地合成资源路径
    private String getResourcePath(Context context) {
        // The result is two asset paths joined by a semicolon, the common resource first and the
        // voice resource second.
        StringBuffer tempBuffer = new StringBuffer();
        //通用资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/common.jet"));
        tempBuffer.append(";");
        //发音人资源
        tempBuffer.append(ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "tts/xiaoyan.jet"));
        return tempBuffer.toString();

    }

    /**
     * In debug mode QUEUE_FLUSH drops queued speech and msg doubles as the utterance ID; otherwise
     * current synthesis is stopped before the new text starts. When the chosen engine is not
     * ready, soundId is played at full volume instead.
     */
    public void speak(String msg,int soundId) {
        if (debug) {
            if(initSuccess && textToSpeech != null){
                textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, msg);
            }else{
                // soundId must be a key SoundManager.init loaded, such as SoundType.BEEP or 10 to
                // 14; other values play nothing.
                SoundManager.getInstance().play(soundId,1);
            }
        } else {
            if(initSuccess){
                if(mTts.isSpeaking()){
                    mTts.stopSpeaking();
                }
                mTts.startSpeaking(msg, synthesizerListener);
            }else{
                SoundManager.getInstance().play(soundId,1);
            }
        }
    }

    /**
     * Unlike speak, does nothing at all when TextToSpeech is not ready, with no fallback clip.
     */
    public void speakOfTts(String msg) {
        if(initSuccess && textToSpeech != null){
            textToSpeech.speak(msg, TextToSpeech.QUEUE_FLUSH, null, msg);
        }
    }

    /**
     * Unlike speak, neither stops current speech first nor falls back to a clip.
     */
    public void speakOfSpeech(String msg) {
        if(initSuccess && mTts != null){
            mTts.startSpeaking(msg, synthesizerListener);
        }
    }

    /**
     * Nulls textToSpeech so a later init builds a new one; the sound pool is released too, so
     * clips stay silent until SoundManager.init runs again.
     */
    public void release() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        SoundManager.getInstance().release();
    }

    private boolean isApkInDebug(Context context) {
        return true;
    }

    public boolean getInitSuccess() {
        return initSuccess;
    }

    /**
     * Writes the static flag, so the change applies to every caller and to both engines' speak
     * paths.
     */
    public void setInitSuccess(boolean initSuccess) {
        TtsUtil.initSuccess = initSuccess;
    }
}
