// Stand-in for the Log4a logging library (not served by any registry): the calls the project makes, writing for real.
package me.pqpo.librarylog4a;

import android.util.Log;

import me.pqpo.librarylog4a.logger.Logger;

public class Log4a {

    private static Logger sLogger;

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static Logger getLogger() {
        return sLogger;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int level, String tag, String msg) {
        if (sLogger != null) {
            sLogger.println(level, tag, msg);
        }
    }

    public static void flush() {
        if (sLogger != null) {
            sLogger.flush();
        }
    }

    public static void release() {
        if (sLogger != null) {
            sLogger.release();
        }
    }
}
