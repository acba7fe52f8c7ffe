/*
 * Subclasses MPAbsAlgorithm with stub overrides: engine init returns handle 0 for any model path,
 * authorization returns 0, and engine release does nothing.
 */
package com.landevio.sdk.mpdrivinglicenceocr.algorithm;

import android.content.Context;

import com.landevio.sdk.mpbasecore.algorithm.MPAbsAlgorithm;

public class MPDrivingLicenceAlgorithm extends MPAbsAlgorithm {

    @Override
    protected long initAlgorithmEngine(String modelPath) {
        return 0;
    }

    @Override
    protected int authorityAlgorithm(String licensePath, Context context) {
        return 0;
    }

    @Override
    protected void releaseAlgorithmEngine(long handle) {

    }
}
