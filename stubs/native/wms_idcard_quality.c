/*
 * Stand-in for the native ID-card quality engine libwms_idcard_quality.so (MPIDCardQualDetectAlgorithm),
 * which can't be had here. The licence check stays in force: nativeAuthority refuses whatever licence
 * path and context it is given, so the engine is never created.
 * Only that call runs (an engine is released only once created), so it is the only symbol.
 */
#include <jni.h>

#define LICENCE_REFUSED (-1)

JNIEXPORT jint JNICALL
Java_com_landevio_sdk_mpidcardqualitydetect_MPIDCardQualDetectAlgorithm_nativeAuthority(JNIEnv *env, jclass cls, jstring licensePath, jobject context)
{
    return LICENCE_REFUSED;
}
