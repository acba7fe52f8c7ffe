/*
 * Adds a server address as ip:port, an HTTP configuration and a one-to-one match switch to the
 * base init parameters used to set up face search.
 */
package com.landevio.sdk.mpfacesearch;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;

/**
 * 
 * 类名: MPFaceSearchInitParam
 * 
 * 描述: 人脸检索算法初始化参数，与算法执行需要的参数和内容相关，所有人脸检索方式都必须提供 这些信息（枚举结构通过类名前面的M区分）
 * 
 */

public class MPFaceSearchInitParam extends MPAlgorithmInitParam {
    public String SERVER_IP_PORT; // 形如ip键:端口号

    public MPHttpConfig httpConfig; // http请求配置参数

    public boolean isMatchOne = false; // 人脸检索时，是否是 比对

}
