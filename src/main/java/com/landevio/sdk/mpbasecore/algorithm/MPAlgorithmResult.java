package com.landevio.sdk.mpbasecore.algorithm;

/**
 * Base class of algorithm results. status: 0 success, negative values are failures set by each module.
 */
public class MPAlgorithmResult {
    public int status;
}
