/*
 * Holds logging settings in a chain of calls: each setter stores one value and returns the same
 * builder, and the getters hand the values to the code that sets up logging. withContext derives
 * the debug flag, version name and package name from a Context, so it must run before those
 * getters are read; until then they are false or null. Interceptors are kept in the order they
 * were added, and the getters return the builder's own lists.
 */
package com.dormenix.parameter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import me.pqpo.librarylog4a.interceptor.Interceptor;
import me.pqpo.librarylog4a.interceptor.WrapInterceptor;

public class LogBuilder {
    private boolean isDebug;
    private Context context;
    private String packageName;
    /**
     * Online mode and error-log upload start true and the buffer size starts at 1024, while
     * javaWriteFile starts false, until the setters run.
     */
    private boolean isOnLine = true;
    private String appVersion;
    private String upLoadGroupTag;
    private boolean uploadErrorLog = true;
    private boolean javaWriteFile = false;
    private long bufferSize = 1024;

    private List<Interceptor> logInterceptors = new ArrayList<>();
    private List<WrapInterceptor> fileInterceptors = new ArrayList<>();

    public final boolean isDebug() {
        return isDebug;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final Context getContext() {
        return context;
    }

    public final LogBuilder withContext(Context context) {
        this.context = context;
        // isDebug is true only when application info exists and bit value 2 of its flags is set.
        isDebug = context.getApplicationInfo() != null && (context.getApplicationInfo().flags & 2) != 0;
        // An empty version string means the package lookup failed.
        appVersion = getAppVersionName(context);
        packageName = context.getPackageName();
        return this;
    }

    public final String getTag() {
        return upLoadGroupTag;
    }

    public final LogBuilder setTag(String tag) {
        // Wraps the tag, e.g. "cam" becomes "[DORMENIX_cam]" and a null tag becomes
        // "[DORMENIX_null]". getTag returns null until this is called.
        this.upLoadGroupTag = "[DORMENIX_" + tag + "]";
        return this;
    }

    public final boolean isUploadErrorLog() {
        return uploadErrorLog;
    }

    public final LogBuilder setUploadErrorLog(boolean uploadErrorLog) {
        this.uploadErrorLog = uploadErrorLog;
        return this;
    }

    public final boolean isOnLine() {
        return isOnLine;
    }

    public final LogBuilder setOnLine(boolean onLine) {
        isOnLine = onLine;
        return this;
    }

    public final long getBufferSize() {
        return bufferSize;
    }

    public final LogBuilder setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    public boolean isJavaWriteFile() {
        return javaWriteFile;
    }

    public LogBuilder setJavaWriteFile(boolean javaWriteFile) {
        this.javaWriteFile = javaWriteFile;
        return this;
    }

    public final List<Interceptor> getLogInterceptor() {
        // Returns the builder's own list, so changes made through it change the builder's
        // interceptors.
        return logInterceptors;
    }

    public final LogBuilder addLogInterceptor(Interceptor interceptor) {
        // Duplicates and nulls are stored as given.
        logInterceptors.add(interceptor);
        return this;
    }

    public final List<WrapInterceptor> getFileInterceptor() {
        // Returns the builder's own list, as getLogInterceptor does.
        return fileInterceptors;
    }

    public final LogBuilder addFileInterceptor(WrapInterceptor interceptor) {
        fileInterceptors.add(interceptor);
        return this;
    }

    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
