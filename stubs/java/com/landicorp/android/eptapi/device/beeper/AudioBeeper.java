// Stand-in for the Landi EPT SDK beeper: the sounding frequency (0 when silent) is the file "beeper" of the stand-in device folder.
package com.landicorp.android.eptapi.device.beeper;

import com.telpo.tps550.api.idcard.IdCard;

public class AudioBeeper {

    private int freq;

    public void start(int freq) {
        this.freq = freq;
    }

    public void play() {
        IdCard.write("beeper", String.valueOf(freq));
    }

    public void stop() {
        IdCard.write("beeper", "0");
    }
}
