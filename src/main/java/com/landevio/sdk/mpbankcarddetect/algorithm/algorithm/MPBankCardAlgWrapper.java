/*
 * Wraps the native recognizer for local use. Init fills in a default model directory and starts
 * the engine. Each detect call passes the frame, a scan region scaled from the frame size, and
 * reused output buffers.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

public class MPBankCardAlgWrapper implements IBankCardDetect {
	private MPBankCardDetectInitParam mInitParam;
	private MPBankCardAlgorithm mpBankCardAlgorithm;
	/**
	 * Reused output buffer; MPBankCardAlgorithm reads its first 21 bytes as the card number.
	 */
	private byte[] results = new byte[100];
    private double[] mcl = new double[100];
	public MPBankCardAlgWrapper(MPBankCardDetectInitParam initParam){
		mInitParam = initParam;
		mpBankCardAlgorithm = new MPBankCardAlgorithm();
	}

	@Override
	public int initBankCardAlgrithm() {
		if(TextUtils.isEmpty(mInitParam.modelPath)){
			// Written back so that detect calls pass the same path as the native sPath argument.
			mInitParam.modelPath = MPUtils.getSDKRootDir()+"BankcardDetect/model/";
		}
		return mpBankCardAlgorithm.initAlgorithm(mInitParam.modelPath,mInitParam.lisensePath, mInitParam.context);
	}

	@Override
	public MPBankCardInfo doBankCardDetect(MPBankCardDetectParam param) {		
		MPBankCardInfo mCardInfo = new MPBankCardInfo();
		if(param == null){
			MPLog.e("Landevio", "MPFaceQualAlgWrapper executeAlgorithm code=-3 MPBankCardDetectParam is null");
			mCardInfo.status=-3;
			return mCardInfo;
		}
		// For a 1280x720 frame the region values are 203, 87, 843 and 532. The last one is scaled
		// from width.
		mCardInfo = mpBankCardAlgorithm.executeAlgorithm(param.data, param.data.length,2,param.width,param.height,(int)(param.width*0.159),(int)(param.height*0.121),(int)(param.width*0.659),(int)(param.width*0.4157), 1,results,mcl, mInitParam.modelPath);
		return mCardInfo;
	}

	@Override
	public int releaseBankCardAlgorithm() {
		mpBankCardAlgorithm.releaseAlgorithm();
		return 0;
	}

}
