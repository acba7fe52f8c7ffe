/*
 * Local engine that delegates init, recognition and release to the native wrapper. After every
 * recognition it stores a record of the call through the data cache. The record holds a random id,
 * the status, the text before the first "#$", the capture time and the input image after
 * conversion and encryption. It is inserted using the context from init.
 */
package com.landevio.sdk.mpidcardocr.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.data.IMPDataCache;
import com.landevio.sdk.mpbasecore.data.MPDataInfo;
import com.landevio.sdk.mpbasecore.data.MPDataProvider;
import com.landevio.sdk.mpbasecore.util.MPAESUtils;
import com.landevio.sdk.mpbasecore.util.MPNetUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;

import java.util.UUID;

/**
 * 算法本地调用类
 *
 */
public class MPIDCardOCRLocal implements IIDCardOCR, IMPDataCache<MPIDCardInfo> {
    private final static String TAG = "MPIDCardOCRLocal";

    private static final boolean DATA_CACHE_SWICH = true;

    private IIDCardOCR mWrapper;

    private MPDataInfo mDataInfo;

    /**
     * Set by doIDCardOCR for doDataCache, which reads the image from it; init must also have run,
     * because the insert uses mInitParam.context.
     */
    private MPIDCardOCRParam mOcrParam;
    private MPAlgorithmInitParam mInitParam;

    public MPIDCardOCRLocal() {
        mWrapper = new MPIDCardOCRAlgWrapper();
    }

    @Override
    public MPIDCardInfo doIDCardOCR(MPIDCardOCRParam dParam) {

        mOcrParam = dParam;

        MPIDCardInfo ocrInfo = mWrapper.doIDCardOCR(dParam);

        doDataCache(ocrInfo);

        return ocrInfo;
    }

    @Override
    public void releaseIDCardOCR() {
        mWrapper.releaseIDCardOCR();
    }

    @Override
    public int initIDCardOCR(MPAlgorithmInitParam dParam) {
        mInitParam = dParam;
        return mWrapper.initIDCardOCR(dParam);
    }

    @Override
    public void doDataCache(MPIDCardInfo dResult) {
        if (DATA_CACHE_SWICH) {
            if (dResult != null) {
                mDataInfo = new MPDataInfo();
                mDataInfo.uid = UUID.randomUUID().toString();
                mDataInfo.algType = "id_card_ocr";
                mDataInfo.resultCode = dResult.status + "";

                // For example, "Name#$Number" gives end 4 and msg "Name". A string that starts
                // with "#$", one without the separator, or null leaves msg empty, because end is
                // not above 0.
                int end = dResult.idInfoStr == null ? -1 : dResult.idInfoStr.indexOf("#$");
                String msg = "";
                if (end > 0) {
                    msg = dResult.idInfoStr.substring(0, end);
                }

                mDataInfo.recogResult = msg;
                mDataInfo.captureTime = MPNetUtil.getCurrentTime(null);

                byte[] imgd = MPUtils.getByteFromRGB(mOcrParam.data, mOcrParam.width, mOcrParam.height);

                // A failure in encryption or insertion is swallowed, so caching does not change
                // the result returned to the caller.
                try {
                    mDataInfo.imgData1 = MPAESUtils.encrypt("YOUR_AES_KEY", imgd);
                    MPDataProvider.insertData(mInitParam.context, mDataInfo);
                } catch (Exception e) {
                }
            }
        }
    }

}
