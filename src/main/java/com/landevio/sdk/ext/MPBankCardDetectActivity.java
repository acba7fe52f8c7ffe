/*
 * Shows a full-screen camera preview for photographing a bank card, sends the captured frame to a
 * remote recognition service through the algorithm agent, and returns the recognized card data to
 * the calling activity. Each preview frame is kept in mDatas along with the preview size. The
 * shutter button takes a photo, and the picture callback then starts an AsyncTask. That task
 * writes three JPEG crops of the last frame to disk, runs detection on the full-frame file in the
 * background, and on the UI thread packs the result into extras before finishing. Intent extras
 * read first in onCreate set the save folder, API key and server address, and the camera is
 * released on pause and recreated on resume.
 */
package com.landevio.sdk.ext;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.landevio.sdk.mpbankcarddetect.IMPBankCardDetectListener;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectInitParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardDetectParam;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡识别.
 */
public class MPBankCardDetectActivity extends MPAbsAlgorithmActivity {
	
	private static final String TAG = MPBankCardDetectActivity.class.getSimpleName();
	
	/**
	 * Full uncropped frame; this file is the only image sent for recognition. Each of the three
	 * paths gets its own random UUID, so repeated runs never overwrite earlier files.
	 */
	private String mPathBankCardFront = "";
	
	private String mPathBankCardCut = "";
	
	private String mPathBankCardCutSmall = "";
	
	/**
	 * Used when the caller passes no savePath extra; it ends with a separator because file names
	 * are appended to it directly.
	 */
	private static final String PATH_BANKCARD = Environment.getExternalStorageDirectory() + "/Landevio/APP/BankcardDetect/"; //默认保存的路径
	
	private static final String SERVER_API = "http://recognition.example/imageRecognition/serviceAlgForFile";
	
	private static final String APIKEY_DEFAULT = "YOUR_API_KEY";
	
	/**
	 * A caller-supplied folder is joined to file names by plain concatenation, so it must end with
	 * a path separator.
	 */
	private String mSavePath; //保存照片的路径
	
	private String mApiKey; //客户key
	
	private String mRequestServer; //服务网址
	
	private int mWidth = 0;
	
	private int mHeight = 0;
	
	private MPCamera mMPCamera;
	
	private MPPreviewWidget mSvBankCardDetect;
	
	private ImageButton mImgBtnBankCardDetectClose;
	
	private ImageButton mImgBtnBankCardDetctFlash;
	
	private ImageButton mImgBtnTakePhoto;
	
	private ProgressDialog mProgressDialog;
	
	private String mPackageName;
	
	private MPBankCardDetectInitParam mInitParam;
	
	private MPBankCardDetectParam mParam;
	
	/**
	 * Latest NV21 preview frame, overwritten on every preview callback; the background task saves
	 * whatever frame is held here when it runs.
	 */
	private byte[] mDatas;
	
