/*
 * Runs the bank-card step of a multi-step identity check. It shows the progress image and step
 * labels passed in by the launching intent, opens the card detection screen for a result, and
 * fills in the bank name, card number and card image from the JSON that screen returns. The number
 * is split into editable groups, and edits are written back into the same JSONObject, so submit
 * returns the corrected data. Submitting needs a detected card, a non-empty phone number and a
 * ticked agreement box; it then stores the phone and returns the image path, JSON text and phone
 * to the caller.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.sdk.ext.personverify.MPPersonVerifyUtils;
import com.landevio.sdk.ext.personverify.ProtocolActivity;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡实名认证
 */

public class MPBankCardVerifyAcitivity extends Activity {

	private static final String TAG = MPBankCardVerifyAcitivity.class.getSimpleName();
	/**
	 * Appended to the app's private files directory and handed to the detection screen as
	 * "savePath"; the captured card image comes back under "pathBankCard".
	 */
	private static final String PATH_BANKCARD = "/Landevio/PersonVerify/BankCard/";
	
	/**
	 * Request code for the detection screen; onActivityResult acts only on a RESULT_OK reply that
	 * carries this code.
	 */
	private static final int REQUEST_BANKCARDDETECT = 0x000101;

	
	/**
	 * Read from the "currentstep" extra, 0 when absent; setCurrentStep uses it to pick the
	 * progress image.
	 */
	private int mCurrentStep;	//第几步
	/**
	 * Read from the "stepsseq" extra; only the first three entries are ever shown.
	 */
	private String[] mStepDesp;	//步骤描述
	private ImageView mImgBankCardBg;
	private LinearLayout mLlBankCardDetectResult;
	private Button mBtnBack;
	private TextView tvTitle;
	private ImageView mImgTakePic;
	private ImageView mImgSample;

	private TextView mTvBankName;
	private TextView mTvCardNum;
	private EditText mEtPhone;
	private TextView mTvProtocol;
	private CheckBox mCbProtocol;
	private Button mBtnSubmit;
	/**
	 * Mirrors the agreement checkbox and starts false, so submit does nothing until the box has
	 * been ticked.
	 */
	private boolean isAgree = false;
	
	private String mPackageName;

	/**
	 * JSON text from the detection result; on submit it is replaced by the serialized, possibly
	 * edited, JSONObject.
	 */
	private String mBankCardInfo;
	private String mBankCardPath;
	/**
	 * Parsed detection result shared with TextChanged, which overwrites its "cardnum" entry
	 * whenever a digit group is edited.
	 */
	private JSONObject mJSONObject;
	/**
	 * Number as detected, spaces included; the submit handler checks it to tell whether a card has
	 * been scanned yet.
	 */
	private String mBankCardNum;
	private String mBankCardName;
	
	/**
	 * One field per digit group, in card order, built by showBankCardNum; TextChanged joins them
	 * in this same order.
	 */
	private EditText[] mEditTexts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉状态栏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName = getApplicationContext().getPackageName();
		// The layout, like every view, drawable and id below, is looked up by name in the
		// application's package through MPUtils, so those names must exist there.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_bankcardpersonverify_activity"));
		
