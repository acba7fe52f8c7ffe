/*
 * Marker listener type that MPVinDetect casts its generic algorithm listener to.
 */
package com.landevio.sdk.mpvindetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPVinDetectListener extends IMPAlgorithmListener{

}
