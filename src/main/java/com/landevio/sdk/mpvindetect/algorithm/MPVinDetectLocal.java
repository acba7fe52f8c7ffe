/*
 * Local VIN detector that passes init, detection and release straight to a
 * ThirdPartyVinAlgWrapper, which the constructor creates from the init parameters.
 */
package com.landevio.sdk.mpvindetect.algorithm;

import com.landevio.sdk.mpvindetect.MPVinDetectInitParam;
import com.landevio.sdk.mpvindetect.MPVinDetectParam;
import com.landevio.sdk.mpvindetect.MPVinInfo;

/**
 * VIN检测算法(本地)
 */
public class MPVinDetectLocal implements IVinDetect{

    private IVinDetect mIVinDetect;

    /**
     * The wrapper is created once per instance, so repeated init calls reach the same service
     * holder.
     */
    public MPVinDetectLocal(MPVinDetectInitParam initParam) {
        mIVinDetect = new ThirdPartyVinAlgWrapper(initParam);
    }

    @Override
    public int initVinAlgrithm() {
        return mIVinDetect.initVinAlgrithm();
    }

    @Override
    public MPVinInfo doVinDetect(MPVinDetectParam param) {
        return mIVinDetect.doVinDetect(param);
    }

    @Override
    public int releaseVinAlgorithm() {
        return mIVinDetect.releaseVinAlgorithm();
    }
}
