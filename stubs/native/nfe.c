/* Stand-in for the face engine libnfe (com.mv.nfe): no models and no licence check; every answer is computed from the image or data given. */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MAXF 16   /* faces per frame */
#define GRID 32   /* feature = GRID x GRID grey levels */
#define DIFF 24   /* |dY|+|dU|+|dV| that sets a pixel apart from the border colour */
#define J(T, C, m) JNIEXPORT T JNICALL Java_com_mv_nfe_##C##_##m

typedef struct { int l, t, s, id, miss; } Box;              /* square face box */
typedef struct { char *token; float *f; int n; } Entry;     /* feature library entry */
typedef struct {
    int minFace, single, maxMiss, nextId, ntr; Box tr[MAXF];  /* detector, tracker */
    Entry *lib; int nlib;                                     /* feature library */
    float *bg; int refresh, area, bw, bh;                     /* foreground model */
} H;
typedef struct { int w, h; unsigned char *p; } Img;          /* Y, U, V planes of w*h bytes */

/* ---- handles ---- */
static jfieldID fid(JNIEnv *e, jobject o) { return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "nativeHandler", "J"); }
static H *hd(JNIEnv *e, jobject o) { return (H *)(intptr_t)(*e)->GetLongField(e, o, fid(e, o)); }
static void alloc(JNIEnv *e, jobject o) {
    H *h = calloc(1, sizeof(H));
    h->minFace = 24; h->maxMiss = 5; h->refresh = 1000; h->area = 6400;
    (*e)->SetLongField(e, o, fid(e, o), (jlong)(intptr_t)h);
}
static void dealloc(JNIEnv *e, jobject o) {
    H *h = hd(e, o);
    if (!h) return;
    for (int i = 0; i < h->nlib; i++) free(h->lib[i].token), free(h->lib[i].f);
    free(h->lib); free(h->bg); free(h);
    (*e)->SetLongField(e, o, fid(e, o), 0);
}

