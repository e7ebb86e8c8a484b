/*
 * libqsgamesdk: the native drive behind cn.elrero.gamesdk.base.impl.SdkDrive.
 *
 * It keeps the request parameters the SDK sets (setParams: "oaid", "resolution", "sub_channel"...),
 * the client signature (the init answer's access_token) and, when initNativeDrive is allowed to read
 * device ids, the Android id as "device_id". invokeSdkRequest builds from them the JSON object text
 * that the SDK posts as a request body:
 *
 *   {"package_name":"<the context's package>", "<key>":"<value>" for each stored parameter,
 *    "access_token":"<client signature>" (left out for the init request), "timestamp":<seconds>,
 *    "data":<the caller's params: its JSON object as given, {} for "", else one JSON string>}
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MAX_PARAMS 32

static char *param_keys[MAX_PARAMS];
static char *param_values[MAX_PARAMS];
static int param_count;
static char *client_signature;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* A growing text buffer for the request body. */
typedef struct {
    char *text;
    size_t len;
    size_t cap;
} Buffer;

static void append(Buffer *b, const char *s, size_t n) {
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->text = realloc(b->text, b->cap);
    }
    memcpy(b->text + b->len, s, n);
    b->len += n;
    b->text[b->len] = '\0';
}

static void append_str(Buffer *b, const char *s) {
    append(b, s, strlen(s));
}

/* Appends s as a JSON string: quotes, backslashes and control characters escaped. */
static void append_quoted(Buffer *b, const char *s) {
    char esc[8];
    append_str(b, "\"");
    for (const unsigned char *p = (const unsigned char *) s; *p; p++) {
        if (*p == '"' || *p == '\\') {
            esc[0] = '\\';
            esc[1] = (char) *p;
            append(b, esc, 2);
        } else if (*p < 0x20) {
            snprintf(esc, sizeof esc, "\\u%04x", *p);
            append_str(b, esc);
        } else {
            append(b, (const char *) p, 1);
        }
    }
    append_str(b, "\"");
}

static void append_field(Buffer *b, const char *key, const char *value) {
    if (b->len > 1) {
        append_str(b, ",");
    }
    append_quoted(b, key);
    append_str(b, ":");
    append_quoted(b, value);
}

/* A malloc'd copy of a Java string ("" for null). */
static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Stores value under key (replacing an earlier value); a NULL value removes the key. */
static void put_param(const char *key, const char *value) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < param_count && strcmp(param_keys[i], key) != 0) {
        i++;
    }
    if (i < param_count) {
        free(param_values[i]);
        if (value != NULL) {
            param_values[i] = strdup(value);
        } else {
            free(param_keys[i]);
            param_count--;
            param_keys[i] = param_keys[param_count];
            param_values[i] = param_values[param_count];
        }
    } else if (value != NULL && param_count < MAX_PARAMS) {
        param_keys[param_count] = strdup(key);
        param_values[param_count] = strdup(value);
        param_count++;
    }
    pthread_mutex_unlock(&lock);
}

/* Settings.Secure.getString(context.getContentResolver(), "android_id"), or NULL. */
static char *read_android_id(JNIEnv *env, jobject context) {
    jclass context_class = (*env)->GetObjectClass(env, context);
    jmethodID get_resolver = (*env)->GetMethodID(env, context_class, "getContentResolver",
                                                 "()Landroid/content/ContentResolver;");
    jobject resolver = (*env)->CallObjectMethod(env, context, get_resolver);
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    jmethodID get_string = (*env)->GetStaticMethodID(env, secure, "getString",
            "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    jstring id = (*env)->CallStaticObjectMethod(env, secure, get_string, resolver,
                                                (*env)->NewStringUTF(env, "android_id"));
    if ((*env)->ExceptionCheck(env) || id == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return copy_string(env, id);
}

JNIEXPORT void JNICALL
Java_cn_elrero_gamesdk_base_impl_SdkDrive_initNativeDrive(JNIEnv *env, jobject thiz, jobject context,
                                                         jboolean enable_read_ids) {
    char *device_id = enable_read_ids ? read_android_id(env, context) : NULL;
    put_param("device_id", device_id != NULL && *device_id ? device_id : NULL);
    free(device_id);
}

JNIEXPORT void JNICALL
Java_cn_elrero_gamesdk_base_impl_SdkDrive_setClientSignature(JNIEnv *env, jobject thiz, jstring signature) {
    char *copy = copy_string(env, signature);
    pthread_mutex_lock(&lock);
    free(client_signature);
    client_signature = copy;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_cn_elrero_gamesdk_base_impl_SdkDrive_setParams(JNIEnv *env, jobject thiz, jstring key, jstring value) {
    char *k = copy_string(env, key);
    char *v = copy_string(env, value);
    put_param(k, v);
    free(k);
    free(v);
}

JNIEXPORT jstring JNICALL
Java_cn_elrero_gamesdk_base_impl_SdkDrive_getParams(JNIEnv *env, jobject thiz, jstring key) {
    char *k = copy_string(env, key);
    jstring result = NULL;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < param_count && result == NULL; i++) {
        if (strcmp(param_keys[i], k) == 0) {
            result = (*env)->NewStringUTF(env, param_values[i]);
        }
    }
    pthread_mutex_unlock(&lock);
    free(k);
    return result != NULL ? result : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_cn_elrero_gamesdk_base_impl_SdkDrive_invokeSdkRequest(JNIEnv *env, jobject thiz, jobject context,
                                                          jstring params, jboolean is_init) {
    Buffer body = {NULL, 0, 0};
    append_str(&body, "{");

    jclass context_class = (*env)->GetObjectClass(env, context);
    jmethodID get_package = (*env)->GetMethodID(env, context_class, "getPackageName", "()Ljava/lang/String;");
    char *package_name = copy_string(env, (*env)->CallObjectMethod(env, context, get_package));
    append_field(&body, "package_name", package_name);
    free(package_name);

    pthread_mutex_lock(&lock);
    for (int i = 0; i < param_count; i++) {
        append_field(&body, param_keys[i], param_values[i]);
    }
    if (!is_init && client_signature != NULL) {
        append_field(&body, "access_token", client_signature);
    }
    pthread_mutex_unlock(&lock);

    char timestamp[48];
    snprintf(timestamp, sizeof timestamp, ",\"timestamp\":%ld,\"data\":", (long) time(NULL));
    append_str(&body, timestamp);

    char *data = copy_string(env, params);
    const char *start = data + strspn(data, " \t\r\n");
    if (*start == '\0') {
        append_str(&body, "{}");
    } else if (*start == '{') {
        append_str(&body, start);
    } else {
        append_quoted(&body, data);
    }
    free(data);
    append_str(&body, "}");

    jstring result = (*env)->NewStringUTF(env, body.text);
    free(body.text);
    return result;
}
