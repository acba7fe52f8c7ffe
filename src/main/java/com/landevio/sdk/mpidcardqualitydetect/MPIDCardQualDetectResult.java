package com.landevio.sdk.mpidcardqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public class MPIDCardQualDetectResult extends MPAlgorithmResult {
    /**
     * Its width and height come from the native output info. Caching treats it as BGR.
     */
    public byte[] dataOut; //裁剪后的图片
    public int width; //裁剪后的图片宽
    public int height; //裁剪后的图片高

    /**
     * 添加的诊断信息
     */
    public int integrityCheck; //完整性诊断 正确：0 错误：1
    public int illuminationCheck; //光照诊断  正常：0 过亮：1 不够亮：2 光照不均：3
    /**
     * Any check the native call leaves unwritten reads -1.
     */
    public int distinctCheck; //清晰度诊断（0～100） 图像模糊：0   当模糊像素个数>50%认为该图像质量不好，w认为清晰
    public int resolutionCheck; //分辨率诊断 正确：0 错误：1
    public int gemetricCheck; //形变诊断 正确：0 少角：1 存在形变：2 缺少多个角：3
    public int copyCheck; //翻拍诊断 非翻拍：0，疑似翻拍：1
    public int copyCheckScore; //翻拍诊断得分(0~100) 分数越大越有可能为翻拍

    public int scoreDistinct = 0;
    public int scoreDistinct2 = 0;

    /**
     * The wrapper never sets this, so it stays 0.
     */
    public int resultQuality;
}
