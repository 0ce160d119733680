/*
 * Manages log folders and files on external storage: it creates, measures, deletes and copies
 * them, and builds or matches daily names of the form "logfile-<date>.log". getLogDir and
 * getLogCacheDir build paths under "/sdcard/DeviceMonitorLog/" and create each level through
 * checkFileDirectoryExist. checkLogSize walks folders through getFileSizes and getFileSize. Most
 * failures are logged or printed and reported through return values, while getFileSize and
 * getFileSizes pass exceptions on to the caller.
 */
package com.dormenix.parameter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    public static final String TAG = "LogCollector";

    /**
     * 检查文件夹，如果不存在，新建文件夹
     */
    public static void checkFileDirectoryExist(String strSaveLogPath) {
        File fileSaveLogFolderPath = new File(strSaveLogPath);
        // A plain file at the path is removed so that mkdirs can create a folder there. mkdirs
        // also returns false when the folder already exists, so the failure message is logged on
        // every repeat call.
        if (fileSaveLogFolderPath.exists() && fileSaveLogFolderPath.isFile()) {
            fileSaveLogFolderPath.delete();
        }
        boolean result = fileSaveLogFolderPath.mkdirs();
        if (result) {
            LogUtil.d(TAG, "Create log folder success!");
        } else {
            LogUtil.i(TAG, "Create log folder failed!");
        }
    }

    /**
     * 检查文件是否存在
     */
    public static File checkFileExist(String strSaveLogFile) {
        // Any existing file is deleted so the caller gets a new, empty one. The File is returned
        // even when creation failed, so the result alone does not show success.
        File fileSaveLogFile = new File(strSaveLogFile);
        if (fileSaveLogFile.exists()) {
            fileSaveLogFile.delete();
        }
        boolean result = false;
        try {
            result = fileSaveLogFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "创建log日志文件失败");
        }
        if (result) {
            LogUtil.d(TAG, "Create log file success!");
        } else {
            LogUtil.i(TAG, "Create log file failed!");
        }
        return fileSaveLogFile;
    }

    /**
     * 垃圾清理
     */
    public static void deleteDirectory(File file) {
        // Deletes the children depth-first and then the folder itself. If listing returns null,
        // nothing is deleted, and a failed delete is ignored.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] Files = file.listFiles();
                if (Files == null) {
                    return;
                }
                for (File file1 : Files) {
                    if (file1.isDirectory()) {
                        // 递规的方式删除文件夹
                        deleteDirectory(file1);
                    } else {
                        file1.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * 得到文件夹的大小
     *
     * @param filePath 文件夹路径
     */
    public static double checkLogSize(String filePath) {
        File f = new File(filePath);
        long s = 0;
        // If measuring throws, s stays 0 and the result is 0.0.
        try {
            if (f.isDirectory()) {
                s = getFileSizes(f);
            } else {
                s = getFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        // Converts bytes to megabytes with two decimals: 1572864 bytes gives "1.50" and then 1.5.
        // Locale.US keeps a dot as the separator so that Double.valueOf can parse it. Zero bytes
        // formats as ".00", which parses to 0.0.
        return Double.valueOf(df.format(((double) s / (double) (1024 * 1024))));
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        // The size comes from available() on a new stream. A missing file is created empty and
        // counts as 0.
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
        }
        return size;
    }

    /**
     * 取得文件夹大小
     */
    public static long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // A folder that cannot be listed counts as 0 bytes, and subfolders are summed recursively.
        if (flist == null) {
            return size;
        }
        for (File aFlist : flist) {
            if (aFlist.isDirectory()) {
                size = size + getFileSizes(aFlist);
            } else {
                size = size + getFileSize(aFlist);
            }
        }
        return size;
    }

    /**
     * 获取文件名，去掉前缀和后缀,eg:logfile-2018-06-44.log这样的文件名，获取结果为2018-06-44
     */
    public static String getFileNameWithoutExtension(String fileName) {
        int start = 0;
        // Only names containing "logfile" skip past the first hyphen, and only the first dot ends
        // the result. "logfile-abc.log" gives "abc" and "notes.txt" gives "notes". With no dot, or
        // a dot at index 0, the rest of the name is kept. If the dot comes before the first
        // hyphen, substring throws StringIndexOutOfBoundsException.
        if (fileName.contains("logfile")) {
            start = fileName.indexOf("-") + 1;
        }
        int end = fileName.indexOf(".");
        end = end > 0 ? end : fileName.length();
        return fileName.substring(start, end);
    }

    private static Pattern LOG_FILE_PATTERN = Pattern.compile("logfile-(\\d){4}-(\\d){2}-(\\d){2}.log");

    /**
     * 匹配规则及格式logfile-2018-01-01.log
     */
    public static boolean validateLogFile(String fileName) {
        Matcher matcher = LOG_FILE_PATTERN.matcher(fileName);
        // find accepts a match anywhere in the name, so a longer name that contains this form also
        // validates.
        return matcher.find();
    }

    /**
     * 获取Log保存路径
     *
     * @param packageName 包名
     */
    public static String getLogDir(String packageName) {
        String logDir = "/sdcard/DeviceMonitorLog/";
        FileUtils.checkFileDirectoryExist(logDir);
        // With package "com.example.app" this yields "/sdcard/DeviceMonitorLog//com.example.app/",
        // with a doubled separator and a trailing one.
        logDir = logDir + File.separator + packageName + File.separator;
        FileUtils.checkFileDirectoryExist(logDir);

        return logDir;
    }

    /**
     * 获取Log.cache保存路径
     */
    public static String getLogCacheDir() {
        String logDir = "/sdcard/DeviceMonitorLog/";
        FileUtils.checkFileDirectoryExist(logDir);
        // Unlike getLogDir, this path ends without a separator, so callers must add one before a
        // file name.
        logDir = logDir + File.separator + "cache";
        FileUtils.checkFileDirectoryExist(logDir);

        return logDir;
    }

    /**
     * 获取当前logfile名称
     */
    public static String getLogFileName() {
        String mDate = DateUtil.format(new Date(), "yyyy-MM-dd");
        // getFileNameWithoutExtension turns this name back into its date part, and validateLogFile
        // matches it when that part is digits in the 4-2-2 layout.
        String logFile = "logfile-" + mDate + ".log";
        return logFile;
    }

    /**
     * 文件拷贝
     *
     * @param oldFilePath 要被拷贝文件的路径
     * @param newFilePath 生成的文件路径
     */
    public static boolean fileCopy(String oldFilePath, String newFilePath) {
        File file = new File(oldFilePath);
        if (!file.exists()) {
            // Returns false when the source file does not exist.
            return false;
        }
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            // An existing target file is overwritten. Data moves through a 1 KB buffer until read
            // returns -1.
            fos = new FileOutputStream(new File(newFilePath));
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block still closes both streams before false is returned.
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
