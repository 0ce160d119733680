/*
 * Static logging front end: each message goes either to Log4a (a logcat appender plus a buffered
 * file appender) or, when the direct-write switch is on, to android.util.Log plus an append to a
 * per-day file. setLogBuilder must run first. It fills the shared static settings, picks the
 * upload endpoint, starts the LogMonitorTask and, unless direct writing is on, builds the Log4a
 * logger. Warning and error calls can also post a formatted line to the log server through
 * OkHttpTools. FileWrapInterceptor keeps the current file name and the monitor task's path in step
 * with FileUtils.getLogFileName.
 */
package com.dormenix.parameter.util;

import android.content.Context;
import android.util.Log;

import com.dormenix.parameter.task.CpuMonitorTask;
import com.dormenix.parameter.task.LogMonitorTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.pqpo.librarylog4a.Log4a;
import me.pqpo.librarylog4a.LogData;
import me.pqpo.librarylog4a.appender.AndroidAppender;
import me.pqpo.librarylog4a.appender.FileAppender;
import me.pqpo.librarylog4a.formatter.DateFileFormatter;
import me.pqpo.librarylog4a.interceptor.Interceptor;
import me.pqpo.librarylog4a.logger.AppenderLogger;

public class LogUtil {

    private static String sAppVersion;
    /**
     * Upload endpoint; empty until setLogBuilder picks one, and logUpload posts to whatever it
     * holds.
     */
    private static String sLogUrl = "";
    private static String sUpLoadGroupTag = "[EXAMPLE_PFK]";
    /**
     * Log directory from FileUtils.getLogDir; both write paths use it, and logUpload puts it into
     * every uploaded line.
     */
    private static String sPackageDir = "";
    private static boolean sUploadErrorLog = true;
    private static boolean sDebug;
    /**
     * Name of the current log file; FileWrapInterceptor replaces it whenever
     * FileUtils.getLogFileName returns a different name.
     */
    private static String sLogFileName;

    /**
     * Set only by startCollectCpuTask, so it can still be null when release runs, hence the null
     * check there.
     */
    private static CpuMonitorTask sCpuMonitorTask;

    /**
     * Set by setLogBuilder and used by release and FileWrapInterceptor without a null check, so
     * setLogBuilder must come before either.
     */
    private static LogMonitorTask sLogMonitorTask;

    // 打开这个开关后，日志直接写入文件，不走Log4a框架
    private static boolean sJavaWriteFile = false;

    /**
     * Guards the swap of sLogFileName together with the monitor task's path change.
     */
    private static final Object sLock = new Object();

    private LogUtil() {

    }

    /**
     * The settings are copied before initLogTask and initLogEnv because initLogEnv reads
     * sPackageDir and sLogFileName to build the file path.
     */
    public static void setLogBuilder(LogBuilder logBuilder) {
        sDebug = logBuilder.isDebug();
        sUpLoadGroupTag = logBuilder.getTag();
        sUploadErrorLog = logBuilder.isUploadErrorLog();
        sAppVersion = logBuilder.getAppVersion();
        sPackageDir = FileUtils.getLogDir(logBuilder.getPackageName());
        sJavaWriteFile = logBuilder.isJavaWriteFile();
        sLogFileName = FileUtils.getLogFileName();

        if (logBuilder.isOnLine()) {
            // The log server's address; the system property "edus.log.url" points it elsewhere.
            sLogUrl = System.getProperty("edus.log.url", "http://padlog.example:8001/");
        } else {
            sLogUrl = "https://192.168.109.199:8001/";
        }

        // The monitor task starts in both write modes, which lets release stop it unconditionally.
        initLogTask();
        // Log4a is only built when direct writing is off; every logging method tests the same
        // flag, so Log4a is never called without a logger.
        if (!sJavaWriteFile) {
            initLogEnv(logBuilder);
        }
    }

    private static void initLogTask() {
        sLogMonitorTask = LogMonitorTask.getInstance();
        sLogMonitorTask.startMonitorLog();
    }

