/*
 * Base for remote face-search services. It hands the URL prefix and HTTP config to
 * MPAbsImgMatchRemote with a null third argument, keeps the constructor's flag, and builds request
 * text from the parameter's textMap.
 */
package com.landevio.sdk.mpfacesearch.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsImgMatchRemote;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

/**
 * <br>类描述: 人脸搜索远程服务抽象类
 * <br>功能详细描述:
 * <br>
 */
public abstract class MPAbsFaceSearchRemote extends MPAbsImgMatchRemote<MPFaceSearchParam, MPFaceSearchResult>{
	
	protected int mFlag;

	public MPAbsFaceSearchRemote(String urlPrefix, MPHttpConfig config, int flag) {
		super(urlPrefix, config, null);
		mFlag = flag;
	}
	
	@Override
	protected String generateTextContent(MPFaceSearchParam param) {
		return generateContentByTextMap(param.textMap);
	}
}
