/*
 * Stand-in for libMPFaceQualityJni.so, the native face-quality engine, which can't be had here.
 * Loaded by com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectAlgorithm. Its licence call always refuses, so no
 * engine is ever created: the licence call is the only native method that runs, and the only one
 * exported here.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_landevio_sdk_mpfacequalitydetect_MPFaceQualDetectAlgorithm_nativeAuthority(JNIEnv *env, jclass cls, jstring licensePath, jobject context)
{
    return -1; /* licence refused */
}
