/*
 * Adapts ThirdPartyVinAlgorithm to IVinDetect. The constructor casts the generic init parameters
 * and creates the algorithm object, and init passes those stored parameters on. Detection rejects
 * a null parameter object before delegating, and release is forwarded unchanged.
 */
package com.landevio.sdk.mpvindetect.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpvindetect.MPVinDetectInitParam;
import com.landevio.sdk.mpvindetect.MPVinDetectParam;
import com.landevio.sdk.mpvindetect.MPVinInfo;

/**
 * VIN检测算法
 */
public class ThirdPartyVinAlgWrapper implements IVinDetect {

    private MPVinDetectInitParam mInitParam;
    private ThirdPartyVinAlgorithm mAlgorithm;

    public ThirdPartyVinAlgWrapper(MPAlgorithmInitParam initParam) {
        // The cast throws ClassCastException for any other MPAlgorithmInitParam subtype. A null
        // passes through here and is rejected later by init with -3.
        mInitParam = (MPVinDetectInitParam)initParam;
        mAlgorithm = new ThirdPartyVinAlgorithm();
    }

    @Override
    public int initVinAlgrithm() {
        return mAlgorithm.initVinAlgrithm(mInitParam);
    }

    @Override
    public MPVinInfo doVinDetect(MPVinDetectParam param) {
        MPVinInfo mVinInfo = new MPVinInfo();

        //检测参数是否正确
        MPVinDetectParam mParam = param;
        // A null param yields status -3 with vinRes left unset.
        if(mParam == null){
            MPLog.e("Landevio","MPFaceQualAlgWrapper executeAlgorithm code=-3 MPVinDetectParam is null");
            mVinInfo.status = -3;
            return mVinInfo;
        }

        mVinInfo = mAlgorithm.doVinDetect(mParam);
        return mVinInfo;
    }

    @Override
    public int releaseVinAlgorithm() {
        return mAlgorithm.releaseVinAlgorithm();
    }

}
