/*
 * Wraps a native face recognizer reached through JNI. The static block loads the native libraries.
 * The MPAbsAlgorithm overrides verify a license, create an engine from model files and destroy it,
 * and the engine handle is kept in mHandleFaceMatch. That handle is shared by feature-length
 * lookup, feature extraction, similarity scoring and 1:N search. getFeature extracts straight from
 * a YUV420 frame. For other formats it first runs frontal face detection when no face rectangle is
 * given, then extracts the feature from that rectangle.
 */
package com.landevio.sdk.mpfacesearch.algorithm;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.util.Arrays;

public class MPFaceMatch extends MPAbsAlgorithm{

    private static final String TAG = "MPFaceMatch";
    /*MP_PAF_YUV420*/
    private static final int MP_PAF_YUV420	= 3; 

    /**
     * Used when the caller passes a minFaceSize of zero or less, so 0 or -5 both become 60.
     */
    private static final int DEFAULT_MIN_FACE_SIZE = 60;
	/**
	 * Set by initAlgorithmEngine and cleared by releaseAlgorithmEngine. getFeatureLength, getFeature and getSimilarity refuse to
	 * run while it is 0, but getFaceSearchResult passes it on unchecked.
	 */
	private long mHandleFaceMatch;
	
	static {
		// Both libraries load once, when the class is initialized. A library that cannot be found
		// throws UnsatisfiedLinkError here, before any instance is built.
		System.loadLibrary("gnustl_shared");
        System.loadLibrary("MPFaceRec_jni");
	}
	
    // Function	: MPFaceVerify
    // Return	: 0 if the license is valid, otherwise an error code
    private static native int MPFaceVerify(String license_path, Context context);
    
    // Function	: Create
    // Return	: 0 on failure, otherwise a valid handle
    private static native  long Create(String model_path, String featureVreFilePath);
    
    // Function	: Destroy
    // Para		: handle
    // Return	: none
    private static native void Destroy(long handle); 
	
    // Function	: MPgetFeatureLenght
    // Para		: handle to face recogniser
    // Return	: length of a feature
    private static native long MPgetFeatureLenght(long handle); 
    /**
     * Native 1:N search. The caller allocates idxOfTopK, scoreOfTopK and finalLenght, and the
     * native code fills them; the int it returns is handed back unchanged.
     */
    private static native int MPFaceVreSearch(long handle, int nPatch, byte[][] pPatch, int[] jpatchLengths, byte[] pFeatOfProbe, int topK, int[] idxOfTopK, float[] scoreOfTopK, int[] finalLenght);

    // Function	: FaceDetectFrontal
    // Return	: 0-OK, others are err codes. The found face is written into the rect array
    private static native long FaceDetectFrontal(int[] handle, byte[] ImgData, int nFrameWidth, int nFrameHeight, int layer, float fScale, int nExpand,int nMinSize, int bMirror, int rotateDegree, int bCorrect, int imgFormat );
    private static native long FaceDetectMultiview(int[] handle, byte[] ImgData, int nFrameWidth, int nFrameHeight, int layer, float fScale, int nExpand,int nMinSize, int bMirror, int rotateDegree, int bCorrect, int imgFormat );
    private static native long FaceDetectMultiviewReinforce(int[] handle, byte[] ImgData, int nFrameWidth, int nFrameHeight, int layer, float fScale, int nExpand,int nMinSize, int bMirror, int rotateDegree, int bCorrect, int imgFormat );
    
    
	// Function	: GetFeature_FR
	// Return		: negative on failure
    private static native long GetFeature_FR(long handle, byte[] ImgData, int nFrameWidth, int nFrameHeight, int layer, int[] RectData, byte[] feature);
   
	public MPFaceMatch(){
		
	}

	@Override
	protected int authorityAlgorithm(String licensePath, Context context) {
		// The native verification code is returned as is, and any nonzero value is logged before
		// being passed up.
		int authority = MPFaceVerify(licensePath, context);
		 if (authority != 0){
			 MPLog.e("Landevio", "MPFaceMatch initAlgorithm code=-4,  authority:" + authority);
		 }
		 return authority;
	}
	
	@Override
	protected long initAlgorithmEngine(String modelPath) {
		// Both model files are resolved under modelPath. The handle is stored for the other
		// methods and also returned, and 0 means creation failed.
		mHandleFaceMatch = Create(modelPath+"/TD5400.model",modelPath + "/model_2016.9.29.bin");
		 if (mHandleFaceMatch == 0){
			 MPLog.e("Landevio", "MPFaceMatch initAlgorithmEngine code=-5,  mHandleFaceMatch:" + mHandleFaceMatch);
		 }
		 return mHandleFaceMatch;
	}
	
	@Override
	protected void releaseAlgorithmEngine(long handle) {
		// A zero handle is ignored. The field is cleared only when the destroyed handle is the
		// current one, so destroying some other handle leaves the engine in use.
		if (handle != 0){
			Destroy(handle);
			if (handle == mHandleFaceMatch){
				mHandleFaceMatch = 0;
			}
        }
	}
	
