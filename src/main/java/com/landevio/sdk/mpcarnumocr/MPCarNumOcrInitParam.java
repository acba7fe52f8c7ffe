/*
 * Init parameter that carries the Android Context the backend uses to bind its recognition
 * service.
 */
package com.landevio.sdk.mpcarnumocr;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmInitParam;

public class MPCarNumOcrInitParam extends MPAlgorithmInitParam {
    public Context context;// 环境
}
