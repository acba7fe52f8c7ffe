package com.landevio.mprvspoperation;

/**
 * Holds the server body, or a synthetic network-failure body.
 */
public class MPRVSPConnectionResult {
    // 返回结果
    public String result;
}
