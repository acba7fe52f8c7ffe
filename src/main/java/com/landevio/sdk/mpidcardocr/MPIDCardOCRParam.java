/*
 * Input for one recognition call: raw image bytes with width, height, type (default 4) and
 * rotation, plus the face options the wrapper reads.
 */
package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.MPImgMatchParam;

/**
 * 算法调用参数类
 *
 */
public class MPIDCardOCRParam extends MPImgMatchParam {

    // 采集到的图像原始数据
    public byte[] data;
    // 图像宽度
    public int width;
    // 图像高度
    public int height;
    // 传入图像数据类型
    public int type = 4;
    // 传入图像旋转方向
    public int rot = 0;

    public static final int FLAG_FACE_GET = 1; // 获取人脸图像

    public int faceFlag;
    public String faceSavePath;
}
