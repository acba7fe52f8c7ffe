/*
 * Scans camera preview frames for a VIN through an algorithm agent and returns the recognized text
 * and a cropped JPEG path to the caller. onCreate reads the device code and save path, builds the
 * views, opens the back camera and wires the close and flash buttons. Each preview frame is
 * checked synchronously until the first non-empty result. That result saves a crop of the frame
 * and posts a message that sets RESULT_OK and finishes. The camera is released in onPause and
 * rebuilt in onResume; the flash toggle is also reported through the same Handler.
 */
package com.landevio.sdk.ext;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kernal.smartvisionocr.utils.Utils;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpvindetect.IMPVinDetectListener;
import com.landevio.sdk.mpvindetect.MPVinDetectInitParam;
import com.landevio.sdk.mpvindetect.MPVinDetectParam;
import com.landevio.sdk.mpvindetect.MPVinInfo;

import java.util.UUID;

public class MPVinDetectActivity extends MPAbsAlgorithmActivity {
    private final static String TAG = MPVinDetectActivity.class.getSimpleName();
    /**
     * Default folder, used when the intent's "savePath" extra is missing or empty.
     */
    private final static String PATH_SAVE = Environment.getExternalStorageDirectory() + "/Landevio/APP/VinDetect/";
    // Handler消息类型
    private final static int MSG_CAMERA_FLASH_STATE = 0x401;
    private final static int MSG_DETECT_SUCCEESS = 0x402;

    private MPVinDetectInitParam mInitParam;
    private MPVinDetectParam mParam;
    private MPCamera mMPCamera;
    private MPPreviewWidget mSvDetect;
    // 闪光灯按钮
    private ImageButton mImgBtnFlash;
    // 关闭按钮
    private ImageButton mImgBtnClose;
    private boolean isDetectSuccess = false;
    private String mPackageName;
    private String devCode;
    private String mSavePath;
    private byte[] mDatas;
    private int mHeight;
    private int mWidth;
    /**
     * The Handler is created with the activity, so its messages are handled on the main thread:
     * flash messages carry a Boolean choosing the lamp drawable, and success messages copy
     * savePath and the VIN text into the launching intent, set RESULT_OK and finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_FLASH_STATE:
                    Boolean flag = (Boolean) msg.obj;
                    if (flag) {
                        MPVinDetectActivity.this.mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_on"));
                    } else {
                        MPVinDetectActivity.this.mImgBtnFlash.setBackgroundResource(MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_off"));
                    }
                    break;
                case MSG_DETECT_SUCCEESS:
                    Intent intent = MPVinDetectActivity.this.getIntent();
                    intent.putExtra("savePath", mSavePath);
                    intent.putExtra("vinRes", (String) msg.obj);
                    MPVinDetectActivity.this.setResult(RESULT_OK, intent);
                    MPVinDetectActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including each return from the background, not just the first
        // launch.
        Utils.copyFile(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent before super.onCreate so mSavePath and devCode are ready before any
        // frame is processed.
        initParams();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 获取包名
        mPackageName = getApplicationContext().getPackageName();
        // 内容布局
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_vin_detect_activity"));

        initView();
        initMedia();
        setOnClickListener();
    }

    private void initParams() {
        Intent intent = getIntent();
        devCode = intent.getStringExtra("devCode");
        mSavePath = intent.getStringExtra("savePath");
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = PATH_SAVE;
        }
        // The extra is used as a prefix with no separator added, for example "/a/b/" becomes
        // "/a/b/" plus a random UUID plus ".jpg", so each launch writes to a new file name.
        mSavePath = mSavePath + UUID.randomUUID() + ".jpg";
    }

    @Override
    protected void onPause() {
        // The camera is nulled after release so onResume can tell that it must be rebuilt.
        super.onPause();
        // 停止预览并释放摄像头
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新打开在onPause中释放的摄像头
        if (mMPCamera == null) {
            initMedia();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the agent created in initAlgorithmAgent.
        mAlgAgent.releaseAlgorithm();
    }

    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(
                this, 8);
    }

    @Override
    protected void initAlgorithmListener() {
        mListener = new IMPVinDetectListener() {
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
        mInitParam = new MPVinDetectInitParam();
        mInitParam.context = this;
    }

    @Override
    protected void onAlgorithInit(int result) {
        // A negative init result shows a toast and closes the screen.
        if (result < 0) {
            Toast.makeText(this, "Algorithm init fail!", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mDatas = data;
        // Preview size is read once and cached; if the camera parameters throw, this frame is
        // dropped and the read is retried on the next one. The cache is not cleared when the
        // camera is rebuilt after a pause.
        if (mWidth == 0 || mHeight == 0) {
            try {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
            } catch (Exception e) {
                MPLog.w(TAG, "camera get parameters failed");
                return;
            }
        }
        // After the first success every later frame returns here, so only one image is saved and
        // one result is sent, even though finish happens later through the Handler.
        if(isDetectSuccess) {
            MPLog.d(TAG, "onPreviewFrame detect is finish");
            return;
        }
        mParam = new MPVinDetectParam();
        mParam.data = mDatas;
        mParam.width = mWidth;
        mParam.height = mHeight;
        mParam.devcode = devCode;

        long s = System.nanoTime();
        // Detection runs synchronously in the preview callback, and the elapsed nanoseconds are
        // logged as whole milliseconds.
        MPVinInfo vinInfo = (MPVinInfo) mAlgAgent.executeAlgorithm(mParam);
        long e = System.nanoTime() - s;
        MPLog.d(TAG, "onPreviewFrame ----> 每帧检测耗时: " + e / 1000000 + "毫秒");
        if (!TextUtils.isEmpty(vinInfo.vinRes)) {
            isDetectSuccess = true;
            // Example: a 1280x720 preview gives Rect(192, 324, 1088, 432), a 896x108 band across
            // the middle of the frame, which is saved as the JPEG.
            Rect rect = new Rect((int) (mWidth*0.15), (int) (mHeight*0.45), (int) (mWidth*0.85), (int) (mHeight*0.6));
            MPUtils.saveYuvDataToJpeg(data, mWidth, mHeight, rect, mSavePath);
            Message.obtain(mHandler, MSG_DETECT_SUCCEESS, vinInfo.vinRes).sendToTarget();
        }
    }

    /**
     * 初始化相机
     */
    private void initMedia() {
        mMPCamera = new MPCamera(this, this, Camera.CameraInfo.CAMERA_FACING_BACK);
        mSvDetect.init(mMPCamera);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mSvDetect = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "svVinDetect"));
        mImgBtnClose = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtnClose"));
        mImgBtnFlash = (ImageButton) findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtnFlash"));
    }

    /**
     * 开启闪光灯、关闭界面监听
     */
    private void setOnClickListener() {
        // 关闭按钮点击事件
        mImgBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Releases the camera the same way onPause does before finishing.
                if (mMPCamera != null) {
                    mMPCamera.stopPreview();
                    mMPCamera.releaseCamera();
                    mMPCamera = null;
                }
                MPVinDetectActivity.this.finish();
            }
        });
        // 闪光灯点击事件
        mImgBtnFlash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMPCamera != null) {
                    // The boolean returned by switchFlash is posted so the Handler shows the
                    // lamp-on drawable for true and the lamp-off drawable for false.
                    boolean cameraFlag = mMPCamera.switchFlash();
                    Message.obtain(mHandler, MPVinDetectActivity.MSG_CAMERA_FLASH_STATE, cameraFlag).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
