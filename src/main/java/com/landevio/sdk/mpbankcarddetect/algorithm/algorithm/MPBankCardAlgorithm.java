/*
 * JNI bridge to the native card-number recognizer. The native libraries load with the class.
 * initAlgorithmEngine stores the handle from LoadModel. executeAlgorithm runs Recognition with
 * that handle and turns its return code and buffer into an MPBankCardInfo. releaseAlgorithmEngine
 * frees the model and zeroes the handle.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.content.Context;

import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;

public class MPBankCardAlgorithm extends MPAbsAlgorithm {
	private String modelPath;
	private static final String TAG="MPBankCardAlgorithm";

     static {   
    	 // Both libraries load once, when the class initializes; a missing library throws
    	 // UnsatisfiedLinkError.
    	 System.loadLibrary("opencv_java");
         System.loadLibrary("Bank_Card_Number_Recognition");  
     }

     /**
      * One-element array so that UintModel receives the handle by reference.
      */
     private long[] mHandle = new long[1];
	@Override
	protected int authorityAlgorithm(String lisensePath,Context context) {
		return 0;
	}

	@Override
	protected long initAlgorithmEngine(String modelPath) {
		this.modelPath = modelPath;
		mHandle[0] = LoadModel(modelPath);
		return mHandle[0];
	}
	@Override
	protected void releaseAlgorithmEngine(long handle) {
		UintModel(modelPath ,mHandle);
		mHandle[0] = 0;
	}

	public MPBankCardInfo executeAlgorithm(byte[] imgdata, int imgdata_len, int imagedata_type, int image_width, int image_height, int top_x, int top_y, int back_x, int back_y,int nCardType,byte results[], double mcl[], String sPath){
		int res = -1;
		res = Recognition(mHandle[0], imgdata, imgdata_len, imagedata_type, image_width, image_height, top_x, top_y, back_x, back_y,nCardType,results, mcl,sPath);
		
		MPBankCardInfo mBankCardInfo = new MPBankCardInfo();
		// Any return of zero or below counts as failure, with result -1 and every text field null.
		if(res <= 0){
			mBankCardInfo.result = -1;
			mBankCardInfo.cardnum = null;
			mBankCardInfo.bankname = null;
			mBankCardInfo.banknum = null;
			mBankCardInfo.cardname = null;
			mBankCardInfo.cardtype = null;
			mBankCardInfo.validate = null;
		}else{
			mBankCardInfo.result = 0;
			// For a buffer starting "1234 5678 9012 3456" followed by zero bytes, cardnum becomes
			// "1234567890123456".
			mBankCardInfo.cardnum = new String(results).substring(0,21).replaceAll("\\D", "");//识别出的卡号，取前21个字符中的数字
			mBankCardInfo.bankname = null;
			mBankCardInfo.banknum = null;
			mBankCardInfo.cardname = null;
			mBankCardInfo.cardtype = null;
			mBankCardInfo.validate = null;
		}
		return mBankCardInfo;
	}
	private static native long LoadModel(String modelPath);
	private static native int Recognition(long handle, byte[] imgdata, int imgdata_len, int imagedata_type, int image_width, int image_height, int top_x, int top_y, int back_x, int back_y,int nCardType,byte res[], double mcl[], String sPath);
	private static native int UintModel(String modelPath, long[] modelHandle);
}
