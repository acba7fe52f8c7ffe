package com.landevio.sdk.mpcarnumocr.algorithm;

import com.landevio.sdk.mpcarnumocr.MPCarNumOcrParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrResult;

/**
 * doCarNumOcr waits for the service bound during init, so call initCarNumOcrAlgrithm first.
 */
public interface ICarNumOcr {

    /**
     *
     * 功能描述：初始化算法
     *
     * @return 错误码
     */
    public int initCarNumOcrAlgrithm();

    /**
     *
     * 功能描述：算法开始处理
     *
     * @param param 算法处理参数
     * @return 算法处理结果
     */
    public MPCarNumOcrResult doCarNumOcr(MPCarNumOcrParam param);

    /**
     *
     * 功能描述：反初始化算法
     *
     * @return 错误码
     */
    public int releaseCarNumOcrAlgorithm();

}
