/*
 * Supplies the claim detail screen with the logged-in user and with images stored for a claim
 * flow. init must run first: it reads the "username" value through MPPolicyUtil and loads that
 * user's details from MPProvider, which getUserName and getUserDetail then return. Image queries
 * go straight to MPProvider by type, flow id and status. getSelectBankList turns the first
 * qualifying type "5" image into a bank card entry, and the lifecycle hooks do nothing.
 */
package com.landevio.mppolicybay.ui.claims;

import android.content.Context;
import android.text.TextUtils;

import com.landevio.mppolicybay.db.MPImageInfo;
import com.landevio.mppolicybay.db.MPProvider;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.util.MPPolicyUtil;

import java.util.ArrayList;
import java.util.List;

public class MPInsuranceClaimDetaiPresenter implements MPInsuranceClaimDetailContract.Presenter{

	private MPUserDetail mUser;
	private MPInsuranceClaimDetailContract.View mView;
	private Context mContext;
	
	public MPInsuranceClaimDetaiPresenter(Context ctx) {
		mContext = ctx;
		
	}

	@Override
	public void init(MPInsuranceClaimDetailContract.View view) {
		
		mView = view;
		String phoneNum = MPPolicyUtil.readSPBState(mContext, "username");
		mUser = MPProvider.queryUserDetailByUserName(mContext,phoneNum);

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
	
	// Real name if known, otherwise the phone number with its middle four digits masked
	public CharSequence getUserName()
	{
		
		// Masks only an eleven-digit run, so 12345678901 becomes 123****8901 and a shorter number
		// is returned unchanged. A null user, or one with neither value, gives an empty string.
		return mUser != null && !TextUtils.isEmpty(mUser.realName) ? mUser.realName : (mUser != null && !TextUtils.isEmpty(mUser.phone) ?
				mUser.phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"):"");  
	}
	
	public MPUserDetail getUserDetail()
	{
		return mUser;
	}

	@Override
	public List<MPImageInfo> getImages(String type,String flowId) {
		List<MPImageInfo> imagesList = MPProvider.queryImageByType(mContext,
				 type,flowId);
		return imagesList;
	}

	@Override
	public List<MPImageInfo> getImagesByStatus(String type,String flowId,String status) {
		// queryImageByStatus takes the flow id before the type, which is the reverse of the
		// argument order used by queryImageByType.
		List<MPImageInfo> imagesList = MPProvider.queryImageByStatus(mContext, flowId,
					type,status);
		return imagesList;
	}

	@Override
	public List<MPBankCardInfo> getSelectBankList(String flowId)
	{
		List<MPBankCardInfo> infos = new ArrayList<MPBankCardInfo>();
		List<MPImageInfo> banks = getImages("5",flowId);
		for(MPImageInfo item:banks)
		{
			MPBankCardInfo info = new MPBankCardInfo();
			// Stops at the first image whose status is "4" or "2", so the list holds at most one
			// card, marked selected, and is empty when no image matches. The image's ext1 and ext2
			// become the card number and bank name.
			if(("4".equals(item.status)||"2".equals(item.status)))
			{
				info.cardNum = item.ext1;
				info.bankName = item.ext2;
				info.cardType = "储蓄卡";
				info.imagePath = item.fullpath;
				info.selected = true;
				info.refId = item.Id;
				infos.add(info);
				break;
			}
			else
			{
				info.selected = false;
			}
		}
		return infos;
	}
}
