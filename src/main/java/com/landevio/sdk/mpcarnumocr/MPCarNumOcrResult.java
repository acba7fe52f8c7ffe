/*
 * Output of one recognition; result starts at -1 and otherwise holds the service status, with 0
 * meaning a number was read.
 */
package com.landevio.sdk.mpcarnumocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public class MPCarNumOcrResult extends MPAlgorithmResult {
    public String number;//车牌号
    public String color;//车牌颜色
    public byte [] outData;// 识别服务返回的数据
    public int distinct;
    public int result = -1;
}
