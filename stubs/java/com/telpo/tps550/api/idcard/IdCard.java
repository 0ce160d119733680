// Stand-in for the Telpo SDK ID-card reader: the reader is present when the device folder holds "idcard_reader"; the card on it is the file "idcard" (number, then name, one a line).
package com.telpo.tps550.api.idcard;

import android.content.Context;

import stubs.DeviceFolder;

public class IdCard {

    public IdCard(Context context) {
    }

    public boolean isSerialReader() {
        return DeviceFolder.file("idcard_reader").exists();
    }

    public void closeStream() {
    }

    public static void close() {
    }

    /** The card on the reader, or null when there is none (the timeout is not waited). */
    public IdentityMsg checkIdCardOverseas(int timeout) {
        String card = DeviceFolder.read("idcard");
        if (card == null || card.isEmpty()) {
            return null;
        }
        String[] lines = card.split("\n");
        return new IdentityMsg(lines[0].trim(), lines.length > 1 ? lines[1].trim() : "");
    }
}
