/* Stand-in for the thermal module library libthermalimage: body temperature from skin and ambient by a heat balance, vendor records and RS-485 direction as files under $STUBS_DEVICE_DIR/thermal. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void device_path(char *out, size_t size, const char *name) {
    const char *dir = getenv("STUBS_DEVICE_DIR");
    snprintf(out, size, "%s/thermal/%s", dir ? dir : "target/device", name);
}

/* Tb = skin + h * (skin - ambient); h is larger in the high-temperature (special) mode. */
JNIEXPORT jfloat JNICALL Java_com_common_thermalimage2_ThermalImageUtil2_getTbody(JNIEnv *env, jclass cls,
        jfloat ambient, jfloat skin, jint type, jboolean special, jint firmware) {
    float h = special ? 0.24f : 0.19f;
    return skin + h * (skin - ambient);
}

/* Estimate from the mean skin-to-core gradient: Tn = skin + 0.12 * (skin - ambient). */
JNIEXPORT jfloat JNICALL Java_com_common_thermalimage2_ThermalImageUtil2_getTnormal(JNIEnv *env, jclass cls,
        jfloat ambient, jfloat skin) {
    return skin + 0.12f * (skin - ambient);
}

/* Second pass in tenths of a degree: below the reference ambient (tenths) add 0.05 degree per degree colder. */
JNIEXPORT jint JNICALL Java_com_common_thermalimage2_ThermalImageUtil2_secondDeal(JNIEnv *env, jclass cls,
        jint ambient, jint reference, jint temperature, jint type) {
    return ambient < reference ? temperature + (reference - ambient) / 20 : temperature;
}

/* Vendor record N is the file vendorN; null when absent. */
JNIEXPORT jstring JNICALL Java_com_common_thermalimage2_ThermalImageUtil2_readModuleCompensate(JNIEnv *env, jclass cls, jint index) {
    char path[1024], name[32], value[256];
    snprintf(name, sizeof name, "vendor%d", (int) index);
    device_path(path, sizeof path, name);
    FILE *f = fopen(path, "r");
    if (!f) {
        return NULL;
    }
    size_t n = fread(value, 1, sizeof value - 1, f);
    fclose(f);
    value[n] = 0;
    while (n > 0 && (value[n - 1] == '\n' || value[n - 1] == '\r' || value[n - 1] == ' ')) {
        value[--n] = 0;
    }
    return (*env)->NewStringUTF(env, value);
}

/* The RS-485 direction (1 send, 0 receive) is written to the file rs485. */
JNIEXPORT jint JNICALL Java_com_common_thermalimage2_ThermalImageUtil2_setRs485StatusJNI(JNIEnv *env, jclass cls, jint status) {
    char path[1024];
    device_path(path, sizeof path, "rs485");
    FILE *f = fopen(path, "w");
    if (!f) {
        return -1;
    }
    fprintf(f, "%d\n", (int) status);
    fclose(f);
    return 0;
}
