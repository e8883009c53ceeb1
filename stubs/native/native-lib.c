/*
 * Stand-in for the app's native streaming engine and texture renderer (libnative-lib): the JNI
 * methods of StreamingService, MutilTextureUtil and PvrSurfaceTexture, plus the calls of the
 * NativeActivity stand-in (stubs/test). The real engine talks to the PC; this one answers the calls
 * it gets the way the PC and the engine would, posting events through
 * StreamingService.postEventFromNative, and keeps the last arguments of each call so that a run can
 * show them (NativeStandIn.last). vr-runtime.c, built into the same library, stands in for the VR
 * runtime's native side.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define STREAM_MSG_ACTIVITY_CREATED 1
#define STREAM_MSG_ACTIVITY_RESUMED 4
#define STREAM_MSG_INITIALIZED 256
#define STREAM_MSG_IMAGE_AVAILABLE 512
#define STREAM_MSG_STARTING 1024
#define STREAM_MSG_STARTED 2048
#define STREAM_MSG_STOPPING 4096
#define STREAM_MSG_STOPPED 8192
#define NOTIFY_CONNECT_RPC 16385
#define NOTIFY_DISCONNECT_RPC 16386
#define NOTIFY_RECEIVE_HEARTBEAT 16387
#define NOTIFY_START_STREAM 32768

#define MAX_CALLS 64

static jobject service;          /* global ref to the StreamingService */
static jclass serviceClass;      /* global ref to StreamingService */
static int linkUp;               /* the PC link: up between a client's start and a stop/disconnect */
static int steamVR = 1;           /* SteamVR running on the PC (NativeStandIn.pcSteamVR) */
static jstring gpu;               /* the PC's GPU, from the client's config */
static int frameRate = 72;
static int displayMode = 1;
static long long calls;          /* moves the performance numbers on each call */

static struct { char name[48]; char value[256]; } last[MAX_CALLS];

void keep(JNIEnv *env, const char *name, const char *value) {
    int i;
    for (i = 0; i < MAX_CALLS && last[i].name[0]; i++) {
        if (strcmp(last[i].name, name) == 0) break;
    }
    if (i == MAX_CALLS) return;
    strncpy(last[i].name, name, sizeof(last[i].name) - 1);
    strncpy(last[i].value, value, sizeof(last[i].value) - 1);
    char msg[320];
    snprintf(msg, sizeof msg, "%s %s", name, value);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID m = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, m, (*env)->NewStringUTF(env, "native-lib"),
                                (*env)->NewStringUTF(env, msg));
}

static void post(JNIEnv *env, int what, int arg1) {
    if (service == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, serviceClass, "postEventFromNative",
                                            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, serviceClass, m, service, what, arg1, 0, NULL);
}

static int intField(JNIEnv *env, jobject obj, const char *name) {
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, c, name, "I"));
}

#define SVC(name) Java_quasavex_previewtools_StreamingService_##name

JNIEXPORT void JNICALL SVC(nativeInitStream)(JNIEnv *env, jobject thiz) {
    service = (*env)->NewGlobalRef(env, thiz);
    serviceClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    linkUp = 0; /* a new service: no PC link yet */
    steamVR = 1;
    keep(env, "nativeInitStream", "");
}

JNIEXPORT void JNICALL SVC(nativeReleaseStream)(JNIEnv *env, jobject thiz) {
    if (service != NULL) (*env)->DeleteGlobalRef(env, service);
    service = NULL;
    linkUp = 0;
    keep(env, "nativeReleaseStream", "");
}

