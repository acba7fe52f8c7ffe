/*
 * Keeps a camera refocusing in a loop. start asks for one autoFocus, and each completion callback
 * or refused request schedules the next try on the main-thread handler two seconds later. mStopped
 * and mFocusing are read and written under the object lock. This lets this class have at most one
 * focus request outstanding, and stop cancels both a pending retry and a focus still running.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * Auto focus: while started, asks the camera to focus again AUTO_FOCUS_INTERVAL_MS after each focus
 * ends (MPCamera sets FOCUS_MODE_AUTO, which focuses only on request).
 */
public class MPAutoFocusManager implements Camera.AutoFocusCallback {
    private static final String TAG = "MPAutoFocusManager";
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera mCamera;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts true, so no focus runs until start is called.
     */
    private boolean mStopped = true;
    private boolean mFocusing;

    private final Runnable mFocusTask = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    public MPAutoFocusManager(Context context, Camera camera) {
        mCamera = camera;
    }

    public synchronized void start() {
        mStopped = false;
        focus();
    }

    public synchronized void stop() {
        mStopped = true;
        mHandler.removeCallbacks(mFocusTask);
        // cancelAutoFocus is only needed while a request is running. mFocusing is cleared even if
        // cancelling throws, so a later start can focus again.
        if (mFocusing) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException e) {
                MPLog.w(TAG, "stop->cancelAutoFocus:" + e);
            }
            mFocusing = false;
        }
    }

    public synchronized boolean isFocusing() {
        return mFocusing;
    }

    private synchronized void focus() {
        if (mStopped || mFocusing) {
            return;
        }
        try {
            mCamera.autoFocus(this);
            // Set only after autoFocus returns, so a refused request leaves mFocusing false and
            // the scheduled retry is not blocked.
            mFocusing = true;
        } catch (RuntimeException e) {
            // the camera refuses while it is busy or released; try again later
            MPLog.w(TAG, "focus->autoFocus:" + e);
            mHandler.postDelayed(mFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        mFocusing = false;
        if (!mStopped) {
            mHandler.postDelayed(mFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }
}
