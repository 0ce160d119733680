/* Stand-in for the BJ Wiegand library libweigan_api: the card number sent is written to "wg26"/"wg34". */
#include "device_state.h"

JNIEXPORT jint JNICALL Java_zenmeren_WeiganControl_getWg26Status(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg26", card); }
JNIEXPORT jint JNICALL Java_zenmeren_WeiganControl_getWg34Status(JNIEnv *e, jclass c, jlong card) { return state_put_long(e, "wg34", card); }
