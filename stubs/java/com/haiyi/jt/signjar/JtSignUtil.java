// Stand-in for the LanZheng signing library: the device's signed serial code is the file "lz_sn" of the stand-in device folder; without it the call fails.
package com.haiyi.jt.signjar;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JtSignUtil {

    public static String getSnCode(Context context, String key) throws IOException {
        File f = new File(System.getProperty("stubs.device.dir", "target/device"), "lz_sn");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }
}
