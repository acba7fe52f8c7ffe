/*
 * Stand-in for the native multi-face capture engine libMPFaceCaptureJni.so (MPFaceCaptureAlgorithm),
 * which can't be had here. The licence check stays in force: Authority refuses whatever licence path
 * and context it is given, so the engine is never created.
 * Only that call runs (an engine is released only once created), so it is the only symbol.
 */
#include <jni.h>

#define LICENCE_REFUSED (-1)

JNIEXPORT jint JNICALL
Java_com_landevio_sdk_mpfacecapture_MPFaceCaptureAlgorithm_Authority(JNIEnv *env, jclass cls, jstring licensePath, jobject context)
{
    return LICENCE_REFUSED;
}
