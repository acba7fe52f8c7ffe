/*
 * Adapts the init and frame params to MPFaceCaptureAlgorithm and forwards release.
 */
package com.landevio.sdk.mpfacecapture;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

/**
 * 多人脸检测算法Wrapper，主要用做与底层算法做连接
 */
public class MPMultiFaceDetectAlgWrapper {

    private MPFaceCaptureAlgorithm mMpFaceCaptureAlgorithm = new MPFaceCaptureAlgorithm();

    public int initAlgorithm(MPMultiFaceDetectInitParam param) {
        // An empty or null modelPath becomes the MultiFaceDetect/model folder under the SDK root,
        // written back into the caller's param.
        if (TextUtils.isEmpty(param.modelPath)) {
            param. modelPath = MPUtils.getSDKRootDir() + "MultiFaceDetect/model";
        }
        // Must run before initAlgorithm, because setConfig builds the settings array that
        // initAlgorithmEngine passes to native Create.
        mMpFaceCaptureAlgorithm.setConfig(param. faceMax,param. minFaceSize);
        return mMpFaceCaptureAlgorithm.initAlgorithm(param.modelPath, param.lisensePath, param.context);
    }

    public MPMultiFaceDetectResult executeAlgorithm(MPMultiFaceDetectParam param) {
        if (param == null) {
            MPLog.e("Landevio", "MPMultiFaceDetectAlgWrapper executeAlgorithm failed,  param is null");
            return null;
        } else {
            return mMpFaceCaptureAlgorithm.doMultiFaceDetect(param);
        }
    }

    public int releaseAlgorithm() {
        mMpFaceCaptureAlgorithm.releaseAlgorithm();
        // Returns 0 whatever the release did.
        return 0;
    }
}
