/*
 * Passes each driving licence OCR call straight through to a ThirdPartyDrivingLicenceWrapper built
 * from the init parameters at construction. The rest of the module sees only the
 * IDrivingLicenceOcr interface. The adapter keeps the init param and the delegate for its lifetime
 * and adds no checks of its own.
 */
package com.landevio.sdk.mpdrivinglicenceocr;

import com.landevio.sdk.mpdrivinglicenceocr.algorithm.IDrivingLicenceOcr;
import com.landevio.sdk.mpdrivinglicenceocr.algorithm.ThirdPartyDrivingLicenceWrapper;

public class MPDrivingLicenceOcrAlgAdapter implements IDrivingLicenceOcr {
    private MPDrivingLicenceOcrInitParam mInitParam;
    private IDrivingLicenceOcr mDrivingLicenceOcr;

    public MPDrivingLicenceOcrAlgAdapter(MPDrivingLicenceOcrInitParam initParam) {
        mInitParam = initParam;
        mDrivingLicenceOcr = new ThirdPartyDrivingLicenceWrapper(mInitParam);
    }

    @Override
    public int initDrivingLicenceOcr() {
         return mDrivingLicenceOcr.initDrivingLicenceOcr();
    }

    @Override
    public MPDrivingLicenceOcrResult doDrivingLicenceOcr(MPDrivingLicenceOcrDetectParam detectParam) {
        return mDrivingLicenceOcr.doDrivingLicenceOcr(detectParam);
    }

    @Override
    public void releaseDrivingLicenceOcr() {
        mDrivingLicenceOcr.releaseDrivingLicenceOcr();
    }
}