	/**
	 * 获取特征长度
	 * @return
	 */
	public int getFeatureLength(){
		// Returns -1 while no engine exists. Callers treat a negative length as failure before
		// they allocate feature buffers.
		int handleFeatureLen = -1;
		if(mHandleFaceMatch == 0){
            MPLog.e("Landevio", "MPFaceMatch getFeatureLength  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch);
    	}else{
	    	if (mHandleFaceMatch != 0){
	    		handleFeatureLen = (int) MPgetFeatureLenght(mHandleFaceMatch);
	        }
    	}
		return handleFeatureLen;
	}
	
	/**
	 * 获取特征
	 * @param imgData 图片数据
	 * @param width 图片宽
	 * @param height 图片高
	 * @param format 图片格式
	 * @param rect 人脸区域
	 * @param minFaceSize 最小识别人脸
	 * @param feature 输出的特征
	 * @return 0表示成功，-1表示失败
	 */
	public long getFeature(byte[] imgData, int width, int height, int format, int[] rect, int minFaceSize, byte[] feature){
		// Returns -1 on failure and 0 on success. feature must already be sized by
		// getFeatureLength, because the native call writes into it.
		long handleFaceMatch = -1;
		if((mHandleFaceMatch == 0)){
            MPLog.e("Landevio", "MPFaceMatch getFeature  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch);
    	}else{
    		// The YUV420 path skips detection, passes a fixed 3 as the layer argument and uses
    		// rect exactly as given.
    		if(format == MP_PAF_YUV420){  // YUV420 only use GetFeature_FR
    			 long getFeature_FR_result = GetFeature_FR(mHandleFaceMatch, imgData, width, height, 3 , rect, feature);
    			 if(getFeature_FR_result < 0){
    				 MPLog.e("Landevio", "MPFaceMatch getFeature  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch + ", getFeature_FR_result = " + getFeature_FR_result);
    			 }else{
    				 handleFaceMatch = 0;
    			 }
    		}else{
    			MPLog.d(TAG, "rect:" + Arrays.toString(rect));
    			
    			// A null or all-zero rect means no face region is known yet, so detection runs
    			// first.
    			if(isNeedDetectFace(rect)){
    				// rect goes in the handle slot, and the native side writes the found face into
    				// it. The caller's format value goes into the layer parameter, imgFormat is
    				// fixed at 0, and a nonzero return means no face, so this returns -1 without
    				// extracting.
    				long handleFaceDetect = FaceDetectFrontal(rect, imgData, width, height, format, 1.1f, 3, 
    						minFaceSize > 0 ? minFaceSize:DEFAULT_MIN_FACE_SIZE, 0, 1, 0, 0);
    				if(handleFaceDetect != 0){
            			 MPLog.e("Landevio", "MPFaceMatch executeAlgorithm  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch + ", minFaceSize = " + minFaceSize);
            			 return handleFaceMatch;
    				}
    			}
    			// Runs for a caller-supplied rect and after a successful detection alike, so rect
    			// holds a face region here.
    			long mGetFeature_FR_result = GetFeature_FR(mHandleFaceMatch, imgData, width, height, format , rect, feature);
    			if(mGetFeature_FR_result < 0){
   				 MPLog.e("Landevio", "MPFaceMatch getFeature  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch + ", mGetFeature_FR_result = " + mGetFeature_FR_result);
    			 }else{
    				 handleFaceMatch = 0;
    			 }
    		}
    	}
    	return handleFaceMatch;
	}
	
	/**
	 * 是否需要人脸检测
	 * @param rect
	 * @return
	 */
	private boolean isNeedDetectFace(int[] rect){
		// For example {0,0,0,0} gives true, {10,0,0,0} gives false, and null gives true. One
		// nonzero entry is enough to skip detection.
		if(rect != null){
			boolean result = true;
			for (int i = 0, len = rect.length; i < len; i++) {
				if(rect[i] != 0){
					result =  false;
					break;
				}
			}
			return result;
		}
		return true;
	}
	
	private static native float MPgetSimilarity(long handle, byte[] feature1, byte[] feature2);
	
	/**
	 * Returns -1 when no engine exists, 0 when either feature is null, and otherwise the native
	 * score.
	 */
	public float getSimilarity(byte[] feature1, byte[] feature2){  // 两个byte相似度计算
		float getSimilarity = -1;
		if(mHandleFaceMatch == 0){
            MPLog.e("Landevio", "MPFaceMatch getSimilarity  code=-1,  mHandleFaceMatch:" + mHandleFaceMatch);
            return getSimilarity;
    	}
		if(feature1 == null || feature2 == null){
			MPLog.i(TAG, "MPFaceMatch getSimilarity  method  param feature is null");
			return 0;
		}
    	getSimilarity = MPgetSimilarity(mHandleFaceMatch, feature1, feature2);
		return getSimilarity;
	}
	
	/**
	 * Passes every argument straight to the native search and returns its code.
	 */
	public int getFaceSearchResult(int nPatch, byte[][] pPatch, int[] jpatchLengths, byte[] pFeatOfProbe, int topK, int[] idxOfTopK, float[] scoreOfTopK, int[] finalLenght){
		return MPFaceVreSearch(mHandleFaceMatch, nPatch, pPatch, jpatchLengths, pFeatOfProbe, topK, idxOfTopK, scoreOfTopK, finalLenght);
	}
}
