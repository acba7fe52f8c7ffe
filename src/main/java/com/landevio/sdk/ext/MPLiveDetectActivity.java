/*
 * Runs a face liveness check. It reads limits and options from the launching Intent, then sends
 * each camera preview frame, with a face-region hint, to the algorithm agent. It reacts to the
 * agent's onLiveDetected callbacks by advancing a step indicator, prompting the next action by
 * text and sound, and restarting a per-action countdown. Shared fields such as mCurrentTimer,
 * mLastAction, mNeedWaiting and mSensorSpeedUp connect the main-thread Handler, the countdown
 * Runnable, the accelerometer listener and the frame path; a strong shake or tilt pauses frame
 * processing for 1200 ms. The success, failure, timeout and face-lost endings put a JSON "result"
 * string into the returned Intent, release the camera and finish, and success can first send the
 * three saved images to a server or to a second agent.
 */
package com.landevio.sdk.ext;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.net.IMPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPFile;
import com.landevio.sdk.mpbasecore.net.MPHttpClient;
import com.landevio.sdk.mpbasecore.net.MPHttpConfig;
import com.landevio.sdk.mpbasecore.net.MPNetParseResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPLiveSoundPlayer;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mplivedetect.IMPLiveDetectListener;
import com.landevio.sdk.mplivedetect.MPLiveAction;
import com.landevio.sdk.mplivedetect.MPLiveDetectInitParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * MPLiveDetectActivity.java
 * Description:人脸采集Activity，功能包括：
 * 1. 从相机获取图像
 * 2. 活体检测算法调用，采集活体照片
 *
 */
