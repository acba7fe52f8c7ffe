/*
 * Public entry point for VIN detection. initAlgorithm gets the init parameters from the listener
 * and builds an MPVinDetectAdapter. executeAlgorithm hands the image parameters to that adapter
 * and reports each result back through the same listener. releaseAlgorithm tears the adapter down.
 * initAlgorithm must succeed before executeAlgorithm, because mLisener and mAdapter are set only
 * there.
 */
package com.landevio.sdk.mpvindetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 *VIN检测算法对外入口
 */
public class MPVinDetect implements IMPAlgorithm {

    private IMPVinDetectListener mLisener;         //含算法初始化参数的监听
    private MPVinDetectInitParam mInitParam;       //算法初始化参数
    private MPVinDetectAdapter mAdapter;

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        if(listener == null){
            MPLog.e("Landevio","MPVinDetect initAlgorithm  code=-1, IMPVinDetectListener have no implements");
            return -1;
        }
        // This cast throws ClassCastException if the listener implements only
        // IMPAlgorithmListener.
        mLisener = (IMPVinDetectListener)listener;

        mInitParam = (MPVinDetectInitParam) mLisener.onAlgorithmInit();
        if(mInitParam == null){
            MPLog.e("Landevio","MPVinDetect initAlgorithm  code=-1, MPVinDetectInitParam is null");
            return -1;
        }

        mAdapter = new MPVinDetectAdapter(mInitParam);

        return mAdapter.initVinAlgrithm();
    }

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPVinInfo result = new MPVinInfo();
        // instanceof is also false for null, so a null param takes this path and reports status
        // -3.
        if(!(param instanceof  MPVinDetectParam)){
            MPLog.e("Landevio","MPVinDetect executeAlgorithm code=-3, MPVinDetectParam is null");
            result.status = -3;
            mLisener.onAlgorithmFinished(result);
            return result;
        }

        result = mAdapter.doVinDetect((MPVinDetectParam)param);

        mLisener.onAlgorithmFinished(result);
        return result;
    }

    @Override
    public int releaseAlgorithm() {
        mLisener = null;
        // Returns 0 when init never got far enough to build an adapter.
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.releaseVinAlgorithm();
    }
}
