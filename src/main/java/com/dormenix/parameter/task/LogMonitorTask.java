/*
 * Hourly housekeeping for the directory given by LogUtil.getLogPath. It first removes files whose
 * yyyy-MM-dd name is more than seven days old. Then, while the total size exceeds MAX_LOG_SIZE, it
 * removes directories and badly named files, plus the file with the earliest date. startMonitorLog
 * replaces any earlier executor and runs both steps at once and then every 60 minutes; stop
 * cancels them. changeLogPath separately points the first Log4a file appender at a new path.
 */
package com.dormenix.parameter.task;

import com.dormenix.parameter.util.DateUtil;
import com.dormenix.parameter.util.FileUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import me.pqpo.librarylog4a.Log4a;
import me.pqpo.librarylog4a.appender.Appender;
import me.pqpo.librarylog4a.appender.FileAppender;
import me.pqpo.librarylog4a.logger.AppenderLogger;
import me.pqpo.librarylog4a.logger.Logger;

public class LogMonitorTask {

    private static LogMonitorTask sInstance;
    private static final int SDCARD_LOG_FILE_SAVE_DAYS = 7;//sd卡中日志文件的最多保存天数
    private static final int MEMORY_LOG_FILE_MONITOR_INTERVAL = 60;//每个60分钟监测一次

    /**
     * Compared with the return value of FileUtils.checkLogSize, so its unit is whatever that
     * method reports.
     */
    public static final int MAX_LOG_SIZE = 500;//文件总大小

    private ScheduledExecutorService scheduled;
    public static String TAG = "LogMonitorTask";

    public static LogMonitorTask getInstance() {
        if (sInstance == null) {
            sInstance = new LogMonitorTask();
        }
        return sInstance;
    }

    private LogMonitorTask() {

    }

    //开始定时检查日志，每60分钟执行一次。
    public void startMonitorLog() {
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "thread-call-log_monitor_task");
            }
        };
        // Stops a previous executor so repeated calls keep only one cleanup schedule.
        stop();
        scheduled = new ScheduledThreadPoolExecutor(2, namedThreadFactory);
        scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "定期检查过期日志");
                // The expiry pass runs before the size check on the same thread, so expired files
                // are already gone when the size is measured.
                deleteSDcardExpiredLog();
                checkLogSize();
            }
        }, 0, MEMORY_LOG_FILE_MONITOR_INTERVAL, TimeUnit.MINUTES);
    }

    /**
     * 【删除sd卡中过期的日志（即7天前的日志）】
     */
    private void deleteSDcardExpiredLog() {
        File dir = new File(LogUtil.getLogPath());
        if (dir.isDirectory()) {
            File[] allFiles = dir.listFiles();
            LogUtil.i(TAG, "allFiles===》" + allFiles.length);
            for (File file : allFiles) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    // The name without its extension is parsed as a date, so only names like
                    // yyyy-MM-dd.log can expire here.
                    String createDateInfo = FileUtils.getFileNameWithoutExtension(fileName);
                    if (canDeleteSDLog(createDateInfo)) {
                        file.delete();
                        LogUtil.i(TAG, "delete expired log success,the log path is:" + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 【判断日志是否为7天之前生成的】
     */
    private boolean canDeleteSDLog(String createDateStr) {
        // The cutoff is now minus seven days, time of day kept, while a file named for day D
        // parses to midnight of D. Example: at 00:30 on day D+7, the cutoff is 00:30 on D;
        // midnight of D is before it, so the file is deleted.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1 * SDCARD_LOG_FILE_SAVE_DAYS);
        Date expiredDate = calendar.getTime();

        try {
            Date createDate = DateUtil.parse(createDateStr, "yyyy-MM-dd");
            if (createDate.before(expiredDate)) {
                return true;
            }
        } catch (ParseException e) {
            // Names that fail to parse are logged and kept by this step.
            LogUtil.e(TAG, "解析日志文件日期失败，文件名:" + createDateStr + "  " + e.getMessage());
        }
        return false;
    }

    /**
     * 检测日志总大小是否超过上限，删除旧日志
     */
    private void checkLogSize() {
        double totalSize = FileUtils.checkLogSize(LogUtil.getLogPath());
        LogUtil.i(TAG, "日志文件总大小：" + totalSize);
        // Each call that deletes a file then calls itself again, so the recursion depth equals
        // the number of files removed.
        if (totalSize > MAX_LOG_SIZE) {
            File dir = new File(LogUtil.getLogPath());
            if (dir.isDirectory()) {
                //删除文件名不规范的日志文件
                deleteInvalidLogFile(dir.listFiles());
                File[] files = dir.listFiles();
                LogUtil.i(TAG, "删除日志文件：" + files.length);
                if (files.length > 0) {
                    // Ascending sort by the date in the name puts the oldest log at index 0.
                    Arrays.sort(files, new FileComparator());
                    File deleteFile = files[0];
                    LogUtil.i(TAG, "删除日志文件：" + deleteFile.getAbsolutePath());
                    if (deleteFile.delete()) {
                        checkLogSize();
                    }
                }
            }
        }
    }

    /**
     * 删除文件名无效的日志文件
     */
    private void deleteInvalidLogFile(File[] fileArray) {
        for (File file : fileArray) {
            if (file.isDirectory()) {
                LogUtil.i(TAG, "删除文件名无效的日志文件：" + file.getAbsolutePath());
                FileUtils.deleteDirectory(file);
            } else {
                String fileName = file.getName();
                if (!FileUtils.validateLogFile(fileName)) {
                    LogUtil.i(TAG, "删除文件名无效的日志文件：" + fileName);
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns 0 when either name fails to parse, so such a file has no fixed order against the
     * others.
     */
    class FileComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
            String createInfo1 = FileUtils.getFileNameWithoutExtension(file1.getName());
            String createInfo2 = FileUtils.getFileNameWithoutExtension(file2.getName());
            try {
                Date date1 = DateUtil.parse(createInfo1, "yyyy-MM-dd");
                Date date2 = DateUtil.parse(createInfo2, "yyyy-MM-dd");
                return date1.compareTo(date2);
            } catch (ParseException e) {

            }
            return 0;
        }
    }

    /**
     * Has an effect only when the global Log4a logger is an AppenderLogger holding a FileAppender;
     * the loop changes the first one found and stops.
     */
    public void changeLogPath(String newPath) {
        Logger logger = Log4a.getLogger();
        if (logger instanceof AppenderLogger) {
            List<Appender> appenders = ((AppenderLogger) logger).getAppenderList();
            // 只更换第一个文件输出器的路径
            for (Appender appender : appenders) {
                if (appender instanceof FileAppender) {
                    FileAppender fileAppender = (FileAppender) appender;
                    LogUtil.i(TAG, "更换日志文件路径：" + newPath);
                    fileAppender.changeLogPath(newPath);
                    break;
                }
            }
        }
    }

    /**
     * shutdownNow cancels future runs and interrupts one in progress; clearing the field lets
     * startMonitorLog create a new executor.
     */
    public void stop(){
        if (scheduled != null) {
            scheduled.shutdownNow();
            scheduled = null;
        }
    }
}
