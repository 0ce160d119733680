/*
 * Catches any exception that no thread handles, records it, and then restarts or closes the app.
 * init must run first: it saves the earlier default handler, installs this one, sets the crash
 * folder and reads the version name. On a crash, uncaughtException calls handleException, which
 * compares the error name and time with the last crash kept in shared preferences to choose
 * restart or exit, shows a toast, logs the stack trace and writes it to a timestamped file. The
 * handler then waits a second, asks the app manager to restart or exit, and kills the process.
 */
package com.dormenix.parameter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class CrashUtil implements Thread.UncaughtExceptionHandler {

    private static CrashUtil crashUtil = null;
    private Context context;
    private String fileName = "crash";
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static String PACKAGE_DIR = "/DeviceMonitorCrash/";
    private String appVersion = "";
    public static final String snCode = Build.SERIAL;
    private IAppManager appManager;
    /**
     * Decided again by handleException on each crash, then read by the toast thread and by
     * uncaughtException.
     */
    private boolean needReStart = true;

    private CrashUtil() {

    }

    /**
     * Builds a new handler on every call and replaces the stored one, so the caller must keep the
     * returned instance and call init on it.
     */
    public static CrashUtil getInstance() {
        crashUtil = new CrashUtil();
        return crashUtil;
    }

    public void setAppManager(IAppManager appManager){
        this.appManager = appManager;
    }

    public void init(Context context) {
        this.context = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // With storage root "/storage/emulated/0" and package "com.example.app", the folder
        // becomes "/storage/emulated/0/DeviceMonitorCrash/com.example.app/".
        PACKAGE_DIR = Environment.getExternalStorageDirectory().getPath()+ "/DeviceMonitorCrash/" + context.getPackageName()+"/";
        File file = new File(PACKAGE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        // handleException returns false only for a null throwable, so the saved default handler
        // runs only then; every other crash takes the else branch and ends in killProcess.
        if (!handleException(ex) && mDefaultHandler != null) {
            Log.i("ContentValues", "系统默认异常处理里来处理");
            mDefaultHandler.uncaughtException(t, ex);
        } else {
            Log.i("ContentValues", "用户处理完了，进程退出");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("ContentValues", "error : ", e);
            }
            // When no app manager was set, the context is cast instead, so it must implement
            // IAppManager or the cast throws ClassCastException.
            if(appManager == null){
                if(context != null) {
                    appManager = (IAppManager) context;
                }
            }
            if(appManager != null) {
                if (needReStart) {
                    appManager.restartApp();
                } else {
                    appManager.exitApp();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        String curErrorName = getErrorName(ex);
        long curErrorTime = System.currentTimeMillis();
        // On the first crash the stored time defaults to 0, so difTime equals the whole epoch time
        // in milliseconds and restart is chosen.
        String pre_error_name = (String) SharedPreferencesUtils.get(context,"pre_error_name","");
        long pre_error_time = (long)SharedPreferencesUtils.get(context,"pre_error_time",0L);
        long difTime = (curErrorTime - pre_error_time);
        // Example: a NullPointerException stored at 50000 ms and another at 57000 ms give a
        // difTime of 7000, which is under 10000, so the app exits. The stored record is not
        // updated in that case, so the window keeps counting from the first crash.
        if(curErrorName.equals(pre_error_name) && difTime < 10000){
            needReStart = false;
        }else {
            needReStart = true;
            SharedPreferencesUtils.put(context,"pre_error_name",curErrorName);
            SharedPreferencesUtils.put(context,"pre_error_time",curErrorTime);
        }

        // Toast needs a thread with a Looper. loop never returns, so this thread lives until the
        // process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (context != null) {
                    if (needReStart) {
                        Toast.makeText(context, "很抱歉,程序出现异常,即将重启.",
                                Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(context, "很抱歉,程序短时间内出现重复异常,即将关闭.",
                                Toast.LENGTH_LONG).show();
                    }
                }
                Looper.loop();
            }
        }.start();

        String crashlog = Log.getStackTraceString(ex);
        String errorEmailHead = "";
        if(needReStart) {
            errorEmailHead = "很抱歉,程序出现异常,即将重启.[" + difTime + "]";
        }else {
            errorEmailHead = "很抱歉,程序短时间内出现重复异常,即将关闭.[" + difTime + "]";
        }

        LogUtil.e(CrashUtil.class,"\n"+errorEmailHead+"\n"+"uncaughtException: "+crashlog+"\n",false,true);

        long time = System.currentTimeMillis();
        String date = DateUtil.format(new Date(), "yyyy-MM-dd_HH-mm-ss");// 获取时间
        // Joining the date, which is to the second, with the millisecond timestamp keeps file
        // names distinct for crashes within the same second.
        String suffixName = date+"_"+time;//后缀名
        save2SD(ex, suffixName);
        return true;
    }

    /**
     * Writes the trace to PACKAGE_DIR + "crash" + suffix + ".txt". If the file cannot be opened,
     * the error is only printed and nothing is saved.
     */
    private void save2SD(Throwable throwable, String suffixName) {

        File file = null;
        String logPath = PACKAGE_DIR;
        File path = new File(logPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        file = new File(PACKAGE_DIR + fileName + suffixName + ".txt");
        PrintStream ps = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            ps = new PrintStream(fileOutputStream);
            throwable.printStackTrace(ps);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    /**
     * 获取错误的名称
     */
    private String getErrorName(Throwable ex) {
        String errorName = "";
        // Keeps the text before the first colon, with "java.lang." removed. For example,
        // "java.lang.NullPointerException: x" gives "NullPointerException", while
        // "java.io.IOException: x" keeps its package. An exception with no message yields its full
        // class name.
        String [] errorStrs = (ex.toString()).trim().replace("java.lang.","").split(":");
        if(errorStrs != null && errorStrs.length>0){
            errorName = errorStrs[0];
        }
        return errorName;
    }

}
