/*
 * One frame for doMultiFaceDetect: data goes to native Process, and width and height also set a
 * full-frame crop.
 */
package com.landevio.sdk.mpfacecapture;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

/**
 * 多人脸算法参数
 *
 */

public class MPMultiFaceDetectParam extends MPAlgorithmParam {
    public int idx_pic;
    public byte[] data;
    public int width;
    public int height;
    public int type;
    public int rot;

    public static final int FLAG_FACE_QUAL_DETECT_POSE = 0x1; //!< Flag to invoke face attributes
}
