/*
 * Holds the quality code from one check, along with the code constants it can be compared against.
 * Apart from 0 and 1, each failure constant is a distinct power of two. The algorithm reports one
 * slot value or 1 shifted by a slot index, not a combined mask.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public  class MPDocumentQualDetectResult extends  MPAlgorithmResult
{

    
	public static final int QUALITY_NO_DETECT = 0; //不检测图像质量要求
	/** 图像质量合格*/
	public static final int QUALITY_OK = 1;
	/** 不合格原因：分辨率不达标*/
	public static final int QUALITY_ERR_DPI =2;
	/** 不合格原因：颜色不符合要求*/
	public static final int QUALITY_ERR_IMAGECOLOR =4;
	/** 不合格原因：大小不符合要求*/
	public static final int QUALITY_ERR_IMAGESIZE =8;
	/** 不合格原因：脏点噪声*/
	public static final int QUALITY_ERR_SPOTNOISE =16;
	/** 不合格原因：亮度太亮*/
	public static final int QUALITY_ERR_LIGHT_TOOLIGHT =32;
	/** 不合格原因：亮度太暗*/
	public static final int QUALITY_ERR_LIGHT_TOODARK =64;
	/** 不合格原因：空白页*/
	public static final int QUALITY_ERR_BLANKPAGE =128;
	/** 不合格原因：黑块*/
	public static final int QUALITY_ERR_BLACKPAGE =256;
	/** 不合格原因：过度倾斜*/
	public static final int QUALITY_ERR_EXCESSIVESKEW =512;
	/** 不合格原因：模糊*/
	public static final int QUALITY_ERR_DEFINITION =1024;
	
    /**
     * Set from doImageQualDetect; 0 means the native check itself returned 0.
     */
    public int resultQuality;///图像质量标识  MPDocumentQualDetectResult
}
