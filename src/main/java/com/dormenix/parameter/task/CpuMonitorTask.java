/*
 * Every minute, appends a line with this process's CPU share and the device and app memory figures
 * to a text file on external storage, and every hour deletes that file once it passes 3 MiB.
 * startCollect sets the shared static path, stops any earlier executor, then schedules the write
 * job and the size-check job on a new two-thread executor. Each write samples CPU by parsing one
 * run of `top` and memory through ActivityManager and Debug. It keeps the latest values in fields
 * that the getters return until stop shuts the executor down.
 */
package com.dormenix.parameter.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;

import com.dormenix.parameter.collectlog.VirtualTerminal;
import com.dormenix.parameter.util.FileUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CpuMonitorTask {

    private static final String TAG = "CpuMonitorTask";
    private static CpuMonitorTask sInstance;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
    /**
     * Interval between writes in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static long sDelayedTime = 60 * 1000;
    /**
     * Limit in bytes, 3 * 1024 * 1024 = 3145728; once the file is larger, checkLogFileSize deletes
     * it as a whole.
     */
    private static long sMaxFileSize = 3 * 1024 * 1024;
    /**
     * Empty until startCollect runs; both scheduled jobs read it, so they depend on startCollect
     * having set it first.
     */
    private static String sCpuLogPath = "";

    private float mLastCpuRate;
    private float mLastMemoryInfo;
    private ScheduledExecutorService scheduled;
    private final String CMD_CPU_USAGE = "dumpsys cpuinfo | grep TOTAL";
    private final String CMD_MEM_INFO = "dumpsys meminfo | grep free";
    private final String TAG_MEM_FREE = "free)";

    private CpuMonitorTask() {
    }

    public static CpuMonitorTask getInstance() {
        if (sInstance == null) {
            sInstance = new CpuMonitorTask();
        }
        return sInstance;
    }

    public void startCollect(final Context context) {
        String sLogSavePath = Environment.getExternalStorageDirectory().getPath() + "/CollectLogs/cpu&memory/";
        String sLogFileName = context.getPackageName() + "_cpu&memory.txt";
        sCpuLogPath = sLogSavePath + sLogFileName;
        FileUtils.checkFileDirectoryExist(sLogSavePath);
        ThreadFactory namedThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "thread-call-runner-collect_cpu");
            }
        };
        // Shuts down any executor left by an earlier startCollect, so a second call does not leave
        // two sets of jobs writing to the same file.
        stop();
        scheduled = new ScheduledThreadPoolExecutor(2, namedThreadFactory);

        // First write after 50 ms, then every sDelayedTime; under fixed-rate scheduling, a run
        // that overruns delays the next one instead of overlapping it.
        scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                writeCpuAndMemInfo(context);
            }
        }, 50, sDelayedTime, TimeUnit.MILLISECONDS);
        // The size check runs at once and then hourly, so the file can grow past the limit by up
        // to about sixty more lines before it is removed.
        scheduled.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkLogFileSize();
            }
        }, 0, 60, TimeUnit.MINUTES);
    }

    /**
     * 检查cpu文件大小
     */
    private void checkLogFileSize() {
        File file = new File(sCpuLogPath);
        try {
            long size = FileUtils.getFileSize(file);
            LogUtil.v(TAG, "cpu文件大小：" + size + ": 最大可存：" + sMaxFileSize);
            // The file is deleted, not trimmed, so the next write starts a fresh file.
            if (size > sMaxFileSize) {
                boolean delete = file.delete();
                LogUtil.v(TAG, "cpu文件删除:" + delete);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入cpu和内存使用信息
     */
    private void writeCpuAndMemInfo(Context context) {
        float cpuRate = getCpuDataForO();
        mLastCpuRate = cpuRate;
        String ramInfo = getRamInfo(context.getApplicationContext());
        RandomAccessFile raf = null;
        String time = simpleDateFormat.format(new Date());
        String info = time + " CPU使用情况：" + mLastCpuRate + "%" + "  ," + "内存使用情况：" + ramInfo + "\r" + "\n";
        // getBytes uses the platform default charset, so the Chinese labels are written in that
        // encoding.
        byte[] date = info.getBytes();

        File file = new File(sCpuLogPath);
        try {
            // Mode "rwd" creates the file if it is missing, including after the size check deleted
            // it, and writes content synchronously to storage.
            raf = new RandomAccessFile(file, "rwd");
            long length = FileUtils.getFileSize(file);
            // Seeking to the size reported by FileUtils.getFileSize places the new line after the
            // existing content.
            raf.seek(length);
            raf.write(date);
        } catch (Exception e) {
            LogUtil.i(TAG, "Error on write File:" + e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs `top -n 1` once and takes the column index from a header line that holds "CPU". It
     * reads that column from the row whose first field equals this process's pid, drops a trailing
     * "%" and divides by the core count. Example: with "%CPU" as the ninth header token, the index
     * is 8; a row value of "12.0" on 4 cores gives 3.0. It returns 0 on an IO or number-format
     * error, or when no row matches.
     */
    private float getCpuDataForO() {
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int cpuIndex = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (!TextUtils.isEmpty(line)) {

                    int tempIndex = getCPUIndex(line);

                    // Header lines update the column index and are not themselves parsed as
                    // process rows.
                    if (tempIndex != -1) {
                        cpuIndex = tempIndex;
                        continue;
                    }

                    // Rows read before any header still have cpuIndex -1 and are ignored.
                    if (line.split("\\s+")[0].equals(String.valueOf(android.os.Process.myPid())) && cpuIndex != -1) {

                        String[] param = line.split("\\s+");

                        // Rows too short to reach the CPU column are skipped instead of throwing
                        // an index error.
                        if (param.length <= cpuIndex) {
                            continue;
                        }

                        String cpu = param[cpuIndex];

                        if (cpu.endsWith("%")) {
                            cpu = cpu.substring(0, cpu.lastIndexOf("%"));
                        }

                        float rate = Float.parseFloat(cpu) / Runtime.getRuntime().availableProcessors();

                        return rate;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The process is destroyed as soon as the first matching row returns, so the rest
                // of `top`'s output is not read.
                process.destroy();
            }
        }

        return 0;

    }

    /**
     * Returns the position of the first whitespace-separated token that contains "CPU", such as
     * "%CPU", or -1 when the line has none.
     */
    private int getCPUIndex(String line) {

        if (line.contains("CPU")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("CPU")) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * TotalRAM is whole MiB by integer division, FreeRAM is fractional MiB and AppUsedRAM is
     * private dirty KB / 1024. Example: totalMem 4294967296 gives 4096M, and 51200 KB private
     * dirty gives 50M. As a side effect, availMem is stored as a float in mLastMemoryInfo.
     */
    private String getRamInfo(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        mLastMemoryInfo = memoryInfo.availMem; // 剩余内存
        long memToTalSize = memoryInfo.totalMem; //总内存大小
        int memSize = (int) getMemory();
        return "TotalRAM=" + memToTalSize / 1024 / 1024 + "M" +
                ",FreeRAM=" + mLastMemoryInfo / 1024f / 1024f + "M" +
                ",AppUsedRAM=" + (memSize / 1024) + "M";
    }

    /**
     * Runs cmd through a VirtualTerminal opened with "su" and returns stdout on success, otherwise
     * stderr, or "" if an exception is thrown.
     */
    private String getCpuInfo(String cmd) {
        String cpuInfo = null;
        try {
            VirtualTerminal mVt = new VirtualTerminal("su");
            VirtualTerminal.VtCommandResult result = mVt.runCommand(cmd);
            mVt.shutdown();
            if (result.success()) {
                cpuInfo = result.mStdout;
            } else {
                cpuInfo = result.mStderr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cpuInfo = "";
        }

        return cpuInfo;
    }

    private int getMemory() {
        int mem;
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // Debug.MemoryInfo reports this value in kilobytes.
        mem = memoryInfo.getTotalPrivateDirty();
        return mem;
    }

    public static String getCpuLogPath() {
        return sCpuLogPath;
    }

    public float getLastCpuRate() {
        return mLastCpuRate;
    }

    public float getLastMemoryInfo() {
        return mLastMemoryInfo;
    }

    /**
     * shutdownNow interrupts a running job and drops pending runs; clearing the field lets the
     * next startCollect build a new executor.
     */
    public void stop(){
        LogUtil.d(TAG,"停止写入cpu和内存使用情况服务");
        if (scheduled != null) {
            scheduled.shutdownNow();
            scheduled = null;
        }
    }

}
