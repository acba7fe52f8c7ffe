/*
 * Captures the front and back of an ID card, runs OCR on each, and returns both results as one
 * JSON string. Each side's button starts MPIDCardQualDetectActivity for a result. An OK result
 * reads the bitmap from that activity's static field, shows it, and starts a CardOcrTask. The task
 * packs the pixels into an MPIDCardOCRParam and runs the algorithm agent off the main thread.
 * Recognized text is scored and stored per side, and once both sides hold text it is mapped to
 * JSON keys and handed back through the "cardmsg" extra. mFlag, the side being handled, is shared
 * by onActivityResult, the task and the result handlers.
 */
package com.landevio.sdk.ext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base activity is fed through the overridden hooks below, which supply the algorithm agent,
 * its listener and its init param.
 */
@SuppressWarnings("deprecation")
public class MPIDCardOCRActivity extends MPAbsAlgorithmActivity {
	
	private static final String 	TAG 						= "MPIDCardOCRActivity";
	
	private static final int       PERMISSION_REQUEST_CAMERA = 0;
	
	/**
	 * These extra keys are shared with MPIDCardQualDetectActivity: goToQualActivity sends all
	 * four, and onActivityResult reads the card flag back from its reply.
	 */
	private static final String 	EXTRA_SAVE_FLAG_NAME 			= "saveflag";
	private static final String 	EXTRA_SAVE_PATH 				= "savepath";
	
	private static final String 	EXTRA_MODE_FLAG_NAME 			= "modeflag";
	private static final String 	EXTRA_CARD_FLAG_NAME 			= "cardflag";

	/**
	 * Matched in onActivityResult to recognise the reply from the quality-detect activity.
	 */
	private static final int 		GO_TO_QUAL_ACTIVITY_REQUSE_CODE 	= 0x63;
	/**
	 * Milliseconds the main thread sleeps in backToActivity before finishing.
	 */
	private static final long 		BACK_TO_ACTIVITY_DELAY_TIME 		= 100;

	/**
	 * Side flags are stored in mFlag and passed to the OCR as faceFlag; 0, the default read in
	 * onActivityResult, matches neither side.
	 */
	private static final int 		FRONT_CARD_FLAG 					= 1;
	private static final int 		REVERSE_CARD_FLAG 					= -1;
	
	/**
	 * Rebuilt by onProcessOCR at the start of each doInBackground and consumed by the same call.
	 */
	private MPIDCardOCRParam 		mOcrParam;
	private int 					mModeflag ;
	private String 					mImageflag;
	private String 					mSavePath ;
	private int 					mSaveflag = 1;
	
	/**
	 * Per-side recognized text in "label:value,label:value" form; the final JSON is built once
	 * both are longer than two characters.
	 */
	private String 					mCardFrontMsg;
	private String 					mCardReverseMsg;
	
	private ProgressDialog 			mDialog;
	
	private ImageView 				mImgTakeFrontSuccBg; 
	private ImageView 				mImgIdcardFront;
	private TextView  				mTvTakeFrontSucc;
	
	private ImageButton 			mImgBtnCardFront;
	private ImageButton 			mImgBtnCardReverse;
	
	private ImageView 				mImgTakeReverseSuccBg;
	private ImageView 				mImgIdcardReverse;	
	private TextView  				mTvTakeReverseSucc;
	
	private TextView  				mTvTakePicFront;
	private TextView  				mTvTakePicReverse;
	
	private Button 					mBtnBack;
	
	// timing measurement
	private long 					start;
	private long 					end;
	
	/**
	 * Set from the capture reply in onActivityResult, and temporarily swapped by
	 * CardOcrTask.onPostExecute.
	 */
	private int 					mFlag; /*front or reverse idcard Identify*/

	private String 					mPackageName;
	
	private MPAlgorithmInitParam 	mInitParam;

	private MPIDCardInfo 			mInfo;
	
	/**
	 * The initializer is overwritten by initParams with the "faceflag" extra, which defaults to
	 * false.
	 */
	private boolean					mGetFace = true;
	
	/**
	 * Set when a capture reply arrives, and cleared by onPostExecute or when no bitmap came back;
	 * onBackPressed checks it.
	 */
	private boolean mOcrRunning = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		// Both calls run before super.onCreate, so the intent settings and save directory are in
		// place before the base activity initializes.
		initParams();
		// request permission
		requestPerssion();
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPackageName = getApplicationContext().getPackageName();
		// Resources are looked up by name against the app's package, not through a generated R
		// class.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_activity_idcardorc"));
		
