package com.landicorp.android.eptapi.device.beeper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类的作用是播放指定频率的蜂鸣声，蜂鸣声会按指定频率一直重复，直到在指定时间长度之后才会停止
 * <br/>
 *
 */
public class BeepApi {
    private Timer timer;
    private TimerTask task;

    AudioBeeper audio = new AudioBeeper();
    private Thread thread;
    volatile boolean isPlaySound;

    /**
     * 构造一个 BeepApi 对象，用于控制蜂鸣声
     * <br/>
     * 例如：BeepApi api = new BeepApi();
     */
    public BeepApi() {

    }

    /**
     * 销毁资源
     * <br/>
     */
    public void distory() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPlaySound = false;
        audio.stop();
    }

    /**
     * 按指定的频率 freq、指定的时间长度 duration_ms，以重复的方式发出蜂鸣声
     * <br/>
     * @param freq 蜂鸣声的频率。
     * <br/>
     * @param duration_ms 总动作的长度，单位：毫秒。传进 0 则停止蜂鸣声。
     * <br/>
    * 例如：api.beep(1000, 5000)
     */
    public void beep(int freq, long duration_ms) {
        // A duration of 0 clears the flag, which ends the play loop, stops the sound and returns.
        // The timer and any pending task are left as they are, so a task scheduled earlier still
        // runs when its time comes.
        if (duration_ms == 0) {
            isPlaySound = false;
            audio.stop();
            return;
        }

        if (thread != null) {
            isPlaySound = false;
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        audio.start(freq);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPlaySound) {
                    audio.play();
                }
            }
        });

        // Cancel the previous timer and task before scheduling new ones. Otherwise an older task
        // could clear isPlaySound and stop this beep early.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                isPlaySound = false;
                audio.stop();
            }
        };
        // The flag must be set before start(). The loop checks it first and would end at once if
        // it were still false.
        isPlaySound = true;
        thread.start();
        // After duration_ms the task clears the flag, which ends the play loop, and then stops the
        // audio.
        timer.schedule(task, duration_ms);
    }

    /**
     * 发出指定时间长度 duration_ms，以重复的方式发出蜂鸣声
     * <br/>
     * @param duration_ms 总动作的长度，单位：毫秒。
     * <br/>
    * 例如：api.beep(5000)
     */
    public void beep(long duration_ms) {
        // With no frequency given, 720 is used.
        beep(720, duration_ms);
    }
}
