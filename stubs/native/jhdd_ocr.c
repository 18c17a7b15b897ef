/*
 * Stand-in for libjhdd_ocr, the OCR engine library that com.dorridex.station.StationOcr loads.
 * There is no engine here: it reads no image and no model.
 *   - nativeInit answers a handle (1) for any model path.
 *   - nativeRecognizeAllWithImgtag answers an OcrResult with the text lines handed in for this
 *     frame through com.dorridex.station.OcrFeed: ocrTexts is a JSON array with one
 *     {"text": line} per line, phoneList is empty (it finds no virtual numbers).
 * Only the native methods that the app calls are here.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libjhdd_ocr.so jhdd_ocr.c
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jlong JNICALL
Java_com_dorridex_station_StationOcr_nativeInit(JNIEnv *env, jobject thiz, jobject assets, jstring path)
{
    (void) env;
    (void) thiz;
    (void) assets;
    (void) path;
    return 1;
}

/* Appends s to the JSON text in out (at *len), as a JSON string body. */
static void append_escaped(char *out, size_t *len, const char *s)
{
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            out[(*len)++] = '\\';
            out[(*len)++] = c;
        } else if (c < 0x20) {
            *len += sprintf(out + *len, "\\u%04x", c);
        } else {
            out[(*len)++] = c;
        }
    }
}

JNIEXPORT jobject JNICALL
Java_com_dorridex_station_StationOcr_nativeRecognizeAllWithImgtag(JNIEnv *env, jobject thiz,
        jlong ocr, jbyteArray data, jlong data_len, jint width, jint height, jint img_format, jstring img_tag)
{
    jclass feed, result_class, list_class;
    jobjectArray lines;
    jobject result, phones;
    jsize n, i;
    size_t size = 3, len = 0;
    char *json;

    (void) thiz;
    (void) ocr;
    (void) data;
    (void) data_len;
    (void) width;
    (void) height;
    (void) img_format;
    (void) img_tag;
    feed = (*env)->FindClass(env, "com/dorridex/station/OcrFeed");
    if (feed == NULL)
        return NULL;
    lines = (jobjectArray) (*env)->CallStaticObjectMethod(env, feed,
            (*env)->GetStaticMethodID(env, feed, "take", "()[Ljava/lang/String;"));
    n = (*env)->GetArrayLength(env, lines);
    for (i = 0; i < n; i++) {
        jstring line = (jstring) (*env)->GetObjectArrayElement(env, lines, i);
        size += 13 + 6 * (size_t) (*env)->GetStringUTFLength(env, line);
        (*env)->DeleteLocalRef(env, line);
    }
    json = malloc(size);
    if (json == NULL)
        return NULL;
    json[len++] = '[';
    for (i = 0; i < n; i++) {
        jstring line = (jstring) (*env)->GetObjectArrayElement(env, lines, i);
        const char *text = (*env)->GetStringUTFChars(env, line, NULL);
        len += sprintf(json + len, "%s{\"text\":\"", i > 0 ? "," : "");
        append_escaped(json, &len, text);
        json[len++] = '"';
        json[len++] = '}';
        (*env)->ReleaseStringUTFChars(env, line, text);
        (*env)->DeleteLocalRef(env, line);
    }
    json[len++] = ']';
    json[len] = '\0';

    result_class = (*env)->FindClass(env, "com/dorridex/station/OcrResult");
    result = (*env)->NewObject(env, result_class, (*env)->GetMethodID(env, result_class, "<init>", "()V"));
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, result_class, "ocrTexts", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, json));
    free(json);
    list_class = (*env)->FindClass(env, "java/util/ArrayList");
    phones = (*env)->NewObject(env, list_class, (*env)->GetMethodID(env, list_class, "<init>", "()V"));
    (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, result_class, "phoneList", "Ljava/util/ArrayList;"), phones);
    return result;
}
