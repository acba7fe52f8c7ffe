/*
 * Adapts ThirdPartyDrivingLicenceAlgorithm to IDrivingLicenceOcr: the constructor keeps the init
 * param and creates one algorithm instance, and each interface call forwards to it. Detection
 * returns the algorithm's result unchanged, so it is null when no frame is recognised, and release
 * discards the algorithm's return code.
 */
package com.landevio.sdk.mpdrivinglicenceocr.algorithm;

import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrDetectParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrInitParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrResult;

public class ThirdPartyDrivingLicenceWrapper implements IDrivingLicenceOcr {
    private MPDrivingLicenceOcrInitParam mInitParam;
    private ThirdPartyDrivingLicenceAlgorithm mAlgorithm;

    public ThirdPartyDrivingLicenceWrapper(MPDrivingLicenceOcrInitParam initParam) {
        mInitParam = initParam;
        mAlgorithm = new ThirdPartyDrivingLicenceAlgorithm();
    }

    @Override
    public int initDrivingLicenceOcr() {
        // Needs a non-null init param; this only stores state, and no service is bound until the
        // first detection.
        return mAlgorithm.initAlgorithm(mInitParam.context, mInitParam.deviceCode, mInitParam.sn, mInitParam.savePath);
    }

    @Override
    public MPDrivingLicenceOcrResult doDrivingLicenceOcr(MPDrivingLicenceOcrDetectParam param) {
        MPDrivingLicenceOcrResult mOcrResult = null;
        mOcrResult = mAlgorithm.executeAlgorithm(param);
        return mOcrResult;
    }

    @Override
    public void releaseDrivingLicenceOcr() {
        mAlgorithm.releaseAlgorithm();
    }
}
