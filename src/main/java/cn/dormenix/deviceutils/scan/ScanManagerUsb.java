/*
 * Opens the USB scanner on a background task and starts ScanServiceUsb once it connects. A failed
 * open is retried a minute later while the attempt count stays below three. init, the retry
 * runnable, usbDetached and destroyVBar share the Vbar, the count and the saved context. The last
 * two set the count to 3 and remove any pending retry. initialized reports false while an open
 * attempt is running.
 */
package cn.dormenix.deviceutils.scan;

import android.content.Context;
import android.content.Intent;

import com.dormenix.parameter.util.LogUtil;

/** 定星眸-扫码器-USB方式的管理工具类 */
public class ScanManagerUsb {
    private static volatile ScanManagerUsb scanManagerUsb = null;
    /** 扫码器对象 */
    private Vbar vbar;
    /** 初始化失败后的重试次数 */
    private int mTime;
    /** 工具类是否已经初始化 */
    private boolean mInitialized = true;
    private Context context;

    public static ScanManagerUsb getInstance() {
        if (scanManagerUsb == null) {
            synchronized (ScanManager.class) {
                if (scanManagerUsb == null) {
                    scanManagerUsb = new ScanManagerUsb();
                }
            }
        }
        return scanManagerUsb;
    }

    /**
     * A count of 0 allows retries; 3 or more stops them.
     */
    public void setTimes(int times) {
        mTime = times;
    }

    /** 初始化USB扫码器 */
    public void init(final Context context) {
        this.context = context;
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                mInitialized = false;
                Vbar current = vbar;
                if (current == null) {
                    current = new Vbar();
                    vbar = current;
                }
                if (current.vbarOpen()) {
                    // usbDetached may clear vbar while vbarOpen runs. The attempt then counts as
                    // finished and the service is not started.
                    if (vbar == null) {
                        //扫码器被拔了
                        mInitialized = true;
                        return;
                    }
                    LogUtil.i("xskj", "扫码器连接成功");
                    //启动服务监听扫码结果
                    Intent intent = new Intent(context, ScanServiceUsb.class);
                    context.startService(intent);
                } else {
                    LogUtil.i("xskj", "扫码器连接失败");
                    // From a count of 0, failures raise it to 1, 2 and 3, and each posts a retry
                    // 60000 ms later. The runnable skips init once the count is 3, so there are
                    // three attempts in all.
                    if (mTime < 3) {
                        mTime++;
                        //如果初始化失败则重试
                        ThreadUtils.runOnUiThread(runnable, 1000 * 60);
                    } else {
                        // Reached only when init runs with the count already at 3 or more. The
                        // instance is dropped, so the next init builds a new Vbar.
                        vbar = null;
                    }
                }
                mInitialized = true;
            }
        });
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mTime < 3) {
                init(context);
            }
        }
    };

    public Vbar getVbar() {
        return vbar;
    }

    public boolean initialized() {
        return mInitialized;
    }

    /** 扫码时，usb拔出事件对应的处理 */
    public void usbDetached() {
        vbar = null;
        setTimes(3);
        ThreadUtils.removeCallbacks(runnable);
        if (context != null) {
            Intent intent = new Intent(context, ScanServiceUsb.class);
            context.stopService(intent);
        }
    }

    /** 销毁扫码器usb-vbar */
    public void destroyVBar() {
        setTimes(3);
        ThreadUtils.removeCallbacks(runnable);
        if (context != null) {
            Intent intent = new Intent(context, ScanServiceUsb.class);
            context.stopService(intent);
        }
        if (vbar != null) {
            vbar.closeDev();
            vbar = null;
        }
    }

    public void vBarLight(boolean isLight) {
        if (vbar != null) {
            vbar.vbarLight(isLight);
        }
    }
}
