/*
 * Runs an Android screen that records the camera preview to an MP4 through MPVideoLib and checks
 * face quality every tenth recorded frame until one check passes. onCreate sets up views, intent
 * parameters, listeners and media, then polls through the handler until the preview has a size
 * before it starts recording. Each preview frame then goes to saveVideo, and a copy of some frames
 * goes to the face quality algorithm through the inherited mAlgAgent. A failed check shows a hint
 * and plays a voice tip, and for pose failures it saves a rotated snapshot. The first passed check
 * stops preview and recording, saves the frame to the savePath extra, and three seconds later
 * returns the video path with RESULT_OK. The flags isRecord, isDetecting and isDetectSucess are
 * shared by the preview callback, the handler and the button listeners, and they decide which of
 * these steps run.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.landevio.sdk.mpfacequalitydetect.IMPFaceQualDetectListener;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectParam;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectResult;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualInitParam;
import com.landevio.sdk.mpvideolib.IMPVideoLibListener;
import com.landevio.sdk.mpvideolib.MPVideoLib;
import com.landevio.sdk.mpvideolib.MPVideoLibInitParam;
import com.landevio.sdk.mpvideolib.MPVideoLibParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MPVideoLibFaceQualActivity extends MPAbsAlgorithmActivity {

	/**
	 * The tag comes from MPFaceQualityDetectActivity, so log lines from this screen carry that
	 * class's simple name.
	 */
	private static final String TAG = MPFaceQualityDetectActivity.class
			.getSimpleName();
	/**
	 * Every layout, view id, drawable, string and raw sound here is looked up by name against this
	 * package through MPUtils.getIdByName, so it must be set before initView and initMedia run.
	 */
	private String mPackageName;
	
	private RelativeLayout		mRlFaceQualDetectMain;
	private MPPreviewWidget		mSvFaceQualDetectRecord;// 录像预览view
	private TextView			mTvFaceQualDetectRecordResult;// 显示录像视频质量检测提示
	private ImageButton			mBtnBack;// 返回
	private ImageButton 		mBtnVoice;//声音
	private ImageButton 		mBtnCameraChange;//切换前后摄像头
	
	private MPCamera			mMPCamera;
	private MPLiveSoundPlayer	mMPLiveSoundPlayer;// 播放声音
	private MPVideoLib			mMPVideoLib;//录制视频algorithm
	private MPVideoLibInitParam mMPVideoLibInitParam;
	
	/**
	 * 算法初始化参数
	 */
	private MPFaceQualInitParam mpFaceQualInitParam;
	private MPFaceQualDetectParam mpFaceQualDetectParam;
	private AudioManager mAudioManager;
	private int mCurVol;// 当前音量
	private int mMaxVol;
	/**
	 * Holds one raw sound id, played at index 0 when a check passes.
	 */
	private int[] mResultSounds;// 检测结果的音乐

	/**
	 * onCreate replaces this with the "savePath" extra; when that is null or empty,
	 * saveYuvDataToSDCard returns without writing, so the passing frame is not kept.
	 */
	private String PATH_FACE_QUALITY_DETECT_SAMPLE = "";// 用于存储成功检测的yuv数据
	/**
	 * Folder for snapshots of frames that failed on pose; each pose code writes to its own fixed
	 * file name here, so a later failure of the same kind overwrites the earlier file.
	 */
	private String PATH_FACE_QUALITY_DETECT_POSE = Environment.getExternalStorageDirectory() + "/Landevio/APP/FaceQualVideoRecord/"; //用于存储不符合条件的图片

	private static final int MSG_FACE_QUAL_DETECT_SUCESS 		= 0x100;// 检测成功
	private static final int MSG_FACE_QUAL_DETECT_FAIL   		= 0x101;// 检测失败
	private static final int MSG_FACE_QUAL_DETECT_START_PREVIEW = 0x102;// 检测结果语音提示
	private static final int MSG_FACE_QUAL_DETECT_BACK 			= 0x103;// 检测良好后返回
	private static final int MSG_LATER_VIDEO_START              = 0x104;// 延迟开始录像

	/**
	 * Set true when a check starts and set back to false only when it fails; isDetectSucess is
	 * what stops further checks after a pass.
	 */
	private boolean isDetecting = false; 	// 是否已经异步检测中
	private boolean isDetectSucess = false; 	// 是否已经检测成功，检测成功后，提示检测成功，保存当前yuv图片，3秒后，结束Activity,之后将检测不再进行
	/**
	 * Counts recorded frames; a check is a candidate only when the count is a multiple of 10, so
	 * frames 10, 20, 30 and so on.
	 */
	private int mFrameCount = 0; 		// 帧数计数
	/**
	 * True between startVideo and stopVideo; onPreviewFrame drops frames while it is false, and
	 * stopVideo sends the stop operation only once per recording.
	 */
	private boolean isRecord;
	private String mVideoName;
	private String mVideoStorePath;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Comes from the "timeneed" extra: 1 makes saveVideo stamp each frame with the current time,
	 * and any other value leaves the stamp empty.
	 */
	private int mTimeWater;
	private String mTextWater;
	private int mColorful;
	/**
	 * The camera switch button toggles this value, and executeFaceQualDetectAlgorithm and
	 * saveYuvDataToSDCard pick their rotation from it.
	 */
	private int mCameraIndex = 1;// 默认为前置，1为前置，0为后置
	/**
	 * Frame size for detection, read from the camera on the first check and then reused.
	 */
	private int mWidth, mHeight;
	/**
	 * onDetectFail sets this index into mTipSounds, but codes without their own branch keep the
	 * old value, so a 128 result followed by a 256 result still plays the sound at index 3.
	 */
	private int mTipSoundsindex;// 语音提示index
	private int[] mTipSounds;
	/**
	 * 主消息处理Handler对象
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Stopping preview ends onPreviewFrame calls, and disabling the switch button
				// keeps it from starting a new recording before BACK closes the screen.
				case MSG_FACE_QUAL_DETECT_SUCESS:
					mMPCamera.stopPreview();
					mBtnCameraChange.setClickable(false);
					mTvFaceQualDetectRecordResult.setVisibility(View.VISIBLE);
					mTvFaceQualDetectRecordResult.setText(MPUtils.getIdByName(mPackageName,
								"string","tv_facequalitydetect_record_result_success"));
					mRlFaceQualDetectMain.setBackgroundResource(MPUtils.getIdByName(mPackageName,
												"drawable","mp_facequailtydetect_record_bg02"));
					if(mMPLiveSoundPlayer!=null)
						mMPLiveSoundPlayer.playSound(mResultSounds[0], true);
					//延迟结束录像,回到上个界面
					stopVideo();
					// Gives the success text and sound three seconds before the result is
					// returned.
					mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_BACK, 3000);
					break;
				// msg.obj carries the hint text and msg.arg1 the mTipSounds index, both filled in
				// by onDetectFail.
				case MSG_FACE_QUAL_DETECT_FAIL:
					mTvFaceQualDetectRecordResult.setText((String)msg.obj);
					if(mMPLiveSoundPlayer!=null)
						mMPLiveSoundPlayer.playSound(mTipSounds[msg.arg1], false);
					break;
				case MSG_FACE_QUAL_DETECT_BACK:
					// Returns result 0 and the full path built from the same folder and name that
					// startVideo gave MPVideoLib.
					Intent intent = new Intent();
					intent.putExtra("result", 0);
					intent.putExtra("videopath", mVideoStorePath+File.separator+mVideoName);
					setResult(RESULT_OK,intent);
					finish();
					break;
				case MSG_FACE_QUAL_DETECT_START_PREVIEW:
					if(mMPLiveSoundPlayer!=null)
						mMPLiveSoundPlayer.playSound(mTipSounds[0], true);
					break;
				// Polls every 500 ms while the preview width is still 0, because startVideo takes
				// the video size from the running preview.
				case MSG_LATER_VIDEO_START:
					if (mMPCamera.getCurrentPreviewWidth() > 0)// 预览开始
						startVideo();
					else
						mHandler.sendEmptyMessageDelayed(MSG_LATER_VIDEO_START,
								500);
					break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName = getApplicationContext().getPackageName();
		setContentView(MPUtils.getIdByName(mPackageName,"layout","mp_facequalitydetect_activity"));
		
		// 获取传递进来的参数
		PATH_FACE_QUALITY_DETECT_SAMPLE = getIntent().getStringExtra("savePath");	
		
		// Order matters: initView finds the buttons that setOnClickListener needs, and initParams
		// sets mVideoWidth and mVideoHeight before initMedia builds the camera with them.
		initView();
		initParams();
		setOnClickListener();
		initMedia();
		
		// First poll; recording begins only once the preview reports a size.
		mHandler.sendEmptyMessageDelayed(MSG_LATER_VIDEO_START, 500);
	}

	/**
	 * 
	 * <p>描述：初始化传递参数</p>
	 */
	private void initParams() {
		// Each missing extra falls back to a default; for example, with no "videowidth" or
		// "videoheight" the size is 352 by 288.
		mVideoName = getIntent().getStringExtra("videoname");
		if (TextUtils.isEmpty(mVideoName)) {
			// The default name is the current time as fourteen digits, from year to second,
			// followed by ".mp4".
			mVideoName = (new SimpleDateFormat("yyyyMMddHHmmss"))
					.format(new Date()) + ".mp4";
		}

		mVideoStorePath = getIntent().getStringExtra("videopath");
		if (TextUtils.isEmpty(mVideoStorePath)) {
			mVideoStorePath = Environment.getExternalStorageDirectory()
					+ "/Landevio/APP/FaceQualVideoRecord/video";
		}

		// These sizes only configure the camera in initMedia, and startVideo takes the recorded
		// size from the actual preview.
		mVideoWidth = getIntent().getIntExtra("videowidth", 352);
		mVideoHeight = getIntent().getIntExtra("videoheight", 288);
		mTimeWater = getIntent().getIntExtra("timeneed", 1);
		mTextWater = getIntent().getStringExtra("textwater");
		mColorful = getIntent().getIntExtra("colorful", 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Plays the first tip sound on every resume, including the first start.
		mHandler.sendEmptyMessage(MSG_FACE_QUAL_DETECT_START_PREVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mMPLiveSoundPlayer!=null)
			mMPLiveSoundPlayer.releaseMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the music volume saved in initMedia before it was lowered.
		if (mAudioManager != null)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVol, 0);// 恢复音量
		if (mMPVideoLib != null) {
			mMPVideoLib.releaseAlgorithm();
		}
		// The camera is released and nulled here, so it stays available across pause and resume.
		if (mMPCamera != null) {
			mMPCamera.stopPreview();
			mMPCamera.releaseCamera();
			mMPCamera = null;
		}
	}
	
	/**
	 * stopVideo runs after the super call, so the recording is still closed when back is pressed.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		stopVideo();
		finish();
	}

	@Override
	protected void constructInitParam() {
		// Only the application context goes into the face quality init parameter.
		mpFaceQualInitParam = new MPFaceQualInitParam();
		mpFaceQualInitParam.context = getApplicationContext();
	}

	@Override
	protected void initAlgorithmAgent() {
		/**
		 * 初始化算法代理
		 */
		mAlgAgent = new MPAlgorithmAgent(this, 2);
	}

	@Override
	protected void initAlgorithmListener() {
		/**
		 * 初始化算法监听对象
		 */
		mListener = new IMPFaceQualDetectListener() {
			// 构造算法所需的初始化参数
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
		/**
		 * 算法初始化失败
		 */
		if (result < 0) {
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
		/**
		 * 重写是因为父类是纯虚函数，要求子类 必须实现，但本类用不到，故什么都不做。
		 */
		return false;
	}

	@Override
	protected void onDetectedRestart() {
		/**
		 * 重写是因为父类是纯虚函数，要求子类 必须实现，但本类用不到，故什么都不做。
		 */
	}

	/**
	 * 
	 * <p>描述：初始化控件</p>
	 */
	private void initView() {
		mRlFaceQualDetectMain = (RelativeLayout) findViewById(MPUtils.getIdByName(mPackageName,"id","rl_face_qual_detect_main"));
		mBtnBack = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id","imgbtn_back"));
		mBtnVoice = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id","btn_voice"));
		mBtnCameraChange = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,"id","btn_camera_change"));
		mSvFaceQualDetectRecord = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName,"id","sv_facequalitydetect_record"));
		mTvFaceQualDetectRecordResult = (TextView) findViewById(MPUtils.getIdByName(mPackageName,"id","tv_facequalitydetect_record_result"));
	}
	
	private void setOnClickListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopVideo();
				finish();
			}
		});
		mBtnVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between mute and a fifth of the maximum volume, so a maximum of 15 gives
				// 3; the icon changes to match.
				int temp_CurVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (temp_CurVol != 0) {
					mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName,
							"drawable","mp_facequailtydetect_btn_voice_mute"));
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				} else {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVol / 5, 0);
					mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName,
							"drawable","mp_facequailtydetect_btn_voice"));
				}
			}
		});
		mBtnCameraChange.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				stopVideo();
				// Recording stops before the switch and restarts after it, so each camera gets a
				// new MPVideoLib instance sized from its own preview.
				mCameraIndex = (mCameraIndex == 1 ? 0 : 1);
				mMPCamera.switchCamera(mSvFaceQualDetectRecord.getHolder());
				startVideo();
			}
		});
	}
	/**
	 * 
	 * <p>描述：初始化一系列媒体</p>
	 */
	private void initMedia() {
		/**
		 * 初始化MPCamera,并将它的事件委托给自己
		 */
		mMPCamera = new MPCamera(this, this, mCameraIndex, 90, mVideoWidth,
				mVideoHeight);
		/** 预览双向绑定 */
		mSvFaceQualDetectRecord.init(mMPCamera);

		/**
		 * 初始化检测语音提示
		 */
		mTipSounds = new int[] {
				MPUtils.getIdByName(mPackageName, "raw","mp_facequality_tip_middle"),
				MPUtils.getIdByName(mPackageName, "raw","mp_face_quality_side_too_much"),
				MPUtils.getIdByName(mPackageName, "raw", "mp_face_quality_too_high"),
				MPUtils.getIdByName(mPackageName, "raw", "mp_face_quality_too_low")
		};

		/**
		 * 初始化检测成功语音提示
		 */
		mResultSounds = new int[] {
				MPUtils.getIdByName(mPackageName, "raw","mp_facequality_success")
		};

		/**
		 * 初始化语音播放对象
		 */
		mMPLiveSoundPlayer = new MPLiveSoundPlayer(this, mHandler);

		/**
		 * 初始化音量
		 */
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The current music volume is saved before it is lowered to a fifth of the maximum, so
		// onDestroy can restore it.
		mMaxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mCurVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mMaxVol / 5, 0);
		}
	}
	
	/**
	 * 
	 * <p>描述：录制视频</p>
	 * @param data
	 */
	private void saveVideo(byte[] data) {
		// Sends one frame with operation 3; startVideo uses 1 and stopVideo uses 2.
		MPVideoLibParam param = new MPVideoLibParam();
		param.operation = 3;
		param.srcData = data;
		if (mTimeWater == 1)
			param.textTimeWater = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(new Date());
		else
			param.textTimeWater = "";
		mMPVideoLib.executeAlgorithm(param);// 保存视频
	}
	
	/**
	 * 预览帧回调：录像时保存视频帧，每10帧进行一次人脸质量检测
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive before startVideo or after stopVideo are ignored.
		if (isRecord) {
			// Detection and the background save task get this copy, while the recorder gets the
			// original array.
			byte[] datas = new byte[data.length];

			for (int i = 0; i < data.length; i++)
				datas[i] = data[i];// yuv数组复制一份到datas
			saveVideo(data);// 保存视频
			mFrameCount++;// 每到达10帧，进行一次检测
			// For example, with no check running and none passed, frame 20 is checked and frames
			// 21 to 29 are only recorded.
			if (!isDetecting && !isDetectSucess && mFrameCount % 10 == 0) {// 在没有检测中并且没有检测成功的情况下进行检测
				if (mWidth == 0 || mHeight == 0) {
					try {
						// If reading the size fails, the frame is skipped and mWidth stays 0, so
						// the next tenth frame tries again.
						mWidth = camera.getParameters().getPreviewSize().width;
						mHeight = camera.getParameters().getPreviewSize().height;
					} catch (Exception e) {
						MPLog.w(TAG, "camera get parameters failed");
						return;
					}
				}
				// The check runs inside the preview callback, and its time is logged in
				// milliseconds.
				long start = System.nanoTime();
				// 执行人脸质量信息检测
				final MPFaceQualDetectResult mpFaceQualDetectResult = executeFaceQualDetectAlgorithm(
						datas, mWidth, mHeight);
				long duration = System.nanoTime() - start;
				MPLog.i(TAG, "FaceQualityDetect=========" + "耗时" + duration
						/ 1000000 + "ms" + "   quality:"
						+ mpFaceQualDetectResult.quality);
				// 通过检测
				if (mpFaceQualDetectResult.quality == 0) {
					isDetectSucess = true;
					// The handler does the UI, sound and recording stop, while the save task
					// writes the frame in the background.
					mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_SUCESS,0);
					new SaveYuvDataAsncTask().execute(datas, mWidth, mHeight, null,PATH_FACE_QUALITY_DETECT_SAMPLE);
				} else {
					// 未通过检测，根据类型做些操作
					isDetecting = false;
					onDetectFail(mpFaceQualDetectResult.quality);
					// 此段代码描述如何在质量检测不通过的情况下，保存不符合条件的图片
					if (mpFaceQualDetectParam.flag == 1) {
						String imagePath = "";
						if (mpFaceQualDetectResult.quality == 8) 
							imagePath = PATH_FACE_QUALITY_DETECT_POSE+ "LOOKLEFT.jpg";
						else if (mpFaceQualDetectResult.quality == 16) 
							imagePath = PATH_FACE_QUALITY_DETECT_POSE+ "LOOKRIGHT.jpg";
						else if (mpFaceQualDetectResult.quality == 64)
							imagePath = PATH_FACE_QUALITY_DETECT_POSE+ "LOOKUP.jpg";
						else if (mpFaceQualDetectResult.quality == 128) 
							imagePath = PATH_FACE_QUALITY_DETECT_POSE+ "LOOKDOWN.jpg";
						else if (mpFaceQualDetectResult.quality == 32) 
							imagePath = PATH_FACE_QUALITY_DETECT_POSE+ "HEADTILT.jpg";

						if (imagePath != "") {
							MPLog.d(TAG,"=============================imagePath:"+ imagePath);
							new SaveYuvDataAsncTask().execute(datas, mWidth,mHeight, null, imagePath);
						}
					}
				}
			}
		}
	}

	/**
	 * 自定义方法 1、初始化参数，当前数据帧 2、执行算法 3、返回执行结果
	 * 
	 */
	private MPFaceQualDetectResult executeFaceQualDetectAlgorithm(byte[] data,
			int width, int height) {
		// Marks a check as running; the caller clears the mark only on failure.
		isDetecting = true;
		// A new parameter object for each call carries the copied frame, its size, and a rotation
		// of 1 for camera index 1 or 3 otherwise.
		mpFaceQualDetectParam = new MPFaceQualDetectParam();
		mpFaceQualDetectParam.flag = 1;
		mpFaceQualDetectParam.data = data;
		mpFaceQualDetectParam.width = width;
		mpFaceQualDetectParam.height = height;
		mpFaceQualDetectParam.type = 5;
		mpFaceQualDetectParam.rot = (mCameraIndex != 1) ? 3 : 1;
		MPFaceQualDetectResult mpFaceQualDetectResult = (MPFaceQualDetectResult) mAlgAgent
				.executeAlgorithm(mpFaceQualDetectParam);
		return mpFaceQualDetectResult;
	}

	/**
	 * 
	 * 描述：检测失败处理
	 */
	private void onDetectFail(int resultQuality) {
		// 根据检测结果，在TextView上面显示提示
		String result = "";
		if (resultQuality == 0) {
		} else if (resultQuality == 1) { // 未检测到人脸
			result += "未检测到人脸";
			mTipSoundsindex = 0;
		} else if (resultQuality == 2) { // 面部被遮挡
			result += "面部被遮挡";
			mTipSoundsindex = 0;
		} else if (resultQuality == 4) { // 闭眼
			result += "闭眼";
		} else if (resultQuality == 8) {// 左侧脸过度
			result += "侧面过度";
			mTipSoundsindex = 1;
		} else if (resultQuality == 16) { // 右侧脸过度
			result += "侧面过度";
			mTipSoundsindex = 1;
		} else if (resultQuality == 32) {// 歪头
			result += "歪头";
			mTipSoundsindex = 1;
		} else if (resultQuality == 64) { // 抬头
			result += "抬头过高";
			mTipSoundsindex = 2;
		} else if (resultQuality == 128) {// 低头
			result += "低头过低";
			mTipSoundsindex = 3;
		} else if (resultQuality == 256) { // 光线过弱
			result += "光线过弱";
		} else if (resultQuality == 512) { // 光线过强
			result += "光线过强";
		} else if (resultQuality == 1024) { // 图像模糊
			result += "图像模糊";
		} else if (resultQuality == 2048) { // 光线不均衡
			result += "光线不均衡";
		} else if (resultQuality == 4096) { // 戴眼镜
			result += "戴眼镜";
		}
		// The handler shows the text and plays mTipSounds[arg1]; for codes not listed the text is
		// empty.
		Message msg = new Message();
		msg.what = MSG_FACE_QUAL_DETECT_FAIL;
		msg.obj = result;
		msg.arg1 = mTipSoundsindex;
		mHandler.sendMessage(msg);
	}

	/**
	 * 将原始的yuv数据保存成图片
	 */
	private void saveYuvDataToSDCard(byte[] data, int width, int height,
			Rect rect, String path) {
		// 未指定保存路径时不保存
		if (TextUtils.isEmpty(path))
			return;
		// Reads the bytes as an NV21 image of the given size.
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height,
				null);
		try {
			if (image != null) {
				// rect是yuv图中样本的位置
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Callers here pass a null rect, so the whole frame is compressed to JPEG at
				// quality 50.
				if (rect == null)
					image.compressToJpeg(new Rect(0, 0, width, height), 50, baos);// 重新压缩写入文件流
				else
					image.compressToJpeg(rect, 50, baos);// 重新压缩写入文件流

				Bitmap bitmap = BitmapFactory.decodeByteArray(
						baos.toByteArray(), 0, baos.size());
				Matrix matrix = new Matrix();
				// Turns the decoded frame -90 degrees for camera index 1 and 90 degrees otherwise.
				matrix.setRotate((mCameraIndex == 1 ? -90 : 90));// 图像旋转
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				File file = new File(path);
				// Creates any missing parent folders so the first save into a new folder works;
				// the stream then overwrites any existing file.
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				if (!file.exists())
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.flush();
				fos.close();
				baos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始录制视频
	 */
	protected void startVideo() {
		// Set first so that onPreviewFrame starts passing frames to saveVideo.
		isRecord = true;
		// 初始化录制视频算法
		mMPVideoLib = new MPVideoLib();
		// The init callback takes the video size from the running preview and sets rotation 3 for
		// camera id 1 and 1 otherwise.
		mMPVideoLib.initAlgorithm(new IMPVideoLibListener() {

			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
					mMPVideoLibInitParam = new MPVideoLibInitParam();
					mMPVideoLibInitParam.context = MPVideoLibFaceQualActivity.this;
					mMPVideoLibInitParam.videoName = mVideoName;
					mMPVideoLibInitParam.videoStorePath = mVideoStorePath;
					MPLog.i("video", "preview width="+ mMPCamera.getCurrentPreviewWidth()
							+ ",height="+ mMPCamera.getCurrentPreviewHeight());
					mMPVideoLibInitParam.videoWidth = mMPCamera.getCurrentPreviewWidth();
					mMPVideoLibInitParam.videoHeight = mMPCamera.getCurrentPreviewHeight();
					mMPVideoLibInitParam.textwater = mTextWater;
					mMPVideoLibInitParam.textMarkX = 0;
					mMPVideoLibInitParam.textMarkY = 0;
					mMPVideoLibInitParam.colorful = mColorful;// 设置黑白或彩色
					if (mMPCamera.getCurrentCameraId() == 1)
						mMPVideoLibInitParam.rotation = 3;// 设置旋转方向
					else
						mMPVideoLibInitParam.rotation = 1;
					mMPVideoLibInitParam.watermark = null;
					return mMPVideoLibInitParam;
			}

			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				MPLog.d("[live]", "onAlgorithmFinished");
				return 0;
			}

		});
		// Operation 1 starts the recording once init is done.
		MPVideoLibParam param = new MPVideoLibParam();
		param.operation = 1;
		mMPVideoLib.executeAlgorithm(param);
	}

	/**
	 * 结束录制视频
	 */
	protected void stopVideo() {
		// Does nothing when no recording is running, so the back button, onBackPressed and the
		// success message can each call it.
		if (isRecord) {
			isRecord = false;
			MPVideoLibParam param = new MPVideoLibParam();
			param.operation = 2;
			mMPVideoLib.executeAlgorithm(param);// 销毁录制视频算法
		}
	}
	
	/**
	 * Arguments must come in the order frame bytes, width, height, Rect or null, path, because
	 * doInBackground casts them by position.
	 */
	private class SaveYuvDataAsncTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The JPEG compression, rotation and file write run off the main thread.
			saveYuvDataToSDCard((byte[]) params[0], (Integer) params[1],
					(Integer) params[2], (Rect) params[3], (String) params[4]);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
