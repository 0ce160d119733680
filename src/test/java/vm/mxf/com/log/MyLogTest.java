/*
 * Clears Robolectric's captured log, writes once with the ERR type and once with the raw value 3,
 * and expects exactly one entry tagged Error.
 */
package vm.mxf.com.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** MyLog writes each known type under its tag and drops the others. */
@RunWith(RobolectricTestRunner.class)
public class MyLogTest {

    @Test
    public void writesKnownTypesAndDropsOthers() {
        // Clearing first keeps entries from earlier tests out of the count.
        ShadowLog.clear();
        MyLog.getInstance().write(MyLog.LogType.ERR, "card reader lost");
        MyLog.getInstance().write(3, "dropped");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(1, logs.size());
        assertEquals("Error", logs.get(0).tag);
        assertEquals("card reader lost", logs.get(0).msg);
    }
}
