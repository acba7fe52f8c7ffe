/*
 * Carries the reply text, or a substitute failure body, for MPRVSPOperation.
 */
package com.landevio.mprvspoperation;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public class MPRVSPConnectionResult extends MPAlgorithmResult {
    // 返回结果
    public String result;
}
