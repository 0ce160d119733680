/*
 * Checks ReadEnvirTem2.getEnvironmentTem against files under the stubs.device.dir folder. The
 * model property is set to TPS980P, and the port dev/ttyUSB8 holds one "Temp" line that must parse
 * to 25.36.
 */
package com.common.thermalimage2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The ambient sensor's "Temp" line on the TPS980P's port gives the environment temperature. */
public class ReadEnvirTem2Test {

    @Test
    public void ambientFromTheSensorLine() throws Exception {
        // stubs.device.dir names the folder the device stubs read. If the property is missing, the
        // File constructor throws NullPointerException.
        File dir = new File(System.getProperty("stubs.device.dir"));
        new File(dir, "props").mkdirs();
        // The model is written first because the port read here is the TPS980P's.
        Files.write(new File(dir, "props/ro.internal.model").toPath(), "TPS980P".getBytes(StandardCharsets.UTF_8));
        File port = new File(dir, "dev/ttyUSB8");
        port.getParentFile().mkdirs();
        // The line ends in CR LF and is written as ASCII.
        Files.write(port.toPath(), "Temp = 25.36 C\r\n".getBytes(StandardCharsets.US_ASCII));
        try {
            assertEquals(25.36f, ReadEnvirTem2.getEnvironmentTem(), 0.0001f);
        } finally {
            // The port file is deleted in finally so later tests do not read this line; the props
            // file is left in place.
            port.delete();
        }
    }
}
