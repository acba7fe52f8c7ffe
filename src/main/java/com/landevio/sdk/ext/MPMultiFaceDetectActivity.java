/*
 * Runs camera preview frames through a multi-face detection algorithm, draws a rectangle over the
 * preview for each tracked face, and acts on the best image the algorithm reports for a face.
 * Frames enter in onPreviewFrame, go through processData to the algorithm agent, and the result is
 * drawn by showMultiFacrRect, which keeps mViewMap (face ID to rectangle view) in step with the
 * IDs in the latest frame. In capture mode the first best image is cropped to a head, saved to
 * mSavePath, and the activity finishes with RESULT_OK. In the other mode ShowCaptureResultTask
 * uploads the head to the server and queues the matched person or the failed face in two linked
 * lists, each locked on itself. The main-thread handler drains those queues one popup at a time,
 * posting itself again after each popup has been shown for 3 seconds.
 */
package com.landevio.sdk.ext;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPDrawView;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpfacecapture.IMPMultiFaceDetectListener;
import com.landevio.sdk.mpfacecapture.MPMultiFaceDetectInitParam;
import com.landevio.sdk.mpfacecapture.MPMultiFaceDetectParam;
import com.landevio.sdk.mpfacecapture.MPMultiFaceDetectResult;
import com.landevio.sdk.net.Base64Util;
import com.landevio.sdk.net.MPOperateTools;
import com.landevio.sdk.net.MPPerson;
import com.landevio.sdk.net.MPPreferences;
import com.landevio.sdk.net.MPRequestParm;
import com.landevio.sdk.net.MPResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时人脸采集并上传至服务器比对，成功则返回对应人员的信息和图片
 */
public class MPMultiFaceDetectActivity extends MPAbsAlgorithmActivity {
	
	private static final String TAG = "MPMultiFaceDetectActivity" ;
	private Context mContext ;
	private String mPackageName ;
	
	/**
	 * When true, each face's yaw and brightness are written to mTvTips, and dark or bright
	 * warnings are posted to the handler.
	 */
	private boolean debug = true ;
	
	/**
	 * The mode is read from the intent extra "mode_flag"; capture mode limits the algorithm to one
	 * face and ends after the first saved head, while detect mode allows three faces and uploads
	 * each best image.
	 */
	private static final int FLAG_DETECT_MODE_FACE_DETECT = 0;// 当前为人脸检测模式
	private static final int FLAG_DETECT_MODE_FACE_CAPTURE = 1; // 当前为人脸抓拍模式
	/**
	 * Request code passed to requestPermissions in requesPerssion.
	 */
	private final static int PERMISSION_REQUEST_CAMERA = 0x607;
	private MPMultiFaceDetectParam mDetectParam ;
	private MPMultiFaceDetectInitParam mInitParam;
	private ImageButton mBtnBack ;
	private MPPreviewWidget mSvFaceQualDetectRecord ;
	private TextView mTvFaceDetectResult ;
	private TextView mTvTips ;
	private ImageButton mBtnCameraChange ;
	private MPCamera mMPCamera;
	/**
	 * Window pixels per preview pixel, set in onPreviewFrame whenever mWidth or mHeight is 0; e.g.
	 * a 1080-pixel-wide window over a 640-wide preview gives 1.6875.
	 */
	private float mScaeX ;
	private float mScaeY ;
	private FrameLayout mFaceFrameLayout ;
	/**
	 * Face ID to rectangle view inside mFaceFrameLayout; clearNotUseFaceRect removes entries whose
	 * ID is not in mFaceIdList, both from the map and from the layout.
	 */
	private HashMap<Integer, MPDrawView> mViewMap ;
	
	private int mMode ; // 当前模式
	private int mFaceNum ;
	private int mWindowWidth, mWindowHeight ; // 窗口宽度和高度
	/**
	 * Preview size; a zero width makes the next frame re-read the size and recompute both scale
	 * factors, which the camera switch relies on.
	 */
	private int mWidth, mHeight ;
	/**
	 * Taken from the intent; the upload task falls back to PATH_DIR + "_head.jpg" when empty, and
	 * every capture overwrites this one file.
	 */
	private String mSavePath = "";
	private String PATH_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/MultiFaceDetect/" ;
	
	// 弹出窗的成员定义
	private LayoutInflater mInflater ;
	private PopupWindow mSuccessPopup ;
	private PopupWindow mFailedPopup ;
	/**
	 * A separately inflated copy of the activity layout, used only as the anchor for
	 * showAtLocation.
	 */
	private View mRootView ;
	private LinearLayout mLlFaceCaptureResult ;
	private TextView mTvSignResult ;
	private ImageView mImgFaceHead ;
	private TextView mTvSignName ;
	private TextView mTvSignClass ;
	/**
	 * IDs already matched by the server; the upload task skips any best image whose face ID is in
	 * this list, and the list is written from the background task.
	 */
	private ArrayList<Integer> mSuccessIDList = new ArrayList<>() ; // 保存已经签到成功的人员ID
	
