/*
 * Full-screen custom camera that keeps the latest preview frame and, on shutter, crops and saves
 * it as a JPEG, returning the file path to the caller as the "capturePath" result extra. The
 * camera is created in onResume and released in onPause. onPreviewFrame stores each frame and
 * reads the frame size once; the picture callback stops the preview and starts CaptureTask, which
 * writes that stored preview frame rather than the picture callback's bytes. The "savePath" and
 * "full" extras choose the output directory and whether the whole frame or a centred crop is
 * saved.
 */
package com.landevio.mppolicybay.ui.collect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.landevio.mppolicybay.R;
import com.landevio.mppolicybay.base.BaseActivity;
import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.util.MPPolicyUtil;
import com.landevio.sdk.mpbasecore.ui.MPCamera;
import com.landevio.sdk.mpbasecore.ui.MPPreviewWidget;
import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.File;

public class MPCardCaptureActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback{
    private static final String TAG = "MPCardCaptureActivity";
    /**
     * Used when no "savePath" extra is given; any save path is concatenated directly with
     * "sample.jpg", so it must end with a separator.
     */
    private static final String PATH_DEFAULT = Environment.getExternalStorageDirectory()+"/Landevio/APP/Camera/";

    private MPCamera mCamera;
    /**
     * Preview frame size, filled lazily by onPreviewFrame; zero until the first frame arrives.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Latest preview frame; overwritten on every frame until the preview stops.
     */
    private byte[] mDatas;
    private MPPreviewWidget mSv_detect;
    private ImageButton mImgbtn_flash;
    private String mSavePath;
    /**
     * True saves the whole frame, false a centred crop.
     */
    private boolean mFullPic;

    @Override
    protected int getLayoutResID() {
        return R.layout.mp_card_capture_activity;
    }

    @Override
    protected IPresenter[] getPresenters() {
        return null;
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    protected void parseArgumentsFromIntent(Intent argIntent) {
        mSavePath = argIntent.getStringExtra("savePath");
        if (TextUtils.isEmpty(mSavePath)){
            mSavePath = PATH_DEFAULT;
        }
        mFullPic = argIntent.getBooleanExtra("full", false);
    }

    @Override
    protected void onCreate(Bundle argSavedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(argSavedInstanceState);
        requesPerssion();
    }

    @Override
    protected void initView() {
        mSv_detect = (MPPreviewWidget)findViewById(R.id.sv_detect);
        findViewById(R.id.imgbtn_close).setOnClickListener(this);
        findViewById(R.id.imgbtn_takephoto).setOnClickListener(this);
        mImgbtn_flash = (ImageButton)findViewById(R.id.imgbtn_flash);
        mImgbtn_flash.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initCam();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and rebuilt by initCam in onResume, so the device
        // is not held while in the background.
        if(mCamera != null) {
            mCamera.releaseCamera();
            mCamera = null;
        }
        super.onPause();
    }

    private void initCam(){
        // Recreated only when null, which is the case after onPause released it.
        if(mCamera == null) {
            mCamera = new MPCamera(this, this, 0, 0, 1280, 720);
        }
        // The preview widget is bound again to the current camera on every resume.
        mSv_detect.init(mCamera);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgbtn_close:
                finish();
                break;

            case R.id.imgbtn_flash:
                if (mCamera != null){
                    // 开关闪光灯
                    mImgbtn_flash.setBackgroundResource(mCamera.switchFlash()? R.drawable.mp_lamp_on: R.drawable.mp_lamp_off);
                }
                break;

            case R.id.imgbtn_takephoto:
                if (mCamera != null) {
                    mCamera.takePhoto(mPictureCallback);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Stops the preview first so no later frame replaces mDatas while CaptureTask saves it; the
     * JPEG data passed to this callback is not used.
     */
    Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mCamera.stopPreview();
            new CaptureTask().execute();
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mDatas = data;
        // Size is read only while still zero; if reading parameters throws, it stays zero and is
        // retried on the next frame.
        if(mWidth == 0 || mHeight == 0)
        {
            try
            {
                mWidth = camera.getParameters().getPreviewSize().width;
                mHeight = camera.getParameters().getPreviewSize().height;
            }catch (Exception ex){
                MPLog.w(TAG, "camera get parameters failed");
            }
        }
    }

    /**
     * Shows a blocking dialog on the UI thread, crops and writes the frame in the background, then
     * returns the path and finishes.
     */
    class CaptureTask extends AsyncTask<Void, Integer, String> {
        private ProgressDialog mDialog;
        private Rect mRect;
        private String mPath;
        @Override
        protected String doInBackground(Void... voids) {
            if (mFullPic){
                mRect = new Rect(0, 0, mWidth, mHeight);
            }else{
                // Keeps the middle part of the frame; for 1280x720 integer division gives
                // Rect(213, 90, 1065, 630).
                mRect = new Rect(mWidth/6, mHeight/8, mWidth/6*5, mHeight/8*7);
            }

            // Fixed file name, so each capture replaces the previous sample.jpg in that directory;
            // the old file is deleted first.
            mPath = mSavePath+"sample.jpg";
            File file = new File(mPath);
            if (file.exists()){
                file.delete();
            }
            MPPolicyUtil.saveYuvDataToSDCardByRect(mDatas, mWidth, mHeight, mRect, mPath);
            return mPath;
        }

        @Override
        protected void onPreExecute() {
            mDialog = new ProgressDialog(MPCardCaptureActivity.this, 0);
            // Non-cancelable so the user cannot dismiss it before the file is written.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(String bitmap) {
            mDialog.dismiss();

            // Reuses the launching intent as result data, so the caller's own extras return
            // alongside "capturePath".
            Intent data = getIntent();
            data.putExtra("capturePath", mPath);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
