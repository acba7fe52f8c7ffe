/*
 * Front end of multi-face detection behind IMPAlgorithm. initAlgorithm keeps the listener and asks
 * it for an MPMultiFaceDetectInitParam. executeAlgorithm runs each frame through
 * MPMultiFaceDetectAlgWrapper and both reports the result to the listener and returns it.
 * releaseAlgorithm drops the listener and frees the engine. initAlgorithm must succeed before
 * executeAlgorithm, since the listener field is used without a check.
 */
package com.landevio.sdk.mpfacecapture;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 多人脸检测，主要用来做多人脸检测的初始化和调用算法
 * 内部的具体实现和方法调用请参照MPMultiFaceDetectAlgWrapper
 */
public class MPMultiFaceDetect implements IMPAlgorithm {
    private IMPMultiFaceDetectListener mLisener;
    private MPMultiFaceDetectAlgWrapper mMpMultiFaceDetectAlgWrapper = new MPMultiFaceDetectAlgWrapper();

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        if (listener == null) {
            MPLog.e("Landevio", "MPMultiFaceDetect initAlgorithm  code=-1, IMPMultiFaceDetectListener have no implements");
            return -1;
        }
        // This cast throws ClassCastException when a non-null listener does not implement
        // IMPMultiFaceDetectListener.
        mLisener = (IMPMultiFaceDetectListener) listener;
        MPAlgorithmInitParam castInitParam = listener.onAlgorithmInit();
        MPMultiFaceDetectInitParam initParam = (MPMultiFaceDetectInitParam) castInitParam;
        // A null from onAlgorithmInit passes the cast and is rejected here with -1, so the wrapper
        // never receives a null init param.
        if (initParam == null) {
            MPLog.e("Landevio", "MPMultiFaceDetect initAlgorithm  code=-1, MPMultiFaceDetectInitParam is null");
            return -1;
        }
        return mMpMultiFaceDetectAlgWrapper.initAlgorithm(initParam);
    }

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPMultiFaceDetectResult faceDetectResult = new MPMultiFaceDetectResult();
        // instanceof is false for null too, so a null param also yields status -3, and the
        // listener still receives that error result.
        if (!(param instanceof MPMultiFaceDetectParam)) {
            MPLog.e("Landevio", "MPMultiFaceDetect executeAlgorithm code=-3, MPMultiFaceDetectParam is null");
            faceDetectResult.status = -3;
            mLisener.onAlgorithmFinished(faceDetectResult);
        } else {
            MPMultiFaceDetectParam castParam = (MPMultiFaceDetectParam) param;
            MPMultiFaceDetectResult result = mMpMultiFaceDetectAlgWrapper.executeAlgorithm(castParam);
            mLisener.onAlgorithmFinished(result);
            faceDetectResult = result;
        }
        return faceDetectResult;
    }

    @Override
    public int releaseAlgorithm() {
        mLisener = null;
        return mMpMultiFaceDetectAlgWrapper.releaseAlgorithm();
    }

}
