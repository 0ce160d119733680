/*
 * Runs a polling loop that, each time another thread sets displaySuccess, reads the stored
 * temperature, shows it in a toast and, when it is above Constants.ERROR_TEMPERATURE, alternates
 * handler messages 1 and 0 before ending on 0. The fields running, displaySuccess and overheat are
 * shared between the caller and this thread. context must be set and init() called before start()
 * so that toast exists. Messages go out only while a handler is set, and close() stops the loop
 * and detaches the handler.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.utils.SpUtils;

public class TempThread extends Thread {
    public Context context;
    public ToastWithTwoText toast;
    public String voiceText = "";
    public String babyName;
    public String speachText = "亲属";
    public boolean displaySuccess = false;
    /**
     * Written by close() from another thread and read by the loop each pass; volatile makes the
     * stop visible.
     */
    public volatile boolean running = false;
    public View child = null;
    private int childCount = 0;
    public Handler handler = null;

    /**
     * Set by getTemperature and read right after it by the flashing loop in run().
     */
    private boolean overheat = false;//true 提示体温异常
    public void init() {
        // Without this call toast stays null, and getTemperature's NPE is caught and printed, so
        // nothing is shown.
        toast = com.dormenix.doorscontroller.ui.activity.ToastWithTwoText.createToastConfig(context);
    }

    @Override
    public void run() {
        super.run();
        running = true;
        while (running) {
            try {
                if (displaySuccess) {
                    getTemperature();
                    // Cleared after one reading, so each set of the flag produces exactly one
                    // display.
                    displaySuccess = false;

                    childCount = 0;
                    // childCount runs 1..10: odd sends 1 and even sends 0, giving five of each at
                    // 300 ms apart, about 3 s in all.
                    while (overheat && childCount < 10) {//循环闪烁10次
                        childCount++;
                        Thread.sleep(300);
                        if(childCount % 2 == 0) {
                            sendWhat(0);
                        } else {
                            sendWhat(1);
                        }
                    }
                    childCount = 0;
                    // Always ends on 0, including after a normal reading where the flashing loop
                    // did not run.
                    sendWhat(0);
                }
                // Polling interval; any exception, including an interrupt, is swallowed, so only
                // running=false ends the loop.
                Thread.sleep(300);
            } catch (Exception e) {
            }
        }
    }

    public void getTemperature(){
        try {
            float temperature = (float) SpUtils.getKey("temperature"); //温度
            // A reading of zero or below is treated as no measurement, and nothing is shown.
            if (temperature > 0) {
                Log.d("检测到体温，显示界面", temperature + " °C");
                if (temperature <= Constants.ERROR_TEMPERATURE) {
                    voiceText = String.format("欢迎%s", speachText);
                    toast.ToastShow(voiceText, temperature);

                    if(child != null) {
                        sendWhat(0);
                    }
                    overheat = false;
                } else {
                    childCount = 0;
                    voiceText = String.format("监测到%s%.2f体温异常", speachText, temperature);
                    toast.ToastShow("监测到" + speachText, temperature);

                    overheat = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVoice(Context context, Integer path) {
        try {
            MediaPlayer player = MediaPlayer.create(context, path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the lock with close(), so handler cannot become null between the check and the send.
     */
    private synchronized void sendWhat(int what) {
        if (running && handler != null) {
            Message msg = new Message();
            msg.what = what;
            handler.sendMessage(msg);
        }
    }

    /**
     * Precondition: handler must be non-null here.
     */
    public synchronized void close() {
        running = false;
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler = null;
    }
}
