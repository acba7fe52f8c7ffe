package com.landevio.sdk.mplivedetect.algorithm;

import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

/**
 * One live-detect variant: actions, silent, or silent judged by the server.
 */
public interface ILiveDetect
{
	int initLiveDetect();

	MPLiveDetectResult doLiveDetect(MPLiveDetectParam param);

	int releaseLiveDetect();
}
