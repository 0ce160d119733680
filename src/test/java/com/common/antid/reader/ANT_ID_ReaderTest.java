/*
 * Tests that ANT_ID_Reader, reading the serial port dev/ttyS3 backed by a DeviceState file,
 * assembles a card frame that arrives in two pieces and passes the card number once to the
 * listener given to initSerial.
 */
package com.common.antid.reader;

import static org.junit.Assert.assertEquals;

import com.common.pos.api.util.Utils;
import com.dormenix.edus.device.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ANT_ID_ReaderTest {

    @Test
    public void cardFrameGivesTheCardNumber_evenWhenSplit() throws Exception {
        DeviceState.clear();
        // The port file must exist before initSerial opens it.
        DeviceState.file("dev/ttyS3").createNewFile();
        List<Long> cards = new CopyOnWriteArrayList<>();
        ANT_ID_Reader reader = ANT_ID_Reader.getInstance();
        reader.initSerial(cards::add);
        try {
            // The frame is split across two appends 100 ms apart, so the reader first sees only
            // part of it.
            DeviceState.append("dev/ttyS3", Utils.toBytes("00D1D1E0013EC2"), true);
            Thread.sleep(100);
            DeviceState.append("dev/ttyS3", Utils.toBytes("C345D2D2"), true);
            // The card arrives asynchronously, so the test polls for up to 10 s. cards is a
            // CopyOnWriteArrayList so that it can be written from another thread.
            long end = System.currentTimeMillis() + 10000;
            while (cards.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertEquals("[1052951365]", cards.toString());
        } finally {
            // Runs in finally so the serial port is closed even when an assertion fails.
            reader.destroySerial();
        }
    }
}
