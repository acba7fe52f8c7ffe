/*
 * Exposes face search through the IMPAlgorithm lifecycle and delegates the work to
 * MPFaceSearchAlgAdapter. initAlgorithm takes the listener and its init parameters, then builds a
 * new adapter and starts its engine, releasing any earlier one first. executeAlgorithm forwards a
 * MPFaceSearchParam to the adapter and reports the result to the listener while one is set.
 * releaseAlgorithm clears the listener and releases the adapter if one exists.
 */
package com.landevio.sdk.mpfacesearch;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 类名: MPFaceSearch
 * 
 * 描述: 为外部提供人脸识别功能
 * 
 */

public class MPFaceSearch implements IMPAlgorithm {

    public static final String TAG = MPFaceSearch.class.getSimpleName();
    private MPFaceSearchInitParam mInitParam;
    private IMPFaceSearchListener mListener;
    private MPFaceSearchAlgAdapter mAlgAdapter;

    @Override
    public int initAlgorithm(IMPAlgorithmListener listener) {
        int result = 0;
        // The cast runs before the null check, which is fine for null, but a listener of any other
        // type throws ClassCastException.
        mListener = (IMPFaceSearchListener) listener;
        if (null == mListener) {
            result = -1;
            MPLog.e("Landevio",
                    "MPFaceSearch initAlgorithm code=" + result + ", IMPFaceSearchListener is null");
        } else {
            // The listener must return a MPFaceSearchInitParam or this cast throws.
            mInitParam = (MPFaceSearchInitParam) mListener.onAlgorithmInit();
            if (null == mInitParam) {
                result = -1;
                MPLog.e("Landevio",
                        "MPFaceSearch initAlgorithm code=" + result + ", MPFaceSearchInitParam is null");
            } else {
                // The adapter is created only when an init param is present. Until then
                // mAlgAdapter stays null. An engine from an earlier init is released first.
                if (mAlgAdapter != null) {
                    mAlgAdapter.releaseFaceSearch();
                }
                mAlgAdapter = new MPFaceSearchAlgAdapter(mInitParam);
                // The engine's init code becomes this method's result.
                result = mAlgAdapter.initFaceSearch();
            }
        }
        return result;
    }

    @Override
    public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
        MPFaceSearchResult searchResult = new MPFaceSearchResult();
        // A null param fails instanceof too, which yields status -3.
        if (!(param instanceof MPFaceSearchParam)) {
            searchResult.status = -3;
            MPLog.e("Landevio",
                    "MPFaceSearch executeAlgorithm code=" + searchResult.status
                            + ", MPFaceSearchParam is null");
            // The listener is null after releaseAlgorithm, so callbacks are skipped then.
            if (null != mListener) {
                mListener.onAlgorithmFinished(searchResult);
            }
        } else {
            MPFaceSearchParam mSearchParam = (MPFaceSearchParam) param;

            // Requires a prior initAlgorithm that created mAlgAdapter, since the adapter is used
            // without a null check.
            searchResult = mAlgAdapter.doFaceSearch(mSearchParam);
            if (null != mListener) {
                mListener.onAlgorithmFinished(searchResult);
            }
        }
        return searchResult;
    }

    @Override
    public int releaseAlgorithm() {
        mListener = null;
        // Releasing clears the listener first; without an adapter from initAlgorithm there is
        // nothing else to release.
        if (mAlgAdapter == null) {
            return 0;
        }
        return mAlgAdapter.releaseFaceSearch();
    }

}
