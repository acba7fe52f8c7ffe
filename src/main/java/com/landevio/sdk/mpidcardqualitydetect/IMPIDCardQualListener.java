package com.landevio.sdk.mpidcardqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

/**
 *证件质量诊断接口定义
 */
public interface IMPIDCardQualListener extends IMPAlgorithmListener {

}