		/**获取当前进度及步骤描述**/
		mCurrentStep = getIntent().getIntExtra("currentstep", 0);
		mStepDesp = getIntent().getStringArrayExtra("stepsseq");
		initView();
	}
	
	private void initView(){
		/**显示当前步骤**/
		setCurrentStep(mCurrentStep, mStepDesp);
		
		mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btnBack"));
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tvTitle = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvTitle"));
		tvTitle.setText("银行卡识别");
		
		mImgTakePic = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgTakePic"));
		mImgTakePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MPBankCardVerifyAcitivity.this,
						MPBankCardDetectActivity.class);
				intent.putExtra("savePath", getFilesDir().getAbsolutePath() + PATH_BANKCARD);
				// The reply is handled in onActivityResult, which parses the card data and builds
				// the digit groups.
				startActivityForResult(intent, REQUEST_BANKCARDDETECT);
			}
		});
		mImgSample = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgSample"));
		mImgBankCardBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_bankcard_bg"));
		mLlBankCardDetectResult = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "ll_bankcarddetect_result"));
		
		mTvBankName = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvBankName"));
		mTvCardNum = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvCardNum"));
		mEtPhone = (EditText) findViewById(MPUtils.getIdByName(mPackageName, "id", "etPhone"));
		
		mTvProtocol = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tvProtocol"));
		mTvProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MPBankCardVerifyAcitivity.this, ProtocolActivity.class);
				// The protocol screen gets "bank" under "flag" and is started without asking for a
				// result.
				intent.putExtra("flag", "bank");
				startActivity(intent);
			}
		});
		
		mCbProtocol = (CheckBox) findViewById(MPUtils.getIdByName(mPackageName, "id", "cbProtocol"));
		mBtnSubmit = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "btnSubmit"));
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = mEtPhone.getText().toString().trim();
				// Checks run in order: card, phone, agreement. The first two show a toast and
				// stop; a missing agreement stops with no message.
				if(TextUtils.isEmpty(mBankCardNum)){
					Toast.makeText(MPBankCardVerifyAcitivity.this, "请上传银行卡", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(phone)){
					Toast.makeText(MPBankCardVerifyAcitivity.this, "手机号码为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isAgree){
					// Reusing the launching intent means the reply also carries its original
					// extras, such as currentstep and stepsseq, next to the new ones.
					Intent intent = getIntent();
					// Serializing here, rather than reusing the text from the detection screen,
					// makes sure edits made in the digit fields are included.
					mBankCardInfo = mJSONObject.toString();
					intent.putExtra("pathBankCardCut",mBankCardPath);
					intent.putExtra("cardInfo", mBankCardInfo);
					intent.putExtra("phone", phone);
					// The phone is also kept under "BankCardVerify_Phone" through
					// MPPersonVerifyUtils before the result is set.
					MPPersonVerifyUtils.saveSPBState(MPBankCardVerifyAcitivity.this, "BankCardVerify_Phone", phone);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		mCbProtocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking sets the active background and makes the button clickable; unticking
				// sets the inactive one and disables clicks, so isAgree and the button move
				// together.
				if(isChecked) {
					mBtnSubmit.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "bg_btn"));
					mBtnSubmit.setClickable(true);
					isAgree = true;
				} else {
					mBtnSubmit.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "bg_btn_nopress"));
					mBtnSubmit.setClickable(false);
					isAgree = false;
				}
				
			}
		});
	}
	
	/**
	 * 更新进度标记
	 * @param seq
	 * @param steps
	 */
	private void setCurrentStep(int seq, String[] steps) {
		ImageView imgStepBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgStepBg"));

		// The drawable is chosen by name from the step index; for example, step 2 loads
		// "mp_load_step2".
		imgStepBg.setImageResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_load_step"+seq));
		
		// With fewer than three labels, the layout keeps its default texts.
		if (steps.length >= 3) {
			TextView textStep1 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep1"));
			textStep1.setText(steps[0]);
			TextView textStep2 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep2"));
			textStep2.setText(steps[1]);
			TextView textStep3 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep3"));
			textStep3.setText(steps[2]);
		}
	}
	
	@SuppressLint("NewApi")
	private void showBankCardNum(String cardmsg){
		// Clears the groups from any earlier scan, so a second detection rebuilds the fields
		// instead of appending to them.
		mLlBankCardDetectResult.removeAllViews();
		int length = cardmsg.length();
		
		String[] nums = null;
		// Groups by digit count. Up to 12 digits stay in one field. 13 to 16 digits give four
		// fields, so 6222020200112233 becomes 6222, 0202, 0011, 2233. 17 to 20 digits give five
		// fields, so a 19-digit number ends with a 3-digit group. Each band also picks its own
		// card background.
		if (length <= 12) {
			mImgBankCardBg.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_bankcarddetect_num_one"));
			nums = new String[] { cardmsg };
		} else if (length > 12 && length <= 16) {
			mImgBankCardBg.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_bankcarddetect_num_four"));
			nums = new String[] { cardmsg.substring(0, 4), cardmsg.substring(4, 8), cardmsg.substring(8, 12), cardmsg.substring(12, length) };
		} else if (length > 16 && length <= 20) {
			mImgBankCardBg.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_bankcarddetect_num_five"));
			nums = new String[] { cardmsg.substring(0, 4), cardmsg.substring(4, 8), cardmsg.substring(8, 12), cardmsg.substring(12, 16), cardmsg.substring(16, length) };
		}
		
		mEditTexts = new EditText[nums.length];
		TextChanged textChanged = new TextChanged();
		// One weighted params object is shared, so the fields split the row width equally.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		for(int i = 0; i < nums.length; i++) {
			mEditTexts[i] = new EditText(this);
			mEditTexts[i].setLayoutParams(layoutParams);
			mEditTexts[i].setGravity(Gravity.CENTER);
			mEditTexts[i].setTextSize(16f);
			mEditTexts[i].setText(nums[i]);
			// The filter and key listener limit later typing to digits and four characters per
			// field; they are installed after setText.
			mEditTexts[i].setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
			mEditTexts[i].setKeyListener(DigitsKeyListener.getInstance("0123456789"));
			mEditTexts[i].setFocusable(false);
			// setFocusableInTouchMode(true) makes the field focusable again, so fields take focus
			// on touch, with the cursor hidden until ClickListener shows it.
			mEditTexts[i].setFocusableInTouchMode(true);
			mEditTexts[i].setCursorVisible(false);
			mEditTexts[i].setOnClickListener(new ClickListener());
			mEditTexts[i].setBackground(null);
			// The watcher is attached after setText, so filling the groups does not fire it while
			// later array slots are still empty.
			mEditTexts[i].addTextChangedListener(textChanged);
			mLlBankCardDetectResult.addView(mEditTexts[i]);
		}
		mLlBankCardDetectResult.invalidate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_BANKCARDDETECT) {
				//银行卡检测结果
				mBankCardInfo = data.getStringExtra("cardInfo");
				mBankCardPath = data.getStringExtra("pathBankCard");
				// Glide loads the returned image file into the sample view.
				Glide.with(this).load(mBankCardPath).into(mImgSample);
				try {
					mJSONObject = new JSONObject(mBankCardInfo);
					mBankCardNum = (String) mJSONObject.get("cardnum");
					// The casts require "cardnum" and "bankname" to hold strings in the returned
					// JSON.
					mBankCardName = (String) mJSONObject.get("bankname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Spaces are removed only for grouping; the label below shows the number exactly
				// as returned.
				showBankCardNum(mBankCardNum.replace(" ", "").trim());
				mTvBankName.setText(mBankCardName);
				mTvCardNum.setText(mBankCardNum);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tapping any group shows the cursor in every group, and nothing hides it again.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for(int i = 0; i < mEditTexts.length; i++) {
				mEditTexts[i].setCursorVisible(true);
			}
		}
		
	}
	
	/**
	 * One instance watches all groups. After any edit it joins the groups in order, so 6222, 0202,
	 * 0011, 2233 give 6222020200112233, then writes that to the JSON's "cardnum" entry and to the
	 * number label.
	 */
	class TextChanged implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This local hides the field of the same name, so mBankCardNum keeps the detected
			// value.
			String mBankCardNum = "";
			for(int i = 0; i < mEditTexts.length; i++) {
				mBankCardNum += mEditTexts[i].getText().toString();
			}
			try {
				mJSONObject.put("cardnum",mBankCardNum);
				mTvCardNum.setText(mBankCardNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
