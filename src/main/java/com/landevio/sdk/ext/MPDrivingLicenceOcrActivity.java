/*
 * Reads the text of a driving licence from camera preview frames and returns it to the caller.
 * onCreate reads devCode and the save path from the intent, asks for camera and storage
 * permissions on Android M and later, and opens the camera. Each preview frame goes to the
 * algorithm agent until one gives a non-empty result. That text is posted to mHandler, which calls
 * backToActivity to return it under "cardmsg" and finish. isOcrSuccess stops further frames from
 * being processed, and the camera is released in onPause and recreated in onResume.
 */
package com.landevio.sdk.ext;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.landevio.sdk.mpdrivinglicenceocr.IMPDrivingLicenceOcrListener;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrDetectParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrInitParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrResult;

public class MPDrivingLicenceOcrActivity extends MPAbsAlgorithmActivity {

    private MPDrivingLicenceOcrDetectParam mDetectParam;

    private MPCamera mMPCamera;
    private MPDrivingLicenceOcrInitParam mInitParam;

    /**
     * Unlike a cached size, these are re-read from the camera on every frame that is processed.
     */
    private int width;                                              // 预览宽
    private int height;                                             // 预览高
    private static final String TAG = "MPDrivingLicenceOcrActivity";        // 标签

    private MPPreviewWidget mRecog_surface_view;
    private ImageButton mImgbtn_flash;
    private ImageButton mImg_btn_close;
    private String mSavePath;
    private String mPackageName;
    private String devCode;

    /**
     * Once true it is never reset, so after the first result every frame is only logged.
     */
    private boolean isOcrSuccess = false;                           // 是否ocr成功
    private static final int MSG_CAMERA_FLASH_STATE = 0x0401;
    /**
     * Message whose obj is the recognised text, handled by calling backToActivity.
     */
    private static final int MSG_ALG_OCR_SUCCESS = 0x0402;

    /**
     * Default file path used when the intent has no "savepath" extra; the key here is all
     * lowercase.
     */
    private static final String PATH_SAVE = Environment.getExternalStorageDirectory()
            + "/Landevio/APP/DrivingLicence/card.jpg";                     // 图片地址
    /**
     * Pause in milliseconds between setting the result and finishing.
     */
    private static final long BACK_TO_ACTIVITY_DELAY_TIME = 500;                    // ocr成功以后等待返回时长

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initParams();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPackageName = getApplicationContext().getPackageName();
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_driving_licence_ocr_activity"));
        // The permission request is asynchronous, so the view and camera are set up without
        // waiting for the user's answer.
        requesPerssion();
        initView();
        initMedia();
    }

    private void initParams() {
        Intent intent = getIntent();
        // May be null; constructInitParam supplies a fixed default when it is empty.
        devCode = intent.getStringExtra("devCode");
        mSavePath = intent.getStringExtra("savepath");
        MPLog.d(TAG, "intent get savePath = " + mSavePath);
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = PATH_SAVE;
        }
    }

    private void initView() {
        mRecog_surface_view = findViewById(MPUtils.getIdByName(mPackageName, "id", "recog_surface_view"));
        mImgbtn_flash = findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtn_flash"));
        mImg_btn_close = findViewById(MPUtils.getIdByName(mPackageName, "id", "img_btn_qual_close"));
        mImgbtn_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMPCamera != null) {
                    // switchFlash returns the new state, which mHandler uses to swap the lamp
                    // icon.
                    boolean state = mMPCamera.switchFlash();
                    Message.obtain(mHandler, MSG_CAMERA_FLASH_STATE, state).sendToTarget();
                }
            }
        });
        mImg_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released and the field nulled before finishing, as in onPause.
                if (mMPCamera != null) {
                    mMPCamera.stopPreview();
                    mMPCamera.releaseCamera();
                    mMPCamera = null;
                }
                finish();
            }
        });
    }

    private void initMedia() {
        mMPCamera = new MPCamera(this, this, 0);
        mRecog_surface_view.init(mMPCamera);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (isOcrSuccess) {
            MPLog.d(TAG, "onPreviewFrame()--> ocrSuccess");
        } else {
            width = camera.getParameters().getPreviewSize().width;
            height = camera.getParameters().getPreviewSize().height;
            mDetectParam = new MPDrivingLicenceOcrDetectParam();
            mDetectParam.data = data;
            mDetectParam.width = width;
            mDetectParam.height = height;

            //调取算法SDK，得到检测结果
            MPDrivingLicenceOcrResult result = (MPDrivingLicenceOcrResult) mAlgAgent.executeAlgorithm(mDetectParam);
            if (result != null && !TextUtils.isEmpty(result.result)) {
                isOcrSuccess = true;
                // The text is handed to mHandler so that backToActivity runs on the main thread.
                Message.obtain(mHandler, MSG_ALG_OCR_SUCCESS, result.result).sendToTarget();
            }
        }
    }

    /**
     * 初始化算法代理
     */
    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(this,
                10);
    }

    /**
     * 初始化算法监听器
     */
    @Override
    protected void initAlgorithmListener() {
        mListener = new IMPDrivingLicenceOcrListener() {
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

    /**
     * 构建算法初始化参数；
     */
    @Override
    protected void constructInitParam() {
        mInitParam = new MPDrivingLicenceOcrInitParam();
        // The init parameters carry the device code and save path that initParams read from the
        // intent.
        mInitParam.context = this;
        if (TextUtils.isEmpty(devCode)) {
            devCode = "YOUR_DEV_CODE";
        }
        mInitParam.deviceCode = devCode;
        mInitParam.savePath = mSavePath;
    }

    /**
     * 初始化结果
     */
    @Override
    protected void onAlgorithInit(int result) {
        // A negative init result counts as failure; a toast is shown and the activity closes.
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
    protected void onResume() {
        super.onResume();
        // After onPause has released the camera, a new one is created; on the first resume the
        // camera from onCreate is kept.
        if (mMPCamera == null) {
            initMedia();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Field-created Handler bound to the main thread's Looper; it handles both flash icon updates
     * and the OCR result.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_FLASH_STATE:
                    boolean state = (Boolean) msg.obj;
                    if (state) {
                        mImgbtn_flash.setBackgroundResource(
                                MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_on"));
                    } else {
                        mImgbtn_flash.setBackgroundResource(
                                MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_off"));
                    }
                    break;
                case MSG_ALG_OCR_SUCCESS:
                    backToActivity((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request code that tags the permission request made in requesPerssion.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0x607;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                int length = grantResults.length;
            }
        }

    }

    public void requesPerssion() {
        // The request is made only on Android M and later when camera permission is missing.
        // Storage permission is asked for together with it, never alone.
        if (isMarshmallow() && !checkCameraPermission()) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CAMERA);
        }
    }

    public boolean checkCameraPermission() {
        // Below Android M permissions are granted at install time, so this is always true there.
        return !isMarshmallow() ||
                (checkSelfPermission(Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED);
    }

    public boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void backToActivity(String msg) {
        MPLog.d(TAG, "backToActivity()  msg -> " + msg);
        Intent intent = new Intent();
        intent.putExtra("cardmsg", msg);
        setResult(RESULT_OK, intent);
        // Sleeps 500 ms on the main thread after setting the result, then finishes.
        SystemClock.sleep(BACK_TO_ACTIVITY_DELAY_TIME);
        finish();
    }
}
