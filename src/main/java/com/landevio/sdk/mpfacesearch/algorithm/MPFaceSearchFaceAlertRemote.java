/*
 * Client for a remote face-alert service with three operations chosen by param.flag: 4 adds a
 * person, 16 searches faces, 32 lists person storages. It supplies the request body, attachments
 * and response parsing for MPAbsImgMatchRemote, and doFaceSearch hands each call to doImageMatch.
 * The per-instance TYPE ties the two halves together. Building the JSON body records the flag, and
 * generateMatchResult picks its parser from that recorded value. Building therefore has to precede
 * parsing for the same request, and the synchronized doFaceSearch keeps one request at a time per
 * instance.
 */
package com.landevio.sdk.mpfacesearch.algorithm;

import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpfacesearch.MPFaceSearchInitParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>类描述: 人脸布控远程服务类
 * <br>flag: 4-添加人脸, 16-人脸搜索, 32-获取人物库
 * <br>
 */
public final class MPFaceSearchFaceAlertRemote extends MPAbsFaceSearchRemote implements IFaceSearch {
	
	private static final String TAG = MPFaceSearchFaceAlertRemote.class.getSimpleName();
	/**
	 * Per instance. It holds the flag of the most recently built request.
	 */
	private int TYPE = 0;

	public MPFaceSearchFaceAlertRemote(MPHttpConfig config, MPFaceSearchInitParam initParam) {
		// SERVER_IP_PORT is the URL prefix, and the init flag is kept in mFlag.
		super(initParam.SERVER_IP_PORT, config, initParam.flag);
	}

	@Override
	public int initFaceSearch() {
		// No local engine exists, so init and release do nothing and report 0.
		return 0;
	}

	@Override
	public synchronized MPFaceSearchResult doFaceSearch(MPFaceSearchParam param) {
		return doImageMatch(param);
	}

	@Override
	public int releaseFaceSearch() {
		return 0;
	}

	@Override
	protected String generateTextContent(MPFaceSearchParam param) {
		// If JSON building fails, the error is logged and an empty body is sent.
		String textContent = "";
		try {
			textContent = generateTextContentByJSONObject(param);
		} catch (JSONException e) {
			e.printStackTrace();
			MPLog.e("Landevio", "MPFaceSearchFaceAlertRemote executeAlgorithm code=-3, but generateTextContent JSONException");
		}
		return textContent;
	}
	
	/**
	 * 生成参数
	 * @param param
	 * @return
	 * @throws JSONException
	 */
	private String generateTextContentByJSONObject(MPFaceSearchParam param) throws JSONException{
		JSONObject jsonObject = new JSONObject();
		// A flag other than 4, 16 or 32 leaves TYPE at the previous request's value and returns
		// "{}".
		switch (param.flag) {
			case 4:
				TYPE = 4;
				jsonObject.put("personName", param.personName);
				jsonObject.put("personSex", param.personSex);
				jsonObject.put("personNation", param.personNation);
				jsonObject.put("personPlace", param.personPlace);
				jsonObject.put("cardType", param.cardType);
				jsonObject.put("cardNo", param.cardNo);
				jsonObject.put("storageIds", param.storageIds);
				jsonObject.put("personDesc", param.personDesc);
				// The person's image is sent under the key base64Img.
				jsonObject.put("base64Img", param.personImage);
				break;
			case 32:
				TYPE = 32;
				// Listing storages sends an empty body, not "{}".
				return "";
			case 16:
				TYPE = 16;
				jsonObject.put("imageFormat", param.imageFormat);
				jsonObject.put("storageId", param.storageId);
				jsonObject.put("threshold", param.threshold);
				jsonObject.put("topN", param.topN);
				// The search image goes under faceImg, taken from param.base64Img.
				jsonObject.put("faceImg", param.base64Img);
				break;
			default:
				break;
		}
		return jsonObject.toString();
	}
	@Override
	protected ArrayList<MPFile> generateAttachedFileList(MPFaceSearchParam param) {
		// No files are attached, so requests carry only the text body.
		return null;
	}

