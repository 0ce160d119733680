/*
 * Gathers the diagnostic files chosen by log type into a temporary folder, zips them, and posts
 * the zip to a file server as a multipart form, reporting the outcome through UpCompleteListener.
 * upLoadZipLogFiles copies files or starts a logcat capture on an executor thread, then sends one
 * delayed message to a LogcatHandler on a HandlerThread of its own. That handler stops the capture
 * and calls postFile, which zips, uploads asynchronously with OkHttp, and deletes the collected
 * files once the server answers. The volatile isUploading flag is shared by the caller, executor,
 * handler and OkHttp threads, and it rejects new uploads until a zip failure, upload failure or
 * response clears it.
 */
package com.dormenix.parameter.collectlog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dormenix.parameter.task.CpuMonitorTask;
import com.dormenix.parameter.util.DateUtil;
import com.dormenix.parameter.util.ExecutorUtil;
import com.dormenix.parameter.util.FileUtils;
import com.dormenix.parameter.util.LogUtil;
import com.dormenix.parameter.util.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LogCollector {

    private static final String TAG = "LogCollector";
    /**
     * Lazily created singleton, built once with the application context by the double-checked lock
     * in getInstance.
     */
    private static LogCollector mInstance;
    private static String DEFAULT_DB_NAME = "dormenix.db";
    private static String sLogFolderPathName = "logs_temp";
    private static String PACKAGE_DIR = File.separator + "CollectLogs" + File.separator;
    /**
     * Volatile because it is set on the calling thread and cleared on the HandlerThread or on an
     * OkHttp callback thread.
     */
    private volatile boolean isUploading = false;
    private UpCompleteListener upCompleteListener;

    /**
     * Each of these six paths is set by the copy step for its log type and read by postFile; a
     * failed copy stores an empty string.
     */
    private String sharedPrefFile = "";// 日志打包列表
    private String logcatFilePath = "";
    private String dBFile = "";
    private String traceFilePath = "";
    private String logcatEventPath = "";
    private String cpuMemPath = "";

    private LogCollector(Context context) {
        // mContext must be assigned before defaultConfig runs, because defaultConfig reads
        // getFilesDir from it.
        mContext = context;
        config = defaultConfig();
    }

    private Context mContext;
    private Config config;

    /**
     * Only the first caller's context is used; later calls return the same instance whatever
     * context they pass.
     */
    public static LogCollector getInstance(Context context) {

        if (mInstance == null) {
            synchronized (LogCollector.class) {
                if (mInstance == null) {
                    mInstance = new LogCollector(context.getApplicationContext());
                }
            }
        }

        return mInstance;
    }

    /**
     * setConfig replaces the whole Config, including the default save and zip paths, while the
     * setters below mutate the current Config, so setConfig must come first or it discards their
     * values.
     */
    public LogCollector setConfig(Config config) {
        this.config = config;
        return this;
    }
    public LogCollector setLogType(String[] type) {
        config.logType = type;
        return this;
    }

    public LogCollector setDeviceSn(String deviceSn) {
        config.deviceSn = deviceSn;
        return this;
    }

    public LogCollector setFileServerUrl(String fileServerUrl) {
        config.fileServerUrl = fileServerUrl;
        return this;
    }

    public LogCollector setUpCompleteListener(UpCompleteListener upCompleteListener) {
        this.upCompleteListener = upCompleteListener;
        return this;
    }

    /**
     * Places everything under the app's files directory: with files dir F, logs are saved in
     * F/CollectLogs/logs_temp/ and zipped to F/CollectLogs/logs_temp.zip. Log type defaults to
     * adblogcat only, and the save folder is ensured to exist at once.
     */
    private Config defaultConfig() {
        Config.Builder builder = new Config.Builder();
        String packageDir = mContext.getFilesDir().getPath() + PACKAGE_DIR;
        builder.logSavePath = packageDir + sLogFolderPathName + File.separator;
        builder.logZipPath = packageDir + sLogFolderPathName + ".zip";
        builder.databaseName = DEFAULT_DB_NAME;
        builder.logType = new String[]{"adblogcat"};
        FileUtils.checkFileDirectoryExist(builder.logSavePath);

        return new Config(builder);
    }

    /**
     * synchronized makes the flag check and set below atomic between callers; a second request
     * while one is running is refused through the listener with a failure.
     */
    public synchronized void upLoadZipLogFiles(final String requestId) {
        LogUtil.i(TAG, "[LOG]:  start upLoadZipLogFiles");

        if (isUploading) {
            LogUtil.i(TAG, "正在上传文件中...");
            if (upCompleteListener != null) {
                upCompleteListener.onComplete(false, "正在上传文件中请勿频繁操作", requestId);
            }
            return;
        }

        // Set before the task is submitted, so a call arriving meanwhile is refused.
        isUploading = true;
        // The save folder is recreated here because deleteCollectFile removes it at the end of
        // each previous upload.
        FileUtils.checkFileDirectoryExist(config.logSavePath);
        // The executor's boolean result becomes the flag; when it is false, the check below
        // reports the refusal and nothing was collected.
        isUploading = ExecutorUtil.execute(new Runnable() {
            @Override
            public void run() {
                LogcatManager logcatManager = LogcatManager.getInstance();
                // The delayed message runs postFile on a HandlerThread of its own, which quits
                // after it, so the pool thread is free again.
                HandlerThread handlerThread = new HandlerThread(TAG);
                handlerThread.start();
                LogcatHandler logcatHandler = new LogcatHandler(LogCollector.this, requestId, handlerThread.getLooper());
                // Default 50 ms before zipping. adblogcat raises it to 5000 so the logcat capture
                // runs about five seconds before the handler stops it.
                int delayTime = 50;
                // Types are handled in order, but alllogs and any unknown type send the message
                // and return at once, so later types are skipped: for {"appsp","xyz","appdb"} the
                // preferences are copied, "xyz" schedules the upload after 50 ms, and appdb is
                // never copied.
                for (String type : config.logType) {
                    LogUtil.i(TAG, "[LOG]:  type:" + type);
                    switch (type) {
                        case "appsp":
                            sharedPrefFile = copySharedPreferenceFile();
                            break;
                        case "appdb":
                            dBFile = copyDbFile(config.databaseName);
                            break;
                        case "anrtrace":
                            traceFilePath = copyTraceTextFile();
                            break;
                        case "applogcat":
                            logcatEventPath = zipLogcatEventFile();
                            break;
                        case "adblogcat":
                            logcatFilePath = logcatManager.writeAllLogcat(config.logSavePath);
                            delayTime = 5000;
                            break;
                        case "cpu&memory":
                            cpuMemPath = copyCpuMemFile();
                            break;
                        case "alllogs":
                            sharedPrefFile = copySharedPreferenceFile();
                            dBFile = copyDbFile(config.databaseName);
                            traceFilePath = copyTraceTextFile();
                            logcatEventPath = zipLogcatEventFile();
                            cpuMemPath = copyCpuMemFile();
                            logcatFilePath = logcatManager.writeAllLogcat(config.logSavePath);
                            // Adds to the current delay: 5050 ms if alllogs comes first, 10000 ms
                            // if it follows adblogcat.
                            delayTime += 5000;
                            logcatHandler.sendEmptyMessageDelayed(100, delayTime);
                            return;
                        default:
                            logcatHandler.sendEmptyMessageDelayed(100, delayTime);
                            return;
                    }
                }

                // Each path through this task sends exactly one message, which the handler needs
                // because it quits its looper after handling it.
                logcatHandler.sendEmptyMessageDelayed(100, delayTime);
            }
        });

        if (!isUploading) {
            LogUtil.i(TAG, "频繁捞取日志中，请稍候再操作");
            if (upCompleteListener != null) {
                upCompleteListener.onComplete(false, "频繁捞取日志中，请稍候再操作", requestId);
            }
            return;
        }
    }

    /**
     * Runs on the HandlerThread after the capture has been stopped, zipping all six collected
     * paths into config.logZipPath and uploading that zip.
     */
    private void postFile(final String requestId) {

        File[] sources = {new File(sharedPrefFile), new File(logcatFilePath), new File(dBFile), new File(traceFilePath),
                new File(logcatEventPath), new File(cpuMemPath)};
        FileUtils.checkFileExist(config.logZipPath);
        boolean zipSuccess = ZipHelper.zipFiles(sources, config.logZipPath);
        // A zip failure clears the flag so a later request can run; the collected files are left
        // in place until a later upload's response deletes them.
        if (!zipSuccess) {
            LogUtil.i(TAG, "压缩文件失败！");

            if (upCompleteListener != null) {
                upCompleteListener.onComplete(false, "压缩文件失败", requestId);
            }
            isUploading = false;
            return;
        }

        File file = new File(config.logZipPath);
        // The whole zip is sent as one form part named "file", carrying the zip's own file name.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        // Connect, read and write each time out after 30 seconds, after which OkHttp reports
        // onFailure.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();

        Request request = new Request.Builder().url(config.fileServerUrl)
                .addHeader("mvUserName", "gme")
                .addHeader("sysName", "deviceResponse")
                .post(requestBody)
                .build();

        final long start = System.currentTimeMillis();
        LogUtil.i(TAG, "[LOG]:  开始上传日志文件:" + config.fileServerUrl + "，时间：" + start);

        // The call is queued and postFile returns at once; isUploading stays true until one of
        // these callbacks clears it, which blocks new uploads during the transfer.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i(TAG, "[LOG]:  上传日志文件失败，用时：" + (System.currentTimeMillis() - start));
                e.printStackTrace();
                if (upCompleteListener != null) {
                    upCompleteListener.onComplete(false, "上传日志文件失败", requestId);
                }

                isUploading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseMsg = "";
                ResponseBody body = response.body();
                // If reading the body fails, the collected files are deleted and onFailure reports
                // the failure and clears the flag.
                try {
                    if (body != null) {
                        responseMsg = body.string();
                    }
                } catch (IOException e) {
                    deleteCollectFile();
                    onFailure(call, e);
                    return;
                }

                LogUtil.i(TAG, "[LOG]:  上传日志文件结束，接口返回;" + responseMsg + "，用时：" + (System.currentTimeMillis() - start));
                if (upCompleteListener != null) {
                    // Success is response.isSuccessful(), a 2xx status, with the server's body
                    // text as the message.
                    upCompleteListener.onComplete(response.isSuccessful(), responseMsg, requestId);
                }

                deleteCollectFile();
                isUploading = false;
            }
        });
    }


    /**
     * 删除收集到的日志文件
     */
    private void deleteCollectFile() {
        //删除重命名粘贴的文件
        File sourceFile = new File(config.logSavePath);
        // Removes the whole save folder with every copied file, then the zip; upLoadZipLogFiles
        // recreates the folder on the next run.
        FileUtils.deleteDirectory(sourceFile);

        File zipFile = new File(config.logZipPath);
        boolean delete = zipFile.delete();
        LogUtil.i(TAG, "[LOG]:  删除收集的日志文件：  " + delete);
    }

    /**
     * Reads the default preferences file
     * /data/data/<package>/shared_prefs/<package>_preferences.xml and stores it as
     * shares_prefs.xml in the save folder; it returns an empty string if the copy fails.
     */
    private String copySharedPreferenceFile() {
        //获取spf文件名，<包名>_preferences.xml
        String packageName = mContext.getPackageName();
        String sourceSpFileName = packageName + "_preferences.xml";
        String sourceSpFilePath = "/data/data/" + packageName + "/shared_prefs/" + sourceSpFileName;
        LogUtil.i(TAG, "[LOG]:   复制sp文件: " + sourceSpFilePath);
        // todo 收集的sp文件命名方式
        String sSpDestinationFile = config.logSavePath + "shares_prefs.xml";
        FileUtils.checkFileExist(sSpDestinationFile);
        boolean result = FileUtils.fileCopy(sourceSpFilePath, sSpDestinationFile);
        return result ? sSpDestinationFile : "";
    }

    /**
     * The source is resolved through getDatabasePath(databaseName), but the copy is always named
     * dormenix.db, whatever database was copied.
     */
    private String copyDbFile(String databaseName) {
        String sourceSpFilePath = mContext.getDatabasePath(databaseName).getPath();

        LogUtil.i(TAG, "[LOG]:  复制db文件: " + sourceSpFilePath);
        String sDbDestinationFile = config.logSavePath + DEFAULT_DB_NAME;
        FileUtils.checkFileExist(sDbDestinationFile);

        boolean result = FileUtils.fileCopy(sourceSpFilePath, sDbDestinationFile);
        return result ? sDbDestinationFile : "";
    }

    /**
     * 拷贝 trace.txt
     */
    private String copyTraceTextFile() {
        String sSourceTraceFile = "/data/anr/traces.txt";
        LogUtil.i(TAG, "[LOG]:  复制trace文件: " + sSourceTraceFile);
        String sTraceDestinationFile = config.logSavePath + "trace.txt";
        FileUtils.checkFileExist(sTraceDestinationFile);

        File tempFile = new File(sSourceTraceFile);
        // When no ANR trace exists, the destination path is returned without copying, rather than
        // an empty string.
        if (!tempFile.exists()) {
            LogUtil.i(TAG, "[LOG]:  trace文件不存在，创建空文件");
            return sTraceDestinationFile;
        }

        boolean result = FileUtils.fileCopy(sSourceTraceFile, sTraceDestinationFile);
        return result ? sTraceDestinationFile : "";
    }

    /**
     * 拷贝 cpu&memory
     */
    private String copyCpuMemFile() {
        String logPath = CpuMonitorTask.getCpuLogPath();
        LogUtil.i(TAG, "[LOG]:  复制cpu和内存日志: " + logPath);
        String sTraceDestinationFile = config.logSavePath + "log_Cpu&MemoryInfo.txt";
        FileUtils.checkFileExist(sTraceDestinationFile);

        File tempFile = new File(logPath);
        if (!tempFile.exists()) {
            // 源目录文件不存在，返回目标的空目录
            return sTraceDestinationFile;
        }

        //  目录相同不需要copy
        String parent = tempFile.getParent();
        if (parent != null && parent.equals(config.logSavePath)) {
            // 直接返回源文件路径
            return logPath;
        }

        boolean result = FileUtils.fileCopy(logPath, sTraceDestinationFile);
        return result ? sTraceDestinationFile : "";
    }


    /**
     * Zips the file at LogUtil.getLogPath() into the save folder as logfile-<yyyy-MM-dd>.zip,
     * named by today's date, and returns that path or an empty string when zipping fails.
     */
    private String zipLogcatEventFile() {
        String zipName = "logfile-" + DateUtil.format(new Date(), "yyyy-MM-dd") + ".zip";
        String sLogcatEvent = LogUtil.getLogPath();

        LogUtil.i(TAG, "[LOG]:  复制app内部打印logcat文件: " + sLogcatEvent);
        String sLogcatDestinationFile = config.logSavePath + zipName;

        File tempFile = new File(sLogcatEvent);
        boolean result = ZipHelper.zipFiles(new File[]{tempFile}, sLogcatDestinationFile);
        return result ? sLogcatDestinationFile : "";
    }

    /**
     * A static handler bound to the looper it is given; it holds the collector only through a
     * WeakReference and carries the requestId through to postFile.
     */
    private static class LogcatHandler extends Handler {

        WeakReference<LogCollector> weakReference;
        String requestId;

        public LogcatHandler(LogCollector logCollector, String requestId, Looper looper) {
            super(looper);
            weakReference = new WeakReference<>(logCollector);
            this.requestId = requestId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The capture is stopped before zipping, so the logcat file stops growing and its
            // process ends. The looper is quit afterwards, which ends the HandlerThread once
            // postFile has queued the upload.
            LogcatManager.getInstance().stopWrite();

            weakReference.get().postFile(requestId);
            getLooper().quit();
        }
    }
}
