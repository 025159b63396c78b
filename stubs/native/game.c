/* Stand-in for the native library "game" (cocos2d-x engine and cproxy): an engine without content; each call does nothing or answers empty. */
#include <jni.h>

/* jp.obtarel.dot.Dot */
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_setContentPath(JNIEnv *env, jclass cls, jstring clientPath, jstring serverURL) {}
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_showGL(JNIEnv *env, jclass cls, jboolean show) {}
JNIEXPORT void JNICALL Java_jp_obtarel_dot_Dot_purgeCachedData(JNIEnv *env, jclass cls) {}

/* jp.obtarel.cproxy.CProxyManager: no proxy runs, so it never reports running or busy. */
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeInitialize(JNIEnv *env, jclass cls,
        jstring documentsAbsDir, jstring cachesAbsDir, jstring wwwAbsDir, jstring wwwBaseURL, jboolean bindsLocalhost,
        jstring remoteBaseURL, jstring cdnBaseURL, jstring usernamePassword, jstring apiEndpoint, jstring cdnEndpoint,
        jobject assetManager) {}
JNIEXPORT jint JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeGetProcessingRequestCount(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeShutdown(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStart(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeStop(JNIEnv *env, jclass cls) {}
JNIEXPORT jboolean JNICALL Java_jp_obtarel_cproxy_CProxyManager_nativeIsRunning(JNIEnv *env, jclass cls) { return JNI_FALSE; }

/* jp.obtarel.dot.DotWebViewClient: no content to download (total -1 = done), nothing cached. */
static jboolean updatedCProxyCache = JNI_FALSE;

JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadTotal(JNIEnv *env, jclass cls) { return -1; }
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCProxyDownloadDone(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint JNICALL Java_jp_obtarel_dot_DotWebViewClient_updateCProxyDownload(JNIEnv *env, jclass cls, jint total, jint done) { return 0; }
JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_getCachedFilePath(JNIEnv *env, jclass cls, jstring url) {
    return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_getUpdatedCProxyCache(JNIEnv *env, jclass cls) { return updatedCProxyCache; }
JNIEXPORT jboolean JNICALL Java_jp_obtarel_dot_DotWebViewClient_setUpdatedCProxyCache(JNIEnv *env, jclass cls, jboolean updated) {
    updatedCProxyCache = updated;
    return updatedCProxyCache;
}
JNIEXPORT jstring JNICALL Java_jp_obtarel_dot_DotWebViewClient_callFromJavaScript(JNIEnv *env, jclass cls, jstring command) {
    return (*env)->NewStringUTF(env, "");
}
