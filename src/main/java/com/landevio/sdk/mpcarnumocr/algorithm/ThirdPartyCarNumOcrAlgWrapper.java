/*
 * Adapts ThirdPartyCarNumOcrAlgorithm to ICarNumOcr. The constructor narrows the init parameter
 * and creates the algorithm, and init and release pass straight through. Recognition turns away a
 * null parameter with status -3 before it delegates.
 */
package com.landevio.sdk.mpcarnumocr.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrInitParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrResult;

public class ThirdPartyCarNumOcrAlgWrapper implements ICarNumOcr {
    private MPCarNumOcrInitParam mInitParam;
    private ThirdPartyCarNumOcrAlgorithm mAlgorithm;

    /**
     * 初始化参数
     * @param mInitParam
     */
    public ThirdPartyCarNumOcrAlgWrapper(MPAlgorithmInitParam mInitParam) {
        // Narrowing cast: any MPAlgorithmInitParam that is not an MPCarNumOcrInitParam throws
        // ClassCastException here.
        this.mInitParam = (MPCarNumOcrInitParam) mInitParam;
        mAlgorithm = new ThirdPartyCarNumOcrAlgorithm();
    }

    @Override
    public int initCarNumOcrAlgrithm() {
        return mAlgorithm.initAlgorithm(mInitParam);
    }

    @Override
    public MPCarNumOcrResult doCarNumOcr(MPCarNumOcrParam param) {
        // 检查参数是否为空 MPCarNumOcrParam
        MPCarNumOcrResult mCardInfo = new MPCarNumOcrResult();
        // Only the null case uses the fresh result; otherwise it is replaced by the object the
        // algorithm returns.
        if (param == null) {
            MPLog.e("Landevio", "MPFaceQualAlgWrapper executeAlgorithm code=-3 MPVinDetectParam is null");
            mCardInfo.status = -3;
            return mCardInfo;
        }
        // 本地 调数据处理算法
        mCardInfo = mAlgorithm.doCarNumOcr(param);

        return mCardInfo;
    }

    @Override
    public int releaseCarNumOcrAlgorithm() {
        return mAlgorithm.releaseAlgorithm();
    }
}
