/* Shared by the native stand-ins: device state kept as small text files in one folder
 * (Java property stubs.device.dir; without a JVM, env STUBS_DEVICE_DIR; default target/device). */
#ifndef DEVICE_STATE_H
#define DEVICE_STATE_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static void state_dir(JNIEnv *env, char *out, size_t n) {
    const char *dir = getenv("STUBS_DEVICE_DIR");
    snprintf(out, n, "%s", dir && *dir ? dir : "target/device");
    if (env) {
        jclass sys = (*env)->FindClass(env, "java/lang/System");
        jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                "(Ljava/lang/String;)Ljava/lang/String;");
        jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get,
                (*env)->NewStringUTF(env, "stubs.device.dir"));
        if (v) {
            const char *s = (*env)->GetStringUTFChars(env, v, NULL);
            snprintf(out, n, "%s", s);
            (*env)->ReleaseStringUTFChars(env, v, s);
        }
    }
    mkdir(out, 0755);
}

static void state_path(JNIEnv *env, const char *name, char *out, size_t n) {
    char dir[1024];
    state_dir(env, dir, sizeof dir);
    snprintf(out, n, "%s/%s", dir, name);
}

static int state_put(JNIEnv *env, const char *name, const char *value) {
    char path[1200];
    state_path(env, name, path, sizeof path);
    FILE *f = fopen(path, "w");
    if (!f) return -1;
    fprintf(f, "%s\n", value);
    fclose(f);
    return 0;
}

static int state_put_long(JNIEnv *env, const char *name, long long value) {
    char buf[32];
    snprintf(buf, sizeof buf, "%lld", value);
    return state_put(env, name, buf);
}

/* The number held by the file, or def when the file is missing or empty. */
static long long state_get_long(JNIEnv *env, const char *name, long long def) {
    char path[1200];
    long long v = def;
    state_path(env, name, path, sizeof path);
    FILE *f = fopen(path, "r");
    if (!f) return def;
    if (fscanf(f, "%lld", &v) != 1) v = def;
    fclose(f);
    return v;
}

#endif
