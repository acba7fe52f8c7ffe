/*
 * Shows a face photo and an ID card image whose file paths arrive as intent extras, then compares
 * the two faces one to one on a server off the main thread. onCreate reads the extras, falling
 * back to defaults where needed, shows both bitmaps and starts the background task. That task
 * builds the algorithm agent and the request, then runs the match. Its result is put back on the
 * launching intent as a "similarity" float with RESULT_OK, and the activity finishes. mDestroyed
 * and mAlgAgent are shared with onDestroy under synchronized(this).
 */
package com.landevio.sdk.ext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpfacesearch.IMPFaceSearchListener;
import com.landevio.sdk.mpfacesearch.MPFaceSearchInitParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchParam;
import com.landevio.sdk.mpfacesearch.MPFaceSearchResult;

import java.util.HashMap;

public class MPFaceIdCardVerifyActivity extends Activity {
	
	private String mPackageName;
	private MPAlgorithmAgent mAlgAgent;
	/**
	 * Passed as the init flag for the face search algorithm.
	 */
	private int FLAG_ALG = 6;
	private MPFaceSearchInitParam mFaceSearchInitParam;
	private MPFaceSearchParam mFaceSearchParam;
	private MPFaceSearchResult mFaceSearchResult;
	
	private ImageView mIvFaceSample;
	private ImageView mIvIdCardFront;
	private String mApiKey;
	private String mRequestServer;
	/**
	 * Set in onDestroy under the lock. When it is already true, doFaceMatchByRVSP returns null
	 * before creating an agent.
	 */
	private boolean mDestroyed;
	
	/**
	 * Used when the "apikey" extra is absent or empty. Likewise, SERVER_API is used when
	 * "requesturl" is absent or empty.
	 */
	private static final String APIKEY_DEFAULT = "YOUR_API_KEY";
    private static final String SERVER_API = "http://recognition.example/imageRecognition/serviceAlgForFile"; // 服务器地址
   

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mPackageName = getApplicationContext().getPackageName();
		// The layout and view ids are resolved through MPUtils.getIdByName using the app's package
		// name, a resource type and a name.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_faceidverify_activity"));
		
		Intent intent = getIntent();
		String facePath = intent.getStringExtra("facePath");
		String IdcardPath = intent.getStringExtra("IdcardPath");
		mApiKey = intent.getStringExtra("apikey");
		if (TextUtils.isEmpty(mApiKey)) mApiKey = APIKEY_DEFAULT;
		mRequestServer = intent.getStringExtra("requesturl");
		if (TextUtils.isEmpty(mRequestServer)) mRequestServer = SERVER_API;
		
		mIvFaceSample = (ImageView)findViewById(MPUtils.getIdByName(mPackageName, "id", "ivFaceSample"));
		mIvIdCardFront = (ImageView)findViewById(MPUtils.getIdByName(mPackageName, "id", "ivIdCardFront"));
		