	/**
	 * Matched persons waiting for the success popup, added by the background task and removed at
	 * the head by showPopupWindowSignInSuccess; all access locks on the list itself.
	 */
	private LinkedList<MPPerson> mSuccessMpPersons = new LinkedList<MPPerson>() ;
	/**
	 * Faces the server rejected, queued and drained the same way as mSuccessMpPersons but for the
	 * failure popup.
	 */
	private LinkedList<MPMultiFaceDetectResult.FaceInfo> mFailFaceinfos = new LinkedList<MPMultiFaceDetectResult.FaceInfo>() ;
	
	// 请求服务器需要用到的信息
	private String mUrl ;
	/**
	 * Built once in creatRequestParm; its person field is set to mPerson before every upload, so
	 * each task reuses the same request object.
	 */
	private MPRequestParm mRequestParm ;
	private MPPerson mPerson ;
	private MPPerson mResultPerson ;
	
	/**
	 * Starts at 1, which is Camera.CameraInfo.CAMERA_FACING_FRONT, so the front camera opens first
	 * and rectangle x positions are mirrored.
	 */
	private int mCameraIndex = 1 ; // 摄像头方向标志位
	
	/**
	 * Set once capture mode has saved a head; from then on onPreviewFrame no longer runs the
	 * algorithm.
	 */
	private boolean isDetectSucess = false ;
	/**
	 * Frame counter sent as idx_pic, incremented once per processed frame.
	 */
	private int index = 0;
	/**
	 * Face IDs from the latest frame only; it is cleared and refilled on every result.
	 */
	private ArrayList<Integer> mFaceIdList = new ArrayList<Integer>();

