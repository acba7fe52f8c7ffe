/*
 * Carries one call into the recorder: operation selects start, stop or push, and for push srcData
 * holds the frame bytes and textTimeWater the time shown in the watermark.
 */
package com.landevio.sdk.mpvideolib;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

public class MPVideoLibParam extends MPAlgorithmParam {

    public static final int OPERATION_VIDEO_START = 1;

    public static final int OPERATION_VIDEO_STOP = 2;

    public static final int OPERATION_VIDEO_PUSH = 3;

    //operation see MPVideoLibParam.OPERATION_xxxx
    public int operation;

    public byte[] srcData;

    public int videoWidth;
    public int videoHeight;

    public String textTimeWater;

}
