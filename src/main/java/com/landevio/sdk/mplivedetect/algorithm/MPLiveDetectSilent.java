/*
 * Adapts the on-device silent liveness wrapper to the ILiveDetect calls, passing each call
 * straight through to it.
 */
package com.landevio.sdk.mplivedetect.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectInitParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

/**
 * Silent (no-action) liveness on the device: forwards to MPLiveDetectSilentWrapper.
 */
public class MPLiveDetectSilent implements ILiveDetect
{
	private MPLiveDetectSilentWrapper mSilentWrapper;

	public MPLiveDetectSilent(MPAlgorithmInitParam initParam)
	{
		// The cast throws ClassCastException at construction if another MPAlgorithmInitParam
		// subtype is passed.
		mSilentWrapper = new MPLiveDetectSilentWrapper((MPLiveDetectInitParam)initParam);
	}

	@Override
	public int initLiveDetect()
	{
		return mSilentWrapper.initAlgorithm();
	}

	@Override
	public MPLiveDetectResult doLiveDetect(MPLiveDetectParam param)
	{
		return mSilentWrapper.executeAlgorithm(param);
	}

	@Override
	public int releaseLiveDetect()
	{
		mSilentWrapper.releaseAlgorithm();
		// The result is 0 whatever the wrapper's release did.
		return 0;
	}
}
