/*
 * Collects device telemetry once a minute and publishes it over MQTT when a stored switch is on
 * and the device is online. startSendSystemInfoService stores the context and schedules mRunnable
 * on a single-thread scheduler. Each run calls getAndSendMessage, which gathers storage,
 * thermal-zone, memory and process figures as key/value rows and concatenates them into one array
 * for sendTbTelemetry. Thermal and memory readings come from shell commands run through su, and
 * process figures come from parsing one pass of top. ctx is shared state written by the start
 * method and read by dataSize, so it must be set before a report runs.
 */
package com.dormenix.doorscontroller.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.mqtt.MqttServer;
import com.dormenix.parameter.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SystemInfo {

    /**
     * Created eagerly when the class loads, so every caller shares one scheduler and one stored
     * context.
     */
    private static final SystemInfo instance = new SystemInfo();
    Context ctx;
    /**
     * If a run throws, scheduleAtFixedRate suppresses every later run, so an exception escaping
     * getAndSendMessage ends telemetry for the life of the executor.
     */
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getAndSendMessage();
        }
    };
    private SystemInfo() {
    }

    public static SystemInfo getInstance() {
        return instance;
    }

    /**
     * Each call schedules another periodic task on the same executor, so calling it twice doubles
     * the report rate.
     */
    public void startSendSystemInfoService(Context context) {
        Log.d("sdata", "启动遥测");
        ctx = context;
        // Zero initial delay sends the first report immediately, then one every minute.
        executor.scheduleAtFixedRate( mRunnable,0,1,TimeUnit.MINUTES);
    }

    public void getAndSendMessage() {
        if ((boolean) SpUtils.getKey("sendSystemInfoSwitch")) {
            String[][] s1 = dataSize(ctx);//硬件空间
            String[][] s2 = getSensorTemp(); //传感器温度
            String[][] s3 = getMem();//内存大小
            String[][] s4 = getProcedureMessage();
            // Row order in the payload is storage, thermal zones, memory, then process figures.
            String[][] allData = mergeStringArrays(s1, s2,s3,s4);

            // Data is still gathered when offline; it is only the send that is skipped.
            if (Constants.isOnline) {
                LogUtil.d("sdata", "发送软硬件相关遥测数据");
                MqttServer.getInstance().sendTbTelemetry(allData);
            }
        } else {
            LogUtil.d("sdata", "硬件数据上报功能未开启，不上报本次数据");
        }
    }

    /**
     * 监控进程和内存
     * @return
     */
    public String[][] getProcedureMessage() {
        // cvr always has three slots in the order cpu, vss, rss, each empty when top did not yield
        // that column.
        String[] cvr = getCpuUses();
        String[][] resC = new String[][]{{"cpu", cvr[0]}, {"vss", cvr[1]}, {"rss", cvr[2]}};
        return resC;
    }

    /**
     * Runs top once, remembers the column positions from the header row, then reads those columns
     * from rows that begin with this process's pid; every matching row overwrites the earlier
     * values, so the last one wins.
     */
    private String[] getCpuUses() {
        Process process = null;
        int pid = android.os.Process.myPid();

        //0cpu,1vss,2rss,
        String cpumess[] = {"", "", ""};
        try {
            process = Runtime.getRuntime().exec("top -n 1");

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;

            int cpuIndex = -1;
            int vssindex = -1;
            int rssindex = -1;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                Log.d("sdata", "line:::"+line);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // Only a line containing CPU counts as a header; the VSS and RSS positions are
                // taken from that same line and become -1 when the header lacks them.
                int tempIndex = getCPUIndex(line);
                int tempIndex2 = getVSSIndex(line);
                int tempIndex3 = getRSSIndex(line);
                if (tempIndex != -1) {
                    cpuIndex = tempIndex;
                    vssindex = tempIndex2;
                    rssindex = tempIndex3;
                    continue;
                }

                // Process rows start with the PID after trimming, so the prefix test selects this
                // app's row.
                if (line.startsWith(String.valueOf(pid))) {
                    if (cpuIndex == -1) {
                        continue;
                    }
                    String[] param = line.split("\\s+");
                    // Skips rows too short to hold the CPU column, which leaves the previous
                    // values in place.
                    if (param.length <= cpuIndex) {
                        continue;
                    }
                    String cpu = param[cpuIndex];

                    Log.d("sdata", "cpu: " + cpu);
                    Log.d("sdata", "vss:" + vssindex);
                    Log.d("sdata", "rss:" + rssindex);

                    cpumess[0] = cpu;

                    if (vssindex != -1) {
                        cpumess[1] = param[vssindex];
                    }

                    if (rssindex != -1) {
                        cpumess[2] = param[rssindex];
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return cpumess;
    }


    /**
     * Returns the position of the first whitespace-separated token containing CPU; for a header
     * "PID PR CPU% S #THR VSS RSS" it gives 2, and the VSS and RSS helpers give 5 and 6.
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

    private int getVSSIndex(String line) {
        if (line.contains("VSS")) {
            Log.d("sdata", "进入了");
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("VSS")) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int getRSSIndex(String line) {
        if (line.contains("RSS")) {
            String[] titles = line.split("\\s+");
            for (int i = 0; i < titles.length; i++) {
                if (titles[i].contains("RSS")) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 硬件空间
     * @param context
     * @return
     */
    private String[][] dataSize(Context context) {
        // Sizes are for the /data partition: bytes equal block size times block count, e.g. 4096 ×
        // 1,000,000 = 4,096,000,000, which Formatter renders in human-readable units.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // 每个区块占字节数
        Long blockSize = stat.getBlockSizeLong();
        // 区块总数
        Long totalBlocks = stat.getBlockCountLong();
        // 可用区块
        Long availableBlocks = stat.getAvailableBlocksLong();
        Long totalSize = blockSize * totalBlocks;
        Long availableSize = blockSize * availableBlocks;
        String totalStorage = Formatter.formatFileSize(context, totalSize);
        String availableStorage = Formatter.formatFileSize(context, availableSize);
        Log.d("sdata",totalStorage+"====="+availableStorage);
        String[][] resS = new String[][]{{"totalStorage", totalStorage}, {"availableStorage", availableStorage}};
        return resS;
    }


    /**
     * 获取传感器类型和温度
     * @return
     */
    public String[][] getSensorTemp() {
        // Both cat commands expand the same glob in the same sorted order, so line i of types
        // pairs with line i of temps.
        String types = execRootCmd("cat /sys/class/thermal/thermal_zone*/type");
        Log.d("sdata",types);
        String[] senorTypes = types.split("\n");
        String temps = execRootCmd("cat /sys/class/thermal/thermal_zone*/temp");
        String[] senorTemps = temps.split("\n");

        String[][] resV = new String[2][];

        // When either command returned nothing, the result is a two-row array whose rows are null,
        // and those nulls are carried into the merged payload.
        if(!types.isEmpty() && !temps.isEmpty()) {
            // 每个传感器一项
            resV = new String[senorTypes.length][];
            for (int i = 0; i < senorTypes.length; i++) {
                String value = "";
                try {
                    // Zone readings are in millidegrees, so "45000" becomes "45.0"; a missing or
                    // unparseable reading leaves the value as an empty string.
                    value = i < senorTemps.length ? Double.toString(Double.parseDouble(senorTemps[i])/1000) : "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                String[] tem = new String[]{senorTypes[i], value};
                resV[i] = tem;
            }
        }else
            return resV;

        return resV;
    }

    /**
     * MEM
     * @return
     */
    public String[][] getMem(){
        // Assumes the first two lines of /proc/meminfo are the total and free lines and keeps only
        // their digits, so "MemTotal:  2048000 kB" becomes "2048000kb"; empty output splits to one
        // empty line, giving "kb" and "".
        String res = execRootCmd("cat /proc/meminfo");
        Log.d("sdata",res);
        String[] memArr = res.split("\n");
        String n1 = memArr[0].replaceAll("[^\\d]","")+"kb";
        String n2 = memArr.length > 1 ? memArr[1].replaceAll("[^\\d]","")+"kb" : "";
        Log.d("sdata","MemTotal:"+n1);
        Log.d("sdata","MemFree:"+n2);

        String[][] resM = new String[][]{{"MemTotal", n1}, {"MemFree", n2}};

        return resM;
    }
    /**
     * 执行linux命令
     * @param cmd
     * @return
     */
    public String execRootCmd(String cmd) {
        String result = "";
        Process p;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        try {
            p = Runtime.getRuntime().exec("su");// 经过Root处理的android系统即有su命令
            dos = new DataOutputStream(p.getOutputStream());
            dis = new DataInputStream(p.getInputStream());
            Log.i("sdata",cmd);
            dos.writeBytes(cmd + "\n");
            dos.flush();
            // Without exit the shell keeps stdout open, so the readLine loop would never reach end
            // of stream.
            dos.writeBytes("exit\n");
            dos.flush();
            String line = null;

            BufferedReader br = new BufferedReader(new InputStreamReader(dis));
            while ((line = br.readLine()) != null) {
                result += line+"\n";
            }
            // Waiting only after the output is drained avoids blocking on a full pipe.
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            //在finally中关闭流
            if (dos!=null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis!=null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Concatenates the rows of all arrays in argument order without copying them, so the result
     * shares row objects (and any null rows) with its inputs; its length is the sum of the input
     * lengths.
     */
    public static String[][] mergeStringArrays(String[][]... arrays) {
        int totalLength = 0;
        for (String[][] array : arrays) {
            totalLength += array.length;
        }

        String[][] result = new String[totalLength][];

        int currentIndex = 0;

        for (String[][] array : arrays) {
            for (String[] subArray : array) {
                result[currentIndex++] = subArray;
            }
        }

        return result;
    }
}