	/**
	 * Kept so showToast replaces the text of one toast instead of stacking new ones.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs before super.onCreate, so the intent values such as mMode, which
		// constructInitParam reads, are already set if the base class calls back into this
		// subclass during its own onCreate.
		initData();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 屏幕为常亮
		// Window features must be requested before setContentView, which comes later here.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		// The permission request is asynchronous; onCreate continues and opens the camera without
		// waiting for the answer.
		requesPerssion() ;
		mContext = this ;
		mPackageName = getApplicationContext().getPackageName() ;
		// Resources are looked up by name in the host application's package through
		// MPUtils.getIdByName, so the layouts and IDs must exist there.
		setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_multi_face_detect_activity"));
		initView();
		setOnClickListener();
		// The camera is opened here; onResume opens it again only after onPause has released it
		// and set it to null.
		initMedia();
		creatRequestParm() ;
	}
	
	private void initData() {
		Intent intent = getIntent() ;
		mSavePath = intent.getStringExtra("savePath") ;
		mMode = intent.getIntExtra("mode_flag", FLAG_DETECT_MODE_FACE_DETECT) ;
		mUrl = "http://" + MPPreferences.readServerIp(getApplicationContext()) + ":"
				+ MPPreferences.readServerPort(getApplicationContext()) + "/" ;
	}

	private void creatRequestParm() {
		mRequestParm = new MPRequestParm();
		mRequestParm.ip = MPPreferences.readServerIp(getApplicationContext());
		mRequestParm.port = MPPreferences.readServerPort(getApplicationContext());
		mRequestParm.type = 2;
		// One person object is reused for every upload; its image and library fields are
		// overwritten by each task.
		mPerson = new MPPerson();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate the camera already exists, so it is not opened twice.
		if (mMPCamera == null) {
			initMedia();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMPCamera != null) {
			mMPCamera.stopPreview();
			// Releasing and nulling the camera lets onResume know to reopen it, and onPreviewFrame
			// stops processing because it checks for null.
			mMPCamera.releaseCamera();
			mMPCamera = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Drops pending delayed messages (2 and 3 second popup timers, the finish timer) so they
		// cannot run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (mSuccessPopup != null) {
			mSuccessPopup.dismiss();
		}
		if (mFailedPopup != null) {
			mFailedPopup.dismiss();
		}
		super.onDestroy();
	}

	// 设置算法初始化参数
	@Override
	protected void constructInitParam() {
		mInitParam = new MPMultiFaceDetectInitParam() ;
		mInitParam.context = getApplicationContext();
		// Capture mode tracks a single face; any other mode tracks up to three.
		mInitParam.faceMax = mMode != FLAG_DETECT_MODE_FACE_CAPTURE ? 3:1 ;
		mInitParam.minFaceSize = 180.f ;
	}

	@Override
	protected void initAlgorithmAgent() {
		mAlgAgent = new MPAlgorithmAgent(this, 12);
	}

	@Override
	protected void initAlgorithmListener() {
		// The listener only supplies the init parameters; frame results are read from the return
		// value of executeAlgorithm in processData, so onAlgorithmFinished ignores its argument.
		mListener = new IMPMultiFaceDetectListener() {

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
		// A negative init result shows a toast and closes the activity.
		if (result < 0) { // 算法初始化失败
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT)
					.show();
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
		// The window size in pixels is combined with the preview size in onPreviewFrame to scale
		// face coordinates onto the screen.
		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels; // 窗口宽度
		mWindowHeight = dm.heightPixels; // 窗口高度
		mBtnBack = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_back"));
		mBtnCameraChange = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "btn_camera_change")) ;
		mSvFaceQualDetectRecord = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_facequalitydetect_record"));
		mTvFaceDetectResult = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_facequalitydetect_record_result"));
		mTvTips = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_multi_face_detect_tips")) ;
		mFaceFrameLayout = (FrameLayout) findViewById(MPUtils.getIdByName(mPackageName, "id", "fl_mul_face_detect")) ;
		mViewMap = new HashMap<Integer, MPDrawView>() ;
		mInflater = LayoutInflater.from(this);
        // Both popup contents are inflated once; the success popup's child views are cached in
        // fields and refilled for each person.
        View contentView = mInflater.inflate(
        		MPUtils.getIdByName(mPackageName, "layout", "mp_multi_face_detect_popwindow_sign_in_result"), null);
        View contentView1 = mInflater.inflate(
        		MPUtils.getIdByName(mPackageName, "layout", "mp_multi_face_detect_popwindow_sign_in_failed"), null);
		mSuccessPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) ;
		mFailedPopup = new PopupWindow(contentView1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) ;
		mSuccessPopup.setBackgroundDrawable(new ColorDrawable());
		mFailedPopup.setBackgroundDrawable(new ColorDrawable());
		mRootView = mInflater.inflate(MPUtils.getIdByName(mPackageName, "layout", "mp_multi_face_detect_activity"), null) ;
		mLlFaceCaptureResult = (LinearLayout) contentView.findViewById(MPUtils.getIdByName(mPackageName, "id", "ll_face_capture_result")) ;
		mImgFaceHead = (ImageView) contentView.findViewById(MPUtils.getIdByName(mPackageName, "id", "img_face_head")) ;
		mTvSignResult = (TextView) contentView.findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_sign_in_result")) ;
		mTvSignName = (TextView) contentView.findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_sign_in_name")) ;
		mTvSignClass = (TextView) contentView.findViewById(MPUtils.getIdByName(mPackageName, "id", "tv_sign_in_class")) ;
	}

	

	private void setOnClickListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mMPCamera != null) {
					mMPCamera.stopPreview();
					mMPCamera.releaseCamera();
					mMPCamera = null;
				}
				MPMultiFaceDetectActivity.this.finish();
			}
		});
		
		mBtnCameraChange.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Clearing the ID list first makes clearNotUseFaceRect remove every rectangle,
				// because no stored ID matches an empty list.
				mFaceIdList.clear();
				clearNotUseFaceRect();
				mCameraIndex = (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK 
						: Camera.CameraInfo.CAMERA_FACING_FRONT;
				// Forces the next frame to re-read the preview size and scale factors for the
				// newly selected camera.
				mWidth = 0 ;
				if (mMPCamera != null) {
			    	mMPCamera.switchCamera(mSvFaceQualDetectRecord.getHolder());
				}
			}
		});
	}
	
	private void initMedia() {
		// Uses the current mCameraIndex, so reopening after a pause keeps the camera side the user
		// last chose.
		mMPCamera = new MPCamera(MPMultiFaceDetectActivity.this, MPMultiFaceDetectActivity.this, mCameraIndex, 0);
    	mSvFaceQualDetectRecord.init(mMPCamera) ;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs on the first frame and after a camera switch; e.g. a 1080x1920 window over a
        // 640x480 preview gives mScaeX 1.6875 and mScaeY 4.0.
        if (mWidth == 0 || mHeight == 0) // 长度或者高度为0时
        {
            try
            {
				mWidth = camera.getParameters().getPreviewSize().width;
				mHeight = camera.getParameters().getPreviewSize().height;
				mScaeX = ((float)mWindowWidth) / mWidth ;
				mScaeY = ((float)mWindowHeight) / mHeight ;
				MPLog.d(TAG, "mScaeX = " + mScaeX + ", mScaeY = " + mScaeY) ;
            } 
            catch (Exception e)
            {
            	MPLog.w(TAG, "camera get parameters failed") ;
                // If the parameters cannot be read, this frame is dropped and the next frame tries
                // again because mWidth is still 0.
                return;
            }
        }
		// Frames are skipped after a capture-mode success and while the camera is released.
		if (!isDetectSucess && mMPCamera != null) {
			MPMultiFaceDetectResult result = processData(data, mWidth, mHeight);
			showMultiFacrRect(result);
		}
	}
	
	private MPMultiFaceDetectResult processData(byte[] data, int width, int height) {
		// A fresh parameter object is built per frame, carrying the raw preview bytes, the preview
		// size and the next frame index.
		mDetectParam = new MPMultiFaceDetectParam() ;
		mDetectParam.data = data ;
		mDetectParam.width = width ;
		mDetectParam.height = height ;
		mDetectParam.type = 3 ;
		mDetectParam.rot = 0 ;
		mDetectParam.idx_pic = index++;
		return (MPMultiFaceDetectResult)(mAlgAgent.executeAlgorithm(mDetectParam));
	}
	
	private void showMultiFacrRect(MPMultiFaceDetectResult result) {
		mFaceNum = result.faceNum;
        // Rebuilt per frame so that clearNotUseFaceRect afterwards removes rectangles for faces
        // that have left the view.
        mFaceIdList.clear();
		if (mFaceNum > 0) {
			for (int i = 0; i < mFaceNum; i++) {		
				final int faceID = result.faceInfos.get(i).id;
                mFaceIdList.add(faceID);
                MPLog.d(TAG,"faceID = " + faceID);
				// A view is created only for a new ID and not while the success popup is showing;
				// in that case the map lookup below returns null and showDrawLine draws nothing.
				if (mViewMap.get(faceID) == null) { // 避免重复添加
					// 弹出签到信息时不继续添加
					if (!mSuccessPopup.isShowing()) {
						MPDrawView mPDrawView = creatRectView();
						mFaceFrameLayout.addView(mPDrawView);
						mViewMap.put(faceID, mPDrawView);
					}

				}
				MPMultiFaceDetectResult.FaceInfo faceInfo = result.faceInfos.get(i) ;
				int left = 0 ;
				int top = 0 ;
				int right = 0 ;
				int bottom = 0 ;
				// 根据缩放因子映射人脸框的显示位置
				if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 前置
					// The front camera image is mirrored, so x is flipped across the preview
					// width; e.g. mWidth 640, mScaeX 1.5, face left 100 and width 200 give left
					// 960 - 150 - 300 = 510 and right 810, while the back camera would give left
					// 150.
					left = (int) (mWidth * mScaeX - faceInfo.left * mScaeX - faceInfo.width * mScaeX);
				} else { // 后置
					left = (int) (faceInfo.left * mScaeX);
				}
				top = (int) (faceInfo.top * mScaeY);
				right = (int) (left + faceInfo.width * mScaeX);
				bottom = (int) (top + faceInfo.height * mScaeY);
				showDrawLine(mViewMap.get(faceID), left, top, right, bottom);
				
				// 根据人脸定位结果返回的角度和强度提示用户进行优化
				if (debug) {
					if (faceInfo.yaw != 0f) {
						mTvTips.setText("人脸角度:" + faceInfo.yaw + ", 光线强度:" + faceInfo.intensity) ;
					} 
					// An intensity of 0 is treated as no reading; below 50 posts the too-dark tip
					// and above 220 the too-bright tip.
					if (faceInfo.intensity != 0 && faceInfo.intensity < 50) {
						// 光线太暗
						mHandler.sendEmptyMessage(MSG_FACE_INTENSITY_TOO_DARK) ;
					}
					if (faceInfo.intensity != 0 && faceInfo.intensity > 220) {
						// 亮度过高
						mHandler.sendEmptyMessage(MSG_FACE_INTENSITY_TOO_BRIGHT) ;
					}
				}
					
					
				// outFlag 1 means the algorithm has chosen a best image for this face, carried in
				// result.trackData.
				if (faceInfo.outFlag == 1) {// 获取到最优的人脸抓拍图片
					MPLog.d(TAG, "face detect finished , out best img, faceID:" + faceID);
					if (mMode == FLAG_DETECT_MODE_FACE_CAPTURE) {
						// On a saved head the flag stops further frames and the handler starts the
						// stop-and-finish sequence; on a failed crop processing continues.
						Bitmap bitmap = saveImgFromCapture(result.trackData, faceInfo, mSavePath, null);
						if (bitmap != null) {
							isDetectSucess = true;
							mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_SUCESS, 0);
						} else {
							isDetectSucess = false;
						}
					} else {
						// The argument order matters: doInBackground casts params[0] to the image
						// bytes and params[1] to the face info.
						new ShowCaptureResultTask().execute(result.trackData, faceInfo) ;
					}
				}
				// 输出调试信息
				MPLog.d(TAG,"faceID:" + faceID + ", outFlag:" + faceInfo.outFlag + ", outIndex:" + faceInfo.outIndex);
			}
			// Runs after the loop so every ID of this frame is already in mFaceIdList.
			clearNotUseFaceRect();
		} else {
			clearNotUseFaceRect();
			// With no faces, every rectangle is removed and the default tip is restored.
			mTvTips.setText(getString(MPUtils.getIdByName(mPackageName, "string", "mp_multi_facedetect_tv_record_title")));
		}
	}
	
	@SuppressLint("NewApi")
	private void showPopupWindowSignInSuccess(MPPerson person) {
		// Glide loads the matched person's server image into the popup asynchronously.
		Glide.with(mContext).load(mUrl + person.urlResult).into(mImgFaceHead) ;
		// Pauses the calling thread, which is the main thread for both callers, for 200 ms before
		// the popup is filled and shown.
		SystemClock.sleep(200);
		mLlFaceCaptureResult.setBackgroundColor(Color.GREEN);
		mTvSignResult.setText("签到成功") ;
		mTvSignName.setText("姓名:" + person.personName);
		mTvSignClass.setText("班级:" + person.libName + "/学号:" + person.personNo);
		mSuccessPopup.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
		synchronized (mSuccessMpPersons) {
			// The shown person is removed here; the handler message posted below only peeks at the
			// next one.
			mSuccessMpPersons.removeFirst() ;
		}
		// After 3 seconds the handler either shows the next queued person or clears and dismisses
		// the popup, posting again when someone is still waiting.
		mHandler.sendEmptyMessageDelayed(MSG_FACE_CAPTURE_SUCESS, 3000);
	}
	
	private void showPopupWindowSignInFailed(MPMultiFaceDetectResult.FaceInfo faceInfo) {
		int left = 0;
		int top = 0;
		// 根据缩放因子映射人脸框的显示位置
		if (mCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 前置
			// Same mirroring as in showMultiFacrRect, so the failure popup appears at the face's
			// top-left corner on screen.
			left = (int) (mWidth * mScaeX - faceInfo.left * mScaeX - faceInfo.width * mScaeX);
		} else { // 后置
			left = (int) (faceInfo.left * mScaeX);
		}
		top = (int) (faceInfo.top * mScaeY);
		// NO_GRAVITY makes left and top absolute offsets from the window's top-left corner.
		mFailedPopup.showAtLocation(mRootView, Gravity.NO_GRAVITY, left, top);
		synchronized (mFailFaceinfos) {
			mFailFaceinfos.removeFirst();
		}
		// After 3 seconds the handler shows the next rejected face or dismisses the popup.
		mHandler.sendEmptyMessageDelayed(MSG_FACE_SIGN_IN_FAIL, 3000);
	}
	
	/**
	 * Converts the best image from packed 3-byte BGR pixels into an ARGB bitmap, crops a head
	 * region twice the face size centred on the face, saves it as JPEG and returns the crop, or
	 * null when the region falls outside the image.
	 */
	private Bitmap saveImgFromCapture(byte[] bestImgData,
			MPMultiFaceDetectResult.FaceInfo faceInfo, String bestSavePath, String orgPicture) {
		int pos = 0;
		File bestFile = new File(bestSavePath);
		// Any previous file at the path is deleted first, so a failed crop leaves no earlier head
		// image there.
		if (bestFile.exists()) {
			bestFile.delete();
		}
		Bitmap retBitmap_head = null;

		int bestWidth = faceInfo.bestImgWidth;
		int bestHeight = faceInfo.bestImgHeight;

		// bestImgData must hold at least bestWidth * bestHeight * 3 bytes, one B, G, R triple per
		// pixel in row order.
		int[] pixels = new int[bestWidth * bestHeight]; // 图片像素大小
		int index = 0;
		for (int i = 0; i < bestHeight; i++)
			for (int j = 0; j < bestWidth; j++) {
				// 按BGR顺序读取像素
				int r = (bestImgData[pos + 2] & 0xFF);
				int g = (bestImgData[pos + 1] & 0xFF);
				int b = (bestImgData[pos + 0] & 0xFF);
				// Alpha is forced opaque; e.g. bytes B 0x10, G 0x20, R 0x30 give the pixel
				// 0xFF302010.
				pixels[index] = (0xFF << 24) | (r << 16) | (g << 8) | (b);
				pos += 3;
				index++;
			}
		Bitmap bitmap = Bitmap.createBitmap(pixels, bestWidth, bestHeight,
				Bitmap.Config.ARGB_8888);
		
		// The head box grows by half the face size on each side; e.g. face left 200, top 150,
		// 100x120 gives a 200x240 box at 150,90, which fits a 640x480 image.
		int head_left = faceInfo.left - faceInfo.width / 2 ;
		int head_top = faceInfo.top - faceInfo.height / 2 ;
		int head_width = faceInfo.width * 2 ;
		int head_height = faceInfo.height * 2 ;
		// 头像区域超出图片范围时提示错误
		if (head_left >= 0 && head_top >= 0 && head_left + head_width <= bestWidth 
				&& head_top + head_height <= bestHeight) {
			retBitmap_head = Bitmap.createBitmap(bitmap, head_left, head_top, head_width,
					head_height);
					saveBitmapToFile(bestSavePath, retBitmap_head);
		} else {
			MPLog.w(TAG, "head rect error");
			MPLog.d(TAG, "left:" + head_left + ", width:" + head_width + ", imgWidth :" + bestWidth) ;
			MPLog.d(TAG, "top:" + head_top + ", height:" + head_height + ", imgHeight :" + bestHeight) ;
			// The tip is posted through the handler instead of being set directly because this
			// method also runs inside the background upload task.
			mHandler.obtainMessage(MSG_FACE_ERROR_TIPS).sendToTarget();
		}

		return retBitmap_head;
	}
		
