package com.landevio.sdk.mpidcardocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

/**
 * 算法返回结果类
 *
 */
public class MPIDCardInfo extends MPAlgorithmResult {

    /**
     * 身份证信息，以#$分割
     */
    public String idInfoStr;
}
