/*
 * Stand-in for the native detector libyolov2_jni behind util.MobilenetSsd: the trained network
 * can't be had here. Detect finds solid coloured regions on a light background, one region per
 * colour of the table below, which gives the class id; the probability is the share of the
 * region's box that the colour fills. TOLERANCE lets a JPEG's noise pass.
 */
#include <jni.h>
#include <stdlib.h>

static const struct { int id, r, g, b; } CLASSES[] = {
    {5, 255, 0, 0},   /* bottle: red */
    {9, 0, 0, 255},   /* chair: blue */
    {16, 0, 255, 0},  /* pottedplant: green */
};
#define COUNT ((int) (sizeof CLASSES / sizeof CLASSES[0]))
#define TOLERANCE 80
#define MIN_PIXELS 16

JNIEXPORT jboolean JNICALL Java_com_example_jason_aicompetition_util_MobilenetSsd_Init(
        JNIEnv *env, jobject self, jbyteArray param, jbyteArray model) {
    return param != NULL && model != NULL
           && (*env)->GetArrayLength(env, param) > 0 && (*env)->GetArrayLength(env, model) > 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_example_jason_aicompetition_util_MobilenetSsd_Detect(
        JNIEnv *env, jobject self, jobject bitmap) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           pixels, 0, w, 0, 0, w, h);

    int count[COUNT] = {0}, left[COUNT], top[COUNT], right[COUNT], bottom[COUNT];
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int c = px[y * w + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            for (int k = 0; k < COUNT; k++) {
                if (abs(r - CLASSES[k].r) > TOLERANCE || abs(g - CLASSES[k].g) > TOLERANCE
                        || abs(b - CLASSES[k].b) > TOLERANCE) {
                    continue;
                }
                if (count[k]++ == 0) {
                    left[k] = right[k] = x;
                    top[k] = bottom[k] = y;
                }
                if (x < left[k]) left[k] = x;
                if (x > right[k]) right[k] = x;
                if (y < top[k]) top[k] = y;
                if (y > bottom[k]) bottom[k] = y;
                break;
            }
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);

    float out[COUNT * 6];
    int n = 0;
    for (int k = 0; k < COUNT; k++) {
        if (count[k] < MIN_PIXELS) {
            continue;
        }
        float area = (float) (right[k] - left[k] + 1) * (bottom[k] - top[k] + 1);
        out[n++] = CLASSES[k].id;
        out[n++] = count[k] / area;
        out[n++] = (float) left[k] / w;
        out[n++] = (float) top[k] / h;
        out[n++] = (float) (right[k] + 1) / w;
        out[n++] = (float) (bottom[k] + 1) / h;
    }
    jfloatArray result = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, result, 0, n, out);
    return result;
}
