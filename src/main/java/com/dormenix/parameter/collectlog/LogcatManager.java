/*
 * Captures the device's combined logcat output into a dated file in a given folder, one capture at
 * a time. writeAllLogcat stops any running capture before it starts a new one on an executor
 * thread, and stopWrite ends the current capture. LogCatchRunnable runs "logcat -b all -v time"
 * and appends its output to the file in 1024-byte chunks. Its stop clears a volatile flag and
 * destroys the process.
 */
package com.dormenix.parameter.collectlog;

import com.dormenix.parameter.util.ExecutorUtil;
import com.dormenix.parameter.util.FileUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatManager {

    private static final String TAG = "logCollector";

    // 搜集log的线程任务
    private LogCatchRunnable mTask;

    private LogcatManager() {


    }

    public static LogcatManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class Holder {
        private static LogcatManager INSTANCE = new LogcatManager();
    }

    private static class LogCatchRunnable implements Runnable {

        private volatile boolean isRunning = true;
        private volatile Process process;
        private File logcatFile;

        private LogCatchRunnable(File logcatFile) {
            this.logcatFile = logcatFile;
        }

        @Override
        public void run() {

            try {
                LogUtil.i(TAG, "开始搜集日志:" + logcatFile.getAbsolutePath());
                Runtime.getRuntime().exec("su").destroy();
                process = Runtime.getRuntime().exec("logcat -b all -v time");
                // If stop ran before the process was stored, the process can be missed by it, so
                // this return leaves it to the finally block to destroy.
                if (!isRunning) return;
                InputStream is = process.getInputStream();
                int size = 1024;
                byte[] buffer = new byte[size];
                int len; // 每次搜集到的字节长度
                // "rwd" mode makes each write reach storage synchronously. Seeking to the file
                // length before each write appends, so a second capture on the same day extends
                // that day's file instead of overwriting it.
                RandomAccessFile driver = new RandomAccessFile(logcatFile, "rwd");
                while (-1 != (len = is.read(buffer))) {
                    // The flag is checked after each read returns; stop also ends the logcat
                    // process, so a blocked read returns.
                    if(!isRunning) break;
                    // 在原文件后面写入
                    driver.seek(logcatFile.length());
                    driver.write(buffer, 0, len);
                }
                driver.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, e.toString());
            } finally {
                // Copies the volatile field once, so the null check and destroy act on the same
                // Process.
                Process p = process;
                if (p != null) p.destroy();
            }
        }

        public void stop() {
            LogUtil.i(TAG, "搜集日志完成");
            this.isRunning = false;
            Process p = process;
            if (p != null) p.destroy();
        }

    }

    /**
     * The file name changes only by day, so every capture on one day writes to the same
     * logcat_all_<yyyy-MM-dd>.log.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String writeAllLogcat(String logPath) {
        // 日志名字
        String fileName = "logcat_all" + "_" + simpleDateFormat.format(new Date()) + ".log";
        String filePath =  logPath + fileName;
        File file = new File(filePath);
        FileUtils.checkFileExist(file.getAbsolutePath());
        if (mTask != null) {
            // 结束线程
            mTask.stop();
        }

        mTask = new LogCatchRunnable(file);
        // The path is returned as soon as the task is submitted, before any output is written.
        ExecutorUtil.execute(mTask);

        return file.getAbsolutePath();
    }

    public void stopWrite() {
        if (mTask != null) {
            mTask.stop();
        }
    }

}
