/*
 * Guides the user through photographing both sides of an ID card, runs OCR on each photo, and
 * returns the recognized fields as JSON. Tapping a side's image opens MPIDCardQualDetectActivity.
 * Its result bitmap is read from that activity's static field, previewed, and handed to a
 * CardOcrTask, which runs the algorithm agent off the main thread. Each side's result becomes a
 * comma-separated "label:value" string. Once both sides hold one, the result panel is filled from
 * JSON built from those strings and the next button is enabled. The mFlag field is shared state:
 * it says which side, front or reverse, the current capture and result belong to.
 */
package com.landevio.sdk.ext;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPLineEditText;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpidcardocr.IMPIDCardOCRListener;
import com.landevio.sdk.mpidcardocr.MPIDCardInfo;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRInitParam;
import com.landevio.sdk.mpidcardocr.MPIDCardOCRParam;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class MPIdCardGuidOcrActivity extends MPAbsAlgorithmActivity{
	
	private FrameLayout mLayoutStep;
	private Button mBtnNext;
	private ImageView mImgFront;
	private ImageView mImgReverve;
	
	private LinearLayout mLayoutCapture;
	private LinearLayout mLayoutResult;
	private LinearLayout mLayoutIdcardTip;
	
	private LinearLayout mLayoutCameraFrontBtn;
	private LinearLayout mLayoutCameraBackBtn;
	
	private ImageView mImgFrontResultFront;
	private ImageView mImgFrontResultBack;
	
	private MPLineEditText mEtName;
	private MPLineEditText mEtSex;
	private MPLineEditText mEtNation;
	private MPLineEditText mEtBirth;
	private MPLineEditText mEtAddress;
	private MPLineEditText mEtNumber;
	private MPLineEditText mEtIssue;
	private MPLineEditText mEtValid;
	
    private ProgressDialog mDialog;

	
	private int mModeflag;
	private int mSaveflag = 1;
	/**
	 * Directory passed to the capture activity and used as the face save path. The result panel
	 * also reads id_card_front.jpg and id_card_reverse.jpg from it.
	 */
	private String mSavePath;
	private boolean mVerify = false;
	private boolean mGetFace = true; 
	
	/**
	 * Step index used to build the step-header drawable name in setCurrentStep.
	 */
	private int mCurrentStep;
	private String[] mStepDesp;
	
	private final static int CARD_FLAG_FRONT = 1;
	private final static int CARD_FLAG_REVERSE = -1;
	/**
	 * Taken from the capture result's "cardflag" extra. It falls back to 0 when the extra is
	 * absent, which matches neither side.
	 */
	private int mFlag;//CARD_FLAG_FRONT, CARD_FLAG_REVERSE
	
	private String mPackageName;
	
	private static final String TAG = "MainIdCardOcrActivity";
	/**
	 * True from a successful capture result until the OCR task posts its result. While it is true,
	 * onBackPressed does nothing.
	 */
	private boolean mOcrRunning = false;
	private final static int GO_TO_QUAL_ACTIVITY_REQUSE_CODE = 99;
	//alg module
	private MPIDCardOCRInitParam mInitParam;
	private MPIDCardOCRParam mOcrParam;
	private MPIDCardInfo mInfo;
	
	/**
	 * Per-side OCR result as "label:value" entries joined by commas. A side counts as recognized
	 * when its string is longer than 2 characters.
	 */
	private String mCardFrontMsg;
	private String mCardReverseMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent extras are read before the base onCreate runs, so these fields are already
		// populated during it.
		initParams();
		super.onCreate(savedInstanceState);		
		
		mPackageName = getApplicationContext().getPackageName();
		// Android requires requestWindowFeature to be called before setContentView, so this order
		// must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_idcard_guide_activity"));
		initView();
	}

	private void initParams() {
		
		Intent intent = getIntent(); 
		mModeflag = intent.getIntExtra("modeflag", 0);
		mSaveflag = intent.getIntExtra("saveflag", 1);
		mGetFace = intent.getBooleanExtra("faceflag", true);
		mVerify = intent.getBooleanExtra("verify", false);
		mSavePath = intent.getStringExtra("savepath");
		mCurrentStep = intent.getIntExtra("currentstep", 0);
		mStepDesp = intent.getStringArrayExtra("stepsseq");	
		
	}

	private void initView() {
		int currentStep = mCurrentStep;
		
		// The step header is set up before any other view so it uses the step values already read
		// from the intent.
		setCurrentStep(currentStep, mStepDesp);
		
		Button btnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//front
		mImgFront = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgFront"));
		mImgFront.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToQualActivity(CARD_FLAG_FRONT);
			}
		});
		
		mImgReverve = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgBack"));
		mImgReverve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToQualActivity(CARD_FLAG_REVERSE);
			}
		});
		
		mBtnNext = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btnNext"));
		// Stays disabled until checkOcrResult sees both sides recognized and enables it.
		mBtnNext.setEnabled(false);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					// Applies the same "both sides longer than 2 characters" test that
					// checkOcrResult uses to enable the button.
					if (!((mCardFrontMsg != null && mCardFrontMsg.length()  > 2) && ((mCardReverseMsg !=null && mCardReverseMsg.length()  > 2)))) {
						Toast.makeText(MPIdCardGuidOcrActivity.this, "请先拍摄识别", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// The returned JSON comes from the editable fields, so any corrections the
						// user made replace the raw OCR text.
						String info = onIDCardOcrConfirmFinish();
						Intent intent = new Intent();
						intent.putExtra("cardmsg", info);
						setResult(RESULT_OK, intent);
						finish();
					}				
			}
		});
		
		//layout 
		mLayoutCapture = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutCapture"));
		mLayoutResult = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutResult"));
		mLayoutIdcardTip = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layout_idcard_tip"));
		mLayoutCameraFrontBtn = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutCameraFrontBtn"));
		mLayoutCameraBackBtn = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutCameraBackBtn"));
		// The capture panel starts visible. The result panel stays hidden until both sides have
		// been recognized.
		mLayoutCapture.setVisibility(View.VISIBLE);
		mLayoutResult.setVisibility(View.GONE);
		
		//front		
		mImgFrontResultFront = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgFrontResultFront"));
		mImgFrontResultBack = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgFrontResultBack"));
		
		mEtName = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_name"));
		mEtSex = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_sex"));
		mEtNation = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_nation"));
		mEtBirth = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_birth"));
		mEtAddress = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_address"));
		mEtNumber = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_number"));
		
		mEtIssue = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_issued"));
		mEtValid = (MPLineEditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "et_valid"));

	}
	
	private void setCurrentStep(int currentStep, String[] stepDesp) {

		// Needs at least three descriptions. Only the first three are used. With fewer or none,
		// the header keeps its layout defaults.
		if (stepDesp != null && stepDesp.length >= 3) {
			mLayoutStep = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutStepId"));	
			ImageView imgStepBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgStepBg"));
		    // The drawable name is built from the step number: for example, step 2 resolves
		    // "mp_load_step2".
		    imgStepBg.setImageResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_load_step"+currentStep));
			
			TextView textStep1 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep1"));
			textStep1.setText(stepDesp[0]);
			TextView textStep2 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep2"));
			textStep2.setText(stepDesp[1]);
			TextView textStep3 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep3"));
			textStep3.setText(stepDesp[2]);
			mLayoutStep.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Passes the side to capture, plus the save path and verify flag, to the quality-detect
	 * activity. The result comes back under GO_TO_QUAL_ACTIVITY_REQUSE_CODE.
	 */
	private void goToQualActivity(int cardflag) {
		Intent intent = new Intent(MPIdCardGuidOcrActivity.this, MPIDCardQualDetectActivity.class);
		intent.putExtra("cardflag", cardflag);
		intent.putExtra("savepath", mSavePath);
		intent.putExtra("verify", mVerify);
		startActivityForResult(intent, GO_TO_QUAL_ACTIVITY_REQUSE_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case GO_TO_QUAL_ACTIVITY_REQUSE_CODE:
			switch (resultCode) {
			case RESULT_OK:{
				// Set before the task starts so that back presses are ignored while OCR runs. It
				// is cleared again below if there is no bitmap to process.
				mOcrRunning = true; 
				mFlag = data.getIntExtra("cardflag", 0);
				MPLog.d(TAG, "onActivityResult flag = " + mFlag);
				if (mFlag == 0) {
					MPLog.d(TAG, "onActivityResult -> flag = 0 ,take pic fail");
				}
				
				// The captured image arrives through a static field of the capture activity, not
				// through the result intent.
				Bitmap bitmap = MPIDCardQualDetectActivity.mBitmap;	
				//check bitmap is null
				if (bitmap != null) {
					showResult(mFlag,bitmap);		
					// Each capture gets a new task, and the task records the current mFlag when it
					// is constructed.
					CardOcrTask mTask = new CardOcrTask();
					mTask.execute(bitmap);	
				} else {
					MPLog.d(TAG, "onActivityResult -> MPIDCardQualDetectActivity.mBitmap is null");
					mOcrRunning = false;
				}
				
				break;
			}
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * Shows the captured bitmap in place of that side's placeholder and hides its camera button.
	 * Any other flag value changes nothing.
	 */
	private void showResult(int flag, Bitmap bitmap) {
		if (flag == CARD_FLAG_FRONT) {
			mImgFront.setImageDrawable(new BitmapDrawable(bitmap));
			mLayoutCameraFrontBtn.setVisibility(View.GONE);
		} else if (flag == CARD_FLAG_REVERSE) {
			mImgReverve.setImageDrawable(new BitmapDrawable(bitmap));
			mLayoutCameraBackBtn.setVisibility(View.GONE);
		}
		
		
	}
	
	private void checkOcrResult(MPIDCardInfo result) {
		if (result == null) {
			onIDCardOcrFail();
			return;
		}
		// Keeps only the text before the first "#$". For example, "姓名:A#性别:B#$x" gives
		// "姓名:A#性别:B", which the next steps turn into "姓名:A,性别:B".
		int end = result.idInfoStr.indexOf("#$");
		String msg = "";
		// If the marker is missing (-1) or at position 0, the string stays empty. splitCardMSG
		// then returns -1 and the side is treated as a failure.
		if (end > 0) {
			msg = result.idInfoStr.substring(0, end);
		} 
		msg = msg.replace("$", "").replace("#", ",");
		
		// Entries with a colon count +1 and entries without one count -1. For example, "a:1,b:2,c"
		// gives 1, so it passes.
		int counts = splitCardMSG(msg);
		
		// Only the side named by mFlag is updated. A side recognized earlier keeps its stored
		// string.
		if (mFlag == CARD_FLAG_FRONT) {
			if (counts > 0) {			
				mCardFrontMsg = msg;
				onIDCardOcrFrontSucc();
			} else {
				onIDCardOcrFail();	
			}
		} 
		
		if (mFlag == CARD_FLAG_REVERSE) {
			if (counts > 0) {
				mCardReverseMsg = msg;
				onIDCardOcrReverseSucc();
			} else {
				onIDCardOcrFail();	
			}
		}

		// This block runs on every result once both sides are present, so a retaken side refreshes
		// the whole panel.
		if ((mCardFrontMsg != null && mCardFrontMsg.length()  > 2) && ((mCardReverseMsg !=null && mCardReverseMsg.length()  > 2))) {
			MPLog.d(TAG, "OCR THREAD ->OCR FINISH RESULT = " + mCardFrontMsg + mCardReverseMsg);
			// Builds JSON from the raw OCR strings by mapping the Chinese labels to English keys.
			String jsonString = onIDCardOcrFinish();
			
			mBtnNext.setEnabled(true);
			mBtnNext.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "bg_btn"));
			
			//parse json string
			parseJsonOcrResult(mCardFrontMsg, mCardReverseMsg);
			
			//load result pic
			Bitmap bitmap = BitmapFactory.decodeFile(mSavePath + "/id_card_front.jpg");
			mImgFrontResultFront.setImageDrawable(new BitmapDrawable(bitmap));
			bitmap = BitmapFactory.decodeFile(mSavePath + "/id_card_reverse.jpg");
			mImgFrontResultBack.setImageDrawable(new BitmapDrawable(bitmap));
			
			//load result ocr
			onParseJsonOcrResult(jsonString);
			
			//show result 
			mLayoutCapture.setVisibility(View.GONE);
			mLayoutIdcardTip.setVisibility(View.GONE);
			mLayoutResult.setVisibility(View.VISIBLE);
		}
	}

	private void onIDCardOcrFrontSucc() {
		
	}
	
	private void onIDCardOcrReverseSucc() {
		
	}
	
	/**
	 * Shows a failure toast and re-shows the camera button for the side in mFlag so it can be
	 * retaken.
	 */
	private void onIDCardOcrFail() {
			Toast.makeText(this, getStringFromXML(getApplicationContext(), "mp_idcard_remind_ocr_fail"), Toast.LENGTH_SHORT).show();
			if (mFlag == CARD_FLAG_FRONT) {
				mLayoutCameraFrontBtn.setVisibility(View.VISIBLE);
			} else if (mFlag == CARD_FLAG_REVERSE) {
				mLayoutCameraBackBtn.setVisibility(View.VISIBLE);
			}
	}
	
	private String getStringFromXML(Context ctx, String key) {
		  
        return ctx.getResources().getString(MPUtils.getIdByName(mPackageName, "string", key));
	}
	
	/**
	 * Builds {"idcard_info":{"front_info":{...},"back_info":{...}}} from the stored side strings.
	 * Both strings must be non-null; the caller only calls this after checking both.
	 */
	private String onIDCardOcrFinish () {

		JSONObject allObject = new JSONObject();
		JSONObject object = new JSONObject();
		JSONObject frontJson = new JSONObject();
		JSONObject backJson = new JSONObject();

		String[] msg1 = mCardFrontMsg.split(",");
		String[] msg2 = mCardReverseMsg.split(",");
		
		String[] front = {"name", "gender", "nation","date_of_birth", "address", 
				"id_number"};
		
		String[] frontName = {"姓名", "性别", "民族", "出生", "住址", "身份证号码"};
		
		String[] back = {"issued_by", "valid_until"};
		
		String[] backName = {"签发机关", "期限"};
		
		MPLog.d(TAG, "msg1 = " + msg1.toString() + "msg1.length = " + msg1.length );
		for (int i = 0; i < msg1.length; i ++) {
			try {
				String [] words = msg1[i].split(":");
				// Entries must split into exactly two parts. "住址:a:b" gives three parts and an
				// empty entry gives one, so both are dropped.
				if (words.length != 2) {
					continue;
				} else {
					// frontName[i] maps to front[i], so the label and key arrays must stay the
					// same length and in the same order. Labels not found are skipped.
					int n = searchIdCardInfo(words[0], frontName);
					if (n >= 0)
						frontJson.put(front[n], words[1]);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < msg2.length; i ++) {
			try {
				String [] words = msg2[i].split(":");
				if (words.length != 2) {
					continue;
				} else {
					// backName and back are paired by index in the same way.
					int n = searchIdCardInfo(words[0], backName);
					if (n >= 0)
						backJson.put(back[n], words[1]);
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

        
        try {
			object.put("front_info", frontJson);
			object.put("back_info", backJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        try {
			allObject.put("idcard_info", object);
		} catch (JSONException e) {
			 e.printStackTrace();
		}

        String jsonString = allObject.toString();
        MPLog.d(TAG, "result jsonstring:" + jsonString);
        
        
		return jsonString;
		
	}
	
	/**
	 * Produces the same nested JSON shape as onIDCardOcrFinish, but reads the values from the
	 * editable fields.
	 */
	private String onIDCardOcrConfirmFinish() {
		
		JSONObject allObject = new JSONObject();
		JSONObject object = new JSONObject();
		JSONObject frontJson = new JSONObject();
		JSONObject backJson = new JSONObject();
		

		try {
			frontJson.put("name", mEtName.getText());
			frontJson.put("gender", mEtSex.getText());
			frontJson.put("nation", mEtNation.getText());
			frontJson.put("date_of_birth", mEtBirth.getText());
			frontJson.put("address", mEtAddress.getText());
			frontJson.put("id_number", mEtNumber.getText());
			
			backJson.put("issued_by", mEtIssue.getText());
			backJson.put("valid_until", mEtValid.getText());
			
			object.put("front_info", frontJson);
			object.put("back_info", backJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
        try {
			allObject.put("idcard_info", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        String jsonString = allObject.toString();
        MPLog.d(TAG, "result jsonstring:" + jsonString);
       
		return jsonString;
	}

	/**
	 * Exact, case-sensitive comparison. Returns the first matching index, or -1 when no entry
	 * matches.
	 */
	private int searchIdCardInfo(String name, String[] arrayName){
		for (int i = 0; i < arrayName.length; i++) {
			if (arrayName[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Rates a comma-separated string: +1 for each entry containing a colon, -1 for each that does
	 * not. An empty string splits to one empty entry, so the result is -1.
	 */
	private int splitCardMSG(String msg) {
		int counts = 0;
		
		
		String[] msg1 = msg.split(",");
		
		for (int i = 0; i < msg1.length; i++) {
			String[] words1 = msg1[i].split(":");
			if (words1.length <= 1) {
				counts--;
			} else {
				counts++;
			}
		}
	
		return  counts;

	}
	
	/**
	 * Copies the bitmap's raw pixels, in its own pixel format, into a heap buffer sized by
	 * getByteCount. The field mOcrParam is then rebuilt from those bytes and the image size.
	 */
	private void onProcessOCR(Bitmap bitmap) {
        int bytes = bitmap.getByteCount(); 
        ByteBuffer buf = ByteBuffer.allocate(bytes); 
        bitmap.copyPixelsToBuffer(buf); 
        
        mOcrParam = new MPIDCardOCRParam();
        // Face extraction, bit 1 plus a save path, is requested only for the front side when the
        // intent's "faceflag" allowed it.
        if (mGetFace && mFlag == CARD_FLAG_FRONT) {//front
        	 mOcrParam.flag |= 1;
        	 mOcrParam.faceSavePath = mSavePath;
		} else {
			mOcrParam.flag = 0;
		}
        // array() is the buffer's backing array, so no second copy of the pixels is made.
        mOcrParam.data = buf.array();
        mOcrParam.width = bitmap.getWidth();
        mOcrParam.height = bitmap.getHeight();
        mOcrParam.type = 2;
        // Carries the side flag to the algorithm: 1 for front, -1 for reverse.
        mOcrParam.faceFlag = mFlag;
        

	}
	
	/**
	 * Turns null or empty into an empty string. Any other input is returned unchanged.
	 */
	private String onParseBack(String result) {
		return TextUtils.isEmpty(result) ? "" : result;
	}
	private String onParseFront(String result) {
		return TextUtils.isEmpty(result) ? "" : result;
	}
	/**
	 * Each argument must be JSON text with an "idcard_info" object. front_info is taken from the
	 * first and back_info from the second, then merged. Returns null if any parse or lookup
	 * throws.
	 */
	private String parseJsonOcrResult(String result1, String result2) {
		 String jsonString = null; 
		 JSONObject frontJson = new JSONObject();
		 JSONObject backJson = new JSONObject();
		 JSONObject allObject = new JSONObject();
		 JSONObject object = new JSONObject();
		 
		 StringBuffer mResultStr = new StringBuffer();
		 try {
			 //front
			 JSONObject current = new JSONObject(result1);
			 current = current.getJSONObject("idcard_info");
			 frontJson = current.getJSONObject("front_info");
			 
			 current = new JSONObject(result2);
			 current = current.getJSONObject("idcard_info");
			 backJson = current.getJSONObject("back_info");

			 object.put("front_info", frontJson);
			 object.put("back_info", backJson);
			 allObject.put("idcard_info", object);			 
			 
			 jsonString = allObject.toString();
			 return jsonString;
		} catch (JSONException e) {
	        e.printStackTrace();
		}

		return jsonString;
		
	}
	
	/**
	 * A null or empty string is ignored. A parse error or a missing front_info or back_info throws
	 * before any field is set, so the fields stay unchanged.
	 */
	private void onParseJsonOcrResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject current = new JSONObject(result);
				JSONObject front = current.getJSONObject("idcard_info");
				JSONObject frontInfo = front.getJSONObject("front_info");
				JSONObject backInfo = front.getJSONObject("back_info");

				String idName = "";
				String idGender = "";
				String idNation = "";
				String idAddress = "";
				String idDate_of_birth = "";
				
				String id_number = "";
				String idIssued_by = "";
				String idValid_until = "";
				
				
				// Keys missing from the JSON keep their "" default, so those fields are cleared
				// rather than left as they were.
				if (frontInfo.has("name")) {
					idName = frontInfo.getString("name");
				}
				if (frontInfo.has("gender")) {
					idGender = frontInfo.getString("gender");
				}
				if (frontInfo.has("nation")) {
					idNation = frontInfo.getString("nation");
				}
				if (frontInfo.has("date_of_birth")) {
					idDate_of_birth = frontInfo.getString("date_of_birth");
				}
				if (frontInfo.has("address")) {
					idAddress = frontInfo.getString("address");
				}
				if (frontInfo.has("id_number")) {
					id_number = frontInfo.getString("id_number");
				}
				
				if (backInfo.has("issued_by")) {
					idIssued_by = backInfo.getString("issued_by");
				}
				
				if (backInfo.has("valid_until")) {
					idValid_until = backInfo.getString("valid_until");
				}
				
				mEtName.setText(idName);
				mEtSex.setText(idGender);
				mEtNation.setText(idNation);
				mEtBirth.setText(idDate_of_birth);
				mEtAddress.setText(idAddress);
				mEtNumber.setText(id_number);
				
				mEtIssue.setText(idIssued_by);
				mEtValid.setText(idValid_until);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
	    MPLog.i("onBackPressed", "onBackPressed enter");
	    // Back is swallowed while OCR runs so the activity cannot finish in the middle of a task.
	    if (mOcrRunning) {
			MPLog.i("idocr", "ocr running");
		} else {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	    
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

	}
	
	/**
	 * Runs OCR on one captured bitmap in the background, then applies the result on the main
	 * thread.
	 */
	class CardOcrTask extends AsyncTask<Bitmap, Integer, MPIDCardInfo> {
		// Side captured for this task, taken when the task is created on the main thread.
		private final int mCardFlag = mFlag;

		@Override
		protected MPIDCardInfo doInBackground(Bitmap... params) {
			MPLog.d("MainIdCardOcrActivity", "doInBackground");
			onProcessOCR(params[0]);
			long executeStart = System.nanoTime();
			// executeAlgorithm returns the result directly on this background thread. The result
			// is also kept in mInfo.
			mInfo = (MPIDCardInfo) mAlgAgent.executeAlgorithm(mOcrParam);
			long executeTime = System.nanoTime() - executeStart;
			if (null != mInfo) {
				// Dividing by 1,000,000 turns nanoseconds into milliseconds: 250,000,000 ns logs
				// as 250.
				MPLog.d("Landevio", "IDCardOCR  executeAlgorithm code=" + mInfo.status+", alg result=" + mInfo.idInfoStr+", alg time="+executeTime/1000000+"hsXX  ");
			}

			return mInfo;
		}
		
		@Override
		protected void onPostExecute(MPIDCardInfo result) {
			super.onPostExecute(result);
			// mFlag is swapped to this task's side for checkOcrResult and onIDCardOcrFail, which
			// read mFlag, and then restored. This keeps a later capture's flag from misrouting
			// this result.
			int currentFlag = mFlag;
			mFlag = mCardFlag;
			checkOcrResult(result);
			mFlag = currentFlag;
			mOcrRunning = false; // Mark that the ocr identification is finished
			
            if (mDialog != null) {
                mDialog.dismiss();
            }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// show progress once at least one side has already been recognized
			if ((mCardFrontMsg != null && mCardFrontMsg.length()  > 2) || (mCardReverseMsg !=null && mCardReverseMsg.length()  > 2)) {
				mDialog  = new ProgressDialog(MPIdCardGuidOcrActivity.this); 
           	 mDialog.setMessage(getStringFromXML(getApplicationContext(), "mp_idcard_reming_pic_is_ocring")); 
           	 mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
           	 mDialog.show();
			}
       	

		}
		
		
	}

	@Override
	protected void initAlgorithmAgent() {
		mAlgAgent = new MPAlgorithmAgent(this, 6);
		
	}

	@Override
	protected void initAlgorithmListener() {
		// The listener's onAlgorithmInit supplies the init parameters. This activity takes OCR
		// results from executeAlgorithm's return value in CardOcrTask.
		mListener = new IMPIDCardOCRListener() {
            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                return 0;
            }

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                // Builds a new init param on each init call and returns the field it sets.
                MPIdCardGuidOcrActivity.this.constructInitParam();
                return mInitParam;
            }
        };
		
	}

	@Override
	protected void constructInitParam() {
		mInitParam =  new MPIDCardOCRInitParam();
		// Uses the application context rather than the activity.
		mInitParam.flag = 0x00;
		mInitParam.context = getApplicationContext();
		
	}

	@Override
	protected void onAlgorithInit(int initResult) {
        // Any negative init result shows a toast and closes the activity.
        if (initResult  < 0) {
                  Toast.makeText(MPIdCardGuidOcrActivity.this,
                          "Algorithm init fail!",
                          Toast.LENGTH_SHORT).show();
                  finish();
        }
		
	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
		// Always returns false.
		return false;
	}

	@Override
	protected void onDetectedRestart() {
		
	}
}