JNIEXPORT jint JNICALL SVC(nativeStartStreaming)(JNIEnv *env, jobject thiz, jobject config) {
    char buf[96];
    if (config != NULL) {
        frameRate = intField(env, config, "frameRate");
        displayMode = intField(env, config, "displayMode");
        jobject g = (*env)->CallObjectMethod(env, config, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, config), "getGpu", "()Ljava/lang/String;"));
        if (gpu != NULL) (*env)->DeleteGlobalRef(env, gpu);
        gpu = g == NULL ? NULL : (*env)->NewGlobalRef(env, g);
    }
    snprintf(buf, sizeof buf, "config=%s frameRate=%d displayMode=%d", config ? "client" : "null", frameRate, displayMode);
    keep(env, "nativeStartStreaming", buf);
    post(env, STREAM_MSG_STARTING, 2);
    post(env, STREAM_MSG_STARTED, 3);
    if (config != NULL) {
        /* the PC answers: the RPC link comes up and the PC asks to start streaming */
        linkUp = 1;
        post(env, NOTIFY_CONNECT_RPC, 0);
        post(env, NOTIFY_START_STREAM, 0);
    }
    return 0;
}

JNIEXPORT void JNICALL SVC(nativeStopStreaming)(JNIEnv *env, jobject thiz) {
    keep(env, "nativeStopStreaming", "");
    linkUp = 0;
    post(env, STREAM_MSG_STOPPING, 4);
    post(env, STREAM_MSG_STOPPED, 5);
}

JNIEXPORT jint JNICALL SVC(nativeSendKeepAlive)(JNIEnv *env, jobject thiz) {
    char buf[32];
    static long long sent;
    snprintf(buf, sizeof buf, "%lld", ++sent);
    keep(env, "nativeSendKeepAlive", buf);
    if (linkUp) post(env, NOTIFY_RECEIVE_HEARTBEAT, 0);
    return 0;
}

JNIEXPORT void JNICALL SVC(nativeDisconnectRpc)(JNIEnv *env, jobject thiz) {
    keep(env, "nativeDisconnectRpc", "");
    linkUp = 0;
    post(env, NOTIFY_DISCONNECT_RPC, 0);
}

JNIEXPORT void JNICALL SVC(nativeRedirect)(JNIEnv *env, jobject thiz) {
    keep(env, "nativeRedirect", "");
}

JNIEXPORT jint JNICALL SVC(nativeUpdateHmdAndCtrlState)(JNIEnv *env, jobject thiz, jintArray states) {
    char buf[96] = "";
    jsize n = (*env)->GetArrayLength(env, states);
    jint *s = (*env)->GetIntArrayElements(env, states, NULL);
    for (int i = 0; i < n; i++) {
        size_t l = strlen(buf);
        snprintf(buf + l, sizeof buf - l, i ? ",%d" : "%d", s[i]);
    }
    (*env)->ReleaseIntArrayElements(env, states, s, JNI_ABORT);
    keep(env, "nativeUpdateHmdAndCtrlState", buf);
    return 0;
}

JNIEXPORT jboolean JNICALL SVC(nativeStreamVRAvailable)(JNIEnv *env, jclass clazz) {
    return linkUp && steamVR ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL SVC(nativeGetCurrentFrameRate)(JNIEnv *env, jclass clazz) {
    return linkUp ? frameRate - (int) (calls++ % 3) : 0;
}

JNIEXPORT jint JNICALL SVC(nativeGetAverageDelayTime)(JNIEnv *env, jclass clazz) {
    return linkUp ? 30 + (int) (calls++ % 10) : 0;
}

JNIEXPORT void JNICALL SVC(nativeShowMarkTexture)(JNIEnv *env, jclass clazz, jboolean show) {
    keep(env, "nativeShowMarkTexture", show ? "true" : "false");
}

JNIEXPORT jobject JNICALL SVC(nativeGetPerformanceInfo)(JNIEnv *env, jclass clazz) {
    jclass c = (*env)->FindClass(env, "quasavex/previewtools/util/StreamPerformanceBean");
    jobject bean = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    int tick = (int) (calls++ % 20);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setFrameRate", "(I)V"), frameRate - tick % 3);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setGameRenderDelay", "(F)V"), 8.0f + tick / 4.0f);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setEncodingDelay", "(I)V"), 5 + tick % 4);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setTransmitDelay", "(I)V"), 10 + tick);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setDecodingDelay", "(I)V"), 4 + tick % 5);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setTotalDelay", "(I)V"), 35 + tick * 2);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setCodeRate", "(I)V"), 100 + tick);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setResolution", "(I)V"), displayMode);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setAutoCodeRate", "(Z)V"), JNI_TRUE);
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setEncodingFormat", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, "H.264"));
    (*env)->CallVoidMethod(env, bean, (*env)->GetMethodID(env, c, "setPcGPUInfo", "(Ljava/lang/String;)V"), gpu);
    return bean;
}