    private static void initLogEnv(LogBuilder logBuilder) {
        // VERBOSE is the lowest level, so both appenders accept every level.
        int loglevel = Log.VERBOSE;
        // Accepts every record, so no message is dropped at this stage.
        Interceptor wrapInterceptor = new Interceptor() {
            @Override
            public boolean intercept(LogData logData) {
                return true;
            }
        };
        // Buffer size has a floor of 1024: a configured 512 becomes 1024, while 4096 is kept as
        // is.
        long bufferSize = logBuilder.getBufferSize() >= 1024L ? logBuilder.getBufferSize() : 1024L;
        String bufferPath = FileUtils.getLogCacheDir();
        // The cache directory must exist before the buffer file path inside it is handed to the
        // appender.
        FileUtils.checkFileDirectoryExist(bufferPath);
        File bufferFile = new File(bufferPath, ".logCache");
        File logFile = new File(sPackageDir, sLogFileName);

        AndroidAppender androidAppender = new AndroidAppender.Builder()
                .setLevel(loglevel)
                .addInterceptor(wrapInterceptor)
                .create();
        // The file appender additionally runs FileWrapInterceptor on each record, so the file-name
        // check happens once per logged message.
        FileAppender fileAppender = new FileAppender.Builder(logBuilder.getContext())
                .setLogFilePath(logFile.getAbsolutePath())
                .setLevel(loglevel)
                .addInterceptor(wrapInterceptor)
                .addInterceptor(new FileWrapInterceptor())
                .setBufferFilePath(bufferFile.getAbsolutePath())
                .setFormatter(new DateFileFormatter())
                .setCompress(false)
                .setBufferSize((int) bufferSize)
                .create();

        // One logger with both appenders: each Log4a call reaches logcat and the file.
        AppenderLogger logger = new AppenderLogger.Builder()
                .addAppender(androidAppender)
                .addAppender(fileAppender).create();
        Log4a.setLogger(logger);
    }

    /**
     * Optional and independent of setLogBuilder; release stops this task only if it was started
     * here.
     */
    public static void startCollectCpuTask(Context context) {
        sCpuMonitorTask = CpuMonitorTask.getInstance();
        sCpuMonitorTask.startCollect(context);
    }

    /**
     * Runs for every record bound for the file appender and returns true, so it never filters a
     * record out.
     */
    public static class FileWrapInterceptor implements Interceptor {

        @Override
        public boolean intercept(LogData logData) {
            String todayFileName = FileUtils.getLogFileName();
            // The unlocked comparison is the cheap common path; the lock is taken only when the
            // name differs, and the name is read again inside it.
            if (!sLogFileName.equals(todayFileName)) {
                synchronized (sLock) {
                    sLogFileName = FileUtils.getLogFileName();
                    LogUtil.sLogMonitorTask.changeLogPath(sPackageDir + sLogFileName);
                }
            }
            return true;
        }
    }

    /**
     * 只在debug模式下打印日志
     *
     * @param className 当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void d(String className, String logString) {
        // Debug output is dropped entirely unless sDebug is set; in direct-write mode it goes to
        // logcat only and is never written to the file.
        if (sDebug) {
            if (sJavaWriteFile) {
                Log.d(className, logString);
            } else {
                Log4a.d(className, logString);
            }
        }
    }

    /**
     * 打印并存储日志
     *
     * @param className 当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void i(String className, String logString) {
        // Direct-write mode sends the message to logcat and appends it to the day's file.
        if (sJavaWriteFile) {
            Log.i(className, logString);
            writeToFile(className, logString);
        } else {
            Log4a.i(className, logString);
        }
    }


    /**
     * 记录LOG信息
     *
     * @param className 当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void v(String className, String logString) {
        if (sJavaWriteFile) {
            Log.v(className, logString);
            writeToFile(className, logString);
        } else {
            Log4a.v(className, logString);
        }
    }

    /**
     * logcat中级别为WARN，并存储
     *
     * @param className 当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void w(String className, String logString) {
        if (sJavaWriteFile) {
            Log.w(className, logString);
            writeToFile(className, logString);
        } else {
            Log4a.w(className, logString);
        }
        // Upload depends only on sUploadErrorLog, not on which write path was taken.
        if (sUploadErrorLog) {
            logUpload("Warn", className, logString);
        }
    }

    /**
     * logcat中级别为Error，并存储
     *
     * @param className 当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void e(String className, String logString) {
        if (sJavaWriteFile) {
            Log.e(className, logString);
            writeToFile(className, logString);
        } else {
            Log4a.e(className, logString);
        }
        if (sUploadErrorLog) {
            logUpload("Error", className, logString);
        }
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     */
    @Deprecated
    public static void i(Class clazz, String logString, boolean isWrite) {
        // The isWrite flag is ignored; this simply forwards.
        i(clazz, logString);
    }

