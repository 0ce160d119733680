// Stand-in for the TPS970 firmware "extinput" system service: the state of input NAME is the file "ext_NAME" of the stand-in device folder (0 when not set).
package android.os;

import stubs.DeviceFolder;

public class ExtInputManager {

    public int getState(String name) {
        String state = DeviceFolder.read("ext_" + name);
        return state == null || state.isEmpty() ? 0 : Integer.parseInt(state);
    }
}
