/* Stand-in for the BJ drive-board GPIO library libgpio_control: the device node must exist in the
 * device folder; outputs are "gpio1"/"gpio2", the input is "gpio_in". */
#include "device_state.h"

JNIEXPORT jint JNICALL Java_braridex_GpioControl_open(JNIEnv *e, jclass c, jstring path) {
    char dir[1024], full[2200];
    struct stat st;
    const char *p = (*e)->GetStringUTFChars(e, path, NULL);
    state_dir(e, dir, sizeof dir);
    snprintf(full, sizeof full, "%s/%s", dir, p);
    (*e)->ReleaseStringUTFChars(e, path, p);
    return stat(full, &st) == 0 ? 3 : -1;
}
JNIEXPORT void JNICALL Java_braridex_GpioControl_setGpio1High(JNIEnv *e, jclass c) { state_put_long(e, "gpio1", 1); }
JNIEXPORT void JNICALL Java_braridex_GpioControl_setGpio1Low(JNIEnv *e, jclass c) { state_put_long(e, "gpio1", 0); }
JNIEXPORT void JNICALL Java_braridex_GpioControl_setGpio2High(JNIEnv *e, jclass c) { state_put_long(e, "gpio2", 1); }
JNIEXPORT void JNICALL Java_braridex_GpioControl_setGpio2Low(JNIEnv *e, jclass c) { state_put_long(e, "gpio2", 0); }
JNIEXPORT jint JNICALL Java_braridex_GpioControl_readStatus(JNIEnv *e, jclass c) { return (jint) state_get_long(e, "gpio_in", 0); }
