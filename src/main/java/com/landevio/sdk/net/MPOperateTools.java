/*
 * Sends person-library requests to a server over HTTP and turns each JSON reply into an
 * MPResponse. The caller fills an MPRequestParm whose type picks the URL path in generateServerAPI
 * and, for POST, the JSON body fields in generateJSONRequestParam. doPostRequest sends the body
 * through MPHttpClient, while doGetRequest opens an HttpURLConnection to the bare URL. Both end in
 * parseResult. All members are static, so calls share no state.
 */
package com.landevio.sdk.net;

import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPJsonParseResult;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MPOperateTools {
	private static final String TAG = "MPOperateTools";

	// 请求接口类型
	public static final int FLAG_API_CREAT_PERSON_LIB = 1;// 创建人员库
	public static final int FLAG_API_PERSON_FACE_SIGN_IN = 2;// 人员签到
	public static final int FLAG_API_DELETE_PERSON = 3;// 删除人员库
	public static final int FLAG_API_UPDATE_PERSON = 4;// 更新人员库
	public static final int FLAG_API_QUERY_LIB_NAME = 5;// 查询人员库

	/**
	 * These defaults are what MPPreferences returns when nothing has been saved; requests
	 * themselves take ip and port only from MPRequestParm.
	 */
	public static final String DEFAULE_SERVER_IP = "10.2.33.22";// 默认服务器ip

	public static final String DEFAULE_SERVER_PORT = "7071";// 默认服务器端口

	public static final String DEFAULE_LIB_NAME = "classes5";// 默认人员库名称

	/**
	 * POST请求接口为人员库、更新人员库、删除人员库
	 */
	public static MPResponse doPostRequest(MPRequestParm requestParm) {

		MPNetParseResult mMPNetParseResult = null;

		// The URL and body both depend on requestParm.type, so type, ip and port must be set
		// first; for type 5 the body is just {}.
		String SERVER_API = generateServerAPI(requestParm);

		// 设置并生成请求json参数
		String requestParam = generateJSONRequestParam(requestParm);

		MPLog.d(TAG, "SERVER_API = " + SERVER_API);

		MPHttpClient mHttpClient = new MPHttpClient(setPostHttpConfig());

		mHttpClient.setupConnection(SERVER_API.toString(), null);

		HashMap<String, Object> requestContent = new HashMap<String, Object>();

		// The JSON string goes under the key content_data, and MPHttpClient decides how it becomes
		// the request body under the POST config.
		requestContent.put("content_data", requestParam);

		mMPNetParseResult = mHttpClient.sendRequest(requestContent);

		mHttpClient.closeConnection();
		return parseResult(mMPNetParseResult);
	}

	/**
	 * GET请求接口为人员签到
	 */
	public static MPResponse doGetRequest(MPRequestParm requestParm){

		MPNetParseResult mMPNetParseResult = null;

		// Only the URL is sent on this path: no JSON body or query string is built.
		String SERVER_API = generateServerAPI(requestParm);

		MPLog.d(TAG, "SERVER_API = " + SERVER_API); 

		HttpURLConnection connection = null;
		try {
			URL url = new URL(SERVER_API);
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is limited, to 3000 ms.
			connection.setConnectTimeout(3000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			// Any status other than 200, and any exception below, leaves mMPNetParseResult null,
			// which parseResult reports as RESULT_NO_NETWORK.
			if(connection.getResponseCode() == 200){
				InputStream is = connection.getInputStream();
		        BufferedReader buf = new BufferedReader(new InputStreamReader(
		                is));
		        String result;
		        try {
		            // Only the first line of the body is kept and treated as the whole JSON reply;
		            // closing the reader in finally also closes the stream.
		            result = buf.readLine();
		        } finally {
		            buf.close();
		        }
		        mMPNetParseResult = new MPJsonParseResult(result);
		     }
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return parseResult(mMPNetParseResult);
	}

	// 生成服务器API接口地址
	private static String generateServerAPI(MPRequestParm requestParm) {
		StringBuilder SERVER_API = new StringBuilder();
		String suffix = "";

		// For example, type 3 appends /api/stu/del, while an unknown type leaves suffix empty so
		// the URL ends at the port.
		switch (requestParm.type) {
			case FLAG_API_CREAT_PERSON_LIB:// 1.创建人员库
				suffix = "/api/stu/add";
				break;
			case FLAG_API_PERSON_FACE_SIGN_IN: // 2.人员签到
				suffix = "/api/search";
				break;
			case FLAG_API_DELETE_PERSON: // 3.删除人员
				suffix = "/api/stu/del";
				break;
			case FLAG_API_UPDATE_PERSON: // 4.更新人员库
				suffix = "/api/stu/update";
				break;
			case FLAG_API_QUERY_LIB_NAME: // 5.查询人员库
				suffix = "/api/classes/list";
				break;
			default:
				break;
		}

		SERVER_API.append("http://").append(requestParm.ip).append(":")
				.append(requestParm.port).append(suffix);

		return SERVER_API.toString();
	}

	/**
	 * 生成服务器所需请求参数JSON
	 * 
	 * @param requestParm
	 *            :其中type用于区分各类请求时 所需各类参数
	 */
	private static String generateJSONRequestParam(MPRequestParm requestParm) {
		JSONObject root = new JSONObject();

		try {
			// Each type sends only the fields its endpoint uses: delete sends stuNO alone, update
			// omits classesName, and query sends an empty object.
			switch (requestParm.type) {
				case FLAG_API_CREAT_PERSON_LIB:// 1.创建人员库
					root.put("classesName", requestParm.person.libName);
					root.put("stuName", requestParm.person.personName);
					root.put("stuNO", requestParm.person.personNo);
					root.put("stuImage", requestParm.person.imgBase64);
					break;
				case FLAG_API_PERSON_FACE_SIGN_IN: // 2.人员签到
					root.put("image", requestParm.person.imgBase64);
					root.put("classesName", requestParm.person.libName);
					break;
				case FLAG_API_DELETE_PERSON: // 3.删除人员
					root.put("stuNO", requestParm.person.personNo);
					break;
				case FLAG_API_UPDATE_PERSON: // 4.更新人员库
					root.put("stuName", requestParm.person.personName);
					root.put("stuNO", requestParm.person.personNo);
					root.put("stuImage", requestParm.person.imgBase64);
					break;
				case FLAG_API_QUERY_LIB_NAME: // 5.查询人员库
					break;
				default:
					break;
			}
		} catch (Exception e) {
			MPLog.e(TAG,
					"MPOperateTools-->generateJSONRequestParam exception:" + e.getMessage());
		}
		String res = root.toString();
		return res;
	}

	// 对请求返回数据作后续处理
	private static MPResponse parseResult(MPNetParseResult mMPNetParseResult) {
		MPResponse mResult = new MPResponse();

		// A null result means no reply was obtained, so it is reported as RESULT_NO_NETWORK
		// instead of being parsed.
		if (mMPNetParseResult != null) {
			try {
	
				MPLog.i(TAG, "parseFaceAlertResult-------->" + mMPNetParseResult.getContentText());
				JSONObject root = new JSONObject(mMPNetParseResult.getContentText());
	
				// 获取参数
				mResult.code = root.optString("result");
				// optString gives an empty string for a missing key, so a reply lacking result,
				// msg or data still parses and leaves those fields empty.
				mResult.msg = root.optString("msg");
				mResult.data = root.optString("data");
	
			} catch (JSONException e) {
				e.printStackTrace();
				MPLog.e(TAG, "parseFaceAlertResult-------->parse JSON mMPNetParseResult " +
						"is failed");
				// Text that is not JSON, such as an HTML error page, ends up here and gets
				// RESULT_JSON_ERROR with its message from resultsMap.
				mResult.code = MPResponse.RESULT_JSON_ERROR;
				mResult.msg = mResult.resultsMap.get(mResult.code);
			}
		} else {
			mResult.code = MPResponse.RESULT_NO_NETWORK;
			mResult.msg = mResult.resultsMap.get(mResult.code);
			MPLog.e(TAG, "parseFaceAlertResult-------->MPNetParseResult " +"is null");
		}
		return mResult;
	}

	/**
	 * 设置POST http参数
	 * 
	 * @return MPHttpConfig
	 */
	private static MPHttpConfig setPostHttpConfig() {

		MPHttpConfig mHttpConfig = new MPHttpConfig();

		// The timeout is 3000 ms and retryTimes is 1; MPHttpClient reads the remaining fields.
		mHttpConfig.timeOut = 3000;// 超时时间
		mHttpConfig.cacheSize = 1024;
		mHttpConfig.keepAlive = true;
		mHttpConfig.parseType = 0;
		mHttpConfig.contentType = "application/json";
		mHttpConfig.retryTimes = 1;
		mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
		return mHttpConfig;
	}

	/**
	 * 设置GET http参数
	 * 
	 * @return MPHttpConfig
	 */
	private static MPHttpConfig setGetHttpConfig() {

		MPHttpConfig mHttpConfig = new MPHttpConfig();

		mHttpConfig.timeOut = 3000;// 超时时间
		mHttpConfig.cacheSize = 1024;
		mHttpConfig.keepAlive = true;
		mHttpConfig.parseType = 0;
		mHttpConfig.contentType = "application/json";
		mHttpConfig.retryTimes = 1;
		mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
		mHttpConfig.requestType = 0;

		return mHttpConfig;
	}

}
