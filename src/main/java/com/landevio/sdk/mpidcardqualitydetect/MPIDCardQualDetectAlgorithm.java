/*
 * Java side of the native ID-card quality library: it loads the native libraries, passes detection
 * settings to engine creation and forwards detection calls to the handle held by the
 * MPAbsAlgorithm base. sDetectConig and mCertType are static, so every instance shares them, and
 * they must be set through setCheck and setCertType before the engine is created. Each detect
 * method first checks canAlgorithmWorked and returns its failure value if that check fails.
 */
package com.landevio.sdk.mpidcardqualitydetect;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPIDCardQualDetectAlgorithm extends MPAbsAlgorithm {
    private final static String TAG = "MPIDCardQualDetectAlgorithm";

    /**
     * Switch order is edge, angle, edge overlap, text overlap, face overlap, copy check, handed as
     * one array to nativeCardInitConf.
     */
    private static int[] sDetectConig = {1,1,1,0,0,1};
    private static int mCertType = 1; //1为身份证，2为居住证

    static {
        // Loaded when the class initializes, before any native method can run, with OpenCV loaded
        // first.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("wms_idcard_quality");
    }

    /**
     * Returns null without calling native code when the engine cannot work. The box is packed
     * after width, height and encoding. A left or top below -1 is raised to 0, and a right or
     * bottom past the image is cut to its size, so -5 becomes 0 while -1 passes unchanged.
     */
    public byte[] doDetect(String path, byte[] imgdata, int datalength,
                           int encode, int faceID, int imgWidth, int imgHeight, int idLeft, int idTop, int idRight, int idBotton, int[] dataoutinfo, int[] strResult) {
        byte[] res = null;

        if(!canAlgorithmWorked()) {
            return res;
        }

        int imgInfoIn[] = new int[8];
        imgInfoIn[0] = imgWidth;
        imgInfoIn[1] = imgHeight;
        imgInfoIn[2] = encode;
        imgInfoIn[3] = 0;

        imgInfoIn[4] = idLeft;
        imgInfoIn[5] = idTop;
        imgInfoIn[6] = idRight;
        imgInfoIn[7] = idBotton;

        if(imgInfoIn[4] < -1) {
            imgInfoIn[4] = 0;
        }
        if(imgInfoIn[5] < -1) {
            imgInfoIn[5] = 0;
        }
        if(imgInfoIn[6] > imgWidth) {
            imgInfoIn[6] = imgWidth;
        }
        if(imgInfoIn[7] > imgHeight) {
            imgInfoIn[7] = imgHeight;
        }

        res = nativeIDCardQuality(mHandle, path, imgdata, imgInfoIn, faceID, dataoutinfo, strResult);


        return res;
    }

    /**
     * Returns -1 for an unusable engine or empty data and maps any nonzero native code to -1, so
     * callers see only 0 or -1.
     */
    public int doDetectAndSaveImg(String path, byte[] imgdata,
                                  int encode, int datalength, int faceID, int imgWidth, int imgHeight, int[] strResult) {
        int res = -1;

        if(!canAlgorithmWorked()) {
            return res;
        }

        if(imgdata == null || imgdata.length == 0) {
            return res;
        }

        MPLog.d(TAG,"executeAlgorithmSave -> "+"datalength:"+datalength+",faceID:"+faceID+",width:"+imgWidth+",height:"+imgHeight);
        int imgInfoIn[] = new int[4];
        imgInfoIn[0] = imgWidth;
        imgInfoIn[1] = imgHeight;
        imgInfoIn[2] = encode;
        imgInfoIn[3] = 0;

        res = nativeIDCardQualitySave(mHandle, path, imgdata, imgInfoIn, faceID, strResult);

        return res==0 ? 0 : -1;
    }

    public void setCheck(int EdgeCheck, int IndentificationCheck,int EdgeOverlap, int TextOverlap, int FaceOverlap, int CopyCheck) {
        sDetectConig[0] = EdgeCheck;
        sDetectConig[1] = IndentificationCheck;
        sDetectConig[2] = EdgeOverlap;
        sDetectConig[3] = TextOverlap;
        sDetectConig[4] = FaceOverlap;
        sDetectConig[5] = CopyCheck;
    }

    public void setCertType(int certtype) {
        mCertType = certtype;
    }


    /**
     * Reads the picture from picpath and gives the same 0 or -1 result as doDetectAndSaveImg.
     */
    public int doDetectWithFile(String picpath, String savepath, int faceID, int[] strResult) {
        int res = -1;

        if(!canAlgorithmWorked()) {
            return res;
        }

        res = nativeIDCardQualityF(mHandle, picpath, savepath, faceID, strResult);

        return res==0 ? 0 : -1;
    }

    @Override
    protected int authorityAlgorithm(String lisensePath, Context context) {
        return nativeAuthority(lisensePath, context);
    }

    /**
     * Reads the static certificate type and switch array at the moment the engine is created.
     */
    @Override
    protected long initAlgorithmEngine(String modelPath) {
        return nativeCardInitConf(modelPath, mCertType, sDetectConig);
    }

    @Override
    protected void releaseAlgorithmEngine(long handle) {
        nativeIDCardFree(handle);
    }

    private static native int nativeAuthority(String lisensePath, Context context);
    private static native long nativeIDCardInit(String moduleDir);
    private static native long nativeIDCardInitConf(String moduleDir, int[] config);
    private static native long nativeCardInitConf(String moduleDir, int certType, int[] config);
    private static native void nativeIDCardFree(long handle);
    private static native byte[] nativeIDCardQuality(long handle, String path, byte[] srcimage, int[] imgInfoIn, int FaceID, int[] dataoutinfo, int[] strResult);
    private static native int nativeIDCardQualityF(long handle, String picpath, String savepath, int FaceID, int[] strResult);
    private static native byte[] nativeIDCardQualityNoSave(long handle, String path, byte[] srcimage, int[] imgInfoIn, int FaceID, int[] dataoutinfo, int[] strResult);
    private static native int nativeIDCardQualitySave(long handle, String path, byte[] srcimage, int[] imgInfoIn, int FaceID, int[] strResult);
}
