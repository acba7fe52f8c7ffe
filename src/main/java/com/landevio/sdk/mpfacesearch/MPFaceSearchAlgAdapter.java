/*
 * Picks one face search engine when it is constructed and forwards init, search and release to
 * that engine unchanged. Bit 0 of the init flag selects MPFaceMatchWrapper for local matching;
 * otherwise MPFaceSearchRemote is used.
 */
package com.landevio.sdk.mpfacesearch;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpfacesearch.algorithm.IFaceSearch;
import com.landevio.sdk.mpfacesearch.algorithm.MPFaceMatchWrapper;
import com.landevio.sdk.mpfacesearch.algorithm.MPFaceSearchRemote;

/**
 * 类名: MPFaceSearchAlgAdapter
 * 
 * 描述: 人脸检索算法适配类
 * 
 */
public class MPFaceSearchAlgAdapter implements IFaceSearch {
    // 算法参数
    private MPAlgorithmInitParam mInitParam;
    /**
     * This is fixed for the adapter's lifetime, so switching between local and remote needs a new
     * adapter.
     */
    private IFaceSearch mFaceSearchAlg;

    // 构造函数，构造人脸检索算法实例
    public MPFaceSearchAlgAdapter(MPAlgorithmInitParam initParam) {
        this.mInitParam = initParam;
        // isLocalRequest reads mInitParam, so the field must be assigned on the line above first.
        mFaceSearchAlg =
                isLocalRequest() ? new MPFaceMatchWrapper(mInitParam) : new MPFaceSearchRemote(
                        mInitParam);
    }

    /**
     * 
     * 描述：初始化人脸检索算法
     * 
     */
    @Override
    public int initFaceSearch() {
        return mFaceSearchAlg.initFaceSearch();
    }

    /**
     * 
     * 描述：执行人脸检索算法
     * 
     */
    @Override
    public MPFaceSearchResult doFaceSearch(MPFaceSearchParam faceSearchParam) {
        return mFaceSearchAlg.doFaceSearch(faceSearchParam);
    }

    /**
     * 
     * 描述：释放人脸检索算法
     * 
     */
    @Override
    public int releaseFaceSearch() {
        return mFaceSearchAlg.releaseFaceSearch();
    }

    /**
     * 
     * 描述：判断本地还是远程
     * 
     */
    private boolean isLocalRequest() {

        // Only bit 0 counts: flag 3 gives 3&1=1, which is local, and flag 2 gives 0, which is
        // remote.
        return (mInitParam.flag & 1) > 0;
    }

}
