// Helper of the stand-ins: the device state folder (system property stubs.device.dir, default target/device), one small text file a value.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class DeviceFolder {

    private DeviceFolder() {}

    public static File file(String name) {
        return new File(System.getProperty("stubs.device.dir", "target/device"), name);
    }

    /** The file's text, trimmed, or null when there is no such file. */
    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    public static void write(String name, String value) {
        try {
            File f = file(name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
