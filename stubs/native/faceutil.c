/* Stand-in for the TPS970 board library libfaceutil (com.common.face.api.FaceUtil): relays "relay<n>"
 * (the board has "relay_count" relays, 2 when not set), RS485 mode, Wiegand output, named GPIOs and
 * LEDs written to the device folder; external inputs "ext_<name>" read from it. */
#include "device_state.h"

#define P(name) Java_com_common_face_api_FaceUtil_##name

static int wiegand_bits = 26;

static int put_named(JNIEnv *e, const char *prefix, jstring name, int value) {
    char file[256];
    const char *s = (*e)->GetStringUTFChars(e, name, NULL);
    snprintf(file, sizeof file, "%s%s", prefix, s);
    (*e)->ReleaseStringUTFChars(e, name, s);
    return state_put_long(e, file, value);
}

JNIEXPORT jint JNICALL P(RelaysSet)(JNIEnv *e, jclass c, jint num, jint status) {
    char file[32];
    if (num < 1 || num > state_get_long(e, "relay_count", 2)) return -1;
    snprintf(file, sizeof file, "relay%d", num);
    return state_put_long(e, file, status);
}
JNIEXPORT jint JNICALL P(RS485SetMode)(JNIEnv *e, jclass c, jint mode) { return state_put_long(e, "rs485", mode); }
JNIEXPORT jint JNICALL P(WiegandSetBitLength)(JNIEnv *e, jclass c, jint bits) { wiegand_bits = bits; return 0; }
JNIEXPORT jint JNICALL P(WiegandSend)(JNIEnv *e, jclass c, jlong card) {
    char file[32];
    snprintf(file, sizeof file, "wg%d", wiegand_bits);
    return state_put_long(e, file, card);
}
JNIEXPORT jint JNICALL P(GPIOSet)(JNIEnv *e, jclass c, jstring name, jint v) { return put_named(e, "gpio_", name, v); }
JNIEXPORT jint JNICALL P(LedSet)(JNIEnv *e, jclass c, jstring name, jint v) { return put_named(e, "led_", name, v); }
JNIEXPORT jint JNICALL P(ExtInputGetState)(JNIEnv *e, jclass c, jstring name) {
    char file[256];
    const char *s = (*e)->GetStringUTFChars(e, name, NULL);
    snprintf(file, sizeof file, "ext_%s", s);
    (*e)->ReleaseStringUTFChars(e, name, s);
    return (jint) state_get_long(e, file, 0);
}
