/*
 * Keeps the init parameter and sends every ICarNumOcr call unchanged to an MPCarNumOcrLocal built
 * in the constructor.
 */
package com.landevio.sdk.mpcarnumocr;

import com.landevio.sdk.mpcarnumocr.algorithm.ICarNumOcr;
import com.landevio.sdk.mpcarnumocr.algorithm.MPCarNumOcrLocal;

public class MPCarNumOcrAdapter implements ICarNumOcr {
    // 本地算法接口
    private ICarNumOcr mCarNumOcrAlg;

    // 算法初始化参数
    private MPCarNumOcrInitParam mInitParam;

    public MPCarNumOcrAdapter(MPCarNumOcrInitParam initParam) {
        mInitParam = initParam;
        // The local backend is always created here, whatever flag holds.
        mCarNumOcrAlg = new MPCarNumOcrLocal(mInitParam);
    }

    @Override
    public int initCarNumOcrAlgrithm() {
        return mCarNumOcrAlg.initCarNumOcrAlgrithm();
    }

    @Override
    public MPCarNumOcrResult doCarNumOcr(MPCarNumOcrParam param) {
        return mCarNumOcrAlg.doCarNumOcr(param);
    }

    @Override
    public int releaseCarNumOcrAlgorithm() {
        return mCarNumOcrAlg.releaseCarNumOcrAlgorithm();
    }

    /**
     *
     * 功能描述：判断是否调用本地算法
     *
     * @return true 本地
     */
    private boolean isLocalRequest() {
        // Bit 0 of flag selects local: flag 3 gives 3 & 1 = 1, so true, while flag 2 gives 0, so
        // false.
        return (mInitParam.flag & 1) > 0;
    }
}
