/*
 * Contract between the signature screen and its presenter: the view adds nothing to IView, and the
 * presenter stores, reads and updates flow-scoped signature images.
 */
package com.landevio.mppolicybay.ui.claims;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPImageInfo;

import java.util.List;

public interface MPInsuranceSignContract {
	interface View extends IView {
	}

	interface Presenter extends IPresenter<MPInsuranceSignContract.View> {
		boolean addImage(String type, String path);
		List<MPImageInfo> getImages(String type);
		List<MPImageInfo> getSelectedImages(String type);

		void updateImageStatus(MPImageInfo dbInfo);
	}
}