	/**
	 * Creates missing parent directories, writes the bitmap as JPEG at quality 70 and returns 0,
	 * or -1 on any exception; the stream is closed in finally on both paths.
	 */
	private int saveBitmapToFile(String outPath, Bitmap mBitmap) {
		FileOutputStream out = null;
		try {
			File outFile = new File(outPath);

			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdirs();
			}
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
			out = new FileOutputStream(outFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void clearNotUseFaceRect() {
		// Removing through the iterator allows deleting entries while iterating without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<Integer, MPDrawView>> iter = mViewMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, MPDrawView> entry = iter.next();
			int key = entry.getKey();
			if (!mFaceIdList.contains(key)) {
				mFaceFrameLayout.removeView(mViewMap.get(key));
				iter.remove();
			}
		}
	}
	
	/**
	 * 绘制人脸外接矩形
	 * 
	 * @param mPDrawView
	 *            人脸框视图
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void showDrawLine(final MPDrawView mPDrawView, final int left,
			final int top, final int right, final int bottom) {
		// A null view, which happens while the success popup blocks view creation, is ignored; a
		// negative left or top is logged and not drawn.
		if (mPDrawView != null) {
			if (left < 0 || top < 0) { // 未找到人脸
				MPLog.d(TAG, "showDrawLine() ==> not found face");
			} else {
				// 绘制人脸方框
				mPDrawView.setVisibility(View.VISIBLE);
				mPDrawView.drawLine(left, top, right, bottom);
			}
		}
	}

	/**
	 * 隐藏人脸外接矩形
	 */
	public void hideDrawLine(MPDrawView mPDrawView) {
		// Only hides the view; it stays in mViewMap and in the layout.
		if (mPDrawView != null) {
			mPDrawView.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理UI消息，主要包括显示及信息提示
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_FACE_QUAL_DETECT_SUCESS: // 质量检测成功
				// Capture-mode success: the preview stops, camera switching is disabled, and the
				// activity finishes with RESULT_OK 2 seconds later.
				mMPCamera.stopPreview();
				mBtnCameraChange.setClickable(false);
				mHandler.sendEmptyMessageDelayed(MSG_FACE_QUAL_DETECT_BACK, 2000);
				break;
			case MSG_FACE_QUAL_DETECT_START_PREVIEW:
				break;
			case MSG_FACE_QUAL_DETECT_BACK: // 返回主界面
				Intent resIntent = new Intent();
				setResult(Activity.RESULT_OK, resIntent);
				MPMultiFaceDetectActivity.this.finish();
				break;
			case MSG_FACE_CAPTURE_SUCESS: // 拍照成功，显示签到信息
				MPLog.d(TAG, "MSG_FACE_CAPTURE_SUCESS");
				// Delayed popup messages can arrive while the activity is closing, so nothing is
				// shown then.
				if (isFinishing() || isDestroyed()) {
					break;
				}
				MPPerson nextPerson ;
				// Only peeks under the lock; the entry is removed when its popup is actually
				// shown.
				synchronized (mSuccessMpPersons) {
					nextPerson = mSuccessMpPersons.peekFirst() ;
				}
				// If a popup is still visible it is cleared and dismissed, and the message is sent
				// again at once so the next person is shown on the following pass.
				if ((nextPerson != null) && !mSuccessPopup.isShowing()) {
					showPopupWindowSignInSuccess(nextPerson);
				} else {
					mImgFaceHead.setImageBitmap(null);
					mTvSignResult.setText("");
					mTvSignName.setText("");
					mTvSignClass.setText("");
					mSuccessPopup.dismiss();
					if (nextPerson != null) {
						mHandler.sendEmptyMessage(MSG_FACE_CAPTURE_SUCESS);
					}
				}
				break;
			case MSG_FACE_ERROR_TIPS: // 抓拍出现错误
				mTvTips.setText(getString(MPUtils.getIdByName(mPackageName, "string", "tv_multi_facedetect_error_tips_1"))) ;
				break;
			case MSG_FACE_ALREADY_SING_IN: // 重复签到
				// A visible popup is left alone and this notice is dropped rather than queued.
				if (mSuccessPopup.isShowing()) {
					MPLog.w(TAG, "mPopupWindow.isShowing() wait next");
					break;
				}
				mSuccessPopup.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
				mImgFaceHead.setImageBitmap(null);
				mLlFaceCaptureResult.setBackgroundColor(Color.GREEN);
				mTvSignResult.setText("您已签到") ;
				mTvSignName.setText("");
				mTvSignClass.setText("");
				// Two seconds later the capture-success message clears this notice or shows the
				// next queued person.
				mHandler.sendEmptyMessageDelayed(MSG_FACE_CAPTURE_SUCESS, 2000);
				break;
			case MSG_FACE_SIGN_IN_FAIL:	// 签到失败
				if (!isFinishing() && !isDestroyed()) {
					MPMultiFaceDetectResult.FaceInfo nextFaceInfo ;
					synchronized (mFailFaceinfos) {
						nextFaceInfo = mFailFaceinfos.peekFirst() ;
					}
					// Same pattern as the success queue, but a visible failure popup is dismissed
					// without an immediate re-send.
					if ((nextFaceInfo != null) && !mFailedPopup.isShowing()) {
						showPopupWindowSignInFailed(nextFaceInfo);
					} else {
						mFailedPopup.dismiss();
					}
				}
				MPLog.d(TAG, "MSG_FACE_SIGN_IN_FAIL");
				break ;
			case MSG_FACE_INTENSITY_TOO_DARK:	// 光线太暗
				mTvTips.setText(getString(MPUtils.getIdByName(mPackageName, "string", "tv_multi_facedetect_error_tips_2"))) ;
				break ;
			case MSG_FACE_INTENSITY_TOO_BRIGHT :
				mTvTips.setText(getString(MPUtils.getIdByName(mPackageName, "string", "tv_multi_facedetect_error_tips_3"))) ;
				break ;
			case MSG_FACE_YAW:	// 人脸角度太大
				break ;
			}

		}
	};
	