		// BitmapFactory.decodeFile returns null for a missing or unreadable path, which leaves the
		// image view empty.
		mIvFaceSample.setImageBitmap(BitmapFactory.decodeFile(facePath));
		mIvIdCardFront.setImageBitmap(BitmapFactory.decodeFile(IdcardPath));
		// The argument order matters: doInBackground reads params[0] as the face path and
		// params[1] as the ID card path.
		new doFaceMatchOne().execute(facePath, IdcardPath);
		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// This shares the lock used for agent creation. An agent built before destroy is released
		// here, and after destroy none is built.
		synchronized (this) {
			mDestroyed = true;
			if (mAlgAgent != null) { 
				mAlgAgent.releaseAlgorithm(); // 释放算法
			}
		}
	}
	/**
	 * Builds the init parameters that the listener hands back from onAlgorithmInit.
	 * onAlgorithmFinished ignores its result and returns 0.
	 */
	private void initAlgorithmAgent(){
        mFaceSearchInitParam = new MPFaceSearchInitParam();
        mFaceSearchInitParam.context = getApplicationContext();
        mFaceSearchInitParam.flag = FLAG_ALG;  // algorithm flag
        mFaceSearchInitParam.SERVER_IP_PORT = mRequestServer; // 设置服务器IP地址
         
        mAlgAgent = new MPAlgorithmAgent(this, 3);  
        mAlgAgent.initAlgorithm(new IMPFaceSearchListener() {
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				return mFaceSearchInitParam; // 返回算法初始化所需要的参数
			}
			@Override
			public int onAlgorithmFinished(MPAlgorithmResult faceSearchResult) {
				return 0;
			}
		});
    }
	 /* 
     * 对两张图片进行1:1人脸比对，返回包含相似度的结果
     */
    private MPFaceSearchResult doFaceMatchByRVSP(String facePath, String IdcardPath){
    	
    	 // Runs on the AsyncTask worker thread, so agent creation is locked against onDestroy.
    	 synchronized (this) {
    		 if (mDestroyed) return null;
    		 initAlgorithmAgent();
    	 }
         mFaceSearchParam = new MPFaceSearchParam();
         // These are text fields sent with the request; the template is sent as an empty string.
         HashMap<String, String> textMap = new HashMap<String, String>();
         textMap.put("apiKey", mApiKey);
         textMap.put("serviceType", "8"); // 服务类型
         textMap.put("responseType", "0"); // 响应模式
         textMap.put("verifyType", "1"); // 1表示人脸比对
         textMap.put("template", "");
         mFaceSearchParam.textMap = textMap;

         mFaceSearchParam.imagePath = facePath; 
         mFaceSearchParam.secImagePath = IdcardPath;
         // Stored in a field because onPostExecute reads the status and similarity from
         // mFaceSearchResult after the task returns.
         mFaceSearchResult = (MPFaceSearchResult)mAlgAgent.executeAlgorithm(mFaceSearchParam);
         // Status 3 or -4 forces the similarity to 0. For example, status 3 with similarity 0.8
         // becomes 0.0, while other nonzero statuses keep the returned value.
         if(mFaceSearchResult != null && mFaceSearchResult.status != 0){
         	if(mFaceSearchResult.status == 3){
         		mFaceSearchResult.similarity = (float) 0.0;
         	}else if(mFaceSearchResult.status == -4){
         		mFaceSearchResult.similarity = (float) 0.0;
         	}

         }
         return mFaceSearchResult;
    }
    /*
     * 继承AsyncTask实现1：1人脸比对
     * */
    class doFaceMatchOne extends AsyncTask<String, Void, MPFaceSearchResult>{
    	private ProgressDialog mDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(MPFaceIdCardVerifyActivity.this);
			mDialog.setMessage("正在比对中...");
			mDialog.show();
		}
		@Override
		protected MPFaceSearchResult doInBackground(String... params) {
			return doFaceMatchByRVSP(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(MPFaceSearchResult result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			// A null result, such as when the activity was destroyed before the agent was built,
			// only shows the network error toast.
			if(result != null){
            	if(mFaceSearchResult.status == 0){
            		mFaceSearchResult.similarity = result.similarity;
            	}else if(mFaceSearchResult.status == 3){
            		Toast.makeText(MPFaceIdCardVerifyActivity.this, "网络异常，请检测网络是否正常！", Toast.LENGTH_SHORT).show();
            		mFaceSearchResult.similarity = (float) 0.0;
            	}else if(mFaceSearchResult.status == -4){
            		Toast.makeText(MPFaceIdCardVerifyActivity.this, "网络异常，请检测网络是否正常！", Toast.LENGTH_SHORT).show();
            		mFaceSearchResult.similarity = (float) 0.0;
            	}
				
            }else{
            	Toast.makeText(MPFaceIdCardVerifyActivity.this, "网络异常，请检测网络是否正常！", Toast.LENGTH_SHORT).show();
            }
			// The launching intent is reused as the result data. Similarity falls back to 0.0 when
			// no result was stored.
			Intent intent = getIntent();
			intent.putExtra("similarity", mFaceSearchResult != null ? mFaceSearchResult.similarity : (float) 0.0);
			setResult(RESULT_OK, intent);
			finish();
		}
    	
    }

}