/* ---- images: NV21 frames (turned clockwise by their orientation), bitmaps, image files ---- */
static int px(const Img *im, int c, int x, int y) {
    x = x < 0 ? 0 : x >= im->w ? im->w - 1 : x;
    y = y < 0 ? 0 : y >= im->h ? im->h - 1 : y;
    return im->p[c * im->w * im->h + y * im->w + x];
}
static int nv21(JNIEnv *e, jbyteArray a, int w, int h, int o, Img *im) {
    if (!a || w <= 0 || h <= 0 || (*e)->GetArrayLength(e, a) < w * h * 3 / 2) return 0;
    unsigned char *d = (unsigned char *)(*e)->GetByteArrayElements(e, a, NULL);
    int r = (o / 90 % 4 + 4) % 4, n = w * h;
    im->w = r % 2 ? h : w; im->h = r % 2 ? w : h; im->p = malloc(3 * n);
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++) {
            int sx = r == 0 ? x : r == 1 ? y : r == 2 ? w - 1 - x : w - 1 - y;
            int sy = r == 0 ? y : r == 1 ? h - 1 - x : r == 2 ? h - 1 - y : x;
            int c = n + sy / 2 * w + sx / 2 * 2, i = y * im->w + x;
            im->p[i] = d[sy * w + sx]; im->p[n + i] = d[c + 1]; im->p[2 * n + i] = d[c];
        }
    (*e)->ReleaseByteArrayElements(e, a, (jbyte *)d, JNI_ABORT);
    return 1;
}
static int bitmap(JNIEnv *e, jobject b, Img *im) {
    if (!b) return 0;
    jclass c = (*e)->GetObjectClass(e, b);
    int w = (*e)->CallIntMethod(e, b, (*e)->GetMethodID(e, c, "getWidth", "()I"));
    int h = (*e)->CallIntMethod(e, b, (*e)->GetMethodID(e, c, "getHeight", "()I")), n = w * h;
    if (w <= 0 || h <= 0) return 0;
    jintArray a = (*e)->NewIntArray(e, n);
    (*e)->CallVoidMethod(e, b, (*e)->GetMethodID(e, c, "getPixels", "([IIIIIII)V"), a, 0, w, 0, 0, w, h);
    if ((*e)->ExceptionCheck(e)) return 0;
    jint *p = (*e)->GetIntArrayElements(e, a, NULL);
    im->w = w; im->h = h; im->p = malloc(3 * n);
    for (int i = 0; i < n; i++) {
        int R = p[i] >> 16 & 255, G = p[i] >> 8 & 255, B = p[i] & 255;
        im->p[i] = (77 * R + 150 * G + 29 * B) >> 8;
        im->p[n + i] = ((-43 * R - 85 * G + 128 * B) >> 8) + 128;
        im->p[2 * n + i] = ((128 * R - 107 * G - 21 * B) >> 8) + 128;
    }
    (*e)->ReleaseIntArrayElements(e, a, p, JNI_ABORT);
    return 1;
}
static int file(JNIEnv *e, jstring path, Img *im) {
    jclass f = (*e)->FindClass(e, "android/graphics/BitmapFactory");
    jmethodID m = (*e)->GetStaticMethodID(e, f, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;");
    return path && bitmap(e, (*e)->CallStaticObjectMethod(e, f, m, path), im);
}
static void mean(const Img *im, double x0, double y0, double x1, double y1, double m[3]) {   /* mean Y, U, V */
    int xa = (int)x0, ya = (int)y0, xb = (int)x1 > xa ? (int)x1 : xa + 1, yb = (int)y1 > ya ? (int)y1 : ya + 1;
    m[0] = m[1] = m[2] = 0;
    for (int y = ya; y < yb; y++)
        for (int x = xa; x < xb; x++)
            for (int c = 0; c < 3; c++) m[c] += px(im, c, x, y);
    for (int c = 0; c < 3; c++) m[c] /= (xb - xa) * (yb - ya);
}

/* ---- detection: the square boxes around the regions that differ from the border colour, largest first ---- */
static int detect(const Img *im, int minFace, int single, Box *out) {
    int w = im->w, h = im->h, n = w * h, nf = 0, sp;
    double b[3] = {0};
    for (int x = 0; x < w; x++) for (int c = 0; c < 3; c++) b[c] += px(im, c, x, 0) + px(im, c, x, h - 1);
    for (int y = 0; y < h; y++) for (int c = 0; c < 3; c++) b[c] += px(im, c, 0, y) + px(im, c, w - 1, y);
    for (int c = 0; c < 3; c++) b[c] /= 2 * (w + h);
    unsigned char *fg = malloc(n);
    int *stack = malloc(sizeof(int) * n);
    for (int i = 0; i < n; i++) {
        double d = fabs(im->p[i] - b[0]);
        if (!single) d += fabs(im->p[n + i] - b[1]) + fabs(im->p[2 * n + i] - b[2]);
        fg[i] = d > DIFF;
    }
    for (int i = 0; i < n; i++) {
        if (!fg[i]) continue;
        int x0 = w, y0 = h, x1 = 0, y1 = 0;
        fg[i] = 0; stack[0] = i; sp = 1;
        while (sp) {                                   /* flood fill of one region */
            int j = stack[--sp], x = j % w, y = j / w;
            x0 = x < x0 ? x : x0; x1 = x > x1 ? x : x1; y0 = y < y0 ? y : y0; y1 = y > y1 ? y : y1;
            int k[4] = {x > 0 ? j - 1 : -1, x < w - 1 ? j + 1 : -1, y > 0 ? j - w : -1, y < h - 1 ? j + w : -1};
            for (int q = 0; q < 4; q++) if (k[q] >= 0 && fg[k[q]]) fg[k[q]] = 0, stack[sp++] = k[q];
        }
        int s = x1 - x0 > y1 - y0 ? x1 - x0 + 1 : y1 - y0 + 1;
        s = s > w ? w : s; s = s > h ? h : s;
        if (s < minFace || nf == MAXF) continue;
        int l = (x0 + x1 + 1 - s) / 2, t = (y0 + y1 + 1 - s) / 2;
        Box f = {l < 0 ? 0 : l + s > w ? w - s : l, t < 0 ? 0 : t + s > h ? h - s : t, s, 0, 0};
        int at = nf++;
        while (at && out[at - 1].s < s) out[at] = out[at - 1], at--;
        out[at] = f;
    }
    free(fg); free(stack);
    return nf;
}
/* Face(l,t,r,b) with five points at fixed places of the box: eyes, nose, mouth corners */
static jobject faces(JNIEnv *e, const Box *b, int n, int ids) {
    jclass lc = (*e)->FindClass(e, "java/util/ArrayList"), fc = (*e)->FindClass(e, "com/mv/nfe/Face");
    jobject list = (*e)->NewObject(e, lc, (*e)->GetMethodID(e, lc, "<init>", "()V"));
    jmethodID add = (*e)->GetMethodID(e, lc, "add", "(Ljava/lang/Object;)Z"), ctor = (*e)->GetMethodID(e, fc, "<init>", "(IIII)V");
    jmethodID lm = (*e)->GetMethodID(e, fc, "setLandmark", "(IIIIIIIIII)V"), sid = (*e)->GetMethodID(e, fc, "setId", "(I)V");
    for (int i = 0; i < n; i++) {
        int l = b[i].l, t = b[i].t, s = b[i].s;
#define P(fx, fy) l + (int)lround(fx * s), t + (int)lround(fy * s)
        jobject f = (*e)->NewObject(e, fc, ctor, l, t, l + s, t + s);
        (*e)->CallVoidMethod(e, f, lm, P(.3, .38), P(.7, .38), P(.5, .58), P(.35, .78), P(.65, .78));
        if (ids) (*e)->CallVoidMethod(e, f, sid, b[i].id);
        (*e)->CallBooleanMethod(e, list, add, f);
        (*e)->DeleteLocalRef(e, f);
    }
    return list;
}
static jobject detected(JNIEnv *e, jobject o, Img *im, int ok, int single) {
    Box b[MAXF];
    H *h = hd(e, o);
    if (!ok) return NULL;
    int n = h ? detect(im, h->minFace, single, b) : 0;
    free(im->p);
    return faces(e, b, n, 0);
}
/* tracking: a face keeps the id of the track whose centre lies within half its box; lost tracks live maxMiss frames */
static jobject track(JNIEnv *e, jobject o, jbyteArray a, int w, int h, int r) {
    H *k = hd(e, o);
    Img im;
    Box b[MAXF], old[MAXF];
    if (!k || !nv21(e, a, w, h, r, &im)) return NULL;
    int n = detect(&im, k->minFace, 0, b), no = k->ntr, used[MAXF] = {0};
    free(im.p);
    memcpy(old, k->tr, sizeof old);
    k->ntr = 0;
    for (int i = 0; i < n; i++) {
        for (int j = 0; j < no && !b[i].id; j++)
            if (!used[j] && abs(old[j].l + old[j].s / 2 - b[i].l - b[i].s / 2) < b[i].s / 2 &&
                abs(old[j].t + old[j].s / 2 - b[i].t - b[i].s / 2) < b[i].s / 2) b[i].id = old[j].id, used[j] = 1;
        if (!b[i].id) b[i].id = ++k->nextId;
        k->tr[k->ntr++] = b[i];
    }
    for (int j = 0; j < no; j++) if (!used[j] && ++old[j].miss <= k->maxMiss && k->ntr < MAXF) k->tr[k->ntr++] = old[j];
    return faces(e, b, n, 1);
}

/* ---- figures of a face ---- */
static int lmbox(JNIEnv *e, jintArray a, Box *b) {    /* the box back from the eye points */
    jint p[10];
    if (!a || (*e)->GetArrayLength(e, a) < 10) return 0;
    (*e)->GetIntArrayRegion(e, a, 0, 10, p);
    b->s = (int)lround((p[2] - p[0]) / 0.4);
    b->l = p[0] - (int)lround(.3 * b->s); b->t = p[1] - (int)lround(.38 * b->s);
    return b->s > 0;
}
/* unit vector of the mean-free grey levels of the box's inner 80% on a GRID x GRID grid */
static jfloatArray feature(JNIEnv *e, Img *im, int ok, jintArray lm) {
    Box b;
    float f[GRID * GRID];
    double sum = 0, sq = 0, m[3], c;
    if (!ok) return NULL;
    if (!lmbox(e, lm, &b)) { free(im->p); return NULL; }
    c = .8 * b.s / GRID;
    for (int i = 0; i < GRID * GRID; i++) {
        double x = b.l + .1 * b.s + i % GRID * c, y = b.t + .1 * b.s + i / GRID * c;
        mean(im, x, y, x + c, y + c, m);
        f[i] = (float)m[0]; sum += m[0];
    }
    free(im->p);
    for (int i = 0; i < GRID * GRID; i++) f[i] -= (float)(sum / (GRID * GRID)), sq += f[i] * f[i];
    for (int i = 0; i < GRID * GRID; i++) f[i] = sq > 0 ? (float)(f[i] / sqrt(sq)) : 0;
    jfloatArray r = (*e)->NewFloatArray(e, GRID * GRID);
    (*e)->SetFloatArrayRegion(e, r, 0, GRID * GRID, f);
    return r;
}
static double d2(const float *x, const float *y, int n) {
    double d = 0;
    for (int i = 0; i < n; i++) d += (x[i] - y[i]) * (x[i] - y[i]);
    return d;
}
/* kind 0: squared distance, 1: distance, 2: 1 - cosine, 3: sum of absolute differences */
static float dist(JNIEnv *e, jfloatArray a, jfloatArray b, int n, int kind) {
    float *x = (*e)->GetFloatArrayElements(e, a, NULL), *y = (*e)->GetFloatArrayElements(e, b, NULL);
    double d = 0, xy = 0, xx = 0, yy = 0;
    if (n > (*e)->GetArrayLength(e, a) || n > (*e)->GetArrayLength(e, b)) n = 0;
    for (int i = 0; i < n; i++) d += fabs(x[i] - y[i]), xy += x[i] * y[i], xx += x[i] * x[i], yy += y[i] * y[i];
    d = kind == 0 ? d2(x, y, n) : kind == 1 ? sqrt(d2(x, y, n)) : kind == 2 ? (xx > 0 && yy > 0 ? 1 - xy / sqrt(xx * yy) : 1) : d;
    (*e)->ReleaseFloatArrayElements(e, a, x, JNI_ABORT); (*e)->ReleaseFloatArrayElements(e, b, y, JNI_ABORT);
    return (float)d;
}
/* similarity 0-100 from the squared distance, through the three score levels */
static float similarity(JNIEnv *e, jfloatArray a, jfloatArray b, int n, float l1, float l2, float l3) {
    double d = dist(e, a, b, n, 0);
    double s = d < l1 * .333 ? 1 : d < l1 ? .8 + (l1 - d) * 1.5 / l1 * .2 : d <= l2 ? .8 - (d - l1) / (l2 - l1) * .2
             : d < l3 ? (l3 - d) / (l3 - l2) * .6 : 0;
    return (float)(100 * (s > 1 ? 1 : s));
}
/* {pose class, clarity}: pose 1 is a left-right symmetric face, up to 5; clarity 0-100 from the ratio of
   second to first differences (a sharp edge gives 100, an edge blurred over k pixels 100/k) */
static jintArray quality(JNIEnv *e, Img *im, int ok, int l, int t, int r, int b) {
    double asym = 0, g = 0, lap = 0;
    int n = 0;
    if (!ok) return NULL;
    for (int y = t; y < b; y++)
        for (int x = l; x < r; x++, n++) {
            int c = px(im, 0, x, y);
            asym += abs(c - px(im, 0, l + r - 1 - x, y));
            g += abs(px(im, 0, x + 1, y) - c) + abs(px(im, 0, x, y + 1) - c);
            lap += abs(px(im, 0, x + 1, y) + px(im, 0, x - 1, y) - 2 * c) + abs(px(im, 0, x, y + 1) + px(im, 0, x, y - 1) - 2 * c);
        }
    free(im->p);
    int pose = n ? 1 + (int)fmin(4, asym / n / 12) : 0, q[2] = {pose, g > 0 ? (int)fmin(100, 50 * lap / g) : 0};
    jintArray a = (*e)->NewIntArray(e, 2);
    (*e)->SetIntArrayRegion(e, a, 0, 2, q);
    return a;
}
/* liveness 0-3: colour of the skin (a grey print, screen or infrared picture has none) */
static float live(JNIEnv *e, Img *im, int ok, jintArray lm) {
    Box b;
    double c = 0;
    int n = 0;
    if (!ok) return 0;
    if (lmbox(e, lm, &b))
        for (int y = b.t + b.s / 5; y < b.t + b.s * 9 / 10; y++)
            for (int x = b.l + b.s / 5; x < b.l + b.s * 4 / 5; x++, n++) c += abs(px(im, 1, x, y) - 128) + abs(px(im, 2, x, y) - 128);
    free(im->p);
    return n ? (float)(3 * (c / n) / (c / n + 15)) : 0;
}
/* infrared liveness 0-3: texture (mean gradient) inside the face rect */
static float irLive(JNIEnv *e, Img *im, int ok, int l, int t, int w, int h) {
    double g = 0;
    if (!ok) return 0;
    for (int y = t; y < t + h; y++)
        for (int x = l; x < l + w; x++) g += abs(px(im, 0, x + 1, y) - px(im, 0, x, y)) + abs(px(im, 0, x, y + 1) - px(im, 0, x, y));
    free(im->p);
    g = w > 0 && h > 0 ? g / (w * h) : 0;
    return (float)(3 * g / (g + 10));
}
/* median Y, U, V of the rows y0..y1 (fractions of the box) across the middle 40% of the box */
static void band(const Img *im, int l, int t, int r, int b, double y0, double y1, int m[3]) {
    for (int c = 0; c < 3; c++) {
        int hist[256] = {0}, n = 0, k = 0, below = 0;
        for (int y = t + (int)(y0 * (b - t)); y < t + (int)(y1 * (b - t)); y++)
            for (int x = l + (r - l) * 3 / 10; x < l + (r - l) * 7 / 10; x++, n++) hist[px(im, c, x, y)]++;
        while (k < 255 && (below += hist[k]) * 2 < n) k++;
        m[c] = k;
    }
}
/* 0-1: how far the colour of a covered part lies from the bare skin: the chin (mask) against the
   forehead and the cheeks, whichever is nearer, or the forehead against the cheeks */
static float covered(Img *im, int ok, int l, int t, int r, int b, int chin) {
    int m[3], top[3], mid[3];
    double d1 = 0, d2 = 0, d3 = 0, d;
    if (!ok) return -1;
    band(im, l, t, r, b, .8, .95, m); band(im, l, t, r, b, .1, .25, top); band(im, l, t, r, b, .45, .6, mid);
    free(im->p);
    for (int c = 0; c < 3; c++) d1 += abs(m[c] - top[c]), d2 += abs(m[c] - mid[c]), d3 += abs(top[c] - mid[c]);
    d = chin ? fmin(d1, d2) : d3;
    return (float)(d / (d + 30));
}

/* ---- init: the model folder or model data must be there ---- */
static jint dir(JNIEnv *e, jstring d) {
    struct stat st;
    const char *p = d ? (*e)->GetStringUTFChars(e, d, NULL) : NULL;
    int ok = p && !stat(p, &st) && S_ISDIR(st.st_mode);
    if (p) (*e)->ReleaseStringUTFChars(e, d, p);
    return ok ? 1 : -1;
}
static jint models(JNIEnv *e, int n, ...) {
    va_list v;
    int ok = 1;
    va_start(v, n);
    while (n--) { jbyteArray a = va_arg(v, jbyteArray); ok &= a && (*e)->GetArrayLength(e, a) > 0; }
    va_end(v);
    return ok ? 1 : -1;
}
static void saveBmp(Img *im, const char *path) {   /* 24-bit BMP, rows bottom-up */
    int w = im->w, h = im->h, row = (3 * w + 3) & ~3, size = 54 + row * h;
    unsigned char head[54] = {'B', 'M'}, *line = calloc(row, 1);
    FILE *f = fopen(path, "wb");
    int v[] = {2, size, 10, 54, 14, 40, 18, w, 22, h, 34, row * h};
    for (int i = 0; i < 12; i += 2) for (int k = 0; k < 4; k++) head[v[i] + k] = v[i + 1] >> 8 * k & 255;
    head[26] = 1; head[28] = 24;
    if (f) {
        fwrite(head, 1, 54, f);
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                double Y = px(im, 0, x, y), U = px(im, 1, x, y) - 128, V = px(im, 2, x, y) - 128;
                double c[3] = {Y + 1.772 * U, Y - .344 * U - .714 * V, Y + 1.402 * V};
                for (int k = 0; k < 3; k++) line[3 * x + k] = (unsigned char)fmax(0, fmin(255, c[k]));
            }
            fwrite(line, 1, row, f);
        }
        fclose(f);
    }
    free(line); free(im->p);
}

