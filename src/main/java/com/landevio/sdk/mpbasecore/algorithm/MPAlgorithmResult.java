package com.landevio.sdk.mpbasecore.algorithm;

/**
 * 算法结果基类. status: 0 success, negative values are failures set by each module.
 */
public class MPAlgorithmResult {
    public int status;
}
