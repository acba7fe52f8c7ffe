/*
 * Shows the camera preview in a SurfaceView and ties an MPCamera to the surface lifecycle. init
 * must be given the camera before the surface is created, because every callback uses it. Creating
 * the surface opens the camera, and a size change configures it, attaches this holder and starts
 * the preview. Destroying the surface releases the device.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

public class MPPreviewWidget extends SurfaceView {

    private static final String TAG = "MPPreview";

    private SurfaceHolder mHolder;
    private MPCamera mMPCamera;

    public MPPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MPPreviewWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MPPreviewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPPreviewWidget(Context context){
        super(context);
    }

    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            MPLog.d(TAG, "surfaceDestroyed enter");
            // Releasing here means the next surfaceCreated opens the camera afresh.
            mMPCamera.releaseCamera();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            MPLog.d(TAG, "surfaceCreated enter");
            int res;
            res = mMPCamera.OpenCamera();
            if (res < 0) {
                // The message text is the string resource named mp_base_nocamera, looked up by
                // name in the app's package. The later camera calls in surfaceChanged do nothing
                // while no camera is open.
                int resId = MPUtils.getIdByName(getContext().getApplicationContext().getPackageName(),
                        "string",
                        "mp_base_nocamera");
                Toast.makeText(getContext(),
                        getContext().getResources().getString(resId),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            MPLog.d(TAG, "surfaceChanged enter");
            // The screen's pixel size, not the surface's width and height, is passed to initCamera
            // for size matching.
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int swidth = dm.widthPixels;
            int sheight = dm.heightPixels;
            mMPCamera.initCamera(swidth, sheight);
            mMPCamera.setPreviewHolder(mHolder);
            mMPCamera.startPreview();
        }
    };

    public void init(MPCamera mpCamera) {
        mHolder = getHolder();
        mMPCamera = mpCamera;
        mHolder.addCallback(surfaceHolderCallback);
        // Before API level 11, a surface used for camera preview has to be declared as push-buffer
        // type.
        if (Build.VERSION.SDK_INT < 11)
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
}
