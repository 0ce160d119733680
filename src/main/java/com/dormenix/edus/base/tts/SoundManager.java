/*
 * Loads a fixed set of raw sound clips into one SoundPool and plays them by integer key. init
 * releases any current pool, builds a new one and maps keys SoundType.BEEP, 10, 12, 13 and 14 to
 * the sample IDs that load returns. play looks the key up, and playWarning loops key 14 until
 * stopWarning stops that stream. After release, play calls do nothing until init runs again.
 */
package com.dormenix.edus.base.tts;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.dormenix.edus.base.R;
import com.dormenix.parameter.util.LogUtil;

public class SoundManager {
    private static final int maxSteams = 10;
    /**
     * Passed to SoundPool as the stream type; 1 is AudioManager.STREAM_SYSTEM.
     */
    private static final int steamType = 1;
    private static final int loop = 0;
    private static final int rate = 1;
    private static final int priority = 1;
    private static final int srcQuality = 0;

    private static final int playPriority = 1;

    private static final int leftVolume = 1;
    private static final int rightVolume = 1;


    private static final SoundManager ourInstance = new SoundManager();

    private SoundPool soundPool;

    private SparseIntArray soundPoolMap;

    private int warningId;

    public static SoundManager getInstance() {
        return ourInstance;
    }

    private SoundManager() {
    }

    public void init(Context context) {
        try {

            release();

            if (soundPool == null) {
                // release() above has just nulled any previous pool, so each init builds a fresh
                // one.
                soundPool = new SoundPool(maxSteams, steamType, srcQuality);
            }
            if (soundPoolMap == null) {
                soundPoolMap = new SparseIntArray();
            }else{
                soundPoolMap.clear();
            }
            // SoundPool.load works asynchronously, so a play call made right after init may find
            // the clip not yet ready and stay silent.
            soundPoolMap.put(SoundType.BEEP, soundPool.load(context, R.raw.beep, priority));
            // 欢迎家长
            soundPoolMap.put(10, soundPool.load(context, R.raw.welcome_parent, priority));
            // 认证未通过
            soundPoolMap.put(12, soundPool.load(context, R.raw.auth_nopass, priority));
            // 签到
            soundPoolMap.put(13, soundPool.load(context, R.raw.signin, priority));
            // 告警
            soundPoolMap.put(14, soundPool.load(context, R.raw.warning, priority));

            LogUtil.d(SoundManager.class, "初始化音频资源");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play(int sound) {
        if (soundPool != null) {
            // A key that was never loaded reads as 0 from the SparseIntArray, which is not a valid
            // sample ID, so nothing plays.
            soundPool.play(soundPoolMap.get(sound), leftVolume, rightVolume, playPriority, loop, rate);
        }
    }

    public void play(int sound, float volume) {
        if (soundPool != null) {
            soundPool.play(soundPoolMap.get(sound), volume, volume, playPriority, loop, rate);
        }
    }

    /**
     * Loop -1 repeats without end; the returned stream ID is kept in warningId so stopWarning can
     * stop it.
     */
    public void playWarning() {
        if (soundPool != null) {
            // 循环播放告警音
            warningId = soundPool.play(soundPoolMap.get(14), leftVolume, rightVolume, playPriority, -1, rate);
        }
    }

    public void stopWarning() {
        if (soundPool != null) {
            soundPool.stop(warningId);
        }
    }

    public void release() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
                LogUtil.d(SoundManager.class, "释放音频资源");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
