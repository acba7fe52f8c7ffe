/*
 * Stand-in for the native bank-card number engine libBank_Card_Number_Recognition.so
 * (MPBankCardAlgorithm), which can't be had here. The Java side checks no licence, so the stand-in
 * engine fails to start instead: LoadModel returns no handle (0) whatever model path it is given.
 * Only that call runs (the engine is released only when it was created), so it is the only symbol.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL
Java_com_landevio_sdk_mpbankcarddetect_algorithm_algorithm_MPBankCardAlgorithm_LoadModel(JNIEnv *env, jclass cls, jstring modelPath)
{
    return 0;
}
