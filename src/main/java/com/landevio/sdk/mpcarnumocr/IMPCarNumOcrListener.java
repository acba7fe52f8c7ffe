/*
 * Marker type that MPCarNumOcr casts its listener to; it adds nothing to IMPAlgorithmListener.
 */
package com.landevio.sdk.mpcarnumocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPCarNumOcrListener extends IMPAlgorithmListener{
}
