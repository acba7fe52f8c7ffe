/*
 * Init settings; setConfig writes faceMax and minFaceSize into settings slots 7 and 5.
 */
package com.landevio.sdk.mpfacecapture;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/**
 * 用作多人脸检测做相关的初始化设置
 */

public class MPMultiFaceDetectInitParam extends MPAlgorithmInitParam {

    /**多人脸的配置信息**/
    public float faceMax;
    public float minFaceSize;
    public float[] config;
}
