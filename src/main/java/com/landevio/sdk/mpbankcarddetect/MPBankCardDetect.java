/*
 * Connects a caller's listener to a bank-card detector. initAlgorithm asks the listener for its
 * init parameters and builds an adapter from them. executeAlgorithm runs detection, passes the
 * result to the listener and also returns it. releaseAlgorithm drops the listener and frees the
 * adapter. initAlgorithm must succeed first, because executeAlgorithm uses the listener and
 * adapter it sets.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPBankCardDetect implements IMPAlgorithm {
	private IMPBankCardDetectListener mLisener;
	private MPBankCardDetectInitParam mInitParam;
	private MPBankCardDetectAdapter  mAdapter;

	@Override
	public int initAlgorithm(IMPAlgorithmListener listener) {
		int code=-1;
		if(listener==null){
			code=-1;
			MPLog.e("Landevio", "MPBankCardDetect initAlgorithm  code="+code+", IMPBankCardDetectListener have no implements");
			return code;
		}
		else{
			// A listener of any other IMPAlgorithmListener type fails this cast with
			// ClassCastException.
			mLisener=(IMPBankCardDetectListener)listener;
		}
		mInitParam=(MPBankCardDetectInitParam)listener.onAlgorithmInit();
		if(mInitParam==null){
			code=-1;
			MPLog.e("Landevio", "MPBankCardDetect initAlgorithm  code="+code+", MPBankCardDetectInitParam is null");
			return code;
		}
		else{
			mAdapter=new MPBankCardDetectAdapter(mInitParam);
		}
		return mAdapter.initBankCardAlgrithm();
	}

	@Override
	public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
		MPBankCardInfo info=new MPBankCardInfo();
		// A null param also fails instanceof, so it is reported as status -3 instead of being
		// thrown.
		if(!(param instanceof MPBankCardDetectParam)){
			MPLog.e("Landevio", "MPBankCardDetect executeAlgorithm code=-3, MPBankCardDetectParam is null");
			info.status=-3;
			mLisener.onAlgorithmFinished(info);
		}
		else{
			info=mAdapter.doBankCardDetect((MPBankCardDetectParam)param);
			mLisener.onAlgorithmFinished(info);
		}
		return info;
	}

	@Override
	public int releaseAlgorithm() {
		mLisener=null;
		// A release before any successful init returns 0.
		if(mAdapter==null){
			return 0;
		}
		return mAdapter.releaseBankCardAlgorithm();
	}

}
