package com.landevio.sdk.mpfacesearch;

/**类名: MPFaceSearchResultAdapter
 * 
 * 描述: 为适配隔离  人脸检索结果  远程匹配适配
 *
 */
public class MPFaceSearchResultAdapter {
}
