/*
 * Wraps BankCardAPI and BankCardRecogUtils for on-device card recognition. initAlgorithm creates
 * both and starts the kernel. executeAlgorithm sets options and the region of interest, recognizes
 * the frame, then looks up bank details from the number. releaseAlgorithm shuts the kernel down.
 * Both objects exist only after initAlgorithm, so the other two methods need it to have run first.
 */
package com.landevio.sdk.mpbankcarddetect.algorithm.algorithm;

import android.content.Context;

import com.kernal.bankcard.BankCardRecogUtils;
import com.landevio.sdk.mpbankcarddetect.MPBankCardInfo;
import com.landevio.sdk.mpbasecore.util.MPLog;

import kernal.bankcard.android.BankCardAPI;

/**
 * 第三方银行卡检测 算法
 *
 */

public class ThirdPartyBankCardAlgorithm {
    private static final String TAG = "ThirdPartyBankCardAlgorithm";
    private BankCardRecogUtils bankCardRecogUtils;

    public ThirdPartyBankCardAlgorithm() {

    }

    public int initAlgorithm(String numberSvmMod, int plox, Context context){
        bankCardRecogUtils = new BankCardRecogUtils(context);
        mBankCardAPI = new BankCardAPI();
        int res = mBankCardAPI.WTInitCardKernal(numberSvmMod, plox);
        MPLog.d(TAG,"====================third initAlgorithm res:" + res);
        return res;
    }

    /**
     * @param borders           识别区域边框
     * @param devCode           key
     * @return 银行卡识别结果
     */
    public MPBankCardInfo executeAlgorithm(byte[] iImg, int nWidth, int nHeight,
                                              int[] borders,
                                              int[] decectBorder,
                                              int[] bRotate,
                                              int[] cOutPutPatternArr,
                                              String devCode) {
        MPBankCardInfo mBankCardInfo = new MPBankCardInfo();
        // The flags and the region are set again on every call, so each recognition uses the
        // borders passed with it.
        mBankCardAPI.SetFilterInvalidCard(1);
        mBankCardAPI.SetExpiryDateFlag(1);
        mBankCardAPI.WTSetROI(borders, nWidth, nHeight);//外框设置
        String[] result = bankCardRecogUtils.getRecogResult(iImg, nWidth, nHeight, decectBorder, bRotate, cOutPutPatternArr, bankCardRecogUtils.intiDevCode(devCode));
        // Only result[0] equal to "0" counts as success; then result[1] holds the number and
        // result[3] the expiry. Any other value gives result -1 with every text field null.
        if (!result[0].equals("0")) {
            MPLog.d(TAG, "third Alogrithm executed================result[0]:" + result[0]);
            mBankCardInfo.result = -1;
            mBankCardInfo.cardnum = null;
            mBankCardInfo.bankname = null;
            mBankCardInfo.banknum = null;
            mBankCardInfo.cardname = null;
            mBankCardInfo.cardtype = null;
            mBankCardInfo.validate = null;
        } else {
            mBankCardInfo.result = 0;
            mBankCardInfo.cardnum = result[1].replaceAll(" ", "");
            mBankCardInfo.validate = result[3]; //银行卡效期
            // The lookup receives the raw devCode, while recognition received its intiDevCode
            // form. The four entries fill bankname, cardname, banknum and cardtype in that order.
            String[] cardInfos = bankCardRecogUtils.getBankInfo(devCode, mBankCardInfo.cardnum);
            mBankCardInfo.bankname = cardInfos[0];
            mBankCardInfo.cardname = cardInfos[1];
            mBankCardInfo.banknum = cardInfos[2];
            mBankCardInfo.cardtype = cardInfos[3];
        }

        return mBankCardInfo;
    }

    public int releaseAlgorithm() {
        mBankCardAPI.WTUnInitCardKernal();//释放核心

        return 0;
    }

    private BankCardAPI mBankCardAPI;
}
