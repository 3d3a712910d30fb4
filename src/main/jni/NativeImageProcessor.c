/* Pixel operations on packed ARGB ints for NativeImageProcessor; alpha is kept, channels clamp to 0..255. */
#include <jni.h>

#define FN(name) Java_com_lordatia_militarymanphotosuit_image_1filter_imageprocessors_NativeImageProcessor_##name
#define A(p) ((p) & 0xFF000000)
#define R(p) (((p) >> 16) & 0xFF)
#define G(p) (((p) >> 8) & 0xFF)
#define B(p) ((p) & 0xFF)

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }
static int rnd(float v) { return clamp((int) (v + 0.5f)); } /* round half up; negatives clamp to 0 anyway */
static jint pack(jint p, int r, int g, int b) { return A(p) | (r << 16) | (g << 8) | b; }

JNIEXPORT jintArray JNICALL FN(doBrightness)(JNIEnv *env, jclass cls, jintArray pixels, jint value, jint width, jint height) {
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < width * height; i++) {
        jint p = px[i];
        px[i] = pack(p, clamp(R(p) + value), clamp(G(p) + value), clamp(B(p) + value));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels;
}

JNIEXPORT jintArray JNICALL FN(doContrast)(JNIEnv *env, jclass cls, jintArray pixels, jfloat value, jint width, jint height) {
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < width * height; i++) {
        jint p = px[i];
        px[i] = pack(p, rnd((R(p) - 128) * value + 128), rnd((G(p) - 128) * value + 128), rnd((B(p) - 128) * value + 128));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels;
}

JNIEXPORT jintArray JNICALL FN(doSaturation)(JNIEnv *env, jclass cls, jintArray pixels, jfloat level, jint width, jint height) {
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < width * height; i++) {
        jint p = px[i];
        float gray = 0.299f * R(p) + 0.587f * G(p) + 0.114f * B(p);
        px[i] = pack(p, rnd(gray + (R(p) - gray) * level), rnd(gray + (G(p) - gray) * level), rnd(gray + (B(p) - gray) * level));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels;
}

JNIEXPORT jintArray JNICALL FN(doColorOverlay)(JNIEnv *env, jclass cls, jintArray pixels, jint color, jfloat amount, jint width, jint height) {
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < width * height; i++) {
        jint p = px[i];
        px[i] = pack(p, rnd(R(p) + (R(color) - R(p)) * amount), rnd(G(p) + (G(color) - G(p)) * amount), rnd(B(p) + (B(color) - B(p)) * amount));
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    return pixels;
}
