/*
 * Chooses local or remote bank-card detection once, when constructed, from the init flag. Each of
 * the three calls then goes unchanged to that choice.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbankcarddetect.algorithm.algorithm.IBankCardDetect;
import com.landevio.sdk.mpbankcarddetect.algorithm.algorithm.MPBankCardDetectLocal;
import com.landevio.sdk.mpbankcarddetect.algorithm.algorithm.MPBankCardDetectRemote;

public class MPBankCardDetectAdapter implements IBankCardDetect {
	private MPBankCardDetectInitParam mInitParam;
	private IBankCardDetect mBankCardDetectAlg;
	public  MPBankCardDetectAdapter(MPBankCardDetectInitParam initParam){
		mInitParam = initParam;
		// mInitParam must be assigned before isLocalRequest reads it.
		mBankCardDetectAlg=isLocalRequest() ? new MPBankCardDetectLocal(mInitParam): new MPBankCardDetectRemote(mInitParam);
	}

	@Override
	public int initBankCardAlgrithm() {
		return mBankCardDetectAlg.initBankCardAlgrithm();
	}

	@Override
	public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {
		return mBankCardDetectAlg.doBankCardDetect(param);
	}

	@Override
	public int releaseBankCardAlgorithm() {
		return mBankCardDetectAlg.releaseBankCardAlgorithm();
	}
	/**
	  * 是否是本地请求，不是这就是远程请求
	 */
	private boolean isLocalRequest() {
		// Only the lowest bit counts: flag 3 (binary 11) selects local, and flag 2 (binary 10)
		// selects remote.
		return  (mInitParam.flag & 1) > 0;
	}

}
