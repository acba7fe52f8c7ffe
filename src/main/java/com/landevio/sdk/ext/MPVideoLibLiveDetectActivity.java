/*
 * Runs a front-camera liveness check that asks the user to perform two to four face actions while
 * the same preview frames are recorded to a video file, then returns a JSON summary to the caller.
 * Intent extras are read into fields first. The views, camera and first prompt are built only once
 * the algorithm base class has reported a successful init, and recording starts after the camera
 * preview reports a nonzero width. Each preview frame is copied to the video library and handed to
 * the detection agent, whose listener advances the step indicators, prompt text and sound, or ends
 * the activity. A per-action countdown and a no-face counter can also end it with a failure
 * result, and each result path calls stopVideo before finish.
 */
package com.landevio.sdk.ext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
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
import com.landevio.sdk.mpvideolib.IMPVideoLibListener;
import com.landevio.sdk.mpvideolib.MPVideoLib;
import com.landevio.sdk.mpvideolib.MPVideoLibInitParam;
import com.landevio.sdk.mpvideolib.MPVideoLibParam;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体录像
 */
public class MPVideoLibLiveDetectActivity extends MPAbsAlgorithmActivity {
    private static final String TAG = "MPLiveDetectActivity";

    /**
     * Caller-supplied action list. initParams keeps it only when its length is exactly twice the
     * action count, and constructInitParam reads only the even indices, so for three actions an
     * array of six is accepted and entries 0, 2 and 4 become the actions.
     */
    private int[] mActionSequeue;

    private ImageView mIvBackgroud;

    private TextView mTvTipAction;
    private ImageButton mBtnBack;
    private ImageButton mBtnMute;
    private MPPreviewWidget mLiveSurfaceView;

    private ImageButton mImgBtnStep1;
    private ImageButton mImgBtnArrowStep1;
    private ImageButton mImgBtnStep2;
    private ImageButton mImgBtnArrowStep2;
    private ImageButton mImgBtnStep3;
    private ImageButton mImgBtnArrowStep3;
    private ImageButton mImgBtnStep4;

    private TextView mTvDigit;
    private int mCurrentStep=0;		// current step
    /**
     * Index of the action currently prompted: 0 mouth, 1 yaw, 2 pitch, 3 blink, in the order used
     * by getActionDesp and playActionSound. constructInitParam seeds it with the first action, so
     * the first detection result does not count as a change.
     */
    private int mLastAction=0;

    /**
     * Only gates the sound played on an action change; the prompts played from initView and on
     * MSG_FACE_QUAL_DETECT_SUCESS ignore it.
     */
    private boolean mVoiceEnableState=true;

    private MPLiveSoundPlayer mSoundPlayer;
    private String mPackageName;

    private int mScreenWidth;
    private int mScreenHeight;
    private MPCamera mMPCamera;
    private MPVideoLib mMPVideoLib;
    private MPVideoLibInitParam mMPVideoLibInitParam;

    private MPLiveDetectInitParam mMPLiveDetectInitParam;

    /**
     * Preview frame size, cached by constructDetectParam on the first frame and reused afterwards;
     * zero means not yet read.
     */
    private int mWidth;
    private int mHeight;
    private int mColorful;

    private final int DEFAUT_ACTION_NUM=2;    // default is 2
    private final int DEFAUT_ACTION_TIME=15;    // default 15s
    private final int DEFAUT_FACE_OUT_FRAMES=10;    // default is 10

    /**
     * Seconds allowed per action. Negative intent values fall back to 15, and 0 hides the
     * countdown and never starts it.
     */
    private int mTimeoutTimer=15;
    private int mActionNum=2;

    /**
     * When 1, detection is told to save pictures and a successful result reports the picture and
     * video paths; any other value reports empty paths.
     */
    private int mSaveFlag=1;
    private String mSavePath;

