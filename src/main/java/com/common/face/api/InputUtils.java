/*
 * Wraps the platform "extinput" system service and two input broadcasts. getState calls the
 * service's getState(String) by reflection. registerBroastCast_onResume and
 * unregisterBroadCast_onPause attach and detach one receiver, which forwards each broadcast's name
 * and state to a single listener. Both paths use -3 to mean no reading. The two broadcast calls
 * must be paired, because Android throws IllegalArgumentException when unregistering a receiver
 * that is not registered.
 */
package com.common.face.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ExtInput 外接输入接口
 */
public class InputUtils {
    private static final String TAG = "InputUtils";

    // 广播常量定义
    public static final String EXTINPUT_SERVICE = "extinput";


    public static final String EXTINPUT_BROADCASE_ACTION = "android.intent.action.ExtInput";
    public static final String SENOR_CHANGE_ACTION = "android.intent.action.SensorChange";

    private Context mContext = null;
    private Class mInputManagerClass = null;
    private Object mInputManager = null;
    private onExtInputListener mExtInputListener = null;

    interface onExtInputListener {
        public void getDateInfo(String name, int state);
    }

    public InputUtils(Context context) {
        mContext = context;
        // If no "extinput" service exists, getSystemService returns null and getClass throws
        // NullPointerException, so construction fails on such devices.
        mInputManagerClass = mContext.getSystemService(EXTINPUT_SERVICE).getClass();
        mInputManager = mContext.getSystemService(EXTINPUT_SERVICE);

    }


    public void registerBroastCast_onResume(onExtInputListener listener) {

        // 初始化回调对象
        mExtInputListener = listener;

        // 接收外接输入广播
        IntentFilter extinput_filter = new IntentFilter();
        extinput_filter.addAction(EXTINPUT_BROADCASE_ACTION);
        // 接收传感器变化广播
        extinput_filter.addAction(SENOR_CHANGE_ACTION);
        // The receiver is held in a field so the same instance can later be passed to
        // unregisterReceiver.
        mContext.registerReceiver(mInputBroadcastReceiver, extinput_filter);

    }

    public void unregisterBroadCast_onPause() {

        //注销广播
        mContext.unregisterReceiver(mInputBroadcastReceiver);
    }

    BroadcastReceiver mInputBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            // -3 is the default when the intent has no int "state" extra. Such broadcasts are
            // dropped, and so is any broadcast that arrives before a listener is set.
            int state = intent.getIntExtra("state", -3);

            if (null != mExtInputListener && state != -3) {
                mExtInputListener.getDateInfo(name, state);
            }
        }
    };

    /**
     * 获取取指定名称节点的IO状态
     *
     * @param name 节点名称
     * @return 返回指定的I/O状态，失败时返回 -3
     */
    public int getState(String name) {
        int state = -3;
        if (null != mInputManagerClass) {
            try {
                // The method is looked up by name on the service's runtime class on every call. A
                // missing method, an access failure or an exception inside the service is only
                // printed, and -3 is returned.
                Method method = mInputManagerClass.getMethod("getState", String.class);
                state = (int) method.invoke(mInputManager, name);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Not initialized");
        }
        return state;
    }

}