	private static final int MSG_CAMERA_FLASH_STATE = 0x401;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the paths, key and server address are set before the base
		// class's creation steps and before constructInitParam can read mRequestServer.
		initParams();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName = getApplicationContext().getPackageName();
		// The layout is looked up by name in the host package, so the host app must provide a
		// layout with this name.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_bankcarddetect_activity"));
		initView();
		initMedia();
		setOnClickListener();
	}

	/*
	 * 初始化参数.
	 */
	private void initParams() {
		mSavePath = getIntent().getStringExtra("savePath");
		if(TextUtils.isEmpty(mSavePath)) {
			mSavePath = PATH_BANKCARD;
		}
		mPathBankCardFront = mSavePath + UUID.randomUUID() + "_BankCardFront.jpg";
		mPathBankCardCut = mSavePath + UUID.randomUUID() + "_BankCardCut.jpg";
		mPathBankCardCutSmall = mSavePath + UUID.randomUUID() + "_BankCardCutSmall.jpg";
		
		mApiKey = getIntent().getStringExtra("apikey");
		if(TextUtils.isEmpty(mApiKey)) {
			mApiKey = APIKEY_DEFAULT;
		}
		mRequestServer = getIntent().getStringExtra("requesturl");
		if(TextUtils.isEmpty(mRequestServer)) {
			mRequestServer = SERVER_API;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mMPCamera != null) {
			mMPCamera.stopPreview();
			mMPCamera.releaseCamera();
			mMPCamera = null;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The view check skips the first resume after onCreate, when initMedia has already run and
		// the camera is still set.
		if(mMPCamera == null && mSvBankCardDetect != null) {
			initMedia();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initAlgorithmAgent() {
		mAlgAgent = new MPAlgorithmAgent(this, 4);
	}

	@Override
	protected void initAlgorithmListener() {
		mListener = new IMPBankCardDetectListener() {

			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				// The init parameters are rebuilt each time the agent asks for them, so they
				// reflect the current server address.
				constructInitParam();
				return mInitParam;
			}
			
			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				return 0;
			}

		};
	}

	@Override
	protected void constructInitParam() {
		mInitParam = new MPBankCardDetectInitParam();
		mInitParam.context = getApplicationContext();
		mInitParam.flag = 2;
		mInitParam.SERVER_IP_PORT = mRequestServer;
	}

	@Override
	protected void onAlgorithInit(int errcode) {
		// A negative init code closes the screen at once, because recognition cannot run without
		// the algorithm.
		if(errcode < 0) {
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected boolean onDetectedSuccess(String tempPath, Bitmap bitmap) {
		return false;
	}

	@Override
	protected void onDetectedRestart() {
	}

	/**
	 * 将结果返回给调用页面
	 * @param cardInfo
	 * @param strCardInfo
	 * @param msg
	 */
	private void StartPersonVerifyActivity(MPBankCardInfo cardInfo, String strCardInfo, String msg) {
		Intent intent = getIntent();
		
		intent.putExtra("cardInfo", strCardInfo);
		intent.putExtra("result", cardInfo.result);
		intent.putExtra("resMsg", msg);
		intent.putExtra("pathBankCard", mPathBankCardCut);
		intent.putExtra("pathBankCardSmall", mPathBankCardCutSmall);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 银行卡识别.
	 * @return
	 */
	private MPBankCardInfo doBankCardDetectByRVSP() {
		mParam = new MPBankCardDetectParam();
		HashMap<String, String> textMap = new HashMap<String, String>();
		textMap.put("apiKey", mApiKey);
		textMap.put("serviceType", "2");
		textMap.put("responseType", "0");
		textMap.put("verifyType", "1");
		mParam.textMap = textMap;
		mParam.imagePath = mPathBankCardFront;
		mParam.secImagePath = "";
		MPBankCardInfo cardInfo = (MPBankCardInfo)mAlgAgent.executeAlgorithm(mParam);
		return cardInfo;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is stored on every callback, but the preview size is read only once. If
		// reading the camera parameters throws, the size stays 0 and the shutter button will not
		// fire.
		mDatas = data;
		if(mWidth == 0 || mHeight == 0) {
			try {
			mWidth = camera.getParameters().getPreviewSize().width;
			mHeight = camera.getParameters().getPreviewSize().height;
			}catch(Exception e){
				MPLog.w(TAG, "camera get parameters failed");
			}
		}
	}
	
	/*
	 * 初始化相机.
	 */
	private void initMedia() {
		mMPCamera = new MPCamera(this, this, 0);
		mSvBankCardDetect.init(mMPCamera);
	}

	/*
	 * 初始化控件.
	 */
	private void initView() {
		mSvBankCardDetect = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_bankcarddetect"));
		mImgBtnBankCardDetectClose = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_backcarddetect_close"));
		mImgBtnBankCardDetctFlash = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_bankcarddetect_flash"));
		mImgBtnTakePhoto = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_backcarddetect_takephoto"));
	}
	
	/*
	 * 设置监听.
	 */
	private void setOnClickListener() {
		mImgBtnBankCardDetectClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMPCamera != null) {
					mMPCamera.stopPreview();
					mMPCamera.releaseCamera();
					mMPCamera = null;
				}
				finish();
			}
		});
		
		mImgBtnBankCardDetctFlash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMPCamera != null) {
					boolean flashOn = mMPCamera.switchFlash();
					Message.obtain(mHandler, MSG_CAMERA_FLASH_STATE, flashOn).sendToTarget();
				}
			}
		});
		
		mImgBtnTakePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isFastClick()) return;
				// A photo needs a camera, at least one stored frame and a known size, since the
				// crop rectangles are derived from mWidth and mHeight.
				if(mMPCamera != null && mDatas != null && mWidth > 0 && mHeight > 0) {
					mMPCamera.takePhoto(mPictureCallback);
				}
			}
		});
	}
	
	/**
     * 按钮快速点击判断.
     */
    private long mStart = 0;
    /**
     * Returns true if the previous click came within 3000 ms, and every call restarts the window.
     * Example: clicks at 10000, 11500 and 14000 ms return false, true and true, since 14000 minus
     * 11500 is only 2500.
     */
    protected boolean isFastClick() {
        boolean flag = false;
        long now = System.currentTimeMillis();
        if (now - mStart > 3000) {
            flag = false;
            mStart = System.currentTimeMillis();
        } else {
            flag = true;
            mStart = System.currentTimeMillis();
        }
        return flag;
    }
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_CAMERA_FLASH_STATE:
				// The flag was autoboxed when the message was built in the flash click handler,
				// and it is unboxed here.
				Boolean isFlashOn = (Boolean) msg.obj;
				if(isFlashOn) {
					mImgBtnBankCardDetctFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_on"));
				}else {
					mImgBtnBankCardDetctFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_off"));
				}
				break;
			}
		}
	};

	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The JPEG bytes passed in are not used; the task below encodes the last preview frame
			// from mDatas instead.
			mMPCamera.stopPreview();
			new BankCardDetectRemoteAsyncTask().execute();
		}
	};
	
	class BankCardDetectRemoteAsyncTask extends AsyncTask<Void, Integer, MPBankCardInfo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(MPBankCardDetectActivity.this, "","正在识别，请稍后");
		}
		
		@Override
		protected MPBankCardInfo doInBackground(Void... params) {
			// Three crops of the same frame are taken. For a 1280x720 preview, the cut rectangle
			// is (213,90,1065,630) because 1280/6 is truncated to 213 before being multiplied by
			// 5, and the small rectangle is (256,360,998,468).
			saveYuvDataToSDCardByRect(mDatas, mWidth, mHeight, new Rect(0,0,mWidth,mHeight), mPathBankCardFront);
			saveYuvDataToSDCardByRect(mDatas, mWidth, mHeight, new Rect(mWidth/6,mHeight/8,mWidth/6*5,mHeight/8*7), mPathBankCardCut);
			saveYuvDataToSDCardByRect(mDatas, mWidth, mHeight, new Rect(mWidth/5,mHeight/2, (int)(mWidth*0.78),(int) (mHeight*0.65)), mPathBankCardCutSmall);
			
			return doBankCardDetectByRVSP();
		}
		
		@Override
		protected void onPostExecute(MPBankCardInfo cardInfo) {
			super.onPostExecute(cardInfo);
			mProgressDialog.dismiss();
			String strCardInfo = "";
			
			String msg = "";
			// An empty result code is treated as a network failure; any message without the
			// success word is also shown as a toast before returning.
			if(TextUtils.isEmpty(cardInfo.resCd)) {
				msg = "网络异常";
			}else {
				msg = cardInfo.resMsg;
			}
			if(!msg.contains("成功")) {
				Toast.makeText(MPBankCardDetectActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			JSONObject obj = new JSONObject();
			try {
				String cardNum = "";
				// A missing card number or bank name becomes an empty string, so the JSON sent
				// back always has both keys.
				if(TextUtils.isEmpty(cardInfo.cardnum)) {
					cardNum = "";
				}else {
					cardNum = cardInfo.cardnum;
				}
				String name = "";
				if(TextUtils.isEmpty(cardInfo.bankname)) {
					name = "";
				}else {
					name = cardInfo.bankname;
				}
				obj.put("cardnum", cardNum);
				obj.put("bankname", name);
				obj.put("resCd", cardInfo.resCd);
				obj.put("resMsg", cardInfo.resMsg);
				strCardInfo = obj.toString();
				MPLog.d(TAG, "===================Str_cardInfo:" + strCardInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			StartPersonVerifyActivity(cardInfo, strCardInfo, msg);
			
		}
	}

	/**
	 * 保存预览帧到SD卡.
	 * @param data
	 */
	private void saveYuvDataToSDCardByRect(byte[] data, int width, int height, Rect rect, String path) {
		try{
		YuvImage image = new YuvImage(
				data,
				android.graphics.ImageFormat.NV21, 
				width, 
				height,
				null);
				File file = new File(path);
				// Creates the save folder on first use; without it, opening the output stream
				// would fail.
				if(!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if(!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
				image.compressToJpeg(
						rect,
						80, 
						fos);
				fos.flush();
				} finally {
				fos.close();
				}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
