/*
 * Stand-in for the native image library libopencv_java3.so, which MPIDCardOCRAlgorithm and
 * MPIDCardQualDetectAlgorithm load before their engines. The Java code calls none of its methods,
 * so it only has to load.
 */
int opencv_java3_stand_in;
