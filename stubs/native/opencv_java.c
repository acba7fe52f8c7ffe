/*
 * Stand-in for the native image library libopencv_java.so, which MPBankCardAlgorithm loads before its
 * engine. The Java code calls none of its methods, so it only has to load.
 */
int opencv_java_stand_in;
