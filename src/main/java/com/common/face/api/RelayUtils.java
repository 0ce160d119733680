/*
 * Relay wrapper over FaceUtil.RelaysSet, which takes a relay index and RELAY_OPEN or RELAY_CLOSE.
 */
package com.common.face.api;

import android.util.Log;

/**
 * 继电器操作类
 */
public class RelayUtils {

    //关闭继电器
    public static final int RELAY_CLOSE = 0;

    //开启继电器
    public static final int RELAY_OPEN = 1;

    public int getNum() {
        int relaycount = 0;
        int Relay_State;
        for (int i = 0; i < 10; i++) {
            // Indices 1 to 10 are each sent a close, and every return of zero or more counts as a
            // relay. If 1–4 succeed and 5–10 return negative, the result is 4.
            if ((Relay_State = FaceUtil.RelaysSet(i + 1, RELAY_CLOSE)) >= 0) {
                relaycount++;
            }
            Log.e("继电器", "Relay_State: " + Relay_State);
        }
        return relaycount;
    }

    public int setRelayOpen(int index) {
        return FaceUtil.RelaysSet(index, RELAY_OPEN);
    }

    public int setRelayClose(int index) {
        return FaceUtil.RelaysSet(index, RELAY_CLOSE);
    }

}
