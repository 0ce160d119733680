package com.common.face.api;

/** Receives the card number read on the Wiegand input. */
public interface WiegandRdlistener {
    void onRecv(String uid);
}
