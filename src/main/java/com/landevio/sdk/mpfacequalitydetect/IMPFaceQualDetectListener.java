/*
 * Marks face-quality listeners and adds nothing to the base algorithm listener.
 */
package com.landevio.sdk.mpfacequalitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPFaceQualDetectListener extends IMPAlgorithmListener
{
}
