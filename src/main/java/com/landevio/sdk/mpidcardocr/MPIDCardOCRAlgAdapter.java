/*
 * Chooses and owns the ID card OCR engine. initIDCardOCR releases any previous engine, then builds
 * either a remote HTTP engine or a local native one from the init flag. Recognition and release
 * are forwarded to that engine. doIDCardOCR returns null until an init has created an engine.
 */
package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpidcardocr.algorithm.IIDCardOCR;
import com.landevio.sdk.mpidcardocr.algorithm.MPIDCardOCRLocal;
import com.landevio.sdk.mpidcardocr.algorithm.MPIDCardOCRRVSPRemote;

/**
 * 算法适配器类
 *
 */
public class MPIDCardOCRAlgAdapter implements IIDCardOCR {
    private static final String TAG = "MPIDCardOCRAlgAdapter";

    private IIDCardOCR mIDCardOCR;

    @Override
    public int initIDCardOCR(MPAlgorithmInitParam dParam) {
        // Releasing first means a repeated init frees the previous engine before the field is
        // overwritten.
        releaseIDCardOCR();
        // 远程识别标志位
        if ((dParam.flag & 2) > 0) {
            // Reached when bit value 2 of flag is set, for example flag 3; flag 1 takes the local
            // branch. The cast below requires dParam to be an MPIDCardOCRInitParam here.
            MPHttpConfig mHttpConfig = initHttpConfig();

            mIDCardOCR = new MPIDCardOCRRVSPRemote(mHttpConfig, (MPIDCardOCRInitParam) dParam);
        } else {
            mIDCardOCR = new MPIDCardOCRLocal();
        }
        return mIDCardOCR.initIDCardOCR(dParam);
    }

    private MPHttpConfig initHttpConfig() {

        MPHttpConfig mHttpConfig = new MPHttpConfig();
        // Fixed multipart request settings for the remote engine: a 30 000 ms timeout and one
        // retry.
        mHttpConfig.timeOut = 30 * 1000;
        mHttpConfig.cacheSize = 1024;
        mHttpConfig.keepAlive = true;
        mHttpConfig.parseType = 0;
        mHttpConfig.contentType = "multipart/form-data";
        mHttpConfig.retryTimes = 1;
        mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";

        return mHttpConfig;
    }

    @Override
    public MPIDCardInfo doIDCardOCR(MPIDCardOCRParam dImgMatchParam) {
        MPIDCardInfo ret = null;
        if (mIDCardOCR == null) {
            MPLog.w(TAG, "doIDCardOCR->algorithm has not been inited");
        } else {
            ret = mIDCardOCR.doIDCardOCR(dImgMatchParam);
        }
        return ret;
    }

    @Override
    public void releaseIDCardOCR() {
        if (mIDCardOCR != null) {
            mIDCardOCR.releaseIDCardOCR();
        }
    }

}