/* ---- JNI: every native method of com.mv.nfe ---- */
#define LIFE(C) J(void, C, allocate)(JNIEnv *e, jobject o) { alloc(e, o); } \
                J(void, C, deallocate)(JNIEnv *e, jobject o) { dealloc(e, o); }
#define INIT(C, m) J(jint, C, m)(JNIEnv *e, jobject o, jstring d, jstring lic) { return dir(e, d); }
#define NOOP(C, m, ...) J(void, C, m)(JNIEnv *e, jobject o, __VA_ARGS__) {}   /* a setting of a model that this engine has not */
#define B jbyteArray
LIFE(Bench) LIFE(FaceDetector) LIFE(FaceQuality) LIFE(FaceTracker) LIFE(FeatureExtractor) LIFE(FeatureExtractorFor1vs1)
LIFE(FeatureLib) LIFE(Forehead) LIFE(InfraredFaceDetector) LIFE(InfraredFaceTracker) LIFE(InfraredLive) LIFE(LibFaceDetector)
LIFE(Licensor) LIFE(Live) LIFE(MaskDetector) LIFE(SsdDetector)
INIT(FaceDetector, nativeInit) INIT(FaceTracker, nativeInit) INIT(FeatureExtractor, nativeInit) INIT(FeatureExtractorFor1vs1, nativeInit)
INIT(Forehead, nativeInit) INIT(InfraredFaceDetector, nativeInit) INIT(InfraredFaceTracker, nativeInit) INIT(LibFaceDetector, nativeInit)
INIT(SsdDetector, nativeInit) INIT(MaskDetector, nativeInit) INIT(Live, nativeInitWithoutDetector) INIT(InfraredLive, nativeInitWithoutDetector)
NOOP(FaceDetector, nativeSetThreadCount, jint n) NOOP(FaceDetector, nativeSetModelInputSize, jint w, jint h)
NOOP(FaceDetector, nativeSetThreshold, jfloat p, jfloat r, jfloat q) NOOP(LibFaceDetector, nativeSetThreshold, jfloat p, jfloat q)
NOOP(InfraredFaceDetector, nativeSetThreadCount, jint n) NOOP(InfraredFaceDetector, nativeSetThreshold, jfloat p, jfloat r, jfloat q)
NOOP(FaceTracker, nativeSetThreadCount, jint n) NOOP(InfraredFaceTracker, nativeSetThreadCount, jint n) NOOP(Live, nativeSetThreadCount, jint n)
NOOP(FaceTracker, nativeSetDetectionFrequency, jint n) NOOP(InfraredFaceTracker, nativeSetDetectionFrequency, jint n) /* every frame is detected */

