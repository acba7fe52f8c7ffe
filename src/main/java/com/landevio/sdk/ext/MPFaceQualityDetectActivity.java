/*
 * Runs a camera face-quality check. Camera preview frames arrive in onPreviewFrame, and every
 * fifth frame from the hundredth on goes to the face-quality algorithm through mAlgAgent. The
 * returned quality code drives the on-screen rectangle and a tip message posted to mHandler. A
 * quality of 0 stops detection and saves the frame as a rotated JPEG to mSavePath on an AsyncTask;
 * three seconds later the screen closes and returns the path with RESULT_OK, or RESULT_CANCELED if
 * that save failed. Pose codes also save the frame under PATH_DIR.
 */
package com.landevio.sdk.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPDrawView;
import com.landevio.sdk.mpbasecore.ui.MPLiveSoundPlayer;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpfacequalitydetect.IMPFaceQualDetectListener;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectParam;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetectResult;
import com.landevio.sdk.mpfacequalitydetect.MPFaceQualInitParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MPFaceQualityDetectActivity extends MPAbsAlgorithmActivity{
	private static final String TAG = MPFaceQualityDetectActivity.class.getSimpleName();
	
	/**
	 * Message codes handled by mHandler; FAIL carries the tip text in obj and an index into
	 * mTipSounds in arg1.
	 */
	private static final int MSG_FACE_QUAL_DETECT_SUCESS = 0x100;
	private static final int MSG_FACE_QUAL_DETECT_FAIL = 0x101;
	private static final int MSG_FACE_QUAL_DETECT_START_PREVIEW = 0x102;
	private static final int MSG_FACE_QUAL_DETECT_BACK = 0x103;
	
	private static final int SHOW_FACE_RECT_SINGLE = 0;
	private static final int SHOW_FACE_HEAD_BACKGOUND = 1;

	private String mPackageName ;
	private String mSavePath = "";
	/**
	 * Default output directory: mSavePath falls back to FaceQual.jpg here, and pose frames are
	 * written here under fixed names such as LOOKLEFT.jpg.
	 */
	private String PATH_DIR = Environment.getExternalStorageDirectory()+"/Landevio/APP/FaceQualDetect/";
	/**
	 * Taken from the "remindType" extra, default 1; 0 hides the main layout and tips panel, and 1
	 * stops the face rectangle from ever being drawn.
	 */
	private int mRmindType;
	private ImageButton mBtnVoice;
	private ImageButton mBtnBack;
	private ImageButton mBtnCameraChange;
	private MPPreviewWidget mSvFaceQualDetectRecord;
	private MPDrawView mFaceArea;
	private TextView mTvFaceQualDetectRecordResult;
	private ImageView mIvtips;
	private LinearLayout mFaceDetectTips;
	private RelativeLayout mRlFaceQualDetectMain;
	//人脸识别对象
	private MPFaceQualDetectParam mParam;
	private MPFaceQualInitParam mInitParam;
	private MPLiveSoundPlayer mMPLiveSoundPlayer;
	//声音类型
	private int[] mTipSounds;
	private int[] mResultSounds;
	//声音开关
	private boolean mVoiceEnableState;
	//相机
	private MPCamera mMPCamera; 
	//相机编号
	private int mCameraIndex = 1;
	//当前帧数
	private int mFrameCount = 0;
	//声音播报类型
	private int mTipSoundsindex;
	/**
	 * Set on the first quality-0 result; once true, onPreviewFrame drops every later frame, so
	 * only one success message and one result save occur.
	 */
	private boolean isDetectSucess = false;
	/**
	 * Written on the save task's worker thread and read on the main thread when
	 * MSG_FACE_QUAL_DETECT_BACK builds the result, hence volatile.
	 */
	private volatile boolean mSaveFailed = false;
	/**
	 * Preview size, read once from the camera in onPreviewFrame; the algorithm call, the
	 * coordinate mapping, the rotations and the JPEG size all use it.
	 */
	private int mWidth;
	private int mHeight;
	private int mSvwidth;
	private int mSvheight;
	
	private  int mMaxVol;
	private int mCurVol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName  = getApplicationContext().getPackageName();
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_facequalitydetect_activity"));
		Intent intent = getIntent();
		mSavePath = intent.getStringExtra("savePath");
		mRmindType= intent.getIntExtra("remindType",1);
		// An absent or empty savePath falls back to PATH_DIR plus FaceQual.jpg.
		if(TextUtils.isEmpty(mSavePath)){
			mSavePath = PATH_DIR+"FaceQual.jpg";
		}
		// initView must run before initMedia, because initMedia hands the camera to
		// mSvFaceQualDetectRecord.
		initView();
		setOnClickListener();
		initMedia();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts the start message on every resume, so the centring tip sound plays each time the
		// screen returns, if voice is on.
		mHandler.sendEmptyMessage(MSG_FACE_QUAL_DETECT_START_PREVIEW);
        // On first start initMedia has already built the camera, so this branch runs only after
        // onPause released it; the index goes back to 1, its initial value, as the new camera is
        // built with the same arguments as in initMedia.
        if(null==mMPCamera){
			mSvFaceQualDetectRecord.setVisibility(View.INVISIBLE);
			mMPCamera = new MPCamera(this, this,1,1280,720);
			mCameraIndex = 1;
			mSvFaceQualDetectRecord.init(mMPCamera);
			mSvFaceQualDetectRecord.setVisibility(View.VISIBLE);
        }
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Nulling the reference makes onResume rebuild the camera and makes onPreviewFrame drop
		// any late frame.
		if (mMPCamera != null) {
			mMPCamera.stopPreview();
			mMPCamera.releaseCamera();
			mMPCamera = null;
		}
		if(mMPLiveSoundPlayer != null){
			mMPLiveSoundPlayer.releaseMediaPlayer();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void constructInitParam() {
		mInitParam = new MPFaceQualInitParam();
        mInitParam.context    =  getApplicationContext();
	}
	
	@Override
	protected void initAlgorithmAgent() {
		mAlgAgent = new MPAlgorithmAgent(this, 2);
	}
	
	@Override
	protected void initAlgorithmListener() {

		// The init callback supplies the parameters for algorithm setup; results are not taken
		// here but synchronously from executeAlgorithm in executeFaceQualDetectAlgorithm.
		mListener = new IMPFaceQualDetectListener() {
			@Override
			public MPAlgorithmInitParam onAlgorithmInit() {
				constructInitParam();
				return mInitParam; 
			}
			
			@Override
			public int onAlgorithmFinished(MPAlgorithmResult result) {
				return 0;
			}
		};
	}
	
	@Override
	protected void onAlgorithInit(int result) {
		// A negative init result closes the screen with a toast, since no frame could be analysed.
		if(result < 0){
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected boolean onDetectedSuccess(String imagePath, Bitmap bitmap) {
		return false;
	}
	
	@Override
	protected void onDetectedRestart() {}

	private void initView(){
		mFaceDetectTips      = (LinearLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "ll_face_detect_tips"));
		mRlFaceQualDetectMain = (RelativeLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "rl_face_qual_detect_main"));
		mBtnBack                         = (ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_back"));
		mBtnVoice                       = (ImageButton)findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_voice"));
		mBtnCameraChange        						 = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_camera_change"));
		mSvFaceQualDetectRecord 						 = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_facequalitydetect_record"));
		mIvtips                         = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "ivTips"));
		mTvFaceQualDetectRecordResult   = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_facequalitydetect_record_result"));
		mFaceArea 						= (MPDrawView) findViewById(MPUtils.getIdByName(mPackageName, "id", "face_head_area"));
		if(mRmindType == 0){
			mRlFaceQualDetectMain.setVisibility(View.GONE);
			mFaceDetectTips.setVisibility(View.GONE);
		}
		// The voice switch is stored under "voice_swich", so the choice carries over to the next
		// launch; the toggle listener uses the same key and drawable pair.
		mVoiceEnableState = MPUtils.readKeyBoolean(getApplicationContext(), "voice_swich");
		mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", mVoiceEnableState?"mp_facequailtydetect_btn_voice":"mp_facequailtydetect_btn_voice_mute"));
	}
	
	private void setOnClickListener(){
		//返回按钮点击监听
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
				
		//声音开关按钮点击监听
		mBtnVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mVoiceEnableState = !mVoiceEnableState;
				mBtnVoice.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable",mVoiceEnableState?"mp_facequailtydetect_btn_voice":"mp_facequailtydetect_btn_voice_mute"));
				MPUtils.saveKeyBoolean(getApplicationContext(), "voice_swich", mVoiceEnableState);
			}
		});

		//摄像头切换监听
		mBtnCameraChange.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The index is flipped before switchCamera so later frames use the matching
				// coordinate mapping, algorithm rot value and save rotation; only 1 and 0 occur.
				mCameraIndex = mCameraIndex == 1 ? 0 : 1;

				if (mMPCamera != null) {
					mMPCamera.switchCamera(mSvFaceQualDetectRecord.getHolder());
				}
			}
		});
	}
	
	private void initMedia() {
		// 初始化前置摄像头
		mMPCamera = new MPCamera(this, this,1,1280,720);
		mSvFaceQualDetectRecord.init(mMPCamera);
		// Indices match the arg1 set by onDetectFail: 0 for no face or blocked face, 1 for left,
		// right or tilt, 2 for look-up (64), 3 for look-down (128).
		mTipSounds = new int[] {
				MPUtils.getIdByName(mPackageName,"raw","mp_facequality_tip_middle"),
				MPUtils.getIdByName(mPackageName,"raw","mp_face_quality_side_too_much"),
				MPUtils.getIdByName(mPackageName,"raw","mp_face_quality_too_high"),
				MPUtils.getIdByName(mPackageName,"raw","mp_face_quality_too_low")
		};
		
	
		mResultSounds   = new int[] {
				MPUtils.getIdByName(mPackageName,"raw","mp_facequality_success")
		};

		// The player is given mHandler, the same handler that drives the detection messages.
		mMPLiveSoundPlayer = new MPLiveSoundPlayer(this,mHandler);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		//获取宽高
		if(mWidth ==0||mHeight==0){
			try {
				mWidth = camera.getParameters().getPreviewSize().width;
				mHeight = camera.getParameters().getPreviewSize().height;
			} catch (Exception e) {
				MPLog.w(TAG, "camera get parameters failed");
				return;
			}
		}
		if (isDetectSucess) {
			return;
		}
		if (null == mMPCamera) {
			MPLog.w(TAG, "error mMPCamera is null");
			return;
		}
		mFrameCount++;
		// Frames 1 to 99 are skipped outright, so the first analysed frame is number 100, then
		// 105, 110 and so on.
		if(mFrameCount < 100 || mFrameCount % 5 != 0){//隔4帧做一次采集
			return;
		}
		long start = System.nanoTime();
		//最终result
		MPFaceQualDetectResult result  = executeFaceQualDetectAlgorithm(data,mWidth,mHeight);
		long duration = System.nanoTime() - start;
		MPLog.e(TAG, "FaceQualityDetect=========耗时" + duration / 1000000 + "ms"+"   quality:"+result.quality );
		//采集提示部分，调整是否隐藏
		if(mRmindType==1||result.quality==1){
			hideDrawLine();
		}else{
			if(mFaceArea!=null){
				//显示人脸框
				//left top width height
				int left = result.faceRect[0];
				int top = result.faceRect[1];
				int w = result.faceRect[2];
				int h = result.faceRect[3];
				//surfaceview的宽高
				mSvwidth = mSvFaceQualDetectRecord.getWidth();
				mSvheight = mSvFaceQualDetectRecord.getHeight();
 				// Example for camera 1 with a 1280x720 preview and a 300x300 face at left 400, top
 				// 200: it becomes left 200, top 1280-400-300 = 580 in a frame 720 wide and 1280
 				// tall.
 				if(mCameraIndex == 1){
 					//相机编号为1时,转换左上宽高
 					int temp = left;
 					left = top;
 					top = mWidth-temp-w;
 					temp = w;
 					w = h;
 					h = temp;
	 			}else if(mCameraIndex == 0){
 					//相机编号为0时,转换右上宽高
 					int temp = left;
 					// The same face on camera 0 becomes left 720-200-300 = 220, top 400.
 					left = mHeight-top-h;
 					top = temp;
 					temp = w;
 					w = h;
 					h = temp;
	 			}
				//surfaceview的宽高与预览宽高比
				float ratioWidth = (float) mSvwidth/(float)mHeight;
				float ratioHeight = (float) mSvheight/(float)mWidth;	
				// 角度90转换,按比例换算到预览控件坐标
 				if(mCameraIndex == 1){
 					//相机编号为1时,水平镜像
 					left = (int)(mSvwidth - left*ratioWidth-w*ratioWidth);
	 			}
 				if(mCameraIndex == 0){
 					//相机编号为0时,直接缩放
 					left =(int)(left*ratioWidth);
	 			}
				top = (int)(top*ratioHeight);
				w = (int)(w*ratioWidth);
				h = (int)(h*ratioHeight);
				//预览框显示人脸框
				showDrawLine(left,top,left+w,top+h);
			}
		}
		if(result.quality==0){//检测成功，采集
				isDetectSucess = true;
				mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_SUCESS, 0);
				// The frame and the current camera index go to the save task, which rotates the
				// data to portrait before writing.
				new SaveYuvDataAsncTask().execute(data, mWidth,mHeight, mSavePath, mCameraIndex);
		}else{//失败，检测
				//显示失败原因并提醒
				onDetectFail(result.quality);
				// executeFaceQualDetectAlgorithm sets flag to 1 on every call, so pose codes 8,
				// 16, 32, 64 and 128 each overwrite one fixed file per pose, while other codes
				// save nothing.
				if(mParam.flag==1){
					//如果是简单动作检测，根据类型更换存储路径
					String imagePath= "";
					if(result.quality==8) imagePath = PATH_DIR+"LOOKLEFT.jpg";
					else if(result.quality==16) imagePath = PATH_DIR+"LOOKRIGHT.jpg";
					else if(result.quality==64) imagePath = PATH_DIR+"LOOKUP.jpg";
					else if(result.quality==128) imagePath = PATH_DIR+"LOOKDOWN.jpg";
					else if(result.quality==32) imagePath = PATH_DIR+"HEADTILT.jpg";
					if(imagePath=="") return;
					new SaveYuvDataAsncTask().execute(data, mWidth,mHeight,imagePath, mCameraIndex);
				}
		   }
	}
	

	/**
	 * 旋转180度
	 */
	private byte[] rotateYUV420spNegative180(byte[] src, int srcWidth, int srcHeight){
	    // Rotates NV21 by 180 degrees: the Y plane is copied in reverse, and the interleaved
	    // chroma pairs are copied last to first with the two bytes of each pair kept in order.
	    // Only the product srcWidth*srcHeight is used, so swapped sizes give the same result.
	    byte[] dst = new byte[srcWidth*srcHeight*3/2]; 
	    int count = 0;
	    for (int j = srcWidth*srcHeight-1; j >= 0; j--)  
	    {  
	   	 dst[count] = src[j];
	   	 count++;
	    }  
	    // The last pass has j = wh+1 and copies the first pair src[wh], src[wh+1], so wh/4 pairs
	    // are copied in all.
	    for (int j = srcWidth*srcHeight*3/2-1; j > srcWidth*srcHeight; j-=2)   
	    { 
	   	 dst[count++] = src[j-1];
	   	 dst[count++] = src[j];
	    }
	    return dst;
	}
	/**
	 * 旋转90度
	 */
	private byte[] rotateYUV420spRotateNegative90(byte[] data, int imageWidth, int imageHeight) 
	{
		// Rotates NV21 90 degrees counter-clockwise: output row i is source column imageWidth-1-i
		// read top to bottom, so the result is imageHeight wide and imageWidth tall. The if below
		// runs for any non-zero size, since nWidth and nHeight start at 0.
		byte[] yuv = new byte[data.length];
		int i = 0;
		int nWidth = 0, nHeight = 0;
		int wh = 0;
		int uvHeight = 0;
		if(imageWidth != nWidth || imageHeight != nHeight)
		{
			nWidth = imageWidth;
			nHeight = imageHeight;
			wh = imageWidth * imageHeight;
			uvHeight = imageHeight >> 1; // uvHeight = height / 2
		}
		int k=0;
		for(i=0; i < nWidth; i++)
		{
			int nPos = nWidth - 1;
			for(int j = 0; j < nHeight; j++)
			{
				// For a 4x2 Y plane, the first output row takes source bytes 3 and 7, the last
				// column.
				yuv[k] = data[nPos - i];
				k++;
				nPos += nWidth;
			}
		}
		// Chroma has one V/U pair per two source columns and imageHeight/2 rows; pair columns are
		// read right to left, each top to bottom, with both bytes kept in order.
		for(i = 0; i < nWidth; i+=2)
		{
			int nPos = wh + nWidth - 1;
			for(int j = 0; j < uvHeight; j++)
			{
				yuv[k] = data[nPos - i - 1];
				yuv[k + 1] = data[nPos - i];
				k += 2;
				nPos += nWidth;
			}
		}
		return yuv;
	}
	
	public void showDrawLine(int left, int top, int right, int bottom){
		if (mFaceArea != null ){
			// A negative left or top means no face and leaves the rectangle's current visibility
			// unchanged.
			if(left < 0 || top < 0){
				MPLog.d(TAG, "showDrawLine() ==> not found face");
			}else{
				mFaceArea.setVisibility(View.VISIBLE);
				mFaceArea.drawLine(left, top, right, bottom);
			}
		}
	}
	
	public void hideDrawLine(){
		if (mFaceArea != null)
			mFaceArea.setVisibility(View.GONE);
	}

	
	private MPFaceQualDetectResult executeFaceQualDetectAlgorithm(byte[] data,int width,int height) {
		// A new parameter object is built for every analysed frame and kept in mParam, so
		// onPreviewFrame can read its flag afterwards; rot is 1 for camera 1 and 3 otherwise.
		mParam =  new MPFaceQualDetectParam();
		mParam.flag = 1;
		mParam.data    = data;
		mParam.width   = width;
		mParam.height  = height;
		mParam.type = 0x05;
		mParam.rot = mCameraIndex == 1 ? 1 : 3;
		MPFaceQualDetectResult mpFaceQualDetectResult = (MPFaceQualDetectResult) mAlgAgent.executeAlgorithm(mParam);
		return mpFaceQualDetectResult;
	}
	
	 private void onDetectFail(int resultQuality) {
	        String result = "";
	        // Codes are matched exactly. Codes 4, 256, 512, 1024, 2048 and 4096 leave
	        // mTipSoundsindex unchanged, so the last set sound plays again (index 0 before any is
	        // set).
	        switch (resultQuality) {

	            case 1:
	                result += getStringFromXML(this, "mp_face_fail_noface");
	                mTipSoundsindex = 0;
	                break;

	            case 2:
	            result += getStringFromXML(this, "mp_face_fail_blockface");
            		mTipSoundsindex = 0;
                break;

	            case 4:
	            	result += getStringFromXML(this, "mp_face_fail_closeeye");
                break;

	            case 8:
	                result += getStringFromXML(this, "mp_face_fail_lookleft");
	                mTipSoundsindex = 1;
	                break;
	                
	            case 16:
	            	result += getStringFromXML(this, "mp_face_fail_lookright");
	            	mTipSoundsindex = 1;
                break;

	            case 32:
	            	result += getStringFromXML(this, "mp_face_fail_headtilt");
	            	mTipSoundsindex = 1;
	                break;
	            case 64:
	            	result += getStringFromXML(this, "mp_face_fail_lookup");
	            	mTipSoundsindex = 2;
	                break;
	            case 128:
	            	result += getStringFromXML(this, "mp_face_fail_lookdown");
	            	mTipSoundsindex = 3;
	                break;
	            case 256:
	                result += getStringFromXML(this, "mp_face_fail_toolow");
	                break;
	            case 512:
	                result += getStringFromXML(this, "mp_face_fail_toohigh");
	                break;
	                 
	            case 1024:
	                result += getStringFromXML(this, "mp_face_fail_blurred");
	                break;
	            case 2048:
	                result += getStringFromXML(this, "mp_face_fail_uneven");
	                break;
	            case 4096:
	            	result += getStringFromXML(this, "mp_face_fail_glass");
	                break;
	            case 0:
	            	break;
	        }
	        // Any non-zero code with no case here, such as a combined value, gets the no-face
	        // text.
	        if (resultQuality != 0 && TextUtils.isEmpty(result)) {
	            result = getStringFromXML(this, "mp_face_fail_noface");
	        }
	        // Text and sound index travel in the message, so display and playback happen when
	        // mHandler handles it.
	        Message msg = new Message();
	        msg.what = MSG_FACE_QUAL_DETECT_FAIL;
	        msg.obj = result;
	        msg.arg1 = mTipSoundsindex;
	        mHandler.sendMessage(msg);
	    }
	 /**
	  * Created without a Looper argument during activity construction, so it handles messages on
	  * the main thread.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(android.os.Message msg) {
	        	switch (msg.what) {
				case MSG_FACE_QUAL_DETECT_SUCESS:
					// Stops the preview and locks camera switching after success, then leaves the
					// result on screen for 3000 ms before MSG_FACE_QUAL_DETECT_BACK closes the
					// activity.
					mMPCamera.stopPreview(); 
					mBtnCameraChange.setClickable(false); //不能切换摄像头
					mIvtips.setImageResource(MPUtils.getIdByName(mPackageName, "drawable", "icon_facequal_success"));
					mTvFaceQualDetectRecordResult.setTextColor(Color.parseColor("#00ff00"));
			        mTvFaceQualDetectRecordResult.setText(MPUtils.getIdByName(mPackageName, "string", "tv_facequalitydetect_record_result_success"));
			        if(mRmindType!=0){
			        	mRlFaceQualDetectMain.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_facequailtydetect_record_bg02"));
			        }
			        //播放声音
			        if (mMPLiveSoundPlayer != null && mVoiceEnableState) {
			        	mMPLiveSoundPlayer.playSound(mResultSounds[0],true);
			        }
			        mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_BACK, 3000);
					break;
				case MSG_FACE_QUAL_DETECT_FAIL:
					mIvtips.setImageResource(MPUtils.getIdByName(mPackageName, "drawable", "icon_facequal_warming"));
		        	mTvFaceQualDetectRecordResult.setText((String) msg.obj);
		        	 if (mMPLiveSoundPlayer != null && mVoiceEnableState) {
		             	mMPLiveSoundPlayer.playSound(mTipSounds[msg.arg1],false);
		        	 }
					break;
				case MSG_FACE_QUAL_DETECT_START_PREVIEW:
		        	 if (mMPLiveSoundPlayer != null && mVoiceEnableState) {
		             	mMPLiveSoundPlayer.playSound(mTipSounds[0],true);
		        	 }
					break;
				case MSG_FACE_QUAL_DETECT_BACK:
					Intent resIntent = new Intent();
					// The extra is 0 in every case; a failed save shows only in the activity
					// result code, and mSavePath is returned either way.
					resIntent.putExtra("FaceQualDetectResult", 0);
					resIntent.putExtra("FaceQualDetectSavePath",mSavePath);
					MPFaceQualityDetectActivity.this.setResult(mSaveFailed ? RESULT_CANCELED : RESULT_OK, resIntent);
					MPFaceQualityDetectActivity.this.finish();
					break;
				}
	        }

	    };
	    
	    private String getStringFromXML(Context context,String str){
		   // Resolves string resources by name through the package name, as the rest of this class
		   // does for views and drawables.
		   return context.getResources().getString(MPUtils.getIdByName(mPackageName, "string", str));
	    }
		
	/**
	 * 转换并且保存原始数据
	 */
    private boolean saveYuvDataToSDCard(byte[] data, int width, int height,String path) {
    	// Encodes the whole NV21 frame as a JPEG at quality 100.
    	YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        FileOutputStream fos;
		try {
			File file = new File(path);
			// Missing parent directories are created. Returns false when the image was not written.
			if(!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			image.compressToJpeg(new Rect(0, 0, width, height), 100, fos);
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
    
    private class SaveYuvDataAsncTask extends AsyncTask<Object, Object, Void>{
		@Override
		protected Void doInBackground(Object... params) {
			// Params arrive in the order built in onPreviewFrame: data, width, height, path,
			// camera index.
			byte[] data = (byte[]) params[0];
			// The rotation is chosen from the camera index captured when the task was queued,
			// and uses mWidth/mHeight rather than the sizes in params.
			int cameraIndex = (Integer) params[4];
			if(cameraIndex == 1){
				data = rotateYUV420spRotateNegative90(data, mWidth, mHeight);
			}else if(cameraIndex == 0){
					// Camera 0 gets a counter-clockwise 90 followed by 180, a net clockwise 90
					// turn.
					byte [] rotate180data = rotateYUV420spRotateNegative90(data, mWidth, mHeight);
					rotate180data = rotateYUV420spNegative180(rotate180data, mWidth, mHeight);
					data = rotate180data;
			}
			// After either rotation the frame is mHeight wide and mWidth tall, so params[2]
			// (height) is passed as the width and params[1] as the height; a 1280x720 preview
			// saves as a 720x1280 JPEG.
			// A failed save of the result image makes the screen return RESULT_CANCELED.
			if (!saveYuvDataToSDCard(data, (Integer)params[2],(Integer) params[1],(String) params[3])
					&& mSavePath.equals(params[3])) {
				mSaveFailed = true;
			}
			return null;
		}
    }
    
}
