/*
 * Runs a chain of capture and verification screens, each started with startActivityForResult, and
 * gathers their outputs into one PersonVerifyResult. A subclass supplies the settings and the
 * listener. startPersonVerify builds a queue of activity classes and step labels, then
 * startNextActivity pops the head and launches it with extras chosen by its class.
 * onActivityResult routes each returned Intent by request code, writes paths and results into the
 * result, and then either launches the next queued screen or hands the result to the listener.
 * mInitParam and mPersonVerifyResult are static, so they outlive a recreated activity within the
 * same process.
 */
package com.landevio.sdk.ext.personverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.landevio.sdk.ext.MPBankCardDetectActivity;
import com.landevio.sdk.ext.MPBankCardVerifyAcitivity;
import com.landevio.sdk.ext.MPFaceIdCardVerifyActivity;
import com.landevio.sdk.ext.MPFaceQualityDetectActivity;
import com.landevio.sdk.ext.MPIDCardOCRActivity;
import com.landevio.sdk.ext.MPIdCardGuidOcrActivity;
import com.landevio.sdk.ext.MPLiveDetectActivity;
import com.landevio.sdk.ext.MPLiveDetectCircleActivity;
import com.landevio.sdk.ext.MPLiveSilentDetectActivity;
import com.landevio.sdk.ext.MPSignatureActivity;
import com.landevio.sdk.ext.MPVideoLibActivity;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MPAbsPersonVerifyActivity extends Activity {
	
	/**
	 * Set by startPersonVerify and read by nearly every method, so it must exist before any step
	 * runs. Its name and idCardNum are overwritten by the ID card OCR result and later sent to the
	 * bank card screen.
	 */
	private static PersonVerifyInitParam mInitParam;
	/**
	 * Collects every step's output. onCreate replaces it with a new object unless saved state is
	 * being restored while this static still holds the current run.
	 */
	private static PersonVerifyResult mPersonVerifyResult;
	
	private static final String TAG = MPAbsPersonVerifyActivity.class.getSimpleName();
	
	/** Under the app's private files directory. */
	public static final String PATH_DIR = "/Landevio/PersonVerify/";
	
	private IPersonVerifyListener mListener;
	
	/**
	 * Set when the guide screen returns OK, so the next stepNext launches the real step instead of
	 * the guide again. It is cleared once that step starts.
	 */
	private boolean mFlagGuideFinnished = false;
	/**
	 * Compared with specific classes in parseActivityResult to decide whether a returned step ends
	 * the run. It is only read in this class, so a subclass must assign it.
	 */
	protected Class<?> mLastActivity = null;
	
	/**
	 * Incremented on every startNextActivity call. In step mode both the guide launch and the real
	 * launch pass through that method, so it advances twice per step.
	 */
	private int mCurrentStep = 0;
	
	private String mPackageName ;
	
	/**
	 * Several classes share one code: the three live detect variants, the two ID card OCR screens
	 * and the two bank card screens. mLastActivity is what tells them apart when deciding whether
	 * the run ends.
	 */
	private static final int REQUESTCODE_FACEQUAL = 0x101;
	private static final int REQUESTCODE_LIVEDETECT = 0x102;
	private static final int REQUESTCODE_IDCARDOCR = 0x103;
	private static final int REQUESTCODE_PERSONIDCARD = 0x104;
	private static final int REQUESTCODE_VIDEORECORD = 0x105;
	private static final int REQUESTCODE_SIGNATURE = 0x106;
	private static final int REQUESTCODE_BANKCARD = 0x107;
	
	private static final int REQUESTCODE_GUIDE = 0x108;
	
	private String[] mStepDesp = null;
	
	private int[] mStepSeq = null;
	
	/**
	 * The per-run ID card folder is chosen when the OCR screen launches. It is kept here and in
	 * instance state because the result handler builds the front and back image paths from it.
	 */
	private String mIdSavePath = PATH_DIR;
	
	protected abstract PersonVerifyInitParam constructVerifyInitParam();
	
	protected abstract IPersonVerifyListener constructVerifyListener();
	
	/**
	 * Sets the default order: live detection, face quality capture, ID card OCR, bank card
	 * detection only when bankCardFlag is set, then the face-to-ID-card comparison. The comparison
	 * must come after face quality and OCR, because it reads the image paths those steps saved.
	 */
	protected LinkedBlockingQueue<Class<?>> initActivityQueue() {
		LinkedBlockingQueue<Class<?>> queue = new LinkedBlockingQueue<>();
		queue.offer(MPLiveDetectActivity.class);
		queue.offer(MPFaceQualityDetectActivity.class);
		queue.offer(MPIDCardOCRActivity.class);
		if(mInitParam.bankCardFlag){
			queue.offer(MPBankCardDetectActivity.class);
		}
		queue.offer(MPFaceIdCardVerifyActivity.class);
		return queue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageName = getApplicationContext().getPackageName();
		mListener = constructVerifyListener();
		if(mListener == null) {
			MPLog.e(TAG, "onCreate------>IPersonVerifyListener is null");
		}
		// Restores progress only when the static result survived. Otherwise a fresh empty result
		// is used and the saved arrays are ignored.
		if(savedInstanceState != null && mPersonVerifyResult != null) {
			mStepSeq = savedInstanceState.getIntArray("stepSeq");
			mStepDesp = savedInstanceState.getStringArray("stepDesp");
			mIdSavePath = savedInstanceState.getString("idSavePath", PATH_DIR);
			mCurrentStep = savedInstanceState.getInt("currentStep");
		}else {
			mPersonVerifyResult = new PersonVerifyResult();
		}
		
		MPLog.e(TAG, "onCreate------>mPersonVerifyResult:" + mPersonVerifyResult);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntArray("stepSeq", mStepSeq);
		outState.putStringArray("stepDesp", mStepDesp);
		outState.putString("idSavePath", mIdSavePath);
		outState.putInt("currentStep", mCurrentStep);
	}
	
	public void startPersonVerify(){

		mInitParam = constructVerifyInitParam();
		mInitParam.activityQueue = initActivityQueue();
		mStepDesp = getStepDesp(mInitParam.activityQueue);
		startNextActivity();
	}
	
	/**
	 * Builds the label shown for each queued step and fills mStepSeq, which has one fixed slot per
	 * screen class, with that class's 1-based position. With the default queue and no bank card,
	 * slots 0, 2, 3 and 6 get 1, 2, 3 and 4, and the other slots stay 0. A class with no slot gets
	 * no label and does not advance the position. An empty queue returns null.
	 */
	private String[] getStepDesp(
			LinkedBlockingQueue<Class<?>> activityQueue) {
		String[] desp = null;
		String[] sActDesp = {
				"活体检测",
				"银行卡识别",
				"人脸抓拍",
				"身份证识别",
				"视频录制",
				"手写签名",
				"人证合一",
				"身份证识别",
				"活体检测",
				"银行卡识别"
				
		};
		int len = activityQueue.size();
		if(len != 0) {
			desp = new String[len];
			mStepSeq = new int[sActDesp.length];
			int i = 0;
			// Iterating does not remove anything, so startAlgActivity can still poll every step.
			for(Class<?> currentActivity : mInitParam.activityQueue) {
				if(currentActivity == MPLiveDetectActivity.class) {
					desp[i] = sActDesp[0];
					mStepSeq[0] = ++i;
				}else if(currentActivity == MPBankCardDetectActivity.class){
					desp[i] = sActDesp[1];
					mStepSeq[1] = ++i;
				}else if(currentActivity == MPFaceQualityDetectActivity.class) {
					desp[i] = sActDesp[2];
					mStepSeq[2] = ++i;
				}else if(currentActivity == MPIDCardOCRActivity.class) {
					desp[i] = sActDesp[3];
					mStepSeq[3] = ++i;
				}else if(currentActivity == MPVideoLibActivity.class) {
					desp[i] = sActDesp[4];
					mStepSeq[4] = ++i;
				}else if(currentActivity == MPSignatureActivity.class) {
					desp[i] = sActDesp[5];
					mStepSeq[5] = ++i;
				}else if(currentActivity == MPFaceIdCardVerifyActivity.class) {
					desp[i] = sActDesp[6];
					mStepSeq[6] = ++i;
				}else if(currentActivity == MPIdCardGuidOcrActivity.class) {
					desp[i] = sActDesp[7];
					mStepSeq[7] = ++i;
				}else if(currentActivity == MPLiveDetectCircleActivity.class) {
					desp[i] = sActDesp[8];
					mStepSeq[8] = ++i;
				}else if(currentActivity == MPBankCardVerifyAcitivity.class){
					desp[i] = sActDesp[9];
					mStepSeq[9] = ++i;
				}
			}
		}
		return desp;
	}
	
	/**
	 * In auto mode the step launches at once; in step mode a guide screen runs first. Any other
	 * startFlag value launches nothing.
	 */
	private void startNextActivity(){
		mCurrentStep++;
		
		if(mInitParam.startFlag == PersonVerifyInitParam.STARTFLAG_AUTO) {
			startAuto();
		}else if(mInitParam.startFlag == PersonVerifyInitParam.STARTFLAG_STEP) {
			stepNext();
		}
		
	}
	
	private void startAuto() {
		startAlgActivity();
	}
	
	/**
	 * element() reads the head class without removing it, so the same class is polled after the
	 * guide returns. element() throws if the queue is empty.
	 */
	private void stepNext() {
		if(mFlagGuideFinnished){
			startAlgActivity();
			mFlagGuideFinnished = false;
		}else{
			Intent intent = new Intent(MPAbsPersonVerifyActivity.this, mInitParam.guideActivity);
			intent.putExtra("className", mInitParam.activityQueue.element().getSimpleName());
			startActivityForResult(intent, REQUESTCODE_GUIDE);
		}
		
	}
	
	
	/**
	 * Polls the next class and launches it with the extras that screen reads. A null or empty
	 * queue launches nothing. An unlisted class is still started, with request code 0, which no
	 * result branch handles.
	 */
	private void startAlgActivity() {
		int requestCode = 0;
		if(mInitParam.activityQueue != null) {
			Class<?> currentActivity = mInitParam.activityQueue.poll();
			if(currentActivity != null) {
				Intent intent = new Intent(MPAbsPersonVerifyActivity.this, currentActivity);
				if(currentActivity == MPLiveDetectActivity.class) {
					requestCode = REQUESTCODE_LIVEDETECT;
					intent.putExtra("actiontimeout", mInitParam.actionTimeout);
					intent.putExtra("actioncount", mInitParam.actionCount);
					intent.putExtra("saveflag", mInitParam.saveFlag);
					// The pattern yields twelve digits, two each for year, month, day, hour,
					// minute and second, so each run saves into its own folder. Two runs within
					// the same second share a folder.
					String tinestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
					intent.putExtra("savepath", mInitParam.savePath + File.separator + "livedetect" + tinestamp + File.separator);
					intent.putExtra("maxframes", mInitParam.maxFrames);
					intent.putExtra("actionsequeue", mInitParam.actionSequeue);
					intent.putExtra("currentstep", mStepSeq[0]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPBankCardDetectActivity.class){
					requestCode = REQUESTCODE_BANKCARD;
					intent.putExtra("savePath",getFilesDir() + PATH_DIR);
					intent.putExtra("name",mInitParam.name);
					intent.putExtra("idCardNum",mInitParam.idCardNum);
					intent.putExtra("phone",mInitParam.phone);	
					intent.putExtra("currentstep", mStepSeq[1]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPFaceQualityDetectActivity.class) {
					intent.putExtra("savePath", getFilesDir() + PATH_DIR + "FaceQual.jpg");
					requestCode = REQUESTCODE_FACEQUAL;
					intent.putExtra("currentstep", mStepSeq[2]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPIDCardOCRActivity.class) {
					requestCode = REQUESTCODE_IDCARDOCR;
					intent.putExtra("saveflag", 1);
					
					String tinestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
					mIdSavePath = getFilesDir() + PATH_DIR +  "idcard" + tinestamp + File.separator;
					intent.putExtra("savepath", mIdSavePath);
					intent.putExtra("currentstep", mStepSeq[3]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPVideoLibActivity.class) {
					requestCode = REQUESTCODE_VIDEORECORD;
					intent.putExtra("videopath",getFilesDir() + PATH_DIR);
					intent.putExtra("currentstep", mStepSeq[4]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPSignatureActivity.class) {
					requestCode = REQUESTCODE_SIGNATURE;
					intent.putExtra("savepath", getFilesDir() + PATH_DIR + "signature.jpg");
					intent.putExtra("currentstep", mStepSeq[5]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPFaceIdCardVerifyActivity.class) {
					requestCode = REQUESTCODE_PERSONIDCARD;
					Log.d(TAG, "==========1==========mPersonVerifyResult:" + mPersonVerifyResult);
					Log.d(TAG, "==========1==========pathFaceQual:" + mPersonVerifyResult.pathFaceQual);
					Log.d(TAG, "==========1==========pathIdCardFront:" + mPersonVerifyResult.pathIdCardFront);
					intent.putExtra("facePath", mPersonVerifyResult.pathFaceQual);
					intent.putExtra("IdcardPath", mPersonVerifyResult.pathIdCardFront);
					intent.putExtra("currentstep", mStepSeq[6]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPIdCardGuidOcrActivity.class) {
					requestCode = REQUESTCODE_IDCARDOCR;
					intent.putExtra("saveflag", 1);
					
					String tinestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
					mIdSavePath = getFilesDir() + PATH_DIR +  "idcard" + tinestamp + File.separator;
					intent.putExtra("savepath", mIdSavePath);
					intent.putExtra("currentstep", mStepSeq[7]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPLiveDetectCircleActivity.class) {
					requestCode = REQUESTCODE_LIVEDETECT;
					intent.putExtra("actiontimeout", mInitParam.actionTimeout);
					intent.putExtra("actioncount", mInitParam.actionCount);
					intent.putExtra("saveflag", mInitParam.saveFlag);
					String tinestamp = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
					intent.putExtra("savepath", mInitParam.savePath + File.separator + "livedetect" + tinestamp + File.separator);
					intent.putExtra("maxframes", mInitParam.maxFrames);
					intent.putExtra("actionsequeue", mInitParam.actionSequeue);
					intent.putExtra("currentstep", mStepSeq[8]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPBankCardVerifyAcitivity.class){
					requestCode = REQUESTCODE_BANKCARD;
					intent.putExtra("savePath",getFilesDir() + PATH_DIR);
					intent.putExtra("currentstep", mStepSeq[9]);
					intent.putExtra("stepsseq", mStepDesp);
				}else if(currentActivity == MPLiveSilentDetectActivity.class) {
					requestCode = REQUESTCODE_LIVEDETECT;
					intent.putExtra("saveflag", 1);
					intent.putExtra("remotesilent", false);
					String mSavePath = getFilesDir().getPath()
							+ "/Landevio/APP/" + "livefaceDetect/";
					intent.putExtra("savepath", mSavePath);
					intent.putExtra("voiceflag", false);
				}
				startActivityForResult(intent, requestCode);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. OK is parsed; cancel from any step or from the guide
		// finishes this host; any other code leaves the run idle.
		switch(resultCode) {
		case RESULT_OK:
			parseActivityResult(requestCode, data);
			break;
		case RESULT_CANCELED:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void parseActivityResult(int requestCode, Intent data) {
		if(requestCode == REQUESTCODE_GUIDE) {
			mFlagGuideFinnished = true;
			startNextActivity();
		}
		else if(requestCode == REQUESTCODE_LIVEDETECT) {
			
			try {
				String resLive = data.getStringExtra("result");
				Log.e(TAG, "---------------------------------resLive:" + resLive);
				// An empty live detect result neither advances nor ends the run. The keys result,
				// imagepath and imagelive01 to imagelive03 are required; a missing key lands in
				// the catch, which only shows a toast.
				if(!TextUtils.isEmpty(resLive)) {
					JSONObject object = new JSONObject(resLive);
					int result = object.getInt("result");
					String imagepath = object.getString("imagepath");
					// Each path is imagepath with the file name appended directly, with no
					// separator added.
					mPersonVerifyResult.pathLiveOne = imagepath + object.getString("imagelive01");
					mPersonVerifyResult.pathLiveTwo = imagepath + object.getString("imagelive02");
					mPersonVerifyResult.pathLiveThree = imagepath + object.getString("imagelive03");
					if(result == 0) {
						// A result of 0 continues to the next step unless the circle or silent
						// variant was marked as the last step. Any nonzero result ends the run at
						// once.
						if(mLastActivity != MPLiveDetectCircleActivity.class && mLastActivity != MPLiveSilentDetectActivity.class){
							startNextActivity();
						}else {
							mListener.onVerifyFinished(mPersonVerifyResult);
						}
					}else {
						mListener.onVerifyFinished(mPersonVerifyResult);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(MPUtils.getIdByName(mPackageName, "string", "mp_personverify_live_fail")), Toast.LENGTH_SHORT).show();
			}
			
		}
		else if(requestCode == REQUESTCODE_IDCARDOCR) {
			// Keeps the raw OCR JSON and copies its name and ID number into mInitParam for the
			// bank card step.
			mPersonVerifyResult.idCardResult = data.getStringExtra("cardmsg");
			parseIdCardOcrResult(mPersonVerifyResult.idCardResult);
			mPersonVerifyResult.pathIdCardFront = mIdSavePath + "id_card_front.jpg";
			mPersonVerifyResult.pathIdCardBack = mIdSavePath + "id_card_reverse.jpg";
			
			if(mLastActivity == MPIdCardGuidOcrActivity.class) {
				mListener.onVerifyFinished(mPersonVerifyResult);
			}else {
				startNextActivity();
			}
			
		}
		else if(requestCode == REQUESTCODE_BANKCARD) {
			// Uses the cropped card image when the screen supplied one. The result code is read
			// only for logging.
			mPersonVerifyResult.pathBankCard = data.hasExtra("pathBankCardCut") ? data.getStringExtra("pathBankCardCut") : data.getStringExtra("pathBankCard");
			mPersonVerifyResult.bankCardResult = data.getStringExtra("cardInfo");
			data.getStringExtra("resMsg");
			int result = data.getIntExtra("result", 0);
			Log.d(TAG, "MPAbsPersonVerifyActivity----------REQUESTCODE_BANKCARD------>result:" + result);
			if(mLastActivity == MPBankCardVerifyAcitivity.class){
				mListener.onVerifyFinished(mPersonVerifyResult);
			}else {
				startNextActivity();
			}
			
		}
		else if(requestCode == REQUESTCODE_PERSONIDCARD) {
			mPersonVerifyResult.faceMatchResult = data.getFloatExtra("similarity", 0.0F);
			
			// Ends the run when the circle variant was marked last or no steps remain.
			if(mLastActivity == MPLiveDetectCircleActivity.class){
				mListener.onVerifyFinished(mPersonVerifyResult);
			}else if(mInitParam.activityQueue.isEmpty()) {
				mListener.onVerifyFinished(mPersonVerifyResult);
			}else {
				startNextActivity();
			}
		}
		else if(requestCode == REQUESTCODE_FACEQUAL) {
			mPersonVerifyResult.pathFaceQual = data.getStringExtra("FaceQualDetectSavePath");
			Log.d(TAG, "==========2==========pathFaceQual:" + mPersonVerifyResult.pathFaceQual);
			startNextActivity();
		}
	}
	
	/**
	 * Expects idcard_info.front_info in the JSON. A missing name or id_number becomes an empty
	 * string. A missing outer object throws into the catch and leaves mInitParam unchanged.
	 */
	private void parseIdCardOcrResult(String jsonIdCardOCRResult) {
		if(!TextUtils.isEmpty(jsonIdCardOCRResult)) {
			try {
				JSONObject object = new JSONObject(jsonIdCardOCRResult);
				JSONObject idcard = object.getJSONObject("idcard_info");
				JSONObject info = idcard.getJSONObject("front_info");
				mInitParam.name = info.has("name") ? info.getString("name") : "";
				mInitParam.idCardNum = info.has("id_number") ? info.getString("id_number") : "";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