	/**
	 * 获取当前时间的函数, 格式为 yyyy_MM_dd HH_mm_ss
	 */
	private String getCurrentTime() {
		Date d = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd HH_mm_ss");
		String ctime = formatter.format(d); // 当期日期
		return ctime;
	}
	

	/**
	 * 动态权限申请
	 */
	public void requesPerssion() {
		// Below API 23 permissions are granted at install time, so nothing is requested.
		if (!isMarshmallow()) {
			return;
		}
		if (!checkCameraPermission()) {
			shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
			// Camera and storage are requested together, but only when the camera permission is
			// missing.
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA);
		}
	}
	
	/**
	 * 判断sdk版本
	 * 
	 * @return
	 */
	public boolean isMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public boolean checkCameraPermission() {
		// Below API 23 the camera permission counts as granted.
		if (!isMarshmallow()) {
			return true;
		}
		return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}
	
	private MPDrawView creatRectView() {
		// One wrap-content rectangle view per tracked face, added to mFaceFrameLayout by
		// showMultiFacrRect.
		MPDrawView view = new MPDrawView(mContext);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Message codes for mHandler; they must stay distinct because they serve as case labels in its
	 * switch.
	 */
	private static final int MSG_FACE_QUAL_DETECT_SUCESS = 0x100 ;
	private static final int MSG_FACE_QUAL_DETECT_FAIL = 0x101 ;
	private static final int MSG_FACE_QUAL_DETECT_START_PREVIEW = 0x102 ;
	private static final int MSG_FACE_QUAL_DETECT_BACK = 0x103 ;
	private static final int MSG_FACE_CAPTURE_SUCESS = 0x104 ;
	private static final int MSG_FACE_ERROR_TIPS = 0x105 ;
	private static final int MSG_FACE_ALREADY_SING_IN = 0x110 ;
	private static final int MSG_FACE_SIGN_IN_FAIL = 0x106 ;
	
	private static final int MSG_FACE_INTENSITY_TOO_DARK = 0x107 ;
	private static final int MSG_FACE_INTENSITY_TOO_BRIGHT = 0x108 ;
	private static final int MSG_FACE_YAW = 0x109 ;
	
	// 上传抓拍到的人脸进行签到比对
	class ShowCaptureResultTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			MPMultiFaceDetectResult.FaceInfo faceInfo = (MPMultiFaceDetectResult.FaceInfo) params[1];
			if (mSuccessIDList.contains(faceInfo.id)) { // 已经签到成功过的人脸不做处理
				return null ;
			}
			// 请求服务器
			if (TextUtils.isEmpty(mSavePath)) {
				// The fallback path is stored in mSavePath, so every later upload also writes and
				// reads this file.
				mSavePath = PATH_DIR + "_head.jpg" ;
			}
			// The head crop is written to mSavePath here and read back by Base64Util.encodeFile
			// just below.
			saveImgFromCapture((byte[]) params[0], faceInfo, mSavePath, null) ;
			try {
				mPerson.imgBase64 = Base64Util.encodeFile(mSavePath) ;
				mPerson.libName = MPPreferences.readLibName(getApplicationContext()) ;
			} catch (Exception e) {
				e.printStackTrace();
				return null ;
				
			}
			mRequestParm.person = mPerson ;
			
			if (TextUtils.isEmpty(mPerson.imgBase64)) {
				return null ;
			}
			MPResponse response = MPOperateTools.doPostRequest(mRequestParm);
			// A response code of "-00001" is reported to the UI as a network failure.
			if ("-00001".equals(response.code)) {
				MPLog.d(TAG,"MPOperateTools.doFaceSignInRequest response = null ");
				return "netError";
			}
			
			try {
				MPLog.d(TAG,"返回码:" + response.code + ", 结果:" + response.msg + ", data = " + response.data) ;
				// Any code other than "0" queues the face for the failure popup.
				if (!"0".equals(response.code)) {
					synchronized (mFailFaceinfos) {
						mFailFaceinfos.add(faceInfo) ;
					}
					return "error";
				} 
				// optString returns an empty string for a missing key, so absent fields show as
				// blank text.
				JSONObject object = new JSONObject(response.data) ;
				mResultPerson = new MPPerson() ;
				mResultPerson.libName = object.optString("classesName") ;
				mResultPerson.personNo = object.optString("stuNO") ;
				mResultPerson.personName = object.optString("stuName") ;
				String headPath = object.optString("stuImage") ;
				mResultPerson.urlResult = headPath ;
				// Recording the ID makes later best images of the same tracked face skip the
				// upload.
				if (!mSuccessIDList.contains(faceInfo.id)) {
					mSuccessIDList.add(faceInfo.id) ;					
				}
				synchronized (mSuccessMpPersons) {
					mSuccessMpPersons.add(mResultPerson) ;
				}
				return headPath ;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null ;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			// 启动界面显示
			if (isFinishing() || isDestroyed()) {
				return ;
			}
			if (result == null) {
				return ;
			}
			if ("error".equals(result)) {
				MPMultiFaceDetectResult.FaceInfo failFaceInfo ;
				synchronized (mFailFaceinfos) {
					failFaceInfo = mFailFaceinfos.peekFirst() ;
				}
				// If a failure popup is already visible, the queued face waits for that popup's
				// 3-second handler message.
				if (failFaceInfo != null && !mFailedPopup.isShowing()) {
					showPopupWindowSignInFailed(failFaceInfo) ;
				}
				return ;
			}
			if ("netError".equals(result)) {
				// Network failures only show a toast; nothing is queued.
				showToast("连接服务器失败,请检测网络", Toast.LENGTH_SHORT) ;
				return ;
			}
			mTvTips.setText(getString(MPUtils.getIdByName(mPackageName, "string", "mp_multi_facedetect_tv_record_title"))) ;
			MPPerson firstPerson ;
			synchronized (mSuccessMpPersons) {
				firstPerson = mSuccessMpPersons.peekFirst() ;
			}
			// If a success popup is already visible, the newly queued person waits for that
			// popup's 3-second handler message.
			if (firstPerson != null && !mSuccessPopup.isShowing()) {
				showPopupWindowSignInSuccess(firstPerson) ;
			}
		}
	}
	
	private void showToast(String info, int duration) {
		// The first call creates the toast; later calls only change its text and show it again.
		if (toast == null) {
			toast = Toast.makeText(this, info, duration);
		} else {
			toast.setText(info);
		}
		toast.show(); 
	}
	
}
