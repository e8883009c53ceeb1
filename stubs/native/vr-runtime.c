/*
 * Stand-in for the VR runtime's native side (not rebuilt here): the native methods of the SDK's
 * PvrClient and of VRActivity, built into libnative-lib with native-lib.c, whose keep() records
 * each call (NativeStandIn.last). PvrClient's calls answer from the PvrClient that initNative
 * registered: display info, battery and tracking resets go back to it and so to the headset
 * service stand-in.
 */
#include <jni.h>
#include <stdio.h>

void keep(JNIEnv *env, const char *name, const char *value);

static jobject client;      /* global ref to the PvrClient that called initNative */
static jlong nextPtr = 1;   /* handles of VRActivity's native objects */

#define PVR(name) Java_com_brilerel_vrlib_PvrClient_##name
#define VRA(name) Java_com_quasavex_vractivity_VRActivity_##name

static jobject callObject(JNIEnv *env, jobject obj, const char *method, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), method, sig);
    return (*env)->CallObjectMethod(env, obj, m);
}

static void keepString(JNIEnv *env, const char *name, jobject obj) {
    if (obj == NULL) {
        keep(env, name, "null");
        return;
    }
    jstring s = (jstring) callObject(env, obj, "toString", "()Ljava/lang/String;");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    keep(env, name, c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL PVR(initNative)(JNIEnv *env, jobject thiz) {
    if (client != NULL) (*env)->DeleteGlobalRef(env, client);
    client = (*env)->NewGlobalRef(env, thiz);
    keep(env, "initNative", "");
}

JNIEXPORT void JNICALL PVR(updateDisplayInfo)(JNIEnv *env, jobject thiz) {
    keepString(env, "updateDisplayInfo", callObject(env, thiz, "getDisplayInfo", "()Lcom/pvr/pvrservice/DisplayInfo;"));
}

JNIEXPORT void JNICALL PVR(displayInterrupt)(JNIEnv *env, jobject thiz, jlong time) {
    char buf[32];
    snprintf(buf, sizeof buf, "%lld", (long long) time);
    keep(env, "displayInterrupt", buf);
}

static jint batteryField(JNIEnv *env, const char *field) {
    if (client == NULL) return 0;
    jobject info = callObject(env, client, "getHmdBatteryInfo", "()Lcom/pvr/pvrservice/BatteryInfo;");
    if (info == NULL) return 0;
    return (*env)->GetIntField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), field, "I"));
}

JNIEXPORT jint JNICALL PVR(getHmdBatteryLevel)(JNIEnv *env, jclass clazz) {
    return batteryField(env, "level");
}

JNIEXPORT void JNICALL PVR(resetTrackingForHmd)(JNIEnv *env, jclass clazz, jint type) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", type);
    keep(env, "resetTrackingForHmd", buf);
    if (client == NULL) return;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, client), "resetTracking", "(I)I");
    (*env)->CallIntMethod(env, client, m, type);
}

/* VRActivity: each call is kept with the native object's handle. */
static void keepPtr(JNIEnv *env, const char *name, jlong ptr, int value) {
    char buf[48];
    snprintf(buf, sizeof buf, "ptr=%lld %d", (long long) ptr, value);
    keep(env, name, buf);
}

JNIEXPORT jlong JNICALL VRA(getNativePtr)(JNIEnv *env, jobject thiz) {
    jlong ptr = nextPtr++;
    keepPtr(env, "getNativePtr", ptr, 0);
    return ptr;
}

JNIEXPORT void JNICALL VRA(nativeDestroy)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativeDestroy", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativePause)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativePause", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativeResume)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativeResume", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativesurfaceCreated)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativesurfaceCreated", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativesurfaceDestroyed)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativesurfaceDestroyed", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativesurfaceChanged)(JNIEnv *env, jobject thiz, jlong ptr) { keepPtr(env, "nativesurfaceChanged", ptr, 0); }
JNIEXPORT void JNICALL VRA(nativeRenderEventPush)(JNIEnv *env, jobject thiz, jlong ptr, jint event) { keepPtr(env, "nativeRenderEventPush", ptr, event); }
