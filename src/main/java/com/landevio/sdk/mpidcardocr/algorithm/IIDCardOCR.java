/*
 * Contract shared by the adapter, the local engine chain and the remote engine: init with
 * parameters, recognize one image, then release.
 */
package com.landevio.sdk.mpidcardocr.algorithm;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;

/**
 * 算法接口类
 *
 */
public interface IIDCardOCR {

    int initIDCardOCR(MPAlgorithmInitParam dParam);

    void releaseIDCardOCR();

    MPIDCardInfo doIDCardOCR(MPIDCardOCRParam dParam);

}
