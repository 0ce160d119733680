/*
 * Sends log messages to Android Logcat through one shared MyLog instance, picking the tag from a
 * numeric type code.
 */
package vm.mxf.com.log;

import android.util.Log;

public class MyLog {

    private final static int SAVE_DAYS = 7;
    private final static String[] mLogType = {"Info", "Error", "Debug", "Warning"};
    private final static String LOG_PATH = "XSTest/logs";

    public class LogType{
        public final static int INFO = 0;
        public final static int ERR = 1;
        public final static int DEBUG = 2;
    }

    /**
     * Holder is loaded only when getInstance first reads it, so the instance is created lazily,
     * and JVM class initialization makes that creation happen once.
     */
    private static class Holder{
        private static final MyLog instance = new MyLog();
    }

    public static synchronized MyLog getInstance(){
        return Holder.instance;
    }

    private MyLog(){

    }

    /**
     * Type codes other than 0, 1 and 2 fall to default and write nothing.
     */
    public void write(int type, String data){
        switch (type){
            case LogType.INFO:
                Log.i("Info",data);
                break;
            case LogType.ERR:
                Log.i("Error",data);
                break;
            case LogType.DEBUG:
                Log.i("Debug",data);
                break;
            default:
                break;
        }
    }
}
