/*
 * Init parameters for driving licence recognition; its context field hides the inherited one, so
 * code reading through the base type sees a different field.
 */
package com.landevio.sdk.mpdrivinglicenceocr;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

/****************************************************************
*@Describe   初始化参数类 驾驶证识别 
*****************************************************************/
public class MPDrivingLicenceOcrInitParam extends MPAlgorithmInitParam {
    public Context context;// 上下文对象
    public String sn;//设备序列号
    public String deviceCode;
    public String savePath;//图片保存地址
}
