/*
 * Stand-in for the native ID-card OCR engine libMP_IDCardRec.so (MPIDCardOCRAlgorithm), which can't be
 * had here. The licence check stays in force: Authority refuses whatever licence file and context it
 * is given, so the engine is never created.
 * Only that call runs (an engine is released only once created), so it is the only symbol.
 */
#include <jni.h>

#define LICENCE_REFUSED (-1)

JNIEXPORT jint JNICALL
Java_com_landevio_sdk_mpidcardocr_algorithm_MPIDCardOCRAlgorithm_Authority(JNIEnv *env, jclass cls, jstring licenseFile, jobject context)
{
    return LICENCE_REFUSED;
}
