package com.common.face.api;

/** Receives a swiped card: its UID and card type. */
public interface NfcRdlistener {
    void onSwipe(String uid, int type);
}
