/* Stand-in for the board library libposutil401 (PosUtil401): the same device-folder state as libposutil. */
#include "device_state.h"

JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setCameraPower(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "camera_power", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setLanPower(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "lan_power", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setLedBright(JNIEnv *e, jclass c, jint v) { return state_put_long(e, "led", v); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setOTGPower(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "otg_power", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setRelayPower(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "relay", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_setRs485Status(JNIEnv *e, jclass c, jint s) { return state_put_long(e, "rs485", s); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_getWg34Status(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg34", card); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_getWg26Status(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg26", card); }
JNIEXPORT jint JNICALL Java_com_common_pos_api_util_PosUtil401_getPriximitySensorStatus(JNIEnv *e, jclass c) { return (jint) state_get_long(e, "proximity", 0); }
