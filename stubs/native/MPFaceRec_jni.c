/*
 * Stand-in for the native face recogniser libMPFaceRec_jni.so (MPFaceMatch), which can't be had here.
 * The licence check stays in force: MPFaceVerify refuses whatever licence path and context it is
 * given, so the engine is never created.
 * Only that call runs (an engine is released only once created), so it is the only symbol.
 */
#include <jni.h>

#define LICENCE_REFUSED (-1)

JNIEXPORT jint JNICALL
Java_com_landevio_sdk_mpfacesearch_algorithm_MPFaceMatch_MPFaceVerify(JNIEnv *env, jclass cls, jstring licensePath, jobject context)
{
    return LICENCE_REFUSED;
}
