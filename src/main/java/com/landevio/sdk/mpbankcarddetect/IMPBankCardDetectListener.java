/*
 * Marker listener type for bank-card detection, adding nothing to IMPAlgorithmListener.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPBankCardDetectListener extends IMPAlgorithmListener {

}
