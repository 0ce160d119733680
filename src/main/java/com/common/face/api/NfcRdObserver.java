/*
 * Turns java.util.Observer notifications into NfcRdlistener calls. The argument's text,
 * "uid;type", is split on semicolons, and onSwipe gets the string uid and an int type.
 */
package com.common.face.api;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

public class NfcRdObserver implements Observer {

    private static final String TAG = "NfcRdObserver";

    private NfcRdlistener mNfcRdlistener = null;

    public NfcRdObserver(NfcRdlistener listener) {
        mNfcRdlistener = listener;
    }

    /**
     * A value without a second field throws ArrayIndexOutOfBoundsException, and a non-numeric type
     * throws NumberFormatException; in both cases the listener is not called.
     */
    public void update(Observable obs, Object obj) {

        // uid;type;
        String value = obj.toString();

        Log.e(TAG, "update: " + value);

        // 按分号进行分割
        String[] valueArr = value.split(";");

        // uid
        String uid = valueArr[0];

        // nfc type
        int nTypeId = Integer.parseInt(valueArr[1]);

        // 回调监听
        mNfcRdlistener.onSwipe(uid, nTypeId);
    }
}
