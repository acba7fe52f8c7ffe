/*
 * Adapts MPFaceMatch to IFaceSearch. initFaceSearch fills in a default model path and starts the
 * engine. doFaceSearch stores its parameter and picks an operation from flag bits: feature
 * extraction, comparing two given features, 1:N search, or by default comparing two bitmaps. Only
 * the bitmap comparison records its result through doDataCache. That method reads the two bitmaps
 * from the stored parameter, so it relies on doFaceSearch having set it first.
 */
package com.landevio.sdk.mpfacesearch.algorithm;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.data.IMPDataCache;
import com.landevio.sdk.mpbasecore.data.MPDataInfo;
import com.landevio.sdk.mpbasecore.data.MPDataProvider;
import com.landevio.sdk.mpbasecore.util.MPAESUtils;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPNetUtil;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

import java.util.UUID;

public class MPFaceMatchWrapper implements IFaceSearch, IMPDataCache<MPFaceSearchResult>{
	
	/**
	 * Constant true, so doDataCache always proceeds past its switch check.
	 */
	private static final boolean DATA_CACHE_SWICH = true;
	private MPFaceMatch mFaceMatch;
	
	private MPAlgorithmInitParam mInitParam;//算法初始化参数
	private MPDataInfo mDataInfo;
	/**
	 * The last parameter given to doFaceSearch. It is shared across calls and is read later by
	 * doDataCache.
	 */
	private MPFaceSearchParam mFaceSearchParam;
	
	
	public MPFaceMatchWrapper(MPAlgorithmInitParam initParam){
		mInitParam = initParam; 
		mFaceMatch = new MPFaceMatch();
	}
	/**
	 * 初始化引擎
	 * @return
	 */
	@Override
	public int initFaceSearch() {
		int initFaceSearchResult = 0;
		// A null or empty modelPath is replaced by the SDK root dir plus "FaceSearch/model". The
		// value is written back into mInitParam, so later reads see it.
		if(TextUtils.isEmpty(mInitParam.modelPath)){
			mInitParam.modelPath = MPUtils.getSDKRootDir() + "FaceSearch/model";
		}
		initFaceSearchResult = mFaceMatch.initAlgorithm(mInitParam.modelPath, mInitParam.lisensePath, mInitParam.context);
		return initFaceSearchResult;
	}

	@Override
	public MPFaceSearchResult doFaceSearch(MPFaceSearchParam param) {
		mFaceSearchParam = param;
		MPFaceSearchResult faceMatchResult;
		// Bits are tested in order 1, 2, 0x100, and the first match wins. For example, flag 3 or
		// 0x101 only extracts a feature, and flag 0 compares two bitmaps.
		if((1 & param.flag) > 0){
			faceMatchResult = getFeature(param);
		}else if((2 & param.flag) > 0){
			faceMatchResult = getSimilarity(param);
		}else if((0x100 & param.flag) > 0){
			faceMatchResult = getFaceSearchResult(param);
		}else{
			faceMatchResult = getFeatureSimilarity(param);
		}
		return faceMatchResult;
	}
	@Override
	public int releaseFaceSearch() {
		// Always reports 0, whatever the release did.
		mFaceMatch.releaseAlgorithm();
		return 0;
	}
	
	/**
	 * 获取特征
	 * @param param 参数
	 * @return
	 */
	private MPFaceSearchResult getFeature(MPFaceSearchParam param){
		MPFaceSearchResult mFaceSearchResult = new MPFaceSearchResult();
		// A negative length means no engine, and the result comes back with its feature field
		// untouched.
		int length = mFaceMatch.getFeatureLength();
		if(length >= 0){
	        byte[] feature = new byte[length];
	        int[] rect;
	        
	        // A missing rectangle becomes an all-zero one, which makes MPFaceMatch detect the face
	        // first.
	        if(param.faceRect == null ){
	        	rect = new int[4];
	        }else{
	        	rect = param.faceRect;
	        }
	        int width;
	        // When a bitmap is present, its dimensions override imgWidth and imgHeight.
	        if(param.bitmap == null){
	        	width = param.imgWidth;
	        }else{
	        	width = param.bitmap.getWidth();
	        }
	        
	        int height;
	        if(param.bitmap == null){
	        	height = param.imgHeight;
	        }else{
	        	height = param.bitmap.getHeight();
	        }
	        // A bitmap is converted to packed RGB bytes, while raw faceData is used otherwise. In
	        // both cases param.format is passed through.
	        long executeAlgorithm = mFaceMatch.getFeature(param.bitmap == null ? param.faceData : getRGBByBitmap(param.bitmap), width, height, param.format, rect, param.minFaceSize, feature);
	        if(executeAlgorithm != 0){
	        	mFaceSearchResult.feature = null;
	        }else{
				mFaceSearchResult.feature = feature;
	        }
		}
		return mFaceSearchResult;
	}
	
	/**
	 * 通过特征获取相似度
	 * @param param 参数
	 * @return
	 */
	private MPFaceSearchResult getSimilarity(MPFaceSearchParam param){
		// The score comes back unchanged from MPFaceMatch: -1 with no engine, 0 when a feature is
		// null.
		MPFaceSearchResult mFaceSearchResult = new MPFaceSearchResult();
		float similarity = mFaceMatch.getSimilarity(param.feature1, param.feature2);
		mFaceSearchResult.similarity = similarity;
		return mFaceSearchResult;
	}
	