	@Override
	protected MPFaceSearchResult generateMatchResult(MPNetParseResult netResult) {
		MPFaceSearchResult mFaceSearchResult = new MPFaceSearchResult();
		MPLog.e("Landevio", "MPFaceSearchFaceAlertRemote---generateMatchResult---->netResult"+netResult);
		// A null netResult returns null to the caller.
		if(netResult != null ){
			String contentText = netResult.getContentText();
			MPLog.e("Landevio", "MPFaceSearchFaceAlertRemote---generateMatchResult---->"+contentText);
			try {
				// Parsers are chosen by the TYPE recorded while building. Any other TYPE returns
				// an empty result.
				switch (TYPE) {
					case 4:
						mFaceSearchResult = parseAddImageReuslt(contentText);
						break;
					case 32://处理解析StorageList
						mFaceSearchResult = parseGetStorageReuslt(contentText);
						break;
					case 16:
						mFaceSearchResult = parseFaceSearchReuslt(contentText);
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				MPLog.e("Landevio", "MPFaceSearchFaceAlertRemote executeAlgorithm  code=3, but parseJsonResult is fail");
				mFaceSearchResult.status = 3;
			}
		}else{
			MPLog.e("Landevio", "MPFaceSearchFaceAlertRemote executeAlgorithm  code=-4,  generateMatchResult is null");
			mFaceSearchResult.status = -4;
			mFaceSearchResult = null;
		}
		return mFaceSearchResult;
	}
	
	/**
	 * 解析添加
	 * @param contentText
	 * @return
	 * @throws JSONException
	 */
	private MPFaceSearchResult parseAddImageReuslt(String contentText) throws JSONException {
		MPFaceSearchResult mpFaceSearchResult = new MPFaceSearchResult();
		JSONObject jsonObject = new JSONObject(contentText);
		// get throws JSONException when a key is missing, and the cast requires a JSON string
		// value.
		mpFaceSearchResult.result = (String) jsonObject.get("result");
		mpFaceSearchResult.msg = (String) jsonObject.get("msg");
		return mpFaceSearchResult;
	}
	
	/**
	 * 解析获取仓库
	 * @param contentText
	 * @return
	 * @throws JSONException
	 */
	private MPFaceSearchResult parseGetStorageReuslt(String contentText) throws JSONException {
		MPFaceSearchResult mpFaceSearchResult = new MPFaceSearchResult();
		// Maps storage name to id. LinkedHashMap keeps the server's order, and if two storages
		// share a name, the later id wins.
		mpFaceSearchResult.storages = new LinkedHashMap<String, String>();
		JSONObject jsonObject = new JSONObject(contentText);
		mpFaceSearchResult.result = jsonObject.getString("result");
		mpFaceSearchResult.msg = jsonObject.getString("msg");
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		int length = jsonArray.length();
		// Empty data still returns result and msg, with an empty map.
		if (length == 0) {
			MPLog.i(TAG, "parseMatchNResult->no storages result");
			return mpFaceSearchResult;
		} else {
			for (int i = 0; i < length; i++) {
				JSONObject contentObj = jsonArray.getJSONObject(i);
				mpFaceSearchResult.storages.put(contentObj.getString("name"), contentObj.getString("id"));
			}
			return mpFaceSearchResult;
		}
	}
	
	/**
	 * 解析搜索
	 * @param contentText
	 * @return
	 * @throws JSONException
	 */
	private MPFaceSearchResult parseFaceSearchReuslt(String contentText) throws JSONException {
		MPFaceSearchResult mpFaceSearchResult = new MPFaceSearchResult();
		mpFaceSearchResult.rowKeyList = new ArrayList<MPFaceSearchResult.FaceSearchResultItem>();
		
		JSONObject jsonObject = new JSONObject(contentText);
		// optString gives "" for a missing result or msg. The data array, however, is required and
		// throws when absent.
		mpFaceSearchResult.result = jsonObject.optString("result");
		mpFaceSearchResult.msg = jsonObject.optString("msg");
		JSONArray rowsArray = jsonObject.getJSONArray("data");
		int len = rowsArray.length();
		if(len == 0){
			MPLog.i(TAG, "parseMatchNResult->no facesearch result");
			return mpFaceSearchResult;
		}
		for (int i = 0; i < len; i++) {
			// Each data row holds its own result array. Items from all rows are flattened, in
			// order, into one rowKeyList.
			JSONArray resultArray = rowsArray.optJSONObject(i).getJSONArray("result");
			int lenItem = resultArray.length();
			
			MPLog.i(TAG, "--------------------------------lenItem:" + lenItem);
			// An empty inner result is skipped, and the following rows are still read.
			if(lenItem == 0){
				MPLog.i(TAG, "parseMatchNResult->no facesearch result");
				continue;
			}
			for (int j = 0; j < lenItem; j++) {
				JSONObject item =  resultArray.optJSONObject(j);
				MPFaceSearchResult.FaceSearchResultItem faceSearchResultItem = new MPFaceSearchResult.FaceSearchResultItem();
				// Missing item fields become "", and score is kept as text.
				faceSearchResultItem.image = item.optString("image");
				faceSearchResultItem.storageName = item.optString("storageName");
				faceSearchResultItem.score = item.optString("score");
				faceSearchResultItem.cardType = item.optString("cardType");
				faceSearchResultItem.cardNo = item.optString("cardNo");
				faceSearchResultItem.personSex = item.optString("personSex");
				faceSearchResultItem.personName = item.optString("personName");
				faceSearchResultItem.personAge = item.optString("personAge");
				mpFaceSearchResult.rowKeyList.add(faceSearchResultItem);
			}
		}
		return mpFaceSearchResult;
	}
}
