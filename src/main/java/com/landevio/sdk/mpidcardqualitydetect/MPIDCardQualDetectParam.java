package com.landevio.sdk.mpidcardqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

public class MPIDCardQualDetectParam extends MPAlgorithmParam {

    public byte[] data; //原始图片
    public int length; //原始图片长度
    /**
     * Passed to native as the encode value.
     */
    public int  type = 6;
    public int  rot = 0;
    public int  width; //原始图片宽
    public int  height; //原始图片高
    public int  faceFlag; //保存图片flag （1：正面；2：反面）

    /**
     * The wrapper sends right = idLeft + idWidth, so the defaults become (-1,-1,-2,-2).
     */
    public int idLeft = -1, idTop = -1, idWidth = -1, idHeight = -1;  //证件位置, id框左上角(idLeft, idTop)，宽高(idWidth, idHeight)

    //添加保存q原图对应字段
    public String savePath;
    public String origPath;
}
