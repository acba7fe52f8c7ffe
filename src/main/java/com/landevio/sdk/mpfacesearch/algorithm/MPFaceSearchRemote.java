package com.landevio.sdk.mpfacesearch.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpfacesearch.MPFaceSearchInitParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

/**
 * Remote face search. A 1:1 comparison (init flag bit 4, MATCH_ONE, or isMatchOne) goes to the
 * recognition service (MPFaceSearchRVSPRemote); anything else to the face-alert service.
 */
public class MPFaceSearchRemote implements IFaceSearch {

	private static final int FLAG_MATCH_ONE = 4;
	private MPFaceSearchInitParam mInitParam;
	private MPHttpConfig mHttpConfig;
	private IFaceSearch mFaceSearch;

	public MPFaceSearchRemote(MPAlgorithmInitParam initParam) {
		mInitParam = (MPFaceSearchInitParam) initParam;
		initHttpConfig();
		if (mInitParam.isMatchOne || (mInitParam.flag & FLAG_MATCH_ONE) > 0) {
			mFaceSearch = new MPFaceSearchRVSPRemote(mHttpConfig, mInitParam);
		} else {
			mFaceSearch = new MPFaceSearchFaceAlertRemote(mHttpConfig, mInitParam);
		}
	}

	@Override
	public int initFaceSearch() {
		return mFaceSearch.initFaceSearch();
	}

	@Override
	public MPFaceSearchResult doFaceSearch(MPFaceSearchParam param) {
		return mFaceSearch.doFaceSearch(param);
	}

	@Override
	public int releaseFaceSearch() {
		return mFaceSearch.releaseFaceSearch();
	}

	private void initHttpConfig() {
		// A caller-supplied config is used as it is; the defaults apply only when none is given.
		if (mInitParam.httpConfig != null) {
			mHttpConfig = mInitParam.httpConfig;
		} else {
			mHttpConfig = new MPHttpConfig();
			mHttpConfig.timeOut = 30 * 1000;
			mHttpConfig.cacheSize = 1024;
			mHttpConfig.keepAlive = true;
			mHttpConfig.parseType = 0;
			mHttpConfig.contentType = "multipart/form-data";
			mHttpConfig.retryTimes = 1;
			mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
		}
	}
}
