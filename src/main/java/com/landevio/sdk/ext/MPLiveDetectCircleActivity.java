/*
 * Runs a front-camera face liveness check and returns its outcome as a JSON string in the "result"
 * extra with RESULT_OK. Options come from the launching intent. The camera opens once algorithm
 * init reports success, and each preview frame goes to the algorithm agent with a fixed face
 * region. Results move the action prompt, sound, step icons and per-action timeout forward, or end
 * the check on success, on face loss or on timeout. Accelerometer shake or tilt pauses frame
 * processing for a moment. On success the code either returns at once, enables a Next button, or
 * sends the saved images for remote verification over HTTP or through a second agent.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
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
 * Also registered as its own accelerometer listener: onResume registers it and onPause removes it,
 * so shake detection runs only while the activity is in the foreground.
 */
public class MPLiveDetectCircleActivity extends MPAbsAlgorithmActivity implements SensorEventListener {

    private static final String TAG = "MPLiveDetectActivity";
    /**
     * Security levels read from the "securitylevel" extra. COMMON and HIGH index the default
     * timeout and face-loss arrays, and CUSTOM takes both values from extras instead.
     */
    public static final int LIVE_LEVEL_COMMON = 0;
    public static final int LIVE_LEVEL_HIGH = 1;
    public static final int LIVE_LEVEL_CUSTOM = 2;
    private static final int MSG_LIVEDETCT_FINISH = 0x00;
    private static final int MSG_FACE_QUAL_DETECT_SUCESS = 0x01;
    private static final int MSG_LIVEDETCT_CHANGSTATE_OUT = 0x02;
    private static final int MSG_LIVEDETCT_CHANGSTATE_IN = 0x03;
    private static final int MSG_TIMEOUT_UPDATE = 0x04;
    private static final int MSG_SENSOR_SPEED = 0x05;
    private static final int MSG_SENSOR_CANCEL = 0x06;
    private static final int MSG_LIVEDETCT_CANCEL_WAIT = 0x07;
    private static final int MSG_LIVEDETECT_FAIL_FINISH = 0x09;
    /**
     * Tilt limit in degrees, compared against the atan2 angle of the x and y accelerations in
     * onSensorChanged.
     */
    private static final int SENSOR_ANGLE_THRESHOLD = 10;
    /**
     * Multiplied by 100 before it is compared with the speed computed in onSensorChanged, so 2.5
     * means a threshold of 250.
     */
    private static final float SENSOR_SPEED_THRESHOLD = 2.5f;
    /**
     * Minimum milliseconds between two accelerometer samples that are actually processed; events
     * arriving sooner are dropped.
     */
    private static final int SENSOR_UPTATE_INTERVAL_TIME = 100;
    /**
     * Count of action switches seen so far. It starts at 0 and is passed to changStepState to
     * light that many step icons.
     */
    private int mCurrentStep = 0;
    /**
     * Id (0 to 3) of the action currently prompted. constructInitParam seeds it with the first
     * action, so only a later, different currentAction counts as a switch.
     */
    private int mLastAction = 0;
    private String[] mStepDesp;
    private int mStepAll;
    private boolean mVoiceEnableState = true;
    private boolean mFinish = false;
    private final int DEFAUT_ACTION_NUM = 2;
    /**
     * Per-action timeout in seconds, indexed by level: COMMON 15 and HIGH 10.
     */
    private final int[] DEFAUT_ACTION_TIME = { 15, 10};
    private final int DEFAUT_MAX_TIME = 20;
    /**
     * Consecutive face-less results tolerated before failing, indexed by level: COMMON 10 and HIGH
     * 2.
     */
    private final int[] DEFAUT_FACE_OUT_FRAMES = { 10, 2};
    private int mTimeoutTimer = DEFAUT_ACTION_TIME[0];
    private int mActionNum = DEFAUT_ACTION_NUM;
    private String mSavePath;
    private int mSaveFlag = 1;
    /**
     * Seconds left for the current action. mTimerUpdateTask counts it down, and it is reset to
     * mTimeoutTimer on each action switch.
     */
    private int mCurrentTimer = DEFAUT_ACTION_TIME[0];
    private Handler mTimerUpdateHandler;
    private boolean mHasFace = false;
    /**
     * Consecutive results with a negative liveResult. It is reset on any face result and on each
     * action switch.
     */
    private int mNoFaceTimer = 0;
    private int mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[0];
    private String mPackageName;
    private MPCamera mCamera;
    private MPLiveSoundPlayer mSoundPlayer;
    private int mHeight;
    private int mWidth;
    /**
     * Set by onAlgorithInit when init succeeds; it gates every camera creation in initView and
     * onResume.
     */
    private boolean mAuthority = false;
    private boolean mModeSilent = false;
    private boolean mRemoteSilent = false;
    private boolean mRemoteRVSPSilent = false;
    private boolean mSilentDualFrame = true;
    private boolean mSilentInAction = false;
    private int[] mActionSequeue;
    private MPLiveDetectInitParam mMPLiveDetectInitParam;
    private MPLiveDetectResult mLiveActionResult;
    MPAlgorithmAgent mRemoteAlgAgent;
    private IMPHttpClient mHttpClient;
    private MPLiveDetectInitParam mRemoteInitParam;
    protected IMPAlgorithmListener mRemoteListener;
    private static final String sLiveDetectServer = "http://203.0.113.10:6600/LivenessDetection/LivenessDetectByImages.do";
    protected MPHttpConfig mHttpConfig;
    /**
     * True for one second after an action switch; onPreviewFrame skips frames while it is set.
     */
    private boolean mNeedWaiting = false;
    private SensorManager mSensorManager = null;
    // 取样变量
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Set while a shake or tilt warning is showing. It blocks frame processing and repeated
     * warnings until MSG_SENSOR_CANCEL clears it 1200 ms later.
     */
    private boolean mSensorSpeedUp = false;
    private float mLimitshake = SENSOR_SPEED_THRESHOLD;
    private int mLimitangle = SENSOR_ANGLE_THRESHOLD;
    private String mSignText;
    private Button mBtnBack;
    private Button mBtnNext;
    /**
     * Selects the inline literal action prompts in getActionDesp instead of string resources;
     * nothing shown here sets it to true.
     */
    private boolean mCustomHaixia = false;
    private TextView mTvTipAction;
    private int mScreenWidth;
    private ImageView mIvBackgroud;
    private ImageButton mImgBtnStep1, mImgBtnStep2, mImgBtnStep3, mImgBtnStep4;
    private ImageButton mBtnMute;
    private TextView mBtnTipUser;
    private int mHighSecurity = LIVE_LEVEL_COMMON;
    private boolean isLand=false;
    private MPPreviewWidget mLiveSurfaceView;
    private int mScreenHeight;
    private boolean mShowStep = false;
    private ImageView mImgLiveFaceTip;
    private LinearLayout mLayoutSuc;

