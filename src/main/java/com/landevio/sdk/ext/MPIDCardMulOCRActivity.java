/*
 * Collects photos of the front and, unless only the front is wanted, the reverse of an ID card,
 * runs recognition on each picture either locally or through a remote service, and returns the
 * merged fields as JSON to the caller. A tap on a side either opens the quality-detect capture
 * screen or, when album support is on, a chooser of capture sources. onActivityResult loads or
 * receives the picture and may run a quality pass over it. CardOcrTask then recognizes the picture
 * off the main thread, and checkOcrResult stores the text for that side in mCardFrontMsg or
 * mCardReverseMsg. Once every required side is present, the JSON is built and backToActivity
 * finishes with RESULT_OK. mFlag names the side being recognized, and mOcrRunning rejects new
 * results until the current run ends.
 */
package com.landevio.sdk.ext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardocr.IMPIDCardOCRListener;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRInitParam;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;
import com.landevio.sdk.mpidcardqualitydetect.IMPIDCardQualListener;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectParam;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualDetectResult;
import com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualInitParam;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IDCard OCR UI - APP activity, remote recognition and support recognize just one card include.
 */
public class MPIDCardMulOCRActivity extends MPAbsAlgorithmActivity{

	private final static String TAG = "MPIDCardMulOCRActivity";
	
	//cameral related const define
	private final static int GO_TO_QUAL_ACTIVITY_REQUSE_CODE = 99;
	/**
	 * Handled in onActivityResult as a capture whose returned "result" string already holds
	 * recognized JSON, so that branch merges the text without running CardOcrTask.
	 */
	private final static int GO_TO_QUAL_ACTIVITY_REQUSE_CODE2 = 96;
	private final static int GO_TO_SYSTEM_ALBUM_REQUSE_CODE = 97;
	private final static int GO_TO_SYSTEM_CAMERA_REQUSE_CODE = 98;
	/**
	 * Card side codes used in mFlag, mIdOpenFlag and the card-flag extra; a returned flag of 0
	 * means the capture screen reported no side.
	 */
	private final static int FRONT_CARD_FLAG = 1;
	private final static int REVERSE_CARD_FLAG = -1;
	
	//intent param name const define
	private final static String EXTRA_CARD_FLAG_NAME = "cardflag";
	/**
	 * Extra names shared with the quality-detect activity through goToQualActivity and read back
	 * from its result intent.
	 */
	private final static String EXTRA_MODE_FLAG_NAME = "modeflag";
	private final static String EXTRA_SAVE_FLAG_NAME = "saveflag";
	private final static String EXTRA_SAVE_PATH = "savepath";
	
	//back to activity delay time <MS>
	private final static long BACK_TO_ACTIVITY_DELAY_TIME = 100;
	
	/**
	 * Used as the recognition server only when the intent carries no "requesturl"; it reaches the
	 * algorithm through constructInitParam.
	 */
	private final static String REQUEST_URL = "http://ocr-service.example/imageRecognition/serviceAlgForFile";
	/**
	 * Sent as the "apiKey" text field of remote requests when the intent carries no "apikey".
	 */
	private final static String APIKEY_DEFAULT = "YOUR_API_KEY";	
	/**
	 * Sent as the "serviceType" text field of each remote request in onProcessOCR.
	 */
	private final static String TYPE_RVSP_SERVICE_IDOCR = "3";

	// identity region: Chinese or Hongkong - default CN
	private final static String ID_REGION_CN = "CN";
	private final static String ID_REGION_HK = "HK";
	/**
	 * OCR_FLAG_JUST_FRONT hides the reverse panel and lets checkOcrResult finish on the front
	 * alone; OCR_FLAG_ALL, the default "ocrflag", needs both sides.
	 */
	private final static int OCR_FLAG_JUST_FRONT = 0;
	private final static int OCR_FLAG_ALL = 2;
	//just need card numer or get front and back message
	private final static int OCR_RECOG_DOMAIN_JUST_CARD_NUM = 0;
	private final static int OCR_RECOG_DOMAIN_ALL_CARD_MSG = 2;

	
	private Button mBtnBack;	
	private ImageButton mImgBtnCardFront;
	private ImageButton mImgBtnCardReverse;
	private TextView mTvTakePicFront;
	private TextView mTvTakePicReverse;
	private TextView mTvTakeFrontSucc;
	private TextView mTvTakeReverseSucc;
	private ImageView mImgIdcardFront;
	private ImageView mImgIdcardReverse;
	private ImageView mImgTakeFrontSuccBg;
	private ImageView mImgTakeReverseSuccBg;
	/**
	 * Panels that hold each side's controls; the reverse panel is made invisible in front-only
	 * mode.
	 */
	private FrameLayout mFlIdCardFront;
	private FrameLayout mFlIdCardReverse;
	private String mPackageName;
	
	/**
	 * Rebuilt by initAlgIdQualListener each time checkIdCardQuality runs, just before a new
	 * quality agent is initialized with it.
	 */
	protected IMPAlgorithmListener mIdQualListener;
	private MPAlgorithmAgent mAlgIdQualAgent;

	/**
	 * Created and shown in CardOcrTask.onPreExecute, and dismissed when a result completes or
	 * fails.
	 */
	private ProgressDialog mDialog;
	private MPIDCardInfo mInfo;
	private MPIDCardOCRInitParam mInitParam;
	private MPIDCardOCRParam mOcrParam;
	
	/**
	 * Text for each side: comma-joined "label:value" pairs in local mode, JSON array text in
	 * remote mode, or a JSON object in the direct-result branch. The completion checks need a
	 * length above 2, so "[]" or "{}" alone never counts.
	 */
	private String mCardFrontMsg;
	private String mCardReverseMsg;
	/**
	 * Side of the picture being recognized; checkOcrResult and the success or failure handlers
	 * read it to decide which message field and which views to update.
	 */
	private int mFlag;
	/**
	 * start is set in CardOcrTask.onPreExecute, and end holds the nanoseconds elapsed until the
	 * front succeeds.
	 */
	private long start,end;
	/**
	 * Read from the "albumflag" extra; when true, a tap on a side opens showAlertChoose instead of
	 * going straight to the capture screen.
	 */
	private boolean mSupportLocal = false;
	
	//card side chosen for the system camera or album: 1 front, -1 reverse
	private int mIdOpenFlag = 1;
	
	//camera page mode flag, passed on to the quality detect activity
	private int mModeflag;
	/**
	 * Forwarded unchanged to the quality-detect activity.
	 */
	private int mSaveflag = 1;
	/**
	 * initParams overwrites this with the "verify" extra, which defaults to false, and copies it
	 * into needResCheck.
	 */
	private boolean mVerify = true;
	
	//path to save ID card picture path
	private String mSavePath = Environment.getExternalStorageDirectory() + "/OcrVendor/APP/idcard/";
	