J(jint, FaceQuality, nativeInit)(JNIEnv *e, jobject o, jstring d) { return dir(e, d); }
J(jint, FaceDetector, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, B c, B d, jstring l) { return models(e, 4, a, b, c, d); }
J(jint, InfraredFaceDetector, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, B c, B d, jstring l) { return models(e, 4, a, b, c, d); }
J(jint, LibFaceDetector, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, B c, B d, B f, B g, jstring l) { return models(e, 6, a, b, c, d, f, g); }
J(jint, FaceTracker, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, B c, B d, B f, B g, B h, B i, jstring l) { return models(e, 8, a, b, c, d, f, g, h, i); }
J(jint, InfraredFaceTracker, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, B c, B d, B f, B g, B h, B i, jstring l) { return models(e, 8, a, b, c, d, f, g, h, i); }
J(jint, FaceQuality, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b) { return models(e, 2, a, b); }
J(jint, FeatureExtractor, nativeInit2)(JNIEnv *e, jobject o, B a, B b) { return models(e, 2, a, b); }
J(jint, FeatureExtractorFor1vs1, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, jstring l) { return models(e, 2, a, b); }
J(jint, Forehead, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, jstring l) { return models(e, 2, a, b); }
J(jint, InfraredLive, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, jstring l) { return models(e, 2, a, b); }
J(jint, Live, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, jstring l) { return models(e, 2, a, b); }
J(jint, MaskDetector, nativeInitFromAsset)(JNIEnv *e, jobject o, B a, B b, jstring l) { return models(e, 2, a, b); }

