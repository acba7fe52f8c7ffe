/*
 * Input for one driving licence recognition: image bytes, dimensions and a left, top, right,
 * bottom region.
 */
package com.landevio.sdk.mpdrivinglicenceocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

public class MPDrivingLicenceOcrDetectParam extends MPAlgorithmParam {

	public byte[] data;// 图像数据
	public int width;// 图像宽度
	public int height;// 图像高度
	public int left;
	public int top;
	public int right;
	public int bottom;
}
