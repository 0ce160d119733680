/*
 * Catches any exception left uncaught in the process. getInstance creates one handler, and its
 * constructor registers it as the default handler. On a crash the stack trace is saved in sb and
 * the thread sleeps one second. The context is then cast to IAppManager and exitApp is called,
 * after which the optional listener receives the saved trace.
 */
package com.dormenix.edus.base.utils;

import android.content.Context;
import android.util.Log;

import com.dormenix.parameter.util.IAppManager;
import com.dormenix.parameter.util.LogUtil;

/**
 * 程序异常捕获管理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private static CrashHandler sInstance;
    private Context mContext;
    private StringBuffer sb;

    private UncaughtExceptionHanlderListener mHanlderListener;

    public static CrashHandler getInstance(Context context) {
        if (sInstance == null) {
            // Creating the instance is what installs the handler, replacing any previous default
            // handler; later calls return the first instance and ignore their context.
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    private CrashHandler(Context context) {
        this.mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("crash","捕获到了一个错误");
        // 处理异常，记录异常的堆栈信息
        boolean handle = hanldeException(e);
        if (handle) {
            // 延迟1秒 -> 退出程序
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e1) {
                Log.e("ContentValues","error : ",e1);
            }

            // The context given to getInstance must implement IAppManager, or this cast throws
            // ClassCastException.
            IAppManager iAppManager=(IAppManager)mContext;
            Log.e("crash","准备退出app");
            iAppManager.exitApp();
        }
        // With a null throwable no exit happens, and the listener receives whatever sb held
        // before, which may be null.
        if (this.mHanlderListener != null) {
            this.mHanlderListener.handlerUncaughtException(sb);
        }
    }

    // 通过回调取得异常数据
    public void setHanlderListener(UncaughtExceptionHanlderListener hanlderListener) {
        this.mHanlderListener = hanlderListener;
    }


    /**
     * 自定义异常处理
     * @return
     */
    private boolean hanldeException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        String errorInfo = Log.getStackTraceString(ex);
        sb = new StringBuffer(errorInfo);
        LogUtil.d(CrashHandler.class,"\nerror\n"+"uncaughtException:"+errorInfo+"\n");
        return true;
    }

    /**
     * 异常信息回传监听
     */
    public interface UncaughtExceptionHanlderListener {
        void handlerUncaughtException(StringBuffer error);
    }
}
