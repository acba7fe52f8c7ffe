/*
 * Wraps the legacy android.hardware.Camera API to open a front or back camera, configure NV21
 * preview frames and JPEG pictures, and drive preview, autofocus, flash and exposure. The expected
 * call order is OpenCamera, then initCamera, setPreviewHolder and startPreview, and finally
 * stopPreview or releaseCamera. switchCamera replays that same sequence after releasing the
 * device. initCamera picks a frame-rate range and the preview and picture sizes by nearest match
 * against what the device reports, then queues one callback buffer and sets the display rotation.
 * The open camera, chosen preview size, preview buffer and autofocus helper are state shared by
 * these calls, and the calls that touch the device do nothing while no camera is open.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.landevio.sdk.mpbasecore.util.MPLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MPCamera
{
    private static final String TAG = "MPCamera";

    /** Camera index for Front Camera */
    public static final int CAMERA_FACING_FRONT = 1;

    /** Camera index for Back Camera */
    public static final int CAMERA_FACING_BACK = 0;

    private Camera mCamera = null;
    /**
     * Starts as the requested facing and becomes CAMERA_FACING_BACK whenever OpenCamera falls
     * back. The same value is passed to getCameraInfo as a camera id when the display orientation
     * is computed.
     */
    private int mCameraIndex = CAMERA_FACING_FRONT;
    private byte[] mPreviewBuffer;
    private boolean isPreviewStarted = false;
    private Camera.PreviewCallback mCallback = null;
    /**
     * -1 means no fixed orientation was given, so initCamera derives one from the activity's
     * current display rotation.
     */
    private int mDisplayOri = -1;
    /**
     * Zero means no preview size was requested, so initCamera matches the preview to the width and
     * height passed to it instead.
     */
    private int mPreWidth = 0;
    private int mPreHeight = 0;
    /**
     * Set by initCamera. It sizes the preview buffer and is reported by the preview width and
     * height getters, which return 0 until it is set.
     */
    private Camera.Size mPreSize = null;
    /**
     * When true, initCamera uses the largest supported picture size instead of one matched to the
     * target size.
     */
    private boolean isMaxPic = false;
    private Context mContext;
    /**
     * Created by startPreview for the camera open at that moment, and stopped by stopPreview,
     * releaseCamera and switchCamera.
     */
    private MPAutoFocusManager autoFocusManager;

    /**
     * Options not taken by a constructor keep their defaults: orientation computed from the
     * display, preview size matched to the target size, and picture size matched to the target
     * size rather than the largest.
     */
    public MPCamera(PreviewCallback callback, Context ctx, int camId)
    {
        mCallback = callback;
        mCameraIndex = camId;
        mContext = ctx;
    }

    public MPCamera(PreviewCallback callback, Context ctx, int camId, int disOri)
    {
        mCallback = callback;
        mCameraIndex = camId;
        mContext = ctx;
        mDisplayOri = disOri;
    }

    public MPCamera(PreviewCallback callback, Context ctx, int camId, int prewidth, int preheight)
    {
        mCallback = callback;
        mCameraIndex = camId;
        mContext = ctx;
        mPreWidth = prewidth;
        mPreHeight = preheight;
    }

    public MPCamera(PreviewCallback callback, Context ctx, int camId, int disOri, int prewidth, int preheight)
    {
        mCallback = callback;
        mCameraIndex = camId;
        mContext = ctx;
        mDisplayOri = disOri;
        mPreWidth = prewidth;
        mPreHeight = preheight;
    }

    public MPCamera(PreviewCallback callback, Context ctx, int camId, boolean maxPic)
    {
        mCallback = callback;
        mCameraIndex = camId;
        mContext = ctx;
        isMaxPic = maxPic;
    }

    // 打开失败时返回-1，由上层处理
    @SuppressLint("NewApi")
    public int OpenCamera()
    {
        // 遍历摄像头，查找前置摄像头
        if( mCameraIndex == CAMERA_FACING_FRONT ) {
            // The loop condition ends the scan at the first front-facing camera that opens. A
            // camera whose open throws is skipped, and the scan goes on with the next index.
            for( int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++ ) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo( i, info );
                if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                    try {
                        mCamera = Camera.open( i );
                    }
                    catch( Exception e ) {
                        if( mCamera != null ) {
                            mCamera.stopPreview();
                            mCamera.setPreviewCallback( null );
                            mCamera.release();
                            mCamera = null;
                        }
                    }
                }
            }
        }
        // Reached when the back camera was requested or no front camera could be opened.
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // there is none, so the index is set to back even when this open also fails.
        if( mCamera == null ) // normal
        {
            try {
                mCamera = Camera.open();
            }
            catch( Exception e ) {
                if( mCamera != null ) {
                    mCamera.stopPreview();
                    mCamera.setPreviewCallback( null );
                    mCamera.release();
                    mCamera = null;
                }
            }
            mCameraIndex = CAMERA_FACING_BACK;
        }

        return mCamera == null ? -1 : 0;
    }

    public void takePhoto(PictureCallback pCallback)
    {
        if( mCamera != null ) {
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            mCamera.takePicture( null, null, pCallback );
        }
    }

    public void stopPreview()
    {
        // The helper is stopped and dropped so that the next startPreview creates a new one bound
        // to whichever camera is open then.
        if( autoFocusManager != null ) {
            autoFocusManager.stop();
        }
        autoFocusManager = null;

        if( mCamera != null ) {
            mCamera.setPreviewCallback( null );
            mCamera.stopPreview();
        }
        isPreviewStarted = false;
    }

    public boolean isPreviewStarted()
    {
        return isPreviewStarted;
    }

    public void startPreview()
    {
        if( mCamera != null ) {
            mCamera.setPreviewCallback( mCallback );
            mCamera.startPreview();
            // Autofocus starts only after preview is running, on the camera that is open now.
            autoFocusManager = new MPAutoFocusManager( mContext, mCamera );
            autoFocusManager.start();
        }
        isPreviewStarted = true;
    }

    public void releaseCamera()
    {
        if( mCamera != null ) {
            if( autoFocusManager != null ) {
                autoFocusManager.stop();
            }
            mCamera.setPreviewCallback( null );
            mCamera.stopPreview();
            mCamera.release();
            // The buffer is cleared together with the camera, so the next initCamera allocates one
            // sized for the new preview.
            mPreviewBuffer = null;
            mCamera = null;
        }
    }

    /**
     * Hands a frame buffer back to the camera's queue. While setPreviewCallbackWithBuffer is in
     * effect, frames are delivered only when a queued buffer is available.
     */
    public void addCallbackBuffer(byte[] buffersize)
    {
        if( mCamera != null ) {
            mCamera.addCallbackBuffer( buffersize );
        }
    }

    @SuppressLint("NewApi")
    public void initCamera(int width, int height)
    {
        if( mCamera != null ) {
            // The width and height arguments are the target for size matching. They choose the
            // preview size when no explicit size was given, and the picture size unless isMaxPic
            // is set.
            Camera.Parameters parameters = mCamera.getParameters();
            // 目前仅支持nv21
            parameters.setPreviewFormat( ImageFormat.NV21 );
            parameters.setPictureFormat( ImageFormat.JPEG );

            // Asks for the supported range closest to 25 fps. Ranges are expressed in thousandths
            // of a frame per second.
            int[] par = determineClosestSupportedFramerate( parameters, 25 );
            parameters.setPreviewFpsRange( par[0], par[1] );

            // step 2: set sizes
            Camera.Size picSize;
            List<Camera.Size> sizesPic = parameters.getSupportedPictureSizes();
            List<Camera.Size> sizesPre = parameters.getSupportedPreviewSizes();
            for( int i = 0; i < sizesPic.size(); i++ ) {
                MPLog.d( TAG, "=========sizesPic   width:" + sizesPic.get( i ).width + "   height" + ":" + sizesPic
                        .get( i ).height );
            }
            for( int i = 0; i < sizesPre.size(); i++ ) {
                MPLog.d( TAG, "=========sizesPre   width:" + sizesPre.get( i ).width + "   height" + ":" + sizesPre
                        .get( i ).height );
            }
            // With an explicit size, the preview is the supported size nearest in area. Otherwise
            // it is chosen by aspect ratio and then area. getOptimalPreviewSize also sorts the
            // list it is given in place.
            if( mPreWidth > 0 ) {
                mPreSize = determineClosestSupportedResolution( parameters, mPreWidth, mPreHeight );
            }
            else {
                mPreSize = getOptimalPreviewSize( sizesPre, width, height );
            }
            if( isMaxPic ) {
                picSize = getMaxPicSize( sizesPic );
            }
            else {
                picSize = getOptimalPreviewSize( sizesPic, width, height );
            }

            parameters.setPreviewSize( mPreSize.width, mPreSize.height );
            parameters.setPictureSize( picSize.width, picSize.height );

            List<String> focusModes = parameters.getSupportedFocusModes();
            for( int i = 0; i < focusModes.size(); i++ ) {
                MPLog.e( TAG, "focusModes:" + focusModes.get( i ) );
            }
            // Auto focus is set only when the device lists it; otherwise the default focus mode
            // stays.
            if( focusModes.contains( Camera.Parameters.FOCUS_MODE_AUTO ) ) {
                parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
            }

            MPLog.i( "exposure", "cur=" + parameters.getExposureCompensation() + ",min=" + parameters
                    .getMinExposureCompensation() + ",max=" + parameters.getMaxExposureCompensation() );
            // Applies only to two specific product/model pairs. The value is 2, or max/3 when that
            // exceeds 2 (max 12 gives 4, max 6 gives 2). It is set as an absolute compensation,
            // and only when current plus value stays below the maximum.
            if( ("nikel".equals( Build.PRODUCT ) && "Redmi Note 4".equals( Build.MODEL )) || ("a7xltezc".equals
                    ( Build.PRODUCT ) && "SM-A7100".equals( Build.MODEL )) ) {
                int value = 2;
                if( parameters.getMaxExposureCompensation() / 3 > 2 ) {
                    value = parameters.getMaxExposureCompensation() / 3;
                }
                MPLog.i( "exposure", "new value =" + value );
                if( parameters.getExposureCompensation() + value < parameters
                        .getMaxExposureCompensation() ) {
                    parameters.setExposureCompensation( value );
                }
            }

            // The parameters are committed before the buffer is sized because the preview format
            // is read back from them.
            mCamera.setParameters( parameters );

            if( mPreviewBuffer == null ) {
                int previewFormat = parameters.getPreviewFormat();
                // NV21 reports 12 bits per pixel, and integer division turns that into 1 byte. A
                // 640x480 preview therefore gets 640*480*1*3 = 921600 bytes. The buffer is
                // allocated only while mPreviewBuffer is null, which releaseCamera restores.
                int bytesPerPixel = ImageFormat.getBitsPerPixel( previewFormat ) / 8;
                int bufferSize = mPreSize.width * mPreSize.height * bytesPerPixel * 3;
                mPreviewBuffer = new byte[bufferSize];
                mCamera.addCallbackBuffer( mPreviewBuffer );
            }
            mCamera.setPreviewCallbackWithBuffer( mCallback );

            mCamera.cancelAutoFocus();

            // A fixed orientation from the constructor takes precedence over one computed from the
            // display rotation.
            if( mDisplayOri != -1 ) {
                mCamera.setDisplayOrientation( mDisplayOri );
            }
            else {
                setCameraDisplayOrientation( mCameraIndex, mCamera );
            }
        }
    }

    /**
     * Any current flash mode other than torch, including null or auto, turns the torch on. Returns
     * true after turning it on, and false after turning it off or when no camera is open.
     */
    public boolean switchFlash()
    {
        boolean state = false;
        if( mCamera != null ) {
            Parameters parameters = mCamera.getParameters();
            String flash = parameters.getFlashMode();

            if( Parameters.FLASH_MODE_TORCH.equals( flash ) ) {
                // turn off
                parameters.setFlashMode( Parameters.FLASH_MODE_OFF );
                state = false;
            }
            else {
                // turn on
                parameters.setFlashMode( Parameters.FLASH_MODE_TORCH );
                state = true;
            }
            mCamera.setParameters( parameters );
        }
        return state;
    }

    public boolean isAutoFocusing()
    {
        boolean res = false;
        if( autoFocusManager != null ) {
            res = autoFocusManager.isFocusing();
        }
        return res;
    }

    /**
     * Requires mContext to be an Activity. For a front camera with sensor orientation 270 and
     * display rotation 0: (270+0)%360 = 270, then (360-270)%360 = 90. For a back camera with
     * orientation 90 and display rotation 90: (90-90+360)%360 = 0.
     */
    @SuppressLint("NewApi")
    private void setCameraDisplayOrientation(int cameraId, android.hardware.Camera camera)
    {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo( cameraId, info );
        int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch( rotation ) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        int result = 0;
        // Compared with this class's constant 1, which has the same value as
        // CameraInfo.CAMERA_FACING_FRONT.
        if( info.facing == CAMERA_FACING_FRONT ) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        }
        else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        MPLog.d( TAG, "rotation = " + rotation + ", degrees = " + degrees + ", result = " +
                result + ",info.orientation = " + info.orientation );
        camera.setDisplayOrientation( result );
    }

    public void openFlash()
    {
        if( mCamera != null ) {
            Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode( Parameters.FLASH_MODE_TORCH );
            mCamera.setParameters( parameters );
        }
    }

    public void closeFlash()
    {
        if( mCamera != null ) {
            Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode( Parameters.FLASH_MODE_OFF );
            mCamera.setParameters( parameters );
        }
    }

    public void setPreviewHolder(SurfaceHolder holder)
    {
        if( mCamera != null ) {
            try {
                // A failure to attach the surface is only logged, and preview can still be started
                // without a display.
                mCamera.setPreviewDisplay( holder );
            }
            catch( IOException e ) {
                MPLog.e( TAG, e.getMessage() );
            }
        }
    }

    /**
     * Orders sizes by pixel area only, so two sizes with equal area but different shapes compare
     * as equal.
     */
    private static class CameraSizeComparator implements Comparator<Camera.Size>
    {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs)
        {
            if( lhs.width * lhs.height == rhs.width * rhs.height ) {
                return 0;
            }
            else if( lhs.width * lhs.height > rhs.width * rhs.height ) {
                return 1;
            }
            return -1;
        }
    }

    /**
     * Returns null for a null list. The list is sorted ascending by area in place, so among
     * equally close candidates the smaller one found first is kept, because only a strictly
     * smaller difference replaces the choice.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
    {
        if( sizes == null ) return null;
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double)w / h;
        Camera.Size optimalSize = null;

        List<Camera.Size> radio_sizes = new ArrayList<Size>();

        //将列表中的所有分辨率进行排序，从小到大
        Collections.sort( sizes, new CameraSizeComparator() );
        String supportedSizesStr = "support==>";
        for( Iterator<Camera.Size> it = sizes.iterator(); it.hasNext(); ) {
            Camera.Size size = it.next();
            supportedSizesStr +=
                    (size.width + "x" + size.height + (it.hasNext() ? ", " : ""));
        }
        MPLog.i( TAG, supportedSizesStr );

        // 找到所有匹配宽高比的尺寸,保存到一个新的列表中
        for( Camera.Size size : sizes ) {
            double ratio = (double)size.width / size.height;
            if( Math.abs( ratio - targetRatio ) > ASPECT_TOLERANCE ) continue;
            radio_sizes.add( size );
        }

        int minDiff = Integer.MAX_VALUE;
        if( radio_sizes.size() > 0 ) {
            for( Camera.Size size : radio_sizes ) {
                int diff = Math.abs( size.height * size.width - w * h );
                if( diff < minDiff ) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }

        // Fallback for when no size matched the ratio: the closest area among all sizes wins. In
        // the 1080x1920 example, 1920x1080 has the same area of 2073600 and is chosen with
        // difference 0.
        if( optimalSize == null ) {
            minDiff = Integer.MAX_VALUE;
            for( Camera.Size size : sizes ) {
                int diff = Math.abs( size.height * size.width - w * h );
                if( diff < minDiff ) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }
        }

        return optimalSize;
    }

    /**
     * After the ascending sort, the last element is the size with the largest pixel area.
     */
    private Camera.Size getMaxPicSize(List<Camera.Size> sizes)
    {
        Collections.sort( sizes, new MPCamera.CameraSizeComparator() );
        Camera.Size maxSizePic = sizes.get( sizes.size() - 1 );
        return maxSizePic;
    }

    public void setExposure(int value)
    {
        if( mCamera != null ) {
            Parameters params = mCamera.getParameters();
            params.setExposureCompensation( value );
            mCamera.setParameters( params );
        }
    }

    public int getExposure()
    {
        // -100 is returned to signal that no camera is open.
        int exposure = -100;
        if( mCamera != null ) {
            Parameters params = mCamera.getParameters();
            exposure = params.getExposureCompensation();
        }
        return exposure;
    }

    /**
     * Sets the rotation directly, replacing whatever initCamera computed or was given.
     */
    public void setCameraOrientation(int ori)
    {
        if( mCamera != null ) {
            mCamera.setDisplayOrientation( ori );
        }
    }

    /**
     * Flips the requested facing, fully releases the device, then reopens and reconfigures it
     * using the screen's pixel size and the given holder. If the front camera cannot be opened,
     * OpenCamera falls back and the index ends as back. If no camera opens at all, initCamera and
     * setPreviewHolder do nothing.
     */
    public void switchCamera(SurfaceHolder mHolder)
    {
        // 到这里只有两种可能，要么目前是后置，要么目前是前置
        if( null != mCamera ) {
            if( mCameraIndex == CAMERA_FACING_FRONT ) {
                mCameraIndex = CAMERA_FACING_BACK;
            }
            else {
                // 不判断是否有，有就用，没有就认为是0
                mCameraIndex = CAMERA_FACING_FRONT;
            }

            if( autoFocusManager != null ) {
                autoFocusManager.stop();
            }
            autoFocusManager = null;

            mCamera.setPreviewCallback( null );
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;

            // 重新打开
            OpenCamera();
            initCamera( mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources()
                    .getDisplayMetrics().heightPixels );
            setPreviewHolder( mHolder );
            startPreview();
        }
    }

    /**
     * Attempts to find a fixed preview framerate that matches the desired
     * framerate.
     *
     * @param framerate the desired framerate (in frames per second)
     * @return the range of matching preview fps
     */
    @SuppressLint("NewApi")
    private int[] determineClosestSupportedFramerate(Camera.Parameters parameters, int framerate)
    {
        // Returns {0, 0} when the device lists no ranges.
        int[] closestFpsRange = new int[2];
        String supportedFpsRangesStr = "support framerate: ";
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        int minDiff = Integer.MAX_VALUE;
        for( Iterator<int[]> it = supportedPreviewFpsRanges.iterator(); it.hasNext(); ) {
            int[] range = it.next();
            supportedFpsRangesStr +=
                    ((range[0] / 1000) + "-" + (range[1] / 1000) + "fps" + (it.hasNext() ? ", " : ""));
            // A range that excludes the target scores its distance to the nearer edge, and a range
            // that contains it scores its distance to its closer bound. For 25000, both
            // [15000,30000] (min of 5000 and 10000) and [30000,30000] score 5000. Only a strictly
            // smaller score replaces the choice, so the first one listed wins.
            int currentDiff = 0;
            int desiredFpsWithFactor = framerate * 1000;
            if( desiredFpsWithFactor < range[0] ) {
                currentDiff = range[0] - desiredFpsWithFactor;
            }
            else if( desiredFpsWithFactor > range[1] ) {
                currentDiff = desiredFpsWithFactor - range[1];
            }
            else {
                int diffToMax = range[1] - desiredFpsWithFactor;
                int diffToMin = desiredFpsWithFactor - range[0];
                currentDiff = Math.min( diffToMax, diffToMin );
            }
            if( minDiff > currentDiff ) {
                minDiff = currentDiff;
                closestFpsRange[0] = range[0];
                closestFpsRange[1] = range[1];
            }
        }
        MPLog.i( TAG, String.format( Locale.getDefault(), "support==>%s \n set framerate-->%d " +
                        "adapte ==>min:%d  max:%d",
                supportedFpsRangesStr, framerate, closestFpsRange[0], closestFpsRange[1] ) );
        return closestFpsRange;
    }

    private Camera.Size determineClosestSupportedResolution(Camera.Parameters parameters,
                                                            int width, int height)
    {
        // Picks the supported preview size whose pixel area is nearest width*height, keeping the
        // first on ties. A request of 1000x700 (700000) prefers 800x600 (480000, off by 220000)
        // over 1280x720 (921600, off by 221600).
        int minDiff = Integer.MAX_VALUE;
        Camera.Size closestSize = null;
        String supportedSizesStr = "support==>";
        List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
        for( Iterator<Camera.Size> it = supportedSizes.iterator(); it.hasNext(); ) {
            Camera.Size size = it.next();
            supportedSizesStr +=
                    (size.width + "x" + size.height + (it.hasNext() ? ", " : ""));
            int diff = Math.abs( width * height - size.width * size.height );
            if( diff < minDiff ) {
                minDiff = diff;
                closestSize = size;
            }
        }
        MPLog.i( TAG, supportedSizesStr );
        if( width != closestSize.width || height != closestSize.height ) {
            MPLog.i( TAG, "setting not support,modify to ==>" + closestSize.width + "x" +
                    closestSize.height );
        }
        return closestSize;
    }

    public int getCurrentCameraId()
    {
        return mCameraIndex;
    }

    public int getCurrentPreviewWidth()
    {
        // Returns 0 until initCamera has chosen a preview size.
        return mPreSize == null ? 0 : mPreSize.width;
    }

    public int getCurrentPreviewHeight()
    {
        return mPreSize == null ? 0 : mPreSize.height;
    }

}
