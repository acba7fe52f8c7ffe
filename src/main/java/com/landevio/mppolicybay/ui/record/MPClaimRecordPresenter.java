/*
 * Supplies claim record data to the claim record screen by querying the local provider. init
 * stores the view and loads the current user by the phone number saved under "username";
 * getInsuNoPass then uses that user's phone to fetch records in one state. getInsuPass and
 * getImages do not depend on the user. The lifecycle callbacks and downloadInsurance do no work.
 */
package com.landevio.mppolicybay.ui.record;

import android.content.Context;

import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.util.MPCommon;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.util.ArrayList;
import java.util.List;

public class MPClaimRecordPresenter implements MPClaimsRecordContract.Presenter {

	private Context mContext;
	private MPClaimsRecordContract.View mView;
	private MPUserDetail mUser;

	public MPClaimRecordPresenter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public void init(MPClaimsRecordContract.View view) {
		mView = view;
		String phoneNum = MPPolicyUtil.readSPBState(mContext, "username");
		// init must run before getInsuNoPass, because that method reads mUser.phone and mUser is
		// only set here.
		mUser = MPProvider.queryUserDetailByUserName(mContext, phoneNum);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public List<MPInsuranceRecord> getInsuNoPass() {
		List<MPInsuranceRecord> infos = new ArrayList<MPInsuranceRecord>();
		// The empty list made on the line above is discarded and replaced by the provider's result
		// for this user's phone and state "9".
		infos = MPProvider.queryInsuRecordByState(mContext, mUser.phone,"9");
		return infos;
	}

	@Override
	public ArrayList<MPInsuranceRecord> getInsuPass() {
		ArrayList<MPInsuranceRecord> infos = new ArrayList<MPInsuranceRecord>();
		return infos;
	}

	@Override
	public List<MPImageInfo> getImages(String type, String flowId) {
		// Returns the provider's result as is, so callers get whatever list the query builds for
		// this type and flow id.
		List<MPImageInfo> imagesList = MPProvider.queryImageByType(mContext, type, flowId);
		return imagesList;
	}

	public void downloadInsurance(boolean complete){
		if (MPCommon.DEBUG_NET) {
			
		}
	}
}
