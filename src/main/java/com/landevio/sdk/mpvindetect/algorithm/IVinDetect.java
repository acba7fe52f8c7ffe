package com.landevio.sdk.mpvindetect.algorithm;

import com.landevio.sdk.mpvindetect.MPVinDetectParam;
import com.landevio.sdk.mpvindetect.MPVinInfo;

/**
 * VIN检测算法
 */
public interface IVinDetect {

    /**
     * 初始化
     * @return
     * 0:初始化成功
     */
    int initVinAlgrithm();

    /**
     * 执行vin检测算法
     * @param param MPVinDetectParam对象的参数
     * @return 返回算法结果值MPVinInfo
     */
    MPVinInfo doVinDetect(MPVinDetectParam param);

    /**
     * 反初始化
     * @return 结果
     *  0    ：成功
     */
    int releaseVinAlgorithm();

}
