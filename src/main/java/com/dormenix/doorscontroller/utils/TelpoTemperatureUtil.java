/*
 * Reads a body temperature from the thermal module chosen by Constants.MODEL and records each
 * result under the "temperature" key. init must run first: for A8-D, A8-7 and A8-2 it creates a
 * ThermalImageUtil2 when the temperature setting is on, releasing any previous one, and for T8 it
 * creates a ThermalImageUtil and caches its module info. getTemperature dispatches on the model,
 * rounds to one decimal, saves and returns the value, with 0.0 meaning no reading. release frees
 * both helpers and clears the singleton so the next getInstance builds a fresh object.
 */
package com.dormenix.doorscontroller.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;

import com.common.thermalimage.HotImageCallback;
import com.common.thermalimage.TemperatureBitmapData;
import com.common.thermalimage.TemperatureData;
import com.common.thermalimage.ThermalImageUtil;
import com.common.thermalimage2.HotImageCallback2;
import com.common.thermalimage2.TemperatureData2;
import com.common.thermalimage2.ThermalImageUtil2;
import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.tm.TMModuleUtil;
import com.mv.temperature.TemperatureUtil;

import java.util.Locale;

/**
 * 温度管理类
 */
public class TelpoTemperatureUtil {
    private static TelpoTemperatureUtil _instance;
    ThermalImageUtil util;
    ThermalImageUtil2 temperatureUtil;
    int[] moduleInfo;
    int modelType = -1;
    TemperatureData2 temperatureData2;

    private TelpoTemperatureUtil() {
    }

    public static TelpoTemperatureUtil getInstance() {

        if (_instance == null) {
            _instance = new TelpoTemperatureUtil();
        }

        return _instance;
    }

    public void init(Context context) {

        if (Constants.MODEL.equals("A8-D") || Constants.MODEL.equals("A8-7") || Constants.MODEL.equals("A8-2")) {
            if ((Boolean) SpUtils.getKey("setting_temperature")) {
                if (temperatureUtil != null) {
                    temperatureUtil.release();
                }
                temperatureUtil = new ThermalImageUtil2(context);
            }
        } else if (Constants.MODEL.equals("T8")) {
            util = new ThermalImageUtil(context);
            // Module info is cached here only once, but getTelpoTemp queries it again on every
            // call.
            if (moduleInfo == null) {
                moduleInfo = util.getUsingModule();
            }
        } else if (Constants.MODEL.equals("F2")) {

        }
    }

    /**
     * 获取二代设备温度
     */
    private float getTelpoTemp() {

        // Picks a detection area and a sensor rectangle from the module type, then takes the
        // temperature from the returned data rather than from the callbacks, which are empty. For
        // type 9 the area is 1 with rect (8,13,13,19); for type 20 it is 5 with the default rect;
        // with no module info the type keeps its last value, initially -1, giving area 3 and the
        // default rect.
        TemperatureData temperatureData;
        Rect rect;
        int detectionArea = 3;
        float temp = 0.0f;
        try {
            moduleInfo = util.getUsingModule();
            if (null != moduleInfo) {
                modelType = moduleInfo[0];
            }

            // 按模组型号选择检测区域大小
            if (modelType == 4 || modelType == 8 || modelType == 9
                    || modelType == 10 || modelType == 17) {
                detectionArea = 1;
            } else if (modelType >= 19 && modelType <= 24) {
                detectionArea = 5;
            } else if (modelType == 26) {
                detectionArea = 5;
            }

            if (modelType == 4 || modelType == 9) {
                rect = new Rect(8, 13, 13, 19);
            } else if (modelType == 8 || modelType == 10) {
                rect = new Rect(4, 14, 8, 18);
            } else {
                rect = new Rect(10, 10, 18, 18);
            }

            temperatureData = util.getDataAndBitmap(rect, 0, detectionArea,
                    new HotImageCallback.Stub() {
                        @Override
                        public void onTemperatureFail(String s) throws RemoteException {
                        }

                        @Override
                        public void getTemperatureBimapData(TemperatureBitmapData temperatureBitmapData) throws RemoteException {

                        }
                    });

            if (temperatureData != null) {
                temp = temperatureData.getTemperature();
            }
        } catch (Exception e) {
            e.printStackTrace();
            temp = 0.0f;
        }

        return temp;
    }

    /**
     * 获取温度
     *
     * @return
     */
    public float getTemperature() {

        float temperature = 0.0f;

        // With the setting off, no module is read and 0.0 is saved and returned.
        if ((boolean) SpUtils.getKey("setting_temperature")) {

            try {
                if (Constants.MODEL.equals("A8")) {
                    temperature = TemperatureUtil.dccIndoor(TMModuleUtil.getRawTO(), TMModuleUtil.getRawTA());
                } else if (Constants.MODEL.equals("A8-D") || Constants.MODEL.equals("A8-7") || Constants.MODEL.equals("F2") || Constants.MODEL.equals("A8-2")) {
                    // init does not create temperatureUtil for F2, so that model reads 0.0 here.
                    if (temperatureUtil != null) {
                        temperatureData2 = temperatureUtil.getDataAndBitmap(null
                                , 5.0f
                                , 1
                                , new HotImageCallback2() {
                                    @Override
                                    public void thermalImage(float[][] floats) {

                                    }
                                });

                        if (temperatureData2 != null) {
                            temperature = temperatureData2.getTemperature();
                        }
                    }
                } else if (Constants.MODEL.equals("T8")) {
                    temperature = getTelpoTemp();
                }
            } catch (Exception e) {
                temperature = 0.0f;

                // The value is saved here and again after rounding, both times as 0.0.
                Log.e("体温异常", String.valueOf(e.getMessage()));

                SpUtils.saveKey("temperature", temperature);
                e.printStackTrace();
            }

            // Locale.US guarantees a dot decimal separator that parseFloat accepts; 36.57 becomes
            // "36.6" and then 36.6f.
            String str = String.format(Locale.US, "%.1f", temperature);
            temperature = Float.parseFloat(str);
            if(temperature>0){
                Log.d("检测到体温","ThermalImageUtil: " + temperature);
            }

        }

        // Saved on every call, so the stored value always reflects the latest attempt, including
        // 0.0.
        SpUtils.saveKey("temperature", temperature);

        return temperature;
    }

    public void release() {
        if (util != null) {
            util.release();
            util = null;
        }
        if (temperatureUtil != null) {
            temperatureUtil.release();
            temperatureUtil = null;
        }
        // References to the old object still work afterwards but hold null helpers until init is
        // called on them again.
        _instance = null;
    }
}
