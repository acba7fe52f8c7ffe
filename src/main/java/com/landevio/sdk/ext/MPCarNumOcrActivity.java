/*
 * Camera screen that reads a licence plate from live preview frames. Before the base onCreate
 * runs, it takes the device code, save directory and mode flag from the launching intent, then
 * builds the preview widget and the camera wrapper. Each preview frame goes to the algorithm agent
 * made in initAlgorithmAgent, together with a scan rectangle scaled from a 1080 by 1920 template
 * to the preview size. The first result with code 0 and distinct above 75 stops further frames,
 * saves the returned image as a JPEG and hands number, color and path back to the caller.
 */
package com.landevio.sdk.ext;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpcarnumocr.IMPCarNumOcrListener;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrInitParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrParam;
import com.landevio.sdk.mpcarnumocr.MPCarNumOcrResult;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 车牌识别--车牌号识别模块
 */
public class MPCarNumOcrActivity extends MPAbsAlgorithmActivity {
	private static final String TAG = "MPCarNumOcrActivity";
	private MPCarNumOcrInitParam mInitParam; // 初始化参数对象
	/**
	 * Rebuilt for every frame in onPreviewFrame.
	 */
	private MPCarNumOcrParam mParam;

	public static final String DEVCODE = "YOUR_DEV_CODE";
	private MPPreviewWidget mSurfaceView;
	private MPCamera mMPCamera;
	private ImageButton mBtnBack;
	private ImageButton mBtnFlash;
	private ImageButton mBtnTakepic;
	private int nRet = -1;// 识别状态

	/**
	 * Preview size, read from the camera on the first frame; zero means it has not been read yet.
	 */
	private int mWidth;
	private int mHeight;
	private String mPackageName;
	private String devCode;// 授权码
	/**
	 * Set on the first accepted result and never cleared, so every later frame returns at once.
	 */
	private boolean isDetectSuccess = false;
	private boolean isCamera;
	int nums = -1;
	/**
	 * Directory from the "savepath" extra, created in initParams if it is missing; the plate image
	 * is written inside it.
	 */
	private String mSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initParams();
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉状态栏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕常亮
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPackageName = getApplicationContext().getPackageName();

