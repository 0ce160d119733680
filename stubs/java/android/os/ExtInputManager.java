// Stand-in for the TPS970 firmware "extinput" system service: the state of input NAME is the file "ext_NAME" of the stand-in device folder (0 when not set).
package android.os;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ExtInputManager {

    public int getState(String name) {
        File f = new File(System.getProperty("stubs.device.dir", "target/device"), "ext_" + name);
        try {
            return Integer.parseInt(new String(Files.readAllBytes(f.toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }
}
