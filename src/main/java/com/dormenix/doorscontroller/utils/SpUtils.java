/*
 * Supplies this app's default settings to the inherited preference helper. It also adds two bulk
 * operations: clearing the recognition and model keys, and resetting the stored MQTT address.
 */
package com.dormenix.doorscontroller.utils;

import com.dormenix.edus.base.utils.SpBaseUtils;

public class SpUtils extends SpBaseUtils{

    /**
     * 初始化参数
     */
    public static void initValue() {
        // Assigns the inherited DEFAULT_* fields; changeMqtt reads the MQTT pair set here.
        DEFAULT_RECOGNISE_THRESHOLD = 82.6f;
        DEFAULT_SILENT_RECOGNITION_THRESHOLD = 2F;
        DEFAULT_OPEN_LIVE = false;
        DEFAULT_OPEN_FACE_MASK = false;
        DEFAULT_OPEN_DETECT_FACE = true;
        DEFAULT_OPEN_COMPRESS_PIC = false;
        DEFAULT_OPEN_SPECK_ENGINE = 2;
        DEFAULT_MQTT_SERVER_IP = "iot.mqtt-broker.example";
        DEFAULT_MQTT_SERVER_PORT = "1884";
        DEFAULT_HTTP_UPLOADIMG = "";
    }

    public static void clearModelConfig(){
        removeKey("pwd");
        removeKey("openSpeckEngine");
        removeKey("openSpeckEngineNew");
        removeKey("openDetectFace");
        removeKey("openCompressPic");
        removeKey("threshold");
        removeKey("livebody");
        removeKey("minimumFace");
        removeKey("voice_templagte");
    }

    /**
     * Writes the default broker address into the iotIp and iotPort keys, which PadConfigUtil
     * compares against each incoming address.
     */
    public static void changeMqtt() {
        saveKey("iotIp", DEFAULT_MQTT_SERVER_IP);
        saveKey("iotPort", DEFAULT_MQTT_SERVER_PORT);

    }

}
