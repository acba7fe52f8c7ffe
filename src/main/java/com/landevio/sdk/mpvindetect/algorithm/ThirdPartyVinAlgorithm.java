/*
 * Runs VIN recognition through a bound Android recognition service. Init binds the service with
 * the caller's Context. The ServiceConnection stores the binder and the SDK init code when the
 * connection arrives. Detection runs that binder on one NV21 frame, and release unbinds. The
 * binder, init code and bound flag are shared across these paths, and binding completes
 * asynchronously, so detection does real work only after onServiceConnected has run.
 */
package com.landevio.sdk.mpvindetect.algorithm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.kernal.smartvisionocr.RecogService;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpvindetect.MPVinDetectInitParam;
import com.landevio.sdk.mpvindetect.MPVinDetectParam;
import com.landevio.sdk.mpvindetect.MPVinInfo;

/**
 * VIN第三方算法
 */
public class ThirdPartyVinAlgorithm {
	private static final String TAG = ThirdPartyVinAlgorithm.class.getSimpleName();
	
	private static final String OCR_ID = "SV_ID_VIN_CARWINDOW";
	/**
	 * Stays 0 until onServiceConnected overwrites it with the service's init code.
	 */
	private int initSDKCode = 0;// SDK初始化状态
	private Context mContext;
	
	private int[] regionPos = new int[4];// 识别区域在照片中的相对位置，这里是 0.15*宽，0.45*高，0.8*宽，0.6*高
	private int[] nCharCount = new int[2];// 字符数量
	
	public ThirdPartyVinAlgorithm() {}
	
	public int initVinAlgrithm(MPVinDetectInitParam initParam) {
		if(initParam == null) {
			MPLog.d(TAG, "ThirdPartyVinAlgorithm--->initVinAlgrithm()  code=-3  initParam  is null");
			return -3;
		} else {
			mContext = initParam.context;
			// mBound is set by the bind itself, so a connection that is pending or open is not
			// bound again.
			if (!mBound) {
				Intent it = new Intent(mContext, RecogService.class);
				mBound = mContext.bindService(it, recogConn, Context.BIND_AUTO_CREATE);
			}
			
			// Returns whatever onServiceConnected last stored, which is 0 if no connection has
			// arrived yet.
			return initSDKCode;
		}
		
	}
	
	public MPVinInfo doVinDetect(MPVinDetectParam param) {
		MPVinInfo vinInfo = new MPVinInfo();
		// Example: a 1280x720 frame gives 192, 324, 1024 and 432, since the casts truncate toward
		// zero.
		regionPos[0] = (int)(0.15*param.width);
		regionPos[1] = (int)(0.45*param.height);
		regionPos[2] = (int)(0.8*param.width);
		regionPos[3] = (int)(0.6*param.height);
		// Before the connection arrives, this returns an empty result with status 0 and vinRes
		// null.
		if (recogBinder == null) {
			MPLog.d(TAG, "recogBinder is null, wait");
		} else {
			if (initSDKCode == 0) {
				recogBinder.SetCurrentTemplate(OCR_ID);
				recogBinder.SetROI(regionPos, param.width, param.height);
				recogBinder.LoadStreamNV21(param.data, param.width, param.height);
				// The template is set again on every frame, before the ROI and frame data.
				// Recognize then takes the devcode and the same template id.
				int returnResult = recogBinder.Recognize(param.devcode, OCR_ID);// 执行识别
				MPLog.d(TAG, "ThirdPartyVinAlgorithm--->doVinDetect()  returnResult:" + returnResult);
				// On a nonzero code, vinRes stays null while status remains 0.
				if(returnResult == 0) {
					String recogRes = recogBinder.GetResults(nCharCount);
					MPLog.d(TAG, "ThirdPartyVinAlgorithm--->doVinDetect()  recogRes:" + recogRes);
					vinInfo.vinRes = recogRes;
				}
			}
		}
		
		return vinInfo;
	}
	
	public int releaseVinAlgorithm() {
		// Clearing mBound means a later init binds the service again.
		if(mBound) {
			mContext.unbindService(recogConn);
			// With the binder cleared, later detection calls skip recognition until a new
			// connection arrives.
			recogBinder = null;
			mBound = false;
		}
		return 0;
	}
	
	/*********************************OCR识别类SDK*****************************************/
	private RecogService.MyBinder recogBinder;
	private boolean mBound = false;
	// RecogService:OCR识别SDK的启动类
	public ServiceConnection recogConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			recogBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			recogBinder = (RecogService.MyBinder) service;
			// Only a zero code loads the templates and lets doVinDetect run recognition.
			initSDKCode = recogBinder.getInitSmartVisionOcrSDK();
			MPLog.d(TAG, "ThirdPartyVinAlgorithm--->initVinAlgrithm()   initSDKCode:" + initSDKCode);
    		if (initSDKCode == 0) {
    			recogBinder.AddTemplateFile();
    			recogBinder.SetCurrentTemplate(OCR_ID);
    		}
			
		}

	};
	
}
