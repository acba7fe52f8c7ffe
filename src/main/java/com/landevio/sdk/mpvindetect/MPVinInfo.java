package com.landevio.sdk.mpvindetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

/**
 * VIN检测后的vin结果信息
 */
public class MPVinInfo extends MPAlgorithmResult {
    /**
     * 算法执行结果
     *   0  ： 成功
     *  -3  ： 待检测vin的图片为null（参数传递有误）
     */
    public int status;
    /**
     * 识别到的VIN码
     */
    public String vinRes;
    /**
     * 评分结果
     */
    public int result;
}
