// Stand-in for the Landi EPT SDK beeper: the sounding frequency (0 when silent) is the file "beeper" of the stand-in device folder.
package com.landicorp.android.eptapi.device.beeper;

import stubs.DeviceFolder;

public class AudioBeeper {

    private int freq;

    public void start(int freq) {
        this.freq = freq;
    }

    public void play() {
        DeviceFolder.write("beeper", String.valueOf(freq));
    }

    public void stop() {
        DeviceFolder.write("beeper", "0");
    }
}
