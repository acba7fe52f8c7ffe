/*
 * Wraps the VIN detector chosen in the constructor, which is always an MPVinDetectLocal built from
 * the init parameters. It forwards init, detect and release to that detector and returns the
 * results unchanged.
 */
package com.landevio.sdk.mpvindetect;

import com.landevio.sdk.mpvindetect.algorithm.IVinDetect;
import com.landevio.sdk.mpvindetect.algorithm.MPVinDetectLocal;

/**
 * VIN检测算法容器
 */
public class MPVinDetectAdapter implements IVinDetect{

    private MPVinDetectInitParam mInitParam;
    private IVinDetect mVinDetectAlg;

    public MPVinDetectAdapter(MPVinDetectInitParam initParam) {
        mInitParam = initParam;
        //当前只有本地的,没有远程的
        mVinDetectAlg = new MPVinDetectLocal(mInitParam);
    }

    @Override
    public int initVinAlgrithm() {
        // The return code comes from the local implementation's service-binding step.
        return mVinDetectAlg.initVinAlgrithm();
    }

    @Override
    public MPVinInfo doVinDetect(MPVinDetectParam param) {
        return mVinDetectAlg.doVinDetect(param);
    }

    @Override
    public int releaseVinAlgorithm() {
        return mVinDetectAlg.releaseVinAlgorithm();
    }

    /**
     * 是否本地调用
     */
    private boolean isLocalRequest() {
        return (mInitParam.flag & 0x01) > 0;
    }

}
