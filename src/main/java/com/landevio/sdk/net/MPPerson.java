package com.landevio.sdk.net;

/**
 * 人员信息
 * 
 */
public class MPPerson {

	/**
	 * Sent as "classesName" on create and sign-in only. Delete and update do not send it.
	 */
	public String libName;//人员库名称
	
	public String personNo;// 人员编号

	public String personName;// 人员名称

	public String imgBase64;// 人员图像base64编码

	// 签到识别到的人员编号；向接口请求的URL
	public String urlResult;
	
}
