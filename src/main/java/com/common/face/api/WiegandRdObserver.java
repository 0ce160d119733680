/*
 * Turns java.util.Observer updates into WiegandRdlistener calls. The argument's text is logged,
 * and the part before the first semicolon goes to onRecv as the uid.
 */
package com.common.face.api;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class WiegandRdObserver implements Observer {

    private static final String TAG = "WiegandRdObserver";

    private WiegandRdlistener mWiegandRdlistener = null;

    public WiegandRdObserver(WiegandRdlistener listener){
        mWiegandRdlistener = listener;
    }

    /**
     * No type field is parsed, unlike in NfcRdObserver, so a value with no semicolon still works:
     * "1234" gives the uid "1234".
     */
    public void update(Observable obs, Object obj) {
        // uid;type;
        String value = obj.toString();

        Log.e(TAG, "update: " + value);

        // 按分号进行分割
        String[] valueArr = value.split(";");

        // uid
        String uid = valueArr[0];

        // 回调监听
        mWiegandRdlistener.onRecv(uid);
    }
}
