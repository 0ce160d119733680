/*
 * Reads and saves the MQTT server address in SpUtils under iotIp and iotPort and reports each
 * outcome to the NetView as a result code.
 */
package com.dormenix.doorscontroller.ui.activity.presenter;

import android.text.TextUtils;

import com.dormenix.doorscontroller.entity.Constants;
import com.dormenix.doorscontroller.ui.activity.view.NetView;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.Util;
import com.dormenix.parameter.util.LogUtil;

import java.io.File;

public class NetPresenter {
    public static final int SAVE_SETTING_SUCCESS = 1;
    public static final int HTTP_SERVER_IP_EMPTY = 2;
    public static final int MQTT_SERVER_IP_EMPTY = 3;

    private NetView netView;
    public NetPresenter(NetView netView) {
        this.netView = netView;
    }

    /**
     * Either value may be null if it was never saved; the view receives them exactly as stored.
     */
    public void readSetting() {
        String mqttServerIp = (String) SpUtils.getKey("iotIp");
        String mqttServerPort = (String) SpUtils.getKey("iotPort");
        LogUtil.d(NetPresenter.class," mqttServerIp:"+mqttServerIp+
                " mqttServerPort:"+mqttServerPort);
        if (netView!=null) {
            netView.readSettingResult(mqttServerIp,mqttServerPort);
        }
    }

    /**
     * An empty IP or an empty port yields MQTT_SERVER_IP_EMPTY and nothing is stored; with both
     * present, a change to either one deletes LIBRARY_PIC before the new address is saved, while
     * an identical address writes nothing and still reports success.
     */
    public void saveSetting(String mqttServerIp, String mqttServerPort) {
        int result = SAVE_SETTING_SUCCESS;
        if (TextUtils.isEmpty(mqttServerIp)) {
            result = MQTT_SERVER_IP_EMPTY;
        } else {
            if (TextUtils.isEmpty(mqttServerPort)) {
                result = MQTT_SERVER_IP_EMPTY;
            } else {

                String getIp = (String) SpUtils.getKey("iotIp");
                String prot = (String) SpUtils.getKey("iotPort");
                if (!mqttServerIp.equals(getIp) || !mqttServerPort.equals(prot)){
                    File sync = new File(Constants.LIBRARY_PIC);
                    Util.deleteFiles(sync);
                    SpUtils.updateMqttServerAddress(mqttServerIp, mqttServerPort);
                }
            }
        }
        if (netView!=null) {
            netView.saveSettingResult(result);
        }
    }

}
