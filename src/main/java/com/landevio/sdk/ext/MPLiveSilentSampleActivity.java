/*
 * Runs a camera screen that checks face quality on preview frames and then decides liveness,
 * returning the outcome as a JSON string in the activity result. Every tenth preview frame is
 * rotated to portrait when needed and passed to the face-quality agent. Failures post hint text
 * and a tip sound through mHandler. Passes either save JPEGs for a remote check of three images,
 * or score the frame at once with a local silent live-detect agent against SCORE_THRESH. The
 * preview callback, the handler and the algorithm listeners share isDetecting, isDetectSucess,
 * mCountFace and mCountSucc. initParam must run before the views and camera are set up, because it
 * fixes the save path, file prefix, mode flags and orientation. In debug mode scores are tallied,
 * images are sorted into sample folders, and counters are logged to a text file and
 * SharedPreferences.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mAlgAgent and mListener are assigned below but not declared here, so they come from
 * MPAbsAlgorithmActivity; the face-quality agent lives in those inherited fields, while the two
 * live-detect agents are fields of this class.
 */
public class MPLiveSilentSampleActivity extends
		MPAbsAlgorithmActivity {

	private static final String TAG = MPLiveSilentSampleActivity.class
			.getSimpleName();

	/**
	 * Message codes that mHandler switches on; only the what value tells them apart, and the
	 * payload differs per code (hint text and sound index, or a score in the data Bundle).
	 */
	private static final int MSG_FACE_QUAL_DETECT_SUCESS = 256;
	private static final int MSG_FACE_QUAL_DETECT_FAIL = 257;
	private static final int MSG_FACE_QUAL_DETECT_START_PREVIEW = 258;
	private static final int MSG_FACE_QUAL_DETECT_BACK = 259;
	private static final int MSG_SILENT_LIVE_RESULT = 260;
	/**
	 * Number of saved face images that checkLiveSilentLocal decodes, with suffixes 0 to 2; these
	 * match the three names uploadLiveImages2 sends and the three names onLiveDetectFinish puts in
	 * the JSON.
	 */
	private static final int NUM_SILENT_LIVE = 3;

	private ImageButton mBtnBack;

	private ImageButton mBtnVoice;

	private ImageButton mBtnCameraChange;

	/**
	 * Replaced in initParam by the "savepath" extra, or by PATH_DIR when that extra is missing or
	 * empty; every image and the debug text file are written under it.
	 */
	private String mSavePath = "";
	private String PATH_DIR = Environment.getExternalStorageDirectory()
			+ "/Landevio/APP/livefaceDetect/";

	private MPPreviewWidget mSvFaceQualDetectRecord;

	private ImageView mIvBackgroud;

	private TextView mTvFaceQualDetectRecordResult;
	private TextView mTvStat;
	private TextView mTvScore;

	private String mPackageName;
	/**
	 * isDetecting is set by executeFaceQualDetectAlgorithm and cleared once the frame is handled.
	 * isDetectSucess is set once three faces are saved in remote mode and blocks further frames
	 * until the remote retry branch clears it.
	 */
	private boolean isDetecting = false;
	private boolean isDetectSucess = false;

	/**
	 * Counts only frames that pass the gate in onPreviewFrame; a frame is analysed when this count
	 * is a multiple of 10.
	 */
	private int mFrameCount = 0;

	private MPCamera mMPCamera;
	/**
	 * Preview size, read lazily from the camera on the first frame; zero means not yet known.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * 1 by default and flipped between 0 and 1 by the switch button; it picks the rotation
	 * direction for portrait frames, the JPEG rotation in saveYuvDataToSDCard, and the
	 * front_/back_ prefix of debug images.
	 */
	private int mCameraIndex = 1;

	private MPFaceQualDetectParam mpFaceQualDetectParam;
	private MPFaceQualInitParam mpFaceQualInitParam;

	// -------sounds ------------------------------------
	private MPLiveSoundPlayer mMPLiveSoundPlayer;
	/**
	 * Indexed by mTipSoundsindex: 0 for no face or covered face, 1 for pose problems, 2 for head
	 * too high, 3 for head too low. Entry 0 is also the start prompt.
	 */
	private int[] mTipSounds;
	private int[] mResultSounds;
	/**
	 * Kept between calls of onDetectFail; quality codes that set no index replay whatever sound
	 * the previous failure chose.
	 */
	private int mTipSoundsindex;

	// -------sounds ------------------------------------

	// ------remote -silent -----

	private MPAlgorithmAgent mAlgLiveSilentAgent;
	private IMPAlgorithmListener mLiveSilentListener;
	/**
	 * Overwritten from the "remotesilent" extra. When true, three passing frames are saved and
	 * uploaded together; when false, each passing frame is scored locally by
	 * checkLiveSilentSingle.
	 */
	private boolean mRemoteSilent = true; // default remote
	private MPLiveDetectParam mSilentParam;
	private MPLiveDetectResult mSilentRes;

	MPAlgorithmAgent mRemoteAlgAgent;
	private MPLiveDetectInitParam mRemoteInitParam;
	protected IMPAlgorithmListener mRemoteListener;

	// ------remote silent ------

	private int mCountFace = 0;
	private int mCountFacePref = 0;
	/**
	 * initParam replaces this with a prefix carrying a timestamp. Image files are named prefix +
	 * index + ".jpg", and the same pattern is rebuilt in uploadLiveImages2, checkLiveSilentLocal
	 * and onLiveDetectFinish, so all four must stay in step.
	 */
	private String mFaceName = "face_live_";

	/**
	 * Counts locally scored frames whose score lies in [0, SCORE_THRESH); the non-debug local path
	 * passes when more than one of them is seen by the third passing frame.
	 */
	private int mCountSucc = 0;
	private int mCountSuccPref = 0;

	private boolean mVoiceFlag = true;

	private boolean mIsSampleYes = true;

	private int mCompressRatio = 90; // 图片压缩比例,越大,图片越清晰,压缩后的文件就越大,最大为100
	/**
	 * Although static, it is overwritten from the "silentthresh" extra (default 0.59) on every
	 * launch. Scores below it count as live, both in the counters and in the debug colour.
	 */
	private static float SCORE_THRESH = 0.59f;

	/**
	 * Debug-only switches for whether frames scored live or not live are written into the sample
	 * folders.
	 */
	private boolean mIsLiveSave = true;
	private boolean mIsNoLiveSave = true;
	private boolean isLand = false; // 是否写死横屏
	private boolean mOriHasCustom = false; // 是否用户自定义横屏
	/**
	 * From the "debugflag" extra. It shows the score view, logs the config, sorts scored frames
	 * into sample folders, and keeps error tallies; it also stops the save in onPreviewFrame, so
	 * mCountFace is then advanced in checkLiveSilentSingle instead.
	 */
	private boolean mDebugFlag = false;
	private static final String MP_LIVESILENT_PREFERENCE = "landevio_livesilent_preference";
	/**
	 * Text log under mSavePath, appended to by the config header, per-frame scores and running
	 * tallies.
	 */
	private String DebugSaveFile = "result_live.txt";
	private int mDebugCount = 0;
	private int mMaxEndCount = 400;
	/**
	 * While true, onPreviewFrame ignores every frame.
	 */
	private boolean mDetectedEnd = false;

	/**
	 * Debug tallies seeded from intent extras and saved with saveParams after each scored frame.
	 * In sample-yes mode an error is a frame not scored live; in sample-no mode an error is a
	 * frame scored live.
	 */
	private int mErrYes = 0;
	private int mAllYes = 0;
	private int mErrNo = 0;
	private int mAllNo = 0;

	private AudioManager mAudioManager; // 音量管理器
	private int mMaxVol; // 系统最大音量
	/**
	 * Captured in initMedia before the volume is changed, so onDestroy can put the music stream
	 * back where it was.
	 */
	private int mCurVol; // 当前的系统音量

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// 设置有原有方向
		initParam();
		// initParam has already run, so isLand, mOriHasCustom and mSavePath are set before the
		// orientation request and the layout below.
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which is why it comes here
		// and not after the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Orientation is forced only when the caller passed a "landscape" extra; otherwise the
		// current configuration is read after the layout is set.
		if (mOriHasCustom) {
			if (isLand) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		// 应用运行时，保持屏幕高亮，不锁屏
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName = getApplicationContext().getPackageName();
		// Resources are looked up by name through MPUtils.getIdByName with the app package, not
		// through generated R constants.
		setContentView(MPUtils.getIdByName(mPackageName, "layout",
				"mp_silent_livedetect_sample_activity"));

		if (!mOriHasCustom) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLand = true;
			}
		}
		// initView must come before initMedia, because initMedia binds the camera to the preview
		// widget and sets the voice button image.
		initView();
		setOnClickListener();
		initMedia();

		// The debug header records compression, threshold and orientation at the top of the
		// appended result file, before any scores are added.
		if (mDebugFlag) {
			StringBuffer sb = new StringBuffer();
			sb.append("live detect configs").append("\n");
			sb.append("compressratio:").append(mCompressRatio).append("\n");
			sb.append("thresh:").append(SCORE_THRESH).append("\n");
			sb.append("orientation(true-landscape false-portrait):")
					.append(isLand).append("\n");				
			writeFile(mSavePath + File.separator + DebugSaveFile,
					sb.toString(), true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause releases and nulls the camera, so it is rebuilt here with the current index,
		// rotation 0 for landscape or 90 for portrait, and a 1280x720 request. On the first resume
		// initMedia has already created it.
		if (mMPCamera == null) {
			mMPCamera = new MPCamera(this, this, mCameraIndex == 0 ? 0 : 1,
					isLand ? 0 : 90, 1280, 720);
			mSvFaceQualDetectRecord.init(mMPCamera);
		}
		// The start message plays the first tip sound through the handler on each resume.
		mHandler.sendEmptyMessage(MSG_FACE_QUAL_DETECT_START_PREVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The camera is stopped, released and nulled, so the null check in onResume creates a new
		// one; the sound player is released too.
		if (mMPCamera != null) {
			mMPCamera.stopPreview();
			mMPCamera.releaseCamera();
			mMPCamera = null;
		}
		if (mMPLiveSoundPlayer != null){			
			mMPLiveSoundPlayer.releaseMediaPlayer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Puts the music stream back to the volume read in initMedia before this screen changed
		// it.
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVol, 0); // 恢复到原先的音量
		}
		// Both live-detect agents are created lazily, so either may still be null here.
		if (mAlgLiveSilentAgent != null) {
			mAlgLiveSilentAgent.releaseAlgorithm();
			mAlgLiveSilentAgent = null;
		}
		if (mRemoteAlgAgent != null) {
			mRemoteAlgAgent.releaseAlgorithm();
			mRemoteAlgAgent = null;
		}
	}

	@Override
	protected void constructInitParam() {
		// Built on demand through the face-quality listener's onAlgorithmInit, which hands this
		// object to the agent.
		mpFaceQualInitParam = new MPFaceQualInitParam();
		mpFaceQualInitParam.context = getApplicationContext();
	}

	@Override
	protected void initAlgorithmAgent() {
		// This is the agent that executeFaceQualDetectAlgorithm calls for every analysed frame.
		mAlgAgent = new MPAlgorithmAgent(this, 2);
	}

	@Override
	protected void initAlgorithmListener() {
		// The face-quality listener only supplies init parameters; onAlgorithmFinished ignores its
		// result and returns 0.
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
		// A negative init result makes the screen unusable, so a toast is shown and the activity
		// closes.
		if (result < 0) {
			Toast.makeText(this, "Algorithm init fail!",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
		return false;
	}

	@Override
	protected void onDetectedRestart() {

	}

	private void initView() {
		mBtnBack = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id",
				"imgbtn_back"));
		mBtnVoice = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id",
				"btn_voice"));
		mBtnCameraChange = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,
				"id", "btn_camera_change"));
		mSvFaceQualDetectRecord = (MPPreviewWidget) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "sv_facequalitydetect_record"));
		mTvFaceQualDetectRecordResult = (TextView) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "tv_facequalitydetect_record_result"));
		mTvStat = (TextView) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "tv_stat"));
		mTvScore = (TextView) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "tv_score"));
		// The score line is visible only in debug mode, where MSG_SILENT_LIVE_RESULT fills it.
		if (mDebugFlag){
			mTvScore.setVisibility(View.VISIBLE);
		}

		mBtnCameraChange.setOnClickListener(new OnClickListener() {

			// 切换摄像头后，需要重新绑定播放预览
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Only the index is flipped here; switchCamera rebinds the preview to the same
				// surface holder. The new index takes effect for rotation direction and
				// saved-image orientation on the next analysed frame.
				mCameraIndex = mCameraIndex == 1 ? 0 : 1;
				if (mMPCamera != null) {
					mMPCamera.switchCamera(mSvFaceQualDetectRecord
							.getHolder());
				}
			}
		});

		mIvBackgroud = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id",
				"img_person"));

		// The overlay image follows isLand, which by now is either the caller's choice or the
		// current configuration.
		if (isLand) {
			mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName,
					"drawable", "mp_live_land_background2"));
		} else {
			mIvBackgroud.setBackgroundResource(MPUtils.getIdByName(mPackageName,
					"drawable", "mp_facequailtydetect_record_bg01"));
		}

	}

	private void setOnClickListener() {
		mBtnBack.setOnClickListener(new OnClickListener() {
			// 点击返回按钮，相机、音频等资源在activity结束的生命周期中释放
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBtnVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Works as a toggle on the music stream. Any nonzero volume is muted, and zero is
				// raised to a third of the maximum, for example 15 / 3 = 5; the icon follows the
				// new state.
				int temp_CurVol = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (temp_CurVol != 0) {
					mBtnVoice.setBackgroundResource(MPUtils.getIdByName(
							mPackageName, "drawable",
							"mp_facequailtydetect_btn_voice_mute"));
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
							0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							mMaxVol / 3, 0);
					mBtnVoice.setBackgroundResource(MPUtils.getIdByName(
							mPackageName, "drawable",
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
	 * 删除文件夹中的文件（不处理子目录）,返回值：true，false
	 */
	public boolean deleteSavePath(File file) {
		// Removes only plain files directly inside a directory. Returns true for any existing
		// path, even a plain file, where nothing is deleted, or when some deletes fail; only null
		// or missing input gives false.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				String[] children = file.list();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						File fileList = new File(file, children[i]);
						if (!fileList.isDirectory() && fileList.exists()) {
							fileList.delete();
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 初始化摄像头
	 */
	private void initMedia() {

		// camera
		if (isLand) {
			// 处理横屏的时候
			if (mCameraIndex == 0) {
				// Camera 0 or 1 is opened with rotation 0 in landscape and 90 in portrait,
				// requesting 1280x720; onResume rebuilds it the same way after a pause.
				mMPCamera = new MPCamera(this, this, 0, 0, 1280, 720);
			} else {
				mMPCamera = new MPCamera(this, this, 1, 0, 1280, 720);
			}
		} else {
			if (mCameraIndex == 0) {
				mMPCamera = new MPCamera(this, this, 0, 90, 1280, 720);
			} else {
				mMPCamera = new MPCamera(this, this, 1, 90, 1280, 720);
			}
		}
		mSvFaceQualDetectRecord.init(mMPCamera);

		// sounds
		mTipSounds = new int[] {
				MPUtils.getIdByName(mPackageName, "raw", "mp_facequality_tip_middle"), // No face detected
				MPUtils.getIdByName(mPackageName, "raw", "mp_face_quality_side_too_much"), // Pose too much
				MPUtils.getIdByName(mPackageName, "raw", "mp_face_quality_too_high"), // Too high
				MPUtils.getIdByName(mPackageName, "raw", "mp_face_quality_too_low"), // Too low
				};
		mResultSounds = new int[] {
				MPUtils.getIdByName(mPackageName, "raw", "mp_facequality_success"), 				
		};
		// The player receives mHandler, the same handler that queues the tip-sound and result
		// messages.
		mMPLiveSoundPlayer = new MPLiveSoundPlayer(this, mHandler);

		// volume
		// 获取系统音频的管理者
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The current volume is read into mCurVol before any change, so onDestroy can restore it.
		mMaxVol = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		mCurVol = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前系统音量
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol/3, 0);
		}

		// The voice flag from the intent decides the starting state: a third of maximum volume
		// with the voice icon, or volume 0 with the mute icon.
		if (mVoiceFlag) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol / 3, 0);
			mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName,
					"drawable", "mp_facequailtydetect_btn_voice"));
		} else {
			mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName,
					"drawable", "mp_facequailtydetect_btn_voice_mute"));
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}

	}

	/**
	 * Called as preview frames are displayed. 每10帧进行一次人脸质量检测
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read only once; if reading the parameters throws, the frame is dropped and
		// the fields stay 0, so the next frame tries again.
		if (mWidth == 0 || mHeight == 0) {
			try {
				mWidth = camera.getParameters().getPreviewSize().width;
				mHeight = camera.getParameters().getPreviewSize().height;
			} catch (Exception e) {
				MPLog.w(TAG, "camera get parameters failed");
				return;
			}

		}

		// Frames are skipped while a check is running, after success in remote mode, once
		// detection has ended, or when no camera is held.
		if (!mDetectedEnd && !isDetecting && !isDetectSucess
				&& mMPCamera != null) {
			
			mFrameCount++;
			// With frames counted 1, 2, 3 and so on, only the 10th, 20th, 30th and later multiples
			// are analysed.
			if (mFrameCount % 10 == 0) {
				long start = System.nanoTime();

				// 需要对横竖屏进行处理，横屏直接检测，竖屏要对图片进行旋转
				int imageWidth = mWidth;
				int imageHeight = mHeight;
				byte[] data90 = null;
				// Landscape frames are analysed as they are. In portrait the width and height
				// swap, so 1280x720 becomes 720x1280, and the frame is turned one way for camera 0
				// and the other way for any other index.
				if (isLand) {
					data90 = data;
				} else {
					// 竖屏
					imageWidth = mHeight;
					imageHeight = mWidth;
					if (mCameraIndex == 0){
						data90 = YUV420spRotatePositive90(data, mWidth, mHeight);
					}
					else{
						data90 = YUV420spRotateNegative90(data, mWidth, mHeight);
					}											
				}
				long duration = System.nanoTime() - start;
				MPLog.e(TAG,
						"Rotate=========耗时" + duration / 1000000l + "ms");

				// 人脸质量检测
				start = System.nanoTime();
				MPFaceQualDetectResult mpFaceQualDetectResult = executeFaceQualDetectAlgorithm(
						data90, imageWidth, imageHeight);// 人脸质量检测
				duration = System.nanoTime() - start;
				MPLog.e(TAG, "FaceQualityDetect=========耗时" + duration
						/ 1000000l + "ms   " + "quality:"
						+ mpFaceQualDetectResult.quality);

				// 根据检测结果进行提示及进一步处理
				if (mpFaceQualDetectResult.quality == 0) {
					// 人脸质量满足要求
					if (!mDebugFlag) {
						new SaveYuvDataAsncTask()
								.execute(
										data,
										mWidth,
										mHeight,
										null,
										mSavePath
												+ File.separator
												+ mFaceName
												+ (mCountFace++)
												+ ".jpg", mCameraIndex);

					}
					if (mRemoteSilent) {

						// After the third save, files 0 to 2 exist by name; isDetectSucess then
						// blocks further frames, and the success message is posted 1000 ms later.
						if (mCountFace >= 3) {
							isDetectSucess = true;
							mHandler.sendEmptyMessageDelayed(
									MSG_FACE_QUAL_DETECT_SUCESS, 1000);
						}
					} else {
						// The rotated frame, with its portrait dimensions and the face rectangle
						// from the quality result, is scored immediately.
						checkLiveSilentSingle(data90, imageWidth, imageHeight, mpFaceQualDetectResult.faceRect);
					}
				} else {
					// onDetectFail posts the message with the hint text and sound index.
					onDetectFail(mpFaceQualDetectResult.quality);
				}
				// isDetecting is cleared after every analysed frame, pass or fail, and the frame
				// buffer is handed back so the camera can reuse it for later callbacks.
				isDetecting = false;
				if (mMPCamera != null) {
					mMPCamera.addCallbackBuffer(data);
				}
			}

		}
	}

	/**
	 * 执行人脸质量检测
	 */
	private MPFaceQualDetectResult executeFaceQualDetectAlgorithm(byte[] data,
			int width, int height) {
		// Marks a check as running before the synchronous agent call. The result is cast to
		// MPFaceQualDetectResult, and its quality and faceRect drive onPreviewFrame.
		isDetecting = true;
		mpFaceQualDetectParam = new MPFaceQualDetectParam();
		mpFaceQualDetectParam.flag = 0;
		mpFaceQualDetectParam.data = data;
		mpFaceQualDetectParam.width = width;
		mpFaceQualDetectParam.height = height;
		mpFaceQualDetectParam.type = 5;
		MPFaceQualDetectResult mpFaceQualDetectResult = (MPFaceQualDetectResult) mAlgAgent
				.executeAlgorithm(mpFaceQualDetectParam);

		return mpFaceQualDetectResult;
	}

	/**
	 * 在handleMessage中更新界面
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FACE_QUAL_DETECT_FAIL:
				// 人脸质量检测不通过的情况下
				mTvFaceQualDetectRecordResult.setText((String) msg.obj);
				if (mMPLiveSoundPlayer != null)
					mMPLiveSoundPlayer.playSound(mTipSounds[msg.arg1], false);
				break;
			case MSG_FACE_QUAL_DETECT_START_PREVIEW:
				// 播放开始提示音
				if (mMPLiveSoundPlayer != null)
					mMPLiveSoundPlayer.playSound(mTipSounds[0], true);
				break;
			case MSG_FACE_QUAL_DETECT_SUCESS:
				// 检测成功后停止预览
				if (mMPCamera != null)
					mMPCamera.stopPreview();
				mTvFaceQualDetectRecordResult.setVisibility(View.VISIBLE);
				// 人脸质量检测通过
				mTvFaceQualDetectRecordResult.setText(MPUtils.getIdByName(
						mPackageName, "string",
						"tv_facequalitydetect_record_result_success"));
				if (mRemoteSilent) {
					uploadLiveImages2();  // remote 
				}
				else{				
					checkLiveSilentLocal();
				}
				break;
			// Returns result 0 with the save path under fixed extra keys and closes the activity.
			case MSG_FACE_QUAL_DETECT_BACK:
				Intent resIntent = new Intent();
				resIntent.putExtra("FaceQualDetectResult", 0);
				resIntent.putExtra("FaceQualDetectSavePath", mSavePath);
				setResult(RESULT_OK, resIntent);
				finish();
				break;
			case MSG_SILENT_LIVE_RESULT:
				float score = msg.getData().getFloat("score");
				// The score is shown to three decimals by truncation: 0.58765 becomes 587 and is
				// shown as 0.587. The attack count is mCountFace minus mCountSucc.
				int disScore = (int)(score*1000);
				mTvScore.setText(disScore/1000.0f+"  活体"
						+ mCountSucc + "/攻击"
						+ (mCountFace - mCountSucc)+",阀值"+SCORE_THRESH);
				
				String statDesp = "";
				if (mIsSampleYes) {
					// In sample-yes mode, a score outside [0, SCORE_THRESH) is an error. With the
					// threshold at 0.59, a score of 0.7 or any negative score adds to mErrYes.
					if (score >= 0 && score < SCORE_THRESH) {
						
					} else {
						mErrYes++;					
					}
					mAllYes++;
					saveParams(MPLiveSilentSampleActivity.this,mErrYes,mAllYes,mErrNo,mAllNo);
					statDesp = "  非活体"+mErrYes+"/总数"+mAllYes;
					mTvStat.setText(statDesp);
					writeFile(mSavePath + File.separator + DebugSaveFile,
							statDesp + "\n", true);
				} else {
					// In sample-no mode, a score inside [0, SCORE_THRESH) is an error, because it
					// would pass as live.
					if (score >= 0 && score < SCORE_THRESH) {
						mErrNo++;					
					}
					mAllNo++;					
					saveParams(MPLiveSilentSampleActivity.this,mErrYes,mAllYes,mErrNo,mAllNo);
					statDesp = "  活体"+mErrNo+"/总数"+mAllNo;
					mTvStat.setText(statDesp);
					writeFile(mSavePath + File.separator + DebugSaveFile,
							statDesp + "\n", true);
				}
				// The colour test checks only the upper bound, so a negative score shows green
				// even though the tallies above treat it as not live.
				if (score < SCORE_THRESH){
					mTvScore.setTextColor(Color.GREEN);
				}
				else{
					mTvScore.setTextColor(Color.RED);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据人脸质量检测的错误状态以及我们的设置进行提示
	 * 
	 */
	private void onDetectFail(int resultQuality) {
		// Only exact single-bit codes match; a code that combines bits yields empty text. Codes 4,
		// 256, 512, 1024, 2048 and 4096 set text (eyes closed, too dark, too bright, blurry,
		// uneven light, glasses) but leave the previous sound index.
		String result = "";
		if (resultQuality == 0) {
			// 人脸质量检测通过时无提示
		} else if (resultQuality == 1) {
			// 人脸质量检测不通过时
			result += "未检测到人脸";
			mTipSoundsindex = 0;

		} else if (resultQuality == 2) {
			result += "面部被遮挡";
			mTipSoundsindex = 0;

		} else if (resultQuality == 4) {
			result += "闭眼";
		} else if (resultQuality == 8) {
			result += "侧面过度";
			mTipSoundsindex = 1;

		} else if (resultQuality == 16) {
			result += "侧面过度";
			mTipSoundsindex = 1;

		} else if (resultQuality == 32) {
			result += "歪头";
			mTipSoundsindex = 1;

		} else if (resultQuality == 64) {
			result += "抬头过高";
			mTipSoundsindex = 2;

		} else if (resultQuality == 128) {
			result += "低头过低";
			mTipSoundsindex = 3;

		} else if (resultQuality == 256) {
			result += "光线过弱";
		} else if (resultQuality == 512) {
			result += "光线过强";
		} else if (resultQuality == 1024) {
			result += "图像模糊";
		} else if (resultQuality == 2048) {
			result += "光线不均衡";
		} else if (resultQuality == 4096) {
			result += "戴眼镜";
		}

		// The hint is sent as a message so that the text update and the sound run on the handler's
		// thread, not in the preview callback.
		Message msg = new Message();
		msg.what = MSG_FACE_QUAL_DETECT_FAIL;
		msg.obj = result;
		msg.arg1 = mTipSoundsindex;
		mHandler.sendMessage(msg);
	}

	/**
	 * 对图像质量满足要求时保存的图片进行裁剪
	 */
	private void saveYuvDataToSDCard(byte[] data, int width, int height,
			Rect rect, String fileName, int cameraIndex) {
		// Crops to rect, or takes the whole frame when rect is null. The picture is then turned
		// -90 degrees for camera index 1 (as it was when the frame was queued) and 90 otherwise,
		// so a 1280x720 frame is stored as 720x1280. Final quality is mCompressRatio in debug
		// mode and 100 otherwise.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		try {
			if (image != null) {
				// The frame is compressed once at full quality into memory only to get a decodable
				// Bitmap, because YuvImage itself cannot be rotated.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if (rect == null) {
					image.compressToJpeg(new Rect(0, 0, width, height), 100, baos);
				} else {
					image.compressToJpeg(rect, 100, baos);
				}

				// 生成Bitmap并旋转
				Bitmap bitmapfile = null;

				bitmapfile = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
						baos.size());

				Matrix matrix = new Matrix();
				matrix.setRotate((cameraIndex == 1) ? -90 : 90);
				// The rotation matrix is applied while copying the bitmap; filtering is on, so the
				// rotated image is smoothed.
				bitmapfile = Bitmap.createBitmap(bitmapfile, 0, 0,
						bitmapfile.getWidth(), bitmapfile.getHeight(), matrix, true);

				File file = new File(fileName);
				// Missing parent folders are created first, since the save path may not exist yet.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(file);
				if (mDebugFlag) {
					bitmapfile.compress(Bitmap.CompressFormat.JPEG,
							mCompressRatio, fos);
				} else {
					bitmapfile.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.flush();
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the frame straight to JPEG without rotating it. checkLiveSilentSingle passes frames
	 * that are already in portrait, so their orientation is kept; quality is mCompressRatio in
	 * debug mode and 100 otherwise.
	 */
	public void saveYuvData(byte[] data, int width, int height, Rect rect,
			String fileName) {
		try {
			YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
					null);
			File file = new File(fileName);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos;
			fos = new FileOutputStream(file);
			if (mDebugFlag) {
				if (rect == null) {
					image.compressToJpeg(new Rect(0, 0, width, height),
							mCompressRatio, fos);
				} else {
					image.compressToJpeg(rect, mCompressRatio, fos);
				}
			} else {
				if (rect == null) {
					image.compressToJpeg(new Rect(0, 0, width, height), 100,
							fos);
				} else {
					image.compressToJpeg(rect, 100, fos);
				}
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameters are positional and cast in order: data, width, height, rect, file name, camera
	 * index. Passing a different order or type causes a ClassCastException in the background.
	 */
	private class SaveYuvDataAsncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			saveYuvDataToSDCard((byte[]) params[0], (Integer) params[1],
					(Integer) params[2], (Rect) params[3], (String) params[4], (Integer) params[5]);
			return null;
		}

	}
	
	protected void uploadLiveImages2() {
		// The remote agent is built once and reused for later retries. The init flags differ from
		// the local listener's by an extra bit.
		if (mRemoteAlgAgent == null) {
			// 初始化远程活体算法
			mRemoteAlgAgent = new MPAlgorithmAgent(this, 1);

			mRemoteInitParam = new MPLiveDetectInitParam();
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
				public void onLiveDetected(MPLiveDetectResult result) {
					if (result != null) {
						MPLog.d("Landevio",
								"LiveDetect  " + "executeAlgorithm code="
										+ result.status + ", alg result="
										+ result.liveResult + ",voteResult="
										+ result.voteResult + ",currentAction="
										+ result.currentAction);
						// Status -4 ends the screen with result -2. Other outcomes are acted on
						// only when liveResult is 8.
						if (result.status == -4) {
							Intent resIntent = new Intent();
							String liveResult = onLiveDetectFinish(-2,
									mSavePath);
							resIntent.putExtra("result", liveResult);
							setResult(RESULT_OK, resIntent);
							if (null != mMPCamera) {
								mMPCamera.releaseCamera();//释放camera
								mMPCamera = null;
							}
							finish();

						} else if (result.liveResult == 8) {
							// remoteResult 2 ends with result 0 and remoteResult 1 ends with
							// result -1; each releases the camera first and then finishes.
							if (result.remoteResult == 2) {
								Intent resIntent = new Intent();
								String liveResult = onLiveDetectFinish(0,
										mSavePath);
								resIntent.putExtra("result", liveResult);
								setResult(RESULT_OK, resIntent);
								if (null != mMPCamera) {
									mMPCamera.releaseCamera();//释放camera
									mMPCamera = null;
								}
								finish();

							} else if (result.remoteResult == 1) {
								Intent resIntent = new Intent();
								String liveResult = onLiveDetectFinish(-1,
										mSavePath);
								resIntent.putExtra("result", liveResult);
								setResult(RESULT_OK, resIntent);
								if (null != mMPCamera) {
									mMPCamera.releaseCamera();//释放camera
									mMPCamera = null;
								}
								finish();

							} else {
								// Any other remote answer resets mCountFace and the success flag
								// and restarts preview. The next three passing frames then
								// overwrite files 0 to 2 and trigger a new upload.
								mCountFace = 0; // remote失败，则重新采集3张图片								
								isDetectSucess = false;
								if (null != mMPCamera) {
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

		new AsyncTask<Void, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				// The three file names are rebuilt from mFaceName with suffixes 0 to 2, and the
				// agent runs off the main thread. The return value of executeAlgorithm is not read
				// here; outcomes are handled in the listener's onLiveDetected.
				long start = System.nanoTime();
				MPLiveDetectParam param = new MPLiveDetectParam();							
				param.imageList = new ArrayList<String>(); //3幅图片文件名
				for (int i=0;i<3;i++){
					param.imageList.add(mSavePath+File.separator+mFaceName+i+".jpg");
				}
				mRemoteAlgAgent.executeAlgorithm(param);
				long t = System.nanoTime() - start;

				return 1;
			}

			@Override
			protected void onPostExecute(Integer args) {
				super.onPostExecute(args);

			}
		}.execute();

	}

	/**
	 * The result code goes into "result", mSavePath is always used for "imagepath" whatever the
	 * second argument is, and the three fixed image names follow. If JSON building throws, an
	 * empty string is returned.
	 */
	protected String onLiveDetectFinish(int result, String imagepath) {
		String jsonString = "";
		JSONObject object = new JSONObject();
		try {
			object.put("result", result);// result：活体检测通过与否的标志位
			object.put("imagepath", mSavePath);// imagepath：图像所在目录
			object.put("imagelive01", mFaceName+"0.jpg");// 第一张活体图像的文件名
			object.put("imagelive02", mFaceName+"1.jpg");// 第二张活体图像的文件名
			object.put("imagelive03", mFaceName+"2.jpg");// 第三张活体图像的文件名
			jsonString = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	private void initParam() {
		Intent getIntent = this.getIntent();
		if (getIntent != null) {
			mSavePath = getIntent.getStringExtra("savepath");
			// An empty or missing "savepath" falls back to PATH_DIR on external storage, and the
			// folder is created with its parents.
			if (TextUtils.isEmpty(mSavePath)) {
				mSavePath = PATH_DIR;
			}
			File f = new File(mSavePath);
			if (!f.exists()) {
				f.mkdirs();
			}

			// Each mode flag, the threshold and the tallies come from extras with the defaults
			// shown, so a launch with no extras runs remote, non-debug, sample-yes mode.
			mRemoteSilent = getIntent.getBooleanExtra("remotesilent", true);
			mDebugFlag = getIntent().getBooleanExtra("debugflag", false);
			mVoiceFlag = getIntent().getBooleanExtra("voiceflag", true);
			mIsSampleYes = getIntent.getBooleanExtra("sampleyes", true);
			mCompressRatio = getIntent.getIntExtra("compressratio", 90);
			SCORE_THRESH = getIntent.getFloatExtra("silentthresh", 0.59f);

			mIsLiveSave = getIntent.getBooleanExtra("savelive", true);
			mIsNoLiveSave = getIntent.getBooleanExtra("saveunlive", true);
			mMaxEndCount = getIntent.getIntExtra("maxendcount", 400);
			
			mErrYes = getIntent.getIntExtra("erryes", 0);
			mAllYes = getIntent.getIntExtra("allYes", 0);
			mErrNo = getIntent.getIntExtra("errNo", 0);          	
			mAllNo = getIntent.getIntExtra("allNo", 0);			
						
			if (mDebugFlag) {				
				initDebugDirs();
			}
			// The presence of "landscape", not its value, decides whether onCreate forces the
			// orientation.
			mOriHasCustom = getIntent.hasExtra("landscape");
			if (mOriHasCustom){
				isLand = getIntent.getBooleanExtra("landscape", false);
			}
			// The yyMMddHHmmss stamp gives a 12-digit, second-resolution prefix, so two launches
			// in the same second share file names.
			SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
			String uuid = formatter.format(new Date());
			mFaceName = "face_live_" + uuid + "_";
		}
	}

	private void initDebugDirs() {
		if (mIsSampleYes) {
			// Plain mkdir creates one level only, so each parent is made before its children.
			// mSavePath itself already exists, because initParam created it.
			new File(mSavePath + "/selectLiveSample").mkdir();
			new File(mSavePath + "/selectLiveSample/liveSample").mkdir();
			new File(mSavePath + "/selectLiveSample/unLiveSample").mkdir();
		} else {
			new File(mSavePath + "/selectUnLiveSample").mkdir();
			new File(mSavePath + "/selectUnLiveSample/liveSample").mkdir();
			new File(mSavePath + "/selectUnLiveSample/unLiveSample").mkdir();
		}
	}
	

	private int checkLiveSilentLocal(){
		// The agent is created lazily. If init fails it is released and left null, so the next
		// call tries again, and -1 is returned.
		if (mAlgLiveSilentAgent == null) {
			// 初始化留底活体算法
			initAlgLiveSilentListener();
			mAlgLiveSilentAgent = new MPAlgorithmAgent(this, 1);
			int initRes = mAlgLiveSilentAgent
					.initAlgorithm(mLiveSilentListener);
			MPLog.d("checkIdCardQuality", "init result=" + initRes);
			if (initRes < 0) {																						
				mAlgLiveSilentAgent.releaseAlgorithm();
				mAlgLiveSilentAgent = null;										
				return -1;
			} 

		}
		for (int i=0;i<NUM_SILENT_LIVE;i++)
		{
			// Each saved JPEG is decoded and its raw bitmap pixels are copied into a byte buffer.
			// The face offsets are 0 because the saved image is the whole frame.
			Bitmap mBitmap = BitmapFactory.decodeFile(mSavePath
				+ File.separator + mFaceName + i +".jpg");
			mSilentParam = new MPLiveDetectParam();
			int bytes = mBitmap.getByteCount();			
			ByteBuffer buf = ByteBuffer.allocate(bytes);			
			mBitmap.copyPixelsToBuffer(buf);
			mSilentParam.flag |= 1;
			mSilentParam.data = buf.array();
			mSilentParam.length = mSilentParam.data.length;
			mSilentParam.width = mBitmap.getWidth();
			mSilentParam.height = mBitmap.getHeight();
			mSilentParam.faceLeft = 0;
			mSilentParam.faceTop = 0;
			mSilentParam.min_detframe = 3;
			mSilentParam.max_detframe = 5;
			mSilentParam.type = 1;
			mSilentParam.rotate = 0;
			mSilentRes = (MPLiveDetectResult) mAlgLiveSilentAgent
							.executeAlgorithm(mSilentParam);
			if (mSilentRes != null){
				MPLog.d("checkLiveSilentLocal", "result="+mSilentRes.voteResult);
			}
		}
		// Only the result of the last of the three calls is judged. A voteResult of 1 finishes
		// with 0, and anything else, including null, finishes with -1.
		if (mSilentRes != null && mSilentRes.voteResult == 1){
			Intent resIntent = new Intent();
			String liveResult = onLiveDetectFinish(0,
					mSavePath);
			resIntent.putExtra("result", liveResult);
			setResult(RESULT_OK, resIntent);
			if (null != mMPCamera) {
				mMPCamera.releaseCamera();//释放camera
				mMPCamera = null;
			}
			finish();
			
		}
		else{
			Intent resIntent = new Intent();
			String liveResult = onLiveDetectFinish(-1,
					mSavePath);
			resIntent.putExtra("result", liveResult);
			setResult(RESULT_OK, resIntent);
			if (null != mMPCamera) {
				mMPCamera.releaseCamera();//释放camera
				mMPCamera = null;
			}
			finish();			
			
		}
		return 0;
	}

	private int checkLiveSilentSingle(byte[] data, int width, int height, int[] face){
		if (mAlgLiveSilentAgent == null) {
			// 初始化留底活体算法
			initAlgLiveSilentListener();
			mAlgLiveSilentAgent = new MPAlgorithmAgent(this, 1);
			int initRes = mAlgLiveSilentAgent
					.initAlgorithm(mLiveSilentListener);
			MPLog.d("checkIdCardQuality", "init result=" + initRes);
			if (initRes < 0) {																						
				mAlgLiveSilentAgent.releaseAlgorithm();
				mAlgLiveSilentAgent = null;										
				return -1;
			} 

		}
		// face holds left, top, width and height in that order, from the quality result's
		// faceRect.
		MPLog.d("checkLiveSilentSingle", "face "+face[0]+","+face[1]+","+face[2]+","+face[3]);		
		mSilentParam = new MPLiveDetectParam();		
		mSilentParam.flag = 0;
		mSilentParam.data = data;
		mSilentParam.length = data.length;
		mSilentParam.width = width;
		mSilentParam.height = height;
		mSilentParam.faceLeft = face[0];
		mSilentParam.faceTop = face[1];
		mSilentParam.faceWidth = face[2]; //width
		mSilentParam.faceHeight = face[3]; // height
		mSilentParam.type = 5;
		// Rotation is 0 because onPreviewFrame has already turned portrait frames upright.
		mSilentParam.rotate = 0; //直接竖屏检测
		mSilentRes = (MPLiveDetectResult) mAlgLiveSilentAgent
					.executeAlgorithm(mSilentParam);
		if (mSilentRes != null){
			MPLog.d("checkLiveSilentLocal", "result="+mSilentRes.voteResult);
			MPLog.d("checkLiveSilentLocal", "score="+mSilentRes.score);
			// The same [0, SCORE_THRESH) range used by the handler's tallies decides a live frame
			// here.
			if (mSilentRes.score >= 0 && mSilentRes.score < SCORE_THRESH) {
				mCountSucc++;				
			}
			if (mDebugFlag) {
				String cameraPath = "";
				if (mCameraIndex == 1) {
					cameraPath = "front_";
				} else {
					cameraPath = "back_";
				}							
				String saveImage = "";
				// In debug mode the frame goes into liveSample or unLiveSample under the folder
				// for the current sample mode, named with the camera prefix and the running
				// mCountFace. The matching save switch must be on, or the name stays empty and
				// nothing is written.
				if (mIsSampleYes) {
					if (mSilentRes.score < SCORE_THRESH) {
						if (mIsLiveSave) {
							saveImage = mSavePath
									+ "/selectLiveSample/liveSample/"
									+ cameraPath + mFaceName + mCountFace + ".jpg";
						}
					} else {
						if (mIsNoLiveSave) {
							saveImage = mSavePath
									+ "/selectLiveSample/unLiveSample/"
									+ cameraPath + mFaceName + mCountFace + ".jpg";
						}
					}
					mCountFace++;
					if (!TextUtils.isEmpty(saveImage)) {
						saveYuvData(data, width,height, null, saveImage);
					}
				} else {
					if (mSilentRes.score < SCORE_THRESH) {
						if (mIsLiveSave) {
							saveImage = mSavePath
									+ "/selectUnLiveSample/liveSample/"
									+ cameraPath + mFaceName + mCountFace + ".jpg";
						}
					} else {
						if (mIsNoLiveSave) {
							saveImage = mSavePath
									+ "/selectUnLiveSample/unLiveSample/"
									+ cameraPath + mFaceName + mCountFace + ".jpg";
						}
					}
					mCountFace++;
					if (!TextUtils.isEmpty(saveImage)) {
						saveYuvData(data, width,height, null, saveImage);
					}
				}
				writeFile(
						mSavePath + File.separator + DebugSaveFile,
						"score="+mSilentRes.score+", image="+saveImage+"\n", true);			
					// The score is posted to the handler, which updates the text, colour and
					// tallies on its thread.
					Message msg = new Message();
					msg.what = MSG_SILENT_LIVE_RESULT;
					Bundle msgdata = new Bundle();
					msgdata.putFloat("score", mSilentRes.score);
					msg.setData(msgdata);
					mHandler.sendMessage(msg);
							
				}
			else{
				// In non-debug mode onPreviewFrame has already advanced mCountFace, so the
				// decision happens on the third passing frame. For example, 2 live scores out of 3
				// finish with 0, and 1 or 0 live scores finish with -1.
				if (mCountFace < 3){
					return 0;
				}
				if (mCountSucc > 1){
					Intent resIntent = new Intent();
					String liveResult = onLiveDetectFinish(0,
							mSavePath);
					resIntent.putExtra("result", liveResult);
					setResult(RESULT_OK, resIntent);
					if (null != mMPCamera) {
						mMPCamera.releaseCamera();//释放camera
						mMPCamera = null;
					}
					finish();													
				}
				else{
					Intent resIntent = new Intent();
					String liveResult = onLiveDetectFinish(-1,
							mSavePath);
					resIntent.putExtra("result", liveResult);
					setResult(RESULT_OK, resIntent);
					if (null != mMPCamera) {
						mMPCamera.releaseCamera();//释放camera
						mMPCamera = null;
					}
					finish();						
				}
			}
				
		}
		return 0;
	}

	
	private void initAlgLiveSilentListener() {
		mLiveSilentListener = new IMPLiveDetectListener() {				
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				// Only one flag bit is set here, unlike the remote init, which adds a second;
				// onLiveDetected only logs, because the local paths read the return value of
				// executeAlgorithm.
				MPLiveDetectInitParam initParam = new MPLiveDetectInitParam();				
				initParam.flag |= 0x40;				
				initParam.context = getApplicationContext();				
				return initParam;
			}

			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				return 0;
			}

			@Override
			public void onLiveDetected(MPLiveDetectResult result) {
				MPLog.d("onLiveDetected",result.liveResult+",voteresult="+result.voteResult);
			}
		};		
	}

	/** 
	* Y和UV平面行列互换（转置） 
	* */  
    public static byte[] YUV420spRotatePositive90(byte[] src, int srcWidth, int srcHeight) {  
    	// The output has the same length as the input: a width*height Y plane followed by an
    	// interleaved chroma plane of half that size.
    	byte[] dst = new byte[src.length];
		int nWidth = 0, nHeight = 0;  
		int wh = 0;  
		int uvHeight = 0;  
		// nWidth and nHeight start at 0, so this branch runs for any nonzero size; wh marks where
		// chroma begins and uvHeight is its row count, for example 921600 and 360 for 1280x720.
		if(srcWidth != nWidth || srcHeight != nHeight)  
		{  
		    nWidth = srcWidth;  
		    nHeight = srcHeight;  
		    wh = srcWidth * srcHeight;  
		    uvHeight = srcHeight >> 1;	//uvHeight = height / 2
		}  
		  
		//旋转Y  
		int k = 0;  
		// Each source column becomes a run of output read top to bottom. For a 4x2 Y plane with
		// bytes s0..s7 the output is s0,s4,s1,s5,s2,s6,s3,s7.
		for(int i = 0; i < srcWidth; i++) {  
		    int nPos = 0;  
		    for(int j = 0; j < srcHeight; j++) {  
		        dst[k] = src[nPos + i];      
		        k++;  
		        nPos += srcWidth;	
		    }  
		}  
		// Chroma moves in pairs, stepping i by 2 and keeping byte order inside each pair, column
		// pair by column pair. With a 1280x720 source, each of the 640 pair columns gives 360
		// pairs, which is 720 bytes per output row.
		for(int i = 0; i < srcWidth; i+=2){
		    int nPos = wh;  
		    for(int j = 0; j < uvHeight; j++) {  
		        dst[k] = src[nPos + i];  
		        dst[k + 1] = src[nPos + i + 1];  
		        k += 2;  
		        nPos += srcWidth;
		    }  
		}  
		return dst; 
   } 
    
   /** 
   * 逆时针旋转90度 
   * */ 
   public static byte[] YUV420spRotateNegative90(byte[] src, int srcWidth, int srcHeight){
		byte[] dst = new byte[src.length];
		int nWidth = 0, nHeight = 0;  
		int wh = 0;  
		int uvHeight = 0;  
		if(srcWidth != nWidth || srcHeight != nHeight)  
		{  
		    nWidth = srcWidth;  
		    nHeight = srcHeight;  
		    wh = srcWidth * srcHeight;  
		    uvHeight = srcHeight >> 1;	//uvHeight = height / 2
		}  
		  
		//旋转Y  
		int k = 0;  
		// Columns are read from the right edge: nPos starts at the last byte of the first row. For
		// the same 4x2 plane the output is s3,s7,s2,s6,s1,s5,s0,s4.
		for(int i = 0; i < srcWidth; i++) {  
		    int nPos = srcWidth - 1;  
		    for(int j = 0; j < srcHeight; j++) {  
		        dst[k] = src[nPos - i];      
		        k++;  
		        nPos += srcWidth;	
		    }  
		}  
		for(int i = 0; i < srcWidth; i+=2){  
		    // Chroma pairs are read from the right edge as well. nPos points at the last byte of
		    // each chroma row, so nPos - i - 1 and nPos - i take a pair in its original order.
		    int nPos = wh + srcWidth - 1;  
		    for(int j = 0; j < uvHeight; j++) {  
		        dst[k] = src[nPos - i - 1];  
		        dst[k + 1] = src[nPos - i];
		        k += 2;  
		        nPos += srcWidth;
		    }  
		}  
		return dst; 
	}
    
    private boolean writeFile(String filePath,String fileContent, boolean append) {    	
		// Null or empty path or content returns false without touching the disk.
		if (filePath == null || fileContent == null){
			return false;
		}
		if (filePath.length() < 1 || fileContent.length() < 1){
			return false;
		}
		boolean fileCheck = true;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			if (!file.exists())
				fileCheck = file.createNewFile();
			// Writing happens only when the file already existed or was just created. Any
			// IOException is swallowed and reported as false.
			if (fileCheck) {
				BufferedWriter output = new BufferedWriter(new FileWriter(file,
						append));
				output.write(fileContent);
				output.flush();
				output.close();
				return true;
			}
		} catch (IOException e) {
		}
	 
		return false;
	}
    

	public static void saveParams(Context cntxt, int errYes, int allYes,
			int errNo, int allNo) {
		// Mode 0 is Context.MODE_PRIVATE. The keys are the same names initParam reads as extras,
		// so stored tallies can be passed back in on the next launch.
		final SharedPreferences syscfg = cntxt.getSharedPreferences(
				MP_LIVESILENT_PREFERENCE, 0);
		SharedPreferences.Editor edit = syscfg.edit();		
		edit.putInt("erryes", errYes);
		edit.putInt("allYes", allYes);
		edit.putInt("errNo", errNo);
		edit.putInt("allNo",allNo);
		// commit writes synchronously on the calling thread, which here is the handler's thread.
		edit.commit();
	}

	public static void getParams(Context cntxt, int[] stat) {
		// stat must have room for four entries, filled in the order errYes, allYes, errNo, allNo;
		// each is 0 when nothing has been saved.
		SharedPreferences syscfg = cntxt.getSharedPreferences(MP_LIVESILENT_PREFERENCE, 0);
		stat[0] = syscfg.getInt("erryes", 0);
		stat[1] = syscfg.getInt("allYes", 0);
		stat[2] = syscfg.getInt("errNo", 0);
		stat[3] = syscfg.getInt("allNo", 0);
	}
}