		initView();


	}
	
	private void initParams() {
		MPLog.d(TAG, "initData()");
		mModeflag = getIntent().getIntExtra(EXTRA_MODE_FLAG_NAME, 0/*MP_NULL_TAKE_PHOTO_MODE*/);
		mSaveflag = getIntent().getIntExtra(EXTRA_SAVE_FLAG_NAME, 1/*SAVE PIC*/);
		mGetFace = getIntent().getBooleanExtra("faceflag", false);
		MPLog.d(TAG, "initData() -> modeflag = " + mModeflag);

		mSavePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
		// A null or empty extra falls back to a directory on external storage.
		if (TextUtils.isEmpty(mSavePath)) {
			// default save path
			mSavePath = Environment.getExternalStorageDirectory() + "/Landevio/APP/idcard/";
		}
		File imageFile = new File(mSavePath);
		if(!imageFile.exists()){
			// mkdirs also creates any missing parent directories.
			imageFile.mkdirs();
		}
		
	}
	
	private void initView() {
		mImgBtnCardFront = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_card_front"));
		mImgIdcardFront = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_idcard_front"));
		mImgIdcardReverse = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_idcard_reverse"));
		mImgTakeFrontSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_front_succ_bg"));
		mImgTakeReverseSuccBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_take_reverse_succ_bg"));
		mImgBtnCardReverse = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_card_reverse"));

		mTvTakePicFront = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_front"));
		mTvTakePicReverse = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_pic_reverse"));
		
		mTvTakeFrontSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_front_succ"));
		mTvTakeReverseSucc = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_take_reverse_succ"));
		
		mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));

		// Success overlays and status texts stay hidden until a capture result arrives.
		mImgTakeFrontSuccBg.setVisibility(View.GONE);
		mImgTakeReverseSuccBg.setVisibility(View.GONE);
		mTvTakeFrontSucc.setVisibility(View.GONE);
		mTvTakeReverseSucc.setVisibility(View.GONE);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		mImgBtnCardFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the earlier status text before retaking this side.
				mTvTakeFrontSucc.setVisibility(View.GONE);
				goToQualActivity(FRONT_CARD_FLAG);
				
			}
		});
		mImgBtnCardReverse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					mTvTakeReverseSucc.setVisibility(View.GONE);
					goToQualActivity(REVERSE_CARD_FLAG);
				
			}
		});
		
	}
	
	/**
	 * The current mode and save settings are forwarded along with the side flag, and the reply
	 * arrives in onActivityResult.
	 */
	private void goToQualActivity(int flag) {
		Intent intent = new Intent(this, MPIDCardQualDetectActivity.class);
		intent.putExtra(EXTRA_CARD_FLAG_NAME, flag);
		intent.putExtra(EXTRA_MODE_FLAG_NAME, mModeflag);
		intent.putExtra(EXTRA_SAVE_FLAG_NAME, mSaveflag);
		intent.putExtra(EXTRA_SAVE_PATH, mSavePath);
		startActivityForResult(intent, GO_TO_QUAL_ACTIVITY_REQUSE_CODE);
	}

	@Override
	public void onBackPressed() {
		MPLog.i("onBackPressed", "onBackPressed enter");
		// Back is ignored while a task is pending, which keeps the activity whose views and dialog
		// onPostExecute still updates.
		if (mOcrRunning) {
			MPLog.i("idocr", "ocr running");
		} else {			
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	private void onProcessOCR(Bitmap bitmap) {
		// getByteCount is the row bytes times the height. A 640x480 ARGB_8888 bitmap gives
		// 640*4*480 = 1,228,800 bytes, enough for copyPixelsToBuffer to copy the raw pixels in the
		// bitmap's own config.
		int byteCount = bitmap.getByteCount();
		ByteBuffer		buffer = ByteBuffer.allocate(byteCount); 
		bitmap.copyPixelsToBuffer(buffer);
		
		mOcrParam = new MPIDCardOCRParam();
		// extract the face from the front side of the card
		if (mGetFace && mFlag == FRONT_CARD_FLAG) {
			mOcrParam.flag |= 1;
			mOcrParam.faceSavePath = mSavePath;
		} else {
			mOcrParam.flag = 0;
		}
		mOcrParam.data = buffer.array();
		mOcrParam.width = bitmap.getWidth();
		mOcrParam.height = bitmap.getHeight();
		mOcrParam.type = 2;
		// Carries the side flag, 1 or -1, to the algorithm.
		mOcrParam.faceFlag = mFlag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
		
	
	private void onIDCardOcrFrontSucc() {
		MPLog.d(TAG, "onIDCardOcrFrontSucc() -> ocr succ, mFlag = " + mFlag);
		
		mTvTakeFrontSucc.setVisibility(View.VISIBLE);
		mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_succ"));
		
		// The elapsed time counts from onPreExecute. Dividing by 1,000,000 turns nanoseconds into
		// milliseconds, so 1,500,000,000 ns logs 1500.
		end = System.nanoTime() - start;
		
		MPLog.d(TAG, "one pic total use time = " + end / 1000000 + "hs");
	}
	
	private void onIDCardOcrReverseSucc() {
		MPLog.d(TAG, "onIDCardOcrReverseSucc() -> ocr succ, mFlag = " + mFlag);
		
		mTvTakeReverseSucc.setVisibility(View.VISIBLE);
		mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_succ"));
		
	}
	
	private void onIDCardOcrFail() {
		MPLog.d(TAG, "onIDCardOcrFail() -> ocr fail, mFlag = " + mFlag);
		// Both buttons are hidden only after both sides were captured, which is the same condition
		// under which onPreExecute showed the dialog.
		if (mImgBtnCardFront.getVisibility() != View.VISIBLE &&
			mImgBtnCardReverse.getVisibility() != View.VISIBLE) {
			mDialog.dismiss();
		}
		
		if (mFlag == FRONT_CARD_FLAG) {
			mTvTakeFrontSucc.setVisibility(View.VISIBLE);
			mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_fail"));
			// The side's button is shown again so the user can retake the picture.
			mImgBtnCardFront.setVisibility(View.VISIBLE);
		}
		if (mFlag == REVERSE_CARD_FLAG) {
			mTvTakeReverseSucc.setVisibility(View.VISIBLE);
			mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_fail"));
			mImgBtnCardReverse.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * result is the JSON from onIDCardOcrFinish. This runs on the main thread from onPostExecute,
	 * so the sleep blocks the UI for 100 ms before finishing.
	 */
	private void backToActivity(String result) {
		MPLog.d(TAG, "backToActivity() card msg -> " + mCardFrontMsg + mCardReverseMsg);
		
		Intent intent = new Intent();
		intent.putExtra("cardmsg", result);
		setResult(Activity.RESULT_OK, intent);
		SystemClock.sleep(BACK_TO_ACTIVITY_DELAY_TIME);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GO_TO_QUAL_ACTIVITY_REQUSE_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
			    mOcrRunning = true;
				// A missing extra yields 0. showResult then changes nothing, and the task's result
				// matches neither side branch in checkOcrResult.
				mFlag = data.getIntExtra(EXTRA_CARD_FLAG_NAME, 0);
				MPLog.d(TAG, "onActivityResult flag = " + mFlag);
				if (mFlag == 0) {
					MPLog.d(TAG, "onActivityResult -> flag = 0 ,take pic fail");
				}
				// The captured bitmap arrives through a static field of the capture activity, not
				// through the reply intent.
				Bitmap bitmap = MPIDCardQualDetectActivity.mBitmap;
				if (null != bitmap) {
					// showResult must run before execute, because execute calls onPreExecute
					// synchronously and that method decides from the button visibility whether to
					// show the dialog. When the back is captured after the front, both buttons are
					// already GONE, so the dialog appears.
					showResult(mFlag, bitmap);
					new CardOcrTask().execute(bitmap);
				} else {
					MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
					mOcrRunning = false;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * For the given side, hides the capture button and prompt and shows the thumbnail with the
	 * "picture taken" text; a flag of 0 changes nothing.
	 */
	private void showResult(int flag, Bitmap bitmap) {
		if (flag == FRONT_CARD_FLAG) {
			mImgBtnCardFront.setVisibility(View.GONE);
			mTvTakePicFront.setVisibility(View.GONE);
			mImgTakeFrontSuccBg.setVisibility(View.VISIBLE);
			mTvTakeFrontSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
			mTvTakeFrontSucc.setVisibility(View.VISIBLE);
			mImgIdcardFront.setImageBitmap(bitmap);
		}
		if (flag == REVERSE_CARD_FLAG) {
			mImgBtnCardReverse.setVisibility(View.GONE);
			mTvTakePicReverse.setVisibility(View.GONE);
			mImgTakeReverseSuccBg.setVisibility(View.VISIBLE);
			mTvTakeReverseSucc.setText(getStringFromXML(getApplicationContext(), "mp_idcard_take_pic_succ"));
			mTvTakeReverseSucc.setVisibility(View.VISIBLE);
			mImgIdcardReverse.setImageBitmap(bitmap);
		}
	} 
	@Override
	protected void onDestroy() {
		mCardFrontMsg = null;
		mCardReverseMsg = null;
		super.onDestroy();
	}
	
	
	/**
	 * Each capture reply starts its own task, and all tasks share mOcrParam, mInfo and mDialog
	 * through the activity.
	 */
	class CardOcrTask extends AsyncTask<Bitmap, Integer, MPIDCardInfo> {
		// Side captured for this task, taken when the task is created on the main thread.
		private final int mCardFlag = mFlag;

		@Override
		protected MPIDCardInfo doInBackground(Bitmap... params) {
			MPLog.d(TAG, "doInBackground");

			// onProcessOCR reads the activity's mFlag and mGetFace at this moment to decide the
			// face-extraction bits.
			onProcessOCR(params[0]);
			long time = System.nanoTime();
			// The agent runs the algorithm synchronously on this background thread, and its result
			// is cast to the OCR info type.
			mInfo = (MPIDCardInfo) mAlgAgent.executeAlgorithm(mOcrParam);
			long end = System.nanoTime() - time;
			MPLog.d(TAG, "one pic rec use time:" + end / 1000000 + "hs" );
			return mInfo;
		}

		@Override
		protected void onPostExecute(MPIDCardInfo result) {
			super.onPostExecute(result);
			// mFlag is swapped to the side this task was created for, so that checkOcrResult and
			// the success and fail handlers update that side. The value set by any later reply is
			// then restored.
			int currentFlag = mFlag;
			mFlag = mCardFlag;
			checkOcrResult(result);
			mFlag = currentFlag;
			mOcrRunning = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read in onIDCardOcrFrontSucc to log the total time from task start to the front
			// result.
			start = System.nanoTime();
			mDialog = new ProgressDialog(MPIDCardOCRActivity.this);
			mDialog.setTitle(getStringFromXML(getApplicationContext(), "mp_idcard_reming_pic_is_ocring"));
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCancelable(false);
			// The spinner is non-cancelable and appears only once both sides are captured. It is
			// dismissed in onIDCardOcrFail or when the final result is sent back.
			if (mImgBtnCardFront.getVisibility() != View.VISIBLE &&
				mImgBtnCardReverse.getVisibility() != View.VISIBLE) {
				mDialog.show();
			}
		}
	}
	
	/**
	 * Scores a comma-separated message: each piece with a ':' followed by text adds one, and any
	 * other piece subtracts one. "A:1,B:2,C" scores 1+1-1 = 1. An empty string splits into one
	 * empty piece and scores -1.
	 */
	private int splitCardMSG(String msg) {
		String[] msg1 = msg.split(",");
		int i = 0;
		int count = 0;
		for(i = 0;i < msg1.length;i++){
			String[] subStr = msg1[i].split(":");
			if (subStr.length <= 1) {
				count--;
			} else {
				count++;
			}
		}		
		return count;
	}
	private void checkOcrResult(MPIDCardInfo info) {
		
		// A null result or empty text counts as a failure for the current side.
		if (null == info || TextUtils.isEmpty(info.idInfoStr)) {
			onIDCardOcrFail();
		} else {
			String result = "";
			MPLog.d(TAG, "idCardOcr() card msg -> " + info.idInfoStr);
			// Only the text before the first "#$" is kept. If the marker is missing or at index 0,
			// the result stays empty and scores -1, so the side fails. "A:1#B:2#$rest" becomes
			// "A:1,B:2", which scores 2.
			int ropePos = info.idInfoStr.indexOf("#$");
			if (ropePos > 0) {
				result = info.idInfoStr.substring(0, ropePos);
			}
			result = result.replace("$", "").replace("#", ",");
			int cardMsgNum = splitCardMSG(result);
			if (mFlag == FRONT_CARD_FLAG) {
				if (cardMsgNum > 0) {
					mCardFrontMsg = result;
					onIDCardOcrFrontSucc();
				} else {
					onIDCardOcrFail();
				}
			}
			if (mFlag == REVERSE_CARD_FLAG) {
				if (cardMsgNum > 0) {
					mCardReverseMsg = result;
					onIDCardOcrReverseSucc();
				} else {
					onIDCardOcrFail();
				}
			}
			
			// Stored messages survive retakes, because a later failure does not clear them. So the
			// JSON is sent as soon as both sides have succeeded at least once, in either order.
			if (null != mCardFrontMsg && mCardFrontMsg.length() > 2 &&
					null != mCardReverseMsg && mCardReverseMsg.length() > 2) {
				MPLog.d(TAG, "OCR THREAD ->OCR FINISH RESULT = " + mCardFrontMsg +
						mCardReverseMsg);

				String outPut = onIDCardOcrFinish();

				mDialog.dismiss();
				backToActivity(outPut);
			}
		}
	}
	
	
	//get card msg
	private int searchIdCardInfo(String strCardMsg,String Id[]){
		// Linear exact-match search that returns the first matching index, or -1.
		int match_count = Id.length,i;
		for(i=0;i<match_count;i++){
			if(Id[i].equals(strCardMsg)){
				return i;
			}
		}
		return -1;
	}
	
	//ocr result process
		private String onIDCardOcrFinish() {
			JSONObject temp = new JSONObject();
			JSONObject obj1 = new JSONObject();
			JSONObject front = new JSONObject();
			JSONObject reverse = new JSONObject();
			
			// Each entry must split into exactly two parts on ':', so a value that itself contains
			// ':' is dropped along with any unknown label.
			String msg1[] = mCardFrontMsg.split(",");
			String msg2[] = mCardReverseMsg.split(",");
			// The arrays are index-aligned: cardMatch[i] is the JSON key for label strMatch[i],
			// and strMatch2[i] is the key for strMatch_back[i]. Their order and length must stay
			// in step.
			String cardMatch[] = {"name","gender","nation","date_of_birth","address","id_number"};
			String strMatch[] ={"姓名","性别","民族","出生","住址","身份证号码"};
			String strMatch2[] = {"issued_by","valid_until"};
			String strMatch_back[] ={"签发机关","期限"};
			
			MPLog.d(TAG, "msg1 = " + msg1.toString() + "msg1.length = " + msg1.length);
			for(int i = 0;i<msg1.length;i++){
				try {
					String Result[] = msg1[i].split(":");
					if(Result.length!=2) continue;
					int matchName =searchIdCardInfo(Result[0], strMatch);
										
					if(matchName>=0){
						// JSONObject.put replaces any earlier value, so a repeated label keeps its
						// last value.
						front.put(cardMatch[matchName],Result[1]);
						
					}else{
						//unknown format,don't save this Info
					}			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			for(int i = 0;i<msg2.length;i++){				
				try {
					String Result[] = msg2[i].split(":");
					if(Result.length!=2) continue;
					int matchName = searchIdCardInfo(Result[0], strMatch_back);
					if(matchName>=0){
						reverse.put(strMatch2[matchName],Result[1]);
					}else{
						//unknown format,don't save this Info
					}			
					
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Produces {"idcard_info":{"front_info":{...},"back_info":{...}}}.
			try {
				temp.put("front_info", front);
				temp.put("back_info", reverse);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				obj1.put("idcard_info", temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String result = obj1.toString();
			MPLog.d(TAG,"result jsonstring:" + result);
			return result;
		}

	@Override
	protected void initAlgorithmAgent() {
		// algorithm type 6: id card OCR
		mAlgAgent = new MPAlgorithmAgent(this, 6);
	}
	
	@Override
	protected void initAlgorithmListener() {
		// The base activity asks this listener for the init param; onAlgorithmFinished stores the
		// returned info in mInfo and reports 0.
		mListener = new IMPIDCardOCRListener() {

			// create init param from (sub)class instance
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

	// construct init param of (sub)class instance
	@Override
	protected void constructInitParam() {
		// The init param is rebuilt with flag 0 and the application context on each call.
		mInitParam = new MPIDCardOCRInitParam();
		mInitParam.flag = 0;
		mInitParam.context = getApplicationContext();

	}
	
	private String getStringFromXML(Context context, String name) {
		return context.getResources().getString(MPUtils.getIdByName(mPackageName, "string", name));
	}
	
	
	@Override
	protected void onAlgorithInit(int status) {
		// A negative init status closes the activity after a toast.
		if (status < 0) {
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected boolean onDetectedSuccess(String algorithmName, Bitmap bitmap) {
		return true;
	}

	@Override
	protected void onDetectedRestart() {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
	}
	
	/**
	 * Runtime permission checks exist from API 23 (Android 6.0) onward.
	 */
	private static boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	//for just call start() again after get permission
	@TargetApi(23)
	private void requestPerssion(){
		// check permission
		if(isMarshmallow()){
			// The rationale result does not change the flow, since the request is made either way.
			// Without runtime permissions, or with the permission already granted, start runs at
			// once.
			if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
				shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
				requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
			}else{
				start();
			}
		}else{
			start();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode){
			case PERMISSION_REQUEST_CAMERA:
				// Android delivers empty result arrays when the permission request is interrupted,
				// so that case neither calls start nor shows a toast.
				if(grantResults.length != 0){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						
						start();
					}else{
						Toast.makeText(this,  "Camera permission reject!", Toast.LENGTH_SHORT).show();
					}
				}
			default:break;
		}
	}
	
	private void start(){
		
	}
}
