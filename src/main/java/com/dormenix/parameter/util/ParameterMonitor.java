/*
 * Samples device metrics once a minute and posts each one as its own text body to a fixed endpoint
 * through OkHttpTools. The metrics are CPU usage and load from dumpsys run through su, RAM from
 * ActivityManager plus dumpsys meminfo, external storage space, and network throughput since the
 * previous sample. init reads the serial number, registers InfoTaskReceiver for the SENT_CPUINFO
 * action and schedules a repeating alarm that broadcasts that action. Each broadcast runs
 * upLoadParameter. stop cancels the alarm and unregisters the receiver. Every body starts with
 * getPostStyle's "test,SN_code=<serial>,monitor_name=<name> " prefix, followed by comma-separated
 * key=value fields.
 */
package com.dormenix.parameter.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ParameterMonitor {
    private final String TAG = "ParameterMonitor";

    /**
     * Every post in upLoadParameter goes to this endpoint.
     */
    private final String HTTP_CURLURL = "http://192.168.109.191:8086/write?db=testdb&u=test&p=YOUR_PASSWORD";

    /**
     * Used both for the alarm's broadcast intent and the receiver's filter, so the two must stay
     * equal.
     */
    private final String SENTCPUINFO = "SENT_CPUINFO";

    /**
     * Alarm period in milliseconds: 60000 ms is one minute.
     */
    private final int SENTCPUINFO_INTERVAL = 60000;

    /**
     * Tokens looked for in the dumpsys TOTAL line; index 0 is matched with contains (the token
     * carries a colon), the rest with equals.
     */
    private final String[] CPU_USAGENAME = {"TOTAL", "user", "kernel", "iowait", "irq", "softirq"};

    /**
     * Index 0 is the marker token searched for; indices 1 to 3 are the field names written out.
     */
    private final String[] CPU_LOADNAME = {"Load:", "1min", "5min", "15min"};

    /**
     * Shell commands run through su; getCpuInfo keeps only the first output line of each.
     */
    private final String CMDCPUUSAGE = "dumpsys cpuinfo | grep TOTAL";

    private final String CDMCPULOAD = "dumpsys cpuinfo | grep Load";

    private final String CDMMEMIFO = "dumpsys meminfo | grep free";

    private final String MEMIFOTAG = "free";

    private final String EQUAL = "=";

    private final String COMMA = ",";

    private final String REMOVESTR = "%";

    private final String SPACE = ",";

    /**
     * Received and sent byte totals and a timestamp, the baseline for the next net speed sample;
     * the constructor sets them and each getNetSpeed resets them.
     */
    private long totalRxData = 0;

    private long totalTxData = 0;

    private long timeInterval = 0;

    private final String TABLE_NAME = "test";

    private final String SNCODE = "SN_code";

    private final String MONITORNAME = "monitor_name";

    private final String NAME_CPUUSAGE = "cpu_usage";

    private final String NAME_CPULOAD = "cpu_load";

    private final String NAME_RAMUSAGE = "ram_usage";

    private final String NAME_SDCARDUSAGE = "sdcard_usage";

    private final String NAME_SDCARDIO = "sdcard_io";

    private final String NAME_NETSPEED = "net_speed";

    private List<Integer> recognitionTime = new ArrayList<>();

    private String snCode;

    private Context context;

    /**
     * Static, so it is shared by all instances: while one instance has a receiver registered,
     * register on any other instance does nothing until stop clears it.
     */
    private static boolean mReceiverTag = false;

    private InfoTaskReceiver infoTaskReceiver;

    /**
     * The baseline is taken here, so the first net speed sample covers the time since
     * construction.
     */
    public ParameterMonitor(Context mContext) {
        totalRxData = TrafficStats.getTotalRxBytes();
        totalTxData = TrafficStats.getTotalTxBytes();
        timeInterval = System.currentTimeMillis();
        context = mContext;
    }

    /**
     * 初始化
     */
    public void init(){
        // snCode must be set before any post because getPostStyle embeds it. The receiver is
        // registered before the alarm because the alarm's first trigger is the current time.
        snCode = getSNCode();
        register();
        deployParameterMonitor();
        LogUtil.d(TAG, "init");
    }

    public void stop(){
        cancelParameterMonitor();
        if (mReceiverTag) {
            context.unregisterReceiver(infoTaskReceiver);  // 取消广播的注册
            mReceiverTag = false;  // 标志位置为false
        }
        recognitionTime.clear();
        LogUtil.d(TAG, "stop");
    }

    /**
     * 定时任务注册
     */
    private void register() {
        if (!mReceiverTag) {
            IntentFilter logTaskFilter = new IntentFilter();
            logTaskFilter.addAction(SENTCPUINFO);

            infoTaskReceiver = new InfoTaskReceiver();
            context.registerReceiver(infoTaskReceiver, logTaskFilter);
            mReceiverTag = true;
            LogUtil.d(TAG, "mReceiverTag---" + mReceiverTag);
        }
    }

    /**
     * 定时任务销毁
     */
    private void cancelParameterMonitor(){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(SENTCPUINFO);
        // Same action and request code 0 as in deployParameterMonitor, so this PendingIntent
        // matches the scheduled one and cancel removes it.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        //停止该定时任务
        am.cancel(sender);
    }

    /**
     * 采集CPU、MEM、SD卡等系统参数的定时任务
     */
    private void deployParameterMonitor(){
        Intent intent = new Intent(SENTCPUINFO);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        //开启一个定时任务
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // First trigger is now, then every 60 s; RTC_WAKEUP wakes the device to deliver it.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), SENTCPUINFO_INTERVAL, sender);
        LogUtil.d(TAG, "deployParameterMonitor succ !");
    }

    /**
     * Cpu信息的定时广播
     */
    class InfoTaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "action--->" + action);
            // Other actions are ignored; the whole sampling, su commands included, runs on the
            // thread that delivers the broadcast.
            if (SENTCPUINFO.equals(action)) {
                upLoadParameter();
            }
        }
    }

    /**
     * 通过su执行命令，返回输出的第一行
     */
    private String getCpuInfo(String cmd) {
        // Starts a su shell, writes the command to it and returns the first line of output;
        // returns "" when there is no output or an IOException occurs.
        Process process = null;
        DataOutputStream dos = null;
        String strCpuInfo = "";
        DataInputStream dis = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec("su");
            dis = new DataInputStream(process.getInputStream());
            dos = new DataOutputStream(process.getOutputStream());
            dos.writeBytes(cmd);
            // The newline makes the shell run the command it was sent.
            dos.writeBytes("\n");
            dos.flush();
            in = new BufferedReader(new InputStreamReader(dis));
            String line = null;
            StringBuffer stringBuffer = new StringBuffer();
            // An if, not a loop: only the first line is read.
            if ((line = in.readLine()) != null) {
                stringBuffer.append(line);
            }
            strCpuInfo = stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (dos != null) {
                    dos.close();
                }
                if (dis != null) {
                    dis.close();
                }
                // The error stream is closed as well, and the process is destroyed afterwards even
                // if closing failed.
                if (process != null) {
                    process.getErrorStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
        }
        return strCpuInfo;
    }

    /**
     * 拼接RAM参数
     */
    private String getRamInfo() {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);

        // Byte counts divided by 1024 twice give MiB, e.g. 2147483648 bytes becomes TotalRAM=2048.
        long memAvailSize = memoryInfo.availMem; //可用的memory
        long memToTalSize = memoryInfo.totalMem; //总的memory
        // The value parsed from dumpsys meminfo is divided by 1024 only once below; it is 0 if
        // parsing fails.
        long memAppAvailSize = splitMemInfo(); //App可用的memory

        String ramInfo = getPostStyle(NAME_RAMUSAGE) + "TotalRAM=" + memToTalSize / 1024 / 1024 + COMMA
                + "FreeRAM=" + memAvailSize / 1024 / 1024 + COMMA + "AppFreeRAM=" + memAppAvailSize / 1024;
        return ramInfo;
    }

    /**
     * 拼接SD卡的参数
     */
    private String getSDCardUsage() {
        long avail = 0;
        long total = 0;
        //检查SD卡可用状态
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, both totals are reported as 0.
        if (Environment.MEDIA_MOUNTED.equals(state) == true) {
            //获取可用空间大小
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            avail = sf.getAvailableBytes() / 1024 / 1024;
            total = sf.getTotalBytes() / 1024 / 1024;
        }
        String sdcardUsage = getPostStyle(NAME_SDCARDUSAGE) + "SDcardTotal=" + total + COMMA + "SDcardFree=" + avail;
        return sdcardUsage;
    }

    /**
     * 获取Net的速率
     *
     * @return 单位：B/S
     */
    private String getNetSpeed() {
        // Throughput is the byte delta since the previous sample divided by whole seconds elapsed;
        // e.g. 6000000 bytes received over 60 s gives RxRate=100000.
        long trafficRxData = TrafficStats.getTotalRxBytes() - totalRxData;
        long trafficTxData = TrafficStats.getTotalTxBytes() - totalTxData;
        long time = (System.currentTimeMillis() - timeInterval) / 1000;
        // The baselines are reset only after the deltas are taken, so each call measures the
        // interval since the previous one.
        totalRxData = TrafficStats.getTotalRxBytes();
        totalTxData = TrafficStats.getTotalTxBytes();
        timeInterval = System.currentTimeMillis();
        String netSpeed;
        LogUtil.d(TAG, "time------" + time);
        // Elapsed time truncates to whole seconds, so calls less than a second apart report zero
        // rates instead of dividing by zero.
        if (time > 0) {
            netSpeed = getPostStyle(NAME_NETSPEED) + "RxRate=" + trafficRxData / time + COMMA
                    + "TxRate=" + trafficTxData / time;
        } else {
            netSpeed = getPostStyle(NAME_NETSPEED) + "RxRate=0,TxRate=0";
        }
        return netSpeed;
    }

    /**
     * 拼接CPU的参数
     */
    private String splitInfo(String info) {
        // Splits on whitespace and, for each recognised name, takes the token before it as its
        // value with "%" removed. E.g. "12% TOTAL: 5% user + 6% kernel + 0% iowait + 0.5% irq +
        // 0.5% softirq" becomes the cpu_usage prefix followed by
        // "TOTAL=12,user=5,kernel=6,iowait=0,irq=0.5,softirq=0.5". Tokens such as "+" match
        // nothing and are skipped.
        StringBuilder infoBuilder = new StringBuilder();

        String[] infoArr = info.split("\\s+");
        for (int i = 0; i < infoArr.length; i++) {
            if (infoArr[i].contains(CPU_USAGENAME[0])) {
                infoBuilder.append(getPostStyle(NAME_CPUUSAGE));
                infoBuilder.append(CPU_USAGENAME[0]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
                infoBuilder.append(COMMA);
            } else if (infoArr[i].equals(CPU_USAGENAME[1])) {
                infoBuilder.append(CPU_USAGENAME[1]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
                infoBuilder.append(COMMA);
            } else if (infoArr[i].equals(CPU_USAGENAME[2])) {
                infoBuilder.append(CPU_USAGENAME[2]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
                infoBuilder.append(COMMA);
            } else if (infoArr[i].equals(CPU_USAGENAME[3])) {
                infoBuilder.append(CPU_USAGENAME[3]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
                infoBuilder.append(COMMA);
            } else if (infoArr[i].equals(CPU_USAGENAME[4])) {
                infoBuilder.append(CPU_USAGENAME[4]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
                infoBuilder.append(COMMA);
            } else if (infoArr[i].equals(CPU_USAGENAME[5])) {  // 最后一项末尾不加
                infoBuilder.append(CPU_USAGENAME[5]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[i - 1].replace(REMOVESTR, ""));
            } else if (infoArr[i].equals(CPU_LOADNAME[0])) {
                infoBuilder.append(getPostStyle(NAME_CPULOAD));
                infoBuilder.append(CPU_LOADNAME[1]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[1]);
                infoBuilder.append(COMMA);
                infoBuilder.append(CPU_LOADNAME[2]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[3]);
                infoBuilder.append(COMMA);
                infoBuilder.append(CPU_LOADNAME[3]);
                infoBuilder.append(EQUAL);
                infoBuilder.append(infoArr[5]);
                return infoBuilder.toString();
            }
        }
        // If no token matched, the result is an empty string.
        return infoBuilder.toString();
    }

    /**
     * 解析App可用的内存
     */
    private long splitMemInfo() {
        // Expects the first line of dumpsys meminfo filtered by "free" to end with a number
        // followed by a token containing "free"; e.g. tokens [..., "123456", "free"] give 123456.
        long userFreeMem = 0;
        try {
            String memIfoArr = getCpuInfo(CDMMEMIFO);

            String[] infoArr = memIfoArr.split("\\s+");
            int arrLength = infoArr.length;
            int infoPosition = arrLength - 2;
            // infoPosition > 0 needs at least three tokens; anything else, or a parse failure
            // caught below, leaves 0.
            if (infoPosition > 0 && infoArr[arrLength - 1].contains(MEMIFOTAG)) {
                userFreeMem = Long.parseLong(infoArr[infoPosition]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userFreeMem;
    }

    /**
     * 拼接基础的信息
     */
    private String getPostStyle(String monitorName) {
        // The trailing space separates the identifying tags from the key=value fields that callers
        // append.
        String postStyle = TABLE_NAME + COMMA + SNCODE + EQUAL + snCode + COMMA + MONITORNAME
                + EQUAL + monitorName + " ";
        return postStyle;
    }

    private String getSNCode(){
        return Build.SERIAL;
    }
    /**
     * 上传CPU、RAM、SD卡和网速参数
     */
    private void upLoadParameter() {
        // Five posts in a fixed order, each body built by its own sampler; an exception skips the
        // rest for this tick but is caught, so the next alarm still runs.
        try {
            String cpuUsage = splitInfo(getCpuInfo(CMDCPUUSAGE));
            OkHttpTools.getInstance().postEnqueue(HTTP_CURLURL, cpuUsage);
            String cpuLoad = splitInfo(getCpuInfo(CDMCPULOAD));
            OkHttpTools.getInstance().postEnqueue(HTTP_CURLURL, cpuLoad);

            String ramInfo = getRamInfo();
            OkHttpTools.getInstance().postEnqueue(HTTP_CURLURL, ramInfo);
            String sdcardUsage = getSDCardUsage();
            OkHttpTools.getInstance().postEnqueue(HTTP_CURLURL, sdcardUsage);
            String netSpeed = getNetSpeed();
            OkHttpTools.getInstance().postEnqueue(HTTP_CURLURL, netSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
