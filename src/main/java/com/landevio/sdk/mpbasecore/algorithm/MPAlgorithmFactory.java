/*
 * Turns an algorithm type id into a live IMPAlgorithm by mapping the id to a fully qualified class
 * name and loading that class by reflection. Each module is therefore found only at runtime: if
 * its class is absent from the app, the factory logs the failure and returns null instead of
 * failing the build. One shared factory is created lazily by getInstance, and it keeps no other
 * state, so every createMPAlgorithm call is independent.
 */
package com.landevio.sdk.mpbasecore.algorithm;

import android.text.TextUtils;

import com.landevio.sdk.mpbasecore.util.MPLog;

/**
 * 算法工厂类，获取实现IMPAlgorithm接口的各个实例
 *
 */
 public class MPAlgorithmFactory {
    private static final String TAG = "MPAlgorithmFactory";
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static MPAlgorithmFactory sInstance;

    private MPAlgorithmFactory() {
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and create
     * separate instances.
     */
    public static synchronized MPAlgorithmFactory getInstance() {
        if (null == sInstance) {
            sInstance = new MPAlgorithmFactory();
        }

        return sInstance;
    }

    /**
     * Returns a new instance on every call, or null for any of these cases: an unknown type (for
     * example 13 hits the default branch), a class that cannot be found, or a class without an
     * accessible no-argument constructor.
     */
    public IMPAlgorithm createMPAlgorithm(int type) {
        MPLog.i(TAG,"createMPAlgorithm->type:"+type);

        IMPAlgorithm algorithmInstance = null;
        String className = null;

        switch (type) {
            case IMPAlgorithm.ALGORITHM_TYPE_LIVE_DETECT:
                className = "com.landevio.sdk.mplivedetect.MPLiveDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_FACE_QUALITY_DETECT:
                className = "com.landevio.sdk.mpfacequalitydetect.MPFaceQualDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_FACE_SEARCH:
                className = "com.landevio.sdk.mpfacesearch.MPFaceSearch";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_BANK_CARD_DETECT:
                className = "com.landevio.sdk.mpbankcarddetect.MPBankCardDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_ID_CARD_QUALITY_DETECT:
                className = "com.landevio.sdk.mpidcardqualitydetect.MPIDCardQualityDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_ID_CARD_OCR:
                className = "com.landevio.sdk.mpidcardocr.MPIDCardOCR";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_RMB_DETECT:
                className = "com.landevio.sdk.mprmbdetect.MPRMBDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_VIN_DETECT:
                className = "com.landevio.sdk.mpvindetect.MPVinDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_CAR_NUM_OCR:
                className = "com.landevio.sdk.mpcarnumocr.MPCarNumOcr";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_DRIVING_LICENCE_OCR:
                className = "com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcr";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_DOCUMENT_QUAL:
                className = "com.landevio.sdk.mpdocumentqualitydetect.MPDocumentQualityDetect";
                break;
            case IMPAlgorithm.ALGORITHM_TYPE_MULTI_FACE_DETECT:
                className = "com.landevio.sdk.mpfacecapture.MPMultiFaceDetect";
                break;
            default:
                MPLog.e(TAG, "createMPAlgorithm->unkown algorithm type");
                break;
        }

        // className stays null only when the default branch ran, so reflection is skipped for
        // unknown types.
        if (!TextUtils.isEmpty(className)) {
            Class<?> classObj = null;
            try {
                classObj = Class.forName(className);
                // newInstance calls the no-argument constructor. Only the three reflection
                // exceptions are caught, so a loaded class that does not implement IMPAlgorithm
                // makes this cast throw ClassCastException to the caller.
                algorithmInstance = (IMPAlgorithm) classObj.newInstance();
            } catch (ClassNotFoundException e) {
                MPLog.e(TAG, "createMPAlgorithm->ClassNotFoundException:" + e);
            } catch (InstantiationException e) {
                MPLog.e(TAG, "createMPAlgorithm->InstantiationException:" + e);
            } catch (IllegalAccessException e) {
                MPLog.e(TAG, "createMPAlgorithm->IllegalAccessException:" + e);
            }
        }

        return algorithmInstance;
    }
}