    public static void i(Class clazz, String logString) {
        i(clazz.getSimpleName(), logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     */
    @Deprecated
    public static void d(Class clazz, String logString, boolean isWrite) {
        d(clazz, logString);
    }

    public static void d(Class clazz, String logString) {
        d(clazz.getSimpleName(), logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     */
    @Deprecated
    public static void w(Class clazz, String logString, boolean isWrite) {
        w(clazz, logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void w(Class clazz, String logString) {
        w(clazz.getSimpleName(), logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     */
    @Deprecated
    public static void e(Class clazz, String logString, boolean isWrite) {
        e(clazz, logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     */
    public static void e(Class clazz, String logString) {
        e(clazz.getSimpleName(), logString);
    }

    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     * @param isUpload  是否上传文件 T：上传
     */
    @Deprecated
    public static void w(Class clazz, String logString, boolean isWrite, boolean isUpload) {
        // Unlike w(String, String), upload here is decided by the caller's isUpload flag and
        // ignores sUploadErrorLog.
        if (sJavaWriteFile) {
            Log.w(clazz.getSimpleName(), logString);
            writeToFile(clazz.getSimpleName(), logString);
        } else {
            Log4a.w(clazz.getSimpleName(), logString);
        }
        if (isUpload) {
            logUpload("Warn", clazz.getSimpleName(), logString);
        }
    }


    /**
     * @param clazz     当前打印的日志TAG
     * @param logString 打印的内容
     * @param isWrite   未使用
     * @param isUpload  是否上传文件 T：上传
     */
    @Deprecated
    public static void e(Class clazz, String logString, boolean isWrite, boolean isUpload) {
        if (sJavaWriteFile) {
            Log.e(clazz.getSimpleName(), logString);
            writeToFile(clazz.getSimpleName(), logString);
        } else {
            Log4a.e(clazz.getSimpleName(), logString);
        }
        if (isUpload) {
            logUpload("Error", clazz.getSimpleName(), logString);
        }
    }

    /**
     * Dereferences sLogMonitorTask, so setLogBuilder must have run first.
     */
    public static void release() {
        if (!sJavaWriteFile) {
            Log4a.release();
        }
        sLogMonitorTask.stop();
        if (sCpuMonitorTask != null) {
            sCpuMonitorTask.stop();
        }
    }

    /**
     * 刷新IO，剩下IO流的最后一批数据，用法，打印一条日志，然后调这个方法立即生效
     */
    public static void flush() {
        // Has no effect in direct-write mode, where writeToFile closes its writer after every
        // line.
        if (!sJavaWriteFile) {
            Log4a.flush();
        }
    }

    public static String getLogPath() {
        return sPackageDir;
    }

    /**
     * Removes the whole log directory, not just the current file.
     */
    public static void deleteLogFile() {
        File dir = new File(sPackageDir);
        FileUtils.deleteDirectory(dir);
    }

    /**
     * 将日志上传到日志服务器
     */
    private static void logUpload(String level, final String className, final String logString) {
        // A new SimpleDateFormat per call, since that class is not thread-safe and logging may
        // come from any thread.
        DateFormat dateTimeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = dateTimeformat.format(new Date());
        try {
            // Layout: "<time> <level> <tag> [<dir>/<class>] + [SnCode/<serial>][App
            // Version/<version>]: <message>".
            String log4aString = strDate + " " + level + " " + sUpLoadGroupTag + " [" + sPackageDir + "/" + className
                    + "] + [SnCode/" + CrashUtil.snCode + "][App Version/" + sAppVersion + "]: " + logString;
            OkHttpTools.getInstance().postEnqueue(sLogUrl, log4aString);
        } catch (Exception e) {
            // Failures while building or enqueuing are printed and swallowed, so logging never
            // throws to the caller.
            e.printStackTrace();
        }
    }

    /**
     * Opens the file in append mode for each line and closes it in finally, which also flushes the
     * buffer; errors are printed, not thrown.
     */
    private static void writeToFile(String className, String logString) {
        Date date = new Date();
        // The same Date supplies the file name and the line's timestamp, so a line stamped just
        // before midnight lands in that day's file.
        String filePath = sPackageDir + "/logfile-" + DateUtil.format(date, "yyyy-MM-dd") + ".log";
        String logFormat = DateUtil.format(date, "yyyy-MM-dd_HH-mm-ss") + " " + className + " " + logString + "\n";
        // Creates the log directory on demand, so the first write works even if it was deleted.
        File file = new File(sPackageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        BufferedWriter bw = null;
        try {
            FileOutputStream fos = new FileOutputStream(filePath, true);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            bw.write(logFormat);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
