package com.landevio.sdk.mpfacesearch.algorithm;

import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

/**
 * <br>类描述:  人脸搜索接口
 * <br>功能详细描述:
 */
public interface IFaceSearch {
	/**
	 * 初始化算法引擎
	 * @return
	 */
	public int initFaceSearch();
	
	/**
	 * 人脸搜索
	 * @param param 搜索参数
	 * @return 搜索结果
	 */
	public MPFaceSearchResult doFaceSearch(MPFaceSearchParam param);
	
	/**
	 * 释放算法资源
	 * @return
	 */
	public int releaseFaceSearch();
}
