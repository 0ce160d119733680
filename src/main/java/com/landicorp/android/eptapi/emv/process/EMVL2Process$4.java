/*
 * Request object for an EMVL2Process call that writes the byte array, then the int array narrowed
 * to one byte per entry, or a null array when ints is null. The reply is ignored.
 */
package com.landicorp.android.eptapi.emv.process;

import android.os.Parcel;

class EMVL2Process$4 extends EMVL2Process.a_2 {
    final EMVL2Process outer;
    final byte[] bytes;
    final int[] ints;

    EMVL2Process$4(EMVL2Process process, String name, byte[] bytes, int[] ints) {
        process.super(name);
        this.outer = process;
        this.bytes = bytes;
        this.ints = ints;
    }

    @Override
    public void handleResponseData(Parcel parcel) {
    }

    @Override
    public void makeRequestData(Parcel parcel) {
        byte[] requestBytes = this.bytes;
        parcel.writeByteArray(requestBytes);
        if (ints != null) {
            byte[] intBytes = new byte[ints.length];
            for (int i = 0; i < intBytes.length; ++i)
                intBytes[i] = (byte)this.ints[i];
            parcel.writeByteArray(intBytes);
        } else {
            parcel.writeByteArray(null);
        }
    }
}