/* detectors and trackers */
J(void, FaceDetector, nativeSetMinFaceSize)(JNIEnv *e, jobject o, jint n) { hd(e, o)->minFace = n; }
J(void, LibFaceDetector, nativeSetMinFaceSize)(JNIEnv *e, jobject o, jint n) { hd(e, o)->minFace = n; }
J(void, InfraredFaceDetector, nativeSetMinFaceSize)(JNIEnv *e, jobject o, jint n) { hd(e, o)->minFace = n; }
J(void, InfraredFaceDetector, nativeSetSingleChannel)(JNIEnv *e, jobject o, jboolean s) { hd(e, o)->single = s; }
J(void, FaceTracker, nativeSetMinTargetSize)(JNIEnv *e, jobject o, jint n) { hd(e, o)->minFace = n; }
J(void, InfraredFaceTracker, nativeSetMinTargetSize)(JNIEnv *e, jobject o, jint n) { hd(e, o)->minFace = n; }
J(void, FaceTracker, nativeSetTrackerArgs)(JNIEnv *e, jobject o, jint n, jfloat r, jfloat q) { hd(e, o)->maxMiss = n; }
J(void, InfraredFaceTracker, nativeSetTrackerArgs)(JNIEnv *e, jobject o, jint n, jfloat r, jfloat q) { hd(e, o)->maxMiss = n; }
J(jobject, FaceDetector, nativeDetect)(JNIEnv *e, jobject o, jobject bm) { Img i; return detected(e, o, &i, bitmap(e, bm, &i), 0); }
J(jobject, FaceDetector, nativeDetect1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r) { Img i; return detected(e, o, &i, nv21(e, a, w, h, r, &i), 0); }
J(jobject, FaceDetector, nativeDetect2)(JNIEnv *e, jobject o, jstring p) { Img i; return detected(e, o, &i, file(e, p, &i), 0); }
J(jobject, LibFaceDetector, nativeDetect)(JNIEnv *e, jobject o, jobject bm) { Img i; return detected(e, o, &i, bitmap(e, bm, &i), 0); }
J(jobject, SsdDetector, nativeDetect)(JNIEnv *e, jobject o, jobject bm) { Img i; return detected(e, o, &i, bitmap(e, bm, &i), 0); }
J(jobject, InfraredFaceDetector, nativeDetect)(JNIEnv *e, jobject o, jobject bm) { Img i; return detected(e, o, &i, bitmap(e, bm, &i), hd(e, o) && hd(e, o)->single); }
J(jobject, InfraredFaceDetector, nativeDetect1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jboolean s) { Img i; return detected(e, o, &i, nv21(e, a, w, h, r, &i), s); }
J(jobject, FaceTracker, nativeTrace)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r) { return track(e, o, a, w, h, r); }
J(jobject, InfraredFaceTracker, nativeTrace)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r) { return track(e, o, a, w, h, r); }
J(void, FaceDetector, nativeSaveFrame)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jstring path, jint flag) {
    Img i;
    const char *p = path ? (*e)->GetStringUTFChars(e, path, NULL) : NULL;
    if (p && nv21(e, a, w, h, r, &i)) saveBmp(&i, p);
    if (p) (*e)->ReleaseStringUTFChars(e, path, p);
}

