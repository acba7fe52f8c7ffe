/*
 * Public entry point for plate recognition. initAlgorithm asks the listener for an
 * MPCarNumOcrInitParam and builds an adapter over it. executeAlgorithm passes each frame to that
 * adapter and hands the result both to the listener and back to the caller. releaseAlgorithm drops
 * the listener and releases the adapter. initAlgorithm has to run first, because the other two
 * methods use the listener and adapter it stores.
 */
package com.landevio.sdk.mpcarnumocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPCarNumOcr implements IMPAlgorithm {
    private IMPCarNumOcrListener mLisener;
    private MPCarNumOcrAdapter mAdapter;
    private MPCarNumOcrInitParam mInitParam;

    /**
     *
     * 功能描述：算法初始化
     *
     * @param listener
     * @return 0：成功
     */
    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        int code;
        if (listener == null) {
            MPLog.e("Landevio", "MPBankCardDetect initAlgorithm "
                    + " code=-1, IMPBankCardDetectListener have no implements");
            return -1;
        }
        // The cast throws ClassCastException if the listener does not also implement
        // IMPCarNumOcrListener.
        mLisener = (IMPCarNumOcrListener) listener;

        // The init parameter comes from the listener's own callback, and it must be an
        // MPCarNumOcrInitParam or this cast throws.
        mInitParam = (MPCarNumOcrInitParam) mLisener.onAlgorithmInit();
        if (mInitParam == null) {
            MPLog.e("Landevio", "MPBankCardDetect initAlgorithm "
                    + " code=-1, MPBankCardDetectInitParam is null");
            return -1;
        }

        mAdapter = new MPCarNumOcrAdapter(mInitParam);

        // The code is whatever the backend reports; the shown backend returns its stored service
        // init code, which stays 0 until the service connects.
        code = mAdapter.initCarNumOcrAlgrithm();

        return code;
    }

    /**
     *
     * 功能描述：算法开始处理
     *
     * @param param
     * @return 算法处理结果
     */
    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPCarNumOcrResult cardInfo = new MPCarNumOcrResult();
        // 检查参数类型 MPCarNumOcrParam
        if (!(param instanceof MPCarNumOcrParam)) {
            MPLog.e("Landevio", "MPBankCardDetect executeAlgorithm "
                    + "code=-3, MPBankCardDetectParam is null");
            // A null parameter also fails instanceof, so it ends here with status -3, which is
            // still reported through the listener.
            cardInfo.status = -3;
            mLisener.onAlgorithmFinished(cardInfo);
            return cardInfo;
        }
        // 调数据处理算法
        cardInfo = mAdapter.doCarNumOcr((MPCarNumOcrParam)param);

        mLisener.onAlgorithmFinished(cardInfo);// 回调

        return cardInfo;
    }

    @Override
    public int releaseAlgorithm() {
        mLisener = null;
        // Releasing before initAlgorithm has built an adapter still succeeds and returns 0.
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.releaseCarNumOcrAlgorithm();
    }
}