		// 设置布局
		setContentView(MPUtils.getIdByName(mPackageName, "layout",
				"mp_carnum_activity_ocr"));
		initView();
		// initMedia must follow initView, because it hands the camera to mSurfaceView, which
		// initView looks up.
		initMedia();
	}

	/**
	 * 获取调用者传过来的参数
	 */
	private void initParams() {
		Intent intent = getIntent();
		isCamera = intent.getBooleanExtra("modeflag", false);
		devCode = intent.getStringExtra("devcode");
		mSavePath = intent.getStringExtra("savepath");
		// mkdirs also creates any missing parent folders.
		File imageFile = new File(mSavePath);
		if (!imageFile.exists()) {
			imageFile.mkdirs();
		}
	}

	private void initView() {
		mSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "surfaceViwe_video"));
		mBtnBack = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName,
				"id", "back_camera"));
		mBtnFlash = (ImageButton) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "flash_camera"));
		mBtnTakepic = (ImageButton) findViewById(MPUtils.getIdByName(
				mPackageName, "id", "take_pic_btn"));

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing and clearing the camera before finish also makes the flash handler
				// ignore taps in between.
				if (mMPCamera != null) {
					mMPCamera.releaseCamera();
					mMPCamera = null;
				}
				finish();
			}
		});

		mBtnFlash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without flash hardware, the "no_flash" string, found by name, is shown.
				// Otherwise the flash is toggled, and the icon follows the state that switchFlash
				// returns.
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					Toast.makeText(
							MPCarNumOcrActivity.this,
							getResources().getString(
									getResources().getIdentifier("no_flash",
											"string", getPackageName())),
							Toast.LENGTH_LONG).show();
				} else {
					if (mMPCamera != null) {
						boolean state = mMPCamera.switchFlash();
						if (state) {
							mBtnFlash.setBackgroundResource(MPUtils
									.getIdByName(mPackageName, "drawable",
											"mp_lamp_on"));
						} else {
							mBtnFlash.setBackgroundResource(MPUtils
									.getIdByName(mPackageName, "drawable",
											"mp_lamp_off"));
						}
					}
				}
			}
		});

		mBtnTakepic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCamera = true;
			}
		});
	}

	private void initMedia() {
		mMPCamera = new MPCamera(this, this, 0);
		mSurfaceView.init(mMPCamera);
	}

	private void getResult(String[] fieldvalue) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		if (isDetectSuccess) {
			MPLog.d(TAG, "onPreviewFrame detect is finish");
			return;
		}
		// If reading the preview size throws, this frame is dropped and the read is tried again on
		// the next frame.
		if ((mWidth == 0) || (mHeight == 0)) {
			try {
				mWidth = camera.getParameters().getPreviewSize().width;
				mHeight = camera.getParameters().getPreviewSize().height;
			} catch (Exception e) {
				MPLog.w(TAG, "camera get parameters failed");
				return;
			}
		}
		mParam = new MPCarNumOcrParam();
		mParam.data = data;
		mParam.devcode = devCode;
		mParam.width = mWidth;
		mParam.height = mHeight;
		mParam.rotate = 1;// 摄像头旋转角度

		// 定义扫描区域
		float[] scales = { (float) mHeight / 1080, (float) mWidth / 1920 };// 实际画面宽高/标准模板宽高
		int[] pos = { 240, 570, 840, 1170 };// 车牌区域的标准坐标（left,top,right,bottom）
		mParam.left = (int) (scales[0] * pos[0]);
		mParam.top = (int) (scales[1] * pos[1]);
		mParam.right = (int) (scales[0] * pos[2]);
		mParam.bottom = (int) (scales[1] * pos[3]);

		long start = System.nanoTime();
		// The agent returns its result directly on the preview callback; the time this takes for
		// each frame is logged below in milliseconds.
		MPCarNumOcrResult res = (MPCarNumOcrResult) this.mAlgAgent
				.executeAlgorithm(mParam);
		long end = System.nanoTime() - start;
		MPLog.d(TAG, "onPreviewFrame ----> 每帧检测耗时: " + (end / 1000000) + "毫秒");

		MPLog.i(TAG, "detect result =" + res.result + ",number=" + res.number
				+ ",outData null=" + (res.outData == null));

		if ((res.result == 0) && (res.distinct > 75)) {// 识别成功,并且分类识别置信度大于75%才返回结果

			// 识别成功,保存图片
			// 比对成功之后不重复比对
			isDetectSuccess = true;
			// Fixed file name inside the save directory, so each success overwrites the previous
			// image.
			String path = mSavePath + File.separator + "mp_car_num.jpg";
			if (res.outData != null) {
				// saveCarNumPic hands back null if writing the file fails.
				path = saveCarNumPic(path, res.outData);
			}

			Intent intent = new Intent();
			intent.putExtra("number", res.number);
			intent.putExtra("color", res.color);// 车牌颜色
			// The path is returned even when outData was null and no image was written for this
			// result; a failed save returns no path.
			intent.putExtra("path", path);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	// 保存车牌图片
	private String saveCarNumPic(String path, byte[] tempData) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Width and height are swapped, so the output is treated as NV21 data mHeight pixels wide
		// and mWidth tall, the preview size turned on its side.
		int Height = mWidth;
		int Width = mHeight;
		YuvImage yuvimage = new YuvImage(tempData, ImageFormat.NV21, Width,
				Height, null);
		// Encoded to JPEG at quality 100 in memory, then decoded to a bitmap, copied, and written
		// out again by savePicture.
		yuvimage
				.compressToJpeg(new Rect(0, 0, Width, Height), 100, baos);

		Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
				baos.size(), options);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), null, true);
		return savePicture(path, bitmap);
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param path
	 * @param bitmap
	 * @return
	 */
	public String savePicture(String path, Bitmap bitmap) {
		String strCaptureFilePath = path;
		File file = new File(strCaptureFilePath);
		// Any existing file is removed first, so the new JPEG replaces it.
		if (file.exists()) {
			file.delete();
		}
		BufferedOutputStream bos = null;
		try {
			file.createNewFile();
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to create or write the file yields null; the stream is still closed in
			// finally.
			return null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return strCaptureFilePath;
	}

	@Override
	protected void initAlgorithmAgent() {
		// Agent that onPreviewFrame calls through mAlgAgent.
		mAlgAgent = new MPAlgorithmAgent(this, 9);
	}

	@Override
	protected void initAlgorithmListener() {
		// The init callback supplies the parameters built by constructInitParam; the finished
		// callback ignores its argument and returns 0.
		mListener = new IMPCarNumOcrListener() {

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
	protected void constructInitParam() {
		mInitParam = new MPCarNumOcrInitParam();
		mInitParam.context = this;
	}

	@Override
	protected void onAlgorithInit(int result) {
		// A negative init result ends the screen after a toast.
		if (result < 0) {
			Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

	}

	@Override
	protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {

		// Plate results are handled in onPreviewFrame; this callback only reports false.
		return false;
	}

	@Override
	protected void onDetectedRestart() {

	}
}
