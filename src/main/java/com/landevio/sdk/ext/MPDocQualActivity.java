/*
 * Checks the quality of a document seen by the camera and, once a frame passes, saves that frame
 * as a JPEG and returns its path to the caller. onCreate fixes the target path, builds the layout
 * and opens the camera. Preview frames then reach onPreviewFrame, which checks every fifth frame
 * with the algorithm agent; the agent gets its init parameters through the listener and
 * constructInitParam. A result quality of 1 stops the preview and hands the frame bytes to
 * SaveYuvDataAsncTask, whose onPostExecute sets the activity result from mSaveFailed and finishes.
 * The camera is released in onPause and recreated in onResume.
 */
package com.landevio.sdk.ext;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.ui.MPAbsAlgorithmActivity;
import com.landevio.sdk.mpbasecore.ui.MPAlgorithmAgent;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;
import com.landevio.sdk.mpdocumentqualitydetect.IMPDocumentQualListener;
import com.landevio.sdk.mpdocumentqualitydetect.MPDocumentQualDetectParam;
import com.landevio.sdk.mpdocumentqualitydetect.MPDocumentQualDetectResult;
import com.landevio.sdk.mpdocumentqualitydetect.MPDocumentQualInitParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MPDocQualActivity extends MPAbsAlgorithmActivity {

    private static final String TAG = MPDocQualActivity.class.getSimpleName();
    /**
     * Default folder for the saved image, used only when the caller passes no "savePath" extra.
     */
    private static final String PATH_DOCQUAL =
            Environment.getExternalStorageDirectory() + "/Landevio/APP/DocQual/";

    private MPCamera mMPCamera;
    private MPDocumentQualInitParam mInitParam;
    private MPDocumentQualDetectParam mParam;

    private boolean isDetectSuccess = false;                        // 是否已经检测成功
    /**
     * Once a frame passes, this flag is left true along with isDetectSuccess, so no later frame
     * starts a new check.
     */
    private boolean isDetecting = false;                            // 是否正在检测
    /**
     * Counts every frame received; it is used only to pick every fifth frame for checking.
     */
    private int mFrameCount = 0;

    private String mSavePath;
    /**
     * Set by saveYuvDataToJpeg on the background thread and read in onPostExecute on the main
     * thread after the save has ended.
     */
    private boolean mSaveFailed = false;
    private String mPackageName;
    private MPPreviewWidget mSvQual;
    /**
     * Cached preview size. A value of 0 means it has not been read yet. It is used both for
     * detection and for JPEG encoding.
     */
    private int mWidth;
    private int mHeight;

    private ImageButton mImgBtnClose;
    private ImageButton mImgBtnFlash;
    private static final int MSG_CAMERA_FLASH_STATE = 0x0401;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This only reads the intent, so mSavePath is fixed before the base class's onCreate runs.
        initParams();
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPackageName = getApplicationContext().getPackageName();
        // The layout is looked up by name in the host app's package instead of through a generated
        // R id.
        setContentView(MPUtils.getIdByName(mPackageName, "layout", "mp_doc_qual_activity"));
        // initView must come first, because initMedia calls init on the preview widget that it
        // finds.
        initView();
        initMedia();
        setOnClickListener();
    }

    private void initParams() {
        mSavePath = getIntent().getStringExtra("savePath");
        if (TextUtils.isEmpty(mSavePath)) {
            // With no extra, a new name is built from getCurrentTime, for example "doc_" followed
            // by a yyyyMMdd_HHmmss stamp and ".jpg".
            mSavePath = PATH_DOCQUAL + "doc_" + getCurrentTime() + ".jpg";
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mMPCamera != null) {
            mMPCamera.stopPreview();
            mMPCamera.releaseCamera();
            // Nulling the field tells onResume to create a new camera and makes onPreviewFrame
            // skip any late frames.
            mMPCamera = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first onResume after onCreate the camera already exists, so it is only recreated
        // after onPause has released it.
        if (mMPCamera == null) {
            initMedia();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化算法代理
     */
    @Override
    protected void initAlgorithmAgent() {
        mAlgAgent = new MPAlgorithmAgent(this, 11);
    }

    /**
     * 初始化算法监听器
     */
    @Override
    protected void initAlgorithmListener() {
        mListener = new IMPDocumentQualListener() {
            @Override
            public MPAlgorithmInitParam onAlgorithmInit() {
                // Fresh init parameters are built each time the agent asks for them.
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
        mInitParam = new MPDocumentQualInitParam();
        mInitParam.context = getApplicationContext();
    }

    /**
     * 初始化结果
     */
    @Override
    protected void onAlgorithInit(int result) {
        // A negative init result counts as failure; the user sees a toast and the screen closes.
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
        // The preview size is read once. If reading the parameters throws, this frame is dropped
        // and the read is tried again on the next one.
        if (mWidth == 0 || mHeight == 0) {
            try {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
            } catch (Exception e) {
                MPLog.w(TAG, "camera get parameters failed");
                return;
            }
        }
        mFrameCount++;
        // 每检测5帧
        if (mFrameCount % 5 == 0) {
            if (!isDetecting && !isDetectSuccess) {
                // After onPause or the close button has released the camera, frames are ignored.
                if (mMPCamera != null) {
                    // 每次检测都调用算法的execute进行检测
                    isDetecting = true;
                    mParam = new MPDocumentQualDetectParam();
                    // The frame buffer is kept in mParam so the same bytes can be saved if this
                    // check passes.
                    mParam.data = data;
                    mParam.width = mWidth;
                    mParam.height = mHeight;
                    mParam.type = 6;
                    mParam.rot = 0;

                    long start = System.nanoTime();
                    MPDocumentQualDetectResult docResult =
                            (MPDocumentQualDetectResult) mAlgAgent.executeAlgorithm(mParam);
                    // nanoTime difference; it is divided by 1,000,000 to log milliseconds.
                    long end = System.nanoTime() - start;
                    MPLog.i(TAG, "MPDocumentQualDetectAlgorithm on prview 每帧检测耗时============: "
                            + end / 1000000 + "毫秒");
                    MPLog.i(TAG, "============================docResult: " + docResult.resultQuality);
                    // Only quality 1 counts as success. Any other value clears isDetecting so the
                    // next fifth frame is checked.
                    if (docResult.resultQuality == 1) {
                        isDetectSuccess = true;
                        // Preview is stopped before the async save so that no more frames arrive
                        // while the file is written.
                        mMPCamera.stopPreview();
                        new SaveYuvDataAsncTask().execute(mParam.data);
                        return;
                    } else {
                        isDetecting = false;
                        MPLog.d(TAG, "MPDocumentQualDetectAlgorithm on prview detect error");
                    }
                }
            } else {
                MPLog.d(TAG, "onPreviewFrame detect is finish or isDetecting");
            }
        }
    }

    private void initMedia() {
        mMPCamera = new MPCamera(this, this, 0);
        mSvQual.init(mMPCamera);
    }

    private void initView() {
        mSvQual = findViewById(MPUtils.getIdByName(mPackageName, "id", "svDetect"));
        mImgBtnClose = findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtnClose"));
        mImgBtnFlash = findViewById(MPUtils.getIdByName(mPackageName, "id", "imgbtnFlash"));
    }

    private void setOnClickListener() {
        mImgBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMPCamera != null) {
                    mMPCamera.stopPreview();
                    mMPCamera.releaseCamera();
                    mMPCamera = null;
                }
                finish();
            }
        });
        mImgBtnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMPCamera != null) {
                    // switchFlash returns the new flash state, and the button icon is updated
                    // through mHandler.
                    boolean state = mMPCamera.switchFlash();
                    Message.obtain(mHandler, MSG_CAMERA_FLASH_STATE, state).sendToTarget();
                }
            }
        });
    }

    /**
     * Created during activity construction, so it is bound to the main thread's Looper and
     * handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAMERA_FLASH_STATE:
                    boolean state = (Boolean) msg.obj;
                    if (state) {
                        mImgBtnFlash.setBackgroundResource(
                                MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_on"));
                    } else {
                        mImgBtnFlash.setBackgroundResource(
                                MPUtils.getIdByName(mPackageName, "drawable", "mp_lamp_off"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The JPEG is written off the main thread. onPostExecute runs on the main thread and returns
     * the path with RESULT_OK, or RESULT_CANCELED when saveYuvDataToJpeg hit an exception.
     */
    private class SaveYuvDataAsncTask extends AsyncTask<Object, Object, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            // 保存图片
            saveYuvDataToJpeg((byte[]) objects[0], mWidth, mHeight, null, mSavePath);
            return null;
        }

        // 图片保存以后，返回提示成功
        @Override
        protected void onPostExecute(Void o) {
            // A failed write still finishes the screen, but with RESULT_CANCELED and no path.
            if (mSaveFailed) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            Intent intent = new Intent();
            // The path goes back under the same "savePath" key that the caller may have supplied.
            intent.putExtra("savePath", mSavePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 保存图片到指定路径，rect为空时保存整幅图片
     */
    private void saveYuvDataToJpeg(final byte[] yuvData, int width, int height, Rect rect, String path) {
        try {
            // The bytes are read as NV21, so their length must match the given width and height.
            YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
            File file = new File(path);
            // Missing folders and the file are created first. If that does not work,
            // FileOutputStream throws and the catch below records the failure.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            if (rect == null) {
                // A null rect means the full frame, from (0,0) to (width,height), at JPEG quality
                // 100.
                image.compressToJpeg(new Rect(0, 0, width, height), 100, fos);
            } else {
                image.compressToJpeg(rect, 100, fos);
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            mSaveFailed = true;
            e.printStackTrace();
        } catch (IOException e) {
            mSaveFailed = true;
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private String getCurrentTime() {
        Date d = new Date();
        // Formats the current local time as yyyyMMdd_HHmmss for the default file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String ctime = formatter.format(d);
        return ctime;
    }

}
