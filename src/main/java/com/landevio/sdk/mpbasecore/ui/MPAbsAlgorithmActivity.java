/*
 * Base activity that builds the algorithm agent and listener in onCreate, initializes the
 * algorithm with that listener and passes the return code to onAlgorithInit, then releases the
 * algorithm in onDestroy, while also receiving camera preview frames as a Camera.PreviewCallback.
 */
package com.landevio.sdk.mpbasecore.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;

/**
 * 算法前端组件封装抽象类，该类定义了调用算法端和显示结果的几个通用的基础方法。
 */
public abstract class MPAbsAlgorithmActivity extends Activity implements Camera.PreviewCallback
{
    private static final String TAG = "MPAbsPreviewActivity";

    protected IMPAlgorithmListener mListener;
    protected MPAlgorithmAgent mAlgAgent;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Subclasses must assign mAlgAgent and mListener in these two hooks, because initAlgorithm
        // is called on mAlgAgent right after them.
        initAlgorithmAgent();

        initAlgorithmListener();

        int ret = mAlgAgent.initAlgorithm(mListener);

        onAlgorithInit(ret);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        mAlgAgent.releaseAlgorithm();

    }

    protected abstract void initAlgorithmAgent();

    protected abstract void initAlgorithmListener();

    protected abstract void constructInitParam();

    protected abstract boolean onDetectedSuccess(String retMsg, Bitmap bmp);

    protected abstract void onDetectedRestart();

    protected abstract void onAlgorithInit(int retCode);

}
