package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

public interface IMPLiveDetectListener extends IMPAlgorithmListener
{
	/** Called with every live-detect result instead of onAlgorithmFinished. */
	void onLiveDetected(MPLiveDetectResult result);
}