/* quality, liveness, mask, forehead */
J(jintArray, FaceQuality, nativeDetectBitmap)(JNIEnv *e, jobject o, jobject bm, jint l, jint t, jint r, jint b) { Img i; return quality(e, &i, bitmap(e, bm, &i), l, t, r, b); }
J(jintArray, FaceQuality, nativeDetectYuv)(JNIEnv *e, jobject o, B a, jint w, jint h, jint an, jint l, jint t, jint r, jint b) { Img i; return quality(e, &i, nv21(e, a, w, h, an, &i), l, t, r, b); }
J(jfloat, Live, nativeDetect1)(JNIEnv *e, jobject o, jobject bm, jintArray lm) { Img i; return live(e, &i, bitmap(e, bm, &i), lm); }
J(jfloat, Live, nativeDetect2)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jintArray lm) { Img i; return live(e, &i, nv21(e, a, w, h, r, &i), lm); }
J(jfloat, Live, nativeDetect3)(JNIEnv *e, jobject o, jstring p, jintArray lm) { Img i; return live(e, &i, file(e, p, &i), lm); }
J(jfloat, InfraredLive, nativeDetect1)(JNIEnv *e, jobject o, jobject bm, jintArray lm, jboolean s, jint x, jint y, jint w, jint h) { Img i; return irLive(e, &i, bitmap(e, bm, &i), x, y, w, h); }
J(jfloat, InfraredLive, nativeDetect2)(JNIEnv *e, jobject o, B a, jint pw, jint ph, jint r, jintArray lm, jboolean s, jint x, jint y, jint w, jint h) { Img i; return irLive(e, &i, nv21(e, a, pw, ph, r, &i), x, y, w, h); }
J(jfloat, MaskDetector, nativeDetect)(JNIEnv *e, jobject o, jobject bm, jint l, jint t, jint r, jint b) { Img i; return covered(&i, bitmap(e, bm, &i), l, t, r, b, 1); }
J(jfloat, MaskDetector, nativeDetect1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint an, jint l, jint t, jint r, jint b) { Img i; return covered(&i, nv21(e, a, w, h, an, &i), l, t, r, b, 1); }
J(jfloat, Forehead, nativeCovered)(JNIEnv *e, jobject o, jobject bm, jint l, jint t, jint r, jint b) { Img i; return covered(&i, bitmap(e, bm, &i), l, t, r, b, 0); }
J(jfloat, Forehead, nativeCovered1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint an, jint l, jint t, jint r, jint b) { Img i; return covered(&i, nv21(e, a, w, h, an, &i), l, t, r, b, 0); }

