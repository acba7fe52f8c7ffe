package com.landevio.sdk.mpfacequalitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

/**
 * One frame to judge. flag 1 also checks the pose (looking left, right, up, down, head tilted).
 */
public class MPFaceQualDetectParam extends MPAlgorithmParam
{
	public byte[] data;
	public int width;
	public int height;
	/** pixel format, 5 = NV21 */
	public int type;
	/** rotation code: 1 front camera, 3 back camera */
	public int rot;
}
