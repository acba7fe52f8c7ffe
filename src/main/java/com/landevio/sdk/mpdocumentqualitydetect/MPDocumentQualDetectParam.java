/*
 * Input for one document quality check: raw image bytes, dimensions, type and rotation, with
 * rotation defaulting to 0.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

public  class MPDocumentQualDetectParam extends  MPAlgorithmParam
{

   
	public  byte data[];///图像数据
    public int width;///图像宽度
    public int height;///图像高度
    public int type;//类型
    public int rot=0;//图像旋转角度 
}
