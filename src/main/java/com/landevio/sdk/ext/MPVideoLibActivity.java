/*
 * Records a video from the camera preview through MPVideoLib and returns the saved file's path to
 * the caller. Intent extras set the file name, the folder, the requested size and the watermark
 * options. The start button creates the library with a listener that builds its init parameters
 * from the camera's current preview size, then sends operation 1. While isRecord is true, each
 * preview frame is passed on as operation 3, and a Handler ticks a seconds counter shown as MM:SS.
 * Stop releases the camera, clears isRecord, sends operation 2 and finishes with the path as the
 * result.
 */
package com.landevio.sdk.ext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpvideolib.IMPVideoLibListener;
import com.landevio.sdk.mpvideolib.MPVideoLib;
import com.landevio.sdk.mpvideolib.MPVideoLibInitParam;
import com.landevio.sdk.mpvideolib.MPVideoLibParam;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用以完成视频录制的扩展类，请使用者在Demo基础上扩充自己的UI实现
 */
public class MPVideoLibActivity extends Activity implements Camera.PreviewCallback {

    /**
     * Default folder, used when the intent has no "videopath" extra or it is empty.
     */
    private static final String PATH_DIR = Environment.getExternalStorageDirectory() + "/Landevio/APP/Video/";
    private SurfaceHolder mSurfaceHolder;
    private MPVideoLib mMPVideoLib;
    /**
     * Gates both loops: preview frames reach the library, and the timer task reposts itself, only
     * while this is true.
     */
    private boolean isRecord;
    private MPPreviewWidget mSurfaceView;
    // 录制计时（秒）
    private int mCurrentTimer = 0;
    // ui刷新控件
    private Handler mTimerUpdateHandler = new Handler();
    // ui刷新任务
    private Runnable mTimerUpdateTask = new Runnable() {
        // Each run adds one second and posts itself again 1000 ms later, so the chain lives only
        // while isRecord holds; stopVideo clears the flag so the pending run ends the chain, and
        // onDestroy removes any run still queued.
        public void run() {
            if (isRecord) {
                mCurrentTimer++;
                updateTimer();

                if (mTimerUpdateHandler != null) {
                    mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
                }
            }
        }
    };
    private Button btnStart, btnStop;
    private IMPVideoLibListener mListener;
    // 算法初始化参数
    private MPVideoLibInitParam mMPVideoLibInitParam;
    private TextView mTvMinute;
    private TextView mTvSecond;
    private ImageView mImgSwitchCamera;
    private MPCamera mMPCamera;
    // 视频名字
    private String mVideoName;
    // 视频存储路径
    private String mVideoStorePath;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mPackageName;
    private int mTimeWater;
    private String mTextWater;
    private int mColorful;
    private Button mBtnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initParams runs before super.onCreate because it only reads the launching intent, and
        // initView needs its width and height to build the camera.
        initParams();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 获取包名
        mPackageName = getApplicationContext().getPackageName();

        // 内容布局
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_videolib_activity_video"));

