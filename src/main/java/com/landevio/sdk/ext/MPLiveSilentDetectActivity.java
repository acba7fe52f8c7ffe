/*
 * Runs a camera preview, screens each frame with a face-quality algorithm, saves frames that pass
 * as JPEGs under mSavePath, and turns them into a pass or fail verdict. With the "remotesilent"
 * extra, the saved file paths go to a second algorithm agent on an AsyncTask, and its listener
 * decides. Otherwise each saved frame is scored at once, and the average decides after
 * NUM_SILENT_LIVE captures. Every verdict reaches the caller as a JSON string under "result"
 * before finish(). Tips, sounds, success and timeout flow through mHandler, while mCountFace ties
 * file names, the decision point and the reported images together.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPLiveSoundPlayer;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpfacequalitydetect.IMPFaceQualDetectListener;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectParam;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectResult;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualInitParam;
import com.landevio.sdk.mplivedetect.IMPLiveDetectListener;
import com.landevio.sdk.mplivedetect.MPLiveDetectInitParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectParam;
import com.landevio.sdk.mplivedetect.MPLiveDetectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overrides below fill the inherited mAlgAgent and mListener for the face-quality check. This
 * class adds its own agents, created with 1, for live detection in local and remote mode.
 */
public class MPLiveSilentDetectActivity extends MPAbsAlgorithmActivity {

    private static final String                    TAG                   = MPLiveSilentDetectActivity.class
                                                                                 .getSimpleName();
    /**
     * Set in onCreate before setContentView. Every resource lookup through MPUtils.getIdByName
     * uses it, so nothing that resolves a view, string, drawable or sound may run earlier.
     */
    private String                                 mPackageName;

    /**
     * Message codes for mHandler. START_PREVIEW is sent on each onResume. FAIL comes from
     * onDetectFail and the small-face check. SUCESS is sent once enough frames are saved in remote
     * mode. TIMEOUT comes from the countdown, and TIP_COMMON from the FAIL case.
     */
    private static final int                       MSG_FACE_QUAL_DETECT_SUCESS = 256;
    private static final int                       MSG_FACE_QUAL_DETECT_FAIL = 257;
    private static final int                       MSG_FACE_QUAL_DETECT_START_PREVIEW = 258;
    private static final int                       MSG_FACE_QUAL_DETECT_BACK = 259;
    private static final int                       MSG_LIVEDETECT_FAIL_TIMEOUT = 260;
    private static final int                       MSG_FACE_TIP_COMMON = 261;

    private ImageButton                            mBtnBack;
    /**
     * Read from the "oldremove" extra. When true and the save folder already exists, initParam
     * deletes the plain files in it before capturing starts.
     */
    private boolean                                mIsOldRemoved         = true;

    /**
     * Both are static, so a threshold chosen by getScoreThreshByNumCapture stays in effect for
     * later instances of this activity until another initParam replaces it.
     */
    private static float                  DEFAULT_SCORE_THRESH  = 0.33148f;
    private static float                  SCORE_THRESH          = DEFAULT_SCORE_THRESH;
    // supported capture counts and the score threshold belonging to each
    private static final int[]            sFrameMax             = { 3, 5, 7, 9,
            11                                                 };
    /**
     * Kept in step with sFrameMax: entry k is the threshold for sFrameMax[k] captures, for example
     * 0.469 for 5. Adding a count means adding a threshold at the same position.
     */
    private static final float[]          sScoreThresh          = { 0.507f,
            0.469f, 0.496f, 0.514f, 0.480f                     };

    /**
     * Live-detection agent for local mode. It is created lazily by checkLiveSilentLocal or
     * checkLiveSilentSingle, reused by later calls, and released in onDestroy.
     */
    private MPAlgorithmAgent                       mAlgLiveSilentAgent;

    private MPLiveDetectParam                    mSilentParam;

    private IMPAlgorithmListener                   mLiveSilentListener;

    /**
     * Holds the latest live-detection result. checkLiveSilentLocal decides from whatever this
     * holds after its loop.
     */
    private MPLiveDetectResult                   mSilentRes;

    /**
     * The detect parameter is rebuilt for every frame in executeFaceQualDetectAlgorithm. The init
     * parameter is rebuilt by constructInitParam each time the face-quality listener is asked for
     * it.
     */
    private MPFaceQualDetectParam                  mpFaceQualDetectParam;
    private MPFaceQualInitParam                    mpFaceQualInitParam;

    private MPPreviewWidget                        mSvFaceQualDetectRecord;
    private TextView                               mTvFaceQualDetectRecordResult;
    private ImageButton                            mBtnCameraChange;
    private ImageButton                            mBtnVoice;

    /**
     * Folder for the captured JPEGs, taken from the "savepath" extra and falling back to PATH_DIR
     * on external storage when that extra is empty.
     */
    private String                                 mSavePath             = "";
    private String                                 PATH_DIR              = Environment.getExternalStorageDirectory() + "/Landevio/APP/livefaceDetect/";
    private MPCamera                               mMPCamera;
    /**
     * isDetecting is set by executeFaceQualDetectAlgorithm and cleared at the end of
     * onPreviewFrame. isDetectSucess stops frame processing once remote mode has enough captures,
     * and is cleared again when the remote check asks for a retry.
     */
    private boolean                                isDetecting           = false;
    private boolean                                isDetectSucess        = false;

    /**
     * mTipSounds holds four raw resource ids. Their positions 0 to 3 are the indexes that
     * onDetectFail stores in mTipSoundsindex and sends as arg1.
     */
    private int[]                                  mTipSounds;
    private int[]                                  mResultSounds;
    private MPLiveSoundPlayer                      mMPLiveSoundPlayer;
    private int                                    mTipSoundsindex;                          // index into mTipSounds

    private int                                    mFrameCount           = 0;
    /**
     * Current camera facing, front at start. The switch button flips it. It picks the rotation
     * direction in onPreviewFrame and saveYuvDataToSDCard, and the camera opened in onResume and
     * initMedia.
     */
    private int                                    mCameraIndex          = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Preview size, read from the camera on the first frame. Zero in either field means not yet
     * known.
     */
    private int                                    mWidth;
    private int                                    mHeight;

    /**
     * Read from the "remotesilent" extra. It chooses the remote branch in onPreviewFrame and the
     * upload in the success message.
     */
    private boolean                                mRemoteSilent         = false;
    /**
     * Number of captures saved so far, which is also the index of the next file name. It is reset
     * to 0 only when the remote check asks for a retry.
     */
    private int                                    mCountFace            = 0;
    /**
     * File name prefix. initParam replaces it with one holding a per-start timestamp, so files are
     * named prefix, index, ".jpg".
     */
    private String                                 mFaceName             = "face_live_";
    /**
     * Requested capture count: 5 unless the "numcapture" extra gives another value, then snapped
     * to an entry of sFrameMax by getScoreThreshByNumCapture.
     */
    private int                                    DEFAULT_NUM_SILENT_LIVE = 5;
    private int                                    NUM_SILENT_LIVE       = DEFAULT_NUM_SILENT_LIVE;
    /**
     * Local-mode tallies. Per-frame scores are summed in mScoreSum, and that sum is divided into
     * mAvgFace once NUM_SILENT_LIVE frames are saved.
     */
    private int                                    mCountSucc            = 0;
    private float                                  mAvgFace              = 0.0f;
    private float                                  mScoreSum             = 0.0f;

