package com.landevio.sdk.mpfacequalitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/**
 * Face-quality init parameters; the base fields are enough (modelPath defaults to
 * <SDK root>/FaceQualDetect/model).
 */
public class MPFaceQualInitParam extends MPAlgorithmInitParam
{
}
