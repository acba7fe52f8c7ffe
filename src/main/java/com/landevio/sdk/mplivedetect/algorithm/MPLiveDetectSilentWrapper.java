package com.landevio.sdk.mplivedetect.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mplivedetect.MPLiveDetectInitParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

/**
 * Scores single images with the silent liveness engine and keeps a running vote over them: with
 * min_detframe set, voteResult is 1 once at least that many images were scored and most of them
 * scored live (0 <= score < scoreThresh); after max_detframe images the vote starts again.
 */
public class MPLiveDetectSilentWrapper
{
	private static final String TAG = "MPLiveDetectSilentWrapper";
	private MPLiveDetectInitParam mInitParam;
	private MPLiveSilentAlgorithm mAlgorithm;
	private int mVoteFrames;
	private int mVoteLive;

	public MPLiveDetectSilentWrapper(MPLiveDetectInitParam initParam)
	{
		mInitParam = initParam;
		mAlgorithm = new MPLiveSilentAlgorithm();
	}

	public int initAlgorithm()
	{
		if (mInitParam == null)
		{
			MPLog.w(TAG, "initAlgorithm->param is null");
			return -1;
		}
		if (TextUtils.isEmpty(mInitParam.modelPath))
		{
			mInitParam.modelPath = MPUtils.getSDKRootDir() + "LiveDetect/model";
		}
		resetVote();
		return mAlgorithm.initAlgorithm(mInitParam.modelPath, mInitParam.lisensePath, mInitParam.context);
	}

	public void releaseAlgorithm()
	{
		mAlgorithm.releaseAlgorithm();
	}

	public void resetVote()
	{
		mVoteFrames = 0;
		mVoteLive = 0;
	}

	public MPLiveDetectResult executeAlgorithm(MPLiveDetectParam param)
	{
		MPLiveDetectResult result = new MPLiveDetectResult();
		if (param == null || param.data == null)
		{
			MPLog.d("Landevio", "LiveDetectSilent  executeAlgorithm code=-3, param error  ");
			result.status = -3;
			result.score = -1;
			return result;
		}
		if (!mAlgorithm.canAlgorithmWorked())
		{
			MPLog.d("Landevio", "LiveDetectSilent  executeAlgorithm code=-2, no authority  ");
			result.status = -1;
			result.score = -1;
			return result;
		}
		// type 1 is packed pixels with an optional face box, type 5 an NV21 frame with a face box.
		int[] imgInfo = { param.width, param.height, param.type, param.rotate, param.faceLeft, param.faceTop,
				param.faceWidth, param.faceHeight, param.flag & MPLiveDetectParam.FLAG_SILENT_DUAL_FRAME };
		result.score = mAlgorithm.getLiveScore(param.data, imgInfo);
		result.status = 0;

		mVoteFrames++;
		if (result.score >= 0 && result.score < param.scoreThresh)
		{
			mVoteLive++;
		}
		if (param.min_detframe > 0 && mVoteFrames >= param.min_detframe && mVoteLive > mVoteFrames / 2)
		{
			result.voteResult = 1;
		}
		if (param.max_detframe > 0 && mVoteFrames >= param.max_detframe)
		{
			resetVote();
		}
		return result;
	}
}