    /**
     * Gates every tip sound. It starts from the "voiceflag" extra and is toggled by the voice
     * button.
     */
    private boolean                                mVoiceFlag            = true;
    private int                                    mMaxVol,
                                                   mCurVol;
    private AudioManager                           mAudioManager;

    /**
     * isLand chooses rotation, background and camera arguments. mOriHasCustom records that the
     * caller passed "landscape"; that value then forces the orientation instead of the current
     * configuration deciding.
     */
    private boolean                                isLand                = false;
    private boolean                                mOriHasCustom         = false;

    /**
     * Agent and listener for remote mode. They are built on the first upload and kept for retries.
     */
    MPAlgorithmAgent                     mRemoteAlgAgent;
    protected IMPAlgorithmListener               mRemoteListener;
    private MPLiveDetectInitParam              mRemoteInitParam;
    private ImageView                              mIvTips,
            mIvBackgroud;

    /**
     * Affects only the JPEG quality in saveYuvData: mCompressRatio when true, 100 otherwise.
     */
    private boolean                                mDebugFlag            = false;
    private String                                 DebugSaveFile         = Environment.getExternalStorageDirectory() + "/Landevio/APP/livefaceDetect/result_live.txt";
    private int                                    mDebugCount           = 0;

    // time the last failure tip was shown
    private long                                   startShow             = System.nanoTime();

    /**
     * Created with no looper argument, so it binds to the thread constructing the activity, the
     * main thread, and its cases run where the views live.
     */
    private Handler                                mHandler              = new Handler() {

                                                                             @Override
                                                                             public void handleMessage(
                                                                            	Message msg) {
                                                                                 switch (msg.what) {
                                                                                     case MSG_FACE_QUAL_DETECT_SUCESS:{
    																					// The preview stops before the verdict work starts.
    																					// A remote retry restarts it through startPreview.
    																					if (mMPCamera != null) {
    																						mMPCamera.stopPreview();
    																					}
                                                                                         if (mIvTips != null) {
                                                                                             mIvTips.setImageResource(MPUtils.getIdByName(
                                                                                            		mPackageName,
                                                                                                     "drawable",
                                                                                                     "icon_facequal_success"));
                                                                                         }
                                                                                         mTvFaceQualDetectRecordResult
                                                                                                 .setVisibility(View.VISIBLE);
                                                                                         mTvFaceQualDetectRecordResult
                                                                                                 .setText(MPUtils
                                                                                         .getIdByName(
                                                                                        		 mPackageName,
                                                                                                         "string",
                                                                                                         "tv_facequalitydetect_record_result_success"));
                                                                                         mTvFaceQualDetectRecordResult
                                                                                                 .setTextColor(Color.GREEN);

                                                                                         // In the code shown, this message is sent only from
                                                                                         // the remote branch of onPreviewFrame, where
                                                                                         // isDetectSucess already blocks new frames. Remote
                                                                                         // mode uploads the saved paths; the local branch
                                                                                         // rescans the saved files.
                                                                                         if (mRemoteSilent) {
                                                                                             uploadLiveImages2();
                                                                                         } else {
                                                                                             checkLiveSilentLocal();
                                                                                         }
                                                                                     }
                                                                                         break;

                                                                                     case MSG_FACE_QUAL_DETECT_FAIL: {
                                                                                         // Elapsed time since the last shown tip. For
                                                                                         // example, a tip 300 ms after the previous one gives
                                                                                         // 300, below 500, and is dropped, so neither text
                                                                                         // nor sound changes.
                                                                                         long duration = System.nanoTime()
                                                                                                 - startShow;

                                                                                         // show a new tip at most every 500 ms
                                                                                         if (duration / 1000000 >= 500) {
                                                                                             startShow = System.nanoTime();
                                                                                             mTvFaceQualDetectRecordResult
                                                                                                     .setText((String) msg.obj);
                                                                                             if (mMPLiveSoundPlayer != null && mVoiceFlag) {
                                                                                                 // msg.arg1 indexes mTipSounds, so it must stay
                                                                                                 // within 0 to 3.
                                                                                                 mMPLiveSoundPlayer.playSound(
                                                                                                 mTipSounds[msg.arg1],
                                                                                                         false);
                                                                                             }
                                                                                             // Restores the default title text one second after
                                                                                             // the tip is shown.
                                                                                             mHandler.sendEmptyMessageDelayed(MSG_FACE_TIP_COMMON, 1000);
                                                                                         }
                                                                                     }
                                                                                         break;
                                                                                     case MSG_FACE_QUAL_DETECT_START_PREVIEW: {
                                                                                         if (mMPLiveSoundPlayer != null && mVoiceFlag) {
                                                                                             // Played on every resume, with true as the second
                                                                                             // argument, unlike the failure tips.
                                                                                             mMPLiveSoundPlayer.playSound(
                                                                                             mTipSounds[0], true);
                                                                                         }
                                                                                     }
                                                                                         break;

                                                                                     case MSG_FACE_TIP_COMMON:
                                                                                    	 mTvFaceQualDetectRecordResult
                                                                                         .setText(MPUtils.getIdByName(
                                                                                        		 mPackageName,
                                                                                                 "string",
                                                                                                 "mp_facequalitydetect_tv_record_title"));

                                                                                         break;

                                                                                     case MSG_FACE_QUAL_DETECT_BACK: {
                                                                                         // Returns 0 and the save folder under keys other
                                                                                         // than the "result" JSON that the verdict exits use.
                                                                                         Intent resIntent = new Intent();
                                                                                         resIntent
                                                                                                 .putExtra(
                                                                                                 "FaceQualDetectResult",
                                                                                                0);
                                                                                         resIntent
                                                                                                 .putExtra(
                                                                                                 "FaceQualDetectSavePath",
                                                                                                 mSavePath);
                                                                                         setResult(
                                                                                         Activity.RESULT_OK, resIntent);
                                                                                         finish();
                                                                                     }
                                                                                         break;
                                                                                     case MSG_LIVEDETECT_FAIL_TIMEOUT:
                                                                                     {
                                                                                         MPLog.d(TAG, "FAIL FINISH");
                                                                                         Intent i = new Intent();
                                                                                         // -3 marks a timeout. onLiveDetectFinish writes
                                                                                         // empty image fields for any nonzero code.
                                                                                         String resilt = onLiveDetectFinish(
                                                                                        		 -3,
                                                                                        		 mSavePath);
                                                                                         i.putExtra("result", resilt);
                                                                                         setResult(Activity.RESULT_OK, i);
                                                                                         // Releasing and nulling mMPCamera here, as every
                                                                                         // verdict exit does, also makes onPreviewFrame skip
                                                                                         // any frame still delivered before finish takes
                                                                                         // effect.
                                                                                         if (mMPCamera != null) {
                                                                                        	 mMPCamera.releaseCamera();
                                                                                        	 mMPCamera = null;
                                                                                         }
                                                                                         finish();

                                                                                     }	break;
                                                                                 }

                                                                             }
                                                                         };