    /**
     * Main-thread handler for UI changes: prompt slide animations, shake warnings, the post-switch
     * wait flag and the timeout failure exit.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LIVEDETCT_FINISH:
                    MPLog.d(TAG, "RECEIVE FINISH");

                    break;
                // Shows and voices the current action; unlike the action-switch path it plays
                // sound without checking mVoiceEnableState.
                case MSG_FACE_QUAL_DETECT_SUCESS: {
                    String actionStr = getActionDesp(mLastAction);
                    mTvTipAction.setText(actionStr);
                    playActionSound(mLastAction);
                    break;
                }
                // Slides the prompt off to the left over 500 ms. MSG_LIVEDETCT_CHANGSTATE_IN
                // follows 500 ms later with the new text sliding in from the right.
                case MSG_LIVEDETCT_CHANGSTATE_OUT:
                {
                    mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    TranslateAnimation animator = new TranslateAnimation(0.0f, -mScreenWidth, 0.0f, 0.0f);
                    animator.setDuration(500);
                    mTvTipAction.startAnimation(animator);
                    break;
                }
                case MSG_LIVEDETCT_CHANGSTATE_IN:
                {
                    String actionDesp = getActionDesp(mLastAction);
                    mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    TranslateAnimation animatorIn = new TranslateAnimation(mScreenWidth, 0.0f, 0.0f, 0.0f);
                    animatorIn.setDuration(500);
                    mTvTipAction.startAnimation(animatorIn);
                    mTvTipAction.setText(actionDesp);
                    break;
                }
                case MSG_TIMEOUT_UPDATE:

                    break;

                // The guard makes repeated shake messages within one warning show it only once;
                // the cancel message is scheduled only here.
                case MSG_SENSOR_SPEED:
                    if (!mSensorSpeedUp)
                    {
                        mSensorSpeedUp = true;

                        mBtnTipUser.setText(getResources().getString(MPUtils.getIdByName(mPackageName, "string",
                                "mp_live_text_tips_shake")));
                        mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable",
                                "mp_loan_live_bg_2"));
                        mBtnTipUser.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(MSG_SENSOR_CANCEL, 1200);
                    }

                    break;
                case MSG_SENSOR_CANCEL:
                    mSensorSpeedUp = false;

                    // Restores the normal background but leaves the tip text visible; it is hidden
                    // on the next face result in onLiveDetected.
                    mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_loan_live_bg"));
                    break;
                case MSG_LIVEDETCT_CANCEL_WAIT:
                    mNeedWaiting = false;
                    break;
                // Sent by mTimerUpdateTask when the countdown runs out. It returns result -1 with
                // empty image fields and releases the camera before finishing.
                case MSG_LIVEDETECT_FAIL_FINISH:
                {
                    MPLog.d(TAG, "FAIL FINISH");
                    Intent i = new Intent();
                    String liveResult = onLiveDetectFinish(-1,
                            mSavePath);
                    i.putExtra("result", liveResult);
                    setResult(RESULT_OK, i);
                    if (mCamera != null) {
                        mCamera.releaseCamera();
                        mCamera = null;
                    }
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so every intent option is already in its field when the base
        // class's onCreate executes.
        initParams();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mScreenWidth = dm.widthPixels;
        mScreenHeight=dm.heightPixels;
        mPackageName = getApplicationContext().getPackageName();
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_live_activity_live_detect_circle"));
        mSoundPlayer = new MPLiveSoundPlayer(this, null);
        // isLand picks the camera rotation (0 or 90) and the face-mask geometry in
        // constructDetectParam; it is read once, here.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            isLand=true;
        }

        // The step header and the Next button are shown only when the caller passed a non-empty
        // "stepsseq" array.
        if (mStepDesp == null || mStepDesp.length == 0) {
            mShowStep = false;
        } else {
            mShowStep = true;
        }

        initView();
        mFinish = false;
    }

    /**
     * Reads and clamps intent options; with no intent, every field keeps its initializer default.
     */
    private void initParams() {
        Intent it = getIntent();
        if (it != null) {
            mStepAll = it.getIntExtra("currentstep", 0);
            mStepDesp = it.getStringArrayExtra("stepsseq");
            mHighSecurity = it.getIntExtra("securitylevel", LIVE_LEVEL_COMMON);
            if (mHighSecurity < LIVE_LEVEL_COMMON || mHighSecurity > LIVE_LEVEL_CUSTOM) {
                mHighSecurity = LIVE_LEVEL_COMMON;
            }

            // A negative custom timeout or frame limit falls back to the COMMON defaults. Zero is
            // kept: a zero timeout disables the countdown, and a zero frame limit disables the
            // face-loss exit.
            if (LIVE_LEVEL_CUSTOM == mHighSecurity) {
                mTimeoutTimer = it.getIntExtra("actiontimeout", DEFAUT_ACTION_TIME[LIVE_LEVEL_COMMON]);
                if (mTimeoutTimer < 0) {
                    mTimeoutTimer = DEFAUT_ACTION_TIME[LIVE_LEVEL_COMMON];
                }
                mMaxNoFaceTimer = it.getIntExtra("maxframes", DEFAUT_FACE_OUT_FRAMES[LIVE_LEVEL_COMMON]);
                if (mMaxNoFaceTimer < 0) {
                    mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[LIVE_LEVEL_COMMON];
                }
            } else {
                mTimeoutTimer = DEFAUT_ACTION_TIME[mHighSecurity];
                mMaxNoFaceTimer = DEFAUT_FACE_OUT_FRAMES[mHighSecurity];
            }
            // Caps every level at 20 seconds, so a custom 30 becomes 20.
            if (mTimeoutTimer > DEFAUT_MAX_TIME) {
                mTimeoutTimer = DEFAUT_MAX_TIME;
            }
            mActionNum = it.getIntExtra("actioncount", DEFAUT_ACTION_NUM);
            // Action counts outside 2 to 4 fall back to 2, which keeps mActionNum within the four
            // action ids and the four step icons.
            if (mActionNum < 2 || mActionNum > 4) {
                mActionNum = 2;
            }
            mSaveFlag = it.getIntExtra("saveflag", 1);
            mSavePath = it.getStringExtra("savepath");
            mModeSilent = it.getBooleanExtra("silentflag", false);
            mRemoteSilent = it.getBooleanExtra("remoteflag", false);
            mRemoteRVSPSilent = it.getBooleanExtra("remotesilent", false);
            mSilentInAction = it.getBooleanExtra("silentaction", false);

            if (TextUtils.isEmpty(mSavePath)) {
                mSavePath = "/sdcard/Landevio/APP/livedetect/";
            }
            mActionSequeue = it.getIntArrayExtra("actionsequeue");
            // The caller's sequence must hold two entries per action; only even indices are read
            // later. With 3 actions a 6-entry array is kept and entries 0, 2 and 4 are used, while
            // a 5-entry array is dropped in favor of a random order.
            if ((mActionSequeue != null) && mActionSequeue.length != (mActionNum * 2)) {
                mActionSequeue = null;
            }
            mLimitshake = it.getFloatExtra("limitshake", SENSOR_SPEED_THRESHOLD);
            mLimitangle = it.getIntExtra("limitangle", SENSOR_ANGLE_THRESHOLD);
            mSignText = it.getStringExtra("signtext");
            mVoiceEnableState=it.getBooleanExtra("voiceflag",true);
            // Creates the save directory up front so the algorithm can write the captured face
            // images there.
            File file = new File(mSavePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the camera that onPause released, but only once init has succeeded and the
        // check has not finished. The silent constructor takes no rotation or size, while the
        // other two use 0 degrees for landscape or 90 for portrait at 1280x720.
        if (mCamera == null && mAuthority && !mFinish && mLiveSurfaceView != null) {
            if (mModeSilent) {
                mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else if (isLand) {
                mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 1280, 720);
            } else {
                mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT, 90, 1280, 720);
            }
            mLiveSurfaceView.init(mCamera);
        }
        // Re-registered on every resume because onPause unregisters the listener.
        registerSensor();
    }

    private void initView() {
        // Must run before the views below are looked up; it only touches the step header views.
        setCurrentStep(mStepAll, mStepDesp);

        mIvBackgroud = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "img_person"));
        mBtnTipUser = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textViewTipUser"));
        mImgLiveFaceTip = (ImageView)findViewById(MPUtils.getIdByName(mPackageName,"id","imgLiveFaceTip"));

        mLiveSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_live"));
        mBtnBack = (Button)findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));
        // Leaves without calling setResult, so the caller gets the default canceled result rather
        // than a JSON payload.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCamera != null) {
                    mCamera.releaseCamera();
                    mCamera = null;
                }
                finish();
            }
        });
        mBtnMute = (ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_mute"));
        mBtnMute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                changeVoiceState();

            }
        });

        // Starts disabled; the success branch in onLiveDetected enables it when steps are shown,
        // and clicking returns result 0.
        mBtnNext = (Button)findViewById(MPUtils.getIdByName(mPackageName, "id", "btnNext"));
        mBtnNext.setEnabled(false);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent resIntent = new Intent();
                String liveResult = onLiveDetectFinish(0,
                        mSavePath);
                resIntent.putExtra("result", liveResult);
                setResult(RESULT_OK, resIntent);
                finish();
            }
        });
        if (!mShowStep) {
            mBtnNext.setVisibility(View.INVISIBLE);
        }

        mLayoutSuc = (LinearLayout)findViewById(MPUtils.getIdByName(mPackageName,"id","layoutSuc"));


        mTvTipAction = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tip_action"));
        mImgBtnStep1 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step1"));
        mImgBtnStep2 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step2"));
        mImgBtnStep3 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step3"));
        mImgBtnStep4 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step4"));

        // Silent mode hides the action prompt and all step icons and starts no countdown, so only
        // face-loss and algorithm results can end it.
        if (mModeSilent) {
            mTvTipAction.setVisibility(View.INVISIBLE);
            mImgBtnStep1.setVisibility(View.INVISIBLE);
            mImgBtnStep2.setVisibility(View.INVISIBLE);
            mImgBtnStep3.setVisibility(View.INVISIBLE);
            mImgBtnStep4.setVisibility(View.INVISIBLE);
            if (mAuthority) {
                mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT);
                mLiveSurfaceView.init(mCamera);

            }
        } else {
            // Starts the countdown by posting the task once on mHandler; the task itself then
            // moves to mTimerUpdateHandler for later ticks.
            initStepState(mActionNum);
            changStepState(0);
            mCurrentTimer = mTimeoutTimer;
            if (mCurrentTimer > 0) {
                mHandler.post(mTimerUpdateTask);
            }
            // If init has not succeeded yet, no camera or prompt is set here and onResume opens
            // the camera later. In that case the first prompt text and sound are not shown by this
            // method.
            if (mAuthority) {
                if(isLand) {
                    mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 1280, 720);
                }else{
                    mCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_FRONT, 90, 1280, 720);
                }
                mLiveSurfaceView.init(mCamera);

                String actionStr = getActionDesp(mLastAction);
                mTvTipAction.setText(actionStr);

                if (mVoiceEnableState) {
                    playActionSound(mLastAction);
                    mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_voice"));
                }else {
                    mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_mute"));
                }
            }

        }
    }

    /**
     * seq picks the header drawable by name, so seq 2 loads "mp_load_step2". Step labels are
     * filled only when at least three are given, and entries past the third are ignored.
     */
    private void setCurrentStep(int seq, String[] steps) {

        if (steps == null || steps.length == 0) {
            FrameLayout flStepId = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "layoutStepId"));
            flStepId.setVisibility(View.GONE);
        } else {
            ImageView imgStepBg = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgStepBg"));
            imgStepBg.setImageResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_load_step" + seq));

            if (steps.length >= 3) {
                TextView textStep1 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep1"));
                textStep1.setText(steps[0]);

                TextView textStep2 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep2"));
                textStep2.setText(steps[1]);

                TextView textStep3 = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textStep3"));
                textStep3.setText(steps[2]);
            }
        }
    }

    /**
     * Hides the step icons beyond actionNum: 2 hides icons 3 and 4, 3 hides icon 4, and 4 shows
     * all. Out-of-range counts are treated as 3.
     */
    private void initStepState(int actionNum) {
        if (actionNum < 2 || actionNum > 4) {
            actionNum = 3;
        }
        if (actionNum == 2) {
            mImgBtnStep3.setVisibility(View.GONE);
            mImgBtnStep4.setVisibility(View.GONE);
        } else if (actionNum == 3) {
            mImgBtnStep4.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the flag and the button image. Sound already playing is not stopped, and later
     * action switches check the flag.
     */
    protected void changeVoiceState() {
        if (mVoiceEnableState) {
            mVoiceEnableState = false;
            mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_mute"));
        }else {
            mVoiceEnableState =true;
            mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_voice"));
        }
    }

    /**
     * Enables icons 1 through step; any step of 4 or more enables all four. mCurrentStep 2, for
     * example, lights icons 1 and 2.
     */
    private void changStepState(int step) {
        if (step == 0) {
            mImgBtnStep1.setEnabled(false);
            mImgBtnStep2.setEnabled(false);
            mImgBtnStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        } else if (step == 1) {
            mImgBtnStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(false);
            mImgBtnStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        } else if (step == 2) {
            mImgBtnStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        } else if (step == 3) {
            mImgBtnStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(true);
            mImgBtnStep4.setEnabled(false);
        } else {
            mImgBtnStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(true);
            mImgBtnStep4.setEnabled(true);
        }
    }

    private void swap(int[] solutionArr, int ranIndex, int i) {
        int tmp = solutionArr[i];
        solutionArr[i] = solutionArr[ranIndex];
        solutionArr[ranIndex] = tmp;
    }

    /**
     * Fills 0..len-1 and then swaps each slot with a random slot, giving a shuffled order of
     * distinct values. With len 4 every action id 0 to 3 appears once, so taking the first
     * mActionNum entries never repeats an action.
     */
    private int[] createIntArrays(int len) {
        int[] solutionArr = new int[len];
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            solutionArr[i] = i;
        }
        for (int i = 0; i < len; i++) {
            int ranIndex = random.nextInt(len);
            swap(solutionArr, ranIndex, i);
        }
        return solutionArr;
    }

    @Override
    protected void onPause() {
        // Releases the sound player and camera, and stops sensor events, while the activity is not
        // visible; onResume recreates the camera when allowed.
        super.onPause();
        if (mSoundPlayer != null) {
            mSoundPlayer.releaseMediaPlayer();
        }
        if (mCamera != null) {
            mCamera.releaseCamera();
            mCamera = null;
        }

        unRegisterSensor();
    }

    /**
     * Image fields are filled only for a success (result 0) with saving enabled, and they name the
     * three files the algorithm saved under mSavePath. The imagepath argument is not read. On
     * JSONException it returns an empty string.
     */
    protected String onLiveDetectFinish(int result, String imagepath) {
        String jsonString = "";
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
            if (mSaveFlag == 1 && result == 0) {
                object.put("imagepath", mSavePath);
                object.put("imagelive01", "face_from_live_detect_" + 0 + ".jpg");
                object.put("imagelive02", "face_from_live_detect_" + 1 + ".jpg");
                object.put("imagelive03", "face_from_live_detect_" + 2 + ".jpg");
            }else {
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

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are skipped entirely while a shake warning is showing or during the one-second
        // wait after an action switch.
        if (!mSensorSpeedUp && !mNeedWaiting) {
            long start = System.nanoTime();
            MPLiveDetectParam param = constructDetectParam(data, camera);
            mAlgAgent.executeAlgorithm(param);
            long duration = System.nanoTime() - start;
            MPLog.d("Landevio", "LiveDetect  executeAlgorithm alg time=" + duration / 1000000 + "ms");

            // Hands the buffer back to the camera for reuse only after the algorithm call has
            // returned, since the algorithm reads data in place.
            if (mCamera != null) {
                mCamera.addCallbackBuffer(data);
            }
        }
    }

    private MPLiveDetectParam constructDetectParam(byte[] data, Camera camera) {
        MPLiveDetectParam param = new MPLiveDetectParam();
        // Preview size is read from the camera once and cached. If that read throws, no parameter
        // object is built and null is returned.
        if (mWidth==0||mHeight==0) {
            try {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
            } catch (Exception e) {
                MPLog.w(TAG, "camera get parameters failed");
                return null;
            }
        }
        param.flag = 0;
        param.data = data;
        param.width = mWidth;
        param.height = mHeight;
        param.length = data.length;
        //旋转适配
        if(!isLand){
            int benchmark_w = 1080;
            int benchmark_h = 1920;
            MPLog.i("Camera","width="+mWidth+",height="+mHeight);
            int[] mask = {140, 580, 800, 800}; //固定 {left, top, width, height}
            float scale_w = (float) mHeight / benchmark_w;
            float scale_h = (float) mWidth / benchmark_h;
            param.faceLeft = (int)(mask[0] * scale_w);
            param.faceWidth = (int)(mask[2] * scale_w);
            param.faceTop = (int)(mask[1] * scale_h);
            param.faceHeight = (int)(mask[3] * scale_h);
            param.rotate = 1;
            param.minface = 0.25f;
            param.cutTopRatio = 0.25f;
            param.cutLeftRatio = 0.0f;
        }else{
            // Landscape uses a 1280x720 reference with no rotation. A 1280x720 preview keeps the
            // mask as is (350, 20, 540x540), and a 640x360 preview halves it to 175, 10, 270x270.
            int benchmark_w = 1280;
            int benchmark_h = 720;
            MPLog.i("Camera","width="+mWidth+",height="+mHeight);
            int[] mask = {350, 20, 540, 540}; //固定 {left, top, width, height}
            float scale_w = (float) mWidth / benchmark_w;
            float scale_h = (float) mHeight / benchmark_h;
            param.faceLeft = (int)(mask[0] * scale_w);
            param.faceWidth = (int)(mask[2] * scale_w);
            param.faceTop = (int)(mask[1] * scale_h);
            param.faceHeight = (int)(mask[3] * scale_h);
            param.rotate = 0;
            param.minface = 0.2f;
            param.cutTopRatio = 0.1f;
            param.cutLeftRatio = 0.1f;
        }
        return param;
    }

    /**
     * Reads the preview size on every call. It sets bit 0 of flag when dual-frame mode is on and
     * reuses the last result's face rectangle, whose array is read in the order left, width, top,
     * height. It bounds detection to 15 to 30 frames.
     */
    private MPLiveDetectParam constructDetectParamSilent(byte[] data, Camera camera) {
        MPLiveDetectParam param = new MPLiveDetectParam();
        int width = camera.getParameters().getPreviewSize().width;
        int height = camera.getParameters().getPreviewSize().height;
        if (mSilentDualFrame) {
            param.flag |= 1;
        } else {
            param.flag = 0;
        }
        param.data = data;
        param.width = width;
        param.height = height;
        param.length = data.length;
        if (mLiveActionResult != null && mLiveActionResult.faceRect != null) {
            param.faceLeft = mLiveActionResult.faceRect[0];
            param.faceWidth = mLiveActionResult.faceRect[1];
            param.faceTop = mLiveActionResult.faceRect[2];
            param.faceHeight = mLiveActionResult.faceRect[3];
        }
        param.min_detframe = 15;
        param.max_detframe = 30;
        return param;
    }

    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(this, 1);
    }

    @Override
    protected void initAlgorithmListener() {
        // Result callback for the main algorithm agent. onAlgorithmInit builds a fresh init
        // parameter each time and also resets mLastAction to the first action.
        mListener = new IMPLiveDetectListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                constructInitParam();
                return mMPLiveDetectInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                MPLog.d("[live]", "onAlgorithmFinished");
                return 0;
            }

            @Override
            public void onLiveDetected(MPLiveDetectResult result) {
                mLiveActionResult = result;
                if (result != null) {
                    MPLog.d("Landevio","LiveDetect  executeAlgorithm code=" + result.status
                            + ", alg result="
                            + result.liveResult
                            + ",voteResult="
                            + result.voteResult + ",currentAction=" + result.currentAction);

                    // Status 9 is ignored, and once mFinish is set every later result is dropped,
                    // so exit paths cannot run twice.
                    if (result.liveResult == 9 || mFinish) {
                        return;
                    }

                    // -99 ends the check as a success. The countdown is stopped first so a timeout
                    // cannot overwrite the result. Remote RVSP verification takes priority over
                    // HTTP upload, and only with neither is the local result returned or the Next
                    // button enabled.
                    if (result.liveResult == -99) {
                        mFinish = true;
                        if(mTimerUpdateHandler!=null){
                            mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
                        }
                        if (mRemoteRVSPSilent) {
                            uploadLiveImages2();
                        }else if (mRemoteSilent) {
                            uploadLiveImages();
                        }else {
                            if (mCamera != null) {
                                mCamera.releaseCamera();
                                mCamera = null;
                            }
                            if (mShowStep){
                                mLayoutSuc.setVisibility(View.VISIBLE);
                                mBtnNext.setEnabled(true);
                                mBtnNext.setBackgroundResource(MPUtils.getIdByName(mPackageName,"drawable","bg_btn"));
                            }else {
                                Intent resIntent = new Intent();
                                String liveResult = onLiveDetectFinish(0,
                                        mSavePath);
                                resIntent.putExtra("result", liveResult);
                                setResult(RESULT_OK, resIntent);
                                finish();
                            }

                        }

                    } else if (result.liveResult == -10 ){
                        mFinish = true;
                        Intent resIntent = new Intent();
                        String liveResult = onLiveDetectFinish(-1,
                                mSavePath);
                        resIntent.putExtra("result", liveResult);
                        setResult(RESULT_OK, resIntent);
                        MPLog.d("onLiveDetected", "LIVENESS_FINISHED #2");
                        if (mCamera != null) {
                            mCamera.releaseCamera();
                            mCamera = null;
                        }
                        finish();
                    }else {
                        // A non-negative result means a face is present. Negative results count
                        // toward the face-loss limit, but only after a face has been seen once. At
                        // HIGH level (limit 2) two consecutive negatives after a face end the
                        // check with -1.
                        if (result.liveResult >= 0) {
                            mHasFace = true;
                            mNoFaceTimer = 0;
                            mImgLiveFaceTip.setVisibility(View.INVISIBLE);
                            mBtnTipUser.setVisibility(View.INVISIBLE);
                        } else {//人脸消失
                            ++mNoFaceTimer;
                            if (mHasFace && (mMaxNoFaceTimer > 0) && (mNoFaceTimer >= mMaxNoFaceTimer)) {
                                Intent resIntent = new Intent();
                                String liveResult = onLiveDetectFinish(-1,
                                        mSavePath);
                                resIntent.putExtra("result", liveResult);
                                setResult(RESULT_OK, resIntent);
                                MPLog.d("onLiveDetected", "LIVENESS_FINISHED,no face times=" + mNoFaceTimer);
                                if (mCamera != null) {
                                    mCamera.releaseCamera();
                                    mCamera = null;
                                }
                                finish();
                                return;
                            }
                        }
                        // A new currentAction means the previous action was completed: the timeout
                        // restarts, one more step icon lights, the new prompt slides in, and
                        // frames pause for one second.
                        if (mLastAction != result.currentAction) {//新动作出现，活体进行中
                            mCurrentTimer = mTimeoutTimer;
                            mNoFaceTimer = 0;
                            ++mCurrentStep;
                            changStepState(mCurrentStep);

                            if (mVoiceEnableState) {
                                playActionSound(result.currentAction);
                            }
                            mLastAction = result.currentAction;

                            mHandler.sendEmptyMessage(MSG_LIVEDETCT_CHANGSTATE_OUT);
                            mHandler.sendEmptyMessageDelayed(MSG_LIVEDETCT_CHANGSTATE_IN, 500);
                            mNeedWaiting = true;
                            mHandler.sendEmptyMessageDelayed(MSG_LIVEDETCT_CANCEL_WAIT, 1000);
                        }

                        MPLog.d("[live]", "onLiveDetected: liveResult=" + result.liveResult
                                + ",currentAction=" + result.currentAction);
                    }
                }
            }
        };

    }

    /**
     * Multipart upload of the three saved images plus text fields, done off the main thread.
     * onPostExecute runs on the main thread, so camera release and finish happen there.
     */
    protected void uploadLiveImages() {
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg0) {

                // getConfig must run before generateTextContent, because that method reads the
                // boundary from mHttpConfig, which getConfig assigns.
                mHttpClient = new MPHttpClient(getConfig());
                mHttpClient.setupConnection(
                        sLiveDetectServer, null);
                HashMap<String, Object> requestContent = new HashMap<String, Object>();
                requestContent.put("content_data",
                        generateTextContent(getTextMap()));
                requestContent.put("file_list", generateAttachedFileList());
                MPNetParseResult result = mHttpClient.sendRequest(requestContent);
                mHttpClient.closeConnection();
                return generateMatchResult(result);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A parsed value of 2 counts as verified. Every other value, including -1 for an
                // empty or unparsable response, returns failure.
                int liveRet = parseLiveResult(result);
                if (liveRet == 2) {
                    Intent resIntent = new Intent();
                    String liveResult = onLiveDetectFinish(0,
                            mSavePath);
                    resIntent.putExtra("result", liveResult);
                    setResult(RESULT_OK, resIntent);
                    if (mCamera != null) {
                        mCamera.releaseCamera();
                        mCamera = null;
                    }
                    finish();
                } else {
                    Intent resIntent = new Intent();
                    String liveResult = onLiveDetectFinish(-1,
                            mSavePath);
                    resIntent.putExtra("result", liveResult);
                    setResult(RESULT_OK, resIntent);
                    if (mCamera != null) {
                        mCamera.releaseCamera();
                        mCamera = null;
                    }
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Builds a second agent and its listener on first use only, then runs it in the background on
     * the three saved images. Its result arrives through mRemoteListener, not through the return
     * value of the task.
     */
    protected void uploadLiveImages2() {
        if (mRemoteAlgAgent == null) {
            mRemoteAlgAgent = new MPAlgorithmAgent(this,
                    1);
            mRemoteInitParam = new MPLiveDetectInitParam();
            if (mSaveFlag == 1) {
                mRemoteInitParam.flag |= 0x10;
                mRemoteInitParam.savePicPath = mSavePath;
                mRemoteInitParam.savePicName = "face_from_live_detect";
            } else {
                mRemoteInitParam.flag = 0;
            }
            if (!TextUtils.isEmpty(mSignText)) {
                mRemoteInitParam.waterText = mSignText;
            }
            // Flags are OR-ed onto the save bit 0x10. The remote-silent case adds 0x40 and 0x100,
            // silent mode adds 0x40 and silent-in-action adds 0x80, in that priority.
            if (mRemoteRVSPSilent) {
                mRemoteInitParam.flag |= 0x40;
                mRemoteInitParam.flag |= 0x100;
            } else if (mModeSilent) {
                mRemoteInitParam.flag |= 0x40;
            } else if (mSilentInAction) {//silent in action
                mRemoteInitParam.flag |= 0x80;
            }
            mRemoteInitParam.context = getApplicationContext();
            mRemoteListener = new IMPLiveDetectListener() {

                @Override
                public MPAlgorithmInitParam onAlgorithmInit() {
                    return mRemoteInitParam;
                }

                @Override
                public int onAlgorithmFinished(MPAlgorithmResult result) {
                    return 0;
                }

                @Override
                public void onLiveDetected(MPLiveDetectResult result) {
                    if (result != null) {
                        MPLog.d("Landevio","LiveDetect  executeAlgorithm code=" + result.status
                                + ", alg result="
                                + result.liveResult + ",voteResult="
                                + result.voteResult + ",currentAction=" + result.currentAction);

                        // Only status 8 is acted on: remoteResult 2 returns success, and any other
                        // value returns -1. Results with other statuses are logged and ignored.
                        if (result.liveResult == 8) {//remote verified process finished
                            if (result.remoteResult == 2) {//remote verified success
                                Intent resIntent = new Intent();
                                String liveResult = onLiveDetectFinish(0,
                                        mSavePath);
                                resIntent.putExtra("result", liveResult);
                                setResult(RESULT_OK, resIntent);
                                if (mCamera != null) {
                                    mCamera.releaseCamera();
                                    mCamera = null;
                                }
                                finish();
                            } else if (result.remoteResult == 1) {
                                Intent resIntent = new Intent();
                                String liveResult = onLiveDetectFinish(-1,
                                        mSavePath);
                                resIntent.putExtra("result", liveResult);
                                setResult(RESULT_OK, resIntent);
                                if (mCamera != null) {
                                    mCamera.releaseCamera();
                                    mCamera = null;
                                }
                                finish();
                            } else {
                                Intent resIntent = new Intent();
                                String liveResult = onLiveDetectFinish(-1,
                                        mSavePath);
                                resIntent.putExtra("result", liveResult);
                                setResult(RESULT_OK, resIntent);
                                if (mCamera != null) {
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


        new AsyncTask<Void, Integer, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                long start = System.nanoTime();
                MPLiveDetectParam param = new MPLiveDetectParam();
                param.imageList = new ArrayList<String>();
                // Paths must match the names the algorithm saved, savePicName plus "_0" to "_2"
                // with ".jpg", under mSavePath.
                for (int i = 0; i < 3; ++i) {
                    param.imageList.add(mSavePath + File.separator
                            + "face_from_live_detect_" + i + ".jpg");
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
     * Returns the integer text of the first "result" element and -1 otherwise. An empty or null
     * input, a missing element, or non-numeric text all give -1. For example
     * "<r><result>2</result></r>" yields 2, while text with surrounding whitespace fails
     * Integer.parseInt and yields -1.
     */
    protected int parseLiveResult(String result) {
        int ret = -1;
        if (result == null || result.length() == 0) {
            return ret;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int evtType = xpp.getEventType();
            boolean isResult = false;
            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        String strNode = xpp.getName();
                        if ("result".equals(strNode)) {
                            isResult = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (isResult) {
                            String text = xpp.getText();
                            if (!TextUtils.isEmpty(text)) {
                                ret = Integer.parseInt(text);
                                return ret;
                            } else {
                                isResult = false;
                            }
                        }
                        break;
                }
                evtType = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Passes through the response body text; a null response gives null, which parseLiveResult
     * turns into -1.
     */
    protected String generateMatchResult(MPNetParseResult result) {
        String contentResultText = null;
        if (result != null) {
            MPLog.i("silent livedetect", result.getContentText());
            contentResultText = result.getContentText();
        }
        return contentResultText;
    }

    /**
     * Attaches the three saved images as form fields ImageFile1 to ImageFile3, in capture order.
     */
    protected Object generateAttachedFileList() {
        ArrayList<MPFile> fileList = new ArrayList<MPFile>();
        for (int i = 0; i < 3; ++i) {
            MPFile f = new MPFile(mSavePath + File.separator
                    + "face_from_live_detect_" + i + ".jpg", "ImageFile" + (i + 1));
            fileList.add(f);
        }
        return fileList;
    }

    /**
     * Fixed single text field sent with the upload.
     */
    protected Map<String, String> getTextMap() {
        HashMap<String, String> textMap = new HashMap<String, String>();
        textMap.put("runningNo", "20170926");
        return textMap;
    }

    /**
     * Each non-empty entry becomes one multipart text part: CRLF, "--", the boundary, CRLF, a
     * Content-Disposition line naming the field, a blank line, then the value. Entries with empty
     * values are skipped, and an empty or null map returns null.
     */
    protected String generateTextContent(Map<String, String> textMap) {
        if (textMap == null || textMap.size() == 0) {
            MPLog.i(TAG, "generateTextContent->text map is empty");
            return null;
        }
        StringBuilder strBuilder = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = textMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String inputName = entry.getKey();
            String inputValue = entry.getValue();
            if (TextUtils.isEmpty(inputValue)) {
                continue;
            }
            strBuilder.append("\r\n").append("--").append(mHttpConfig.boundary).append("\r\n");
            strBuilder.append("Content-Disposition: form-data; name=\"" + inputName + "\"\r\n\r\n");
            strBuilder.append(inputValue);
        }
        return strBuilder.toString();
    }

    /**
     * Also stores the config in mHttpConfig as a side effect, which generateTextContent depends
     * on. The timeout is 30 seconds with one retry.
     */
    protected MPHttpConfig getConfig() {
        mHttpConfig = new MPHttpConfig();
        mHttpConfig.timeOut = 30000;
        mHttpConfig.cacheSize = 1024;
        mHttpConfig.keepAlive = true;
        mHttpConfig.parseType = 1;
        mHttpConfig.contentType = "multipart/form-data";
        mHttpConfig.retryTimes = 1;
        mHttpConfig.boundary = "-----------------------------8d47295fec4ee0a";
        return mHttpConfig;
    }

    /**
     * Maps action ids to voice prompts: 0 mouth, 1 yaw, 2 pitch, 3 blink. Other ids play nothing.
     */
    private void playActionSound(int currentAction) {
        switch (currentAction) {
            case 0:
                mSoundPlayer.playSound(
                        MPUtils.getIdByName(mPackageName, "raw", "mp_live_mouth_open_close"), true,
                        true);
                break;
            case 1:
                mSoundPlayer.playSound(
                        MPUtils.getIdByName(mPackageName, "raw", "mp_live_yaw_left_right"), true,
                        true);
                break;
            case 2:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw",
                        "mp_live_pitch_up_down"), true, true);
                break;
            case 3:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw",
                        "mp_live_eye_blink"), true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same action-id order as playActionSound. The resource path returns null for ids
     * outside 0 to 3, while the inline-literal path indexes the array directly.
     */
    protected String getActionDesp(int currentAction) {
        String res = null;
        if (mCustomHaixia) {
            String[] actiosDesp = { "请缓慢张嘴闭嘴", "请缓慢摇头", "请缓慢仰头低头", "请缓慢睁眼闭眼" };
            res = actiosDesp[currentAction];
        } else {
            String[] actiosDesp = {
                    "mp_live_tip_action_mouth",
                    "mp_live_tip_action_yaw", "mp_live_tip_action_pitch",
                    "mp_live_tip_action_eye_blink" };
            if (currentAction >= 0 && currentAction < 4) {
                res = getResources().getString(MPUtils.getIdByName(mPackageName,
                        "string", actiosDesp[currentAction]));
            }
        }

        return res;
    }

    /**
     * Builds the init parameter for the main agent from the intent options. The action list uses
     * the caller's sequence (even indices only) or the first mActionNum ids of a shuffled 0 to 3,
     * and mLastAction is set to the first action.
     */
    @Override
    protected void constructInitParam() {
        mMPLiveDetectInitParam = new MPLiveDetectInitParam();
        if (mSaveFlag == 1) {
            mMPLiveDetectInitParam.flag |= 0x10;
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
        mMPLiveDetectInitParam.context = getApplicationContext();
        mMPLiveDetectInitParam.liveActions = new LinkedList<MPLiveAction>();
        if (mActionSequeue != null) {
            for (int i = 0; i < mActionNum; ++i) {
                MPLiveAction action = new MPLiveAction(mActionSequeue[i * 2], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }
            mLastAction = mActionSequeue[0];
        } else {
            int[] randAction = createIntArrays(4);
            for (int i = 0; i < mActionNum; ++i) {
                MPLiveAction action = new MPLiveAction(randAction[i], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }
            mLastAction = randAction[0];
        }
    }

    /**
     * Same as constructInitParam but without watermark or mode flags. Without a caller sequence it
     * always picks two actions from the ids 0 and 1, whatever mActionNum is.
     */
    protected void constructInitParamSilent() {
        mMPLiveDetectInitParam = new MPLiveDetectInitParam();
        if (mSaveFlag == 1) {
            mMPLiveDetectInitParam.flag |= 0x10;
            mMPLiveDetectInitParam.savePicPath = mSavePath;
            mMPLiveDetectInitParam.savePicName = "face_from_live_detect";
        } else {
            mMPLiveDetectInitParam.flag = 0;
        }
        mMPLiveDetectInitParam.context = getApplicationContext();
        mMPLiveDetectInitParam.liveActions = new LinkedList<MPLiveAction>();
        if (mActionSequeue != null) {
            for (int i = 0; i < mActionNum; ++i) {
                MPLiveAction action = new MPLiveAction(mActionSequeue[i * 2], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }
            mLastAction = mActionSequeue[0];
        } else {
            int[] randAction = createIntArrays(2);
            for (int i = 0; i < 2; ++i) {
                MPLiveAction action = new MPLiveAction(randAction[i], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }
            mLastAction = randAction[0];
        }
    }

    @Override
    protected void onAlgorithInit(int ret) {
        // A negative init result shows a toast and finishes without setting a result. Success sets
        // mAuthority, which allows the camera to be opened.
        if (ret < 0) {
            Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT)
                    .show();
            mAuthority = false;
            finish();
        } else {
            mAuthority = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending countdown tick; tick scheduling moves to mTimerUpdateHandler after the
        // first run.
        if ( (mTimeoutTimer > 0) && (mTimerUpdateHandler != null) ) {
            mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
        }
        if (mRemoteAlgAgent != null) {
            mRemoteAlgAgent.releaseAlgorithm();
            mRemoteAlgAgent = null;
        }
    }

    @Override
    protected boolean onDetectedSuccess(String params, Bitmap imgCapture) {
        return true;
    }

    @Override
    protected void onDetectedRestart() {

    }

    /**
     * Ticks once per second. A timeout of 15 fails about 14 seconds after the last reset, because
     * the tick that finds mCurrentTimer at 1 sends the failure instead of counting down. The first
     * tick creates mTimerUpdateHandler lazily.
     */
    private Runnable mTimerUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mCurrentTimer > 1) {
                --mCurrentTimer;
                if (mTimerUpdateHandler != null) {
                    mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                } else {
                    mTimerUpdateHandler = new Handler();
                    mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                }

                mHandler.sendEmptyMessage(MSG_TIMEOUT_UPDATE);
            } else {
                mHandler.sendEmptyMessage(MSG_LIVEDETECT_FAIL_FINISH);
            }
        }
    };

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Samples closer than 100 ms apart are dropped, and none are processed until a face has
        // been seen.
        long currentUpdateTime = System.currentTimeMillis();

        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < SENSOR_UPTATE_INTERVAL_TIME||(!mHasFace)) {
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

        Log.i("shake", "x=" + event.values[SensorManager.DATA_X] + ",y= " + event.values[SensorManager.DATA_Y] + "z= "
                + event.values[SensorManager.DATA_Z]);
        // Speed is the change in acceleration magnitude per millisecond, times 10000. A change of
        // magnitude 3 over 100 ms gives 300, which exceeds the default 250 and raises the warning.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        Log.i("shake", "speed:" + speed);

        float valX = x;
        float valY = y;

        // Angle of the device tilt from the y axis in degrees. With x 2 and y 9.8 it is about 11.5
        // degrees, over the default 10, so the warning fires. Requiring y above 1.5 limits the
        // tilt check to a roughly upright phone.
        double xyTheta = Math.atan2(valX, valY) / Math.PI * 180;
        if (!mFinish && !mSensorSpeedUp && (speed > mLimitshake * 100 || ((valY > 1.5) && (Math.abs(xyTheta) > mLimitangle)))) {
            mHandler.sendEmptyMessage(MSG_SENSOR_SPEED);
        }

    }

    /**
     * Devices without an accelerometer simply skip shake detection.
     */
    public void registerSensor() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Zeroes the stored axes so the first sample after re-registering is compared against zero.
     * lastUpdateTime is kept.
     */
    public void unRegisterSensor() {
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        mSensorManager.unregisterListener(this);
    }

}
