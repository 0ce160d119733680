/* Stand-in for the board library libposutil (com.common.pos.api.util.PosUtil): relays, lights,
 * colour LEDs, camera power and Wiegand output written to the device folder; sensors read from it. */
#include "device_state.h"

JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setRelayPowerJNI(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "relay", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setRelayPower2Qualcomm(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "relay2", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setRelayPower2RK(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "relay2", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setCameraPowerJNI(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "camera_power", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setIRCameraPower(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "ir_camera_power", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setRs485StatusJNI(JNIEnv *e, jclass c, jint s, jint delay) { return state_put_long(e, "rs485", s); }

/* Fill light: brightness 0 (off) .. 255 (31 on boards that only take 5 bits). */
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setLedBright(JNIEnv *e, jclass c, jint v) { return state_put_long(e, "led", v); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setLedPowerJNI(JNIEnv *e, jclass c, jint v) { return state_put_long(e, "led", v); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setLedLightJNI(JNIEnv *e, jclass c, jint mode, jstring cmd, jint len) {
    const char *s = (*e)->GetStringUTFChars(e, cmd, NULL);
    int r = state_put(e, "led", s);
    (*e)->ReleaseStringUTFChars(e, cmd, s);
    return r;
}
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_getLedLightJNI(JNIEnv *e, jclass c, jint mode) { return (jint) state_get_long(e, "led", 0); }

/* Indicator channels (3 is the work light): led_ctrl<arg>. */
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_controlLedBrightInt(JNIEnv *e, jclass c, jint arg, jint v) {
    char name[32];
    snprintf(name, sizeof name, "led_ctrl%d", arg);
    return state_put_long(e, name, v);
}

/* Colour LEDs 60 white, 61 red, 62 green: color_led<n>. */
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_setColorLedJNI(JNIEnv *e, jclass c, jint status, jint led) {
    char name[32];
    snprintf(name, sizeof name, "color_led%d", led);
    return state_put_long(e, name, status);
}

/* Inputs: 0 the proximity sensor ("proximity"), others "sensor<arg>"; 0 when not set. */
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_getPriximitySensorStatusJNI(JNIEnv *e, jclass c, jint arg) {
    char name[32];
    if (arg == 0) snprintf(name, sizeof name, "proximity");
    else snprintf(name, sizeof name, "sensor%d", arg);
    return (jint) state_get_long(e, name, 0);
}

JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_getWg26StatusJNI(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg26", card); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_getWg32StatusJNI(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg32", card); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil_getWg34StatusJNI(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg34", card); }
