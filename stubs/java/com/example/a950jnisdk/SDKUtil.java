// Stand-in for the TPS950 board SDK: camera LED and Wiegand outputs written to the stand-in device folder.
package com.example.a950jnisdk;

import stubs.DeviceFolder;

public class SDKUtil {

    public int camera_led(int value) {
        DeviceFolder.write("camera_led", String.valueOf(value));
        return 0;
    }

    public int wg26_status(int card) {
        DeviceFolder.write("wg26", String.valueOf(card));
        return 0;
    }

    public int wg34_status(int card) {
        DeviceFolder.write("wg34", String.valueOf(card));
        return 0;
    }
}
