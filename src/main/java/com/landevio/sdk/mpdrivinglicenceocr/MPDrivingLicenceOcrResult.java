package com.landevio.sdk.mpdrivinglicenceocr;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

/**
 * On a parameter error only status is set, to -3, and the string fields stay null.
 */
public class MPDrivingLicenceOcrResult extends MPAlgorithmResult {
	public String result;// 驾驶证识别信息
	public String cardNum;// 证号
	public String name;// 姓名
	public String sex;// 性别
	public String address;// 住址
	public String born;// 出生日期
	public String firstGetDate;// 初次领证日期
	public String permitType;// 准驾车型
	public String validStartDate;// 有效期开始时间
	public String validEndDate;// 有效期结束时间

}
