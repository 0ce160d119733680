/*
 * Wraps one shared preferences file behind untyped keys. init opens the file, fills a map of
 * defaults from fixed key/value arrays and the DEFAULT_* fields, and can write the missing ones.
 * saveKey picks the typed put method from the value's runtime class. getKey returns the stored
 * value, or else the map's default, so its type is whatever was stored. Bean values are stored as
 * Base64 Java serialization. Updating the broker address saves it, then calls each registered
 * observer.
 */
package com.dormenix.edus.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's settings in the default shared preferences. getKey returns the stored value or the
 * key's typed default, so callers can unbox it. The subclass sets the DEFAULT_* values before
 * init.
 */
public class SpBaseUtils {
    /**
     * init copies these into DEFAULTS when it runs, so a later change takes effect only after init
     * is called again.
     */
    public static float DEFAULT_RECOGNISE_THRESHOLD = 82.6f;
    public static float DEFAULT_SILENT_RECOGNITION_THRESHOLD = 2f;
    public static boolean DEFAULT_OPEN_LIVE = false;
    public static boolean DEFAULT_OPEN_FACE_MASK = false;
    public static boolean DEFAULT_OPEN_DETECT_FACE = true;
    public static boolean DEFAULT_OPEN_COMPRESS_PIC = false;
    public static int DEFAULT_OPEN_SPECK_ENGINE = 2;
    public static String DEFAULT_MQTT_SERVER_IP = "";
    public static String DEFAULT_MQTT_SERVER_PORT = "";
    public static String DEFAULT_HTTP_UPLOADIMG = "";
    /**
     * The IoT address presets of the network screen: the platform broker and a broker on this
     * machine.
     */
    public static String[] IOT_ADDRESS = {"iot.mqtt-broker.example", "127.0.0.1"};

    /**
     * Called with the ip and port exactly as passed to updateMqttServerAddress, after both are
     * saved.
     */
    public interface ServerAddressObserver {
        void mqttServerAddressChange(String ip, String port);
    }