	/**
	 * 通过2张相似获取相似度
	 * @param param 参数
	 * @return
	 */
	private MPFaceSearchResult getFeatureSimilarity(MPFaceSearchParam param){
		MPFaceSearchResult mFaceSearchResult = new MPFaceSearchResult();
		float similarity = 0.0f;
		// A missing bitmap gives status -3 and similarity 0, and this result is still cached
		// below.
		if(param.bitMap1 == null || param.bitMap2 == null){
			MPLog.e("Landevio", "MPFaceMatch executeAlgorithm  code=-3,  getSimilarityByBitmap param.bitMap1 or param.bitMap2 is null");
			mFaceSearchResult.status = -3;
        }else{
        	int length = mFaceMatch.getFeatureLength();
    		// Returns early without caching and leaves status at its default.
    		if(length < 0){
    			return mFaceSearchResult;
    		}
    		byte[] feature1 = new byte[length];
    		byte[] feature2 = new byte[length];
    		int[] rect1 = new int[4];
    		int[] rect2 = new int[4];
    		// Format 1 is fixed, and the fresh zero rects force face detection on each image.
    		long executeAlgorithm1 = mFaceMatch.getFeature(getRGBByBitmap(param.bitMap1), param.bitMap1.getWidth(), param.bitMap1.getHeight(), 1, rect1, param.minFaceSize, feature1);
    		long executeAlgorithm2 = mFaceMatch.getFeature(getRGBByBitmap(param.bitMap2), param.bitMap2.getWidth(), param.bitMap2.getHeight(), 1, rect2, param.minFaceSize, feature2);
    		// If either extraction fails, status becomes -1 and similarity stays 0.
    		if(executeAlgorithm1 != 0 || executeAlgorithm2 != 0){
    			MPLog.e("Landevio", "MPFaceMatchWrapper executeAlgorithm  code=-1,  getFeature is failed ");
    			mFaceSearchResult.status = -1;
   			}else{
   				similarity = mFaceMatch.getSimilarity(feature1, feature2);
   			}
        }
		mFaceSearchResult.similarity = similarity;
		// Every outcome except the early no-engine return reaches the cache.
		doDataCache(mFaceSearchResult);
		return mFaceSearchResult;
	}
	 /**
	  * 人脸1:N搜索
	  * @param param 参数
	  * @return
	  */
	 public MPFaceSearchResult getFaceSearchResult(MPFaceSearchParam param){
		 MPFaceSearchResult mFaceSearchResult = new MPFaceSearchResult();
		 // topK sizes all three output arrays, and a negative topK throws
		 // NegativeArraySizeException.
		 int[] idxOfTopK = new int[param.topK];
		 float[] scoreOfTopK = new float[param.topK];
		 int[] finalLenght = new int[param.topK];
		 int faceSearchResult = mFaceMatch.getFaceSearchResult(param.nPatch, param.pPatch, param.jpatchLengths, param.pFeatOfProbe, param.topK, idxOfTopK, scoreOfTopK, finalLenght);
		 // The native return code and the three filled arrays become the result fields.
		 mFaceSearchResult.faceSearchResult = faceSearchResult;
		 mFaceSearchResult.targetIndex = idxOfTopK;
		 mFaceSearchResult.targetSimilarity = scoreOfTopK;
		 mFaceSearchResult.faceLength = finalLenght;
		return mFaceSearchResult;
	 }
	
	 
	// 将位图转换为RGB字节数组
	private byte[] getRGBByBitmap(Bitmap mBitmap) {
		if (mBitmap == null) {
			return null;
		}
		int w = mBitmap.getWidth();
		int h = mBitmap.getHeight();

		// getPixels with stride w fills one ARGB int per pixel in row-major order, so a 100x50
		// bitmap yields 5000 ints.
		int size = w * h;

		int[] pixels = new int[size];
		mBitmap.getPixels(pixels, 0, w, 0, 0, w, h); // 通过位图的大小获取像素点数组

		return convertColorToByte(pixels);
	}
	 
	 private byte[] convertColorToByte(int[] color) {
			if (color == null) {
				return null;
			}
			// Each pixel becomes 3 bytes in R, G, B order and alpha is dropped, so 0xFF102030
			// becomes 0x10, 0x20, 0x30.
			byte[] data = new byte[color.length * 3];
			for (int i = 0; i < color.length; i++) {
				data[i * 3] = (byte) ((color[i] >> 16) & 0xFF);
				data[i * 3 + 1] = (byte) ((color[i] >> 8) & 0xFF);
				data[i * 3 + 2] = (byte) (color[i] & 0xFF);
			}
			return data;
		}

	@Override
	public void doDataCache(MPFaceSearchResult result) {
		if(!DATA_CACHE_SWICH){
			return;
		}
		
		// A null result is ignored.
		if(result != null){
			mDataInfo = new MPDataInfo();
			mDataInfo.uid = UUID.randomUUID().toString();
			// The record is keyed by a random UUID. The status is stored as text and the score as
			// "score:" followed by the similarity.
			mDataInfo.algType = "face_1v1";
			mDataInfo.resultCode = result.status + "";
			mDataInfo.recogResult = "score:" + result.similarity;
			
			mDataInfo.captureTime = MPNetUtil.getCurrentTime(null);
			
			// Both images come from the stored parameter and are encrypted with MPAESUtils before
			// insertion. Any exception from encryption or insertion is caught and dropped, so the
			// comparison result is still returned.
			byte[] imgd1 =MPUtils.convertBitmap2Byte(mFaceSearchParam.bitMap1);
			byte[] imgd2 =MPUtils.convertBitmap2Byte(mFaceSearchParam.bitMap2);
			try {
				mDataInfo.imgData1 =  MPAESUtils.encrypt("YOUR_DATA_CACHE_KEY_PLACEHOLDER",imgd1);
				mDataInfo.imgData2 =  MPAESUtils.encrypt("YOUR_DATA_CACHE_KEY_PLACEHOLDER",imgd2);
				MPDataProvider.insertData(mInitParam.context, mDataInfo);
			} catch (Exception e) {
			}
			
		}
	}
}
