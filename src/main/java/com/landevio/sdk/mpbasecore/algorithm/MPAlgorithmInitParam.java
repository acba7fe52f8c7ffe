package com.landevio.sdk.mpbasecore.algorithm;

import android.content.Context;

/**
 * 算法初始化参数基类
 */
public class MPAlgorithmInitParam {
    /**
     * IMPAlgorithm.FLAG_* bits, OR-ed together by the caller; 0 until set.
     */
    public int flag;

    public Context context;

    /**
     * Model directory; the wrappers put the default under the SDK root when it is empty.
     */
    public String modelPath;

    /**
     * Licence file; MPAbsAlgorithm uses <SDK root>/license.lic when it is empty.
     */
    public String lisensePath;
}