    /**
     * This is null until init runs, and every other method reads it, so any call before init
     * throws NullPointerException.
     */
    private static SharedPreferences sp;
    /**
     * The class of each default decides what getKey returns when nothing is stored, and which
     * typed put saveKey uses when init writes the defaults.
     */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();
    /**
     * A copy-on-write list, so an observer can be added while updateMqttServerAddress is looping
     * over the list.
     */
    private static final List<ServerAddressObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * @param saveDefaults also write the defaults of keys that have no value yet
     */
    public static void init(Context context, boolean saveDefaults) {
        // The name packageName + "_preferences" is the file that PreferenceManager's default
        // preferences use, so preference screens and this class read the same values.
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Clearing lets a repeated init rebuild every default from the current DEFAULT_* values.
        DEFAULTS.clear();
        // These are flat key/value pairs, and every value is a String, so "-1", "0" and "3" come
        // back as Strings, not numbers, while nothing is stored.
        String[] strings = {"authCode", "-1", "corporateName", "", "data_version", "0", "db_version", "",
                "isActived", "0", "logTye", "1", "model_version", "", "mode_open_door", "0",
                "opentime", "3", "padOffTime", "", "padOnTime", "", "padSyncTime", "",
                "pickTimeStart", "", "pickTimeEnd", "", "sendTimeStart", "", "sendTimeEnd", "",
                "pickupIp", "", "pwd", "12345678", "voice_templagte", "", "voice_suffix", "",
                "school_short_name", ""};
        for (int i = 0; i < strings.length; i += 2) {
            DEFAULTS.put(strings[i], strings[i + 1]);
        }
        DEFAULTS.put("iotIp", DEFAULT_MQTT_SERVER_IP);
        DEFAULTS.put("iotPort", DEFAULT_MQTT_SERVER_PORT);
        DEFAULTS.put("httpuploadimg", DEFAULT_HTTP_UPLOADIMG);
        // The numbers autobox to Integer, so saveKey stores them with putInt; each even-index
        // entry must be a String for the cast below.
        Object[] ints = {"cameratime", 5, "door_open_condition", 0, "enterScreen", 30, "hour", 2,
                "iotUploadCount", 0, "iotUploadInterval", 60, "iotUploadSwitch", 0, "loseLogTye", 0,
                "minimumFace", 80, "needSync", 0, "needSyncIng", 0, "reset_retry_count", 0,
                "saveTime", 30, "week", 0, "openSpeckEngineNew", DEFAULT_OPEN_SPECK_ENGINE,
                "iotIpPostion", 1};
        for (int i = 0; i < ints.length; i += 2) {
            DEFAULTS.put((String) ints[i], ints[i + 1]);
        }
        // openSpeckEngine and openSpeckEngineNew both start from the same
        // DEFAULT_OPEN_SPECK_ENGINE value.
        DEFAULTS.put("openSpeckEngine", DEFAULT_OPEN_SPECK_ENGINE);
        DEFAULTS.put("threshold", DEFAULT_RECOGNISE_THRESHOLD);
        DEFAULTS.put("livebody", DEFAULT_SILENT_RECOGNITION_THRESHOLD);
        DEFAULTS.put("temperature", 0f);
        DEFAULTS.put("temperature_threshold", 37.3f);
        DEFAULTS.put("temperature_recompense", 0f);
        DEFAULTS.put("openLive", DEFAULT_OPEN_LIVE);
        DEFAULTS.put("openDetectFace", DEFAULT_OPEN_DETECT_FACE);
        DEFAULTS.put("openCompressPic", DEFAULT_OPEN_COMPRESS_PIC);
        String[] falseKeys = {"is_online", "sendSystemInfoSwitch", "setParentRecognize", "setStudentRecognize",
                "setting_led", "setting_pickup", "setting_screen_saver_switch", "setting_temperature"};
        for (String key : falseKeys) {
            DEFAULTS.put(key, false);
        }
        // Only keys that are absent get written, so stored values survive. Without saveDefaults,
        // getKey still falls back to these defaults in memory.
        if (saveDefaults) {
            for (Map.Entry<String, Object> entry : DEFAULTS.entrySet()) {
                if (!sp.contains(entry.getKey())) {
                    saveKey(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * The runtime class picks the put method. Types not listed, such as Double, fall through to a
     * String, so 1.5d is stored as "1.5" and comes back as a String.
     */
    public static void saveKey(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // On an Android editor, putString with null removes the key, so getKey then returns
            // the default again.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after this sees the new value.
        editor.apply();
    }

    public static void put(String key, Object value) {
        saveKey(key, value);
    }

    /**
     * The stored value, or the key's default (null for a key without one).
     */
    public static Object getKey(String key) {
        // For example, getKey("opentime") with nothing stored returns the String "3", and a key
        // with no default returns null.
        return get(key, DEFAULTS.get(key));
    }

    public static Object get(String key, Object defaultValue) {
        // The value is read by key without a typed getter, so it comes back as whatever type was
        // stored; for example, a String "5" under "cameratime" is returned as a String, not the
        // Integer default.
        Object value = sp.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public static void removeKey(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * The bean and everything it references must be Serializable; otherwise the exception is
     * printed and nothing is saved.
     */
    public static void putBean(String key, Object bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            // NO_WRAP keeps the stored text free of line breaks, and getBean decodes it with the
            // same flag.
            saveKey(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getBean(String key) {
        // Both a missing key and a failed read return null, so callers can't tell the two apart.
        String text = sp.getString(key, null);
        if (text == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void addServerAddressObserver(ServerAddressObserver observer) {
        observers.add(observer);
    }

    /**
     * Stores the new broker address and tells the observers, which reconnect there.
     */
    public static void updateMqttServerAddress(String ip, String port) {
        // Both keys are saved before any observer runs, so an observer that reads iotPort or calls
        // getMqttServerAddressByIp sees the new values.
        saveKey("iotIp", ip);
        saveKey("iotPort", port);
        for (ServerAddressObserver observer : observers) {
            // Observers run on the caller's thread, one after another.
            observer.mqttServerAddressChange(ip, port);
        }
    }

    /**
     * The broker URL for an address already resolved from iotIp, on the stored port.
     */
    public static String getMqttServerAddressByIp(String ip) {
        return "tcp://" + ip + ":" + getKey("iotPort");
    }
}
