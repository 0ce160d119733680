package cn.dormenix.deviceutils.lanzheng;

import android.content.Context;

import cn.dormenix.deviceutils.DeviceUtils;

import com.haiyi.jt.signjar.JtSignUtil;
import com.dormenix.parameter.util.LogUtil;

/**
 * 蓝证软件证书信息
 */
public class LanZhengInfo {

    /**
     * The constant key.
     */
    private static final String key = "YOUR_PRIVATE_KEY";

    /**
     * 获取蓝证 SN 码
     *
     * @param context the context
     * @return the lz sn code
     */
    public static String getLZSnCode(Context context) {
        // Any exception is logged and turned into an empty string, so the failure path never
        // returns null.
        try {
            return JtSignUtil.getSnCode(context, key);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            LogUtil.i(DeviceUtils.class, "lz snCode err " + errorMsg);
        }
        return "";
    }
}