    /**
     * -1 means no timeout. mTimeoutTimer keeps the requested seconds, while mCurrentTimer counts
     * down.
     */
    private int DEFAULT_MAX_TIME=-1;
    private int mCurrentTimer=DEFAULT_MAX_TIME;
    private int mTimeoutTimer=DEFAULT_MAX_TIME;
    private Handler mTimerUpdateHandler;
    // counts down once per second and reports a timeout when it runs out
    private Runnable mTimerUpdateTask = new Runnable() {

        @Override
        public void run() {
            // Worked example for "timeout" 3. The first run, posted from initView, drops the count
            // to 2, and the next, a second later, drops it to 1. The run after that sends the
            // timeout, about 2 seconds after start. A value of 1 times out on the first run.
            if(mCurrentTimer>1){

                mCurrentTimer--;
                if(mTimerUpdateHandler!=null){

                    mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                }else{

                    // Created lazily on the thread running the task, the main thread when started
                    // from initView. onDestroy removes pending runs from this handler.
                    mTimerUpdateHandler = new Handler();
                    mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                }
            }else{

                mHandler.sendEmptyMessage(MSG_LIVEDETECT_FAIL_TIMEOUT);

            }
        }
    };
    /**
     * JPEG quality that saveYuvData uses when mDebugFlag is set.
     */
    private int mCompressRatio = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initParam runs before super.onCreate and everything else. Extras such as "landscape" and
        // "timeout" are therefore read before the orientation request below and before initView
        // starts the countdown.
        initParam();

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (mOriHasCustom) {
            if (isLand) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPackageName = getApplicationContext().getPackageName();
        // The layout is looked up by name under the app package, as are every view, drawable,
        // string and sound below.
        setContentView(MPUtils.getIdByName(mPackageName,
        		"layout",
                "mp_silent_livedetect_activity"));

        // Without a "landscape" extra, isLand follows the current configuration. It must be set
        // before initView and initMedia, which pick backgrounds and camera rotation from it.
        if(!mOriHasCustom){
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                isLand = true;
            }else{
                isLand = false;
            }
        }
        initView();
        setOnClickListener();
        initMedia();
    }
    /**
     * Rescans saved captures 0 to NUM_SILENT_LIVE-1 with the live-detection agent. It finishes
     * with code 0 when the result left after the loop has voteResult 1, and with -1 otherwise. It
     * returns -1 without finishing when the agent fails to initialise, and otherwise returns 0
     * after finish() has been called.
     */
    private int checkLiveSilentLocal(){
        // The agent is built once and reused. On init failure it is released and nulled, so a
        // later call tries again from scratch.
        if (mAlgLiveSilentAgent == null) {
        	initAlgLiveSilentListener();

        	mAlgLiveSilentAgent = new MPAlgorithmAgent(MPLiveSilentDetectActivity.this,
                    1);
        	int res = mAlgLiveSilentAgent
                    .initAlgorithm(mLiveSilentListener);
            MPLog.d("checkIdCardQuality", "init result=" + res);
            if(res < 0) {
                mAlgLiveSilentAgent.releaseAlgorithm();
                mAlgLiveSilentAgent = null;
                return -1;
            }
		}

        // run every saved capture through the silent live detection
        for (int i=0; i<NUM_SILENT_LIVE; i++) {
            // Decodes the JPEGs that saveYuvData wrote, using the same prefix and index scheme as
            // onPreviewFrame.
            Bitmap mBitmap1 = BitmapFactory.decodeFile(mSavePath+File.separator+mFaceName+i+".jpg");

            mSilentParam = new MPLiveDetectParam();
            // Raw bitmap pixels, not NV21, are passed here. Flag bit 1 is set on the fresh
            // parameter, and the face rectangle is left at the origin, unlike
            // checkLiveSilentSingle.
            int bytes1 = mBitmap1.getByteCount();
            ByteBuffer buf1 = ByteBuffer.allocate(bytes1);
            mBitmap1.copyPixelsToBuffer(buf1);
            mSilentParam.flag |= 1;
            mSilentParam.data = buf1.array();
            mSilentParam.length=mSilentParam.data.length;
            mSilentParam.width = mBitmap1.getWidth();
            mSilentParam.height = mBitmap1.getHeight();
            mSilentParam.faceLeft = 0;
            mSilentParam.faceTop = 0;
            // Frame bounds come from the first two entries of sFrameMax, 3 and 5, whatever
            // NUM_SILENT_LIVE is.
            mSilentParam.min_detframe = sFrameMax[0];
            mSilentParam.max_detframe = sFrameMax[1];
            mSilentParam.type=1;
            mSilentParam.rotate = 0;

            mSilentRes=(MPLiveDetectResult)mAlgLiveSilentAgent.executeAlgorithm(mSilentParam);
            if(mSilentRes != null){
            	MPLog.d("checkLiveSilentLocal", "result="+mSilentRes.voteResult);
            }
		}

		// Only the mSilentRes from the last loop pass is compared. Both branches release the
		// camera and finish, differing only in the code, 0 or -1.
		if (mSilentRes != null && mSilentRes.voteResult == 1) {
			Intent resIntent = new Intent();
	        String resilt = onLiveDetectFinish(0, mSavePath);
            resIntent.putExtra("result", resilt);
            setResult(Activity.RESULT_OK, resIntent);
            if (mMPCamera != null) {
     		   mMPCamera.releaseCamera();
     		   mMPCamera = null;
     	   }
            finish();
		}else {
			Intent resIntent = new Intent();
	        String resilt = onLiveDetectFinish(-1, mSavePath);
            resIntent.putExtra("result", resilt);
            setResult(Activity.RESULT_OK, resIntent);
            if (mMPCamera != null) {
     		   mMPCamera.releaseCamera();
     		   mMPCamera = null;
     	   }
            finish();
		}
        return 0;
    }

    /**
     * Scores one saved NV21 frame with its face rectangle and, once mCountFace reaches
     * NUM_SILENT_LIVE, decides on the average score. The caller raises mCountFace before the call,
     * so with NUM_SILENT_LIVE 5 the fifth successful save triggers the decision. Returns -1 only
     * when the agent fails to initialise, and 0 otherwise.
     */
    private int checkLiveSilentSingle(byte[] data, int width, int height, int[] face){
        if (mAlgLiveSilentAgent == null) {
        	initAlgLiveSilentListener();

        	mAlgLiveSilentAgent = new MPAlgorithmAgent(MPLiveSilentDetectActivity.this,
                    1);
        	int res = mAlgLiveSilentAgent
                    .initAlgorithm(mLiveSilentListener);
            MPLog.d("checkIdCardQuality", "init result=" + res);
            if(res < 0) {
                mAlgLiveSilentAgent.releaseAlgorithm();
                mAlgLiveSilentAgent = null;
                return -1;
            }
		}

        // face holds left, top, width and height in that order, as read below, so it needs at
        // least four entries.
        MPLog.d("checkLiveSilentSingle", "face "+face[0]+","+face[1]+","+face[2]+","+face[3]);
        mSilentParam = new MPLiveDetectParam();
        mSilentParam.flag = 0x00;
        mSilentParam.data = data;
        mSilentParam.length=mSilentParam.data.length;
        mSilentParam.width = width;
        mSilentParam.height = height;
        mSilentParam.faceLeft = face[0];
        mSilentParam.faceTop = face[1];
        mSilentParam.faceWidth = face[2];
        mSilentParam.faceHeight = face[3];
        mSilentParam.type=5;
        mSilentParam.rotate = 0;
        mSilentRes=(MPLiveDetectResult)mAlgLiveSilentAgent.executeAlgorithm(mSilentParam);
        if(mSilentRes != null){
        	MPLog.d("checkLiveSilentLocal", "result="+mSilentRes.voteResult);
        	MPLog.d("checkLiveSilentLocal", "score="+mSilentRes.score);
        	// Negative scores also go into the sum; only the success count skips them.
        	mScoreSum += mSilentRes.score;
        	if (mSilentRes.score>=0 && mSilentRes.score<SCORE_THRESH) {
				mCountSucc++;
			}
		}else {
			return 0;
		}

        if (mCountFace<NUM_SILENT_LIVE) {
			return 0;
		}else {
			// all captures scored: decide on the average score
			mAvgFace = (mScoreSum/NUM_SILENT_LIVE);
			MPLog.d("checkLiveSilentLocal", "average score="+mAvgFace+",num="+NUM_SILENT_LIVE);
			// Example with NUM_SILENT_LIVE 5 and SCORE_THRESH 0.469: scores 0.3, 0.4, 0.5, 0.6 and
			// 0.2 sum to 2.0. The average, 0.4, is below the threshold, so the result code is 0.
			// An average at or above 0.469 gives -1.
			boolean flag = mAvgFace<SCORE_THRESH;
			if (flag) {
				Intent resIntent = new Intent();
				String resilt = onLiveDetectFinish(0, mSavePath);
	            resIntent.putExtra("result", resilt);
	            setResult(Activity.RESULT_OK, resIntent);
	            if (mMPCamera != null) {
	     		   mMPCamera.releaseCamera();
	     		   mMPCamera = null;
	     	   }
	            finish();
			}else {
				Intent resIntent = new Intent();
				String resilt = onLiveDetectFinish(-1, mSavePath);
	            resIntent.putExtra("result", resilt);
	            setResult(Activity.RESULT_OK, resIntent);
	            if (mMPCamera != null) {
		    		   mMPCamera.releaseCamera();
		    		   mMPCamera = null;
		    	   }
	            finish();
			}
		}

	 return 0;
   }

    /**
     * The init callback supplies the application context and flag 0x40 to the agent. The other
     * callbacks only log or return 0, while both local check methods read the return value of
     * executeAlgorithm directly.
     */
    private void initAlgLiveSilentListener() {
    	mLiveSilentListener = new IMPLiveDetectListener() {

			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				return 0;
			}

			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				MPLiveDetectInitParam param = new MPLiveDetectInitParam();
				param.flag |= 0x40;
				param.context = getApplicationContext();
				return param;
			}

			@Override
			public void onLiveDetected(MPLiveDetectResult result) {
				MPLog.d("onLiveDetected", result.liveResult+",voteresult="+result.voteResult);
			}
		};
	}

    /**
     * Reads every launch option from the intent. When the intent is null, nothing here runs and
     * the field defaults stay.
     */
    private void initParam() {
        Intent intent = getIntent();
        if(intent !=null){
            mSavePath = intent.getStringExtra("savepath");
            mIsOldRemoved = intent.getBooleanExtra("oldremove", true);

            // An empty or missing "savepath" falls back to PATH_DIR. The folder is created when
            // missing, and emptied of plain files when it exists and "oldremove" is true.
            if (TextUtils.isEmpty(mSavePath)) {
                mSavePath = PATH_DIR;
            }
            File f = new File(mSavePath);
            if (!f.exists()) {
            	f.mkdirs();
            }else {
				if (mIsOldRemoved) {
					removeOldFiles(f);
				}
			}
            mRemoteSilent = intent.getBooleanExtra("remotesilent", false);
            mDebugFlag = intent.getBooleanExtra("debugflag", false);
            NUM_SILENT_LIVE = intent.getIntExtra("numcapture", DEFAULT_NUM_SILENT_LIVE);
            mVoiceFlag = intent.getBooleanExtra("voiceflag", true);
            // Must follow the "numcapture" read: it rewrites NUM_SILENT_LIVE to a supported count
            // and sets the matching SCORE_THRESH.
            getScoreThreshByNumCapture();

            // hasExtra tells "not given" apart from false, so only an explicit value overrides the
            // device orientation.
            mOriHasCustom = intent.hasExtra("landscape");
            if (mOriHasCustom) {
                isLand = intent.getBooleanExtra("landscape",false);
            }

            // Each start puts a 12-digit timestamp into the prefix, so runs started in different
            // seconds write different file names into the same folder.
            String uuid = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
            mFaceName = "face_live_"+uuid+"_";
            // A missing "timeout" gives -1, which initView treats as no countdown.
            mTimeoutTimer = intent.getIntExtra("timeout", -1);
            mCurrentTimer = mTimeoutTimer;
        }

    }

    /**
     * Removes all plain files directly inside the given directory.
     * @param file the directory
     * @return false if the argument is null, not a directory or a file could not be deleted
     */
    private boolean removeOldFiles(File file) {
    	// Returns at the first file that cannot be deleted, leaving the remaining files in place.
    	// A missing folder or an empty listing counts as success.
    	boolean running = true;
    	if (file != null) {
        if (!file.exists()) {
            running = true;
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null == files || files.length == 0) {
                    running = true;
                } else {
                    for (File f : files) {
                        // Subdirectories are skipped, not descended into.
                        if (f.isFile() ) {
                            if(!deleteFile(f)){
                                running = false;
                                return running;
                            }
                        }
                    }
                    running = true;
                }
            } else {
                running = false;
            }
        }
    } else {
        running = false;
    }
    	return running;
    }

    /**
     * Returns true when the file was deleted or did not exist. Returns false for null, for an
     * existing directory, and for a failed delete. The condition groups as (exists and isFile and
     * delete) or not exists.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.exists() && file.isFile() && file.delete()||
                !file.exists()) {
            return true;
        }
        return false;
    }

    // snaps the capture count to a supported frame count and picks its score threshold
    private void getScoreThreshByNumCapture() {
		// A request above the largest entry clamps to 11 captures with threshold 0.480.
		if (NUM_SILENT_LIVE>sFrameMax[sFrameMax.length-1]) {
			SCORE_THRESH = sScoreThresh[sFrameMax.length-1];
			NUM_SILENT_LIVE = sFrameMax[sFrameMax.length-1];
		}else{
			// Picks the first entry not below the request. 5 stops at index 1 (5, 0.469). 6 passes
			// 3 and 5 and stops at index 2 (7, 0.496). 10 ends at index 4 (11, 0.480). 0 or a
			// negative value stays at index 0 (3, 0.507).
			int index = 0;
			for (; index < sFrameMax.length-1; index++) {
				if (NUM_SILENT_LIVE>sFrameMax[index]) {
					continue;
				}else {
					break;
				}
			}
			SCORE_THRESH = sScoreThresh[index];
			NUM_SILENT_LIVE = sFrameMax[index];
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Plays the first tip sound on every resume, including the first one after onCreate.
        mHandler.sendEmptyMessage(MSG_FACE_QUAL_DETECT_START_PREVIEW);

        // The camera is rebuilt only after onPause released it; on the first resume, initMedia has
        // already created one. The preview widget is hidden while the new camera is attached, with
        // rotation 0 in landscape and 90 in portrait, and the same size arguments that initMedia
        // uses.
        if (mMPCamera == null) {
            mSvFaceQualDetectRecord.setVisibility(View.INVISIBLE);

            if (isLand) {
                if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                    Camera.CameraInfo.CAMERA_FACING_BACK, 0, 1280, 720);
                } else {
                    mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                    Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 1280, 720);
                }
            }else{
                if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                    Camera.CameraInfo.CAMERA_FACING_BACK, 90, 1280, 720);
                } else {
                    mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                    Camera.CameraInfo.CAMERA_FACING_FRONT, 90, 1280, 720);
                }
            }

            mSvFaceQualDetectRecord.init(mMPCamera);
            mSvFaceQualDetectRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera and sound player are released on every pause, and the camera is nulled so
        // onResume creates a new one.
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
        if (mMPLiveSoundPlayer != null) {
            mMPLiveSoundPlayer.releaseMediaPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending countdown runs on mTimerUpdateHandler are removed when a timeout was requested.
        if (mTimeoutTimer > 0 && mTimerUpdateHandler != null) {
            mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
        }

        // Both live-detection agents are released and nulled, so their native or model resources
        // end with the activity.
        if (mAlgLiveSilentAgent != null) {
	     	mAlgLiveSilentAgent.releaseAlgorithm();
	     	mAlgLiveSilentAgent = null;
	     }

        if (mRemoteAlgAgent != null) {
            mRemoteAlgAgent.releaseAlgorithm();
            mRemoteAlgAgent = null;
        }
    }

    /**
     * Called from the face-quality listener's init callback, so the parameter is rebuilt with the
     * application context each time it is requested.
     */
    @Override
    protected void constructInitParam() {
        mpFaceQualInitParam = new MPFaceQualInitParam();
        mpFaceQualInitParam.context = getApplicationContext();
    }

    /**
     * Agent created with 2 for face quality. It is stored in the inherited mAlgAgent, which
     * executeFaceQualDetectAlgorithm runs on every processed frame.
     */
    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(MPLiveSilentDetectActivity.this,
                2);
    }

    @Override
    protected void initAlgorithmListener() {
        // The listener only supplies the init parameter. Results are taken from the return value
        // of executeAlgorithm in executeFaceQualDetectAlgorithm.
        mListener = new IMPFaceQualDetectListener() {

            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                constructInitParam();
                return mpFaceQualInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                return 0;
            }
        };
    }

    @Override
    protected void onAlgorithInit(int result) {
        if (result < 0) {
            Toast.makeText(MPLiveSilentDetectActivity.this,
                    "Algorithm init fail!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns false. Capture decisions here are made in onPreviewFrame and the live-detection
     * methods.
     */
    @Override
    protected boolean onDetectedSuccess(String jsonResult, Bitmap imgCapture) {
        return false;
    }

    @Override
    protected void onDetectedRestart() {
    }

    /**
     * Looks up views by name, wires the camera switch, picks the background for the orientation
     * and starts the countdown. It needs mPackageName, isLand and mCurrentTimer set first.
     */
    private void initView() {
        mBtnBack = (ImageButton) findViewById(MPUtils
                .getIdByName(mPackageName, "id", "imgbtn_back"));
        mBtnVoice = (ImageButton) findViewById(MPUtils
                .getIdByName(
                		mPackageName,
                        "id",
                        "btn_voice"));
        mBtnCameraChange = (ImageButton) findViewById(MPUtils
                .getIdByName(
                		mPackageName,
                        "id",
                        "btn_camera_change"));
        mSvFaceQualDetectRecord = (MPPreviewWidget) findViewById(MPUtils
                .getIdByName(
                		mPackageName,
                        "id",
"sv_facequalitydetect_record"));
        mTvFaceQualDetectRecordResult = (TextView) findViewById(MPUtils
                .getIdByName(
                		mPackageName,
                        "id",
"tv_facequalitydetect_record_result"));

        mBtnCameraChange.setOnClickListener(new OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // Flipping mCameraIndex matters beyond the switch itself: onPreviewFrame uses it
                // to pick the rotation direction, and onResume uses it to choose which camera to
                // reopen.
                mCameraIndex = (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
                        : Camera.CameraInfo.CAMERA_FACING_FRONT);
                if (mMPCamera != null) {
                    mMPCamera.switchCamera(mSvFaceQualDetectRecord.getHolder());
                }
            }
        });

        mIvBackgroud = (ImageView) findViewById(MPUtils
                .getIdByName(mPackageName, "id",
                        "img_person"));

        if(isLand){
            mIvBackgroud
            .setBackgroundResource(MPUtils
                    .getIdByName(
                    		mPackageName,
                            "drawable",
                            "mp_live_land_background2"));
        }else{
            mIvBackgroud
            .setBackgroundResource(MPUtils
                    .getIdByName(
                    		mPackageName,
                            "drawable",
                            "mp_facequailtydetect_record_bg01"));
        }

        // The first countdown run executes right away through mHandler; later runs go through
        // mTimerUpdateHandler.
        if(mCurrentTimer > 0){
            mHandler.post(mTimerUpdateTask);
        }
    }

    private void setOnClickListener() {
        // Back closes without setting a result, so the caller receives RESULT_CANCELED.
        mBtnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Only the flag and icon change. Each sound checks mVoiceFlag at the moment it
                    // would play.
                    if (mVoiceFlag) {
                        mVoiceFlag = false;
                        mBtnVoice
                                .setBackgroundResource(MPUtils
                                        .getIdByName(
                                        		mPackageName,
                                                "drawable",
                                                "mp_facequailtydetect_btn_voice_mute"));
                    } else {
                        mVoiceFlag = true;
                        mBtnVoice
                                .setBackgroundResource(MPUtils
                                        .getIdByName(
                                        		mPackageName,
                                                "drawable",
                                                "mp_facequailtydetect_btn_voice"));
                    }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Deletes all files directly inside the given directory; subdirectories are kept.
     *
     * @param file
     *            the image directory
     * @return false if the directory is null or does not exist
     */
    public boolean deleteSavePath(File file) {
        // Returns true for any existing path, including a plain file, which is left untouched,
        // whether or not each delete succeeded. Returns false only for null or a missing path.
        boolean state = false;

        if (file == null) {
            return state;
        }
        if (!file.exists()) {
            return state;
        } else {
            if (file.isDirectory()) {
                String[] filelist = file.list();
                if (filelist != null) {
                    for (int i = 0; i < filelist.length; i++) {
                        File delfile = new File(file, filelist[i]);
                        // Subdirectories and their contents are kept.
                        if (!delfile.isDirectory()) {
                        	if (delfile.exists()){
                        		delfile.delete();
                        		state = true;
                        	}
                        }
                    }
                }
            }
            state = true;
        }
        return state;
    }

    // sets up the camera, tip sounds and volume
    private void initMedia() {

        // Same camera choice as onResume: rotation 0 for landscape and 90 for portrait, with the
        // facing taken from mCameraIndex.
        if(isLand){
            if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                Camera.CameraInfo.CAMERA_FACING_BACK, 0, 1280, 720);
            } else {
                mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                Camera.CameraInfo.CAMERA_FACING_FRONT, 0, 1280, 720);
            }
        }else{
            if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                Camera.CameraInfo.CAMERA_FACING_BACK, 90, 1280, 720);
            } else {
                mMPCamera = new MPCamera(MPLiveSilentDetectActivity.this, this,
                Camera.CameraInfo.CAMERA_FACING_FRONT, 90, 1280, 720);
            }
        }

        mSvFaceQualDetectRecord.init(mMPCamera);

        // Order matters. onDetectFail stores 0 to 3 as indexes into this array, and the
        // start-preview message plays entry 0.
        mTipSounds = new int[] {
        		MPUtils
        		.getIdByName(
        				mPackageName,
                        "raw",
                        "mp_facequality_tip_middle"),
                MPUtils
                        .getIdByName(
                        		mPackageName,
                                "raw",
                                "mp_face_quality_side_too_much"),
                MPUtils.getIdByName(
                		mPackageName, "raw",
                        "mp_face_quality_too_high"), MPUtils.getIdByName(
                		mPackageName, "raw",
                        "mp_face_quality_too_low")};
        mResultSounds = new int[] { MPUtils.getIdByName(
        		mPackageName, "raw",
                "mp_facequality_success")};
        // The sound player receives mHandler and is released in onPause.
        mMPLiveSoundPlayer = new MPLiveSoundPlayer(
        	MPLiveSilentDetectActivity.this, mHandler);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMaxVol = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVoiceFlag) {
            mBtnVoice
                    .setBackgroundResource(MPUtils
                            .getIdByName(
                            		mPackageName,
                                    "drawable",
                                    "mp_facequailtydetect_btn_voice"));
        } else {
            mBtnVoice
                    .setBackgroundResource(MPUtils
                            .getIdByName(
                            		mPackageName,
                                    "drawable",
                                    "mp_facequailtydetect_btn_voice_mute"));
        }
    }

    /**
     * Rotates each preview frame to the display orientation and checks face quality. For a good,
     * large enough face, it saves the frame and feeds the local or remote path. A frame is ignored
     * while another is being processed, after remote mode has collected enough, or once the camera
     * has been released.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read once. If the camera parameters cannot be read, the frame is
        // dropped and the next frame tries again.
        if (mWidth == 0 || mHeight == 0) {
            try {
                Camera.Size previewSize = camera.getParameters()
                        .getPreviewSize();
                mWidth = previewSize.width;
                mHeight = previewSize.height;
            } catch (Exception e) {
                MPLog.w(TAG, "camera get parameters failed");
                return;
            }
        }

        if (!isDetecting && !isDetectSucess && mMPCamera != null) {
            mFrameCount++;
            long start = System.nanoTime();
            int dataWidth = mWidth;
            int dataHeight = mHeight;
            // In landscape, the frame is used as delivered, and rotateData is the same array as
            // data.
            byte[] rotateData = data;
            if(isLand){
                rotateData = data;
                dataWidth = mWidth;
                dataHeight = mHeight;
            }else{
                // portrait: turn the frame so width and height swap
                dataWidth = mHeight;
                dataHeight = mWidth;
                // For example, a 1280 by 720 preview becomes 720 by 1280. The back camera uses
                // YUV420spRotatePositive90 and the front YUV420spRotateNegative90; both return a
                // new array.
                if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    rotateData = YUV420spRotatePositive90(data, mWidth, mHeight);
                } else {
                    rotateData = YUV420spRotateNegative90(data, mWidth, mHeight);
                }
            }
            long duration = System.nanoTime() - start;
            MPLog.e(TAG, "Rotate=========\u8017\u65f6" + duration / 1000000 + "ms");

            start = System.nanoTime();
            // Quality 0 means the frame is usable. Any other value is a code passed to
            // onDetectFail.
            MPFaceQualDetectResult mpFaceQualDetectResult = executeFaceQualDetectAlgorithm(
                    rotateData, dataWidth, dataHeight);

            duration = System.nanoTime() - start;
            MPLog.e(TAG, "FaceQualityDetect=========\u8017\u65f6" + duration / 1000000
                    + "ms   quality:" + mpFaceQualDetectResult.quality);

            if (mpFaceQualDetectResult.quality == 0) {
            	// a face that is too small is not used for live detection
				if (isFaceSmall(dataWidth, dataHeight, mpFaceQualDetectResult.faceRect)) {
					// The small-face tip reuses the last sound index set by onDetectFail, which
					// starts at 0.
					String msg = "\u8bf7\u9760\u8fd1\u5c4f\u5e55";
					Message message = new Message();
					message.what = MSG_FACE_QUAL_DETECT_FAIL;
					message.obj = msg;
					message.arg1 = mTipSoundsindex;
					mHandler.sendMessage(message);
				}else {
					// The post-increment names the file with the current count and then advances
					// it: with mCountFace 2, the file ends in 2.jpg and the count becomes 3. A
					// failed save steps the count back, so the same index is used again.
					if (!saveYuvData(rotateData, dataWidth, dataHeight, null, mSavePath+File.separator+mFaceName+"" +mCountFace++ +".jpg")) {
						mCountFace--;
					} else if (mRemoteSilent) {
		                // Remote mode waits for NUM_SILENT_LIVE saved files. It then blocks
		                // further frames with isDetectSucess and posts the success message one
		                // second later.
		                if (mCountFace>=NUM_SILENT_LIVE) {
		                	isDetectSucess=true;
							mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_SUCESS, 1000);
						}
					}else {
						// Local mode scores this frame at once. Once enough frames are in, the
						// call may finish the activity.
						checkLiveSilentSingle(rotateData, dataWidth, dataHeight, mpFaceQualDetectResult.faceRect);
					}
				}
            } else {
                onDetectFail(mpFaceQualDetectResult.quality);
            }

            // Cleared here so the next frame can be processed. The delivered buffer is handed back
            // only while the camera is still held.
            isDetecting = false;
            if(mMPCamera!=null){
                mMPCamera.addCallbackBuffer(data);
            }
        }
    }

    /**
     * Compares the face rectangle's area with a mask scaled from the reference frame; below half
     * the mask area counts as small. For a 720 by 1280 frame, both scales are 0.667 and the mask
     * is 533 by 533, which is 284089. A 400 by 400 face then gives 0.56 and passes, while 350 by
     * 350 gives 0.43 and is small.
     */
    private boolean isFaceSmall(int width, int height, int[] faceRect) {
		// mask area defined for a 1080x1920 reference frame
		int benchmark_w = 1080, benchmark_h = 1920;
		// Only the width and height entries, 800 and 800, are read; the first two entries are not
		// used.
		int[] mask = {140,580,800,800};
		float scale_w = width * 1f / benchmark_w,
			scale_h = height * 1f / benchmark_h;

		int maskwidth = (int) (mask[2] * scale_w);
		int maskheight = (int) (mask[3] * scale_h);

		float ratio = faceRect[2] * faceRect[3] * 1f / (maskwidth * maskheight);

		if (ratio < 0.5f) {
			return true;
		}
		return false;
	}

    /**
     * Sets isDetecting before running, and onPreviewFrame clears it afterwards. The rotated NV21
     * buffer is passed with its post-rotation width and height.
     */
    private MPFaceQualDetectResult executeFaceQualDetectAlgorithm(byte[] data,
            int width, int height) {
        isDetecting = true;
        mpFaceQualDetectParam = new MPFaceQualDetectParam();
        mpFaceQualDetectParam.flag = 0x00;
        mpFaceQualDetectParam.data = data;
        mpFaceQualDetectParam.width = width;
        mpFaceQualDetectParam.height = height;
        mpFaceQualDetectParam.type=5;
        MPFaceQualDetectResult mpFaceQualDetectResult = (MPFaceQualDetectResult) mAlgAgent.executeAlgorithm(mpFaceQualDetectParam);
        return mpFaceQualDetectResult;
    }

    // maps a face quality code to a tip text and tip sound
    private void onDetectFail(int quality) {
        // Codes are single bit values from 1 to 4096. Any other value, including a combination of
        // bits, finds no text and falls back to the no-face text. Codes 4, 256, 512, 1024, 2048
        // and 4096 leave mTipSoundsindex at its previous value, so they play the sound of the last
        // code that set it.
        String result = "";
        if (quality != 0) {
            if (quality == 1) {
                result += getStringFromXML(this, "mp_face_fail_noface");
                mTipSoundsindex = 0;
            } else if (quality == 2) {
                result += getStringFromXML(this, "mp_face_fail_blockface");
                mTipSoundsindex = 0;
            } else if (quality == 4) {
                result += getStringFromXML(this, "mp_face_fail_closeeye");
            } else if (quality == 8) {
                result += getStringFromXML(this, "mp_face_fail_lookleft");
                mTipSoundsindex = 1;
            } else if (quality == 16) {
                result += getStringFromXML(this, "mp_face_fail_lookright");
                mTipSoundsindex = 1;
            } else if (quality == 32) {
                result += getStringFromXML(this, "mp_face_fail_headtilt");
                mTipSoundsindex = 1;
            } else if (quality == 64) {
                result += getStringFromXML(this, "mp_face_fail_lookup");
                mTipSoundsindex = 2;
            } else if (quality == 128) {
                result += getStringFromXML(this, "mp_face_fail_lookdown");
                mTipSoundsindex = 3;
            } else if (quality == 256) {
                result += getStringFromXML(this, "mp_face_fail_toolow");
            } else if (quality == 512) {
                result += getStringFromXML(this, "mp_face_fail_toohigh");
            } else if (quality == 1024) {
                result += getStringFromXML(this, "mp_face_fail_blurred");
            } else if (quality == 2048) {
                result += getStringFromXML(this, "mp_face_fail_uneven");
            } else if (quality == 4096) {
                result += getStringFromXML(this, "mp_face_fail_glass");
            }
            if (TextUtils.isEmpty(result)) {
                result = getStringFromXML(this, "mp_face_fail_noface");
            }
        }

        // The tip goes through mHandler's 500 ms throttle, so repeated failures on consecutive
        // frames do not flood the text or the sound.
        Message msg = new Message();
        msg.what = MPLiveSilentDetectActivity.MSG_FACE_QUAL_DETECT_FAIL;
        msg.obj = result;
        msg.arg1 = mTipSoundsindex;
        mHandler.sendMessage(msg);

    }

    /**
     * Resolves the string by resource name under the app package; the context argument only
     * supplies the resources.
     */
    private String getStringFromXML(Context context, String targetStr) {
        return context.getResources().getString(
                MPUtils.getIdByName(mPackageName,
                        "string", targetStr));
    }

    /**
     * Goes from NV21 to JPEG at quality 100, decodes to a bitmap, turns it 90 degrees for the back
     * camera or -90 for the front, and compresses again at 100. Only SaveYuvDataAsncTask calls it.
     * Unlike saveYuvData, it reports no outcome and catches only IOException.
     */
    private void saveYuvDataToSDCard(byte[] data, int width, int height,
            Rect mRectBeforeScale, String mPathPicSave) {

	    YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height,null);

	    try {
	        if (yuv != null) {
	            ByteArrayOutputStream baops = new ByteArrayOutputStream();
	            if(mRectBeforeScale==null){
	            	yuv.compressToJpeg(new Rect(0, 0, width, height), 100, baops);
	            }else{
	            	yuv.compressToJpeg(mRectBeforeScale, 100, baops);
	            }

	            Bitmap mBitmapTmp = BitmapFactory.decodeByteArray(baops.toByteArray(), 0, baops.size());

	            // rotate the decoded image into portrait orientation
	            Matrix matrix = new Matrix();
                matrix.setRotate(mCameraIndex==Camera.CameraInfo.CAMERA_FACING_BACK?90:-90);
                mBitmapTmp = Bitmap.createBitmap(mBitmapTmp, 0, 0, mBitmapTmp.getWidth(), mBitmapTmp.getHeight(), matrix, true);

	            File file = new File(mPathPicSave);
                // The parent folder and the file are created when missing. FileOutputStream then
                // replaces any existing content.
                if (!file.getParentFile().exists()) {
                	file.getParentFile().mkdirs();
                }
                if (!file.exists()) {
                	file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);

	            mBitmapTmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            out.flush();
	            out.close();
	            baops.close();
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}


    /**
     * Sends the paths of captures 0 to NUM_SILENT_LIVE-1 to the remote-mode agent on an AsyncTask.
     * The verdict arrives later through mRemoteListener, not through this method. The agent and
     * listener are built and initialised on the first call only, so a retry reuses them.
     */
    protected void uploadLiveImages2() {
    	if(mRemoteAlgAgent == null) {
    		mRemoteAlgAgent = new MPAlgorithmAgent(MPLiveSilentDetectActivity.this, 1);

    		mRemoteInitParam = new MPLiveDetectInitParam();
    		// Flags 0x40 and 0x100 are both set, and the listener returns this same object on
    		// init.
    		mRemoteInitParam.flag |= 0x40;
    		mRemoteInitParam.flag |= 0x100;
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
    			public void onLiveDetected(MPLiveDetectResult arg) {
    				MPLiveDetectResult result = arg;
    				if (result != null) {
    					MPLog.d("Landevio", "LiveDetect  executeAlgorithm code=" + result.status
    							+ ", alg result=" + result.liveResult+",voteResult="+result.voteResult+",currentAction="+result.currentAction );

    					// Status -4 ends with code -2. Any other status is judged by liveResult,
    					// and a liveResult other than 8 is only logged.
    					if (result.status == -4) {

    						Intent resIntent = new Intent();
    				        String resilt = onLiveDetectFinish(-2, mSavePath);
                            resIntent.putExtra("result", resilt);
                            setResult(Activity.RESULT_OK, resIntent);
                            if (mMPCamera != null) {
    	            		   mMPCamera.releaseCamera();
    	            		   mMPCamera = null;
    	            	   }
                            finish();
    					} else if (result.liveResult == 8) {
    						// remote verdict: 2 passes, 1 rejects, anything else restarts capturing
    						if (result.remoteResult == 2) {
    							Intent resIntent = new Intent();
    					        String resilt = onLiveDetectFinish(0, mSavePath);
                                resIntent.putExtra("result", resilt);
    							setResult(Activity.RESULT_OK, resIntent);
                                if (mMPCamera != null) {
        	            		   mMPCamera.releaseCamera();
        	            		   mMPCamera = null;
        	            	   }
    							finish();
    						}else if (result.remoteResult == 1) {
    							Intent resIntent = new Intent();
    					        String resilt = onLiveDetectFinish(-1, mSavePath);
                                resIntent.putExtra("result", resilt);
    							setResult(Activity.RESULT_OK, resIntent);
                                if (mMPCamera != null) {
        	            		   mMPCamera.releaseCamera();
        	            		   mMPCamera = null;
        	            	   }
    							finish();
							}
    						else {
    							// Retry: with mCountFace back at 0, new captures reuse names from
    							// 0 onward and overwrite the earlier files. Clearing
    							// isDetectSucess lets onPreviewFrame process frames again once the
    							// preview restarts.
    							MPLiveSilentDetectActivity.this.mCountFace = 0;
                                MPLiveSilentDetectActivity.this.isDetectSucess = false;
                                if (mMPCamera != null) {
                                    mMPCamera.startPreview();
                                }
							}
    					}
    				} else {
    					MPLog.d("Landevio", "result is null ");
    				}
    			}
    		};
    		mRemoteAlgAgent.initAlgorithm(mRemoteListener);
    	}

    	// The paths built in doInBackground follow the same prefix and index scheme as the saves
    	// in onPreviewFrame. executeAlgorithm then blocks only the background thread.
    	new AsyncTask<Void, Integer, Integer>() {

    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}

    		@Override
    		protected Integer doInBackground(Void... args) {
    			long start = System.nanoTime();
    			MPLiveDetectParam param = new MPLiveDetectParam();
    			param.imageList = new ArrayList<String>();
    			for (int i=0; i<NUM_SILENT_LIVE; i++) {
					param.imageList.add(mSavePath+File.separator+mFaceName+i+".jpg");
				}

    			mRemoteAlgAgent.executeAlgorithm(param);
    			long duration = System.nanoTime()-start;

    			return 1;
    		}

    		@Override
    		protected void onPostExecute(Integer result) {
    			super.onPostExecute(result);
    		}
    	}.execute();
    }
    /**
     * Builds the "result" JSON. Code 0 carries the folder and the three newest capture names; any
     * other code carries empty strings. With mCountFace 5 and prefix P, imagelive01 to 03 are
     * P4.jpg, P3.jpg and P2.jpg. Returns an empty string if building the JSON throws.
     */
    protected String onLiveDetectFinish(int liveResult, String path) {
        String result = "";
        JSONObject jsoninfo = new JSONObject();
        try {
            if (liveResult != 0) {
            	jsoninfo.put("result", liveResult);
            	jsoninfo.put("imagepath", "");
            	jsoninfo.put("imagelive01", "");
            	jsoninfo.put("imagelive02", "");
            	jsoninfo.put("imagelive03", "");
            } else {
            	// report the last three captured images
            	jsoninfo.put("result", liveResult);
            	jsoninfo.put("imagepath", mSavePath);
            	jsoninfo.put("imagelive01", mFaceName + (mCountFace-1) +".jpg");
            	jsoninfo.put("imagelive02", mFaceName + (mCountFace-2) +".jpg");
            	jsoninfo.put("imagelive03", mFaceName + (mCountFace-3) +".jpg");
            }
            result = jsoninfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns an NV21 frame into portrait layout; used for the back camera.
     *
     * @param src
     *            source frame
     * @param srcWidth
     *            source width
     * @param srcHeight
     *            source height
     * @return the turned frame
     */
    public static byte[] YUV420spRotatePositive90(byte[] src, int srcWidth,
            int srcHeight) {
        // The output pixel at row i, column j of a srcHeight-wide image comes from source row j,
        // column i, so each source column, read top to bottom, becomes one output row. For a 4 by
        // 2 source, the Y plane comes out as src[0], src[4], src[1], src[5] and so on.
        byte[] dst = new byte[src.length];
        int nWidth = 0, nHeight = 0;
        int wh = 0;
        int uvHeight = 0;
        // wh is the Y plane size and uvHeight the number of chroma rows. src must hold at least wh
        // * 3 / 2 bytes, and dst has the same length as src.
        if (srcWidth != nWidth || srcHeight != nHeight) {
            wh = srcWidth * srcHeight;
            uvHeight = srcHeight >> 1;// uvHeight = height / 2
        }

        // Y plane
        int k = 0;
        for (int i = 0; i < srcWidth; i++) {
            int nPos = 0;
            for (int j = 0; j < srcHeight; j++) {
                dst[k] = src[nPos + i];
                k++;
                nPos += srcWidth;
            }
        }
        // interleaved UV plane
        for (int i = 0; i < srcWidth; i += 2) {
            // Chroma bytes stay paired. The two-byte pair at column i, taken from every chroma row
            // in turn, forms one output chroma row of 2 * uvHeight bytes, which equals the new
            // width when srcHeight is even.
            int nPos = wh;
            for (int j = 0; j < uvHeight; j++) {
                dst[k] = src[nPos + i];
                dst[k + 1] = src[nPos + i + 1];
                k += 2;
                nPos += srcWidth;
            }
        }
        return dst;
    }

    /**
     * Turns an NV21 frame into portrait layout; used for the front camera.
     *
     * @param src
     *            source frame
     * @param srcWidth
     *            source width
     * @param srcHeight
     *            source height
     * @return the turned frame
     */
    public static byte[] YUV420spRotateNegative90(byte[] src, int srcWidth,
            int srcHeight) {
        // Output row i comes from source column srcWidth-1-i read top to bottom, so the rightmost
        // column becomes the first row. For a 4 by 2 source, the Y plane starts src[3], src[7],
        // then src[2], src[6].
        int wh = 0;
        int uvHeight = 0;
        byte[] dst = new byte[src.length];
        int nWidth = 0, nHeight = 0;
        if (srcWidth != nWidth || srcHeight != nHeight) {
            wh = srcWidth * srcHeight;
            uvHeight = srcHeight >> 1;// uvHeight = height / 2
        }

        // Y plane
        int k = 0;
        for (int i = 0; i < srcWidth; i++) {
            int nPos = srcWidth - 1;
            for (int j = 0; j < srcHeight; j++) {
                dst[k] = src[nPos - i];
                k++;
                nPos += srcWidth;
            }
        }
        // interleaved UV plane
        for (int i = 0; i < srcWidth; i += 2) {
            // Pairs are taken from the right end. For i 0, the bytes at columns srcWidth-2 and
            // srcWidth-1 of each chroma row are copied in that order, so the two bytes of a pair
            // keep their order.
            int nPos = wh + srcWidth - 1;
            for (int j = 0; j < uvHeight; j++) {
                dst[k] = src[nPos - i - 1];
                dst[k + 1] = src[nPos - i];
                k += 2;
                nPos += srcWidth;
            }
        }
        return dst;
    }
	/**
	 * Params must be passed as data, width, height, rect and path, with width and height as
	 * Integer; the casts fail for any other order or type.
	 */
	private class SaveYuvDataAsncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			saveYuvDataToSDCard((byte[]) params[0], (Integer) params[1],(Integer) params[2], (Rect) params[3], (String) params[4]);
			return null;
		}
	}

	/**
	 * Writes an NV21 frame to the given path as a JPEG.
	 *
	 * @param data
	 * @param width
	 * @param height
	 * @param mRectBeforeScale area to write, or null for the whole frame
	 * @param mPathPicSave
	 * @return whether the picture was written
	 */

	public boolean saveYuvData(byte[] data, int width, int height, Rect mRectBeforeScale, String mPathPicSave) {
		// Writes the frame as given, without rotation, at quality mCompressRatio (90) in debug
		// mode and 100 otherwise. It returns true only after the stream is closed. A folder or
		// file that cannot be created, or a write error, returns false, which onPreviewFrame uses
		// to reuse the file index.
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
					null);

			File file = new File(mPathPicSave);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);

			if (mDebugFlag) {
				if (mRectBeforeScale == null) {
					image.compressToJpeg(new Rect(0, 0, width, height), mCompressRatio, fos);
				} else {
					image.compressToJpeg(mRectBeforeScale, mCompressRatio, fos);
				}
			}else {
				if (mRectBeforeScale == null) {
					image.compressToJpeg(new Rect(0, 0, width, height), 100, fos);
				} else {
					image.compressToJpeg(mRectBeforeScale, 100, fos);
				}
			}

			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
