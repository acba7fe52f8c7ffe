/*
 * Public entry point implementing IMPAlgorithm: a listener supplies the init parameters, the
 * wrapper runs detection, the listener is told of each result, and successful results are cached
 * through MPDataProvider. initAlgorithm must run before executeAlgorithm, since both the wrapper
 * and the cache read the stored init parameters.
 */
package com.landevio.sdk.mpidcardqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.data.IMPDataCache;
import com.landevio.sdk.mpbasecore.data.MPDataInfo;
import com.landevio.sdk.mpbasecore.data.MPDataProvider;
import com.landevio.sdk.mpbasecore.util.MPAESUtils;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPNetUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.util.UUID;

public class MPIDCardQualityDetect implements IMPAlgorithm, IMPDataCache<MPIDCardQualDetectResult> {

    private static final String TAG = "MPIDCardQualityDetect";

    private static final boolean DATA_CACHE_SWICH = true; //算法缓存记录功能开关
    public static final int CERT_TYPE_IDCARD = 1; //身份证
    public static final int CERT_TYPE_CITYCARD = 2; //居住证

    private IMPAlgorithmListener mlistener;
    private MPAlgorithmInitParam mInitParam;

    private MPIDCardQuaDetectWrapper mWrapper;
    private MPDataInfo mDataInfo;

    public MPIDCardQualityDetect() {
        mWrapper = new MPIDCardQuaDetectWrapper();
    }

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPIDCardQualDetectResult result = mWrapper.executeAlgorithm((MPIDCardQualDetectParam) param);
        if (mlistener != null) {
            mlistener.onAlgorithmFinished(result);
        }
        //算法结果产生数据缓存
        doDataCache(result);
        return result;
    }

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        if (listener == null) {
            MPLog.d("Landevio", TAG + "  initAlgorithm code=-1,  listener is null");
            return -1;
        }

        mlistener = listener;
        mInitParam = mlistener.onAlgorithmInit();
        return mWrapper.initAlgorithm(mInitParam);
    }

    @Override
    public int releaseAlgorithm() {
        mlistener = null;
        mWrapper.releaseAlgorithm();
        return 0;
    }

    @Override
    public void doDataCache(MPIDCardQualDetectResult o) {
        if (!DATA_CACHE_SWICH || o == null || o.status != 0)
            return;

        MPIDCardQualInitParam param = (MPIDCardQualInitParam) mInitParam;
        mDataInfo = new MPDataInfo();
        mDataInfo.uid = UUID.randomUUID().toString();
        mDataInfo.algType = param.certType == CERT_TYPE_IDCARD ? "id_card_qua" : "city_card_qua";
        mDataInfo.resultCode = o.status + "";
        mDataInfo.detectResult = "qual_ok";
        mDataInfo.captureTime = MPNetUtil.getCurrentTime(null);

        byte[] bgr = o.dataOut;
        byte[] imgd = MPUtils.getByteFromBGR(bgr, o.width, o.height);


        try {
            mDataInfo.imgData1 = MPAESUtils.encrypt("YOUR_AES_KEY", imgd);
            MPDataProvider.insertData(param.context, mDataInfo);
        } catch (Exception e) {
            // 缓存失败时忽略
        }

    }
}
