/*
 * Per-frame input: NV21 bytes with their width and height, plus a devcode that is passed to
 * recognition.
 */
package com.landevio.sdk.mpvindetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;

/**
 * VIN检测算法参数
 */
public class MPVinDetectParam extends MPAlgorithmParam {
    public byte[] data;
    public int width;
    public int height;
    public String savePath;
    public String devcode;
}
