/*
 * Per-call detection input. The local path reads data, width and height, while the remote path
 * uses the inherited image paths and text map.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbasecore.algorithm.MPImgMatchParam;

public class MPBankCardDetectParam extends MPImgMatchParam {

	public String devcode;
	public byte[] data;
	public String imgType;
	public int width;
	public int height;
	public int bankLeft;
	public int bankTop;
	public int bankRight;
	public int bankBottom;
}
