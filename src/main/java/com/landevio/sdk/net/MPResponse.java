/*
 * Holds one server reply as the strings code, msg and data, filled by MPOperateTools.parseResult;
 * resultsMap holds text for known codes.
 */
package com.landevio.sdk.net;

import java.util.HashMap;

/**
 * 服务器返回数据实体
 * 
 */
public class MPResponse {
	public String code; // 请求返回状态

    public String msg; // 详细返回结果

    /**
     * 请求完成读取到的数据，当返回结果为人员编号时，此字段代表人员编号
     * 区别：请求成功时：code为0，msg为请求成功，此时data为实际返回的数据，若为人员编号，则data字段中存的即为人员编号码
     * 请求失败时，code为失败的code, msg为详细的失败信息，此时data为空字串
     */
    public String data;

	// 请求返回结果
	public static final String  RESULT_SUCCESS = "0";
	/**
	 * parseResult produces the two negative codes locally, for no reply and for an unparsable
	 * reply, and takes their messages from resultsMap.
	 */
	public static final String  RESULT_NO_NETWORK = "-00001";
	public static final String  RESULT_JSON_ERROR = "-00002";
	public static final String RESULT_PERSON_NUM_EXISTS="10100";//人员编号已存在

	
	// 请求状态码对应详细描述表
	public static final HashMap<String, String> resultsMap = new HashMap<String, String>();
	
	static {
		resultsMap.put(RESULT_SUCCESS, "请求成功"); 
		resultsMap.put(RESULT_NO_NETWORK, "连接服务器异常");
		resultsMap.put(RESULT_JSON_ERROR, "json解析异常");
		resultsMap.put(RESULT_PERSON_NUM_EXISTS, "人员编号已存在");
	}
 
}
