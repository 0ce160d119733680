/*
 * Broadcast action strings and extra keys for controlling the navigation and status bars.
 * DeviceTbControl sends the four hide/show/ban/allow actions directly, while DeviceB5Control sends
 * BROADCAST_INTENT with a bar-name key set to 0 or 1.
 */
package cn.dormenix.deviceutils.hardware;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BarBroadcast {
    //隐藏导航栏广播
    String BROADCAST_HIDE_NAVIGATIONBAR = "com.android.internal.policy.impl.hideNavigationBar";
    //显示导航栏广播
    String BROADCAST_SHOW_NAVIGATIONBAR = "com.android.internal.policy.impl.showNavigationBar";
    //禁止下拉状态栏广播
    String BROADCAST_BAN_STATUSBAR = "com.android.systemui.statusbar.phone.statusclose";
    //允许下拉状态栏广播
    String BROADCAST_ALLOW_STATUSBAR = "com.android.systemui.statusbar.phone.statusopen";

    String BROADCAST_INTENT = "android.intent.action.SYSTEM_UI";
    String BROADCAST_NAVIGATIONBAR = "navigation_bar";
    String BROADCAST_STATUSBAR = "status_bar";
}
