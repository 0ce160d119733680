/*
 * Owns native state used to read device information for licensing. The constructor needs the nfe
 * library and a non-null CommonConfig. It then allocates native memory and makes sure the engine
 * and auth directories exist before storing their paths. Native getInfo then returns a DeviceInfo,
 * and close frees the native state at most once under a lock.
 */
package com.mv.nfe;

import android.os.Build;

import java.io.File;

/**
 * 授权证书获取相关。
 */
public final class Licensor implements AutoCloseable {
    // nfe 动态库是否加载成功。
    private static boolean libraryFound;

    /**
     * Kept for createDirs, which reads the engine and auth paths from it.
     */
    private CommonConfig config;

    private String authDirPath;

    private String deviceInfoPath;

    // native堆的指针地址。
    private long nativeHandler;

    // 静态加载相关类的动态库字节码。
    static {
        try {
            System.loadLibrary("nfe");
            libraryFound = true;
        } catch (UnsatisfiedLinkError e) {
            libraryFound = false;
            e.printStackTrace();
        }
    }

    // 同步锁。保证内部内存只被释放一次。
    private final Object lockObj = new Object();

    /**
     * 证书管理类。
     *
     * @param config 公共配置类。
     */
    public Licensor(CommonConfig config) {
        if (!libraryFound) {
            throw new RuntimeException("libauth.so not found.");
        }
        // Checked before allocate, so a null config leaves no native memory behind.
        if (config == null) {
            throw new NullPointerException("CommonConfig is null");
        }
        allocate();
        this.config = config;
        // Directories are created before their paths are stored; a failure throws and aborts
        // construction.
        createDirs();
        this.authDirPath = config.getAuthDirPath();
        this.deviceInfoPath = config.getDeviceInfoPath();
    }

    /**
     * 创建相关目录。引擎目录，授权目录。
     */
    private void createDirs() {
        // The engine directory is made first, then the auth directory, each with a single-level
        // mkdir, so a missing parent makes it fail. The isDirectory fallback counts a directory
        // that appeared between exists and mkdir as success.
        File engineDirFile = new File(config.getEngineDirPath());
        boolean flag = true;
        if (!engineDirFile.exists()) {
            flag = engineDirFile.mkdir() || engineDirFile.isDirectory();
        }
        if (!flag) {
            throw new RuntimeException(String.format("create dir -> %s failed.", engineDirFile.getAbsolutePath()));
        }
        File authDirFile = new File(config.getAuthDirPath());
        // flag is only reassigned when this directory was missing; an existing one keeps the
        // engine result, which is already true at this point.
        if (!authDirFile.exists()) {
            flag = authDirFile.mkdir() || authDirFile.isDirectory();
        }
        if (!flag) {
            throw new RuntimeException(String.format("create dir -> %s failed.", authDirFile.getAbsolutePath()));
        }
    }

    @Override
    public void close() throws Exception {
        // The same once-only release as the detectors: under lockObj, a zero handle means already
        // freed.
        synchronized (lockObj) {
            if (this.nativeHandler == 0L) {
                return;
            }
            deallocate();
            this.nativeHandler = 0L;
        }
    }

    /**
     * 获取设备信息类。
     *
     * @return 设备信息类。
     */
    public native DeviceInfo getInfo();

    /**
     * 申请内部分配内存。需在{@link #getInfo()}调用前执行。
     */
    private native void allocate();

    /**
     * 释放内部内存。由{@link #close()}调用。
     */
    private native void deallocate();

    /**
     * 获取设备号。
     *
     * @return 设备号。
     */
    private static String getSerialNo() {
        return Build.SERIAL;
    }
}