	//get head photo or not flag type
	private boolean mGetFace = true;
	
	//true while a picture is being recognized
	private boolean mOcrRunning = false;
	
	//need local or remote regonization type
	private boolean mRequestRemote = false;
	
	//debug mode: append results to DebugSaveFile
	private boolean DebugSave = false;
	/**
	 * File that writeFile appends picture paths, timings and recognized text to when DebugSave is
	 * on.
	 */
	private String DebugSaveFile = Environment.getExternalStorageDirectory() + "/OcrVendor/APP/idcard/result_ocr.txt";
	
	//region for ID card,default region = CN
	private String mRegion;
	/**
	 * mApiKey and mRequestServer fall back to the constants above when the intent leaves them
	 * empty; mOcrFlag comes from "ocrflag".
	 */
	private String mApiKey;
	private String mRequestServer;
	private int mOcrFlag;
	
	//require the expected number of fields for each card side
	private boolean needResCheck = false;
	

	/**
	 * initParams runs before super.onCreate, so fields read by overridden hooks such as
	 * constructInitParam (mRequestRemote, mRequestServer) are already filled in.
	 * requestWindowFeature must come before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
	
		//*********************
		//Params from outside
		initParams();
		requestPerssion();
		
		//*********************
		//Application style
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//*********************
		//display				
		mPackageName = getApplicationContext().getPackageName();
		// Layout and view ids are looked up by name in the application package at runtime, so the
		// host app must ship resources with these exact names.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_activity_idcardorc"));
		
		//*********************
		//Initiate ui 
		initView();
	}
	
	/**
	 * Reads every launch option from the intent, applies defaults for region, key, server URL and
	 * save path, and makes sure the save folder exists. Values given as field initializers are
	 * replaced here, for example mVerify becomes false unless the caller sends "verify".
	 */
	private void initParams (){
		MPLog.d(TAG, "initData()");
		//Get mode flag
		mModeflag = getIntent().getIntExtra("modeflag", 0);
		mSaveflag = getIntent().getIntExtra("saveflag", 1);
		mGetFace = getIntent().getBooleanExtra("faceflag", true);
		mRequestRemote = getIntent().getBooleanExtra("remoteflag", false);
		mSupportLocal = getIntent().getBooleanExtra("albumflag", false);
		mVerify = getIntent().getBooleanExtra("verify", false);
		MPLog.d(TAG, "initData() -> modeflag = " + mModeflag);
		mSavePath = getIntent().getStringExtra("savepath");
		mRegion =  getIntent().getStringExtra("region");
		mOcrFlag =  getIntent().getIntExtra("ocrflag", OCR_FLAG_ALL);
		DebugSave = getIntent().getBooleanExtra("debugflag", false);
		// needResCheck makes checkOcrResult demand exactly 6 front fields and 2 reverse fields in
		// local mode.
		needResCheck = mVerify;
		
		if (TextUtils.isEmpty(mRegion)) mRegion = ID_REGION_CN;
		
		mApiKey =  getIntent().getStringExtra("apikey");
		if (TextUtils.isEmpty(mApiKey)) mApiKey = APIKEY_DEFAULT;
		
		mRequestServer = getIntent().getStringExtra("requesturl");
		if (TextUtils.isEmpty(mRequestServer)) mRequestServer = REQUEST_URL;
		
		// Creates the save folder so picture saves and the system camera's output file have a
		// place to go.
		if (TextUtils.isEmpty(mSavePath)) mSavePath = Environment.getExternalStorageDirectory() + "/OcrVendor/APP/idcard/";			
		File file = new File(mSavePath);
		if (!file.exists()) file.mkdirs();			  
	}
	