    /**
     * A value of 1 stamps each recorded frame with the current time; other values send an empty
     * time text.
     */
    private int mTimeWater;
    private String mTextWater;
    private String mVideoName;
    private String mVideoStorePath;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True between startVideo and stopVideo; it gates frame processing in onPreviewFrame and makes
     * stopVideo act only once.
     */
    private boolean isRecord;

    private Handler mTimerUpdateHandler;
    /**
     * Seconds left for the current action, decremented by mTimerUpdateTask and reset to
     * mTimeoutTimer on each action change.
     */
    private int mCurrentTimer=DEFAUT_ACTION_TIME;
    private Runnable mTimerUpdateTask;

    private boolean mHasFace=false;
    /**
     * Counts detection results without a face since the last face or action change; a
     * mMaxNoFaceTimer of 0 disables the no-face failure.
     */
    private int mNoFaceTimer=0;
    private int mMaxNoFaceTimer=DEFAUT_FACE_OUT_FRAMES;

    private boolean mAuthority=false;		//is success to init authority?

    //begin to record video
    private static final int MSG_LATER_VIDEO_START=5;

    private static final int MSG_LIVEDETCT_FINISH=0;
    private static final int MSG_FACE_QUAL_DETECT_SUCESS=1;
    private static final int MSG_LIVEDETCT_CHANGSTATE_OUT=2;
    private static final int MSG_LIVEDETCT_CHANGSTATE_IN=3;
    private static final int MSG_TIMEOUT_UPDATE=4;
    private static final int MSG_LIVEDETECT_FAIL_FINISH=9;

