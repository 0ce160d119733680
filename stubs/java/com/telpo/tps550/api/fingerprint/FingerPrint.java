// Stand-in for the Telpo SDK reader power switch: writes the power state to the stand-in device folder.
package com.telpo.tps550.api.fingerprint;

import stubs.DeviceFolder;

public class FingerPrint {

    public static void fingerPrintPower(int status) {
        DeviceFolder.write("reader_power", String.valueOf(status));
    }
}
