/*
 * Front end of ID card OCR for the algorithm framework. initAlgorithm stores the listener, asks it
 * for init parameters through onAlgorithmInit and hands them to an adapter that picks a local or a
 * remote engine. executeAlgorithm accepts only MPIDCardOCRParam, runs recognition through the same
 * adapter and passes the result to the stored listener before returning it. releaseAlgorithm drops
 * the listener and releases the adapter, so initAlgorithm has to run before executeAlgorithm.
 */
package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 算法模块接口类
 *
 */
public class MPIDCardOCR implements IMPAlgorithm {
    private static final String TAG = "MPIDCardOCR";

    private IMPAlgorithmListener mMPIDCardOCRListener;

    /**
     * One adapter per instance, created with the object and reused across init and release cycles;
     * it owns whichever engine the last init chose.
     */
    private MPIDCardOCRAlgAdapter mMPIDCardOCRAlgAdapter = new MPIDCardOCRAlgAdapter();

    /*
     * @see com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm#executeAlgorithm (com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam)
     */
    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam dParam) {

        MPIDCardInfo result = null;

        // Any other parameter type returns null without notifying the listener.
        if (!(dParam instanceof MPIDCardOCRParam)) {
            MPLog.e(TAG, "initAlgorithm-> param is invalid");
        } else {
            MPIDCardOCRParam param = (MPIDCardOCRParam) dParam;
            result = mMPIDCardOCRAlgAdapter.doIDCardOCR(param);
            // The listener gets the same object that is returned, and that object is null if the
            // adapter has no engine yet.
            mMPIDCardOCRListener.onAlgorithmFinished(result);
        }

        return result;
    }

    /*
     * @see com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm#initAlgorithm( com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener)
     */
    @Override
    public int initAlgorithm(IMPAlgorithmListener dListener) {
        int code = 0;

        if (dListener == null) {
            MPLog.d("Landevio", "MPIDCardOCR  executeAlgorithm code=-1,  listener is null ");
            // -1 marks a missing listener; otherwise the code is whatever the chosen engine's init
            // returns.
            code = -1;
        } else {
            mMPIDCardOCRListener = dListener;

            MPAlgorithmInitParam mInitParam = mMPIDCardOCRListener.onAlgorithmInit();
            code = mMPIDCardOCRAlgAdapter.initIDCardOCR(mInitParam);
            MPLog.d("Landevio", "MPIDCardOCR  executeAlgorithm code=" + code);

        }

        return code;
    }

    /*
     * @see com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm#releaseAlgorithm ()
     */
    @Override
    public int releaseAlgorithm() {
        mMPIDCardOCRListener = null;
        mMPIDCardOCRAlgAdapter.releaseIDCardOCR();
        return 0;
    }

}