	/**
	 * Binds views by resource name, hides the success overlays and the reverse panel when needed,
	 * and wires the back button and the two side buttons.
	 */
	private void initView() {
		mImgBtnCardFront = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_card_front"));
		mImgIdcardFront = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id",  "img_idcard_front"));
		mImgIdcardReverse = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id",  "img_idcard_reverse"));
		mImgTakeFrontSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_front_succ_bg"));
		mImgTakeReverseSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_reverse_succ_bg"));
		mImgBtnCardReverse = (ImageButton) findViewById( MPUtils.getIdByName(mPackageName, "id", "img_btn_card_reverse"));
		mTvTakePicFront = (TextView) findViewById( MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_front") );
		mTvTakePicReverse = (TextView) findViewById( MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_reverse") );
		mTvTakeFrontSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_front_succ"));
		mTvTakeReverseSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_reverse_succ"));
		mFlIdCardFront = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "fl_idcard_front"));
		mFlIdCardReverse = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "fl_idcard_reverse"));
		
		// INVISIBLE rather than GONE keeps the reverse panel's space in the layout.
		if (mOcrFlag == OCR_FLAG_JUST_FRONT ) {
			mFlIdCardReverse.setVisibility(View.INVISIBLE);
		}
		
		// Success backgrounds and texts start hidden; showResult and the success or failure
		// handlers make them visible.
		mImgTakeFrontSuccBg.setVisibility(View.GONE);
		mImgTakeReverseSuccBg.setVisibility(View.GONE);
		mTvTakeFrontSucc.setVisibility(View.GONE);
		mTvTakeReverseSucc.setVisibility(View.GONE);
	
		mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn" ));
		mBtnBack.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Front side: with album support, record the side and let the chooser decide the source;
		// otherwise clear the old status text and open the capture screen for the front.
		mImgBtnCardFront.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

              if (mSupportLocal) {
				mIdOpenFlag = FRONT_CARD_FLAG;
				showAlertChoose();
              }else {
            	mTvTakeFrontSucc.setVisibility(View.GONE);
          		goToQualActivity(FRONT_CARD_FLAG);  
              }
			}
		});
		
		// Same as the front button, with the reverse flag.
		mImgBtnCardReverse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   
				if (mSupportLocal) {
				mIdOpenFlag = REVERSE_CARD_FLAG;
				showAlertChoose();
				}else {
            	 mTvTakeReverseSucc.setVisibility(View.GONE);
            	 goToQualActivity(REVERSE_CARD_FLAG);
		        }	
				
			}
		});	
	}
	
	/**
	 * The capture screen returns under GO_TO_QUAL_ACTIVITY_REQUSE_CODE with the card flag in its
	 * result intent and the picture in MPIDCardQualDetectActivity.mBitmap.
	 */
	private void goToQualActivity(int cardflag) {
		
		Intent intent = new Intent(MPIDCardMulOCRActivity.this, MPIDCardQualDetectActivity.class);
		intent.putExtra(EXTRA_CARD_FLAG_NAME, cardflag);
		intent.putExtra(EXTRA_MODE_FLAG_NAME, mModeflag);
		intent.putExtra(EXTRA_SAVE_FLAG_NAME, mSaveflag);
		intent.putExtra(EXTRA_SAVE_PATH, mSavePath);
		intent.putExtra("debugflag", DebugSave);
		startActivityForResult(intent,GO_TO_QUAL_ACTIVITY_REQUSE_CODE);
		
	}
	
	/**
	 * Back is ignored while mOcrRunning is set, so the screen cannot be left while a recognition
	 * run is in progress.
	 */
	@Override
	public void onBackPressed() {
		
		MPLog.i("onBackPressed", "onBackPressed enter");
		if (mOcrRunning ) {
			MPLog.i("idocr", "ocr running");
		}
		else {
			super.onBackPressed();
		}
	};	
	
		/**
		 * Runs on the main thread from onPostExecute. A null info or empty idInfoStr counts as a
		 * failure for side mFlag. Remote mode treats idInfoStr as a JSON array, and any entry
		 * counts as success for that side. HK finishes once the front exists; other regions need
		 * both sides. Local mode keeps the text before the first "#$", drops each "$" and turns
		 * "#" into ",". For example "A:x#B:y#$rest" becomes "A:x,B:y", which counts 2 fields.
		 */
		private void checkOcrResult(MPIDCardInfo info) {
			
			
			if (info!= null &&  !TextUtils.isEmpty(info.idInfoStr)) {
			
				if (mRequestRemote) {
					
					int counts = 0;
					JSONArray jsonObject_ocrResult;
					try {
					
						jsonObject_ocrResult = new JSONArray(info.idInfoStr);				
						if (jsonObject_ocrResult != null ) {
							counts = jsonObject_ocrResult.length();
						}
						
				    	if (mFlag == FRONT_CARD_FLAG ) {
				    		if (jsonObject_ocrResult != null && counts > 0) {
								mCardFrontMsg = jsonObject_ocrResult.toString();
								onIDCardOcrFrontSucc();
							}
							else {
								onIDCardOcrFail();
							}
						}
				    	
						if (mFlag == REVERSE_CARD_FLAG ) {

							if (jsonObject_ocrResult != null && counts > 0) {
								mCardReverseMsg = jsonObject_ocrResult.toString();
								onIDCardOcrReverseSucc();
							}
							else {
								onIDCardOcrFail();
							}
			
						}
						
						// HK results need only the front; the reverse is never required to finish
						// in this region.
						if (mRegion.equals(ID_REGION_HK)) {
							//HK
							
							if (mCardFrontMsg != null && mCardFrontMsg.length() > 2) {
								
								String jsonString = onIDCardOcrNetHK();
							    mDialog.dismiss();
								backToActivity(jsonString);
							}
						}
						else {
							 if (mCardFrontMsg  != null && mCardFrontMsg.length() > 2
							          && mCardReverseMsg != null && mCardReverseMsg.length() > 2) {
								MPLog.d(TAG, "OCR THREAD ->OCR FINISH RESULT = " + mCardFrontMsg + mCardReverseMsg);
								String jsonString = onIDCardOcrNetFinish();
								mDialog.dismiss();
								backToActivity(jsonString);
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onIDCardOcrFail();
					}

				}else {

					//local
					int end = info.idInfoStr.indexOf("#$");
					String msg = "";
					
			    	if (end > 0) {
			    		msg = info.idInfoStr.substring(0, end);
			    	}

			    	msg = msg.replace("$", "").replace("#",",");
			    	
					//front card message
			    	int counts = splitCardMSG(msg);
			    	
					if (mFlag == FRONT_CARD_FLAG ) {

						// With checking on, a front result must yield exactly 6 fields, the number
						// of front labels mapped in onIDCardOcrFinish.
						if ( needResCheck && (counts != 6)) {
							if (DebugSave) {
								writeFile(DebugSaveFile, "null\n",true);
							}
							onIDCardOcrFail();
							return;
						}

				    	if (counts > 0) {
							mCardFrontMsg = msg;
							
							if (DebugSave) {
								writeFile(DebugSaveFile, mCardFrontMsg + "\n",true);
							}

							onIDCardOcrFrontSucc();
						}else {
							
							if (DebugSave) {
								writeFile(DebugSaveFile, "null\n",true);
							}
							
							onIDCardOcrFail();
						}
						
					}

					//reverse card message
					if (mFlag == REVERSE_CARD_FLAG ) {

						// With checking on, a reverse result must yield exactly 2 fields, matching
						// the two reverse labels.
						if ( needResCheck && (counts != 2)) {
							if (DebugSave) {
								writeFile(DebugSaveFile, "null\n",true);
							}
							onIDCardOcrFail();
							return;
						}

						if (counts > 0) {

							mCardReverseMsg = msg;
							if (DebugSave) {
								writeFile(DebugSaveFile, mCardReverseMsg + "\n",true);
							}
							onIDCardOcrReverseSucc();
						}
						else {
							if (DebugSave) {
								writeFile(DebugSaveFile, "null\n",true);
							}
							onIDCardOcrFail();
						}
					}
					
					
		            //only need front msg
					if (mCardFrontMsg != null && mCardFrontMsg.length() > 2 && mOcrFlag == OCR_FLAG_JUST_FRONT) {							
						
						MPLog.d(TAG, "OCR THREAD ->OCR FINISH RESULT = " + mCardFrontMsg);						
						String jsonString = onIDCardOcrFinish(true,false);
						mDialog.dismiss();
						backToActivity(jsonString);	
					}
					
				    // Both sides present: build the combined JSON, close the progress dialog and
				    // return it to the caller.
				    if (mCardFrontMsg  != null && mCardFrontMsg.length() > 2
			          && mCardReverseMsg != null && mCardReverseMsg.length() > 2) {

			            MPLog.d(TAG, "OCR THREAD ->OCR FINISH RESULT = " + mCardFrontMsg + mCardReverseMsg);
			            String jsonString = onIDCardOcrFinish(true,true);

			            mDialog.dismiss();
			            backToActivity(jsonString);	

					}
				}
			
		    	
			}else {
				onIDCardOcrFail();
			}
		}


		/**
		 * Scores a comma-joined message: each piece that contains a ":" adds 1, each piece without
		 * one subtracts 1. For example "A:x,B,C:y" gives 1 - 1 + 1 = 1, and an empty string gives
		 * -1 because split returns one empty piece.
		 */
		private int   splitCardMSG(String msg) {
			
			int counts = 0;
			String[] frontMsg = msg.split(",");
			String[] words = null;
			
			for(int i = 0;i <frontMsg.length;i++){
				words = frontMsg[i].split(":");
				
				if (words.length <= 1) counts--;
				else counts++;
			}
			
			return counts;
		}
			
		/**
		 * Fills mOcrParam for the next executeAlgorithm call; it runs on the worker thread inside
		 * doInBackground. Remote mode ignores the bitmap and points the request at the JPEG saved
		 * for side mFlag, together with the key, service type and region. Local mode copies the
		 * raw pixels, for example 960 x 640 ARGB_8888 gives 2,457,600 bytes, and marks face output
		 * for the front when mGetFace is set.
		 */
		@SuppressLint("NewApi")
		private void onProcessOCR(Bitmap bitmap) {
			
			if (mRequestRemote) {
				
				mOcrParam = new MPIDCardOCRParam();
				HashMap<String, String> textMap = new HashMap<String, String>();
				textMap.put("apiKey", mApiKey);
				textMap.put("serviceType",  TYPE_RVSP_SERVICE_IDOCR);
				textMap.put("responseType", "0");
				textMap.put("region", mRegion);
				mOcrParam.textMap = textMap;

				String s = mFlag == FRONT_CARD_FLAG? "id_card_front.jpg":"id_card_reverse.jpg";		
				// A doubled separator when mSavePath already ends in "/" still names the same file
				// the camera or album branch saved.
				mOcrParam.imagePath = mSavePath + File.separator  + s;
				
				
			}else {
			
			int bytes = bitmap.getByteCount();  
			ByteBuffer buf = ByteBuffer.allocate(bytes);  
			bitmap.copyPixelsToBuffer(buf);
			
		    mOcrParam = new MPIDCardOCRParam();
			
			if (mGetFace && mFlag == FRONT_CARD_FLAG ) {
				// The param is new here, so OR-ing 1 into its flag sets only that bit.
				mOcrParam.flag |= 1;
				mOcrParam.faceSavePath = mSavePath;
			}
			else
				mOcrParam.flag = 0;	
			
			mOcrParam.data = buf.array();
			mOcrParam.width = bitmap.getWidth();
			mOcrParam.height = bitmap.getHeight();
			mOcrParam.type = 2;
			// faceFlag carries the card side, 1 or -1.
			mOcrParam.faceFlag = mFlag;
			
			}

		}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Called when the front side OCR succeeds
	 */
	private void onIDCardOcrFrontSucc(){	

		// end is nanoseconds since onPreExecute; dividing by 1,000,000 gives milliseconds, so
		// 1,500,000,000 ns logs 1500.
		MPLog.d(TAG, "onIDCardOcrFrontSucc() -> ocr succ, mFlag = " + mFlag);
		mTvTakeFrontSucc.setVisibility(View.VISIBLE);
		mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_succ"));
		end  = System.nanoTime() - start;
		MPLog.d(TAG, "one pic total use time = " + end/1000000 + "hs");	
	}
	
	/**
	 * Called when the reverse side OCR succeeds
	 */
	private void onIDCardOcrReverseSucc(){			
		MPLog.d(TAG, "onIDCardOcrReverseSucc() -> ocr succ, mFlag = " + mFlag);
		mTvTakeReverseSucc.setVisibility(View.VISIBLE);
		mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_succ"));		
	}
	
	/**
	 * Called when ID Card OCR fails
	 */
	private void onIDCardOcrFail(){
		MPLog.d(TAG, "onIDCardOcrFail() -> ocr fail, mFlag = " + mFlag);
		//Hide processing dialog and show error information
		if (mImgBtnCardFront.getVisibility() != View.VISIBLE && mImgBtnCardReverse.getVisibility() != View.VISIBLE )
			mDialog.dismiss();
		if (mFlag == FRONT_CARD_FLAG) {			
			mTvTakeFrontSucc.setVisibility(View.VISIBLE);
			mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_fail"));	
			mImgBtnCardFront.setVisibility(View.VISIBLE);
		}
		if (mFlag == REVERSE_CARD_FLAG) {
			
			mTvTakeReverseSucc.setVisibility(View.VISIBLE);
			mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_fail"));
			mImgBtnCardReverse.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * To display processing result and exit Activity
	 */
	private void backToActivity(String msg) {
		MPLog.d(TAG, "backToActivity() card msg -> " + msg);
		Intent intent = new Intent();
		intent.putExtra("cardmsg", msg);
		intent.putExtra("ocrflag", mOcrFlag);
		setResult(RESULT_OK, intent);
		SystemClock.sleep(BACK_TO_ACTIVITY_DELAY_TIME);
		finish();
	}
	
	/**
	 * Offers capture sources for side mIdOpenFlag. The HK list has no custom-capture entry, so its
	 * indices shift: HK 0 is the system camera and 1 the album, while other regions use 0 for the
	 * capture screen, 1 for the camera and 2 for the album. The last item has no branch and only
	 * closes the dialog.
	 */
	private void showAlertChoose() {
		 if (mRegion.equals(ID_REGION_HK)) {
			   
			  	String[] items = new String[] {"系统相机", "相册选择","取消"};  
		    	AlertDialog dialog = new AlertDialog.Builder(MPIDCardMulOCRActivity.this)  
	    	        .setTitle("请选择图像获取方式")
	    	        .setItems(items, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                if (which == 0) {
	    	                	openSystemCamera();
	    	                } else if (which == 1) {
	    	                	openSystemAlbum();   	                	
	    	                }
	    	            }  
	    	        })  
	    	        .create();  
	    	    dialog.getWindow().setGravity(Gravity.BOTTOM);  
	    	    dialog.show();
				   
			}else {

		    	String[] items = new String[] {"身份证抓拍", "系统相机", "相册选择","取消"};  
		    	AlertDialog dialog = new AlertDialog.Builder(MPIDCardMulOCRActivity.this)  
		    	        .setTitle("请选择图像获取方式")
		    	        .setItems(items, new DialogInterface.OnClickListener() {
		    	            public void onClick(DialogInterface dialog, int which) {
		    	                if (which == 0) {
		    	                	   	
		    	                	openCustomeCamera();
		    	                	
		    	                } else if (which == 1) {
		    	                	
		    	                	openSystemCamera();
		    	                	
		    	                } else if (which == 2) {
		    	                	
		    	                	openSystemAlbum();   	                	
		    	                }
		    	            }  
		    	        })  
		    	        .create();  
		    	    dialog.getWindow().setGravity(Gravity.BOTTOM);  
		    	    dialog.show();  
				
			}

	}

	
    /**
     * The picked image comes back under GO_TO_SYSTEM_ALBUM_REQUSE_CODE as a content or file URI in
     * the result data.
     */
    protected void openSystemAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null); 
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
        "image/*"); 
        startActivityForResult(intent, GO_TO_SYSTEM_ALBUM_REQUSE_CODE);
    }
    
    /**
     * The camera writes straight to mSavePath/id_card_front.jpg or id_card_reverse.jpg, the same
     * file the camera branch of onActivityResult and remote uploads read. The FileProvider
     * authority is the package name plus ".fileprovider" and must be declared by the host app.
     */
    protected void openSystemCamera() { 
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
      String s = mIdOpenFlag == FRONT_CARD_FLAG? "id_card_front.jpg":"id_card_reverse.jpg"; 
      File imageFile = new File(mSavePath,s); 
      
      if (!imageFile.getParentFile().exists()) {
    	  imageFile.getParentFile().mkdirs();
      }
      
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile));
		startActivityForResult(intent, GO_TO_SYSTEM_CAMERA_REQUSE_CODE);
 
    }
    
    /**
     * Clears the reverse status text whichever side is chosen, then opens the capture screen for
     * mIdOpenFlag.
     */
    protected void openCustomeCamera() {
    	mTvTakeReverseSucc.setVisibility(View.GONE);
    	goToQualActivity(mIdOpenFlag);
    }
	
  	/**
  	 * Any result that arrives while recognition is running is dropped after a toast. Otherwise
  	 * each request code loads its picture, updates the side's views, and either starts CardOcrTask
  	 * or, for the direct-result code, merges the returned text.
  	 */
  	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		
  		if (mOcrRunning) Toast.makeText(this, getStringFromXML(this, "mp_idcard_error_processing"), Toast.LENGTH_SHORT).show();
  		else {
  		String jsonString = null;
			
		    switch(requestCode){
		    // When the returned string mentions neither "front_info" nor "back_info", flag stays
		    // 1, so the front image is shown. showResult uses mFlag from the intent, not this
		    // local flag. If the merge is not yet possible, RESULT_OK falls through to the
		    // RESULT_CANCELED break.
		    case GO_TO_QUAL_ACTIVITY_REQUSE_CODE2:
		    	
				switch(resultCode){
				
				case RESULT_OK:
					
					mOcrRunning = true;
					
					mFlag = data.getIntExtra(EXTRA_CARD_FLAG_NAME, 0);
					
			    	MPLog.d(TAG, "onActivityResult flag = " + mFlag);
			    	if (mFlag == 0){			    		
			    		MPLog.d(TAG, "onActivityResult -> flag = 0 ,take pic fail");
			    	}
			    	
			    	//take picture succ
			    	Bitmap bitmap ;
			    	int flag = 1; //1 is front, -1 is back
			    	String result = data.getStringExtra("result");
			    	
			    	if (!TextUtils.isEmpty(result) && result.contains("front_info")) {
			    		
			    		flag = FRONT_CARD_FLAG;
			    		mCardFrontMsg = result;  			    			
			    	}else if (!TextUtils.isEmpty(result) && result.contains("back_info")) {
			    		flag = REVERSE_CARD_FLAG;
			    		mCardReverseMsg = result;
			    	}
			    		
		
			    	if (flag == FRONT_CARD_FLAG) {
				    	 bitmap = BitmapFactory.decodeFile(mSavePath + "/id_card_front.jpg");
						showResult(mFlag, bitmap);
					   	onIDCardOcrFrontSucc();
			    	}else {
			    		bitmap = BitmapFactory.decodeFile(mSavePath + "/id_card_reverse.jpg");
			    		showResult(mFlag, bitmap);
			    		onIDCardOcrReverseSucc();
			    	}
			    	
			    	
			    	if (mCardFrontMsg  != null && mCardFrontMsg.length() > 2
			    	          && mCardReverseMsg != null && mCardReverseMsg.length() > 2) {

			            jsonString = parseJsonOcrResult(mCardFrontMsg, mCardReverseMsg);
			            backToActivity(jsonString);	
			            break;
					}  
			    	
				case RESULT_CANCELED:

					break;
								
				default:
					break;
				}
				break;
			
			 // The side comes from mIdOpenFlag, set when the chooser opened. A content URI is
			 // resolved to a file path through the media DATA column. Any other URI drops its
			 // first six characters, the length of "file:/". A failure while resolving clears
			 // mOcrRunning and leaves the inner switch.
			 case GO_TO_SYSTEM_ALBUM_REQUSE_CODE: 
				 
	                switch  (resultCode)  {  
	                case  RESULT_OK:  
	                
	                	mOcrRunning = true;
	                	
	                	mFlag = mIdOpenFlag;
	                	String idname;	                		                		               	
	                	if (mIdOpenFlag == FRONT_CARD_FLAG)
	                		idname = "id_card_front.jpg";
	                	else 
	                		idname = "id_card_reverse.jpg";
	                	
	                	
                     Cursor cursor;
            		 Bitmap bitmap = null;
                     String imgPath = null;
                     
                  try {
                	  
                	  if (data.getData().toString().contains("content")) {
                		  cursor = managedQuery(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null,  null );
                		  
                		  if  (cursor.moveToFirst())  { 
                			  //表示选择的是图库中的图片                          
                			  int colum_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
                			  imgPath = cursor.getString(colum_index); 
                			     	
                		  } 
                	  }else {
                		  imgPath = data.getData().toString().substring(6);
                	  }
                	  
                }  catch (Exception e) {
                    e.printStackTrace();
                    mOcrRunning = false;
                    break;
                }
            	if (!TextUtils.isEmpty(imgPath)) {
				// Decodes at most about 960 x 640 with EXIF rotation applied; see getimage_d.
				bitmap = getimage_d(imgPath,960,640);
				if (DebugSave) writeFile(DebugSaveFile, imgPath + "\n",true);
            	}
            	if (bitmap == null) mOcrRunning = false;
            	
            	if (bitmap != null) {

                	// The picked picture is first saved under the side's file name, then
                	// overwritten by the quality-checked bitmap, so a remote upload reads the
                	// checked image.
                	saveMyBitmap(bitmap,  mSavePath + File.separator + idname + "");
					
				Bitmap qualityBitmap = checkIdCardQuality(bitmap);

				if (qualityBitmap != null) {
					showResult(mIdOpenFlag,qualityBitmap);
					saveMyBitmap(qualityBitmap, mSavePath + File.separator + idname + "");
					new CardOcrTask().execute(qualityBitmap);
				}else {
		    		MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
		    		mOcrRunning = false;
		    	}
                
            	}
	                 	
            		break;
            		
            }  
	                break;
			// Reads back the file that openSystemCamera told the camera to write. The catch clears
			// mOcrRunning for any failure while loading or checking the picture, so later results
			// are not rejected.
			case GO_TO_SYSTEM_CAMERA_REQUSE_CODE:
				
				switch(resultCode){
				case RESULT_OK:
					
					mOcrRunning = true;
					
					mFlag = mIdOpenFlag;
					String idname;
                	if (mIdOpenFlag == FRONT_CARD_FLAG)    idname = "id_card_front.jpg";
                	else 	idname = "id_card_reverse.jpg";
						
					try {
						Bitmap bitmap = getimage_d(mSavePath + File.separator + idname,960,640);
						Bitmap qualityBitmap  = checkIdCardQuality(bitmap);
						if (qualityBitmap != null) {
							
							showResult(mIdOpenFlag,qualityBitmap);
							
							saveMyBitmap(qualityBitmap, mSavePath + File.separator + idname + "");
							
							new CardOcrTask().execute(qualityBitmap);
						
						}else {
							MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
							mOcrRunning = false;
						}
					} catch (Exception e) {
						mOcrRunning = false;
						
						e.printStackTrace();
					}

					break;
								
				default:
					break;
				}
				break;
				
			// The capture screen's picture is shared through a static field rather than the result
			// intent; without a bitmap, mOcrRunning is cleared and nothing runs.
			case GO_TO_QUAL_ACTIVITY_REQUSE_CODE:

				switch(resultCode){
				
				case RESULT_OK:
					
					mOcrRunning = true;
					
					mFlag = data.getIntExtra(EXTRA_CARD_FLAG_NAME, 0);
			    	MPLog.d(TAG, "onActivityResult flag = " + mFlag);
			    	if (mFlag == 0){		    		
			    		MPLog.d(TAG, "onActivityResult -> flag = 0 ,take pic fail");
			    	}
			    	
			    	//take picture succ
			    	
			    	 Bitmap bitmap = MPIDCardQualDetectActivity.mBitmap;
					
		    		if (bitmap != null) {

						showResult(mFlag,bitmap);
						new CardOcrTask().execute(bitmap);
					
					}else {
			    		MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
			    		mOcrRunning = false;
			    	}
					
					break;
								
				default:
					break;
				}
		
			    default:
			    	break;
		    }

  		}
  		
	}
  	
    /** 
     * @param filePath 
     * @param fileContent 
     * @param append 是否追加写到文件末尾 
     */  
    public static boolean writeFile(String filePath, String fileContent, boolean append) {  
    	boolean result = false;
    	
        if (filePath == null || fileContent == null) {  
            return  result;  
        }  
  
        if (filePath.length() < 1 || fileContent.length() < 1) {  
            return result;  
        }  
  
        File file = new File(filePath);  
        try {  
            if (!file.exists()) {  
                if (!file.createNewFile()) {  
                    return result;  
                }  
            }  
  
            BufferedWriter output = new BufferedWriter(new FileWriter(file, append));  
            output.write(fileContent);  
            output.flush();  
            output.close();  
            
            result = true;
            
        } catch (IOException e) {  
            
        }  
        
        return result;
    }  
    
    
    /**
     * Overwrites path with a quality-100 JPEG. When the file cannot be opened it returns without
     * writing, and flush or close errors are only printed.
     */
    private void saveMyBitmap(Bitmap bitmap, String path) {

		if (bitmap != null) {

			File f = new File(path);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}
	
    /**
     * onPreExecute runs on the main thread: it stamps start and shows a progress dialog only when
     * both side buttons are hidden. doInBackground builds mOcrParam and runs the base agent on a
     * worker thread. onPostExecute hands the result to checkOcrResult, then clears mOcrRunning.
     */
    class CardOcrTask extends AsyncTask<Bitmap, Integer, MPIDCardInfo>{
		
		@Override
		protected MPIDCardInfo doInBackground(Bitmap... arg0) {
			MPLog.d(TAG, "doInBackground");
			Bitmap bitmap = arg0[0];
			
			onProcessOCR(bitmap);
			long start  = System.nanoTime();
			mInfo = (MPIDCardInfo)mAlgAgent.executeAlgorithm(mOcrParam);
			long end  = System.nanoTime() - start;
			if (mInfo != null) {
				
				MPLog.d("OcrVendor", "IDCardOCR  executeAlgorithm code=" + mInfo.status + ", alg result=" + mInfo.idInfoStr + ", alg time=" + end/1000000 + "hs" +  "XX  " );
				
				if (DebugSave) {
					writeFile(DebugSaveFile, "ocr time:" + end/1000000 + "ms\n",true);		
				}
				
			} 
			
			return mInfo;
		}
		@Override
		protected void onPostExecute(MPIDCardInfo result) {
		
			super.onPostExecute(result);
			checkOcrResult(result);
			mOcrRunning = false;
		}
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			start = System.nanoTime();
			mDialog = new ProgressDialog(MPIDCardMulOCRActivity.this);
			mDialog.setTitle(getStringFromXML(getApplicationContext(), "mp_idcard_reming_pic_is_ocring"));
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if( !(mImgBtnCardFront.getVisibility() == View.VISIBLE || mImgBtnCardReverse.getVisibility() ==View.VISIBLE))
			mDialog.show();
		}
		
	}
	/**
	 * Initiate quality algorithm listener before detection
	 */
	
	protected void initAlgIdQualListener(){
		 // The init param is a new object with flag 0 and the application context. The finished
		 // callback ignores its result because checkIdCardQuality takes the output from
		 // executeAlgorithm's return value.
		 mIdQualListener = new IMPIDCardQualListener(){

			
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {

				//Construct param
				MPIDCardQualInitParam idQualInitParam = new MPIDCardQualInitParam();
				idQualInitParam.flag = 0;
				idQualInitParam.context  = getApplicationContext();			
				return idQualInitParam;
			
			}

			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {			
				return 0;
			}
			
		};
	}
	
	// decode BGR byte triples to an ARGB bitmap
	private Bitmap decodeByteArray(byte[] data,int imgWidth ,int imgHeight) {
		
		Bitmap result = null;
		int[] imgPixels = new int[imgWidth * imgHeight];// 保存所有的像素的数组，图片宽×高
		int pos = 0;
		int g, b, temp;
		int index = 0;
		for (int i = 0; i < imgHeight; i++) {
			for (int j = 0; j < imgWidth; j++) {
				
				b = data[pos + 0] & 0xff;
				g = data[pos + 1]& 0xff;
				temp = 0 | b | (g << 8) | ((data[pos + 2] & 0xff)<<16) | 0xff000000;

				imgPixels[index] = temp;

				pos = pos + 3;
				index = index + 1;

			}
		}
		
         result = Bitmap.createBitmap(imgPixels, imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        
		return result;
	}
	
     /*
      * return a Bitmap
      * */
	private Bitmap checkIdCardQuality(Bitmap bitmap){
		/**
		 * Construct quality detection param
		 */
		initAlgIdQualListener();
		mAlgIdQualAgent = new MPAlgorithmAgent(this, 5);
		int initRes = mAlgIdQualAgent.initAlgorithm(mIdQualListener);
		MPLog.d("checkIdCardQuality", "init result=" + initRes);
		if(initRes < 0) mAlgIdQualAgent.releaseAlgorithm();
		else{
			MPIDCardQualDetectParam dParam = new MPIDCardQualDetectParam();
		
			int bytes = bitmap.getByteCount();  
			MPLog.d(TAG, "byte alloc=" + bytes);
	        ByteBuffer buf = ByteBuffer.allocate(bytes);  
		    bitmap.copyPixelsToBuffer(buf);
		    
		    dParam.faceFlag = mIdOpenFlag;
		    dParam.savePath = mSavePath;
		    dParam.data = buf.array();
		    dParam.width = bitmap.getWidth();
			dParam.height = bitmap.getHeight();
			dParam.type = 2;
			
			MPIDCardQualDetectResult result = (MPIDCardQualDetectResult) mAlgIdQualAgent.executeAlgorithm(dParam);
			
			if (result!= null && result.dataOut != null && result.dataOut.length >0) {
				
				MPLog.d("checkIdCardQuality", "quality result=" + result.resultQuality +",integrityCheck="+result.integrityCheck);
				
				Bitmap newBitmap = decodeByteArray(result.dataOut, result.width, result.height);
				
				mAlgIdQualAgent.releaseAlgorithm();
				
				return newBitmap;
			}
			
				mAlgIdQualAgent.releaseAlgorithm();
				
		
		}
		return bitmap;
	}
	
	/**
	 * Marks a side as captured: hides its button and prompt, shows the success background and
	 * text, and displays the picture. Hiding both buttons is what lets CardOcrTask show its
	 * progress dialog. A flag other than 1 or -1 changes nothing.
	 */
	private void showResult(int flag,Bitmap bitmap) {

		
		if (flag == FRONT_CARD_FLAG) {
			mImgBtnCardFront.setVisibility(View.GONE);
			mTvTakePicFront.setVisibility(View.GONE);
			mImgTakeFrontSuccBg.setVisibility(View.VISIBLE);
			mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
			mTvTakeFrontSucc.setVisibility(View.VISIBLE);
			mImgIdcardFront.setImageBitmap(bitmap);
			
		}if (flag == REVERSE_CARD_FLAG) {
			
			mImgBtnCardReverse.setVisibility(View.GONE);
			mTvTakePicReverse.setVisibility(View.GONE);
			mImgTakeReverseSuccBg.setVisibility(View.VISIBLE);
			mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
			mTvTakeReverseSucc.setVisibility(View.VISIBLE);
			mImgIdcardReverse.setImageBitmap(bitmap);
		}
	}  
	
	/**
	 * Drops any stored side text when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		mCardFrontMsg = null;
		mCardReverseMsg = null;
		super.onDestroy();
	}
    
    private final static int PERMISSION_REQUEST_CAMERA = 0;

    /**
     * On Android M and later, asks for CAMERA when it is not yet granted; the rationale call's
     * return value is not used. start() runs at once when the permission is already held, or when
     * the device is older.
     */
    private void requestPerssion(){
        if (isMarshmallow()) {
            int readPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        PERMISSION_REQUEST_CAMERA);
                return;
            } else {
                start();
            }
        } else {
            start();
        }

    }

	private void start() {
		
	}

    private static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Only the first grant result is checked; a denial shows a toast, and the activity stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            if (grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    start();
                } else {
                    Toast.makeText(this, "Camera permission reject!", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
	
    /**
     * Returns the index of name in arrayName, or -1 if it is not there
     */
	private int searchIdCardInfo(String name, String[] arrayName) {
		int i =0;
		for (i = 0;i < arrayName.length ; i++) {
			
			if(arrayName[i].equals(name)) {
				return i;
			}
		}
		
		if (i >= arrayName.length)    {
			return -1;
		}
		return i;
	}
	
	//recongnize both front and back messages,change orgin format to JSON and return the JSON String
	private String onIDCardOcrFinish(boolean recogFront,boolean recongReverse)
	{
		JSONObject allObject = new JSONObject();
		JSONObject  object = new JSONObject();	
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		int i = 0;
		
		if (recogFront) {
			String[] msg1 = mCardFrontMsg.split(",");		
			String[] front = {"name","gender","nation","date_of_birth","address","id_number"};
			String[] frontName = {"姓名","性别","民族","出生","住址","身份证号码"};
			MPLog.d("MPIDCardMulOCRActivity", "msg1 = " + msg1.toString() + "msg1.length = " + msg1.length);
			for(i = 0;i <msg1.length;i++){
			    
				try {
					String[] arr = msg1[i].split(":");
				    if (arr.length == 2) {    	
				    	
				    	int index = searchIdCardInfo(arr[0],frontName);
				    	if (index >= 0) {
				    		jsonObject1.put(front[index], arr[1]);
				    	}			    	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		if (recongReverse) {
			String[] msg2 = mCardReverseMsg.split(",");
			String[] back = {"issued_by","valid_until"};
			String[] backName = {"签发机关","期限"};
			MPLog.d("MPIDCardMulOCRActivity", "msg2 = " +msg2.toString() +"msg2.length = " + msg2.length);
			for(i = 0;i <msg2.length;i++){
					
				try {
                   String[] arr = msg2[i].split(":");
			    
				if (arr.length == 2) {
					  int index = searchIdCardInfo(arr[0],backName);
				    	if (index >= 0) {
				    		jsonObject2.put(back[index], arr[1]);
				    	}
					
			    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
			
		
					try {
					object.put("front_info", jsonObject1);
					object.put("back_info",jsonObject2);
					} catch (JSONException e) {
						e.printStackTrace();
						}
					
					try {
							allObject.put("idcard_info", object);
                          } catch (JSONException e) {
							e.printStackTrace();
					     }
					
					String jsonString = allObject.toString();
					
					MPLog.d("MPIDCardMulOCRActivity", "result jsonstring:"+jsonString);
					return jsonString;
	}
	
	//recongnize both front and back messages from remote mode,change orgin format to JSON and return the JSON String
	private String onIDCardOcrNetFinish()
	{
		JSONObject allObject = new JSONObject();
		JSONObject  object = new JSONObject();	
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		String[] front = {"name","gender","nation","date_of_birth","address","id_number"};
		String[] frontName = {"ucName","ucSex","ucNat","ucBirth","ucAddress","ucNumber"};
		
		String[] back = {"issued_by","valid_until"};
		String[] backName = {"ucIssueUint","ucValidDate"};
		
		try {
			JSONArray msg1Json = new JSONArray(mCardFrontMsg);
			for(int i = 0;i < msg1Json.length();i++) {
				 
				JSONObject msg1Obj = msg1Json.getJSONObject(i);
				Iterator it = msg1Obj.keys();  
			    while (it.hasNext()) {  
			      String key = ""+it.next();
			      String value = (String) msg1Obj.get(key);
			      
			      int index = searchIdCardInfo(key,frontName);
			      if (index >= 0) {
			       jsonObject1.put(front[index], value);
			      }
			      
			    }
			}
			
			JSONArray msg2Json = new JSONArray(mCardReverseMsg);
			for(int i = 0;i <msg2Json.length();i++) {
				
				JSONObject msg2Obj = msg2Json.getJSONObject(i);
				Iterator it = msg2Obj.keys();  
			    while (it.hasNext()) {  
			      String key = ""+it.next();
			      String value = (String) msg2Obj.get(key);
			      
			      int index = searchIdCardInfo(key,backName);
			      if (index >= 0) {
			    	  jsonObject2.put(back[index], value);
			      }
			    }
			}
				
			
	    } catch (JSONException e) {
			e.printStackTrace();
		}

		
					try {
					object.put("front_info", jsonObject1);
					object.put("back_info",jsonObject2);
					} catch (JSONException e) {
						e.printStackTrace();
						}
					
					try {
							allObject.put("idcard_info", object);
                          } catch (JSONException e) {
							e.printStackTrace();
					     }
					
					String jsonString = allObject.toString();
					
					MPLog.d("MPIDCardMulOCRActivity", "result jsonstring:"+jsonString);
					return jsonString;
	}
	
	//recongnize the front message of a Hongkong card from remote mode,change orgin format to JSON and return the JSON String
		private String onIDCardOcrNetHK()
		{
			JSONObject allObject = new JSONObject();
			JSONObject  object = new JSONObject();	
			JSONObject jsonObject1 = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			
			String[] frontName = {"ChineseName", "EnglishName",
					"ChineseNameCode", "ucSex",
					"ucNumber","ucBirth", "Signal", "FirstAcquirDate",
					"RenewalDate"};
			
			try {
				JSONArray msg1Json = new JSONArray(mCardFrontMsg);
				for(int i = 0;i < msg1Json.length();i++) {
					 
					JSONObject msg1Obj = msg1Json.getJSONObject(i);
					Iterator it = msg1Obj.keys();  
				    while (it.hasNext()) {  
				      String key = ""+it.next();
				      String value = (String) msg1Obj.get(key);
				      
				       jsonObject1.put(key, value);
				      
				    }
				}
				
				
		    } catch (JSONException e) {
				e.printStackTrace();
			}

			
						
						try {
							object.put("front_info", jsonObject1);
						} catch (JSONException e) {
							e.printStackTrace();
							}
						
						try {
								allObject.put("idcard_info", object);
	                          } catch (JSONException e) {
								e.printStackTrace();
						     }
						
						String jsonString = allObject.toString();
						
						MPLog.d("MPIDCardMulOCRActivity", "result jsonstring:"+jsonString);
						return jsonString;
		}
	
	
	/**
	 * Decodes at full size, with up to 11 attempts before giving up with null, then rotates by the
	 * EXIF angle when it is positive.
	 */
	private Bitmap getimage(String filePath, int width, int height) {
		Bitmap bit = null;
			int count = 0;
			while (bit == null) {
				count++;
				bit = BitmapFactory.decodeFile(filePath);
				if (count > 10) {
					bit = null;
					return bit;
				}
			}
		
		int degree = readImageDegree(filePath);
		
		MPLog.i("MPIDCardMulOCRActivity", "degree=" + degree);

		if (degree > 0) {

			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0 , bit.getWidth(), bit.getHeight(),matrix, true);
			bit = bitmap;
		}

		return bit;
	}
		
	//get bitmap for suit the v_phone screen and zoom in or zoom out
	private Bitmap getimage_d(String srcPath,int w,int h) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		
		int inSampleSize = 1;
		
		if (outWidth > outHeight && outWidth > w) {
			inSampleSize = outWidth/w;
		}else if (outWidth < outHeight && outHeight > h) {
			inSampleSize = outHeight/h;
		}
		
		if (inSampleSize <= 0) inSampleSize = 1;
		
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bit = null;

			int count = 0;
			while (bit == null) {
				count++;
				bit = BitmapFactory.decodeFile(srcPath, options);
				if (count > 10) {
					bit =null;
					return bit;
				}
			}
			
		int degree = readImageDegree(srcPath);
		MPLog.i("MPIDCardMulOCRActivity", "degree=" + degree);
		
		if (degree > 0) {
			
			Matrix matrix = new Matrix();
			matrix.setRotate(degree);
			Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0 , bit.getWidth(), bit.getHeight(),matrix, true);
			bit = bitmap;
		}
	
		return bit;

	}
	
	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; every other value, and any IOException
	 * while reading the file, gives 0.
	 */
	private int readImageDegree(String filePath) {
		
		int degree = 0;
		
		try {
			ExifInterface exifInterface = new ExifInterface(filePath);
			int x = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			switch (x) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
				
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
				
			default:
				degree = 0;
				break;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	
		return degree;
		
	}

	/**
	 * Preview frames are not processed here; pictures come from the capture screen, the system
	 * camera or the album.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
	
		
	}

	/**
	 * Sets the base class's mAlgAgent, which CardOcrTask runs for recognition.
	 */
	@Override
	protected void initAlgorithmAgent() {
		mAlgAgent = new MPAlgorithmAgent(this, 6);
		
	}

	@Override
	protected void initAlgorithmListener() {
		// The init callback builds mInitParam through constructInitParam, and the finished
		// callback stores the result in mInfo, the same field doInBackground fills.
		mListener = new IMPIDCardOCRListener(){

			
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				constructInitParam();
				return mInitParam;
			}

			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				mInfo = (MPIDCardInfo) result;
				return 0;
			}
			
		};
	}

	@Override
	protected void constructInitParam() {
		// Remote mode ORs 2 into the flag of the new param and passes the server URL; local mode
		// uses flag 0. Both pass the application context.
		mInitParam = new MPIDCardOCRInitParam();
		
		if (mRequestRemote) {
			mInitParam.flag |= 2;
			mInitParam.serverIpPort = mRequestServer;
		}else 	mInitParam.flag = 0;
		
		mInitParam.context = getApplicationContext();
		
	}
	
	/**
	 * Resolves a string resource by name through mPackageName, so it works only after onCreate has
	 * set that field.
	 */
	private String getStringFromXML(Context context, String name){		
		
		 return context.getResources().getString(MPUtils.getIdByName(mPackageName, "string", name));     
	  }

	/**
	 * A negative init result shows a toast and closes the activity.
	 */
	@Override
	protected void onAlgorithInit(int result) {
		if (result < 0) {
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
		return true;
	}

	@Override
	protected void onDetectedRestart() {
		
		
	}
	
	/**
	 * Expects both inputs to already have the idcard_info wrapper, and takes front_info from the
	 * first and back_info from the second. A missing key or malformed text returns null, which is
	 * then passed on as the "cardmsg" extra.
	 */
	private String parseJsonOcrResult(String frontJson,String reverseJson){

		JSONObject allObject = new JSONObject();
		JSONObject  object = new JSONObject();
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		StringBuffer jsonString = new StringBuffer();

		try{
		
			jsonObject1 = new JSONObject(frontJson).getJSONObject("idcard_info").getJSONObject("front_info");
			jsonObject2 = new JSONObject(reverseJson).getJSONObject("idcard_info").getJSONObject("back_info");

			object.put("front_info", jsonObject1);
			object.put("back_info",jsonObject2);
			allObject.put("idcard_info", object);
			jsonString = new StringBuffer().append(allObject.toString());

		}catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return jsonString.toString();
	}

}