public class MPLiveDetectActivity extends MPAbsAlgorithmActivity implements
		SensorEventListener {
	/**
	 * Values of the "securitylevel" extra. COMMON and HIGH are also used as indexes into
	 * DEFAUT_ACTION_TIME and DEFAUT_FACE_OUT_FRAMES, while CUSTOM reads both limits from extras
	 * instead; any other value is reset to COMMON.
	 */
	public static final int LIVE_LEVEL_COMMON = 0;
	public static final int LIVE_LEVEL_HIGH = 1;
	public static final int LIVE_LEVEL_CUSTOM = 2;
	
	private static final String TAG = "MPLiveDetectActivity";
	
	/**
	 * Set back to null after every releaseCamera call, so onResume knows to build a new camera and
	 * later release paths skip it.
	 */
	private MPCamera mCamera = null;
	private MPPreviewWidget mLiveSurfaceView=null;
	private IMPHttpClient mHttpClient=null;
	protected MPHttpConfig mHttpConfig=null;	
	
	private ImageButton mBtnBack = null;//返回Button
	private ImageButton mBtnMute = null;//声音切换Button
	private Button mBtnTipUser = null;//用户提示Button，提示可采集或不可采集
	private TextView mTvTipAction = null;//动作提示TextView
	private TextView mTvDigit = null;//数字倒计时提示
	private ImageButton mImgBtnStep1 = null;//步骤动作提示
	private ImageButton mImgBtnArrowStep1 = null;//步骤动作提示箭头
	private ImageButton mImgBtnStep2 = null;//步骤动作提示
	private ImageButton mImgBtnArrowStep2 = null;//步骤动作提示箭头
	private ImageButton mImgBtnStep3 = null;//步骤动作提示
	private ImageButton mImgBtnArrowStep3 = null;//步骤动作提示箭头
	private ImageButton mImgBtnStep4 = null;//步骤动作提示
	private TextView mTitle = null;//标题
	private ImageView mIvBackgroud = null;//背景ImageView

	private int mCurrentStep = 0;//当前算法处于第几步
	private int mLastAction = 0; //上一个活体动作类型
	private boolean mVoiceEnableState = true; //提示语音开启状态
	private boolean mFinish = false;//是否结束活检检测（避免多次结束）
	/**
	 * Endpoint used only by uploadLiveImages for the multipart upload of the three saved images.
	 */
	private static final String sLiveDetectServer="http://10.2.33.48:6600/LivenessDetection/LivenessDetectByImages.do";
	private MPLiveSoundPlayer mSoundPlayer=null;//语音播放工具

	private MPLiveDetectInitParam mMPLiveDetectInitParam=null;//算法初始化参数

	/**
	 * Index 0 (COMMON) gives a 15 s action limit and 10 consecutive no-face results; index 1
	 * (HIGH) gives 10 s and 2. DEFAUT_MAX_TIME caps every timeout, custom ones included.
	 */
	private final int DEFAUT_ACTION_NUM = 2;//默认算法动作数量
	private final int[] DEFAUT_ACTION_TIME = new int[]{15,10};//默认算法单个动作允许时限
	private final int DEFAUT_MAX_TIME = 20;//算法动作允许最大时限
	private final int[] DEFAUT_FACE_OUT_FRAMES = new int[]{10,2};//默认算法连续无人脸帧数
	
	private int mTimeoutTimer = DEFAUT_ACTION_TIME[0];//外部设置的算法单个动作超时时间，默认15S
	private int mActionNum = DEFAUT_ACTION_NUM;//外部设置的随机动作数量，默认为2
	/**
	 * Only the value 1 turns on image saving (flag bit 0x10 in the init param) and puts image
	 * names into the result JSON; any other value resets the init flag to 0.
	 */
	private int mSaveFlag = 1;//外部设置的照片是否保存的标志，默认保存
	private String mSavePath;//外部设置的照片保存路径，默认/sdcard/Landevio/APP/livedetect/
	/**
	 * Seconds left for the current action. The countdown Runnable lowers it once a second, and
	 * onLiveDetected resets it to mTimeoutTimer whenever the reported action changes.
	 */
	private int mCurrentTimer = DEFAUT_ACTION_TIME[0];//每个算法的动作超时即时计时器
	/**
	 * Created lazily by the countdown Runnable on its first tick, so it is null before that and
	 * every cancel call checks for null.
	 */
	private Handler mTimerUpdateHandler;
	private Runnable mTimerUpdateTask;				
	/**
	 * Gates both the shake detector and the face-lost exit, so neither takes effect before the
	 * first result that contains a face.
	 */
	private boolean mHasFace = false;		//是否有脸，如果有脸才能晃动手机生效
	private int mNoFaceTimer = 0;			//算法无人脸的连续次数
	private int mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[0];			//算法无人脸的最大连续次数
		
	/**
	 * Set by onAlgorithInit; a camera is only created while this is true.
	 */
	private boolean mAuthority = false;//算法是否初始化成功

	private static final int MSG_FACE_QUAL_DETECT_SUCESS=1;//人脸质量检测成功
	private static final int MSG_LIVEDETCT_FINISH=0;//活体检测成功

	private boolean mModeSilent=false;
	private boolean mRemoteSilent=false;
	private boolean mRemoteRVSPSilent=false;
	private String mPackageName;
	/**
	 * Read only by constructDetectParamSilent, where true ORs bit 1 into param.flag.
	 */
	private boolean mSilentDualFrame = true;
	private boolean mSilentInAction = false;
	/**
	 * Kept only if it holds exactly mActionNum*2 entries; constructInitParam reads only the even
	 * indexes as action codes.
	 */
	private int[] mActionSequeue;//活体动作序列
	private int mScreenWidth;
	private int mScreenHeight;
	
	private final static int SENSOR_UPTATE_INTERVAL_TIME = 100;//传感器刷新时间间隔，单位ms
	private final static int SENSOR_ANGLE_THRESHOLD = 10;//传感器倾斜角度阈值
	private final static float SENSOR_SPEED_THRESHOLD = 2.5f;//传感器移动速度阈值
	private SensorManager mSensorManager = null;
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	private boolean mSensorSpeedUp = false;
	
	/**
	 * Compared as mLimitshake*100 against the speed computed in onSensorChanged, so the default
	 * 2.5 gives a threshold of 250.
	 */
	private float mLimitshake = SENSOR_SPEED_THRESHOLD;//传感器移动速度阈值
	private int mLimitangle = SENSOR_ANGLE_THRESHOLD;//传感器倾斜角度阈值
	
	private boolean mCustomHaixia = false;
	private int mHighSecurity = LIVE_LEVEL_COMMON;
	private boolean isLand = false;
	private boolean mOriHasCustom = false;
	private boolean mDebugFlag = false;
	
	private String mSignText;
	private final static int MSG_LIVEDETCT_CHANGSTATE_OUT=2;
	private final static int MSG_LIVEDETCT_CHANGSTATE_IN=3;
	private final static int MSG_TIMEOUT_UPDATE=4;
	private final static int MSG_SENSOR_SPEED=5;
	private final static int MSG_SENSOR_CANCEL=6;
	
	private final static int MSG_LIVEDETCT_CANCEL_WAIT=7;
	/**
	 * True for 1000 ms after each action change. onPreviewFrame skips frames while it is set, and
	 * MSG_LIVEDETCT_CANCEL_WAIT clears it.
	 */
	private boolean mNeedWaiting = false;
	private final static int MSG_LIVEDETECT_FAIL_FINISH=9;
	private int mDebugCount = 0;
	/**
	 * Taken once when the activity is constructed, so all debug frames of one session land in the
	 * same folder under the save path's test directory.
	 */
	private String mDebugDir = this.getNowTimeyyMMddHHmmss();


	/**
	 * Built with no Looper argument while the activity is constructed on the main thread, so view
	 * updates triggered by sensor and timer events all run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by the countdown Runnable when a tick finds mCurrentTimer at 1 or below. It
			// reports -1 just like the other failure paths.
			case MSG_LIVEDETECT_FAIL_FINISH:
			{
				MPLog.d(TAG, "FAIL FINISH");
				Intent i = new Intent();
				String liveResult = onLiveDetectFinish(-1,mSavePath);
				i.putExtra("result", liveResult);
				setResult(RESULT_OK, i);
				
				// 释放相机
				if (mCamera != null) {
					mCamera.releaseCamera();
					mCamera = null;
				}
				finish();
			}
				break;
			// Switches the background to the face-present image, then shows and voices the prompt
			// for mLastAction.
			case MSG_FACE_QUAL_DETECT_SUCESS:
			{
				if(isLand){
					mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_land_background2"));
				}else{
					mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background2"));
				}
				String actionStr = getActionDesp(mLastAction);
				mTvTipAction.setText(actionStr);
				
				playActionSound(mLastAction);
			}
				break;
			case MSG_LIVEDETCT_FINISH:
			{
				MPLog.d(TAG, "RECEIVE FINISH");
			}
				break;
			// Slides the prompt off to the left by the full screen width over 500 ms.
			// MSG_LIVEDETCT_CHANGSTATE_IN is sent 500 ms later, so the new text enters as the old
			// one leaves.
			case MSG_LIVEDETCT_CHANGSTATE_OUT:
			{
				mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				TranslateAnimation animator = new TranslateAnimation(0.0f,-mScreenWidth,0.0f,0.0f);
				animator.setDuration(500);
				mTvTipAction.startAnimation(animator);
			}
				break;
			case MSG_LIVEDETCT_CHANGSTATE_IN:
			{
				String actionDesp = getActionDesp(mLastAction);
				mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				TranslateAnimation animatorIn = new TranslateAnimation(mScreenWidth,0.0f,0.0f,0.0f);
				animatorIn.setDuration(500);
				mTvTipAction.startAnimation(animatorIn);
				// There is no break here, so execution falls into MSG_TIMEOUT_UPDATE and shows the
				// freshly reset countdown at once.
				mTvTipAction.setText(actionDesp);
			}
				// 继续刷新倒计时显示
			case MSG_TIMEOUT_UPDATE:
			{
				if(mTvDigit!=null){
					mTvDigit.setText(""+mCurrentTimer);
				}
			}
				break;

			// Only the first message of a burst acts. mSensorSpeedUp blocks repeats and stops
			// frame processing until MSG_SENSOR_CANCEL, queued 1200 ms later, clears it and
			// restores the normal tip text and colour.
			case MSG_SENSOR_SPEED:
			{
				if(!mSensorSpeedUp){
					mSensorSpeedUp = true;
					mHandler.sendEmptyMessageDelayed(MSG_SENSOR_CANCEL,1200);
					mBtnTipUser.setText(getResources().getString(MPUtils.getIdByName(mPackageName, "string", "mp_live_text_tips_shake")));
					mBtnTipUser.setTextColor(Color.RED);
				}
			}
				break;
			case MSG_SENSOR_CANCEL:
			{
				mSensorSpeedUp = false;
				mBtnTipUser.setText(getResources().getString(MPUtils.getIdByName(mPackageName, "string", "mp_live_text_tips_lightok")));
				mBtnTipUser.setTextColor(Color.argb(255, 33, 172, 197));
			}
				break;
				
			// Ends the one-second pause that follows an action change, so onPreviewFrame resumes
			// sending frames to the algorithm.
			case MSG_LIVEDETCT_CANCEL_WAIT:
			{
				mNeedWaiting = false;
			}
				break;
			default:
				break;
			}
		}
	};

	private String DebugSaveFile = "result_live.txt";
	
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so every value taken from the Intent is already set when the
		// base class's onCreate work begins.
		initParams();
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 消除Title栏
		// Forces the orientation only when the caller passed an "orientation" extra; otherwise
		// isLand is derived below from the current configuration.
		if (mOriHasCustom) {
			if (isLand) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置成全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置不休眠
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mPackageName = getApplicationContext().getPackageName();
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_live_activity_live_detect"));
		mSoundPlayer = new MPLiveSoundPlayer(this, null);
		//获取横竖屏信息
		int orientation = getResources().getConfiguration().orientation;
		if (!mOriHasCustom) {
			// 2 is Configuration.ORIENTATION_LANDSCAPE.
			if (orientation == 2) {
				isLand = true;
			}
		}
		// Called after mPackageName and isLand are known, because every view lookup uses the
		// package name and the camera setup depends on isLand.
		initView();
		mFinish = false;
	}

	private void initParams() {
		// Without an Intent, every field keeps its declared default and mSavePath stays null.
		Intent it = this.getIntent();
		if(it != null){
			mHighSecurity = it.getIntExtra("securitylevel", 0);
			// Clamps the level to 0..2. For example, 5 becomes COMMON, giving a 15 s limit and 10
			// no-face results.
			if(mHighSecurity<LIVE_LEVEL_COMMON || mHighSecurity>LIVE_LEVEL_CUSTOM){
				mHighSecurity = 0;
			}
			
			// At the CUSTOM level a negative extra falls back to the COMMON default, but 0 is
			// kept. A timeout of 0 hides the countdown, and maxframes 0 disables the face-lost
			// exit.
			if(LIVE_LEVEL_CUSTOM==mHighSecurity){
				//设置动作超时时间
				mTimeoutTimer = it.getIntExtra("actiontimeout", DEFAUT_ACTION_TIME[LIVE_LEVEL_COMMON]);
				if(mTimeoutTimer<0)
					mTimeoutTimer = DEFAUT_ACTION_TIME[LIVE_LEVEL_COMMON];
				
				mMaxNoFaceTimer = it.getIntExtra("maxframes", DEFAUT_FACE_OUT_FRAMES[LIVE_LEVEL_COMMON]);
				if(mMaxNoFaceTimer<0)
					mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[LIVE_LEVEL_COMMON];
			}else{
				mTimeoutTimer = DEFAUT_ACTION_TIME[mHighSecurity];
				mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[mHighSecurity];
			}
			
			// Applies to all levels; for example, an actiontimeout of 30 becomes 20.
			if(mTimeoutTimer > DEFAUT_MAX_TIME)
				mTimeoutTimer = DEFAUT_MAX_TIME;
			
			//设置动作数量
			mActionNum = it.getIntExtra("actioncount", DEFAUT_ACTION_NUM);
			// Only 2 to 4 actions are accepted; for example, 1 or 5 becomes 2.
			if(mActionNum<2 || mActionNum>4)
				mActionNum = DEFAUT_ACTION_NUM;
			
			//设置照片保存标志
			mSaveFlag = it.getIntExtra("saveflag",1);	

			mSavePath = it.getStringExtra("savepath");
			mModeSilent = it.getBooleanExtra("silentflag", false);
			mRemoteSilent = it.getBooleanExtra("remoteflag", false);
			mRemoteRVSPSilent = it.getBooleanExtra("remotesilent", false);
			mSilentInAction = it.getBooleanExtra("silentaction", false);
			mDebugFlag = getIntent().getBooleanExtra("debugflag", false);


			
			// An empty or missing "savepath" falls back to a fixed folder on external storage.
			if(TextUtils.isEmpty(mSavePath)){
				mSavePath = "/sdcard/Landevio/APP/livedetect/";
			}
			mActionSequeue = it.getIntArrayExtra("actionsequeue");
			if (mActionSequeue != null) {
				// With 3 actions, the caller must pass 6 entries; for {1,x,3,y,0,z}, the actions
				// become 1, 3, 0. Any other length drops back to a random sequence.
				if (mActionSequeue.length != mActionNum * 2) {
					mActionSequeue = null;
				}
			}
			mLimitshake = it.getFloatExtra("limitshake", SENSOR_SPEED_THRESHOLD);
			mLimitangle = it.getIntExtra("limitangle", SENSOR_ANGLE_THRESHOLD);
			mSignText = it.getStringExtra("signtext");
			// Creates the save folder up front, so the algorithm's image output and the debug log
			// have somewhere to write.
			File file = new File(mSavePath);
			if(!file.exists())
				file.mkdirs();
			
			mOriHasCustom = it.hasExtra("orientation");
			if (mOriHasCustom) {
				isLand = it.getBooleanExtra("orientation", false);
			}
		}
		// Appends the resolved settings to the debug log file in the save folder, so later timing
		// and result lines can be read against them.
		if(mDebugFlag){
			StringBuffer sb = new StringBuffer();
			sb.append("start live detect").append("\n");
			sb.append("init configs").append("\n");
			
			sb.append("securitylevel:"+mHighSecurity).append("\n");
			sb.append("actiontimeout:"+mTimeoutTimer).append("\n");
			sb.append("maxframes:"+mMaxNoFaceTimer).append("\n");
			sb.append("actioncount:"+mActionNum).append("\n");
			sb.append("limitshake:"+mLimitshake).append("\n");
			sb.append("limitangle:"+mLimitangle).append("\n");
			sb.append("silentaction:"+mSilentInAction).append("\n");
			sb.append("orientation:" + (isLand?"landscape":"portrait")).append("\n");
			writeFile(mSavePath+File.separator+DebugSaveFile, sb.toString(), true);
		}
	}
	
	/**
	 * Called on every resume. It registers the accelerometer again and rebuilds the camera that
	 * onPause released, but only after the algorithm has initialised successfully. Silent mode
	 * uses the three-argument MPCamera constructor.
	 */
	protected void onResume() {
		super.onResume();
		registerSensor();
		if(mCamera==null && mAuthority){
			if (mModeSilent) {
				mCamera = new MPCamera(this,this,1);
			} else if (isLand) {
				mCamera = new MPCamera(this, this, 1, 0, 1280, 720);
			} else {
				mCamera = new MPCamera(this, this, 1, 90, 1280, 720);
			}
			mLiveSurfaceView.init(mCamera);
		}
	}

	/**
	 * initialize widgets
	 */
	private void initView() {
		// All views are resolved by name through MPUtils.getIdByName with the app's package name,
		// so the layout IDs must exist under these names.
		mLiveSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_live"));
		mIvBackgroud = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_person"));
		
		// 初始化组件
		// back button
		mBtnBack = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));
		// Releases the camera and finishes without calling setResult, so the caller receives
		// RESULT_CANCELED and no JSON.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(null!=mCamera){
					mCamera.releaseCamera();
					mCamera=null;
				}
				MPLiveDetectActivity.this.finish();
			}
		});
		// mute button
		mBtnMute = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_mute"));
		mBtnMute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeVoiceState();
			}
		});
		
		mTvTipAction = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tip_action"));
		mBtnTipUser = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "tip_user"));
		
		mImgBtnStep1 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step1"));
		mImgBtnArrowStep1 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow1"));
		mImgBtnStep2 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step2"));
		mImgBtnArrowStep2 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow2"));
		mImgBtnStep3 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step3"));
		mImgBtnArrowStep3 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow3"));
		mImgBtnStep4 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step4"));
		mTvDigit = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_digit"));
		mTitle = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "title"));
		if (!TextUtils.isEmpty(mSignText)) {
			mTitle.setText(mSignText);
		}
		
		// Silent mode hides the countdown, the prompt and every step indicator, and it never posts
		// the countdown Runnable, so no timeout ending can happen here.
		if (mModeSilent) {
			mTvDigit.setVisibility(View.INVISIBLE);
			mTvTipAction.setVisibility(View.INVISIBLE);
			mImgBtnStep1.setVisibility(View.INVISIBLE);
			mImgBtnArrowStep1.setVisibility(View.INVISIBLE);
			mImgBtnStep2.setVisibility(View.INVISIBLE);
			mImgBtnArrowStep2.setVisibility(View.INVISIBLE);
			mImgBtnStep3.setVisibility(View.INVISIBLE);
			mImgBtnArrowStep3.setVisibility(View.INVISIBLE);
			mImgBtnStep4.setVisibility(View.INVISIBLE);
			
			// 初始化相机
			if(mAuthority){
				mCamera = new MPCamera(this,this,1);
				mLiveSurfaceView.init(mCamera);
			}
		} else {
			// initStepState first hides the indicators beyond mActionNum, then changStepState(0)
			// greys out the ones that remain.
			initStepState(mActionNum);
				
			changStepState(0);//从第几步开始
			
			//开始倒计时
			mCurrentTimer = mTimeoutTimer;
			mTvDigit.setText(""+mCurrentTimer);
			// The Runnable is posted with no delay, so its first tick runs at once. With 15 s, the
			// display reads 14 immediately, reaches 1 at about 13 s, and the failure message is
			// sent at about 14 s unless an action change resets the count.
			if(mCurrentTimer<=0){
				mTvDigit.setVisibility(View.INVISIBLE);
			}else{
				mHandler.post(mTimerUpdateTask);
				mTvDigit.setVisibility(View.VISIBLE);
			}
			
			// 初始化相机
			if(mAuthority){
				if (isLand) {
					mCamera = new MPCamera(this, this, 1, 0, 1280, 720);
				} else {
					mCamera = new MPCamera(this, this, 1, 90, 1280, 720);
				}
				mLiveSurfaceView.init(mCamera);
				
				// mLastAction was set by constructInitParam to the first action of the sequence,
				// so the opening prompt matches the first action the algorithm expects.
				String actionStr = getActionDesp(mLastAction);
				mTvTipAction.setText(actionStr);
				if(mVoiceEnableState){
					playActionSound(mLastAction);
					mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_voice"));
				}else{					
					mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_mute"));
				}
			}
		}
	}

	/**
	 * With 4 actions nothing is hidden; with 3, the last arrow and step 4 are hidden; with 2,
	 * everything after step 2 is hidden. Invalid counts are treated as 2.
	 */
	private void initStepState(int actionNum) {
		if(actionNum<2 || actionNum>4)
			actionNum = DEFAUT_ACTION_NUM;
		
		if(actionNum == DEFAUT_ACTION_NUM){
			mImgBtnArrowStep2.setVisibility(View.GONE);
			mImgBtnStep3.setVisibility(View.GONE);
			mImgBtnArrowStep3.setVisibility(View.GONE);
			mImgBtnStep4.setVisibility(View.GONE);
		}else if(actionNum == 3){
			mImgBtnArrowStep3.setVisibility(View.GONE);
			mImgBtnStep4.setVisibility(View.GONE);
		}
	}

	/**
	 * Changes only the flag and the button image. Later calls to playActionSound check
	 * mVoiceEnableState, but a sound that is already playing is not stopped here.
	 */
	protected void changeVoiceState() {
		if(mVoiceEnableState){
			mVoiceEnableState = false;
			mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_mute"));
		}else{
			mVoiceEnableState = true;
			mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_voice"));
		}
	}

	/**
	 * Step n enables the first n step icons and their arrows, and anything above 3 enables all of
	 * them. For example, step 2 enables steps 1 and 2 plus arrows 1 and 2.
	 */
	private void changStepState(int step){
		if (step == 0) {
			mImgBtnStep1.setEnabled(false);
			mImgBtnArrowStep1.setEnabled(false);
			mImgBtnStep2.setEnabled(false);
			mImgBtnArrowStep2.setEnabled(false);
			mImgBtnStep3.setEnabled(false);
			mImgBtnArrowStep3.setEnabled(false);
			mImgBtnStep4.setEnabled(false);
		} else if (step == 1) {
			mImgBtnStep1.setEnabled(true);
			mImgBtnArrowStep1.setEnabled(true);
			mImgBtnStep2.setEnabled(false);
			mImgBtnArrowStep2.setEnabled(false);
			mImgBtnStep3.setEnabled(false);
			mImgBtnArrowStep3.setEnabled(false);
			mImgBtnStep4.setEnabled(false);
		} else if (step == 2) {
			mImgBtnStep1.setEnabled(true);
			mImgBtnArrowStep1.setEnabled(true);
			mImgBtnStep2.setEnabled(true);
			mImgBtnArrowStep2.setEnabled(true);
			mImgBtnStep3.setEnabled(false);
			mImgBtnArrowStep3.setEnabled(false);
			mImgBtnStep4.setEnabled(false);
		} else if (step == 3) {
			mImgBtnStep1.setEnabled(true);
			mImgBtnArrowStep1.setEnabled(true);
			mImgBtnStep2.setEnabled(true);
			mImgBtnArrowStep2.setEnabled(true);
			mImgBtnStep3.setEnabled(true);
			mImgBtnArrowStep3.setEnabled(true);
			mImgBtnStep4.setEnabled(false);
		} else {
			mImgBtnStep1.setEnabled(true);
			mImgBtnArrowStep1.setEnabled(true);
			mImgBtnStep2.setEnabled(true);
			mImgBtnArrowStep2.setEnabled(true);
			mImgBtnStep3.setEnabled(true);
			mImgBtnArrowStep3.setEnabled(true);
			mImgBtnStep4.setEnabled(true);
		}
	}
	/**
	 * Action codes 0 to 3 map to mouth, yaw, pitch and blink sounds; any other code plays nothing.
	 */
	private void playActionSound(int currentAction) {
		switch(currentAction){
		case 0:
			mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_mouth_open_close"), true,true);//张开嘴巴, 然后闭上
			break;
		case 1:
			mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_yaw_left_right"), true,true);//向左摇头, 再向右摇头
			break;
		case 2:
			mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_pitch_up_down"), true,true);//慢慢点头，然后抬起
			break;
		case 3:
			mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_eye_blink"), true,true);//请眨眼睛
			break;
		default:
			break;
		}
	}

	protected String getActionDesp(int currentAction) {
		// The non-custom branch returns null for codes outside 0..3, so callers must not assume a
		// non-null prompt.
		String s = null;
		if(mCustomHaixia){
			String actiosDesp[] = {"请缓慢张嘴闭嘴","请缓慢摇头","请缓慢仰头低头","请缓慢睁眼闭眼"};
			s = actiosDesp[currentAction];
		}else{
			String actiosDesp[] = {"mp_live_tip_action_mouth","mp_live_tip_action_yaw", "mp_live_tip_action_pitch", "mp_live_tip_action_eye_blink"};
			if (currentAction>= 0 && currentAction< 4) {
				s = getResources().getString(MPUtils.getIdByName(mPackageName, "string", actiosDesp[currentAction]));
			}
		}
		return s;
	}
	
	//随机打乱数组顺序，生成随机动作序列
	private int[] createIntArrays(int len)
	{
		// Fills 0..len-1, then swaps each position with a random index, producing a permutation.
		// With len 4, a result such as {2,0,3,1} uses each action code exactly once.
		final int[] solutionArr = new int[len];
		Random random = new SecureRandom();
		
		int i = 0;	
		for(i=0; i<len; i++){
			solutionArr[i] = i;
		}
		
		for(i=0; i<len; i++){
			int ranIndex = random.nextInt(len);
			swap(solutionArr, ranIndex, i);
		}
		return solutionArr;
	}
	
	private void swap(int[] solutionArr, int ranIndex, int i) {
		int tmp = solutionArr[i];
		solutionArr[i] = solutionArr[ranIndex];
		solutionArr[ranIndex] = tmp;
	}
	
	
	protected void onPause() {
		// Releases the sound player and camera and stops the sensor. onResume rebuilds the camera
		// and sensor, but not the sound player.
		super.onPause();
		if(mSoundPlayer!=null)
			mSoundPlayer.releaseMediaPlayer();
		if(mCamera!=null){
			mCamera.releaseCamera();
			mCamera=null;		
		}
		unRegisterSensor();
	}
	
	/**
	 * 活检检测完成后的数据处理
	 */
	protected String onLiveDetectFinish(int result,String imagepath){
		// For result 0 with mSaveFlag 1, this produces {"result":0,"imagepath":<save
		// path>,"imagelive01":"face_from_live_detect_0.jpg",...}; the names match savePicName plus
		// the index 0 to 2. Otherwise the image fields are empty strings. The output is "" only if
		// a JSONException occurs.
		String jsonString="";
		JSONObject object = new JSONObject();
		try {
			object.put("result", result);
			
			if (mSaveFlag == 1 && result == 0) {
				object.put("imagepath", mSavePath);			
				object.put("imagelive01", "face_from_live_detect_0.jpg");
				object.put("imagelive02", "face_from_live_detect_1.jpg");
				object.put("imagelive03", "face_from_live_detect_2.jpg");
			}else{
				object.put("imagepath", "");
				object.put("imagelive01", "");
				object.put("imagelive02", "");
				object.put("imagelive03", "");
			}
			
			jsonString = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonString;
	}
	
	private int mWidth;
	private int mHeight;
	/**
	 * Frames are processed only when no shake pause and no action-change pause is active.
	 * Otherwise the frame returns without reaching the algorithm.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if(!mSensorSpeedUp){
			if (!mNeedWaiting) {
				long start = System.nanoTime();
				MPLiveDetectParam param = constructDetectParam(data, camera);
				mAlgAgent.executeAlgorithm(param);
				long duration = System.nanoTime()-start;
				if(mDebugFlag){
					writeFile(mSavePath+File.separator+DebugSaveFile, "alg time="+duration / 1000000 + "ms", true);
					MPUtils.saveYuvDataToJpeg(data, mWidth, mHeight, null, mSavePath+"/test/"+mDebugDir+"/"+getNowTimeyyMMddHHmmss()+"_"+mDebugCount+++".jpg");
				}
				MPLog.d("Landevio", "LiveDetect  executeAlgorithm alg time="+duration / 1000000 + "ms");
			
				if(null != mCamera){
					// Hands the buffer back to the camera for reuse after the algorithm has
					// consumed it.
					mCamera.addCallbackBuffer(data);
				}
			}
		}
	}
	
	public String getNowTimeyyMMddHHmmss() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");// 可以方便地修改日期格式
		Date now = new Date();
		return sdf.format(now);
	}
	
	/**
	 * Reads the preview size once and caches it in mWidth and mHeight. It returns null if reading
	 * the camera parameters throws.
	 */
	private MPLiveDetectParam constructDetectParam(byte[] data, Camera camera) {
		MPLiveDetectParam param = new MPLiveDetectParam();
		
		//相机的宽高，只在尚未获取时从相机参数读取
		if(mWidth==0 || mHeight==0){
			try{
				mWidth = camera.getParameters().getPreviewSize().width;
				mHeight = camera.getParameters().getPreviewSize().height;
			}catch(Exception e){
				MPLog.w(TAG, "camera get parameters failed");
				return null;
			}
		}
		int width = mWidth;
		int height = mHeight;
		
		param.flag = 0;
		param.data = data;
		param.width = width;
		param.height = height;
		param.length = data.length;
		param.overlap = 0.2f;
		
		if(!isLand){
			// In portrait the frame is rotated, so the preview height scales the 1080 benchmark
			// width. For a 1280x720 preview, both scales are 0.667, giving faceLeft 93, faceWidth
			// 533, faceTop 386 and faceHeight 533.
			int benchmark_w = 1080, benchmark_h = 1920, faceins[] = {140, 580, 800, 800}; 
			//get scale 缩放比例
			MPLog.i("Camera", "width="+width+",height="+height);
			float scale_w = (float)height/benchmark_w,scale_h = (float)width/benchmark_h; //h = width, w= height
			
			param.faceLeft = (int)(faceins[0]*scale_w);
			param.faceWidth = (int)(faceins[2]*scale_w);
			param.faceTop = (int)(faceins[1]*scale_h);
			param.faceHeight = (int)(faceins[3]*scale_h);
			
			param.rotate = 1;
			param.minface = 0.25f;
			param.cutTopRatio = 0.25f;
			param.cutLeftRatio = 0.0f;
		}else{
			// For a 1280x720 preview in landscape, scale_w is 1280/1920 = 0.667 and scale_h is
			// 720/1200 = 0.6. That gives faceLeft 320, faceWidth 600, faceTop 120 and faceHeight
			// 540.
			int benchmark_w = 1920, benchmark_h = 1200, faceins[] = {480, 200, 900, 900}; 
			//get scale 缩放比例
			float scale_w = (float)width/benchmark_w,scale_h = (float)height/benchmark_h;
			
			param.faceLeft = (int)(faceins[0]*scale_w);
			param.faceWidth = (int)(faceins[2]*scale_w);
			param.faceTop = (int)(faceins[1]*scale_h);
			param.faceHeight = (int)(faceins[3]*scale_h);
			
			param.rotate = 0;
			param.minface = 0.2f;
			param.cutTopRatio = 0.1f;
			param.cutLeftRatio = 0.1f;
		}
		
		return param;
	}
	
	/**
	 * Unlike constructDetectParam, this reads the preview size on every call and takes the face
	 * box from the last onLiveDetected result instead of a fixed region.
	 */
	private MPLiveDetectParam constructDetectParamSilent(byte[] data, Camera camera) {
		MPLiveDetectParam param = new MPLiveDetectParam();
		
		//相机的宽高
		int width = camera.getParameters().getPreviewSize().width;
		int height = camera.getParameters().getPreviewSize().height;
		
		if (mSilentDualFrame) {
			param.flag |= 1;
		}else{
			param.flag = 0;
		}
		
		param.data = data;
		param.width = width;
		param.height = height;
		param.length = data.length;
		// faceRect is read in the order left, width, top, height; without a previous result, the
		// box fields keep the MPLiveDetectParam defaults.
		if (mLiveActionResult != null) {
			if (mLiveActionResult.faceRect != null) {
				param.faceLeft = mLiveActionResult.faceRect[0];
				param.faceWidth = mLiveActionResult.faceRect[1];
				param.faceTop = mLiveActionResult.faceRect[2];
				param.faceHeight = mLiveActionResult.faceRect[3];
			}
		}
		param.min_detframe = 15;
		param.max_detframe = 30;

		return param;
	}
	
	/**
	 * Agent type 1 is also used for the second agent in uploadLiveImages2.
	 */
	@Override
	protected void initAlgorithmAgent() {
		//创建算法代理，类型为活检检测
		mAlgAgent = new MPAlgorithmAgent(this,1);
	}
	
	protected IMPAlgorithmListener mRemoteListener;
	private MPLiveDetectInitParam mRemoteInitParam = null;
	MPAlgorithmAgent mRemoteAlgAgent;
	private MPLiveDetectResult mLiveActionResult;

	/**
	 * The listener's onAlgorithmInit builds the init parameters on demand, and onLiveDetected
	 * drives every state change of the detection from the algorithm's results.
	 */
	@Override
	protected void initAlgorithmListener() {
		//创建算法监听器
		mListener=new IMPLiveDetectListener() {
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				//活检算法参数构造
				constructInitParam();
				return mMPLiveDetectInitParam;
			}
			
			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				MPLog.d("[live]","onAlgorithmFinished");
				return 0;
			}
			
			@Override
			public void onLiveDetected(MPLiveDetectResult result) {
				mLiveActionResult = result;

				if (result != null) {
					MPLog.i("Landevio", "LiveDetect  executeAlgorithm code=" + result.status + ", alg result="
							+ result.liveResult+",voteResult="+result.voteResult+",currentAction="+result.currentAction);
					if(mDebugFlag){
						writeFile(mSavePath+File.separator+DebugSaveFile, 
								"LiveDetect  executeAlgorithm code=" + result.status + ", alg result="
										+ result.liveResult+",voteResult="+result.voteResult+",currentAction="+result.currentAction +"\n", true);
					}
					// Result codes are handled in this order: 9, or a session that has already
					// ended, is ignored; -99 is success; -10 is failure; 0 or above means a face
					// is present; any other negative value means no face was found.
					if (result.liveResult == 9 || mFinish) {
						//结果码为9或已经结束的情况不处理
					} else if (result.liveResult == -99) {
						//活检结束成功
						mFinish = true;
						// Stops the countdown so a timer tick cannot send a failure while the
						// upload is still running.
						if(mTimerUpdateHandler!=null){
							mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
						}
						// mRemoteRVSPSilent takes priority over mRemoteSilent. Either one delays
						// the result until the remote verdict arrives, and only with neither set
						// does the activity finish here.
						if (mRemoteRVSPSilent){
							uploadLiveImages2();
						} else if (mRemoteSilent) {
							uploadLiveImages();
						} else {
							Intent resIntent=new Intent();
							String liveResult = onLiveDetectFinish(0,mSavePath);
							resIntent.putExtra("result",liveResult);
							setResult(RESULT_OK,resIntent);
							// 释放相机
							if(null!=mCamera){
								mCamera.releaseCamera();
								mCamera=null;
							}
							finish();
						}
					} else if(result.liveResult == -10){
						//活检失败
						mFinish = true;
						
						Intent resIntent=new Intent();
						String liveResult = onLiveDetectFinish(-1,mSavePath);
						resIntent.putExtra("result",liveResult);
						setResult(RESULT_OK,resIntent);
						MPLog.d("onLiveDetected", "LIVENESS_FINISHED #2");
						// 释放相机
						if(null!=mCamera){
							mCamera.releaseCamera();
							mCamera=null;		
						}
						finish();
					} else {
						//活检进行中

						if (result.liveResult >= 0) {
							//有人脸
							mHasFace = true;//有人脸标识
							//显示人脸图标，并重置无人脸计数
							mNoFaceTimer = 0;
							// A face resets the consecutive no-face count, so only an unbroken run
							// of empty results can end the session.
							if(isLand){
								mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_land_background2"));
							}else{
								mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background2"));
							}
						} else { //无人脸情况
							mNoFaceTimer++;//连续无人脸次数递增
							// At the HIGH level the limit is 2, so two empty results in a row
							// after a face was seen end the session with -1. A limit of 0 turns
							// this exit off.
							if(mHasFace && mMaxNoFaceTimer>0 && mNoFaceTimer>=mMaxNoFaceTimer){
								// 连续没有脸，则认为用户离开，退出活体检测
								Intent resIntent=new Intent();
								String liveResult = onLiveDetectFinish(-1,mSavePath);
								resIntent.putExtra("result",liveResult);
								setResult(RESULT_OK,resIntent);
								MPLog.d("onLiveDetected", "LIVENESS_FINISHED,no face times="+mNoFaceTimer);
								// 释放相机
								if(null!=mCamera){
									mCamera.releaseCamera();
									mCamera=null;		
								}
								finish();
								return;
							}
							
							//显示无人脸情况下的图标
							if(isLand){
								mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_land_background"));
							}else{
								mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background"));
							}
						}
						
						//如果动作变换，则重新倒计时
						if (mLastAction != result.currentAction) {
							//1. 重置倒计时
							mCurrentTimer = mTimeoutTimer;
							// Resetting the no-face count here gives the user a fresh allowance
							// for the new action.
							mNoFaceTimer = 0;
							
							//2. 改变动作提示信息状态
							mCurrentStep++;
							// mCurrentStep counts action changes, so after the first change step
							// indicator 1 lights up.
							changStepState(mCurrentStep);
							
							//3. 播放声音
							if(mVoiceEnableState)
								playActionSound(result.currentAction);
							mLastAction = result.currentAction;
								
							//4. 动作切换状态
							mHandler.sendEmptyMessage(MSG_LIVEDETCT_CHANGSTATE_OUT); 
							// The IN animation and text swap follow the 500 ms OUT slide. The
							// fall-through in the Handler then also shows the reset countdown.
							mHandler.sendEmptyMessageDelayed(MSG_LIVEDETCT_CHANGSTATE_IN,500); 
							
							//5. 动作切换时，缓冲一段时间，不做动作变换监听，避免周期内还来不及完成上一个活体动作的测试
							mNeedWaiting = true;
							// Frames are skipped for 1000 ms so that the tail of the previous
							// action is not judged against the new one.
							mHandler.sendEmptyMessageDelayed(MSG_LIVEDETCT_CANCEL_WAIT, 1000);
						}
						
						MPLog.d("[live]", "onLiveDetected: liveResult="+result.liveResult+",currentAction=" + result.currentAction);
					}
				}
			}
		};
	}
	
	
	/**
	 * Sends the three saved images plus text fields as multipart form data on a background thread,
	 * then finishes on the UI thread based on the parsed reply.
	 */
	protected void uploadLiveImages(){
		new AsyncTask<Void,Integer,String>(){
			protected void onPreExecute() {
				super.onPreExecute();
			}
			

			protected String doInBackground(Void... arg0) {
				// getConfig must run before generateTextContent, because that method reads the
				// boundary from mHttpConfig.
				mHttpClient = new MPHttpClient(getConfig());
				mHttpClient.setupConnection(sLiveDetectServer, null);
				HashMap<String,Object> requestContent = new HashMap<String,Object>();
				requestContent.put("content_data", generateTextContent(getTextMap()));
				requestContent.put("file_list", generateAttachedFileList());
				MPNetParseResult result=mHttpClient.sendRequest(requestContent);
				mHttpClient.closeConnection();
				return generateMatchResult(result);
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only a reply whose first <result> text is 2 counts as success. Any other value,
				// including -1 for a missing or unparseable reply, reports failure.
				int retCode = parseLiveResult(result);
				if(retCode == 2){
					Intent resIntent=new Intent();
					String liveResult = onLiveDetectFinish(0,mSavePath);
					resIntent.putExtra("result",liveResult);
					setResult(RESULT_OK,resIntent);
					// 释放相机
					if(null!=mCamera){
						mCamera.releaseCamera();
						mCamera=null;
					}
					finish();
				}else{
					Intent resIntent=new Intent();
					String liveResult = onLiveDetectFinish(-1,mSavePath);
					resIntent.putExtra("result",liveResult);
					setResult(RESULT_OK,resIntent);
					// 释放相机
					if (null != mCamera) {
						mCamera.releaseCamera();
						mCamera = null;
					}
					finish();
				}
			}
		}.execute();
	}
	
	/**
	 * Builds a second algorithm agent once and reuses it on later calls. It then runs that agent
	 * on the three saved images in the background, and its listener decides the outcome.
	 */
	protected void uploadLiveImages2(){
		if (mRemoteAlgAgent == null) {
			mRemoteAlgAgent = new MPAlgorithmAgent(this,1);
			mRemoteInitParam = new MPLiveDetectInitParam();
			if (mSaveFlag == 1) {
				// Uses the same save settings as constructInitParam, so the saved file names match
				// what onLiveDetectFinish reports.
				mRemoteInitParam.flag |= 0x10; // 设置模块中文件保存标志
				mRemoteInitParam.savePicPath = mSavePath;
				mRemoteInitParam.savePicName = "face_from_live_detect";
			} else {
				mRemoteInitParam.flag = 0;
			}
			
			if (!TextUtils.isEmpty(mSignText)) {
				mRemoteInitParam.waterText = mSignText;
			}
			//设置远程活检
			if (mRemoteRVSPSilent){
				mRemoteInitParam.flag |= 0x40;
				mRemoteInitParam.flag |= 0x100;
			} else if (mModeSilent) {
				mRemoteInitParam.flag |= 0x40;
			} else if (mSilentInAction) {
				mRemoteInitParam.flag |= 0x80;
			}
			mRemoteInitParam.context = this.getApplicationContext();
			mRemoteListener = new IMPLiveDetectListener() {

				public MPAlgorithmInitParam onAlgorithmInit() {
					return mRemoteInitParam;
				}

				public int onAlgorithmFinished(MPAlgorithmResult result) {
					return 0;
				}
				public void onLiveDetected(MPLiveDetectResult result) {
					if (result != null) {
						MPLog.d("Landevio", "LiveDetect  executeAlgorithm code=" + result.status
								+ ", alg result=" + result.liveResult
								+ ",voteResult=" + result.voteResult + ",currentAction=" + result.currentAction);
						// Only liveResult 8 is acted on. A remoteResult of 2 reports success, and
						// every other value reports failure; other result codes leave the activity
						// open.
						if (result.liveResult == 8) {
							if (result.remoteResult == 2) {
								Intent resIntent = new Intent();
								String liveResult = onLiveDetectFinish(0, mSavePath);
								resIntent.putExtra("result", liveResult);
								setResult(RESULT_OK, resIntent);
								// 释放相机
								if (null != mCamera) {
									mCamera.releaseCamera();
									mCamera = null;
								}
								finish();
							} else if (result.remoteResult == 1) {
								Intent resIntent = new Intent();
								String liveResult = onLiveDetectFinish(-1, mSavePath);
								resIntent.putExtra("result", liveResult);
								setResult(RESULT_OK, resIntent);
								// 释放相机
								if (null != mCamera) {
									mCamera.releaseCamera();
									mCamera = null;
								}
								finish();
							} else {
								Intent resIntent = new Intent();
								String liveResult = onLiveDetectFinish(-1, mSavePath);
								resIntent.putExtra("result", liveResult);
								setResult(RESULT_OK, resIntent);
								// 释放相机
								if (null != mCamera) {
									mCamera.releaseCamera();
									mCamera = null;
								}
								finish();
							}
						}
					} else {
						MPLog.d("Landevio", "result is null ");
					}
				}
			};
			mRemoteAlgAgent.initAlgorithm(mRemoteListener);

		}
		// 执行远程校验
		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// Passes only the image list. The paths are <save path>/face_from_live_detect_0.jpg to
			// _2.jpg, the same names the first agent saved with savePicName.
			protected Integer doInBackground(Void... arg0) {
				long start = System.nanoTime();
				MPLiveDetectParam param = new MPLiveDetectParam();
				param.imageList = new ArrayList<String>();
				String imgFormat = ".jpg";
				for (int i = 0; i < 3; i++) {
					String imageName = mSavePath + File.separator + "face_from_live_detect_" + i + imgFormat;
					param.imageList.add(imageName);
				}

				mRemoteAlgAgent.executeAlgorithm(param);
				long duration = System.nanoTime() - start;
				return 1;
			}

			@Override
			protected void onPostExecute(Integer args) {
				super.onPostExecute(args);
			}
		}.execute();
	}
	
	/**
	 * Returns the integer in the first non-empty text inside a <result> element. For example,
	 * "<r><result>2</result></r>" returns 2. Null, empty, malformed input or non-numeric text
	 * returns -1.
	 */
	protected int parseLiveResult(String result) {
		if(result ==null || result.length()==0)
			return -1;
		
		try{
			XmlPullParserFactory factory =XmlPullParserFactory.newInstance();
			XmlPullParser xpp=factory.newPullParser();
			xpp.setInput(new StringReader(result));
			int evtType=xpp.getEventType();
			boolean isResult = false;
			while(evtType!=XmlPullParser.END_DOCUMENT){
				switch(evtType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String strNode=xpp.getName();
					if("result".equals(strNode))
						isResult=true;
					break;
				case XmlPullParser.TEXT:
					if(isResult){
						String ret=xpp.getText();
						// An empty text event clears isResult, so text outside that element is not
						// read as the result.
						if(!TextUtils.isEmpty(ret))
							return Integer.parseInt(ret);
						
						isResult=false;
					}
					break;
				}
				evtType=xpp.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return -1;
	}
	
	
	/**
	 * Returns null when there is no parse result; parseLiveResult then turns that into -1.
	 */
	protected String generateMatchResult(MPNetParseResult result) 
	{
		String str = null;
		if(result!=null){
			str= result.getContentText();
			MPLog.i("silent livedetect", str);
		}
		return str;
	}
	
	/**
	 * Attaches face_from_live_detect_0.jpg to _2.jpg under the form names ImageFile1 to
	 * ImageFile3.
	 */
	protected Object generateAttachedFileList() 
	{
		ArrayList<MPFile> fileList=new ArrayList<MPFile>();
		String imgFormat=".jpg";
		for (int i=0;i<3;i++){
			MPFile f=new MPFile(mSavePath+File.separator+"face_from_live_detect_"+i+imgFormat,"ImageFile"+(i+1));
			fileList.add(f);
		}
		return fileList;
	}
	
	/**
	 * Holds the text form fields sent with the upload; generateTextContent skips empty values.
	 */
	protected Map<String,String> getTextMap() 
	{
		HashMap<String,String> textMap=new HashMap<String,String>();
		
		//添加流水号（编号规则自定义）
		textMap.put("runningNo","20170926");
		
		return textMap;
	}
	
	/**
	 * Each non-empty entry becomes "\r\n--<boundary>\r\nContent-Disposition: form-data;
	 * name=\"key\"\r\n\r\nvalue". An empty or null map returns null.
	 */
	protected String generateTextContent(Map<String,String> textMap) 
	{
		if(textMap==null || textMap.size()==0){
			MPLog.i("MPLiveDetectActivity", "generateTextContent->text map is empty");
			return null;
		}
		StringBuilder strBuilder=new StringBuilder();
		
		Set<Map.Entry<String, String>> entrySet = textMap.entrySet();  
		for (Map.Entry<String, String> entry : entrySet) { 
			String inputName=entry.getKey();
			String inputValue=entry.getValue();
			if(!TextUtils.isEmpty(inputValue)){
				strBuilder.append("\r\n").append("--").append(mHttpConfig.boundary).append("\r\n"); 
				strBuilder.append("Content-Disposition: form-data; name=\"" + inputName +"\"\r\n\r\n"); 
				strBuilder.append(inputValue);
			}
		}
		
		return strBuilder.toString();
	}
	
	
	/**
	 * Also stores the config in mHttpConfig, which generateTextContent relies on for the boundary.
	 */
	protected MPHttpConfig getConfig() 
	{
		mHttpConfig=new MPHttpConfig();
		
		mHttpConfig.timeOut=30000;
		mHttpConfig.cacheSize=1024;
		mHttpConfig.keepAlive=true;
		mHttpConfig.parseType=1;

		mHttpConfig.contentType="multipart/form-data";
		mHttpConfig.retryTimes=1;
		mHttpConfig.boundary="-----------------------------8d47295fec4ee0a";
		
		return mHttpConfig;
	}

	/**
	 * Reached through the listener's onAlgorithmInit. It also sets mLastAction to the first
	 * action, which initView and the Handler use for the opening prompt.
	 */
	@Override
	protected void constructInitParam() {
		mMPLiveDetectInitParam = new MPLiveDetectInitParam();
		
		mMPLiveDetectInitParam.debug = mDebugFlag;
		mMPLiveDetectInitParam.debugSaveFile = mSavePath+File.separator+DebugSaveFile;
		
		if (mSaveFlag == 1) {
			mMPLiveDetectInitParam.flag |= 0x10; //设置模块中文件保存标志
			mMPLiveDetectInitParam.savePicPath = mSavePath;
			mMPLiveDetectInitParam.savePicName = "face_from_live_detect";
		} else {
			mMPLiveDetectInitParam.flag = 0;
		}
		
		if (!TextUtils.isEmpty(mSignText)) {
			mMPLiveDetectInitParam.waterText = mSignText;
		}
		
		if (mModeSilent) {
			mMPLiveDetectInitParam.flag |= 0x40;
		} else if (mSilentInAction) {
			mMPLiveDetectInitParam.flag |= 0x80;
		}
		
		mMPLiveDetectInitParam.context = this.getApplicationContext();
		mMPLiveDetectInitParam.liveActions = new LinkedList<MPLiveAction>();
		
		// Each MPLiveAction takes the action code and 1. For example, a random permutation
		// {3,1,0,2} with two actions yields actions 3 and 1 and sets mLastAction to 3.
		if (mActionSequeue != null) { 
			//根据业务侧设置生成活体动作序列		
			for(int i=0; i<mActionNum; i++){
				MPLiveAction action = new MPLiveAction(mActionSequeue[i*2], 1);
				mMPLiveDetectInitParam.liveActions.add(action);
			}
			mLastAction = mActionSequeue[0];
		} else{
			//生成随机动作序列
			int[] randAction =createIntArrays(4);
			for(int i=0; i<mActionNum; i++){
				MPLiveAction action = new MPLiveAction(randAction[i], 1);
				mMPLiveDetectInitParam.liveActions.add(action);
			}
			mLastAction = randAction[0];
		}
	}
	
	/**
	 * Same action setup as constructInitParam, but without debug settings, watermark text or the
	 * 0x40/0x80 flags.
	 */
	protected void constructInitParamSilent() {
		mMPLiveDetectInitParam = new MPLiveDetectInitParam();
		
		if (mSaveFlag == 1) {
			mMPLiveDetectInitParam.flag |= 0x10; //设置模块中文件保存标志
			mMPLiveDetectInitParam.savePicPath = mSavePath;
			mMPLiveDetectInitParam.savePicName = "face_from_live_detect";
		} else {
			mMPLiveDetectInitParam.flag = 0;
		}
		
		mMPLiveDetectInitParam.context = this.getApplicationContext();
		mMPLiveDetectInitParam.liveActions = new LinkedList<MPLiveAction>();
		
		if (mActionSequeue != null) { 
			//根据业务侧设置生成活体动作序列		
			for(int i=0; i<mActionNum; i++){
				MPLiveAction action = new MPLiveAction(mActionSequeue[i*2], 1);
				mMPLiveDetectInitParam.liveActions.add(action);
			}
			mLastAction = mActionSequeue[0];
		} else{
			//生成随机动作序列
			int[] randAction =createIntArrays(4);
			for(int i=0; i<mActionNum; i++){
				MPLiveAction action = new MPLiveAction(randAction[i], 1);
				mMPLiveDetectInitParam.liveActions.add(action);
			}
			mLastAction = randAction[0];
		}
	}
	
	/**
	 * A negative result shows a toast and finishes; otherwise mAuthority lets initView and
	 * onResume create the camera.
	 */
	@Override
	protected void onAlgorithInit(int result) {
		if(result<0){
			Toast.makeText(MPLiveDetectActivity.this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
			mAuthority=false;
			finish();
		}else{
			mAuthority=true;
		}
	}

	/**
	 * Cancels pending countdown ticks and releases the second agent if uploadLiveImages2 created
	 * one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mTimeoutTimer>0 && mTimerUpdateHandler != null)
			mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
		
		if (mRemoteAlgAgent != null) {
			mRemoteAlgAgent.releaseAlgorithm();
			mRemoteAlgAgent = null;
		}
	}

	@Override
	protected void onDetectedRestart() {
	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
		return true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Readings are throttled to one every 100 ms and ignored until a face has been seen. Speed is
	 * the change in acceleration divided by the elapsed milliseconds, times 10000; for example, a
	 * change of 3 over 100 ms gives 300, which exceeds the default 250.
	 */
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < SENSOR_UPTATE_INTERVAL_TIME) {
			return;
		}
		if(mHasFace == false){
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[SensorManager.DATA_X];
		float y = event.values[SensorManager.DATA_Y];
		float z = event.values[SensorManager.DATA_Z];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		Log.i("shake", "x=" + event.values[0] +",y= " + event.values[1] + "z= " + event.values[2]);
		// 获取移动速度
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000.0;
		// The angle is atan2(x, y) in degrees. For example, x = 2 and y = 9.6 give about 11.8°,
		// which exceeds the default 10.
		float valX = x;
		float valY = y;
		double xyTheta = Math.atan2(valX, valY) / Math.PI * 180.0;
		MPLog.i("shake", "speed:" + speed + ",angle=" + xyTheta);
		if (isLand) {
			if (!mSensorSpeedUp) {
				// Landscape checks only speed. Portrait also triggers when the phone is fairly
				// upright (y above 1.5) but tilted sideways beyond mLimitangle.
				if (speed > mLimitshake * 100) {
					mHandler.sendEmptyMessage(MSG_SENSOR_SPEED);
				}
			}
		} else {
			if (!mSensorSpeedUp) {
				if (speed > mLimitshake * 100) {
					mHandler.sendEmptyMessage(MSG_SENSOR_SPEED);
				} else if (valY > 1.5 && Math.abs(xyTheta) > mLimitangle) {// Angle
					mHandler.sendEmptyMessage(MSG_SENSOR_SPEED);
				}
			}
		}	
	}
	
	/**
	 * Registration is skipped silently when the device has no accelerometer.
	 */
	public void registerSensor() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Zeroing the last values means the first reading after a resume is measured against zero, not
	 * against the reading taken before the pause.
	 */
	public void unRegisterSensor() {
		lastX = 0;
		lastY = 0;
		lastZ = 0;
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * Creates missing parent folders and the file itself. It returns false for null or empty
	 * arguments or any IOException, and true only after the content has been written and the
	 * writer closed.
	 */
	private boolean writeFile(String filePath, String fileContent, boolean append) {
		if (filePath == null || fileContent == null || filePath.length() < 1 || fileContent.length() < 1)
			return false;
		try {
			File file = new File(filePath);
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			boolean isExist = file.exists() || file.createNewFile();
			if (isExist) {
				BufferedWriter output = new BufferedWriter(new FileWriter(file, append));
				output.write(fileContent);
				output.flush();
				output.close();
				return true;
			}
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	
	
    //定义倒计时器
	{
		// Defined in an instance initializer, so it exists before onCreate posts it. Each tick
		// above 1 lowers mCurrentTimer, schedules itself again one second later and asks mHandler
		// to redraw; a tick at 1 or below reports failure instead.
		mTimerUpdateTask = new Runnable() {
			public void run() {
				if (mCurrentTimer > 1) {
					mCurrentTimer--;
					if (mTimerUpdateHandler != null) {
						mTimerUpdateHandler.postDelayed(mTimerUpdateTask,1000);
					} else {
						mTimerUpdateHandler = new Handler();
						mTimerUpdateHandler.postDelayed(mTimerUpdateTask,1000);
					}
					mHandler.sendEmptyMessage(MSG_TIMEOUT_UPDATE);
				} else {
					mHandler.sendEmptyMessage(MSG_LIVEDETECT_FAIL_FINISH);
				}
			}
		};
	}
}
