package com.landevio.sdk.mpfacecapture;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

/**
 * 多人脸监听器
 */

public interface IMPMultiFaceDetectListener extends IMPAlgorithmListener {
}
