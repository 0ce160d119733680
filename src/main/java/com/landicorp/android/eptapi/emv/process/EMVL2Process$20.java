/*
 * Request object for an EMVL2Process call that sends one boolean as the int 1 or 0 and reads a
 * boolean back. The reply is true only when the parcel still has data and its next int is 1; an
 * empty reply gives false, and with a null buffer nothing is read.
 */
package com.landicorp.android.eptapi.emv.process;

import android.os.Parcel;

import com.landicorp.android.eptapi.utils.BooleanBuffer;

class EMVL2Process$20 extends EMVL2Process.a_2 {
    final EMVL2Process outer;
    final boolean value;
    final BooleanBuffer buffer;

    EMVL2Process$20(EMVL2Process process, String name, boolean value, BooleanBuffer buffer) {
        process.super(name);
        this.outer = process;
        this.value = value;
        this.buffer = buffer;
    }

    @Override
    public void handleResponseData(Parcel parcel) {
        if (this.buffer != null)
            this.buffer.setData(((parcel.dataAvail() == 0) || (parcel.readInt() != 1)) ? false : true);
    }

    @Override
    public void makeRequestData(Parcel parcel) {
        parcel.writeInt(this.value ? 1 : 0);
    }
}
