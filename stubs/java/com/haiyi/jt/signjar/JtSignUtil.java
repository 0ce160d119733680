// Stand-in for the LanZheng signing library: the device's signed serial code is the file "lz_sn" of the stand-in device folder; without it the call fails.
package com.haiyi.jt.signjar;

import android.content.Context;

import stubs.DeviceFolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class JtSignUtil {

    public static String getSnCode(Context context, String key) throws IOException {
        return new String(Files.readAllBytes(DeviceFolder.file("lz_sn").toPath()), StandardCharsets.UTF_8).trim();
    }
}
