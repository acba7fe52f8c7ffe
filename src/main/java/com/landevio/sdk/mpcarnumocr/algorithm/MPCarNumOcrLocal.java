/*
 * Local backend that builds a ThirdPartyCarNumOcrAlgWrapper from the init parameter and passes
 * init, recognition and release to it unchanged.
 */
package com.landevio.sdk.mpcarnumocr.algorithm;

import com.landevio.sdk.mpcarnumocr.MPCarNumOcrInitParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrResult;

/**
 * 本地车牌识别
 */
public class MPCarNumOcrLocal implements ICarNumOcr {
    /**
     * Held through the ICarNumOcr interface, so the delegating methods do not depend on the
     * wrapper's concrete type.
     */
    private ICarNumOcr mICarNumOcr;
    public MPCarNumOcrLocal(MPCarNumOcrInitParam initParam) {
        mICarNumOcr = new ThirdPartyCarNumOcrAlgWrapper(initParam);
    }

    @Override
    public int initCarNumOcrAlgrithm() {
        return mICarNumOcr.initCarNumOcrAlgrithm();
    }
    @Override
    public MPCarNumOcrResult doCarNumOcr(MPCarNumOcrParam param) {
        return mICarNumOcr.doCarNumOcr(param);
    }

    @Override
    public int releaseCarNumOcrAlgorithm() {
        return mICarNumOcr.releaseCarNumOcrAlgorithm();
    }
}