    /**
     * Started inside startVideo and quit in onDestroy. A HandlerThread can be started only once,
     * so startVideo must not run twice on one activity.
     */
    private HandlerThread mVideoHandlerThread=new HandlerThread("VideoRecord");
    private Handler mVideoRecordHandle;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity; prompt animations, countdown display, delayed recording start and
     * the timeout result all go through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case MSG_LIVEDETCT_FINISH:
                    MPLog.d(TAG, "RECEIVE FINISH");
                    break;
                case MSG_FACE_QUAL_DETECT_SUCESS:
                    // Face quality passed: switch to the second background, then show and play the
                    // pending action's prompt.
                    mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background2"));
                    String actionStr=getActionDesp(mLastAction);
                    mTvTipAction.setText(actionStr);
                    playActionSound(mLastAction);
                    break;
                case MSG_LIVEDETCT_CHANGSTATE_OUT:
                    mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    // Slides the prompt out to the left by one screen width over 500 ms; the text
                    // is not changed here, so the old prompt is what leaves.
                    TranslateAnimation animator=new TranslateAnimation(0, -mScreenWidth, 0, 0);
                    animator.setDuration(500);
                    mTvTipAction.startAnimation(animator);
                    break;
                case MSG_LIVEDETCT_CHANGSTATE_IN:
                    // Arrives 500 ms after the slide-out, so it starts as that ends; the prompt
                    // enters from the right edge already showing the new action's text.
                    String actionDesp=getActionDesp(mLastAction);
                    mTvTipAction.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    TranslateAnimation animatorIn=new TranslateAnimation(mScreenWidth, 0, 0, 0);
                    animatorIn.setDuration(500);
                    mTvTipAction.startAnimation(animatorIn);
                    mTvTipAction.setText(actionDesp);
                    break;
                case MSG_TIMEOUT_UPDATE:
                    if(mTvDigit!=null)
                    {
                        // Only copies the value that mTimerUpdateTask has already decremented into
                        // the view.
                        mTvDigit.setText(""+mCurrentTimer);
                    }
                    break;
                case MSG_LATER_VIDEO_START:
                    // The preview size feeds the encoder's init parameters, so recording waits
                    // until the camera reports a nonzero width, polling every 500 ms.
                    if(mMPCamera.getCurrentPreviewWidth() > 0){
                        startVideo();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_LATER_VIDEO_START, 500);
                    }
                    break;
                case MSG_LIVEDETECT_FAIL_FINISH:
                    // timeout, return result
                    MPLog.d(TAG, "FAIL FINISH");
                    Intent i = new Intent();
                    String liveResult=onLiveDetectFinish(-1, mSavePath);
                    i.putExtra("result", liveResult);
                    // -1 is Activity.RESULT_OK, so a timeout returns an OK code and the failure is
                    // carried only by result -1 inside the JSON.
                    setResult(-1, i);
                    stopVideo();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent extras before super.onCreate, so the action count, paths and limits are
        // already set for anything the base class does during its own onCreate.
        initParams();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth=dm.widthPixels;
        mScreenHeight=dm.heightPixels;

        mPackageName=getApplicationContext().getPackageName();
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_live_activity_live_detect"));
        mSoundPlayer=new MPLiveSoundPlayer(this, null);

        initView();

        // mAuthority is set only by onAlgorithInit, so recording is scheduled here only if that
        // callback has reported success by this point.
        if (mAuthority) {
            mHandler.sendEmptyMessageDelayed(MSG_LATER_VIDEO_START, 500);
        }
    }

    private void initParams() {
        Intent it=getIntent();
        if(it!=null)
        {
            mTimeoutTimer=it.getIntExtra("actiontimeout", DEFAUT_ACTION_TIME);
            if(mTimeoutTimer<0)
            {
                mTimeoutTimer=DEFAUT_ACTION_TIME;
            }

            mActionNum=it.getIntExtra("actioncount", DEFAUT_ACTION_NUM);
            // Counts outside 2 to 4 fall back to 2, matching the four step indicators and the four
            // known actions.
            if(mActionNum<2 || mActionNum>4)
            {
                mActionNum=DEFAUT_ACTION_NUM;
            }

            mSaveFlag=it.getIntExtra("saveflag", 1);
            mSavePath=it.getStringExtra("savepath");
            if (TextUtils.isEmpty(mSavePath)) {
                mSavePath="/sdcard/Landevio/APP/livedetect/";
            }

            mMaxNoFaceTimer=it.getIntExtra("maxframes", DEFAUT_FACE_OUT_FRAMES);
            // Negative values fall back to 10; 0 is kept and turns off the no-face failure in
            // onLiveDetected.
            if(mMaxNoFaceTimer<0)
            {
                mMaxNoFaceTimer=DEFAUT_FACE_OUT_FRAMES;
            }

            mActionSequeue=it.getIntArrayExtra("actionsequeue");
            if(mActionSequeue!=null)
            {
                // A sequence of the wrong length is dropped, and constructInitParam then picks a
                // random order instead.
                if(mActionSequeue.length!=mActionNum*2)
                {
                    mActionSequeue=null;
                }
            }

            mVideoName = getIntent().getStringExtra("videoname");
            if (TextUtils.isEmpty(mVideoName)) {
                // The default name is the local time formatted as yyyyMMddHHmmss plus .mp4:
                // fourteen digits, then the extension.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String dateAndTime = formatter.format(curDate);
                mVideoName = dateAndTime + ".mp4";
            }

            mVideoStorePath = getIntent().getStringExtra("videopath");
            if (TextUtils.isEmpty(mVideoStorePath)) {
                mVideoStorePath = Environment.getExternalStorageDirectory() + "/Landevio/APP/video";
            }

            // Requested size passed to MPCamera. The encoder itself is later set up from the size
            // the camera actually reports.
            mVideoWidth = getIntent().getIntExtra("videowidth", 352);
            mVideoHeight = getIntent().getIntExtra("videoheight", 288);
            mTimeWater = getIntent().getIntExtra("timeneed", 1);
            mTextWater = getIntent().getStringExtra("textwater");
            mColorful = getIntent().getIntExtra("colorful", 1);
        }
    }

    private void initView(){
        mLiveSurfaceView=(MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_live"));
        mIvBackgroud=(ImageView)findViewById(MPUtils.getIdByName(mPackageName, "id", "img_person"));
        mBtnBack=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                finish();
            }
        });

        mBtnMute=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_mute"));
        mBtnMute.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVoiceState();
            }
        });

        mTvTipAction=(TextView)findViewById(MPUtils.getIdByName(mPackageName, "id", "tip_action"));

        mImgBtnStep1=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step1"));
        mImgBtnArrowStep1=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow1"));
        mImgBtnStep2=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step2"));
        mImgBtnArrowStep2=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow2"));
        mImgBtnStep3=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step3"));
        mImgBtnArrowStep3=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step_arrow3"));
        mImgBtnStep4=(ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_step4"));

        // Hides the indicators beyond the action count, then disables them all until the first
        // action change.
        initStepState(mActionNum);
        changStepState(0);

        mTvDigit=(TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_digit"));
        mCurrentTimer=mTimeoutTimer;
        mTvDigit.setText(""+mCurrentTimer);
        // A zero timeout hides the countdown and does not start it. Otherwise the post runs
        // mTimerUpdateTask at once, and that run creates mTimerUpdateHandler and reschedules the
        // task every second.
        if(mCurrentTimer<=0)
        {
            mTvDigit.setVisibility(View.INVISIBLE);
        }
        else
        {
            mHandler.post(mTimerUpdateTask);
            mTvDigit.setVisibility(View.VISIBLE);
        }

        // Camera, preview and first prompt are set up only after a successful algorithm init. The
        // first prompt's sound plays here whatever the mute state.
        if(mAuthority)	// if success to inited authority;
        {
            mMPCamera = new MPCamera(this,
                    this,
                    Camera.CameraInfo.CAMERA_FACING_FRONT,
                    90,
                    mVideoWidth, mVideoHeight);

            mLiveSurfaceView.init(mMPCamera);

            String actionStr=getActionDesp(mLastAction);
            mTvTipAction.setText(actionStr);
            playActionSound(mLastAction);
        }
    }

    private void initStepState(int actionNum)
    {
        // Invalid counts are treated as 2; with 4, every indicator stays visible.
        if(actionNum<2 || actionNum>4)
        {
            actionNum=2;
        }
        if(actionNum==2)
        {
            mImgBtnArrowStep2.setVisibility(View.GONE);
            mImgBtnStep3.setVisibility(View.GONE);
            mImgBtnArrowStep3.setVisibility(View.GONE);
            mImgBtnStep4.setVisibility(View.GONE);
        }
        else if(actionNum==3)
        {
            mImgBtnArrowStep3.setVisibility(View.GONE);
            mImgBtnStep4.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the flag and swaps the button drawable: the voice drawable is shown while muted and
     * the mute drawable while sound is on.
     */
    protected void changeVoiceState() {
        if(mVoiceEnableState)
        {
            mVoiceEnableState=false;
            mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_voice"));
        }
        else
        {
            mVoiceEnableState=true;
            mBtnMute.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_bt_mute"));
        }
    }

    private void  changStepState(int step)
    {
        // Step n enables the first n step icons and the arrow after each. Step 0 disables all, and
        // any value above 3 enables all, so three changes in a four-action run light steps 1 to 3
        // and their arrows.
        if(step==0)
        {
            mImgBtnStep1.setEnabled(false);
            mImgBtnArrowStep1.setEnabled(false);
            mImgBtnStep2.setEnabled(false);
            mImgBtnArrowStep2.setEnabled(false);
            mImgBtnStep3.setEnabled(false);
            mImgBtnArrowStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        }
        else if(step==1)
        {
            mImgBtnStep1.setEnabled(true);
            mImgBtnArrowStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(false);
            mImgBtnArrowStep2.setEnabled(false);
            mImgBtnStep3.setEnabled(false);
            mImgBtnArrowStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        }
        else if(step==2)
        {
            mImgBtnStep1.setEnabled(true);
            mImgBtnArrowStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnArrowStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(false);
            mImgBtnArrowStep3.setEnabled(false);
            mImgBtnStep4.setEnabled(false);
        }
        else if(step==3)
        {
            mImgBtnStep1.setEnabled(true);
            mImgBtnArrowStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnArrowStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(true);
            mImgBtnArrowStep3.setEnabled(true);
            mImgBtnStep4.setEnabled(false);
        }
        else
        {
            mImgBtnStep1.setEnabled(true);
            mImgBtnArrowStep1.setEnabled(true);
            mImgBtnStep2.setEnabled(true);
            mImgBtnArrowStep2.setEnabled(true);
            mImgBtnStep3.setEnabled(true);
            mImgBtnArrowStep3.setEnabled(true);
            mImgBtnStep4.setEnabled(true);
        }
    }

    private void playActionSound(int currentAction)
    {
        // Indices follow getActionDesp's order; an unknown index plays nothing.
        switch (currentAction) {
            case 0:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_mouth_open_close"), true, true);
                break;

            case 1:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_yaw_left_right"), true, true);
                break;

            case 2:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_pitch_up_down"), true, true);
                break;

            case 3:
                mSoundPlayer.playSound(MPUtils.getIdByName(mPackageName, "raw", "mp_live_eye_blink"), true, true);
                break;

            default:
                break;
        }

    }

    protected String getActionDesp(int currentAction) {
        String[] actiosDesp={"mp_live_tip_action_mouth",
                "mp_live_tip_action_yaw",
                "mp_live_tip_action_pitch",
                "mp_live_tip_action_eye_blink"
        };

        // Returns null for an index outside 0 to 3.
        if(currentAction>=0 && currentAction<4)
        {
            return getResources().getString(MPUtils.getIdByName(mPackageName, "string", actiosDesp[currentAction]));
        }
        return null;
    }

    private int[] createIntArrays(int len)
    {
        // Builds the identity 0..len-1, then swaps each position with a random index, so the
        // result is always a permutation. For len 4, every value 0 to 3 appears exactly once,
        // which keeps the actions chosen in constructInitParam distinct.
        int[] solutionArr=new int[len];
        Random random=new Random();
        for(int i=0;i<len;i++)
        {
            solutionArr[i]=i;
        }
        for(int i=0;i<len;i++)
        {
            int ranIndex=random.nextInt(len);
            swap(solutionArr, ranIndex, i);
        }
        return solutionArr;
    }

    private void swap(int[] solutionArr, int ranIndex, int i) {
        int tmp=solutionArr[i];
        solutionArr[i]=solutionArr[ranIndex];
        solutionArr[ranIndex]=tmp;
    }


    @Override
    protected void onPause() {
        // Releases the media player whenever the activity is paused.
        super.onPause();
        if (mSoundPlayer != null)
        {
            mSoundPlayer.releaseMediaPlayer();
        }
    }

    /**
     * Builds the JSON result returned to the caller.
     * @param result  0 on success, -1 on failure
     * @return the result as a JSON string
     */
    protected String onLiveDetectFinish(int result, String imagepath) {
        // An empty string is returned if building the JSON throws. The imagepath argument is not
        // read; the image directory comes from mSavePath.
        String jsonString="";

        JSONObject object=new JSONObject();
        try {
            object.put("result", result);

            // Paths are reported only for a successful run with saving on. The three picture names
            // use the base name set in constructInitParam with suffixes 0 to 2.
            if(mSaveFlag==1 && result==0)
            {
                object.put("imagepath", mSavePath);
                object.put("imagelive01","face_from_live_detect_0.jpg");
                object.put("imagelive02","face_from_live_detect_1.jpg");
                object.put("imagelive03","face_from_live_detect_2.jpg");

                // A store path ending in /video and the name a.mp4 give .../video/a.mp4.
                object.put("videopath", mVideoStorePath + File.separator + mVideoName);
            }
            else
            {
                object.put("imagepath", "");
                object.put("imagelive01","");
                object.put("imagelive02","");
                object.put("imagelive03","");

                object.put("videopath", "");
            }
            jsonString = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    private void saveVideo(byte[] data) {
        // Each frame goes to the video library as operation 3 with its time text; startVideo
        // issues operation 1 and stopVideo issues operation 2.
        MPVideoLibParam param = new MPVideoLibParam();
        param.operation = 3;
        param.srcData = data;
        if (mTimeWater == 1) {
            // Formatted for each frame, so the stamp follows wall time to the second.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(  "yyyy-MM-dd HH:mm:ss");
            String timeWaterStr = simpleDateFormat.format(new Date());
            param.textTimeWater = timeWaterStr;
        } else {
            param.textTimeWater = "";
        }
        mMPVideoLib.executeAlgorithm(param);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames arriving before startVideo or after stopVideo are ignored.
        if(isRecord){   // if is recording,start to save and process picture data
            // The video library receives its own copy of the frame, while detection receives the
            // camera's original buffer.
            final byte[] datas = new byte[data.length];
            for(int i = 0;i < data.length;i ++){
                datas[i] = data[i];
            }
            saveVideo(datas);
            // Timing covers only building the detection parameter and running detection, not
            // saveVideo; a duration of 25,000,000 ns logs as 25ms.
            long start=System.nanoTime();
            MPLiveDetectParam param = constructDetectParam(data,camera);

            mAlgAgent.executeAlgorithm(param);
            long end=System.nanoTime();

            long duration=end-start;
            MPLog.e(TAG, "Live Detect----------end "+duration/1000000+"ms");
        }
    }

    private MPLiveDetectParam constructDetectParam(byte[] data, Camera camera) {
        MPLiveDetectParam param = new MPLiveDetectParam();

        // Reads the preview size once. If getParameters throws, null is returned and passed on to
        // the agent as is.
        if (mWidth == 0 || mHeight == 0)
        {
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

        return param;
    }

    /**
     * Must run after the camera preview reports its size (see MSG_LATER_VIDEO_START), because
     * onAlgorithmInit reads the encoder's width and height from the camera.
     */
    protected void startVideo() {
        isRecord = true;

        mMPVideoLib = new MPVideoLib();
        mMPVideoLib.initAlgorithm(new IMPVideoLibListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {

                mMPVideoLibInitParam = new MPVideoLibInitParam();
                mMPVideoLibInitParam.context = MPVideoLibLiveDetectActivity.this;
                mMPVideoLibInitParam.videoName = mVideoName;
                mMPVideoLibInitParam.videoStorePath = mVideoStorePath;

                MPLog.i("video", "preview width=" + mMPCamera.getCurrentPreviewWidth()
                        + ",height=" + mMPCamera.getCurrentPreviewHeight());
                mMPVideoLibInitParam.videoWidth = mMPCamera.getCurrentPreviewWidth();
                mMPVideoLibInitParam.videoHeight = mMPCamera.getCurrentPreviewHeight();
                mMPVideoLibInitParam.textwater = mTextWater;
                mMPVideoLibInitParam.textMarkX = 0;
                mMPVideoLibInitParam.textMarkY = 0;
                mMPVideoLibInitParam.colorful = mColorful;
                mMPVideoLibInitParam.watermark = null;
                // The rotation value depends only on which camera is active; front and back
                // cameras get different values.
                if (mMPCamera.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mMPVideoLibInitParam.rotation = 3;
                } else {
                    mMPVideoLibInitParam.rotation = 1;
                }

                return mMPVideoLibInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                MPLog.d("[live]", "onAlgorithmFinished");
                return 0;
            }
        });

        MPVideoLibParam param = new MPVideoLibParam();
        param.operation = 1;
        mMPVideoLib.executeAlgorithm(param);

        // The looper thread is started and given a handler here; that handler adds nothing beyond
        // the default message handling.
        mVideoHandlerThread.start();
        mVideoRecordHandle=new Handler(mVideoHandlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    protected void stopVideo() {
        // The guard means repeated calls from the back button, the result paths and onDestroy
        // release the camera and stop recording only once.
        if(isRecord){
            mMPCamera.releaseCamera();
            isRecord = false;
            MPVideoLibParam param = new MPVideoLibParam();
            param.operation = 2;
            mMPVideoLib.executeAlgorithm(param);
        }
    }

    @Override
    protected void initAlgorithmAgent() {
        // This agent is the mAlgAgent that onPreviewFrame feeds with detection parameters.
        mAlgAgent = new MPAlgorithmAgent(this, 1);
    }

    @Override
    protected void initAlgorithmListener() {
        mListener = new IMPLiveDetectListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                // Builds a fresh init parameter each time the detector initializes, including a
                // new random action order when no sequence was supplied.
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
                if(result.liveResult==-99)	// all actions finished
                {
                    Intent resIntent=new Intent();
                    // Success and detection failure both return RESULT_OK; the outcome is carried
                    // by result 0 or -1 inside the JSON.
                    String liveResult=onLiveDetectFinish(0, mSavePath);
                    resIntent.putExtra("result", liveResult);

                    setResult(RESULT_OK,resIntent);
                    MPLog.d("onLiveDetected", "LIVENESS_FINISHED,liveResult="+result.liveResult);
                    stopVideo();
                    finish();
                }
                else if(result.liveResult==-10)	// detection failed
                {
                    Intent resIntent=new Intent();
                    String liveResult=onLiveDetectFinish(-1, mSavePath);
                    resIntent.putExtra("result", liveResult);

                    setResult(RESULT_OK,resIntent);
                    MPLog.d("onLiveDetected", "LIVENESS_FINISHED,liveResult="+result.liveResult);
                    stopVideo();
                    finish();

                }
                else
                {
                    if(result.liveResult>=0)	// face found
                    {
                        mHasFace=true;
                        mNoFaceTimer=0;
                        mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background2"));
                    }
                    else	// no face
                    {
                        // Failure needs a face to have been seen at least once, so a user who
                        // never enters the frame is ended by the countdown instead. With the
                        // default 10, ten no-face results with no face or action change between
                        // them end the run.
                        mNoFaceTimer++;
                        // if no face is found, and no face counter exceed max times,then alg stop
                        if(mHasFace && mMaxNoFaceTimer>0 && mNoFaceTimer>=mMaxNoFaceTimer)
                        {
                            Intent resIntent=new Intent();
                            String liveResult=onLiveDetectFinish(-1, mSavePath);
                            resIntent.putExtra("result", liveResult);

                            setResult(RESULT_OK,resIntent);
                            MPLog.d("onLiveDetected", "LIVENESS_FINISHED,no face times="+mNoFaceTimer);

                            stopVideo();
                            finish();
                            return;
                        }
                        mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_live_face_background"));
                    }

                    //the check steps strategy
                    if(mLastAction!=result.currentAction)	//change actions
                    {
                        mCurrentTimer=mTimeoutTimer;	// each step,reset the timer
                        mNoFaceTimer=0;		// each step,reset no face times

                        // mLastAction starts as the first action, so the move to the second action
                        // lights step 1: one indicator per action the detector has moved past.
                        mCurrentStep++;
                        changStepState(mCurrentStep);
                        if(mVoiceEnableState)  // if voice is on,start to perform sound
                        {
                            playActionSound(result.currentAction);
                        }

                        mLastAction=result.currentAction;
                        // The prompt slides out now, and the new text slides in 500 ms later
                        // through mHandler.
                        mHandler.sendEmptyMessage(MSG_LIVEDETCT_CHANGSTATE_OUT);
                        mHandler.sendEmptyMessageDelayed(MSG_LIVEDETCT_CHANGSTATE_IN, 500);
                    }

                    MPLog.d("[live]", "onLiveDetected: liveResult="+result.liveResult+",currentAction="+result.currentAction);
                }
            }
        };
    }

    @Override
    protected void constructInitParam() {
        mMPLiveDetectInitParam = new MPLiveDetectInitParam();

        // Pictures go to mSavePath with the base name face_from_live_detect, which
        // onLiveDetectFinish reports as names with suffixes _0 to _2.
        if (mSaveFlag == 1) {
            mMPLiveDetectInitParam.flag |= 0x10;
            mMPLiveDetectInitParam.savePicPath = mSavePath;
            mMPLiveDetectInitParam.savePicName = "face_from_live_detect";
        } else {
            mMPLiveDetectInitParam.flag = 0;
        }

        mMPLiveDetectInitParam.context = getApplicationContext();
        mMPLiveDetectInitParam.liveActions = new LinkedList<MPLiveAction>();

        if (mActionSequeue != null) {//如果指定序列，则按指定序列设置动作
            for (int i = 0; i < mActionNum; i++) {
                // Only even indices are read; for two actions, {1,x,3,y} asks for yaw, then blink.
                MPLiveAction action = new MPLiveAction(mActionSequeue[i * 2], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }
            mLastAction = mActionSequeue[0];

        } else {//如果未指定序列，则创建随机序列，随机顺序
            // Takes the first mActionNum entries of a shuffled 0..3, so actions never repeat; a
            // shuffle of {2,0,3,1} with two actions asks for pitch, then mouth.
            int[] randAction = createIntArrays(4);
            for(int i=0;i<mActionNum;i++)
            {
                MPLiveAction action=new MPLiveAction(randAction[i], 1);
                mMPLiveDetectInitParam.liveActions.add(action);
            }

            mLastAction=randAction[0];
        }
    }

    @Override
    protected void onAlgorithInit(int result) {
        // A negative init result shows a toast and finishes. mAuthority decides whether onCreate
        // builds the camera and schedules recording.
        if (result < 0) {
            Toast.makeText(MPVideoLibLiveDetectActivity.this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
            mAuthority=false;
            finish();
        } else {
            mAuthority=true;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimerUpdateHandler exists only after the countdown has run once. The pending countdown
        // task is removed, recording is stopped if still active, and the video thread's looper is
        // quit.
        if (mTimeoutTimer > 0 && mTimerUpdateHandler!=null) {
            mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
        }
        stopVideo();
        mVideoHandlerThread.quit();
    }

    @Override
    protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
        // Always reports success and ignores both arguments.
        return true;
    }

    @Override
    protected void onDetectedRestart() {

    }

    // counts down the action timeout once per second, failing when it runs out
    {
        mTimerUpdateTask=new Runnable() {

            @Override
            public void run() {
                // With the default 15, the first run, posted from initView, sets 14 at once. Each
                // later run waits a second, and the run that sees 1 sends the failure, about 14
                // seconds after start.
                if(mCurrentTimer>1)
                {
                    mCurrentTimer--;
                    if(mTimerUpdateHandler!=null)
                    {
                        mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                    }
                    else
                    {
                        // Created on the thread running the task, which on the first run is
                        // mHandler's thread.
                        mTimerUpdateHandler=new Handler();
                        mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                    }

                    mHandler.sendEmptyMessage(MSG_TIMEOUT_UPDATE);
                }
                else
                {
                    // mHandler builds the -1 result, stops recording and finishes; the task does
                    // not reschedule itself after this.
                    mHandler.sendEmptyMessage(MSG_LIVEDETECT_FAIL_FINISH);
                }
            }
        };
    }
}
