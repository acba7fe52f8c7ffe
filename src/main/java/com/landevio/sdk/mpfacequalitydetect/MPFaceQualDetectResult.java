package com.landevio.sdk.mpfacequalitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

/**
 * quality is 0 for a good face, otherwise one code: 1 no face, 2 face blocked, 4 eyes closed,
 * 8 looking left, 16 looking right, 32 head tilted, 64 looking up, 128 looking down, 256 face too
 * low, 512 face too high, 1024 blurred, 2048 uneven lighting, 4096 glasses.
 */
public class MPFaceQualDetectResult extends MPAlgorithmResult
{
	public int quality;
	/** left, top, width, height */
	public int[] faceRect = new int[4];
}
