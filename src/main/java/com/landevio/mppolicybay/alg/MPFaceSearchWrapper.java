/*
 * Wraps one face-search algorithm agent for three local jobs (feature extraction, feature
 * comparison, 1:N search) and three server-backed ones (detection, search, enrolment). Each call
 * fills an MPFaceSearchParam with an operation flag and inputs, runs it through the agent's
 * executeAlgorithm, and casts the result to MPFaceSearchResult. mInitParam is shared state: the
 * listener returns it on init. The server methods write its server address and re-run
 * initAlgorithmListener before executing. Extraction returns 512 zero bytes when the agent yields
 * no feature, and checkFaceFeature reports that array as invalid.
 */
package com.landevio.mppolicybay.alg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.landevio.mppolicybay.util.Base64Util;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpfacesearch.IMPFaceSearchListener;
import com.landevio.sdk.mpfacesearch.MPFaceSearchInitParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MPFaceSearchWrapper {
	private final static String TAG = "MPFaceSearchHelper";
	/**
	 * A single init object reused across re-initialisations; onAlgorithmInit refreshes its context
	 * and flag, and the server methods overwrite SERVER_IP_PORT on it.
	 */
	private MPFaceSearchInitParam mInitParam;
	private Context mContext;
	private int mFlag;
	private MPAlgorithmAgent mSearchAgent;

	public MPFaceSearchWrapper(Context context, int algFlag) {
		mContext = context;
		mFlag = algFlag;
		mSearchAgent = new MPAlgorithmAgent(context, 3);
		mInitParam = new MPFaceSearchInitParam();
	}

	/**
	 * Logs the agent's init status and returns it unchanged; the server methods call this again
	 * after changing mInitParam.
	 */
	public int initAlgorithmListener() {
		int result = mSearchAgent.initAlgorithm(mFaceSearchListener);
		MPLog.d(TAG, "initAlgorithmListener result = " + result);
		return result;
	}

	/**
	 * Hands the agent the shared mInitParam carrying the constructor's context and flag;
	 * completion callbacks are acknowledged with 0 and otherwise ignored.
	 */
	private IMPAlgorithmListener mFaceSearchListener = new IMPFaceSearchListener() {
		@Override
		public MPAlgorithmInitParam onAlgorithmInit() {
			mInitParam.context = mContext;
			mInitParam.flag = mFlag;
			return mInitParam;
		}

		@Override
		public int onAlgorithmFinished(MPAlgorithmResult result) {
			return 0;
		}
	};

	/**
	 * Takes raw frame bytes whose size is given by width and height; faceRect is passed as given,
	 * while the Bitmap overloads leave it unset when null.
	 */
	public byte[] getFaceFeatureByYUV420(byte[] yuvData, int width, int height, int[] faceRect) {
		MPFaceSearchParam faceSearchParam = new MPFaceSearchParam();
		faceSearchParam.flag = 1;
		faceSearchParam.faceData = yuvData;
		faceSearchParam.imgWidth = width;
		faceSearchParam.imgHeight = height;
		faceSearchParam.format = 3;
		faceSearchParam.faceRect = faceRect;
		MPFaceSearchResult result = (MPFaceSearchResult) mSearchAgent.executeAlgorithm(faceSearchParam);
		// A missing feature becomes 512 zero bytes rather than null, so callers always get an
		// array, and checkFaceFeature returns false for it.
		if (result.feature == null) {
			MPLog.w(TAG, "result.feature == null");
			return new byte[512];
		}
		return result.feature;
	}

	public byte[] getFaceFeature(Bitmap bitmap, int[] rect) {
		MPFaceSearchParam faceSearchParam = new MPFaceSearchParam();
		faceSearchParam.flag = 1;
		faceSearchParam.bitmap = bitmap;
		faceSearchParam.format = 1;
		if (rect != null) {
			faceSearchParam.faceRect = rect;
		}
		MPFaceSearchResult result = (MPFaceSearchResult) mSearchAgent.executeAlgorithm(faceSearchParam);
		if (result.feature == null) {
			MPLog.w(TAG, "result.feature == null");
			return new byte[512];
		}
		return result.feature;
	}

	/**
	 * Sends the same request as the synchronous overload, but on a GetFeatureTask; the listener
	 * gets the feature, or the zero fallback, on the main thread.
	 */
	public void getFaceFeature(Bitmap bitmap, int[] rect, onFaceSearchWrapperListener listener) {
		MPFaceSearchParam faceSearchParam = new MPFaceSearchParam();
		faceSearchParam.flag = 1;
		faceSearchParam.bitmap = bitmap;
		faceSearchParam.format = 1;
		if (rect != null) {
			faceSearchParam.faceRect = rect;
		}
		new GetFeatureTask().execute(faceSearchParam, listener);
	}

	/** 返回true为有效特征值，false为垃圾数据 **/
	public boolean checkFaceFeature(byte[] feature) {
		// Stops at the first non-zero byte; an empty array or an all-zero one yields false.
		boolean result = false;
		for (byte info : feature) {
			if (info != 0) {
				result = true;
				break;
			}
		}
		return result;
	}

	public float getFaceCompareResult(byte[] feature1, byte[] feature2) {
		MPFaceSearchParam param = new MPFaceSearchParam();
		param.feature1 = feature1;
		param.feature2 = feature2;
		param.flag = 2;
		MPFaceSearchResult result = (MPFaceSearchResult) mSearchAgent.executeAlgorithm(param);
		return result.similarity;
	}

	/**
	 * pPatch must be non-empty, because the log reads patchlengths[0], and patch must hold at
	 * least pPatch.length entries, since only that many are copied. For example, three patches
	 * with patch {10,20,30,40} send lengths {10,20,30}.
	 */
	public MPFaceSearchResult faceSearchLocal(byte[][] pPatch, byte[] pFeatOfProbe, int[] patch) {
		int length = pPatch.length;
		int[] patchlengths = new int[length];
		for (int i = 0; i < pPatch.length; i++) {
			patchlengths[i] = patch[i];
		}

		MPFaceSearchParam faceSearchParam = new MPFaceSearchParam();
		faceSearchParam.flag = 256;
		faceSearchParam.nPatch = length;
		faceSearchParam.pPatch = pPatch;
		faceSearchParam.jpatchLengths = patchlengths;
		faceSearchParam.pFeatOfProbe = pFeatOfProbe;
		faceSearchParam.topK = 1;
		MPLog.d(TAG, "nPatch = " + length + ", pPatch.length =" + pPatch.length + ", jpatchLengths.length = " + patchlengths.length
				+ ",jpatchLengths[0] = " + patchlengths[0]);

		long s = System.nanoTime();
		MPFaceSearchResult result = (MPFaceSearchResult) mSearchAgent.executeAlgorithm(faceSearchParam);
		long e = System.nanoTime() - s;
		// The elapsed nanoseconds divided by 1,000,000 give milliseconds.
		MPLog.d(TAG, "一比N 算法耗时:" + (e / 1000000) + "hs");
		return result;
	}

	/**
	 * The server address is set before initAlgorithmListener so that the re-initialised agent gets
	 * it through mInitParam; the request itself carries only the flag.
	 */
	public MPFaceSearchResult getStorageID(String serverAPI) {
		mInitParam.SERVER_IP_PORT = serverAPI;
		initAlgorithmListener();
		MPFaceSearchParam mFaceSearchParam = new MPFaceSearchParam();
		mFaceSearchParam.flag = 32;
		return (MPFaceSearchResult) mSearchAgent.executeAlgorithm(mFaceSearchParam);
	}

	public MPFaceSearchResult doFaceDetect(String path, String serverAPI) {
		mInitParam.SERVER_IP_PORT = serverAPI;
		initAlgorithmListener();
		MPFaceSearchParam mpFaceSearchParam = new MPFaceSearchParam();
		mpFaceSearchParam.flag = 8;
		mpFaceSearchParam.imagePath = path;
		// If encoding fails, the failure is printed and null is returned without sending a
		// request.
		try {
			mpFaceSearchParam.base64Img = Base64Util.encodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (MPFaceSearchResult) mSearchAgent.executeAlgorithm(mpFaceSearchParam);
	}

	/**
	 * Returns null without any request when detectResult or its faceRects map is missing;
	 * otherwise it sends only the encoded image and storageID.
	 */
	public MPFaceSearchResult doFaceSearch(String path, String serverAPI, MPFaceSearchResult detectResult, String storageID) {
		mInitParam.SERVER_IP_PORT = serverAPI;
		initAlgorithmListener();
		Log.d(TAG, "=======doFaceSearch==1===detectResult:" + detectResult);
		if (detectResult == null || detectResult.faceRects == null)
			return null;
		Set<Map.Entry<String, ArrayList<JSONObject>>> entrys = detectResult.faceRects.entrySet();

		Iterator<Map.Entry<String, ArrayList<JSONObject>>> it = entrys.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<JSONObject>> entry = it.next();
			entry.getValue().get(0);
		}

		MPFaceSearchParam mpFaceSearchParam = new MPFaceSearchParam();
		mpFaceSearchParam.flag = 16;
		try {
			mpFaceSearchParam.base64Img = Base64Util.encodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		mpFaceSearchParam.storageId = storageID;
		return (MPFaceSearchResult) mSearchAgent.executeAlgorithm(mpFaceSearchParam);
	}

	/**
	 * Copies the person fields and the Base64-encoded image into one enrolment request; if the
	 * file cannot be encoded, it returns null before any request is made.
	 */
	public MPFaceSearchResult doFaceCreatLib(String path, String serverAPI, String storageID, String personName, String personSex,
			String personNation, String personPlace, String personCardType, String personCardNum, String personDesc) {
		mInitParam.SERVER_IP_PORT = serverAPI;
		initAlgorithmListener();
		MPFaceSearchParam mFaceSearchParam = new MPFaceSearchParam();
		mFaceSearchParam.flag = 4;
		mFaceSearchParam.storageIds = storageID;
		mFaceSearchParam.personName = personName;
		mFaceSearchParam.personSex = personSex;
		mFaceSearchParam.personNation = personNation;
		mFaceSearchParam.personPlace = personPlace;
		mFaceSearchParam.cardType = personCardType;
		mFaceSearchParam.cardNo = personCardNum;
		mFaceSearchParam.personDesc = personDesc;

		try {
			mFaceSearchParam.personImage = Base64Util.encodeFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return (MPFaceSearchResult) mSearchAgent.executeAlgorithm(mFaceSearchParam);
	}

	public void release() {
		if (mSearchAgent != null)
			mSearchAgent.releaseAlgorithm();
	}

	/**
	 * The execute arguments are positional: params[0] is the MPFaceSearchParam and params[1] the
	 * listener. start is stamped in the background, so the logged time covers the agent call plus
	 * the hand-off to the main thread.
	 */
	class GetFeatureTask extends AsyncTask<Object, Integer, byte[]> {
		onFaceSearchWrapperListener mListener;
		long start;
		long end;

		@Override
		protected byte[] doInBackground(Object... params) {
			start = System.nanoTime();
			MPFaceSearchResult result = (MPFaceSearchResult) mSearchAgent.executeAlgorithm((MPFaceSearchParam) params[0]);
			// The listener is kept in a field because onPostExecute receives only the result, and
			// it runs after doInBackground returns.
			mListener = (onFaceSearchWrapperListener) params[1];
			if (result.feature == null) {
				MPLog.w(TAG, "result.feature == null");
				return new byte[512];
			}
			return result.feature;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			end = System.nanoTime() - start;
			MPLog.d(TAG, "mFaceSearchWrapper.getFaceFeature() use time: " + end / 1000000 + "ms");
			mListener.onGetFeatureFinish(result);
		}
	}

	/**
	 * Callback for the asynchronous getFaceFeature; the array it receives is never null.
	 */
	public interface onFaceSearchWrapperListener {
		void onGetFeatureFinish(byte[] result);
	}

}
