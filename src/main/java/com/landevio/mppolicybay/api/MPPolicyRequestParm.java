/*
 * Carries the payload of one policy-bay network request: it extends MPBaseRequestParm with public
 * fields for each kind of record a request can hold, each a single item. MPPolicybayNetWrapper
 * passes it as the first execute argument, and its tasks hand it to MPPolicybayOperate.
 */
package com.landevio.mppolicybay.api;

import com.landevio.mppolicybay.db.MPInsuranceRecord;
import com.landevio.mppolicybay.db.MPUserDetail;
import com.landevio.mppolicybay.db.MPUserInfo;
import com.landevio.mppolicybay.model.MPBankCardInfo;
import com.landevio.mppolicybay.model.MPClaimInfo;
import com.landevio.mppolicybay.model.MPIdCardInfo;
import com.landevio.mppolicybay.model.MPInsureInfo;
import com.landevio.mppolicybay.model.MPProcessInfo;
import com.landevio.sdk.mpbasecore.auth.MPBaseRequestParm;

public class MPPolicyRequestParm extends MPBaseRequestParm {

	public String					loginWay; // 登录方式
	public MPInsureInfo				insureInfo; // 保单信息
	public MPIdCardInfo				cardInfo; // 身份证信息
	public MPBankCardInfo			bankCardInfo; // 银行卡信息
	public MPUserInfo				userInfo; // 用户信息
	public MPInsuranceRecord		insuranceRecord; // 保险记录（单条）
	public MPUserDetail				userDetail; // 用户完整信息
	public MPProcessInfo			processInfo; // 流程信息（单条）
	public MPClaimInfo				claimInfo; // 理赔信息记录（单条）
}
