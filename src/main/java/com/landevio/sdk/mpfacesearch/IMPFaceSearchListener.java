package com.landevio.sdk.mpfacesearch;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

/**
 * 
 * 类名: IMPFaceSearchListener
 * 
 * 描述: 人脸检索算法所需要实现的算法提供函数
 * 
 */
public interface IMPFaceSearchListener extends IMPAlgorithmListener{
}
