/*
 * Tests F10SensorUtil's request and reply exchange over dev/ttyHSL3. Bytes the utility sends are
 * appended to ttyHSL3.out, and it reads replies from ttyHSL3. With no reply, getSensorData returns
 * null. A responder thread then waits for a new request and appends a CRC-framed reply, which is
 * decoded to 30.0 °C and 60.0 %.
 */
package com.common.pos.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.bket.api.util.CRC16Util;
import com.dormenix.edus.device.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class F10SensorUtilTest {

    @Test
    public void modbusSensorAnswersTemperatureAndHumidity() throws Exception {
        DeviceState.clear();
        // The port file must exist before initSerial opens it.
        DeviceState.file("dev/ttyHSL3").createNewFile();
        // This file grows by each request the utility writes to the port.
        File asked = DeviceState.file("dev/ttyHSL3.out");
        F10SensorUtil sensor = F10SensorUtil.getInstance();
        sensor.initSerial();
        try {
            // no sensor answering: no data
            assertNull(sensor.getSensorData());

            // the sensor answers the read request: 30.0 °C, 60.0 %
            long seen = asked.length();
            // The responder waits up to 10 s for the request file to grow past seen, so the reply
            // is written only after getSensorData has sent its request.
            Thread responder = new Thread(() -> {
                long end = System.currentTimeMillis() + 10000;
                while (asked.length() == seen && System.currentTimeMillis() < end) {
                    Thread.yield();
                }
                // The reply is address 01, function 03, 4 data bytes, then 0x012C = 300 and 0x0258
                // = 600, read as tenths to give 30.0 and 60.0. serialdata appends the CRC.
                DeviceState.append("dev/ttyHSL3", CRC16Util.serialdata(Utils.toBytes("010304012C0258")), true);
            });
            responder.start();
            assertArrayEquals(new float[]{30.0f, 60.0f}, sensor.getSensorData(), 0.01f);
            // join ensures the responder has finished before rs485 is read.
            responder.join();
            assertEquals("0", DeviceState.read("rs485"));
        } finally {
            // Runs in finally so the serial port is released even when an assertion fails.
            sensor.destroySerial();
        }
    }
}
