/*
 * Runs driving licence recognition behind the shared IMPAlgorithm interface. initAlgorithm takes
 * the listener, gets the init parameters from it, builds an adapter around them and returns the
 * adapter's init code. executeAlgorithm checks the param type, delegates to the adapter and
 * reports each result, including type errors, to the listener. releaseAlgorithm drops the listener
 * and releases the adapter if one exists. mLisener and mAdapter are set only by initAlgorithm, so
 * executeAlgorithm relies on it having succeeded first.
 */
package com.landevio.sdk.mpdrivinglicenceocr;

import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithm;
import com.landevio.sdk.mpbasecore.algorithm.IMPAlgorithmListener;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmParam;
import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;
import com.landevio.sdk.mpbasecore.util.MPLog;

public class MPDrivingLicenceOcr implements IMPAlgorithm {

	private MPDrivingLicenceOcrInitParam mInitParam;
	private IMPDrivingLicenceOcrListener mLisener;
	private MPDrivingLicenceOcrAlgAdapter mAdapter;

	public MPDrivingLicenceOcr( ) {
	}

	@Override
	public int initAlgorithm(IMPAlgorithmListener listener) {
		int mAuthority = 0;
		if (listener == null) {
			MPLog.e("Landevio",
					"MPDrivingLicenceOcr initAlgorithm  code=-1"
							+ ", IMPDrivingLicenceOcrListener have no implements");
			return -1;
		}
		// This cast throws ClassCastException unless the listener implements
		// IMPDrivingLicenceOcrListener, and both casts run before the null check on the init
		// param.
		mLisener = (IMPDrivingLicenceOcrListener) listener;
		mInitParam = (MPDrivingLicenceOcrInitParam) listener.onAlgorithmInit();
		if (mInitParam == null) {
			MPLog.e("Landevio",
					"MPDrivingLicenceOcr initAlgorithm  code=-1"
							+ ", MPDrivingLicenceOcrInitParam is null");
			return -1;
		} else {
			mAdapter = new MPDrivingLicenceOcrAlgAdapter(mInitParam);
			mAuthority = mAdapter.initDrivingLicenceOcr();
			return mAuthority;
		}
	}

	@Override
	public MPAlgorithmResult executeAlgorithm(MPAlgorithmParam param) {
		MPDrivingLicenceOcrResult result = new MPDrivingLicenceOcrResult();
		// instanceof is false for null too, so a null param takes this branch and returns status
		// -3.
		if (!(param instanceof MPDrivingLicenceOcrDetectParam)) {
			MPLog.e("Landevio", "MPVinDetect executeAlgorithm code=-3"
					+ ", MPDrivingLicenceOcrDetectParam is null");
			result.status = -3;
			mLisener.onAlgorithmFinished(result);
			return result;
		} else {
			result = mAdapter
					.doDrivingLicenceOcr((MPDrivingLicenceOcrDetectParam) param);
			mLisener.onAlgorithmFinished(result);
			return result;
		}
	}

	@Override
	public int releaseAlgorithm() {
		mLisener = null;
		// Covers the case where initAlgorithm never built an adapter, such as when the init param
		// was null.
		if (mAdapter == null) {
			return 0;
		}
		mAdapter.releaseDrivingLicenceOcr();
		return 0;
	}

}
