/*
 * Init parameters that carry the Android Context used to bind the OCR recognition service.
 */
package com.landevio.sdk.mpvindetect;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/**
 * VIN检测算法初始化参数
 */
public class MPVinDetectInitParam extends MPAlgorithmInitParam{
	public Context context;
}
