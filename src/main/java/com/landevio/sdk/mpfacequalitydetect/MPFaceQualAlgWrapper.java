package com.landevio.sdk.mpfacequalitydetect;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

/**
 * Turns a face-quality param into the native call and its output into a result.
 */
public class MPFaceQualAlgWrapper
{
	private static final String TAG = "MPFaceQualAlgWrapper";
	private MPFaceQualDetectAlgorithm mAlgorithm;

	public MPFaceQualAlgWrapper()
	{
		mAlgorithm = new MPFaceQualDetectAlgorithm();
	}

	public int initAlgorithm(MPFaceQualInitParam initParam)
	{
		if (initParam == null)
		{
			MPLog.e(TAG, " initAlgorithm mInitParam is null");
			return -1;
		}
		if (TextUtils.isEmpty(initParam.modelPath))
		{
			initParam.modelPath = MPUtils.getSDKRootDir() + "FaceQualDetect/model";
		}
		return mAlgorithm.initAlgorithm(initParam.modelPath, initParam.lisensePath, initParam.context);
	}

	/**
	 * A null param gives status -3 and an engine that is not initialised status -1; both report
	 * quality 1 (no face), so nothing is taken as a good face.
	 */
	public MPFaceQualDetectResult executeAlgorithm(MPFaceQualDetectParam param)
	{
		MPFaceQualDetectResult result = new MPFaceQualDetectResult();
		if (param == null)
		{
			MPLog.e("Landevio", "MPFaceQualAlgWrapper executeAlgorithm code=-3 MPFaceQualDetectParam is null");
			result.status = -3;
			result.quality = 1;
			return result;
		}
		if (!mAlgorithm.canAlgorithmWorked())
		{
			MPLog.d("Landevio", "FaceQualDetect  executeAlgorithm code=-2, no authority  ");
			result.status = -1;
			result.quality = 1;
			return result;
		}
		int[] imgInfo = { param.width, param.height, param.type, param.rot, param.flag };
		result.quality = mAlgorithm.doFaceQualDetect(param.data, imgInfo, result.faceRect);
		return result;
	}

	public int releaseAlgorithm()
	{
		mAlgorithm.releaseAlgorithm();
		return 0;
	}
}
