/*
 * Listener type that MPVideoLib casts to; it adds nothing to IMPAlgorithmListener.
 */
package com.landevio.sdk.mpvideolib;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPVideoLibListener extends IMPAlgorithmListener {
}
