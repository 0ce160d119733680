/*
 * Installs CrashUtil as the default uncaught-exception handler, swaps in an IAppManager that
 * records calls, then feeds the handler the same exception twice in a row. The first crash must
 * restart and the second exit. Each crash must leave a crash*.txt file under
 * DeviceMonitorCrash/<package> in external storage.
 */
package com.dormenix.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.dormenix.parameter.util.CrashUtil;
import com.dormenix.parameter.util.IAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** CrashUtil records a crash and restarts; the same crash again within 10 s exits. */
@RunWith(RobolectricTestRunner.class)
public class CrashUtilTest {

    /**
     * Taken when the test instance is built, before init installs CrashUtil, so tearDown can put
     * it back.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashIsSavedThenRestartThenExitOnRepeat() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        CrashUtil crashUtil = CrashUtil.getInstance();
        crashUtil.init(app);
        crashUtil.setAppManager(new IAppManager() {
            @Override
            public void restartApp() {
                calls.add("restart");
            }

            @Override
            public void exitApp() {
                calls.add("exit");
            }
        });

        // Called directly on this thread, so no thread dies and both calls return.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("door"));
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("door"));

        assertEquals(List.of("restart", "exit"), calls);
        File dir = new File(Environment.getExternalStorageDirectory(), "DeviceMonitorCrash/" + app.getPackageName());
        File[] saved = dir.listFiles((d, name) -> name.startsWith("crash") && name.endsWith(".txt"));
        // One file per crash, two in all.
        assertEquals(2, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
