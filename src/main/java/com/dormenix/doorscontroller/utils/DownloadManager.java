/*
 * Downloads image files over HTTP with OkHttp and saves them under a directory chosen by Type.
 * Each request is wrapped in a Task holding its URL, target name, tag, listener and retry counter.
 * The call runs asynchronously, and transport failures re-enqueue the same Task until its retry
 * limit is reached. A response body is read fully into memory before saveBufferToFile writes it to
 * the path from getFilePath. Results reach the optional DownloadListener on OkHttp's callback
 * thread, with the caller's tag passed back unchanged.
 */
package com.dormenix.doorscontroller.utils;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.edus.base.utils.LogExceptionUtils;
import com.dormenix.parameter.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * okhttp3下载文件管理
 */
public class DownloadManager {

    /**
     * One client is shared by every download of this manager, so its connection pool and
     * dispatcher are reused.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().build();
    /**
     * Counts retries after the first attempt, so the default allows up to three attempts in total.
     */
    private static final int DEFAULT_RETRY_COUNT = 2; // 重试次数
    private static final int READ_BUFFER_SIZE = 100 * 1024; // 100K

    public void downloadFile(String url, String filename, Type type, DownloadListener l) {
        downloadFile(url, filename, type, null, DEFAULT_RETRY_COUNT, l);
    }

    public void downloadFile(String url, String filename, Type type, Object tag, DownloadListener l) {
        downloadFile(url, filename, type, tag, DEFAULT_RETRY_COUNT, l);
    }

    public void downloadFile(String url, String filename, Type type, Object tag, int maxRetryCount, DownloadListener l) {
        Task task = new Task(tag, url, filename, type, maxRetryCount, l);
        downloadFile(task);
    }

    private void downloadFile(final Task task) {
        Request request = new Request.Builder().url(task.url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures reach onFailure. The Task's own counter is incremented
                // and the same Task re-enqueued, so with a limit of 2 the third failure goes to
                // the listener.
                if (task.retryCount < task.maxRetryCount) {
                    task.retryCount++;
                    downloadFile(task);
                } else if (task.listener != null) {
                    task.listener.downloadFail(task.filename, task.tag, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                DownloadListener l = task.listener;
                try {
                    // A non-2xx status is reported as a failure straight away, without a retry.
                    if (response.isSuccessful()) {
                        // The whole body is loaded into memory first, so the file is touched only
                        // after the download has finished.
                        byte[] buffer = response.body().bytes();
                        boolean success = saveBufferToFile(buffer, task.filename, task.type);
                        if (l != null) {
                            if (success) {
                                l.downloadSuccess(task.filename, task.tag);
                            } else {
                                l.downloadFail(task.filename, task.tag, new Exception("write file error"));
                            }
                        }
                    } else if (l != null) {
                        l.downloadFail(task.filename, task.tag, new Exception("Response is not successful!"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (l != null) {
                        l.downloadFail(task.filename, task.tag, e);
                    }
                } finally {
                    // Closing in finally releases the connection whether the save succeeded,
                    // failed or threw.
                    response.close();
                }
            }
        });
    }

    private boolean saveBufferToFile(byte[] buffer, String filename, Type type) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new ByteArrayInputStream(buffer);

            // 保存文件
            String filePath = getFilePath(filename, type);
            File file = new File(filePath);
            // createNewFile returns false for an existing file, but FileOutputStream then
            // truncates and overwrites it anyway.
            file.createNewFile();
            os = new FileOutputStream(file);

            // Copies the in-memory bytes to the file in 100 KB chunks.
            byte[] b1 = new byte[READ_BUFFER_SIZE];
            int length;
            while ((length = is.read(b1)) != -1) {
                os.write(b1, 0, length);
            }
            os.flush();
            return true;
        } catch (Exception e) {
            // Any error is logged and the method falls through to return false, which the caller
            // reports as "write file error".
            LogUtil.i(DownloadManager.class, "保存图片失败：DownloadToFileException---\n Exception:" + e.toString() + "\n errorReason:" + LogExceptionUtils.getException(e));
        } finally {
            // Each stream is closed in its own try, so an error closing one still lets the other
            // close.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.i(DownloadManager.class, "保存图片失败：DownloadToFileException---\n close OutputStream Exception:" + e.toString() + "\n errorReason:" + LogExceptionUtils.getException(e));
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.i(DownloadManager.class, "保存图片失败：DownloadToFileException---\n close OutputStream Exception:" + e.toString() + "\n errorReason:" + LogExceptionUtils.getException(e));
                }
            }
        }
        return false;
    }

    public String getFilePath(String filename, Type type) {
        String filePath = "";
        // Each type maps to its own directory constant, created first if missing. The name is
        // appended directly with ".jpg", so "a1" becomes that directory string followed by
        // "a1.jpg".
        switch (type) {
            case AD_PIC:
                filePath = Constants.AD_PIC;
                checkFolderExist(filePath);
                filePath = filePath + filename + ".jpg";
                break;
            case LIBRARY_PIC:
                filePath = Constants.LIBRARY_PIC;
                checkFolderExist(filePath);
                filePath = filePath + filename + ".jpg";
                break;
        }
        return filePath;
    }

    /**
     * Synchronized because downloads finish on parallel callback threads that may try to create
     * the same folder at once.
     */
    private synchronized void checkFolderExist(String filePath) {
        File file = new File(filePath);
        if (!file.exists())
            file.mkdirs();
    }

    public enum Type {
        LIBRARY_PIC, AD_PIC
    }

    /**
     * Mutable state for one download; retryCount lives here, so retries of one download share a
     * counter while separate downloads count independently.
     */
    private class Task {
        public Object tag;
        public String url;
        public String filename;
        public Type type;
        public int retryCount;
        public int maxRetryCount;
        public DownloadListener listener;

        public Task(Object tag, String url, String filename, Type type, int maxRetryCount, DownloadListener l) {
            this.tag = tag;
            this.url = url;
            this.filename = filename;
            this.type = type;
            this.retryCount = 0;
            this.maxRetryCount = maxRetryCount;
            this.listener = l;
        }
    }

    public interface DownloadListener {
        void downloadSuccess(String filename, Object tag);

        void downloadFail(String filename, Object tag, Exception e);
    }
}
