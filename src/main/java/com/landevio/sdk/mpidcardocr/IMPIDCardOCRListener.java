package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

/**
 * 算法模块监听器接口类
 *
 */
public interface IMPIDCardOCRListener extends IMPAlgorithmListener {

}