/* features */
J(jfloatArray, FeatureExtractor, nativeExtract)(JNIEnv *e, jobject o, jobject bm, jintArray lm, jint mode) { Img i; return feature(e, &i, bitmap(e, bm, &i), lm); }
J(jfloatArray, FeatureExtractor, nativeExtract1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jintArray lm, jint mode) { Img i; return feature(e, &i, nv21(e, a, w, h, r, &i), lm); }
J(jfloatArray, FeatureExtractor, nativeExtract2)(JNIEnv *e, jobject o, jstring p, jintArray lm) { Img i; return feature(e, &i, file(e, p, &i), lm); }
J(jfloatArray, FeatureExtractorFor1vs1, nativeExtract)(JNIEnv *e, jobject o, jobject bm, jintArray lm, jint mode) { Img i; return feature(e, &i, bitmap(e, bm, &i), lm); }
J(jfloatArray, FeatureExtractorFor1vs1, nativeExtract1)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jintArray lm, jint mode) { Img i; return feature(e, &i, nv21(e, a, w, h, r, &i), lm); }
#define LEN(a) (*e)->GetArrayLength(e, a)
J(jfloat, FeatureExtractor, nativeCompareFeature)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jfloat l1, jfloat l2, jfloat l3) { return similarity(e, a, b, LEN(a), l1, l2, l3); }
J(jfloat, FeatureExtractor, nativeCompareFeature1)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jint n, jfloat l1, jfloat l2, jfloat l3) { return similarity(e, a, b, n, l1, l2, l3); }
J(jfloat, FeatureExtractorFor1vs1, nativeCompareFeature)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jfloat l1, jfloat l2, jfloat l3) { return similarity(e, a, b, LEN(a), l1, l2, l3); }
J(jfloat, FeatureExtractor, nativeGetDistance)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b) { return dist(e, a, b, LEN(a), 0); }
J(jfloat, FeatureExtractorFor1vs1, nativeGetDistance)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b) { return dist(e, a, b, LEN(a), 0); }
J(jfloat, FeatureExtractor, nativeGetDistance1)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jint n) { return dist(e, a, b, n, 1); }
J(jfloat, FeatureExtractor, nativeGetDistance2)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jint n) { return dist(e, a, b, n, 2); }
J(jfloat, FeatureExtractor, nativeGetDistance3)(JNIEnv *e, jobject o, jfloatArray a, jfloatArray b, jint n) { return dist(e, a, b, n, 3); }

/* feature library (1:N) */
static int find(H *h, JNIEnv *e, jstring t) {
    const char *s = (*e)->GetStringUTFChars(e, t, NULL);
    int i = h->nlib;
    while (i-- && strcmp(h->lib[i].token, s)) {}
    (*e)->ReleaseStringUTFChars(e, t, s);
    return i;
}
J(void, FeatureLib, nativeAdd)(JNIEnv *e, jobject o, jstring t, jfloatArray f) {
    H *h = hd(e, o);
    int i = find(h, e, t), n = LEN(f);
    if (i < 0) {
        const char *s = (*e)->GetStringUTFChars(e, t, NULL);
        h->lib = realloc(h->lib, sizeof(Entry) * (h->nlib + 1));
        i = h->nlib++; h->lib[i].token = strdup(s); h->lib[i].f = NULL;
        (*e)->ReleaseStringUTFChars(e, t, s);
    }
    h->lib[i].f = realloc(h->lib[i].f, sizeof(float) * n); h->lib[i].n = n;
    (*e)->GetFloatArrayRegion(e, f, 0, n, h->lib[i].f);
}
J(jint, FeatureLib, nativeRemove)(JNIEnv *e, jobject o, jstring t) {
    H *h = hd(e, o);
    int i = find(h, e, t);
    if (i < 0) return 0;
    free(h->lib[i].token); free(h->lib[i].f);
    h->lib[i] = h->lib[--h->nlib];
    return 1;
}
J(void, FeatureLib, nativeClear)(JNIEnv *e, jobject o) {
    H *h = hd(e, o);
    while (h->nlib) h->nlib--, free(h->lib[h->nlib].token), free(h->lib[h->nlib].f);
}
J(jobject, FeatureLib, get)(JNIEnv *e, jobject o) {
    H *h = hd(e, o);
    jclass lc = (*e)->FindClass(e, "java/util/ArrayList"), fc = (*e)->FindClass(e, "com/mv/nfe/FeatureEntity");
    jobject list = (*e)->NewObject(e, lc, (*e)->GetMethodID(e, lc, "<init>", "()V"));
    jmethodID add = (*e)->GetMethodID(e, lc, "add", "(Ljava/lang/Object;)Z"), ctor = (*e)->GetMethodID(e, fc, "<init>", "(Ljava/lang/String;[F)V");
    for (int i = 0; i < h->nlib; i++) {
        jfloatArray f = (*e)->NewFloatArray(e, h->lib[i].n);
        (*e)->SetFloatArrayRegion(e, f, 0, h->lib[i].n, h->lib[i].f);
        (*e)->CallBooleanMethod(e, list, add, (*e)->NewObject(e, fc, ctor, (*e)->NewStringUTF(e, h->lib[i].token), f));
    }
    return list;
}
J(jobject, FeatureLib, nativeCompare)(JNIEnv *e, jobject o, jfloatArray f) {   /* the nearest entry, or null */
    H *h = hd(e, o);
    int best = -1, n = LEN(f);
    double bd = 0;
    float *x = (*e)->GetFloatArrayElements(e, f, NULL);
    for (int i = 0; i < h->nlib; i++) {
        double d = h->lib[i].n == n ? d2(h->lib[i].f, x, n) : INFINITY;
        if (best < 0 || d < bd) best = i, bd = d;
    }
    (*e)->ReleaseFloatArrayElements(e, f, x, JNI_ABORT);
    if (best < 0) return NULL;
    jclass c = (*e)->FindClass(e, "com/mv/nfe/CompareResult");
    return (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "(Ljava/lang/String;D)V"), (*e)->NewStringUTF(e, h->lib[best].token), bd);
}

