/*
 * Java side of the native ID card recognizer. It loads the OpenCV and recognizer libraries, then
 * implements the base class hooks that create, destroy and license the native engine handle. Both
 * recognition methods pack width, height, type and rotation into a four-element array in that
 * order. They pass the inherited handle to the native call and return null whenever
 * canAlgorithmWorked reports false.
 */
package com.landevio.sdk.mpidcardocr.algorithm;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPIDCardOCRAlgorithm extends MPAbsAlgorithm {

    private static final String TAG = "MPIDCardOCRAlgorithm";

    static {
        // Runs once when the class is first loaded, so the native methods below are bound before
        // any instance can call them.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("MP_IDCardRec");
    }

    public String doIDCardOCR(byte[] dData, int width, int height, int type, int rot, int param, String dMedule) {

        if (!canAlgorithmWorked()) {
            return null;
        }

        String res = null;
        int[] imageinfo = new int[4];
        imageinfo[0] = width;
        imageinfo[1] = height;
        imageinfo[2] = type;
        imageinfo[3] = rot;
        res = RecognizeIdCard(mHandle, dData, imageinfo, param);
        MPLog.d(TAG, "executeAlgorithm res = " + res);

        return res;
    }

    /**
     * ret and faceInfo are output arrays filled by the native code. The returned bytes are the
     * face pixels that the wrapper converts and saves.
     */
    public byte[] doIDCardOCRByFace(byte[] dData, int width, int height, int type, int rot, int param, String dMedule,
                                    byte[] ret, int[] faceInfo) {
        if (!canAlgorithmWorked()) {
            return null;
        }

        int[] imageinfo = new int[4];
        imageinfo[0] = width;
        imageinfo[1] = height;
        imageinfo[2] = type;
        imageinfo[3] = rot;
        return RecognizeIdCardFace(mHandle, dData, imageinfo, param, ret, faceInfo);
    }

    private static native long Create(String dModel);

    private static native void Destroy(long dHandle);

    private static native int Authority(String licenseFile, Object dData);

    private static native String RecognizeIdCard(long dHandle, byte[] dData, int[] imageinfo, int param);

    private static native byte[] RecognizeIdCardFace(long dHandle, byte[] dData, int[] imageinfo, int param,
                                                     byte[] ret, int[] faceInfo);

    @Override
    protected long initAlgorithmEngine(String dModle) {
        return Create(dModle);
    }

    @Override
    protected void releaseAlgorithmEngine(long dEngine) {
        Destroy(dEngine);
    }

    @Override
    protected int authorityAlgorithm(String license, Context dContex) {
        return Authority(license, dContex);
    }

}
