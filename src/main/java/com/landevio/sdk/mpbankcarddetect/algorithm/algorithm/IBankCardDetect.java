/*
 * Init, detect and release contract shared by the adapter, the local and remote selectors and the
 * concrete engines.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;

public interface IBankCardDetect {
	int initBankCardAlgrithm();
	MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param);
	int releaseBankCardAlgorithm();
}
