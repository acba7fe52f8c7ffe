/*
 * Picks one ILiveDetect implementation from the init flag and passes init, detect and release
 * calls straight to it. Flag 0x40 without 0x100 gives MPLiveDetectSilent, 0x40 with 0x100 gives
 * MPLiveDetectRemote, and no 0x40 gives the action-based MPLiveDetectAlgWrapper. For example, flag
 * 0x140 selects the remote detector and 0x80 selects the wrapper.
 */
package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mplivedetect.algorithm.ILiveDetect;
import com.landevio.sdk.mplivedetect.algorithm.MPLiveDetectRemote;
import com.landevio.sdk.mplivedetect.algorithm.MPLiveDetectSilent;

public class MPLiveDetectAlgAdapter implements ILiveDetect
{
	private MPAlgorithmInitParam mInitParam;
	private ILiveDetect mLiveDetectAlg;
	public MPLiveDetectAlgAdapter(MPAlgorithmInitParam initParam)
	{
		mInitParam = initParam;
		if((mInitParam.flag & 0x40) > 0)
		{
			if ((mInitParam.flag & 0x100) > 0)
				mLiveDetectAlg = new MPLiveDetectRemote(mInitParam);
			else
				mLiveDetectAlg = new MPLiveDetectSilent(mInitParam);				
		}
		else
		{
			mLiveDetectAlg = new MPLiveDetectAlgWrapper(mInitParam);
		}
	}

	@Override
	public int initLiveDetect()
	{
		return mLiveDetectAlg.initLiveDetect();
	}

	@Override
	public MPLiveDetectResult doLiveDetect(MPLiveDetectParam param)
	{
		return  mLiveDetectAlg.doLiveDetect(param);
	}

	@Override
	public int releaseLiveDetect()
	{
		// The delegate's return code is dropped and 0 is reported.
		mLiveDetectAlg.releaseLiveDetect();
		return 0;
	}

}
