/*
 * Defines the driving licence OCR lifecycle: an init call returning an int, a detect call mapping
 * a detect param to a result, and a release call.
 */
package com.landevio.sdk.mpdrivinglicenceocr.algorithm;

import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrDetectParam;
import com.landevio.sdk.mpdrivinglicenceocr.MPDrivingLicenceOcrResult;

public interface IDrivingLicenceOcr {
    int initDrivingLicenceOcr();

    MPDrivingLicenceOcrResult doDrivingLicenceOcr(MPDrivingLicenceOcrDetectParam param);

    void releaseDrivingLicenceOcr();
}
