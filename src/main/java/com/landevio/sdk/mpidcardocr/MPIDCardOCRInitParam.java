/*
 * Init parameters extended with the server address that the remote engine is built from.
 */
package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/**
 * 初始化算法参数类
 *
 */
public class MPIDCardOCRInitParam extends MPAlgorithmInitParam {

    public String serverIpPort; // serverIp:port
}
