package com.landevio.sdk.mpbasecore.algorithm;

import android.content.Context;
import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;
import com.landevio.sdk.mpbasecore.util.MPUtils;

/**
 * Base class of the local algorithm engines. initAlgorithm authorises first and creates the engine only after the
 * licence is accepted; a refused licence leaves the algorithm unusable.
 */
public abstract class MPAbsAlgorithm {
    private static final String TAG = "MPAbsAlgorithm";
    private static final String LISENSE_FILE_NAME = "license.lic";

    /**
     * Engine handle returned by initAlgorithmEngine; 0 means no engine.
     */
    protected long mHandle;

    private boolean mAuthorized;

    /**
     * @return IMPAlgorithm.INIT_ALGORITHM_SUCCESS, or INIT_ALGORITHM_ERROR_MODEL_PATH,
     * INIT_ALGORITHM_ERROR_AUTHORITY when the licence is refused, INIT_ALGORITHM_ERROR_ENGINE
     * when no engine could be created.
     */
    public int initAlgorithm(String modelPath, String licensePath, Context context) {
        if (TextUtils.isEmpty(licensePath)) {
            licensePath = MPUtils.getSDKRootDir() + LISENSE_FILE_NAME;
        }
        if (TextUtils.isEmpty(modelPath)) {
            MPLog.e(TAG, "initAlgorithm code=-3, modelPath is empty");
            return IMPAlgorithm.INIT_ALGORITHM_ERROR_MODEL_PATH;
        }

        int authority = authorityAlgorithm(licensePath, context);
        if (authority != 0) {
            MPLog.e(TAG, "initAlgorithm code=-4, authority:" + authority);
            return IMPAlgorithm.INIT_ALGORITHM_ERROR_AUTHORITY;
        }

        mHandle = initAlgorithmEngine(modelPath);
        if (mHandle == 0) {
            MPLog.e(TAG, "initAlgorithm code=-5, engine handle is 0");
            return IMPAlgorithm.INIT_ALGORITHM_ERROR_ENGINE;
        }
        mAuthorized = true;
        return IMPAlgorithm.INIT_ALGORITHM_SUCCESS;
    }

    public int releaseAlgorithm() {
        if (mHandle != 0) {
            releaseAlgorithmEngine(mHandle);
        }
        mHandle = 0;
        mAuthorized = false;
        return 0;
    }

    /**
     * True only after a successful initAlgorithm and before releaseAlgorithm.
     */
    public boolean canAlgorithmWorked() {
        return mAuthorized && mHandle != 0;
    }

    /**
     * @return 0 when the licence is accepted, any other value refuses it
     */
    protected abstract int authorityAlgorithm(String licensePath, Context context);

    /**
     * @return the engine handle, 0 on failure
     */
    protected abstract long initAlgorithmEngine(String modelPath);

    protected abstract void releaseAlgorithmEngine(long handle);
}
