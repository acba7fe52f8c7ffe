/*
 * Exposes document quality detection through the shared IMPAlgorithm interface by delegating to
 * one wrapper. initAlgorithm stores the listener, asks it for the init parameters and initialises
 * the wrapper with them. Each executeAlgorithm call casts the param, runs the wrapper and hands
 * the result, possibly null, to the stored listener before returning it. releaseAlgorithm drops
 * the listener and frees the native engine through the wrapper.
 */
package com.landevio.sdk.mpdocumentqualitydetect;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

/****************************************************************
*@Describe  文档质量检测算法入口类 使用代理模式
*****************************************************************/
public class MPDocumentQualityDetect implements IMPAlgorithm {


    private  MPDocumentQuaDetectWrapper mWrapper;
    private  MPAlgorithmInitParam mInitParam;
    private IMPAlgorithmListener mlistener;
    public MPDocumentQualityDetect()
    {
        mWrapper = new MPDocumentQuaDetectWrapper();
    }
    
    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) 
    {
        // The cast throws ClassCastException for any other MPAlgorithmParam type; a null param
        // passes the cast and yields a null result.
        MPDocumentQualDetectResult result = mWrapper.executeAlgorithm((MPDocumentQualDetectParam)param);
        if(mlistener != null)
        {
            mlistener.onAlgorithmFinished(result);
        }

        return result;
    }

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) 
    {
        if(listener == null)
        {
        	MPLog.d("Landevio", "MPDocumentQualityDetect  initAlgorithm code=-1,  listener is null");
            return -1;
        }
        
        mlistener = listener;
        // Passed on unchecked; a null from the listener makes the wrapper return -1.
        mInitParam = listener.onAlgorithmInit();
        int result = mWrapper.initAlgorithm(mInitParam);
 
        MPLog.d("Landevio", "MPDocumentQualityDetect  initAlgorithm code="+result);

        return result;
    }


    @Override
    public int releaseAlgorithm()
    {
        mlistener = null;
        mWrapper.releaseAlgorithm();
        // Returns 0 regardless of how the native release went.
        return 0;
    }

}