/* foreground (motion): the frame shrunk to about `area` cells against a running-average background;
   moving when at least 1% of the cells differ by more than pixelDiff grey levels */
J(void, ForegroundDetector, nativeConstructor)(JNIEnv *e, jobject o, jint refresh) { alloc(e, o); hd(e, o)->refresh = refresh > 0 ? refresh : 1; }
J(void, ForegroundDetector, release)(JNIEnv *e, jobject o) { dealloc(e, o); }
J(void, ForegroundDetector, nativeSetAreaSize)(JNIEnv *e, jobject o, jint size) { H *h = hd(e, o); h->area = size; free(h->bg); h->bg = NULL; }
J(jboolean, ForegroundDetector, nativeDetect)(JNIEnv *e, jobject o, B a, jint w, jint h, jint r, jboolean all, jfloat diff) {
    H *k = hd(e, o);
    if (!k || !a || w <= 0 || h <= 0 || LEN(a) < w * h) return JNI_FALSE;
    int s = (int)fmax(1, sqrt((double)w * h / k->area)), bw = w / s, bh = h / s, moved = 0;
    float *cur = calloc(bw * bh, sizeof(float));
    jbyte *y = (*e)->GetByteArrayElements(e, a, NULL);
    for (int j = 0; j < bw * bh; j++) {
        for (int q = 0; q < s * s; q++) cur[j] += (unsigned char)y[(j / bw * s + q / s) * w + j % bw * s + q % s];
        cur[j] /= s * s;
    }
    (*e)->ReleaseByteArrayElements(e, a, y, JNI_ABORT);
    if (!k->bg || k->bw != bw || k->bh != bh) { free(k->bg); k->bg = cur; k->bw = bw; k->bh = bh; return JNI_FALSE; }
    for (int j = 0; j < bw * bh; j++) {
        moved += fabsf(cur[j] - k->bg[j]) > diff;
        k->bg[j] += (cur[j] - k->bg[j]) / k->refresh;
    }
    free(cur);
    return moved * 100 >= bw * bh;
}

/* licensor: writes the device information file (the serial number) and gives its path and MD5 */
J(jobject, Licensor, getInfo)(JNIEnv *e, jobject o) {
    jclass c = (*e)->GetObjectClass(e, o), mc = (*e)->FindClass(e, "java/security/MessageDigest");
    jstring path = (*e)->GetObjectField(e, o, (*e)->GetFieldID(e, c, "deviceInfoPath", "Ljava/lang/String;"));
    jstring sn = (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "getSerialNo", "()Ljava/lang/String;"));
    const char *p = (*e)->GetStringUTFChars(e, path, NULL), *s = sn ? (*e)->GetStringUTFChars(e, sn, NULL) : "";
    char text[256], hex[33];
    int n = snprintf(text, sizeof text, "SN:%s\n", s);
    FILE *f = fopen(p, "w");
    if (f) fputs(text, f), fclose(f);
    (*e)->ReleaseStringUTFChars(e, path, p);
    if (sn) (*e)->ReleaseStringUTFChars(e, sn, s);
    if (!f) return NULL;
    jobject md = (*e)->CallStaticObjectMethod(e, mc, (*e)->GetStaticMethodID(e, mc, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*e)->NewStringUTF(e, "MD5"));
    jbyteArray in = (*e)->NewByteArray(e, n);
    jbyte d[16];
    (*e)->SetByteArrayRegion(e, in, 0, n, (jbyte *)text);
    jbyteArray out = (*e)->CallObjectMethod(e, md, (*e)->GetMethodID(e, mc, "digest", "([B)[B"), in);
    (*e)->GetByteArrayRegion(e, out, 0, 16, d);
    for (int i = 0; i < 16; i++) sprintf(hex + 2 * i, "%02x", (unsigned char)d[i]);
    jclass dc = (*e)->FindClass(e, "com/mv/nfe/DeviceInfo");
    return (*e)->NewObject(e, dc, (*e)->GetMethodID(e, dc, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"), path, (*e)->NewStringUTF(e, hex));
}

/* bench: times `type` rounds of 1000 feature comparisons; with powerSave it rests breakTime ms between rounds */
J(void, Bench, nativeRun)(JNIEnv *e, jobject o, jint type, jint breakTime, jint powerSave) {
    static float a[GRID * GRID], b[GRID * GRID];
    for (int i = 0; i < GRID * GRID; i++) a[i] = (float)sin(i), b[i] = (float)cos(i);
    for (int r = 0; r < (type > 0 ? type : 1); r++) {
        struct timespec t0, t1;
        volatile double d = 0;
        clock_gettime(CLOCK_MONOTONIC, &t0);
        for (int k = 0; k < 1000; k++) for (int i = 0; i < GRID * GRID; i++) d += (a[i] - b[i]) * (a[i] - b[i]);
        clock_gettime(CLOCK_MONOTONIC, &t1);
        fprintf(stderr, "nfe bench round %d: %.3f ms\n", r, (t1.tv_sec - t0.tv_sec) * 1e3 + (t1.tv_nsec - t0.tv_nsec) / 1e6);
        if (powerSave && breakTime > 0) usleep(breakTime * 1000);
    }
}