        initView();
    }

    // 初始化参数
    private void initParams() {
        // Missing or empty name and path extras fall back to a timestamped name and PATH_DIR;
        // width and height default to 352x288; "timeneed" and "colorful" default to 1, and a
        // "timeneed" of 1 turns on the per-frame time text.
        mVideoName = getIntent().getStringExtra("videoname");
        if(TextUtils.isEmpty(mVideoName)) {
            mVideoName = getVideoName();
        }
        mVideoStorePath = getIntent().getStringExtra("videopath");
        if(TextUtils.isEmpty(mVideoStorePath)) {
            mVideoStorePath = PATH_DIR;
        }
        mVideoWidth = getIntent().getIntExtra("videowidth", 352);
        mVideoHeight = getIntent().getIntExtra("videoheight", 288);
        mTimeWater = getIntent().getIntExtra("timeneed", 1);
        mTextWater = getIntent().getStringExtra("textwater");
        mColorful = getIntent().getIntExtra("colorful", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        // The requested size goes to the camera here, but the encoder is later sized from the
        // preview size the camera actually reports in constructInitParam, so the two may differ.
        mMPCamera = new MPCamera(this, this, 1, 90, mVideoWidth, mVideoHeight);
        mSurfaceView = (MPPreviewWidget) findViewById(MPUtils.getIdByName(mPackageName, "id", "sv_live"));
        mSurfaceView.init(mMPCamera);

        mBtnBack = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "titleBackBtn"));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

        btnStart = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "button_start"));
        btnStop = (Button) findViewById(MPUtils.getIdByName(mPackageName, "id", "button_stop"));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop runs before successFinish, so the stop operation is sent before the result
                // is set and the activity closes.
                stopVideo();
                successFinish();
            }
        });

        mTvMinute = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textViewMinute"));
        mTvSecond = (TextView) findViewById(MPUtils.getIdByName(mPackageName, "id", "textViewSecond"));
        // 切换摄像头
        mImgSwitchCamera = (ImageView) findViewById(MPUtils.getIdByName(mPackageName, "id", "ivSwitchCamera"));
        mImgSwitchCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching uses the live surface holder; the icon is hidden in startVideo, so the
                // camera cannot be switched once recording starts.
                mMPCamera.switchCamera(mSurfaceView.getHolder());
            }
        });
    }

    /**
     * Returns "result" 0 and the folder joined with the file name; -1 is Activity.RESULT_OK.
     */
    protected void successFinish() {
        Intent i = new Intent();
        i.putExtra("result", 0);
        i.putExtra("videopath", mVideoStorePath + File.separator + mVideoName);
        setResult(-1, i);
        finish();
    }

    // 初始化定时器
    private void resetTimer() {
        mCurrentTimer = 0;
        mTvMinute.setText("00");
        mTvSecond.setText("00");
    }

    // 更新定时器
    protected void updateTimer() {
        // Example: mCurrentTimer 75 gives minute 1 and second 15, shown as "01" and "15"; minutes
        // are not capped, so 6000 seconds shows "100".
        int minute = mCurrentTimer / 60;
        int second = mCurrentTimer % 60;

        // 筛选分
        if (minute < 10) {
            mTvMinute.setText("0" + minute);
        } else {
            mTvMinute.setText("" + minute);
        }
        // 筛选秒
        if (second < 10) {
            mTvSecond.setText("0" + second);
        } else {
            mTvSecond.setText("" + second);
        }
    }

    // 停止录像
    protected void stopVideo() {
        // Camera release and clearing isRecord come before operation 2, so onPreviewFrame stops
        // forwarding frames before the library gets the stop request.
        mMPCamera.releaseCamera();
        isRecord = false;
        MPVideoLibParam param = new MPVideoLibParam();
        param.operation = 2;
        mMPVideoLib.executeAlgorithm(param);

    }

    // 开始录像
    protected void startVideo() {
        // Order matters: the UI is toggled, the counter reset and the first tick queued for 1000
        // ms later, then a fresh listener and a new MPVideoLib are created, so each start builds a
        // new library object before operation 1 is sent.
        btnStart.setVisibility(View.GONE);
        btnStop.setVisibility(View.VISIBLE);
        mImgSwitchCamera.setVisibility(View.GONE);
        isRecord = true;
        // 初始化定时器
        resetTimer();
        // 执行更新定时器任务
        mTimerUpdateHandler.postDelayed(mTimerUpdateTask, 1000);
        initAlgorithmListener();
        mMPVideoLib = new MPVideoLib();
        mMPVideoLib.initAlgorithm(mListener);
        MPVideoLibParam param = new MPVideoLibParam();
        param.operation = 1;
        mMPVideoLib.executeAlgorithm(param);
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed first so the timer cannot touch views after destroy; the
        // library exists, and is released, only if recording was started.
        mTimerUpdateHandler.removeCallbacks(mTimerUpdateTask);
        if (mMPVideoLib != null) {
            mMPVideoLib.releaseAlgorithm();
        }
        super.onDestroy();
        // 停止预览并释放摄像头
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            mMPCamera = null;
        }
    }

    // 预览回调
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored until startVideo sets isRecord; each forwarded frame gets its own
        // param holding the raw preview bytes and either the current "yyyy-MM-dd HH:mm:ss" text or
        // an empty string.
        if (isRecord) {
            Log.i("onPreviewFrame", "data length=" + data.length);
            MPVideoLibParam param = new MPVideoLibParam();
            param.operation = 3;
            param.srcData = data;
            if (mTimeWater == 1) {
                param.textTimeWater = getNowTimeyyMMddHHmmss();
            } else {
                param.textTimeWater = "";
            }
            mMPVideoLib.executeAlgorithm(param);
        }
    }

    /**
     * 得到当前系统时间
     *
     * @return 格式为yyyy-MM-dd HH:mm:ss的时间字符串
     */
    public static String getNowTimeyyMMddHHmmss() {
        // A new formatter is built on every call, which happens once per recorded frame; it uses
        // the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 初始化算法代理
     */
    protected void initAlgorithmAgent() {
    }

    protected void initAlgorithmListener() {
        // onAlgorithmInit rebuilds the init parameters on each call, so they reflect the camera
        // and preview size in use at that moment; onAlgorithmFinished only logs and returns 0.
        mListener = new IMPVideoLibListener() {
            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                constructInitParam();
                return mMPVideoLibInitParam;
            }

            @Override
            public int onAlgorithmFinished(MPAlgorithmResult result) {
                MPLog.d('[' + "live" + ']', "onAlgorithmFinished");
                return 0;
            }
        };
    }

    protected void constructInitParam() {
        mMPVideoLibInitParam = new MPVideoLibInitParam();
        mMPVideoLibInitParam.context = this;
        mMPVideoLibInitParam.videoName = mVideoName;
        mMPVideoLibInitParam.videoStorePath = mVideoStorePath;
        MPLog.i("video", "preview width=" + mMPCamera.getCurrentPreviewWidth() + ",height=" + mMPCamera.getCurrentPreviewHeight());
        // The camera must already be open here, since width and height come from its current
        // preview size rather than from the requested extras.
        mMPVideoLibInitParam.videoWidth = mMPCamera.getCurrentPreviewWidth();
        mMPVideoLibInitParam.videoHeight = mMPCamera.getCurrentPreviewHeight();
        mMPVideoLibInitParam.textwater = mTextWater;
        mMPVideoLibInitParam.textMarkX = 0;
        mMPVideoLibInitParam.textMarkY = 0;
        mMPVideoLibInitParam.colorful = mColorful;
        // The front camera gets rotation 3 and any other camera gets 1.
        if(mMPCamera.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mMPVideoLibInitParam.rotation = 3;
        }else {
            mMPVideoLibInitParam.rotation = 1;
        }
        mMPVideoLibInitParam.watermark = null;
    }

    protected boolean onDetectedSuccess(String result, Bitmap imgCapture) {
        return false;
    }

    protected void onDetectedRestart() {
    }

    private String getVideoName() {
        // Example result is the local time as yyyyMMddHHmmss plus ".mp4"; two recordings started
        // within the same second get the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String str = df.format(new Date());
        return str + ".mp4";
    }

    protected void onAlgorithInit(int result) {

    }

}
