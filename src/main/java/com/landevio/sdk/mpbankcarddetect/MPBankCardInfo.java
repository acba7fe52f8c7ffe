/*
 * Detection result given to callers and listeners. The local path sets result and cardnum, while
 * the remote path also fills the bank name, codes and message.
 */
package com.landevio.sdk.mpbankcarddetect;

import com.landevio.sdk.mpbasecore.algorithm.MPAlgorithmResult;

public class MPBankCardInfo extends MPAlgorithmResult {
	public int result;//0为识别成功，-1为失败
	public String cardnum;//卡号
	public String bankname;//银行名称
	public String banknum;//银行代号
	public String cardname;
	public String cardtype;//卡类型，例如VISA白金卡
	public String validate;//有效期
	public String resCd;
	public String resMsg;
	public String bankOcrRes;

}
