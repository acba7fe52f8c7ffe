/*
 * Pairs the claim screen's presenter and view: the presenter uploads the claim and serves the
 * current record and insured name, and the view hears upload start, success and failure.
 */
package com.landevio.mppolicybay.ui.claims;

import com.landevio.mppolicybay.base.IPresenter;
import com.landevio.mppolicybay.base.IView;
import com.landevio.mppolicybay.db.MPInsuranceRecord;

public interface MPInsuranceClaimContract {

	
	interface Presenter extends IPresenter<View>
	{
		void upload();
		MPInsuranceRecord getInsuRecord();
		CharSequence getInsuredName();
		
	}
	
	interface View extends IView
	{
		void onUploadSuccess();
        void onUploadFail(String errMsg);
        void onStartUpload();
	}
}
