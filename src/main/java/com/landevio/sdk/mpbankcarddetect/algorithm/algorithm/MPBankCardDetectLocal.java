/*
 * Local-path selector. At construction it picks MPBankCardAlgWrapper when recognitionType is 0, or
 * ThirdPartyBankCardAlgWrapper when it is 1. It then forwards init, detect and release unchanged
 * to that wrapper.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;

public class MPBankCardDetectLocal implements IBankCardDetect {
	private IBankCardDetect mIBankCardDetect;
	public MPBankCardDetectLocal(MPBankCardDetectInitParam initParam){
		// These literals match FLAG_RECOGNITIONTYPE_ONE (0) and FLAG_RECOGNITIONTYPE_TWO (1) in
		// the init param.
		if(initParam.recognitionType==0){
		     mIBankCardDetect = new MPBankCardAlgWrapper(initParam);
		}
		else{
		    if(initParam.recognitionType==1){
		        mIBankCardDetect = new ThirdPartyBankCardAlgWrapper(initParam);
		    }
		}
	}

	@Override
	public int initBankCardAlgrithm() {
		return mIBankCardDetect.initBankCardAlgrithm();
	}

	@Override
	public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
		return mIBankCardDetect.doBankCardDetect(param);
	}

	@Override
	public int releaseBankCardAlgorithm() {
		return mIBankCardDetect.releaseBankCardAlgorithm();
	}

}
