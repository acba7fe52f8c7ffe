/*
 * Holds the per-frame input for liveness detection: image bytes with size, pixel format and
 * rotation, an optional face hint box, and tuning ratios. MPLiveDetectAlgWrapper sends the face
 * hint to the native algorithm only when faceLeft and faceTop are both positive. It also reuses
 * this class to pass captured frames to silent scoring.
 */
package com.landevio.sdk.mplivedetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

import java.util.List;

public class MPLiveDetectParam extends MPAlgorithmParam
{
	public static final int FLAG_SILENT_DUAL_FRAME = 0x1;
	/**
	 * Codes for the type field; the default is YUV420SP (4).
	 */
	public static final int IMAGE_LIVE_TYPE_RGB = 0x01;
	public static final int IMAGE_LIVE_TYPE_YUV = 0x02;
	public static final int IMAGE_LIVE_TYPE_GRAY = 0x03;
	public static final int IMAGE_LIVE_TYPE_YUV420SP = 0x04;
	public byte[] data;
	public int width;
	public int height;
	public int length;
	public int type = IMAGE_LIVE_TYPE_YUV420SP;
	public int rotate = 1;
	public int faceWidth;
	public int faceHeight;
	public int faceLeft = 0;
	public int faceTop = 0;
	public int[] faceRect;
	/**
	 * Sent along with the face hint box to SetFaceMark.
	 */
	public float overlap = 0.45f;
	public int min_detframe;
	public int max_detframe;
	public List<String> imageList;
	/** 人脸框相对图像的比例，默认0.25 */
	public float minface = 0.25f;
	/** 人脸框预留区域上方 默认0.25 */
	public float cutTopRatio = 0.25f;
	/** 人脸框预留区域左方 默认0.0 */
	public float cutLeftRatio = 0.0f;
	/**
	 * 无感活体阈值，得分低于此阈值视为通过，默认0.59
	 * */
	public float scoreThresh = 0.59f;
}
