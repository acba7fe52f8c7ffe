/*
 * Pairs the claim record view, which adds nothing to IView, with a presenter that returns
 * insurance records in two groups and image records looked up by type and flow id.
 */
package com.landevio.mppolicybay.ui.record;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPInsuranceRecord;

import java.util.List;

public interface MPClaimsRecordContract {

	interface View extends IView {

	}

	interface Presenter extends IPresenter<View> {

		List<MPInsuranceRecord> getInsuNoPass();

		List<MPInsuranceRecord> getInsuPass();

		List<MPImageInfo> getImages(String type, String flowId);

	}
}