JNIEXPORT jint JNICALL SVC(nativeInitBulk)(JNIEnv *env, jobject thiz, jobject info) {
    jboolean usb = JNI_FALSE;
    if (info != NULL) {
        jclass c = (*env)->GetObjectClass(env, info);
        usb = (*env)->GetBooleanField(env, info, (*env)->GetFieldID(env, c, "usbConnected", "Z"));
    }
    keep(env, "nativeInitBulk", usb ? "usb" : "none");
    return usb ? 0 : -1;
}

JNIEXPORT void JNICALL SVC(nativeSetLogLevel)(JNIEnv *env, jobject thiz, jint level) {
    char buf[16];
    snprintf(buf, sizeof buf, "%d", level);
    keep(env, "nativeSetLogLevel", buf);
}

JNIEXPORT void JNICALL SVC(nativeForceDebuggable)(JNIEnv *env, jobject thiz, jboolean debuggable) {
    keep(env, "nativeForceDebuggable", debuggable ? "true" : "false");
}

JNIEXPORT void JNICALL SVC(nativeSendData)(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
    char buf[32];
    snprintf(buf, sizeof buf, "%d bytes", size);
    keep(env, "nativeSendData", buf);
    /* the PC's echo: the same bytes come back to the client */
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "receiveData", "([B)V");
    (*env)->CallVoidMethod(env, thiz, m, data);
}

JNIEXPORT void JNICALL Java_quasavex_previewtools_util_MutilTextureUtil_updateExternalTextureData(
        JNIEnv *env, jobject thiz, jobject data, jint size, jint type) {
    char buf[64], name[32];
    static long long frames[4];
    snprintf(buf, sizeof buf, "type=%d size=%d", type, size);
    keep(env, "updateExternalTextureData", buf);
    /* frames per texture type (0 loading, 1 performance), so a run can tell them apart */
    snprintf(name, sizeof name, "texture%d", type & 3);
    snprintf(buf, sizeof buf, "%lld frames of %d bytes", ++frames[type & 3], size);
    keep(env, name, buf);
}

JNIEXPORT void JNICALL Java_quasavex_previewtools_PvrSurfaceTexture_onFrameAvailableNative(
        JNIEnv *env, jobject thiz, jint handle, jlong timestamp) {
    char buf[64];
    snprintf(buf, sizeof buf, "handle=%d time=%lld", handle, (long long) timestamp);
    keep(env, "onFrameAvailableNative", buf);
}

/* The device's native-activity glue: the NativeActivity stand-in reports lifecycle events here. */
JNIEXPORT void JNICALL Java_nativestub_NativeStandIn_activityEvent(JNIEnv *env, jclass clazz, jint what) {
    post(env, what, 0);
    if (what == STREAM_MSG_ACTIVITY_CREATED) post(env, STREAM_MSG_INITIALIZED, 0);
    if (what == STREAM_MSG_ACTIVITY_RESUMED) post(env, STREAM_MSG_IMAGE_AVAILABLE, 0);
}

/* The PC's part: SteamVR quits or comes back while the link stays up. */
JNIEXPORT void JNICALL Java_nativestub_NativeStandIn_pcSteamVR(JNIEnv *env, jclass clazz, jboolean running) {
    steamVR = running;
}

JNIEXPORT jstring JNICALL Java_nativestub_NativeStandIn_last(JNIEnv *env, jclass clazz, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    jstring r = NULL;
    for (int i = 0; i < MAX_CALLS && last[i].name[0]; i++) {
        if (strcmp(last[i].name, n) == 0) {
            r = (*env)->NewStringUTF(env, last[i].value);
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    return r;
}
