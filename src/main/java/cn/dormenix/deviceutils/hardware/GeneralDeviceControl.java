package cn.dormenix.deviceutils.hardware;

import android.content.Context;

/**
 * Per-device hardware actions; the shown implementations are singletons and may do nothing when an
 * action is unsupported.
 */
public interface GeneralDeviceControl {

    /**
     * 设备重启
     */
    void reStart();

    /**
     * 隐藏或显示导航栏
     *
     * @param context           上下文
     * @param hideNavigationBar true - 隐藏导航栏，false - 显示导航栏
     */
    void hideNavigationBar(Context context, boolean hideNavigationBar);

    /**
     * 禁止下拉状态栏
     *
     * @param context       上下文
     * @param hideStatusBar true - 隐藏状态栏，false - 显示状态栏
     */
    void hideStatusBar(Context context, boolean hideStatusBar);
}
