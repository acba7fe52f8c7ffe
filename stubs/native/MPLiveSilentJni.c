/*
 * Stand-in for libMPLiveSilentJni.so, the native silent (no-action) liveness scorer, which can't be had here.
 * Loaded by com.landevio.sdk.mplivedetect.algorithm.MPLiveSilentAlgorithm. Its licence call always refuses, so no
 * engine is ever created: the licence call is the only native method that runs, and the only one
 * exported here.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_landevio_sdk_mplivedetect_algorithm_MPLiveSilentAlgorithm_nativeAuthority(JNIEnv *env, jclass cls, jstring licensePath, jobject context)
{
    return -1; /* licence refused */
}
