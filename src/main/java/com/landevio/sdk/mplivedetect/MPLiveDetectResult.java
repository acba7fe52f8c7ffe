package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

/**
 * Live-detect output. status: 1 running, 3 all actions done, -1 failed, -4 no reply from the
 * server. liveResult: the native frame result, -99 all actions done, -10 failed, 8 the server's
 * verdict is in remoteResult (2 live, 1 not live).
 */
public class MPLiveDetectResult extends MPAlgorithmResult
{
	public int liveResult;
	public int currentAction;
	public int currentActionCount;
	public int[] faceRect;
	/** 1 when the silent scores vote live */
	public int voteResult;
	/** silent liveness score, lower is more live */
	public float score;
	public int remoteResult;
}
