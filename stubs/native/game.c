/* Stand-in for the native library "game" (cocos2d-x engine and cproxy): an engine without content; the proxy serves only files already in its cache. */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

static char cachesDir[4096] = "";

/* jp.obtarel.dot.Dot */
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_setContentPath(JNIEnv *env, jclass cls, jstring clientPath, jstring serverURL) {}
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_showGL(JNIEnv *env, jclass cls, jboolean show) {}
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_purgeCachedData(JNIEnv *env, jclass cls) {}

/* jp.obtarel.cproxy.CProxyManager: no proxy runs, so it never reports running or busy. */
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeInitialize(JNIEnv *env, jclass cls,
        jstring documentsAbsDir, jstring cachesAbsDir, jstring wwwAbsDir, jstring wwwBaseURL, jboolean bindsLocalhost,
        jstring remoteBaseURL, jstring cdnBaseURL, jstring usernamePassword, jstring apiEndpoint, jstring cdnEndpoint,
        jobject assetManager) {
    const char *dir = (*env)->GetStringUTFChars(env, cachesAbsDir, NULL);
    snprintf(cachesDir, sizeof cachesDir, "%s", dir);
    (*env)->ReleaseStringUTFChars(env, cachesAbsDir, dir);
}
JNIEXPORT jint JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeGetProcessingRequestCount(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeShutdown(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStart(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStop(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeIsRunning(JNIEnv *env, jclass cls) { return JNI_FALSE; }

/* jp.obtarel.dot.DotWebViewClient: the download counters as last updated (total -1 = done, -2/-3 = failed);
   a URL path is cached when <cachesAbsDir><path> exists. */
static jboolean updatedCProxyCache = JNI_FALSE;
static jint downloadTotal = -1, downloadDone = 0;

JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadTotal(JNIEnv *env, jclass cls) { return downloadTotal; }
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadDone(JNIEnv *env, jclass cls) { return downloadDone; }
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_updateCProxyDownload(JNIEnv *env, jclass cls, jint total, jint done) {
    downloadTotal = total;
    downloadDone = done;
    return 0;
}
JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCachedFilePath(JNIEnv *env, jclass cls, jstring url) {
    char path[8192];
    const char *p = (*env)->GetStringUTFChars(env, url, NULL);
    snprintf(path, sizeof path, "%s%s", cachesDir, p);
    (*env)->ReleaseStringUTFChars(env, url, p);
    return (*env)->NewStringUTF(env, cachesDir[0] && access(path, R_OK) == 0 ? path : "");
}
JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_getUpdatedCProxyCache(JNIEnv *env, jclass cls) { return updatedCProxyCache; }
JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_setUpdatedCProxyCache(JNIEnv *env, jclass cls, jboolean updated) {
    updatedCProxyCache = updated;
    return updatedCProxyCache;
}
/* The engine draws nothing; the command it was handed comes back as the crash-log breadcrumb. */
JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_callFromJavaScript(JNIEnv *env, jclass cls, jstring command) {
    return command;
}
