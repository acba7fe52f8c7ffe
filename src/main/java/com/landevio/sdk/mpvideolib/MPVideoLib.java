/*
 * Exposes the video recorder through the generic IMPAlgorithm interface and casts the base
 * parameter types to this package's types. initAlgorithm must run first: it stores the listener
 * and pulls from it the init parameters that start reads later. The results of executeAlgorithm go
 * out through the listener's onAlgorithmFinished.
 */
package com.landevio.sdk.mpvideolib;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPVideoLib implements IMPAlgorithm {

    private MPFFMpegLibWrapper mMPFFMpegLibWrapper = new MPFFMpegLibWrapper();

    private IMPVideoLibListener mMPVideoLibListener;

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPAlgorithmResult result = null;
        // The param must be an MPVideoLibParam, or the cast throws ClassCastException.
        result = mMPFFMpegLibWrapper.executeAlgorithm((MPVideoLibParam) param);
        if (mMPVideoLibListener != null) {
            mMPVideoLibListener.onAlgorithmFinished(result);
        }
        // the result is delivered through the listener only
        return null;
    }

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        int result = 0;
        mMPVideoLibListener = (IMPVideoLibListener) listener;
        // A null listener is logged and gives -1 without touching the wrapper.
        if (mMPVideoLibListener == null) {
            MPLog.e("MPVideoLib", "initAlgorithm->listener is invalid");
            result = -1;
        } else {
            MPVideoLibInitParam initParam = (MPVideoLibInitParam) mMPVideoLibListener.onAlgorithmInit();
            result = mMPFFMpegLibWrapper.initAlgorithm(initParam);
        }
        return result;
    }

    @Override
    public int releaseAlgorithm() {
        return mMPFFMpegLibWrapper.releaseAlgorithm();
    }
}
