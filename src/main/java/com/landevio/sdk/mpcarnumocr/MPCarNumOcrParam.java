package com.landevio.sdk.mpcarnumocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

/**
 * Each call copies these fields into the service's recognition parameters.
 */
public class MPCarNumOcrParam extends MPAlgorithmParam {
    /** 图片数据 */
    public byte[] data;
    public int width;//待识别的图像宽度
    public int height;//待识别的图像高度
    public String devcode;//识别的加密码
    public int rotate;//旋转的角度
    public int left;//车牌位置左
    public int right;//车牌位置右
    public int top;//车牌位置上
    public int bottom;//车牌位置下
}
