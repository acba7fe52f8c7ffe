/*
 * Sends a one-to-one face comparison to a remote service and reads back a similarity score. The
 * two image paths of a search param become multipart file parts. The JSON reply is opened level by
 * level down to an array of scores and turned into similarity and status. Init and release do
 * nothing and return 0. doFaceSearch passes the param to the inherited doImageMatch, and the two
 * protected overrides supply the files and read the parsed reply.
 */
package com.landevio.sdk.mpfacesearch.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpfacesearch.MPFaceSearchInitParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1:1 face comparison by the recognition service: posts textMap with imgFile and imgFile_1 and
 * reads ucScore of mpRecognition / ocrInfoList / ocrInfo / ocrResult into similarity.
 * Status 0 OK, 3 unreadable reply, -4 no reply.
 */
public final class MPFaceSearchRVSPRemote extends MPAbsFaceSearchRemote implements IFaceSearch {
	private static final String FIRST_IMAGE_ALIA = "imgFile";
	private static final String SECOND_IMAGE_ALIA = "imgFile_1";

	public MPFaceSearchRVSPRemote(MPHttpConfig config, MPFaceSearchInitParam initParam) {
		// The server address and flag come from the init param; the HTTP config is passed through
		// as given.
		super(initParam.SERVER_IP_PORT, config, initParam.flag);
	}

	@Override
	public int initFaceSearch() {
		return 0;
	}

	@Override
	public MPFaceSearchResult doFaceSearch(MPFaceSearchParam param) {
		return doImageMatch(param);
	}

	@Override
	public int releaseFaceSearch() {
		return 0;
	}

	@Override
	protected ArrayList<MPFile> generateAttachedFileList(MPFaceSearchParam param) {
		ArrayList<MPFile> fileList = new ArrayList<MPFile>();
		// The second image is sent only with a first one.
		if (!TextUtils.isEmpty(param.imagePath)) {
			// Each alias becomes the form field name of its part. A null or empty imagePath gives
			// an empty list.
			fileList.add(new MPFile(param.imagePath, FIRST_IMAGE_ALIA));
			if (!TextUtils.isEmpty(param.secImagePath)) {
				fileList.add(new MPFile(param.secImagePath, SECOND_IMAGE_ALIA));
			}
		}
		return fileList;
	}

	@Override
	protected MPFaceSearchResult generateMatchResult(MPNetParseResult result) {
		MPFaceSearchResult searchResult = new MPFaceSearchResult();
		// A null parse result means no reply was read: status -4, and similarity keeps its
		// default.
		if (result == null) {
			MPLog.e("Landevio", "MPFaceSearchRVSPRemote executeAlgorithm  code=-4,  generateMatchResult is null");
			searchResult.status = -4;
			return searchResult;
		}
		try {
			// Each level may come as an object or as JSON text; getString gives the text of both.
			JSONObject obj = new JSONObject(result.getContentText());
			obj = new JSONObject(obj.getString("mpRecognition"));
			obj = new JSONObject(obj.getString("ocrInfoList"));
			obj = new JSONObject(obj.getString("ocrInfo"));
			JSONArray arr = new JSONArray(obj.getString("ocrResult"));
			// Status 3 is set first, so an ocrResult with no non-empty ucScore still counts as
			// unreadable; an empty array, for example, leaves status 3.
			searchResult.status = 3;
			for (int i = 0; i < arr.length(); i++) {
				// Each entry with a score overwrites the one before, so the last non-empty ucScore
				// wins: scores "0.8" then "0.93" give 0.93.
				String score = arr.getJSONObject(i).optString("ucScore");
				if (!TextUtils.isEmpty(score)) {
					searchResult.similarity = Float.parseFloat(score);
					searchResult.status = 0;
				}
			}
		} catch (JSONException | NumberFormatException e) {
			// A missing key, malformed JSON, a non-object array entry or a non-numeric score all
			// end here. similarity may still hold an earlier entry's parsed value.
			MPLog.e("Landevio", "MPFaceSearchRVSPRemote executeAlgorithm  code=3, but parseJsonResult is fail");
			searchResult.status = 3;
		}
		return searchResult;
	}
}
