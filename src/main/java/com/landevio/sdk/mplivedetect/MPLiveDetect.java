/*
 * Exposes liveness detection through the IMPAlgorithm contract by passing each call to an
 * MPLiveDetectAlgAdapter. initAlgorithm must run first. It casts the listener, gets an
 * MPLiveDetectInitParam from the listener's onAlgorithmInit, then builds and initializes the
 * adapter. executeAlgorithm sends each frame to that adapter and also passes the result to the
 * listener. releaseAlgorithm frees the adapter.
 */
package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPLiveDetect implements IMPAlgorithm
{
	private static final String TAG = "MPLiveDetect";
	/**
	 * Bits of the init param's flag: 0x40 picks silent detection, 0x100 together with it picks
	 * remote detection, and 0x80 adds silent scoring after action detection in
	 * MPLiveDetectAlgWrapper.
	 */
	public static final int FLAG_MODE_SILENT = 0x40;
	public static final int FLAG_MODE_SILENT_REMOTE = 0x100;
	public static final int FLAG_INIT_SILENT_INACTION = 0x80;
	
	private MPLiveDetectAlgAdapter mMPLiveDetectAlgAdapter;
	private IMPLiveDetectListener mMPLiveDetectListener;

	@Override
	public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param)
	{
		// A null param gives a null result and no listener callback; any other param needs the
		// adapter that initAlgorithm builds.
		MPLiveDetectParam mpLiveDetectParam = (MPLiveDetectParam)param;
		MPLiveDetectResult liveDetectResult = null;
		if (mpLiveDetectParam == null)
		{
			MPLog.e("Landevio", "MPLiveDetect executeAlgorithm code=-3, Param is null");
		}
		else
		{
			
			liveDetectResult = mMPLiveDetectAlgAdapter.doLiveDetect(mpLiveDetectParam);
			if(null != mMPLiveDetectListener)
			{
				mMPLiveDetectListener.onLiveDetected(liveDetectResult);
			}
		}
		return liveDetectResult;
	}

	@Override
	public int initAlgorithm(IMPAlgorithmListener mpAlgorithmListener)
	{

		// Returns -1 for a null listener, otherwise the adapter's init code.
		mMPLiveDetectListener = (IMPLiveDetectListener)mpAlgorithmListener;
		int res = -1;
		if(mMPLiveDetectListener == null)
		{
			MPLog.d("Landevio", "MPLiveDetect initAlgorithm code=" + res + ", Param is null");
		}
		else
		{
			MPLiveDetectInitParam initParam = (MPLiveDetectInitParam)mpAlgorithmListener.onAlgorithmInit();
			mMPLiveDetectAlgAdapter = new MPLiveDetectAlgAdapter(initParam);
			res = mMPLiveDetectAlgAdapter.initLiveDetect();
			MPLog.d("Landevio", "MPLiveDetect initAlgorithm code=" + res);
		}
		return res;
	}

	@Override
	public int releaseAlgorithm()
	{
		// Needs the adapter built by initAlgorithm; the result is 0 whatever the release does.
		mMPLiveDetectAlgAdapter.releaseLiveDetect();
		return 0;
	}

}
