/*
 * Stand-in for libnlstools_jni, the PDA scan head's engine library that
 * com.newland.pdalibrary.Native loads. There is no scan head here: the library
 * keeps the link state and calls back into Native by the method names it is
 * given, the way the engine does.
 *   - JNI_InitNet connects: it looks up the responsion method named to it and answers true.
 *   - Each command sent while connected is answered through the responsion method
 *     with the same command code and no data.
 *   - It makes no preview frames of its own; a frame handed in through
 *     com.newland.pdalibrary.FrameFeed goes to the preview method named by
 *     JNI_SetonPreviewFrame, without a CodeCoordinate.
 *   - JNI_DeInitNet disconnects; sends and frames are then dropped.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libnlstools_jni.so nlstools_jni.c
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass native_class;      /* com.newland.pdalibrary.Native (global ref) */
static jmethodID responsion_method;
static jmethodID preview_method;
static int connected;

/* A static method of Native by name, or NULL (with the lookup's exception cleared). */
static jmethodID static_method(JNIEnv *env, jstring name, const char *sig)
{
    const char *n;
    jmethodID id;

    n = (*env)->GetStringUTFChars(env, name, NULL);
    if (n == NULL)
        return NULL;
    id = (*env)->GetStaticMethodID(env, native_class, n, sig);
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (id == NULL)
        (*env)->ExceptionClear(env);
    return id;
}

static void hold_native_class(JNIEnv *env, jobject thiz)
{
    if (native_class == NULL) {
        jclass c = (*env)->GetObjectClass(env, thiz);
        native_class = (jclass) (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_newland_pdalibrary_Native_JNI_1InitNet(JNIEnv *env, jobject thiz,
        jstring distribute_name, jstring responsion_name, jint send_timeout, jint receive_timeout)
{
    jboolean ok;

    (void) send_timeout;
    (void) receive_timeout;
    pthread_mutex_lock(&lock);
    hold_native_class(env, thiz);
    (void) distribute_name;
    responsion_method = static_method(env, responsion_name, "(I[BI)I");
    ok = responsion_method != NULL;
    connected = ok;
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_newland_pdalibrary_Native_JNI_1SetonPreviewFrame(JNIEnv *env, jobject thiz, jstring caller)
{
    pthread_mutex_lock(&lock);
    hold_native_class(env, thiz);
    preview_method = static_method(env, caller,
            "([BIIILcom/newland/pdalibrary/CodeCoordinate;)V");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_newland_pdalibrary_Native_JNI_1NetDirectSend(JNIEnv *env, jobject thiz,
        jint cmd, jbyteArray data, jint count)
{
    jmethodID responsion;
    jbyteArray reply;

    (void) thiz;
    (void) data;
    (void) count;
    pthread_mutex_lock(&lock);
    responsion = connected ? responsion_method : NULL;
    pthread_mutex_unlock(&lock);
    if (responsion == NULL)
        return;
    reply = (*env)->NewByteArray(env, 0);
    if (reply == NULL)
        return;
    (*env)->CallStaticIntMethod(env, native_class, responsion, cmd, reply, 0);
    (*env)->DeleteLocalRef(env, reply);
}

JNIEXPORT jboolean JNICALL
Java_com_newland_pdalibrary_Native_JNI_1DeInitNet(JNIEnv *env, jobject thiz)
{
    int was_connected;

    (void) env;
    (void) thiz;
    pthread_mutex_lock(&lock);
    was_connected = connected;
    connected = 0;
    responsion_method = NULL;
    pthread_mutex_unlock(&lock);
    return was_connected ? JNI_TRUE : JNI_FALSE;
}

/*
 * FrameFeed.handIn(byte[] yv12, int width, int height, int state): delivers one
 * frame to the preview method on the calling thread, with no CodeCoordinate.
 * Returns false (frame dropped) unless connected with a preview method set.
 */
JNIEXPORT jboolean JNICALL
Java_com_newland_pdalibrary_FrameFeed_handIn(JNIEnv *env, jclass clazz,
        jbyteArray frame, jint width, jint height, jint state)
{
    jmethodID preview;

    (void) clazz;
    pthread_mutex_lock(&lock);
    preview = connected ? preview_method : NULL;
    pthread_mutex_unlock(&lock);
    if (preview == NULL)
        return JNI_FALSE;
    (*env)->CallStaticVoidMethod(env, native_class, preview, frame, width, height, state, NULL);
    return (*env)->ExceptionCheck(env) ? JNI_FALSE : JNI_TRUE;
}
