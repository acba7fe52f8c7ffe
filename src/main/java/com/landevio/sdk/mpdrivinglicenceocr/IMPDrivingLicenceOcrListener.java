/*
 * Listener type that driving licence recognition requires; it adds no methods.
 */
package com.landevio.sdk.mpdrivinglicenceocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPDrivingLicenceOcrListener extends IMPAlgorithmListener {
}
